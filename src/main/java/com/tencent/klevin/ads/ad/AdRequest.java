package com.tencent.klevin.ads.ad;

/**
 * A request for one kind of ad.
 */
public abstract class AdRequest {

    /**
     * The ad type, as TemplateUtils.getAdType gives it for the ad's template.
     */
    public abstract int getAdType();
}
