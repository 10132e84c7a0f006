package com.tencent.klevin.core.web.handler;

import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;

/**
 * A handler in two parts: onReceive takes the call, onFailure hears when taking it failed.
 */
public abstract class JsCallbackHandler implements JsHandler {

    @Override
    public void handle(JsBridge bridge, JsMessage message, IWebView webView, JsBridge.Callback callback) {
        try {
            onReceive(message, callback);
        } catch (Throwable e) {
            // Any Throwable from onReceive lands here as its toString; the page is not answered.
            onFailure(e.toString());
        }
    }

    /**
     * callback is null when the page asked for no answer.
     */
    public abstract void onReceive(JsMessage message, JsBridge.Callback callback);

    public abstract void onFailure(String error);
}
