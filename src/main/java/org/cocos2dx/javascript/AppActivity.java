package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The game's activity: the game area with a splash container over it and a banner container at
 * its bottom, both handed to the ad bridge, which it starts; the launch splash follows.
 */
public class AppActivity extends Activity {

    public String csjAppId = "5440001";
    public String csjAppName = "Demo Game";
    public String[] bannerAds = {"103015301", "103015302"};
    public String[] rewardAds = {"103015272", "103015273", "103015274"};
    public String[] fullAds = {"103015281"};
    public String[] openAds = {"103015291"};
    public String openAdsfirstId = "887000001";

    private FrameLayout splashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout gameArea = new FrameLayout(this);
        FrameLayout bannerContainer = new FrameLayout(this);
        // Added before the splash container, which therefore draws on top of the banner.
        gameArea.addView(bannerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        splashContainer = new FrameLayout(this);
        // Kept hidden until a splash shows. resetSplashContainer hides and empties it again.
        splashContainer.setVisibility(View.GONE);
        gameArea.addView(splashContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(gameArea);

        // Both containers are handed over before Init and addOpenAd run, so they are already set
        // when those calls use the bridge.
        MediationRewardActivity.obj().mSplashContainer = splashContainer;
        MediationRewardActivity.obj().mBannerContainer = bannerContainer;
        MediationRewardActivity.obj().Init(this);
        // The size passed is the full display in pixels, not the game area's measured size.
        MediationRewardActivity.obj().addOpenAd(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Hides and empties the splash container once the splash is over.
     */
    public void resetSplashContainer() {
        splashContainer.setVisibility(View.GONE);
        splashContainer.removeAllViews();
    }

    /**
     * Script code's entry for a full-screen video ad.
     */
    public static void showFullScreenAd() {
        // Static, so script code can call it without an activity instance. It goes through the
        // bridge's shared object.
        MediationRewardActivity.obj().loadInterstitialFullAd();
    }
}
