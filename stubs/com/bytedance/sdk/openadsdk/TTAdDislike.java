package com.bytedance.sdk.openadsdk;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk).
 */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
