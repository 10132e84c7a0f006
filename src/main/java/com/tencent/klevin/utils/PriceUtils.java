package com.tencent.klevin.utils;

/**
 * Prices as the bid notice macros carry them.
 */
public class PriceUtils {

    /**
     * The price as text; the request id names the ad it is for.
     */
    public static String formatPrice(int price, String requestId) {
        // The result is the plain decimal text, e.g. 150 gives "150". The request id does not
        // change it.
        return String.valueOf(price);
    }
}
