/*
 * Hosts an interactive reward ad page in a web view made by InteractiveWebController from the
 * AdInfo passed in the Intent. The page's impression, click and complete callbacks become calls on
 * the listener RewardAdImpl shares statically, each posted to the main thread, and the reward
 * fires at most once per activity. The activity's lifecycle calls are forwarded to the controller.
 * On destroy, the listener hears onAdClosed and the shared listener is cleared.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.interactive.InteractiveWeb;
import com.tencent.klevin.ads.widget.interactive.InteractiveWebController;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.core.ad.RewardAdImpl;
import com.tencent.klevin.utils.ReportParams;
import com.tencent.klevin.utils.ThreadUtils;

/**
 * Runs an interactive reward ad (template 10005) on the ad's web template URL: the page's
 * impression, click and complete become the app's show, click and reward.
 */
public class InteractiveActivity extends Activity {

    private static final String TAG = "KLEVINSDK_interactiveAd";

    private InteractiveWebController controller;
    private RewardAd.RewardAdListener listener;
    private boolean rewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher must put the AdInfo under "adInfo"; without it, the getWebTemplateUrl calls
        // below throw a NullPointerException.
        AdInfo adInfo = (AdInfo) getIntent().getSerializableExtra("adInfo");
        final boolean autoMute = getIntent().getBooleanExtra("autoMute", false);
        // The reward duration and trigger reach the page only as the params string built here;
        // both default to 0 when the extras are missing.
        String extraParams = ReportParams.getInstance()
                .add("reward_duration", getIntent().getIntExtra("adRewardDuration", 0))
                .add("reward_trigger", getIntent().getIntExtra("adRewardTrigger", 0)).toString();
        // The listener is read once at creation, so every callback below uses the listener that
        // was set when the activity started.
        listener = RewardAdImpl.getSharedListener();
        controller = new InteractiveWebController(this, adInfo, adInfo.getWebTemplateUrl(), extraParams);
        controller.setListener(new InteractiveWeb.Listener() {
            @Override
            public void onPageFinished() {
                // Muting waits until the page has finished loading, so the mute call reaches a
                // loaded page.
                if (autoMute) {
                    controller.mute();
                }
            }

            @Override
            public void onStartScene(String sceneId) {
                Logger.d(TAG, "scene " + sceneId);
            }

            @Override
            public void onImpression() {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }
                });
            }

            @Override
            public void onAdClick() {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag turns repeated onComplete calls into a single onReward. It is
                        // only read and written on the main thread, so no lock is needed.
                        if (listener != null && !rewarded) {
                            rewarded = true;
                            listener.onReward();
                        }
                    }
                });
            }

            @Override
            public void onMuted() {
                Logger.d(TAG, "muted");
            }

            @Override
            public void onUnmuted() {
                Logger.d(TAG, "unmuted");
            }
        });
        // A controller that could not make a web view ends the activity at once. Android then goes
        // straight to onDestroy, which still reports onAdClosed.
        if (controller.getWebView() == null) {
            finish();
            return;
        }
        setContentView(controller.getWebView());
        controller.loadUrl(adInfo.getWebTemplateUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    protected void onPause() {
        controller.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        controller.stop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history; the activity closes only once the page cannot
        // go back.
        if (controller.canGoBack()) {
            controller.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before the app hears onAdClosed. The shared listener is
        // cleared afterwards, so the static reference no longer points at this ad's listener.
        controller.destroy();
        if (listener != null) {
            listener.onAdClosed();
        }
        RewardAdImpl.clearSharedListener();
        super.onDestroy();
    }
}
