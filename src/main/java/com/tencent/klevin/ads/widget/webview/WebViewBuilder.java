package com.tencent.klevin.ads.widget.webview;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.config.ConfigService;
import com.tencent.klevin.core.web.bridge.BridgeWebView;
import com.tencent.klevin.web.JsBridgeCache;
import com.tencent.klevin.web.JsBridgeInterceptor;

/**
 * Makes the SDK's bridge web views: each serves the page's bridge script through
 * JsBridgeInterceptor, and making one preloads that script from the configured jsbridge_url.
 */
public abstract class WebViewBuilder {

    protected final Context context;

    public WebViewBuilder(Context context) {
        this.context = context;
    }

    protected BridgeWebView createWebView() {
        BridgeWebView webView = new BridgeWebView(context);
        // The interceptor is in place before anything loads in this view.
        webView.addResourceInterceptor(new JsBridgeInterceptor());
        // Null until KlevinManager.init registers it; the view is then made without a preload.
        ConfigService configService = ServiceRouter.getInstance().getService(ConfigService.class);
        // A missing or empty jsbridge_url skips the preload.
        if (configService != null && !TextUtils.isEmpty(configService.getString("jsbridge_url"))) {
            // Runs for every web view made, not once per process.
            JsBridgeCache.getInstance().preload(configService.getString("jsbridge_url"));
        }
        return webView;
    }

    public abstract IWebView build();
}
