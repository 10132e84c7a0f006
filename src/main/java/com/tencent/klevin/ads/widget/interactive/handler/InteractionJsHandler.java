package com.tencent.klevin.ads.widget.interactive.handler;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * The interactive page's klevin_interaction: reported as web_interaction.
 */
public class InteractionJsHandler extends EventReportJsHandler {

    public InteractionJsHandler(AdInfo adInfo) {
        // Fixed event name; the page's data rides along as the report's param.
        super(adInfo, "web_interaction");
    }
}
