package com.tencent.klevin.ads.widget.interactive.handler;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * The interactive page's klevin_start_scene: reported as web_start_scene.
 */
public class StartSceneJsHandler extends EventReportJsHandler {

    public StartSceneJsHandler(AdInfo adInfo) {
        // Fixed event name; the page's data rides along as the report's param.
        super(adInfo, "web_start_scene");
    }
}
