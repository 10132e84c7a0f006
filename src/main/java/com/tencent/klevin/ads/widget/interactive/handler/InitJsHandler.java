/*
 * Replies to the page's init call through the bridge callback with code 0 and a para object. para
 * holds the ad's data as parsed JSON, the page URL, the play mode and the extra params string. All
 * four values are fixed at construction, so every init call from the page gets the same answer.
 */
package com.tencent.klevin.ads.widget.interactive.handler;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;
import com.tencent.klevin.core.web.handler.AbstractJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the interactive page's klevin_init with what it starts from: the ad's data, the page
 * URL, the play mode ("0" plays at once, "1" waits) and the extra params.
 */
public class InitJsHandler extends AbstractJsHandler {

    private final AdInfo adInfo;
    private final String pageUrl;
    private final String playMode;
    private final String extraParams;

    public InitJsHandler(AdInfo adInfo, String pageUrl, String playMode, String extraParams) {
        this.adInfo = adInfo;
        this.pageUrl = pageUrl;
        this.playMode = playMode;
        this.extraParams = extraParams;
    }

    @Override
    public void handle(JsBridge bridge, JsMessage message, IWebView webView, JsBridge.Callback callback) {
        // Without a callback there is nowhere to send the answer, so nothing is built.
        if (callback == null) {
            return;
        }
        try {
            JSONObject para = new JSONObject();
            // AdInfo keeps its JSON as text; parsing it back sends ad_data to the page as an
            // object rather than a quoted string. A parse failure lands in the catch, and the page
            // then gets no reply.
            para.put("ad_data", new JSONObject(adInfo.getAdData()));
            para.put("page_url", pageUrl);
            para.put("play_mode", playMode);
            para.put("extra_params", extraParams);
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", "success");
            result.put("para", para);
            callback.onResult(result);
        } catch (JSONException e) {
            Logger.error("KLEVINSDK_interactiveAd", "klevin_init failed: " + e.getMessage());
        }
    }
}
