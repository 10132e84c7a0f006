package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk).
 */
public class TTRewardVideoAd {

    private final AdSlot slot;
    private final MediationBaseManager manager;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
        this.manager = new MediationBaseManager(slot.codeId);
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    /**
     * An app ad would be 4; these ads open a page.
     */
    public int getInteractionType() {
        return 3;
    }

    /**
     * Plays the ad to its end: show, complete, the slot's reward, close.
     */
    public void showRewardVideoAd(Activity activity) {
        String name = slot.mediationAdSlot == null ? "" : slot.mediationAdSlot.rewardName;
        int amount = slot.mediationAdSlot == null ? 0 : slot.mediationAdSlot.rewardAmount;
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(true, amount, name, 0, "");
        Bundle extra = new Bundle();
        extra.putString("rewardName", name);
        extra.putInt("rewardAmount", amount);
        listener.onRewardArrived(true, 0, extra);
        listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
