/*
 * Holds a finished call's status, the connection's header map and the whole body, already read
 * into memory.
 */
package com.tencent.klevin.core.http;

import java.util.List;
import java.util.Map;

/**
 * A server's answer: status code, headers and the whole body.
 */
public class Response {

    private final int code;
    private final Map<String, List<String>> headers;
    private final Body body;

    Response(int code, Map<String, List<String>> headers, byte[] bytes) {
        this.code = code;
        this.headers = headers;
        this.body = new Body(bytes);
    }

    public int code() {
        return code;
    }

    /**
     * Scans every entry because a map lookup is case-sensitive: header("content-type") finds
     * "Content-Type" and returns its first value. HttpURLConnection's map has a null key for the
     * status line, and equalsIgnoreCase(null) is false, so that entry is skipped.
     */
    public String header(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public Body body() {
        return body;
    }

    public static class Body {
        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] bytes() {
            return bytes;
        }
    }
}
