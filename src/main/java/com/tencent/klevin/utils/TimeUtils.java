package com.tencent.klevin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the notification shows them.
 */
public class TimeUtils {

    /**
     * The clock time of a moment, e.g. "09:05".
     */
    public static String formatTime(long ms) {
        // Uses the device's default time zone and the 24-hour clock.
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(ms));
    }

    /**
     * A duration in seconds as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String formatDuration(int seconds) {
        if (seconds >= 3600) {
            // For example, 3725 gives "1:02:05", and 125 gives "02:05" below.
            return String.format(Locale.CHINA, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
