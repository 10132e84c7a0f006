/*
 * Pairs each failure reason with a fixed numeric code and message text, both exposed as public
 * final fields; the five codes are distinct.
 */
package com.tencent.klevin.core.ad;

/**
 * Why an ad could not be shown.
 */
public enum AdError {
    SDK_INIT_UNINITIALIZED(1001, "SDK未初始化"),
    SDK_NETWORK_NOTREACHABLE(1002, "当前网络不可用"),
    AD_REQUEST_PARSEDATA_FAIL(2001, "广告类型不符"),
    AD_EXPIRE_ERROR(2002, "广告已过期"),
    AD_IMP_REPEAT(2003, "广告已曝光");

    public final int code;
    public final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
