/*
 * Holds one process-wide cached thread pool. It starts threads on demand and reuses idle ones.
 */
package com.tencent.klevin.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background tasks.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Tasks can run concurrently and in any order; nothing here queues them one after another.
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
