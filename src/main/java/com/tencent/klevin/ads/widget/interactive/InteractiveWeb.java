package com.tencent.klevin.ads.widget.interactive;

/**
 * An interactive ad's page.
 */
public interface InteractiveWeb {

    /**
     * What the page reports.
     */
    interface Listener {
        /**
         * InteractiveActivity moves impression, click and complete to the main thread before they
         * reach the app.
         */
        void onPageFinished();

        void onStartScene(String sceneId);

        void onImpression();

        void onAdClick();

        void onComplete();

        void onMuted();

        void onUnmuted();
    }
}
