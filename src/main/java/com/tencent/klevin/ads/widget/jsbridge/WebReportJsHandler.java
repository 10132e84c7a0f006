/*
 * Lets the page write its own entries to the SDK log report. cmd, code, message and param are read
 * from the message and passed to reportEvent for this ad, and the page is then answered with code
 * 0.
 */
package com.tencent.klevin.ads.widget.jsbridge;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 交互接口 WebReportJsHandler
 */
public class WebReportJsHandler extends BaseJsHandler {

    public WebReportJsHandler(AdInfo adInfo) {
        super(adInfo);
    }

    @Override
    public void handle(JsBridge bridge, JsMessage callbackData, IWebView iWebView, JsBridge.Callback callback) {
        if (callbackData == null || callbackData.data == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(callbackData.data.toString());
            String cmd = obj.optString("cmd");
            // Missing fields become "" or 0, and param is serialized back to a string, or "" when
            // absent.
            int code = obj.optInt("code");
            String message = obj.optString("message");
            JSONObject jsonParams = obj.optJSONObject("param");
            String params = jsonParams != null ? jsonParams.toString() : "";
            // The report is written before the reply, so a reporting failure leaves the page
            // without an answer.
            reportEvent(adInfo, cmd, code, message, params);
            JSONObject para = new JSONObject();
            para.put("code", 0);
            para.put("msg", "report success");
            if (callback != null) {
                callback.onResult(para);
            }
        } catch (JSONException e) {
            // Both failure paths only log; no callback is invoked.
            e.printStackTrace();
            Logger.exception("KLEVINSDK_web", "handle web report failed, JSONException: " + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.exception("KLEVINSDK_web", "handle web report failed, Exception: " + e.getMessage(), e);
        }
    }
}
