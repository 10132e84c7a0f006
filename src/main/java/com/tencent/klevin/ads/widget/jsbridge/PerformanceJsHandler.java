/*
 * Collects the page's performance metrics. The message's data array of key/value objects is
 * flattened into an ordered map and handed with the raw payload to an optional
 * PerformanceListener. The page then gets code 0, and the payload is logged as a web_performance
 * event through reportEvent.
 */
package com.tencent.klevin.ads.widget.jsbridge;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 交互接口 PerformanceJsHandler
 */
public class PerformanceJsHandler extends BaseJsHandler  {
    private final PerformanceListener performanceListener;

    public PerformanceJsHandler(AdInfo adInfo, PerformanceListener performanceListener) {
        super(adInfo);
        this.performanceListener = performanceListener;
    }

    @Override
    public void handle(JsBridge bridge, JsMessage callbackData, IWebView iWebView, JsBridge.Callback callback) {
        if (callbackData == null || callbackData.data == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(callbackData.data.toString());
            JSONArray jsonArray = obj.optJSONArray("data");
            // LinkedHashMap keeps the page's order. A repeated key keeps its first position but
            // takes the last value, and a missing value becomes 0. Example:
            // [{key:a,value:1},{key:b},{key:a,value:3}] gives {a=3, b=0}.
            Map<String, Integer> performance = new LinkedHashMap<String, Integer>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int index = 0 ; index < jsonArray.length(); index++) {
                    // getJSONObject throws when an entry is not an object, which aborts the whole
                    // report before the listener or the callback runs.
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    if (jsonObject != null) {
                        performance.put(jsonObject.optString("key"), jsonObject.optInt("value"));
                    }
                }
            }
            JSONObject para = new JSONObject();
            if (performanceListener != null) {
                // The listener is called even when the map is empty, such as when data is missing.
                performanceListener.onPerformanceReport(performance, callbackData.data.toString());
            }
            para.put("code", 0);
            para.put("msg", "report performance success");
            if (callback != null) {
                callback.onResult(para);
            }
            // Logging comes after the reply, so a reporter failure is caught below after the page
            // has already been told success.
            reportEvent(adInfo, "web_performance", 0, "", callbackData.data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.exception("KLEVINSDK_web", "handle web performance failed, JSONException: " + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.exception("KLEVINSDK_web", "handle web performance failed, Exception: " + e.getMessage(), e);
        }
    }

    public interface PerformanceListener {
        void onPerformanceReport(Map<String, Integer> performance, String msg);
    }
}
