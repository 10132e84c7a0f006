/*
 * Holds the values of one download; every field is final and set only by the constructor, so an
 * instance never changes.
 */
package com.tencent.klevin.web;

/**
 * A downloaded resource: its URL, UTF-8 content, ETag and size in bytes.
 */
public class DownloadResult {

    private final String url;
    private final String content;
    private final String etag;
    private final long size;

    public DownloadResult(String url, String content, String etag, long size) {
        this.url = url;
        this.content = content;
        this.etag = etag;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getEtag() {
        return etag;
    }

    public long getSize() {
        return size;
    }
}
