/*
 * Answers web view resource requests for the jsbridge script with locally held content instead of
 * a network load. Only the exact URL stored under the config key jsbridge_url is handled, and
 * other URLs get null. A valid cached entry for that same URL is served once; otherwise the
 * bundled asset klevin/js/ad-interact-bridge.umd.js is returned. The cache is cleared on both
 * paths.
 */
package com.tencent.klevin.web;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.klevin.SdkCore;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;
import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;
import com.tencent.klevin.config.ConfigService;
import com.tencent.klevin.utils.AssetUtils;

public class JsBridgeInterceptor implements IResourceInterceptor {

    @Override
    public WebResourceResponse shouldInterceptRequest(Uri url) {
        if (url != null) {
            return interceptJsBridge(url.toString());
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        return interceptJsBridge(url);
    }

    private WebResourceResponse interceptJsBridge(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ConfigService configService = ServiceRouter.getInstance().getService(ConfigService.class);
        String jsbridgeUrl = null;
        if (configService != null) {
            jsbridgeUrl = configService.getString("jsbridge_url");
        }
        // 判断是否是jsbridge url
        if (TextUtils.isEmpty(jsbridgeUrl) || !TextUtils.equals(jsbridgeUrl, url)) {
            return null;
        }
        // 判断缓存中是否有jsbridge文件
        JsBridgeCache.JsBridgeCacheEntry cacheEntry = JsBridgeCache.getInstance().getEntry();
        // The entry must also be valid and recorded for this same URL, or it is ignored.
        if (cacheEntry != null && cacheEntry.isValid()) {
            String cacheUrl = cacheEntry.getUrl();
            if (!TextUtils.isEmpty(cacheUrl) && TextUtils.equals(cacheUrl, url)) {
                WebResourceResponse ret = WebResponses.build(cacheEntry.getContent(), "utf-8");
                // 只使用一次缓存
                JsBridgeCache.getInstance().clear();
                return ret;
            }
        }
        // 没有缓存值, 则返回默认加载的文件
        WebResourceResponse ret = null;
        // An empty or unreadable asset yields null, so no response is produced even for the
        // jsbridge URL.
        String content = AssetUtils.readAsset(SdkCore.getInstance().getContext(), "klevin/js/ad-interact-bridge.umd.js");
        if (!TextUtils.isEmpty(content)) {
            ret = WebResponses.build(content, "utf-8");
        }
        Logger.log("KLEVINSDK_webAd", "checkJsBridgeCache url: " + url + ", preload jsbridge: " + jsbridgeUrl);
        // Clearing on this path too means a mismatched or invalid entry is discarded after one
        // jsbridge request.
        JsBridgeCache.getInstance().clear();
        return ret;
    }
}
