package com.tencent.klevin.listener;

/**
 * What every ad tells its app.
 */
public interface AdListener {

    void onAdError(int code, String message);
}
