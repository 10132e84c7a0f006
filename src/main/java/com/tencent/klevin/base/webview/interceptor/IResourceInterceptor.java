package com.tencent.klevin.base.webview.interceptor;

import android.net.Uri;

/**
 * Answers a web view's request itself, or returns null to let it load normally.
 */
public interface IResourceInterceptor {

    /**
     * BridgeWebView calls only the String overload; the first non-null answer among its
     * interceptors wins.
     */
    WebResourceResponse shouldInterceptRequest(Uri url);

    WebResourceResponse shouldInterceptRequest(String url);
}
