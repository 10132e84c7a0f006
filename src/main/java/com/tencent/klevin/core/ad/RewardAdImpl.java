/*
 * Implements a rewarded ad on top of an AdPresenter. Getters, validity and bid notifications
 * delegate to the presenter, while show launches a full-screen activity. show validates through
 * checkBeforeShow, then chooses InteractiveActivity for one template type and RewardAdActivity for
 * all others. It passes the ad info and the request's reward settings as intent extras, and
 * publishes this ad's listener in a static field read through getSharedListener. Only after
 * starting the activity does it mark the ad as shown.
 */
package com.tencent.klevin.core.ad;

import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.SdkCore;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InteractiveActivity;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.base.log.Logger;

public class RewardAdImpl extends RewardAd {
    private final AdPresenter presenter;
    private final RewardAdRequest request;
    /**
     * Static, so there is one per process: each show overwrites it and clearSharedListener resets
     * it to null.
     */
    private static RewardAd.RewardAdListener sharedListener;
    private RewardAd.RewardAdListener listener;

    public RewardAdImpl(RewardAdRequest request, AdInfo info) {
        presenter = new AdPresenter(request, info);
        this.request = request;
    }

    public static RewardAd.RewardAdListener getSharedListener() {
        return sharedListener;
    }

    public static void clearSharedListener() {
        sharedListener = null;
    }

    @Override
    public int getPromotedType() {
        // Reads presenter.info directly, so a null info throws here, unlike getECPM, which returns
        // -1.
        return presenter.info.getPromotedType();
    }

    @Override
    public int getECPM() {
        return presenter.getEcpm();
    }

    @Override
    public boolean isValid() {
        return presenter.isPresentAllowed();
    }

    @Override
    public String getRequestId() {
        return presenter.info.getRequestId();
    }

    @Override
    public String getCreativeId() {
        return presenter.info.getCreativeId();
    }
    
    @Override
    public void sendWinNotificationWithPrice(int winPrice) {
        presenter.sendWinPrice(winPrice);
    }

    @Override
    public void sendLossNotificationWithWinnerPrice(int winnerPrice, int winCode, String adnId) {
        presenter.sendLossNotification(winnerPrice, winCode, adnId);
    }

    @Override
    public void setListener(RewardAd.RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        Context context = SdkCore.getInstance().getContext();
        // The listener may still be null here; the presenter then skips the error callback and
        // show simply returns.
        if (!presenter.checkBeforeShow(context, listener)) {
            return;
        }

        Intent intent = new Intent();
        Class<?> activityClass;
        // Only template type 10005 goes to InteractiveActivity; every other type uses
        // RewardAdActivity.
        if (TemplateUtils.getTemplateType(presenter.info.getTemplate()) == 10005) {
            if (!isInteractiveAllowed()) {
                return;
            }
            activityClass = InteractiveActivity.class;
        } else {
            activityClass = RewardAdActivity.class;
        }
        intent.setClass(context, activityClass);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("adInfo", presenter.info);
        intent.putExtra("adRewardDuration", request.getRewardTime());
        intent.putExtra("autoMute", request.isAutoMute());
        intent.putExtra("adRewardTrigger", request.getRewardTrigger());
        // Assigned before startActivity so the value is already in place when the activity is
        // launched.
        sharedListener = listener;
        context.startActivity(intent);

        Logger.info("KLEVINSDK_rewardAd", "showAD startActivity | template is: " + presenter.info.getTemplate());
        // Marked only after startActivity returns, so if the launch throws, the ad is not flagged
        // as shown.
        presenter.markPresent();
    }

    private boolean isInteractiveAllowed() {
        return true;
    }
}
