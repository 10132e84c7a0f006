package com.tencent.klevin.core.http;

import java.io.IOException;

/**
 * The outcome of an enqueued call, delivered off the caller's thread.
 */
public interface Callback {

    /**
     * Called on an HttpClient pool thread, not the thread that enqueued the call.
     */
    void onFailure(Call call, IOException exception);

    void onResponse(Call call, Response response);
}
