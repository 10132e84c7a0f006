/*
 * Shows a reward ad's web template in an InteractiveWebView built from the Intent's AdInfo, with
 * bridge handlers for the page's events, app-install checks, performance data and web reports.
 * WebTemplateManager fetches the template text. Once that text is loaded on the main thread, the
 * app hears onAdShow, and a main-looper timer fires onReward after the reward duration. The page's
 * click event reaches the app as onAdClick, and its close event finishes the activity. onDestroy
 * cancels a pending reward, destroys the web view, and reports onAdClosed before clearing the
 * shared listener.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.interactive.InteractiveWebView;
import com.tencent.klevin.ads.widget.interactive.InteractiveWebViewProxy;
import com.tencent.klevin.ads.widget.jsbridge.EventsJsHandler;
import com.tencent.klevin.ads.widget.jsbridge.IsAppInstalledHandler;
import com.tencent.klevin.ads.widget.jsbridge.PerformanceJsHandler;
import com.tencent.klevin.ads.widget.jsbridge.WebReportJsHandler;
import com.tencent.klevin.ads.widget.web.AdEvent;
import com.tencent.klevin.ads.widget.web.AdEventHandler;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.core.ad.RewardAdImpl;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.utils.ThreadUtils;
import com.tencent.klevin.web.WebTemplateManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Shows a reward ad's web template; the page's klevin_events "click" and "close" reach the app's
 * listener, and the reward comes after the request's reward time.
 */
public class RewardAdActivity extends Activity implements AdEventHandler {

    private static final String TAG = "KLEVINSDK_rewardAd";

    /**
     * Holding the delayed reward on this handler is what lets onDestroy cancel it with
     * removeCallbacksAndMessages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInfo adInfo;
    private InteractiveWebViewProxy webView;
    private RewardAd.RewardAdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInfo = (AdInfo) getIntent().getSerializableExtra("adInfo");
        // The duration is in seconds; a missing extra gives 0, which makes the reward fire right
        // after the page is shown.
        final int rewardSeconds = getIntent().getIntExtra("adRewardDuration", 0);
        listener = RewardAdImpl.getSharedListener();
        webView = new InteractiveWebView(this, adInfo).build();
        // A null proxy ends the activity before any handler is registered or any content is set.
        if (webView == null) {
            finish();
            return;
        }
        JsBridge bridge = webView.getJsBridge();
        // Registering this activity as the events handler is what routes the page's klevin_events
        // into handleEvent below.
        bridge.registerHandler(EventsJsHandler.getHandlerName(), new EventsJsHandler(this));
        bridge.registerHandler("is_app_installed", new IsAppInstalledHandler(adInfo));
        bridge.registerHandler("klevin_performance", new PerformanceJsHandler(adInfo, new PerformanceJsHandler.PerformanceListener() {
            @Override
            public void onPerformanceReport(Map<String, Integer> performance, String msg) {
                Logger.d(TAG, "performance: " + performance);
            }
        }));
        bridge.registerHandler("klevin_web_report", new WebReportJsHandler(adInfo));
        setContentView(webView.getWebView());
        WebTemplateManager.getInstance().loadWebTemplate(adInfo, new WebTemplateManager.TemplateCallback() {
            @Override
            public void onSuccess(final String content) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The template can arrive after the user has left. This check keeps a
                        // finishing or destroyed activity from loading the page, reporting a show
                        // or scheduling a reward.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        ((WebView) webView.getWebView()).loadDataWithBaseURL(adInfo.getWebTemplateUrl(), content, "text/html", "utf-8", null);
                        if (listener != null) {
                            listener.onAdShow();
                        }
                        // Example: adRewardDuration 15 posts onReward 15000 ms after the page is
                        // loaded. Closing earlier cancels it in onDestroy, so no reward is given.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onReward();
                                }
                            }
                        }, rewardSeconds * 1000L);
                    }
                });
            }

            @Override
            public void onFailure() {
                Logger.error(TAG, "no web template for " + adInfo.getWebTemplateUrl());
                finish();
            }
        });
    }

    @Override
    public boolean handleEvent(AdEvent event, JSONObject result) {
        // Click and close return true as handled; every other event type returns false.
        if ("click".equals(event.getType())) {
            if (listener != null) {
                listener.onAdClick();
            }
            return true;
        }
        if ("close".equals(event.getType())) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancelling first keeps a pending reward from firing after the app has been told the ad
        // closed.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroySafely();
        }
        if (listener != null) {
            listener.onAdClosed();
        }
        RewardAdImpl.clearSharedListener();
        super.onDestroy();
    }
}
