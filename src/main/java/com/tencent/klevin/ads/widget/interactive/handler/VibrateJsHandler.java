package com.tencent.klevin.ads.widget.interactive.handler;

import android.content.Context;
import android.os.Vibrator;

import com.tencent.klevin.SdkCore;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;

import org.json.JSONObject;

/**
 * The interactive page's klevin_vibrate: vibrates for the page's duration in ms, then reports and
 * answers as the other events do.
 */
public class VibrateJsHandler extends EventReportJsHandler {

    public VibrateJsHandler(AdInfo adInfo) {
        super(adInfo, "web_vibrate");
    }

    /**
     * Vibration failures never block the report and answer.
     */
    @Override
    public void handle(JsBridge bridge, JsMessage message, IWebView webView, JsBridge.Callback callback) {
        try {
            // data is read through its text form. A null message or non-object data lands in the
            // catch.
            long duration = new JSONObject(String.valueOf(message.data)).optLong("duration");
            // Before init, getContext is null; that also lands in the catch.
            Vibrator vibrator = (Vibrator) SdkCore.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // A zero, negative or missing duration skips vibrating.
            if (duration > 0 && vibrator != null) {
                vibrator.vibrate(duration);
            }
        } catch (Exception e) {
            // no duration: nothing to vibrate
        }
        // Reports and answers whatever happened above.
        super.handle(bridge, message, webView, callback);
    }
}
