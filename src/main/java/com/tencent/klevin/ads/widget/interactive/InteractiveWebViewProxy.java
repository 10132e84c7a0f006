/*
 * Wraps a BridgeWebView as an IWebView: it forwards page loading and history calls straight to the
 * view and exposes its JS bridge and inner-listener hook. destroySafely detaches the view from any
 * parent before destroying it, and an error there is logged instead of thrown.
 */
package com.tencent.klevin.ads.widget.interactive;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.base.webview.inner.InnerWebViewListener;
import com.tencent.klevin.core.web.bridge.BridgeWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;

/**
 * The interactive ad's view of its bridge web view.
 */
public class InteractiveWebViewProxy implements IWebView {

    private final BridgeWebView webView;

    public InteractiveWebViewProxy(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    public JsBridge getJsBridge() {
        return webView.getJsBridge();
    }

    public void setInnerWebViewListener(InnerWebViewListener listener) {
        webView.setInnerWebViewListener(listener);
    }

    /**
     * Takes the web view out of its parent and destroys it; a failure is only logged.
     */
    public void destroySafely() {
        try {
            // The instanceof test also covers a null parent, so a view that is already detached
            // goes straight to destroy.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        } catch (Throwable e) {
            Logger.exception("KLEVINSDK_InteractiveWeb", "destroy webview failed: " + e.getMessage(), e);
        }
    }
}
