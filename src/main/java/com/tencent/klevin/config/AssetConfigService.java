/*
 * Parses the bundled config JSON once, in the constructor, and answers every lookup from it. A
 * missing asset or unparseable text leaves an empty object, so every lookup then reports absence.
 */
package com.tencent.klevin.config;

import android.content.Context;

import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.utils.AssetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings shipped in assets/klevin/config.json; the SDK's start registers it.
 */
public class AssetConfigService implements ConfigService {

    private final JSONObject config;

    public AssetConfigService(Context context) {
        JSONObject parsed = new JSONObject();
        String text = AssetUtils.readAsset(context, "klevin/config.json");
        if (text != null) {
            try {
                parsed = new JSONObject(text);
            } catch (JSONException e) {
                Logger.error("KLEVINSDK_config", "config.json unreadable: " + e.getMessage());
            }
        }
        config = parsed;
    }

    @Override
    public String getString(String key) {
        return config.optString(key, null);
    }

    @Override
    public boolean getBoolean(String key, String template) {
        // A per-template switch is an object under its key, e.g. {"k":{"10005":true}}; a missing
        // key, a non-object value or an absent template reads false.
        JSONObject perTemplate = config.optJSONObject(key);
        return perTemplate != null && perTemplate.optBoolean(template);
    }
}
