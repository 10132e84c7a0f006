/*
 * Mutable holder for a cached response: URL, content, ETag, a list of keys and a list of values,
 * plus the Entity row id. Fields are filled either by the six-argument constructor or by the
 * no-argument constructor followed by setters.
 */
package com.tencent.klevin.storage;

import com.tencent.klevin.storage.db.Entity;

import java.util.List;

public class CacheRecord implements Entity {

    /**
     * Neither constructor assigns it, so it stays 0 until setId is called.
     */
    private int id;
    private String content;
    private String url;
    private List<String> keys;
    private List<String> values;
    private String etag;

    /**
     * The key and value lists are stored as given, so later changes the caller makes to them show
     * through getKeys and getValues.
     */
    public CacheRecord(String url,String content, List<String> keys, List<String> values, String etag, long position) {
        this.url = url;
        this.content = content;
        this.keys = keys;
        this.values = values;
        this.etag = etag;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public List<String> getKeys() {
        return keys;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    /**
     * Leaves every reference field null and the id at 0 until the setters run.
     */
    public CacheRecord() {
    }

    public String getEtag() {
        return etag;
    }

    public List<String> getValues() {
        return values;
    }

    public String getUrl() {
        return url;
    }
}
