package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the mediation ad SDK, which can't be had here: a plain local ad source with the
 * members the game's ad bridge calls. Loads answer on the main thread with an ad made from the
 * slot (an empty code id gets the error callback); ads are ready until destroyed; reward and
 * full-screen videos play in a plain view over the activity (VideoAdView), rewarded only when
 * played out; banner and splash ads are plain views that report show when attached, closed by
 * their dislike / skip button or the splash countdown. The ecpm every ad reports is the system
 * property stub.mediation.ecpm (default 1200).
 */
public class TTAdSdk {

    static final String TAG = "MediationStub";
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Log.i(TAG, "init appId=" + adConfig.appId + " appName=" + adConfig.appName + " mediation=" + adConfig.useMediation);
    }

    public static void start(Callback callback) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            callback.fail(4000, "init first, with an app id");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
