package com.tencent.klevin.core.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes calls; enqueued calls share this pool of threads.
 */
public class HttpClient {

    /**
     * Used as both the connect timeout and the read timeout.
     */
    static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool: threads are created as needed and reused when idle.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Call newCall(Request request) {
        return new Call(request);
    }
}
