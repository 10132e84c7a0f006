package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The game's start under Robolectric: launches AppActivity (the launch splash closes after its
 * countdown), then makes script code's calls; run with -Drobolectric.logging=stdout to see every
 * event reaching script code (evalString) and the bridge's log lines (TMe_Demo).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("-- script: addAd");
        MediationRewardActivity.addAd("");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- script: addBannerAds");
        GameBridgeTest.script("addBannerAds");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- script: full-screen ad");
        AppActivity.showFullScreenAd();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- script: deletBannerAds");
        GameBridgeTest.script("deletBannerAds");
    }
}
