/*
 * Form-encodes text in UTF-8 through URLEncoder, e.g. "a b&c" becomes "a+b%26c"; null gives ""
 * instead of throwing.
 */
package com.tencent.klevin.common.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding of text; null encodes to "".
 */
public class StringCodec {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
