package com.tencent.klevin.ads.widget.interactive.handler;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * The interactive page's klevin_complete: reported as web_complete.
 */
public class CompleteJsHandler extends EventReportJsHandler {

    public CompleteJsHandler(AdInfo adInfo) {
        // Fixed event name; the page's data rides along as the report's param.
        super(adInfo, "web_complete");
    }
}
