/*
 * Fetches and decodes an image synchronously. It blocks the calling thread for the whole download,
 * so it must not be called on the main thread.
 */
package com.tencent.klevin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.core.http.HttpClient;
import com.tencent.klevin.core.http.Request;
import com.tencent.klevin.core.http.Response;

/**
 * Downloads and decodes an image on the caller's thread.
 */
public class BitmapLoader {

    /**
     * Returns null for an empty URL, a non-200 status, bytes BitmapFactory cannot decode, or any
     * thrown exception (which is also logged).
     */
    public static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Response response = HttpClient.newCall(new Request.Builder().url(url).build()).execute();
            // Only exactly 200 counts; any other code, including other 2xx codes such as 204 or
            // 206, yields null.
            if (response.code() != 200) {
                return null;
            }
            byte[] bytes = response.body().bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Logger.warn("KLEVINSDK_bitmap", "load " + url + " failed: " + e);
            return null;
        }
    }
}
