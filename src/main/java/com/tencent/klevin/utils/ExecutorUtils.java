package com.tencent.klevin.utils;

/**
 * Another name for the SDK's background executor.
 */
public class ExecutorUtils {

    /**
     * This is the same singleton, so tasks from both names share one pool.
     */
    public static TaskExecutor getInstance() {
        return TaskExecutor.getInstance();
    }
}
