package com.tencent.klevin.download.task;

import java.util.Map;

/**
 * One download's state as its notification shows it; sizes and speed in bytes, progress 0 to 100.
 */
public class DownloadTaskInfo {
    public int taskId;
    public String url;
    public String uniqueId;
    public Map<String, String> extras;
    public long downloadedSize;
    public long totalSize;
    public long speed;
    /**
     * Percent done, 0 to 100.
     */
    public int progress;
}
