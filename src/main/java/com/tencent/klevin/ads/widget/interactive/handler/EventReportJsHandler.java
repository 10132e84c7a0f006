package com.tencent.klevin.ads.widget.interactive.handler;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.jsbridge.BaseJsHandler;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports one of the interactive page's events, with the page's data as param, and answers code 0.
 */
public class EventReportJsHandler extends BaseJsHandler {

    private final String cmd;

    public EventReportJsHandler(AdInfo adInfo, String cmd) {
        super(adInfo);
        this.cmd = cmd;
    }

    /**
     * The event is reported even when the page asked for no answer.
     */
    @Override
    public void handle(JsBridge bridge, JsMessage message, IWebView webView, JsBridge.Callback callback) {
        // A missing message or data is reported with an empty param instead of failing.
        String param = message == null || message.data == null ? "" : message.data.toString();
        // Always reported with code 0 and an empty msg.
        reportEvent(adInfo, cmd, 0, "", param);
        // Only a page that passed a callback gets the answer.
        if (callback != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("code", 0);
                result.put("msg", cmd + " success");
            } catch (JSONException e) {
                // not reached: the keys and values are plain
            }
            callback.onResult(result);
        }
    }
}
