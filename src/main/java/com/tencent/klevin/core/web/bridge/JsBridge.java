/*
 * Pairs each native call that asks for an answer with a pending Callback under a generated id, and
 * matches the page's answers back to it. postMessage runs on the WebView's JavaScript thread, not
 * the main thread, so the shared maps are concurrent and every outgoing script is posted to the
 * main thread through send. A pending callback is removed when its answer arrives, so it fires at
 * most once; one that is never answered stays in the map.
 */
package com.tencent.klevin.core.web.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.core.web.handler.JsHandler;
import com.tencent.klevin.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Calls between the page and the app. The page posts JSON messages to postMessage (exposed as
 * window.KlevinNative): {handlerName, data, callbackId} to call a native handler, {responseId,
 * responseData} to answer a native call. The app sends the same messages to
 * window.KlevinJsBridge._handleMessageFromNative (assets/klevin/js/ad-interact-bridge.umd.js)
 * through evaluateJavascript.
 */
public class JsBridge {

    public static final String INTERFACE_NAME = "KlevinNative";
    private static final String TAG = "KLEVINSDK_JsBridge";

    private final BridgeWebView webView;
    /**
     * Concurrent maps, because postMessage reads them on the JavaScript thread while handlers are
     * registered and calls are made from other threads.
     */
    private final Map<String, JsHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Callback> callbacks = new ConcurrentHashMap<>();
    /**
     * Gives the ids native_1, native_2, and so on; incrementAndGet keeps them distinct across
     * threads.
     */
    private final AtomicInteger ids = new AtomicInteger();

    JsBridge(BridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * A later handler under the same name replaces the earlier one.
     */
    public void registerHandler(String name, JsHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name) {
        callHandler(name, null, null);
    }

    public void callHandler(String name, Object data, Callback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            // putOpt skips null data, so the message then has no data key at all.
            message.putOpt("data", data);
            // Only a call with a callback gets a callbackId, which is how the page knows whether
            // to answer.
            if (callback != null) {
                String callbackId = "native_" + ids.incrementAndGet();
                callbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "callHandler " + name + " failed: " + e.getMessage());
            return;
        }
        send(message);
    }

    @JavascriptInterface
    public void postMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            // optString returns "" for a missing key, so a message without responseId goes on to
            // handler dispatch.
            String responseId = message.optString("responseId");
            // A response ends here whether or not its callback is still pending, so it never
            // reaches a handler; a repeated or unknown responseId is silently dropped.
            if (!TextUtils.isEmpty(responseId)) {
                Callback callback = callbacks.remove(responseId);
                if (callback != null) {
                    callback.onResult(message.opt("responseData"));
                }
                return;
            }
            String name = message.optString("handlerName");
            JsHandler handler = handlers.get(name);
            if (handler == null) {
                Logger.warn(TAG, "no handler for " + name);
                return;
            }
            // Without a callbackId the page wants no answer, and the handler gets a null callback.
            final String callbackId = message.optString("callbackId");
            Callback reply = TextUtils.isEmpty(callbackId) ? null : new Callback() {
                @Override
                public void onResult(Object result) {
                    respond(callbackId, result);
                }
            };
            JsMessage jsMessage = new JsMessage();
            jsMessage.data = message.opt("data");
            handler.handle(this, jsMessage, webView, reply);
        } catch (Throwable e) {
            Logger.exception(TAG, "postMessage failed: " + json, e);
        }
    }

    private void respond(String callbackId, Object result) {
        JSONObject message = new JSONObject();
        try {
            message.put("responseId", callbackId);
            // A String result that parses as a JSON object is sent as an object, so "{\"ok\":1}"
            // arrives as {ok:1}; other text, such as "ok", stays a string.
            if (result instanceof String) {
                try {
                    result = new JSONObject((String) result);
                } catch (JSONException notJson) {
                    // sent as text
                }
            }
            message.putOpt("responseData", result);
        } catch (JSONException e) {
            Logger.error(TAG, "respond failed: " + e.getMessage());
            return;
        }
        send(message);
    }

    private void send(JSONObject message) {
        // JSONObject.quote makes the message a JavaScript string literal, so the page receives
        // JSON text. The && guard makes the script do nothing when the page has not loaded the
        // bridge object.
        final String script = "window.KlevinJsBridge&&window.KlevinJsBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ")";
        // evaluateJavascript must run on the main thread, and replies to the page start on the
        // JavaScript thread, so the script is always posted there.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    public interface Callback {
        void onResult(Object result);
    }
}
