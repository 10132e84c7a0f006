package com.kwad.sdk.core.download.b;

import android.app.NotificationChannel;

/**
 * Stand-in for an outside download library's helper that can't be had: it makes the notification
 * channel that NotificationHelper configures.
 */
public class i_2 {

    public static NotificationChannel a(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
