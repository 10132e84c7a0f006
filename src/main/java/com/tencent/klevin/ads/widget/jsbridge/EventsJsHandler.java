/*
 * Receives klevin_events messages from the page, turns each into an AdEvent by its type string and
 * hands it to an AdEventHandler. handle() parses and validates on the bridge's calling thread.
 * dispatchEvent then posts the handling through ThreadUtils and answers the page's callback with a
 * JSON code and msg. Messages with no data or no type get no answer at all.
 */
package com.tencent.klevin.ads.widget.jsbridge;

import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.widget.web.AdEvent;
import com.tencent.klevin.ads.widget.web.AdEventHandler;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;
import com.tencent.klevin.core.web.handler.JsHandler;
import com.tencent.klevin.utils.ThreadUtils;

import org.json.JSONObject;

/**
 * js 交互接口 eventsJsHandler
 */
public class EventsJsHandler implements JsHandler  {

    /**
     * May be null; then every well-formed message is answered with code 1 and "handler not found".
     */
    private AdEventHandler eventHandler;

    public static String getHandlerName() {
        return "klevin_events";
    }

    // js 接口交互事件处理情况回调  callback.onResult
    private void dispatchEvent(final AdEvent event, final JsBridge.Callback callback) {
        if (eventHandler == null) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = new JSONObject();
                    try {
                        boolean handled = eventHandler.handleEvent(event, para);
                        if (!para.has("code")) {
                            //处理事件失败 这个码
                            para.put("code", handled ? 0 : 1);
                        }
                        if (!para.has("msg")) {
                            para.put("msg", "" + event.getType() + " " + (handled ? "success" : "failed"));
                        }
                        if (callback != null) {
                            callback.onResult(para.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("KLEVIN_JsWebViewEventsHandler", "process ad event failed");
                        if (callback != null) {
                            callback.onResult(new JSONObject().put("code", 1).put("msg", event.getType() + " failed").toString());
                        }
                    }
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
    }

    @Override
     public void handle(JsBridge bridge, JsMessage data, IWebView iWebView, JsBridge.Callback callback) {
        // A null message or payload returns without invoking the callback.
        if (data == null || data.data == null) {
            return;
        }
        try {
             //将json 转换为typeValue
            JSONObject obj = new JSONObject(data.data.toString());
            String eventType = obj.optString("type");
            if (TextUtils.isEmpty(eventType)) {
                Logger.warn("KLEVIN_JsWebViewEventsHandler", "events type is empty.");
                return;
            }
             //根据typeValue 返回对应的eventType
            AdEvent adEvent = AdEvent.create(eventType, obj.optJSONObject("para"));
             //eventHandle 处理事件
            if (eventHandler != null) {
                dispatchEvent(adEvent, callback);
            } else {
                JSONObject json = new JSONObject();
                json.put("code", 1);
                json.put("msg", "handler not found");
                if (callback != null) {
                    // This path hands the JSONObject itself to the callback, while dispatchEvent
                    // passes its string form.
                    callback.onResult(json);
                }
            }
        } catch (Exception e) {
            // Parse errors are logged only; the page's callback is not invoked.
            Logger.exception("KLEVIN_JsWebViewEventsHandler", "handle events failed, message: " + e.getMessage(), e);
        }
    }

    public EventsJsHandler(AdEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
}
