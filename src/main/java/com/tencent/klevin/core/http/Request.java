/*
 * Describes one HTTP request built through Builder: its url, an optional POST body, and headers
 * kept in insertion order. The header map is the Builder's own map, not a copy, so header() calls
 * made after build(), as HttpUtils.configure makes them, reach the request.
 */
package com.tencent.klevin.core.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: URL, headers and, for a POST, its body.
 */
public class Request {

    final String url;
    final RequestBody body;
    final Map<String, String> headers;

    private Request(Builder builder) {
        this.url = builder.url;
        this.body = builder.body;
        this.headers = builder.headers;
    }

    /**
     * Replaces any earlier value under the same name; names match exactly, so names that differ
     * only in case become two headers.
     */
    public void header(String name, String value) {
        headers.put(name, value);
    }

    public static class Builder {
        private String url;
        private RequestBody body;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder post(RequestBody body) {
            this.body = body;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
