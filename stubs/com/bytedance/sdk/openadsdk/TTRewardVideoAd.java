package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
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

    /**
     * Ignored in this stub, so no download progress is ever reported, unlike the SDK for app ads.
     */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    /**
     * An app ad would be 4; these ads open a page.
     */
    public int getInteractionType() {
        return 3;
    }

    /**
     * Shows the video over the activity: show, then a click for each tap; the countdown's end
     * completes the video with the slot's reward, closing before it skips it with none.
     */
    public void showRewardVideoAd(Activity activity) {
        final String name = slot.mediationAdSlot == null ? "" : slot.mediationAdSlot.rewardName;
        final int amount = slot.mediationAdSlot == null ? 0 : slot.mediationAdSlot.rewardAmount;
        new VideoAdView() {
            @Override
            void onClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            void onComplete() {
                listener.onVideoComplete();
                reward(true);
            }

            @Override
            void onSkip() {
                listener.onSkippedVideo();
                reward(false);
            }

            private void reward(boolean valid) {
                listener.onRewardVerify(valid, amount, name, 0, "");
                Bundle extra = new Bundle();
                extra.putString("rewardName", name);
                extra.putInt("rewardAmount", amount);
                listener.onRewardArrived(valid, 0, extra);
            }

            @Override
            void onClose() {
                listener.onAdClose();
            }
        }.show(activity, "Reward video " + slot.codeId, Color.rgb(0x4A, 0x14, 0x8C));
        listener.onAdShow();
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
