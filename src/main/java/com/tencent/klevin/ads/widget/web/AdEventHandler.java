package com.tencent.klevin.ads.widget.web;

import org.json.JSONObject;

/**
 * Acts on the ad page's events; it may put its own code and msg into result for the page.
 */
public interface AdEventHandler {

    /**
     * true means the event was handled; RewardAdActivity returns false for types it does not know.
     */
    boolean handleEvent(AdEvent event, JSONObject result);
}
