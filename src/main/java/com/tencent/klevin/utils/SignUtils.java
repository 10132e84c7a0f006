/*
 * Builds a hex MD5 signature from a device id and a timestamp.
 */
package com.tencent.klevin.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures: the hex MD5 of the device id followed by the timestamp.
 */
public class SignUtils {

    /**
     * The two strings are joined with no separator, so ("ab", "1") and ("a", "b1") produce the
     * same signature; a null argument becomes the text "null".
     */
    public static String sign(String deviceId, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((deviceId + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255, so each byte is exactly
                // two lowercase hex digits; the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
