package com.tencent.klevin.core.http;

import com.tencent.klevin.SdkCore;

/**
 * Puts the SDK's common headers on a request; the type tells the server what the request is for.
 */
public class HttpUtils {

    public static final String SDK_VERSION = "2.11.0.3";

    /**
     * Headers are added to the built request; a name set again replaces its earlier value.
     */
    public static void configure(Request request, int type) {
        request.header("X-Klevin-Sdk-Version", SDK_VERSION);
        request.header("X-Klevin-Request-Type", String.valueOf(type));
        // The app id is sent only once SdkCore has a config.
        if (SdkCore.getInstance().getConfig() != null) {
            request.header("X-Klevin-App-Id", SdkCore.getInstance().getConfig().getAppId());
        }
    }
}
