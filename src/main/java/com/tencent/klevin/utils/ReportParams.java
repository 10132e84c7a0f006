package com.tencent.klevin.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The param text of a log report: keys and values as a JSON object.
 */
public class ReportParams {

    private final JSONObject params = new JSONObject();

    public static ReportParams getInstance() {
        // Each call makes a new, empty object, never a shared one.
        return new ReportParams();
    }

    public ReportParams add(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // put rejects a null key or a NaN or infinite number. The caller gets an unchecked
            // exception instead.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
