package com.bytedance.sdk.openadsdk;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk).
 */
public class CSJAdError {

    private final int code;
    private final String msg;

    CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
