/*
 * Wraps script text in an in-memory WebResourceResponse with MIME type application/javascript.
 */
package com.tencent.klevin.web;

import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * Answers for intercepted script requests.
 */
public class WebResponses {

    /**
     * An unknown encoding name makes Charset.forName throw.
     */
    public static WebResourceResponse build(String content, String encoding) {
        return new WebResourceResponse("application/javascript", encoding,
                new ByteArrayInputStream(content.getBytes(Charset.forName(encoding))));
    }
}
