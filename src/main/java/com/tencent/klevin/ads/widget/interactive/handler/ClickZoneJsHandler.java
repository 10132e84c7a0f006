package com.tencent.klevin.ads.widget.interactive.handler;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * The interactive page's klevin_click_zone: reported as web_click_zone.
 */
public class ClickZoneJsHandler extends EventReportJsHandler {

    public ClickZoneJsHandler(AdInfo adInfo) {
        // Fixed event name; the page's data rides along as the report's param.
        super(adInfo, "web_click_zone");
    }
}
