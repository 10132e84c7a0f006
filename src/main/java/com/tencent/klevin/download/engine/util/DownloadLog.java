/*
 * Sends the download engine's messages to Logger's debug level under the given tag.
 */
package com.tencent.klevin.download.engine.util;

import com.tencent.klevin.base.log.Logger;

/**
 * The download engine's log.
 */
public class DownloadLog {

    public static void log(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
