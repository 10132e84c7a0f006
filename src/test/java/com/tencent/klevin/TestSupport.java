package com.tencent.klevin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.klevin.core.http.HttpClient;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.logreport.LogCache;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.storage.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Puts the SDK's static singletons back to their first state, since the Application is new each
 * test, and waits for work on other threads.
 */
public class TestSupport {

    /**
     * Uses reflection because the fields are private statics. Renaming any of them breaks these
     * tests with NoSuchFieldException.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void resetDatabase() throws Exception {
        setStatic(DatabaseHelper.class, "instance", null);
        setStatic(DatabaseHelper.class, "needsInit", true);
    }

    /**
     * A fresh database and log reporter, then the SDK's start with app id 1001 in test env.
     */
    public static void startSdk() throws Exception {
        // Waits until the previous test's HTTP calls are idle, so none of them touches the state
        // that is reset below.
        final ThreadPoolExecutor calls = (ThreadPoolExecutor) getStatic(HttpClient.class, "EXECUTOR");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.getActiveCount() == 0;
            }
        });
        resetDatabase();
        setStatic(LogCache.class, "logDao", null);
        setStatic(LogCache.class, "pendingLoad", true);
        // These are the reporter's first-state values: batches of 30, level threshold 4, and a
        // flush every 5000 ms. They are set before init reads them.
        setStatic(LogCache.class, "maxBatchSize", 30);
        ((List<?>) getStatic(LogCache.class, "pendingEntries")).clear();
        setStatic(LogReporter.class, "levelThreshold", 4);
        setStatic(LogReporter.class, "flushIntervalMs", 5000);
        setStatic(LogReporter.class, "flushScheduled", false);
        setStatic(LogReporter.class, "handler", null);
        // App id "1001"; the true flag selects the test env.
        KlevinManager.init(RuntimeEnvironment.getApplication(), new KlevinConfig("1001", true));
    }

    /**
     * Runs what the log reporter's thread has queued so far.
     */
    public static void idleReporter() throws Exception {
        // The reporter's handler must exist by now, that is after startSdk. A null handler throws
        // here.
        Shadows.shadowOf(((Handler) getStatic(LogReporter.class, "handler")).getLooper()).idle();
    }

    /**
     * Lets time pass for the flush that the reporter has scheduled.
     */
    public static void passTime(long ms) throws Exception {
        // Runs the queued work first so the flush gets scheduled, and only then moves the clock.
        // Advancing earlier would pass time with nothing waiting on it.
        idleReporter();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (Boolean) getStatic(LogReporter.class, "flushScheduled");
            }
        });
        // Moves only Robolectric's clock. The idle that follows runs the flush that is now due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        idleReporter();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and gives up after 10 s of real time. An exception thrown by the
        // condition ends the wait.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Plays the page: posts a message through the bridge's JavaScript interface.
     */
    public static void pagePosts(WebView webView, String json) {
        ((JsBridge) Shadows.shadowOf(webView).getJavascriptInterface(JsBridge.INTERFACE_NAME)).postMessage(json);
        // Runs work the bridge posted to the main thread, so the answer is in place when this
        // returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last message the app sent to the page, read from the evaluated script.
     */
    public static JSONObject pageReceived(WebView webView) throws Exception {
        String script = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        // Null when nothing has been evaluated on this view yet.
        if (script == null) {
            return null;
        }
        // 25 is the length of "_handleMessageFromNative(", and length()-1 drops the closing ")".
        // The script must end right after that argument.
        String quoted = script.substring(script.indexOf("_handleMessageFromNative(") + 25, script.length() - 1);
        // The argument is a JSON string literal. Wrapping it in brackets lets JSONArray unquote
        // it: "{\"a\":1}" becomes {"a":1}, which is then parsed as an object.
        return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
    }
}
