/*
 * Keeps at most one downloaded copy of a script in a process-wide singleton. preload hands the URL
 * to a ResourceDownloader, and its listener replaces the entry on a fresh download or on an
 * unchanged 304 answer. Readers take the entry through getEntry. A failed download stores nothing,
 * so any earlier entry stays until clear sets it to null.
 */
package com.tencent.klevin.web;

import android.text.TextUtils;

/**
 * One preloaded copy of the page's bridge script, for JsBridgeInterceptor to serve once.
 */
public class JsBridgeCache {

    private static final JsBridgeCache INSTANCE = new JsBridgeCache();
    private final ResourceDownloader downloader = new ResourceDownloader();
    /**
     * Volatile because the listener writes it on the downloader's task thread while others read
     * it; each write swaps in a whole new entry, so a reader never sees the url of one download
     * with the content of another.
     */
    private volatile JsBridgeCacheEntry entry;

    public static JsBridgeCache getInstance() {
        return INSTANCE;
    }

    public JsBridgeCacheEntry getEntry() {
        return entry;
    }

    public void clear() {
        entry = null;
    }

    /**
     * Downloads the script off the caller's thread and keeps it.
     */
    public void preload(final String url) {
        downloader.download(url, null, new ResourceDownloader.ResourceDownloadListener() {
            @Override
            public String getMimeType() {
                return "application/javascript";
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(DownloadResult result) {
                entry = new JsBridgeCacheEntry(url, result.getContent());
            }

            @Override
            public void onCache(DownloadResult result) {
                // On a 304 the downloader passes back the result it kept from its earlier 200 for
                // this URL, so the new entry holds the same content as before.
                entry = new JsBridgeCacheEntry(url, result.getContent());
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, String params) {
            }
        });
    }

    public static class JsBridgeCacheEntry {
        private final String url;
        private final String content;

        JsBridgeCacheEntry(String url, String content) {
            this.url = url;
            this.content = content;
        }

        /**
         * Both null and "" count as invalid, so an empty 200 body still produces an entry, but not
         * a valid one.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(content);
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
