package com.tencent.klevin.core.ad;

/**
 * Template rules: a template is its type number, e.g. "10005"; the ad type is its first digit.
 */
public class TemplateUtils {

    public static final int AD_TYPE_REWARD = 1;

    /**
     * The template's type, 0 when it is not a number.
     */
    public static int getTemplateType(String template) {
        try {
            return Integer.parseInt(template.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The type divided by 10000: "10005" gives 1 (AD_TYPE_REWARD), "123456" gives 12, and a
     * non-number gives 0.
     */
    public static int getAdType(String template) {
        return getTemplateType(template) / 10000;
    }
}
