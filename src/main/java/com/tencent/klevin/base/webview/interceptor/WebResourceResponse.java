/*
 * Holds an interceptor's answer in the SDK's own type; BridgeWebView copies its mime type,
 * encoding and data stream into android.webkit.WebResourceResponse, and the web view then reads
 * the page content from that stream.
 */
package com.tencent.klevin.base.webview.interceptor;

import java.io.InputStream;

/**
 * An intercepted request's answer: its type, encoding and content.
 */
public class WebResourceResponse {

    private final String mimeType;
    private final String encoding;
    private final InputStream data;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }
}
