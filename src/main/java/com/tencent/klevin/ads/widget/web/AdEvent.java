package com.tencent.klevin.ads.widget.web;

import org.json.JSONObject;

/**
 * An event the ad page sends through klevin_events: its type and its para object.
 */
public class AdEvent {

    private final String type;
    public final JSONObject para;

    private AdEvent(String type, JSONObject para) {
        this.type = type;
        this.para = para;
    }

    public static AdEvent create(String type, JSONObject para) {
        // A missing para becomes an empty object, so handlers can read para without a null check.
        return new AdEvent(type, para == null ? new JSONObject() : para);
    }

    public String getType() {
        return type;
    }
}
