/*
 * Parses one ad's JSON into final fields at construction and keeps the whole JSON as text for
 * pages that need the raw data. Absent keys fall back to the optX defaults: empty strings, zero,
 * or -1 for ecpm; an absent position object leaves pos_id, ad_count and ad_reward_trigger at zero.
 * Because it is Serializable, an instance can travel as an Intent extra. The only non-final state
 * is the win price and the present flag. sendBidResult turns the nurl template into a concrete URL
 * and requests it synchronously.
 */
package com.tencent.klevin.ads.bean;

import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.core.http.HttpClient;
import com.tencent.klevin.core.http.HttpUtils;
import com.tencent.klevin.core.http.Request;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One loaded ad, built from the ad's JSON; it rides the Intent of the activity that shows it.
 */
public class AdInfo implements Serializable {

    private final String adData;
    private final String requestId;
    private final String creativeId;
    private final String template;
    private final String webTemplate;
    private final String webTemplateUrl;
    private final String endcardTemplate;
    private final String endcardTemplateUrl;
    private final int promotedType;
    private final int ecpm;
    private final String nurl;
    private final long expireTime;
    private final long posId;
    private final int adCount;
    private final int adRewardTrigger;
    private final String appPackageName;
    private int winPrice = -1;
    private boolean present;

    public AdInfo(JSONObject json) {
        // The JSON is kept as text because JSONObject is not Serializable; InitJsHandler parses it
        // back for the page.
        adData = json.toString();
        requestId = json.optString("request_id");
        creativeId = json.optString("creative_id");
        template = json.optString("template");
        // isNull is true for an absent key or an explicit JSON null; without this check, optString
        // would turn a null value into the text "null".
        webTemplate = json.isNull("web_template") ? "" : json.optString("web_template");
        webTemplateUrl = json.optString("web_template_url");
        endcardTemplate = json.isNull("endcard_template") ? "" : json.optString("endcard_template");
        endcardTemplateUrl = json.optString("endcard_template_url");
        promotedType = json.optInt("promoted_type");
        // The -1 default lets an absent ecpm be told apart from an explicit 0.
        ecpm = json.optInt("ecpm", -1);
        nurl = json.optString("nurl");
        // This is compared with System.currentTimeMillis in isExpire, so it is epoch milliseconds;
        // it is 0 when absent.
        expireTime = json.optLong("expire_time");
        JSONObject position = json.optJSONObject("position");
        posId = position == null ? 0 : position.optLong("pos_id");
        adCount = position == null ? 0 : position.optInt("ad_count");
        adRewardTrigger = position == null ? 0 : position.optInt("ad_reward_trigger");
        appPackageName = json.optString("app_package_name");
    }

    /**
     * The JSON the ad was built from, as text.
     */
    public String getAdData() {
        return adData;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getTemplate() {
        return template;
    }

    public String getWebTemplate() {
        return webTemplate;
    }

    public String getWebTemplateUrl() {
        return webTemplateUrl;
    }

    public String getEndcardTemplate() {
        return endcardTemplate;
    }

    public String getEndcardTemplateUrl() {
        return endcardTemplateUrl;
    }

    public int getPromotedType() {
        return promotedType;
    }

    public int getECPM() {
        return ecpm;
    }

    public String getNurl() {
        return nurl;
    }

    public void setWinPrice(int winPrice) {
        this.winPrice = winPrice;
    }

    /**
     * An ad without expire_time does not expire.
     */
    public boolean isExpire() {
        // Example: expire_time 1000 with a clock at 1001 gives true; expire_time 0 gives false at
        // any time.
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent() {
        present = true;
    }

    public Sspservice.Position getPosition() {
        // A new Position is built on every call from the three stored fields, so a caller that
        // changes it does not change this ad.
        Sspservice.Position position = new Sspservice.Position();
        position.posId = posId;
        position.adCount = adCount;
        position.adRewardTrigger = adRewardTrigger;
        return position;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    /**
     * GETs the nurl with each macro key replaced by its URL-encoded value; runs on the caller's
     * thread.
     */
    public void sendBidResult(int event, Map<String, Object> params) throws IOException {
        String url = nurl;
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Each key is replaced literally wherever it occurs, in the map's iteration order. Its
            // value goes through String.valueOf, so null becomes "null", and is then URL-encoded.
            // Example: key __PRICE__ with value 120 turns p=__PRICE__ into p=120.
            url = url.replace(param.getKey(), encode(String.valueOf(param.getValue())));
        }
        Request request = new Request.Builder().url(url).build();
        HttpUtils.configure(request, event);
        // The call waits on the calling thread for the response. Only the status code is used, and
        // it is only logged; a failure reaches the caller as the declared IOException.
        int code = HttpClient.newCall(request).execute().code();
        Logger.info("KLEVINSDK_bid", "event " + event + " sent: " + url + ", code: " + code);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not run in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
