package com.tencent.klevin.ads.widget.interactive.handler;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * The interactive page's klevin_finish_scene: reported as web_finish_scene.
 */
public class FinishSceneJsHandler extends EventReportJsHandler {

    public FinishSceneJsHandler(AdInfo adInfo) {
        // Fixed event name; the page's data rides along as the report's param.
        super(adInfo, "web_finish_scene");
    }
}
