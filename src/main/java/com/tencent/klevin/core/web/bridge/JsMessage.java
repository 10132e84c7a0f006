package com.tencent.klevin.core.web.bridge;

/**
 * A call from the page: the data it sent, a JSON object or text.
 */
public class JsMessage {
    /**
     * Whatever the page sent under "data"; null when it sent none.
     */
    public Object data;
}
