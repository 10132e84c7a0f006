/*
 * Builds the bridge-enabled WebView used by interactive ads and wraps it in an
 * InteractiveWebViewProxy. setInteractiveEnabled is chained before build(). With the flag on,
 * build() registers eight ad-event handlers on the JsBridge, each bound to the same AdInfo. Any
 * failure during creation is logged and becomes a null return instead of an exception.
 */
package com.tencent.klevin.ads.widget.interactive;

import android.content.Context;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.interactive.handler.AdClickJsHandler;
import com.tencent.klevin.ads.widget.interactive.handler.ClickZoneJsHandler;
import com.tencent.klevin.ads.widget.interactive.handler.CompleteJsHandler;
import com.tencent.klevin.ads.widget.interactive.handler.FinishSceneJsHandler;
import com.tencent.klevin.ads.widget.interactive.handler.ImpressionJsHandler;
import com.tencent.klevin.ads.widget.interactive.handler.InteractionJsHandler;
import com.tencent.klevin.ads.widget.interactive.handler.StartSceneJsHandler;
import com.tencent.klevin.ads.widget.interactive.handler.VibrateJsHandler;
import com.tencent.klevin.ads.widget.webview.WebViewBuilder;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.core.web.bridge.BridgeWebView;

public class InteractiveWebView extends WebViewBuilder {
    /**
     * Off by default, so a plain build() registers no ad-event handlers.
     */
    private boolean interactiveEnabled = false;
    private final AdInfo adInfo;

    public InteractiveWebView(Context context, AdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
    }

    @Override
    public InteractiveWebViewProxy build() {
        try {
            BridgeWebView webView = createWebView();
            // Scale 100 with wide viewport mode on lets the page's viewport meta tag set the
            // layout width, shown at 100 percent zoom.
            webView.setInitialScale(100);
            webView.getWebSettings().setUseWideViewPort(true);
            InteractiveWebViewProxy webViewProxy = new InteractiveWebViewProxy(webView);
            if (interactiveEnabled) {
                webView.getJsBridge().registerHandler("klevin_ad_click", new AdClickJsHandler(adInfo));
                webView.getJsBridge().registerHandler("klevin_click_zone", new ClickZoneJsHandler(adInfo));
                webView.getJsBridge().registerHandler("klevin_complete", new CompleteJsHandler(adInfo));
                webView.getJsBridge().registerHandler("klevin_finish_scene", new FinishSceneJsHandler(adInfo));
                webView.getJsBridge().registerHandler("klevin_impression", new ImpressionJsHandler(adInfo));
                webView.getJsBridge().registerHandler("klevin_interaction", new InteractionJsHandler(adInfo));
                webView.getJsBridge().registerHandler("klevin_start_scene", new StartSceneJsHandler(adInfo));
                webView.getJsBridge().registerHandler("klevin_vibrate", new VibrateJsHandler(adInfo));
            }

            return webViewProxy;
        } catch (Throwable e) {
            Logger.exception("KLEVINSDK_InteractiveWeb", "create webview failed: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns this so the call can be chained in front of build().
     */
    public InteractiveWebView setInteractiveEnabled(boolean enabled) {
        this.interactiveEnabled = enabled;
        return this;
    }
}
