package com.tencent.klevin.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's bundled assets.
 */
public class AssetUtils {

    /**
     * The asset's UTF-8 text, or null when it is missing.
     */
    public static String readAsset(Context context, String path) {
        // The stream is closed on every path. Read errors also give null, not only a missing
        // asset.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only once they are all read, so a character split across two
            // buffer reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
