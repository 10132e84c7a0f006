/*
 * Pairs POST bytes with an optional media type; create turns null content into an empty array, so
 * Call never writes null.
 */
package com.tencent.klevin.core.http;

/**
 * The bytes a POST sends, with their type.
 */
public class RequestBody {

    final MediaType contentType;
    final byte[] content;

    private RequestBody(MediaType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody create(MediaType contentType, byte[] content) {
        return new RequestBody(contentType, content == null ? new byte[0] : content);
    }
}
