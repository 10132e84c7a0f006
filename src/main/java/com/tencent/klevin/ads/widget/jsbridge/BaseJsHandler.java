/*
 * Common base for ad JS handlers: it keeps the ad a handler serves and writes bridge events to
 * LogReporter with that ad's encoded template, request id and position.
 */
package com.tencent.klevin.ads.widget.jsbridge;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.common.codec.StringCodec;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.core.web.handler.AbstractJsHandler;

/**
 * js 交互接口 BaseJsHandler
 */
public abstract class BaseJsHandler extends AbstractJsHandler  {

    protected AdInfo adInfo;

    /**
     * The template is passed through StringCodec.encode twice, the second pass encoding the output
     * of the first.
     */
    private String encodeTemplate(AdInfo adInfo) {
        String template = adInfo.getTemplate();
        String pre = StringCodec.encode(template);
        return  StringCodec.encode(pre);
    }

    /**
     * Only cmd, code, message and param vary; the other arguments are fixed, including the
     * "success" status whatever code is given.
     */
    protected void reportEvent(AdInfo adInfo, String cmd, int code, String message, String param) {
        String enTemplate = encodeTemplate(adInfo);
        String requestId = adInfo.getRequestId();
        LogReporter.recordEntryByLevel(enTemplate, requestId, cmd, code, message,
                param, 0, "", "success", adInfo.getPosition(), 0);
    }
    public BaseJsHandler(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
