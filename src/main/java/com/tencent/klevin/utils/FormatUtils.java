package com.tencent.klevin.utils;

/**
 * Download figures as the notification shows them.
 */
public class FormatUtils {

    /**
     * Whole percent, e.g. "40%"; "0%" when the total is not known.
     */
    public static String formatPercent(long done, long total) {
        if (total <= 0) {
            return "0%";
        }
        // Rounds down: 2 of 5 gives "40%".
        return (done * 100 / total) + "%";
    }

    /**
     * "0KB" under 1 KB, whole KB under 1 MB, then whole MB.
     */
    public static String formatSize(long bytes) {
        // Rounds down: 1572864 bytes gives "1MB", and 1023 bytes gives "0KB".
        if (bytes < 1024 * 1024) {
            return (bytes / 1024) + "KB";
        }
        return (bytes / (1024 * 1024)) + "MB";
    }
}
