package com.tencent.klevin.core.http;

/**
 * A body's content type, sent as the request's Content-Type.
 */
public class MediaType {

    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    public static MediaType parse(String value) {
        // Null stays null, so no Content-Type is set; otherwise the value is trimmed.
        return value == null ? null : new MediaType(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
