package com.tencent.klevin.core.web.handler;

import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;

/**
 * Handles one named call from the page; callback, when the page asked for an answer, answers it.
 */
public interface JsHandler {

    /**
     * Runs on the thread that delivered the page's message; callback is null when the page gave no
     * callbackId.
     */
    void handle(JsBridge bridge, JsMessage message, IWebView webView, JsBridge.Callback callback);
}
