package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clears the singleton and the private static init flag; if they were left set, a later
        // test's start would see the SDK as already initialised.
        MediationRewardActivity.mInstance = null;
        Field sInit = MediationRewardActivity.class.getDeclaredField("sInit");
        sInit.setAccessible(true);
        sInit.set(null, false);
        // Builds the activity without creating it, so a test can change its code id arrays through
        // controller.get() before start() runs onCreate.
        controller = Robolectric.buildActivity(AppActivity.class);
    }

    /**
     * Starts the game and runs what its start posted.
     */
    private AppActivity start() {
        // setup() runs the activity through create, start and resume; idle() then runs the ad
        // loads the stub SDK posted to the main looper.
        AppActivity app = controller.setup().get();
        idle();
        return app;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What reached script code, as "name:arg", and forgets it.
     */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
            // 15 is the length of the text onNativeEvent followed by an opening parenthesis and a
            // quote, and the trailing two characters are the closing quote and parenthesis. For
            // example, onNativeEvent("getEcpm","openAds_1200") gives getEcpm","openAds_1200, which
            // the replace turns into getEcpm:openAds_1200.
            String call = item.msg.substring(item.msg.lastIndexOf("onNativeEvent(") + 15, item.msg.length() - 2);
            events.add(call.replace("\",\"", ":"));
        }
        // Clears every log tag, so the next call returns only events logged after this one.
        ShadowLog.clear();
        return events;
    }

    /**
     * Calls a private static no-argument method of MediationRewardActivity by name, the way script
     * code reaches the bridge.
     */
    static void script(String method) throws Exception {
        Method call = MediationRewardActivity.class.getDeclaredMethod(method);
        call.setAccessible(true);
        call.invoke(null);
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStartInitialisesTheSdkOnce() {
        AppActivity app = start();
        assertTrue(logged("MediationStub", "init appId=5440001 appName=Demo Game mediation=true"));
        assertTrue(logged("TMe_Demo", "初始化SDK成功"));
        // A second Init only logs the already-initialised message under TMe_Demo.
        MediationRewardActivity.obj().Init(app);
        assertTrue(logged("TMe_Demo", "您已经初始化过了"));
    }

    @Test
    public void launchSplashFillsTheContainerUntilSkipped() {
        start();
        // Throws away the events from start-up, so the list asserted below holds only this test's.
        events();
        ViewGroup splash = MediationRewardActivity.obj().mSplashContainer;
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(1, splash.getChildCount());
        ViewGroup splashView = (ViewGroup) splash.getChildAt(0);
        // The splash view's child 1 is the skip button. Skipping closes the splash, which reports
        // the ecpm and openAdsOver and then empties and hides the container.
        splashView.performClick();
        ((Button) splashView.getChildAt(1)).performClick();
        assertEquals(Arrays.asList("onAdClick:openAds", "getEcpm:openAds_1200", "openAdsOver:ok"), events());
        assertEquals(0, splash.getChildCount());
        assertEquals(View.GONE, splash.getVisibility());
    }

    /**
     * The video ad that the last show put over the game, after the launch splash's countdown.
     */
    private static ViewGroup video(AppActivity app) {
        // Five seconds is the splash countdown, so the launch splash closes first; its events are
        // discarded, and the newest child of the content view is the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        events();
        ViewGroup content = app.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void rewardAdLoadsARandomIdAndRewardsOnlyAPlayedOutVideo() throws Exception {
        AppActivity app = start();
        MediationRewardActivity.addAd("any");
        idle();
        ViewGroup video = video(app);
        video.performClick();
        // The five seconds inside video() plus these ten make 15 seconds since the show, which is
        // enough for the video to count as played out (RewardArrived:ok).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ((Button) video.getChildAt(2)).performClick();
        assertNull(video.getParent());
        assertTrue(logged("TMe_Demo", "SlotId: 10301527"));
        assertEquals(Arrays.asList("onAdClick:rewardAds", "RewardArrived:ok", "getEcpm:rewardAds_1200", "RewardClose:"), events());

        MediationRewardActivity.addAd("any");
        idle();
        // The first video was removed, so the new one is child 1 of the content view.
        video = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(1);
        // Only 14 seconds have passed since this show, which is not enough to play it out, so
        // closing now gives RewardArrived:fail. RewardWaitting shows up here because video() was
        // not called this time to clear the events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        ((Button) video.getChildAt(2)).performClick();
        assertEquals(Arrays.asList("RewardWaitting:", "RewardArrived:fail", "getEcpm:rewardAds_1200", "RewardClose:"), events());
    }

    @Test
    public void fullScreenAdShowsAndReportsEcpmOnClose() {
        AppActivity app = start();
        AppActivity.showFullScreenAd();
        ViewGroup video = video(app);
        video.performClick();
        ((Button) video.getChildAt(2)).performClick();
        assertEquals(Arrays.asList("onAdClick:fullAds", "getEcpm:fullAds_1200"), events());
    }

    @Test
    public void bannerShowsClicksAndGoes() throws Exception {
        start();
        events();
        ViewGroup banners = MediationRewardActivity.obj().mBannerContainer;
        script("addBannerAds");
        idle();
        View first = banners.getChildAt(0);
        // A second add swaps out the first banner: the container still holds one child, and it is
        // a new view.
        script("addBannerAds");
        idle();
        assertEquals(1, banners.getChildCount());
        assertTrue(first != banners.getChildAt(0));
        ViewGroup banner = (ViewGroup) banners.getChildAt(0);
        banner.performClick();
        assertEquals(Arrays.asList("RewardWaitting:", "getEcpm:bannerAds_1200", "RewardWaitting:", "getEcpm:bannerAds_1200",
                "onAdClick:bannerAds"), events());
        // Deleting only hides the container; the banner stays until its child 1 button is tapped,
        // which removes it.
        script("deletBannerAds");
        assertEquals(View.INVISIBLE, banners.getVisibility());
        ((Button) banner.getChildAt(1)).performClick();
        assertEquals(0, banners.getChildCount());
    }

    @Test
    public void emptyCodeIdGivesOnAdFailedForEachAdType() throws Exception {
        // Returns the activity not yet created, so the empty code ids are in place before start()
        // loads any ad.
        AppActivity app = controller.get();
        app.openAds = new String[]{""};
        app.rewardAds = new String[]{""};
        app.fullAds = new String[]{""};
        app.bannerAds = new String[]{""};
        start();
        MediationRewardActivity.addAd("any");
        AppActivity.showFullScreenAd();
        script("addBannerAds");
        idle();
        // Each failure message is the ad type followed straight away by the stub's message, with
        // no separator, as in openAdscode id is empty.
        assertEquals(Arrays.asList("RewardWaitting:", "onAdFailed:openAdscode id is empty",
                "RewardWaitting:", "RewardWaitting:", "RewardWaitting:",
                "onAdFailed:rewardAdscode id is empty", "onAdFailed:fullAdscode id is empty",
                "onAdFailed:bannerAdscode id is empty"), events());
    }
}
