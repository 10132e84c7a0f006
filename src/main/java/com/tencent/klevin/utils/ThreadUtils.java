package com.tencent.klevin.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread, else posts.
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns. post always lets the
        // caller finish first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * Always runs later, on the main thread.
     */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
