package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk).
 */
public class TTAdManager {

    public void requestPermissionIfNecessary(Context context) {
        Log.i(TTAdSdk.TAG, "requestPermissionIfNecessary " + context.getPackageName());
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
