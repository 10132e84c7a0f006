/*
 * Receives the page events that BridgeWebView's two clients forward: load start and finish, URL
 * overrides, load errors, progress, titles, console lines and file chooser requests, each only
 * while a listener is set.
 */
package com.tencent.klevin.base.webview.inner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.tencent.klevin.base.webview.ConsoleMessage;

/**
 * What happens in a bridge web view, as its clients report it.
 */
public interface InnerWebViewListener {

    void onPageFinished(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onReceivedTitle(String title);

    void onOverrideUrlLoading(String url);

    void onProgressChanged(int progress);

    void onLeftApplication();

    /**
     * BridgeWebView returns this result to WebView, so returning true claims the request and the
     * listener must later answer filePathCallback.
     */
    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, Intent fileChooserIntent);

    void openFileChooser(ValueCallback<Uri> uploadFile, Intent fileChooserIntent);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onConsoleMessage(ConsoleMessage consoleMessage);
}
