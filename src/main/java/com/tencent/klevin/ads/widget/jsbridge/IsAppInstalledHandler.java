/*
 * Answers the page's is_app_installed query. It reads a package name from the message and falls
 * back to the ad's own package when none is given. It then replies with code 0 and
 * para.is_installed set to 1 or 0.
 */
package com.tencent.klevin.ads.widget.jsbridge;

import android.text.TextUtils;

import com.tencent.klevin.SdkCore;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;
import com.tencent.klevin.core.web.handler.JsHandler;
import com.tencent.klevin.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 交互接口  is_app_installed
 */
public class IsAppInstalledHandler implements JsHandler  {
    private AdInfo adInfo;

    @Override
    public void handle(JsBridge bridge, JsMessage data, IWebView iWebView, JsBridge.Callback callback) {
        // No payload means no reply to the page.
        if (data == null || data.data == null) {
            return;
        }
        try {
            JSONObject raw = new JSONObject(data.data.toString());
            //拿到js中参数中的包名
            String pkg = raw.optString("pkg_name");
            // An explicit pkg_name always takes precedence over the ad's package; the fallback
            // applies only when it is empty or missing.
            if (TextUtils.isEmpty(pkg) && adInfo != null) {
                //如果参数中没有包名，则自动获取广告的包名
                pkg = adInfo.getAppPackageName();
            }
            //判断包名有没有安装，是否已经安装
            boolean isAppInstalled = isAppInstalled(pkg);
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", "success");
            JSONObject param = new JSONObject();
            param.put("is_installed", isAppInstalled ? 1 : 0);
            result.put("para", param);
            if (callback != null) {
                callback.onResult(result);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and the page gets no reply.
            Logger.error("KLEVIN_JsWebView", "handle is_app_installed failed, error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * An empty name, as when there is neither a pkg_name nor an ad package, answers not installed
     * without asking AppUtils.
     */
    private boolean isAppInstalled(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        return AppUtils.isAppInstalled(SdkCore.getInstance().getContext(), pkg);
    }

    public IsAppInstalledHandler(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
