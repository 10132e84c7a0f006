package com.tencent.klevin.base.webview;

import android.view.View;

/**
 * A web view as the SDK's handlers and screens see it.
 */
public interface IWebView {

    /**
     * The view to place in a layout; BridgeWebView returns itself.
     */
    View getWebView();

    void loadUrl(String url);

    boolean canGoBack();

    void goBack();
}
