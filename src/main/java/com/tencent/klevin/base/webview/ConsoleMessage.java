package com.tencent.klevin.base.webview;

/**
 * A line the page wrote to its console.
 */
public class ConsoleMessage {

    /**
     * The text the page passed to its console call.
     */
    public final String message;
    public final String sourceId;
    /**
     * Line within sourceId where the console call was made.
     */
    public final int lineNumber;

    /**
     * BridgeWebView builds this from android.webkit.ConsoleMessage, one field each.
     */
    public ConsoleMessage(String message, String sourceId, int lineNumber) {
        this.message = message;
        this.sourceId = sourceId;
        this.lineNumber = lineNumber;
    }
}
