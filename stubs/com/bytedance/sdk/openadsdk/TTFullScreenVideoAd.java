package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk).
 */
public class TTFullScreenVideoAd {

    private final String codeId;
    private final MediationBaseManager manager;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(AdSlot slot) {
        this.codeId = slot.codeId;
        this.manager = new MediationBaseManager(slot.codeId);
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the video over the activity: show, a click for each tap, complete at the countdown's
     * end or skipped when closed before it, then close.
     */
    public void showFullScreenVideoAd(Activity activity) {
        new VideoAdView() {
            @Override
            void onClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            void onComplete() {
                listener.onVideoComplete();
            }

            @Override
            void onSkip() {
                listener.onSkippedVideo();
            }

            @Override
            void onClose() {
                listener.onAdClose();
            }
        }.show(activity, "Full-screen video " + codeId, Color.rgb(0xB7, 0x1C, 0x1C));
        listener.onAdShow();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
