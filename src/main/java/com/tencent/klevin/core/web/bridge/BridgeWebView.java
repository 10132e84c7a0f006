/*
 * Builds a WebView with JavaScript and DOM storage turned on, and with a JsBridge exposed to pages
 * under INTERFACE_NAME. Its WebViewClient asks the registered interceptors about each request in
 * order, and both clients forward page events to one InnerWebViewListener. The listener field is
 * read at each event, so the listener can be set or replaced after construction; while none is
 * set, events are dropped and file chooser requests are declined.
 */
package com.tencent.klevin.core.web.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.klevin.base.webview.ConsoleMessage;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.base.webview.inner.InnerWebViewListener;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;
import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web view with the JS bridge installed; its requests go past the resource interceptors first,
 * and what happens in it reaches the InnerWebViewListener.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView implements IWebView {

    private final JsBridge jsBridge;
    /**
     * WebView calls shouldInterceptRequest on a background thread while interceptors may be added
     * from the main thread; a CopyOnWriteArrayList lets that loop walk a stable snapshot.
     */
    private final List<IResourceInterceptor> interceptors = new CopyOnWriteArrayList<>();
    private InnerWebViewListener listener;

    @SuppressLint("JavascriptInterface")
    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The bridge is created before addJavascriptInterface, so the object the page calls is the
        // same one getJsBridge hands out for registering handlers.
        jsBridge = new JsBridge(this);
        addJavascriptInterface(jsBridge, JsBridge.INTERFACE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The first interceptor that returns non-null wins and later ones are not asked:
                // with interceptors [a, b], if a answers then b never sees the url. If all of them
                // return null, the WebView loads the URL itself.
                for (IResourceInterceptor interceptor : interceptors) {
                    WebResourceResponse response = interceptor.shouldInterceptRequest(url);
                    if (response != null) {
                        return new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
                    }
                }
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onOverrideUrlLoading(url);
                }
                // Returning false always lets the WebView load the URL itself; the listener only
                // hears of the navigation and cannot stop it.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onReceivedError(errorCode, description, failingUrl);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage message) {
                if (listener != null) {
                    // The page's console line is copied into the SDK's own ConsoleMessage type
                    // before it reaches the listener; returning false keeps WebView's default
                    // console handling.
                    listener.onConsoleMessage(new ConsoleMessage(message.message(), message.sourceId(), message.lineNumber()));
                }
                return false;
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Without a listener this returns false, which tells WebView that no chooser will
                // be shown; with a listener, its answer decides. params.createIntent supplies an
                // intent built from the page's accepted types.
                return listener != null && listener.onShowFileChooser(callback, params.createIntent());
            }
        });
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public WebSettings getWebSettings() {
        return getSettings();
    }

    /**
     * Interceptors are asked in the order they were added; adding the same one twice makes it
     * asked twice.
     */
    public void addResourceInterceptor(IResourceInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops the
     * forwarding.
     */
    public void setInnerWebViewListener(InnerWebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public View getWebView() {
        return this;
    }
}
