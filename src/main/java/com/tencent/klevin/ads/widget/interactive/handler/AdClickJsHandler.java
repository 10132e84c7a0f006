package com.tencent.klevin.ads.widget.interactive.handler;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * The interactive page's klevin_ad_click: reported as web_ad_click.
 */
public class AdClickJsHandler extends EventReportJsHandler {

    public AdClickJsHandler(AdInfo adInfo) {
        // Fixed event name; the page's data rides along as the report's param.
        super(adInfo, "web_ad_click");
    }
}
