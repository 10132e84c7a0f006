package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The game's start under Robolectric: launches AppActivity (the launch splash closes after its
 * countdown), then makes script code's calls, letting each video ad play out before the player
 * closes it; run with -Drobolectric.logging=stdout to see every event reaching script code
 * (evalString) and the bridge's log lines (TMe_Demo).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Six seconds passes the splash's 5 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("-- script: addAd");
        MediationRewardActivity.addAd("");
        playOutAndClose(app);
        System.out.println("-- script: addBannerAds");
        GameBridgeTest.script("addBannerAds");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- script: full-screen ad");
        AppActivity.showFullScreenAd();
        playOutAndClose(app);
        System.out.println("-- script: deletBannerAds");
        GameBridgeTest.script("deletBannerAds");
    }

    private static void playOutAndClose(AppActivity app) {
        shadowOf(Looper.getMainLooper()).idle();
        // 15 s is long enough for a video to play out; GameBridgeTest shows 14 s is not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        System.out.println("-- the player closes the video");
        // The last content child is the video; its child 2 is the button pressed to close it.
        ViewGroup content = app.findViewById(android.R.id.content);
        ((Button) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(2)).performClick();
    }
}
