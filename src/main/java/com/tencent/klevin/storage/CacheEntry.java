/*
 * Value object for one cached web template row: its URL, content text, ETag and content size, plus
 * the row id that Entity requires. The shorter constructors chain to the full one, defaulting id
 * to -1 and size to 0.
 */
package com.tencent.klevin.storage;

import com.tencent.klevin.storage.db.Entity;

public class CacheEntry implements Entity {

    /**
     * -1 from the three-argument constructor; setId replaces it.
     */
    private int id;
    private String url;
    private String content;
    private String etag;
    /**
     * 0 unless passed to the five-argument constructor or set through setContentSize.
     */
    private long contentSize;

    public CacheEntry(String url, String content, String etag) {
        this(-1, url, content, etag);
    }

    public CacheEntry(int id, String url, String content, String etag) {
        this(id, url, content, etag, 0L);
    }

    public CacheEntry(int id, String url, String content, String etag, long contentSize) {
        this.id = id;
        this.url = url;
        this.content = content;
        this.etag = etag;
        this.contentSize = contentSize;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    public String getContent() {
        return content;
    }

    public long getContentSize() {
        return contentSize;
    }

    public String getEtag() {
        return etag;
    }

    public String getUrl() {
        return url;
    }
}
