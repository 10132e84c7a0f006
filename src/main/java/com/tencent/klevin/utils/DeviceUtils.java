/*
 * Creates a random UUID the first time it is needed, stores it in private preferences, and then
 * serves it from a static cache. It returns null while the SDK has no Context.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.klevin.SdkCore;

import java.util.UUID;

/**
 * This install's device id: made once and kept in SharedPreferences.
 */
public class DeviceUtils {

    /**
     * volatile lets a thread that sees a non-null value also see the fully built string without
     * taking the lock.
     */
    private static volatile String deviceId;

    public static String getDeviceId() {
        Context context = SdkCore.getInstance().getContext();
        // With no Context yet, nothing is read or created and the current value, possibly null, is
        // returned.
        if (deviceId == null && context != null) {
            synchronized (DeviceUtils.class) {
                // Inside the lock the stored value is read again. apply() updates the in-memory
                // preferences at once, so a second thread waiting here finds the first thread's id
                // instead of generating a new one.
                SharedPreferences prefs = context.getSharedPreferences("klevin_device", Context.MODE_PRIVATE);
                String id = prefs.getString("device_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("device_id", id).apply();
                }
                deviceId = id;
            }
        }
        return deviceId;
    }
}
