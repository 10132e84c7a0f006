package com.tencent.klevin.ads.widget.interactive.handler;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * The interactive page's klevin_impression: reported as web_impression.
 */
public class ImpressionJsHandler extends EventReportJsHandler {

    public ImpressionJsHandler(AdInfo adInfo) {
        // Fixed event name; the page's data rides along as the report's param.
        super(adInfo, "web_impression");
    }
}
