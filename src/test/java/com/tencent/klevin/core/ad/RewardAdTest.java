/*
 * Tests RewardAdImpl from show through the activities it starts under Robolectric. It covers the
 * checks that refuse a show, RewardAdActivity and InteractiveActivity with the listener events
 * each produces, and the win and loss notices sent to the ad's nurl. Each test restarts the SDK
 * first. ad wraps an AdInfo in a RewardAdImpl with request (3, true, 2) and the shared listener,
 * which records every callback in heard. json builds the base ad data: template, ecpm 150, request
 * id "r1", an inline web template and a template URL.
 */
package com.tencent.klevin.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.klevin.SdkCore;
import com.tencent.klevin.TestSupport;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InteractiveActivity;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.storage.CacheEntry;
import com.tencent.klevin.storage.DatabaseHelper;
import com.tencent.klevin.web.WebTemplateManager;

import example.adservice.AdServiceStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback appends a short word, so a test can compare the whole ordered sequence as one
     * string.
     */
    private final RewardAd.RewardAdListener listener = new RewardAd.RewardAdListener() {
        public void onAdError(int code, String message) { heard.add("error " + code); }
        public void onAdShow() { heard.add("show"); }
        public void onAdClick() { heard.add("click"); }
        public void onReward() { heard.add("reward"); }
        public void onAdClosed() { heard.add("closed"); }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.startSdk();
    }

    private RewardAdImpl ad(JSONObject json) {
        // The request's 3 and 2 come back as the intent extras adRewardDuration and
        // adRewardTrigger, as the reward activity test asserts.
        RewardAdImpl ad = new RewardAdImpl(new RewardAdRequest(3, true, 2), new AdInfo(json));
        ad.setListener(listener);
        return ad;
    }

    private static JSONObject json(String template) throws Exception {
        return new JSONObject().put("template", template).put("ecpm", 150).put("request_id", "r1")
                .put("web_template", "<html>ad</html>").put("web_template_url", "https://api.adservice.example/ad.html");
    }

    /**
     * A refused show must report exactly one onAdError with the given code and start no activity;
     * the main looper is idled first so an error posted to it is also heard.
     */
    private void assertRefused(RewardAdImpl ad, AdError error) {
        heard.clear();
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error " + error.code + "]", heard.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showChecksEachRuleInOrder() throws Exception {
        // The SDK's initialized flag is set to false by reflection to trip the first check, then
        // restored so the later checks can be reached one at a time.
        java.lang.reflect.Field initialized = SdkCore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(SdkCore.getInstance(), false);
        assertRefused(ad(json("10001")), AdError.SDK_INIT_UNINITIALIZED);
        initialized.set(SdkCore.getInstance(), true);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        // With no active network, show fails with SDK_NETWORK_NOTREACHABLE; the saved network info
        // is put back afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertRefused(ad(json("10001")), AdError.SDK_NETWORK_NOTREACHABLE);
        shadowOf(connectivity).setActiveNetworkInfo(active);

        // Template "20001" fails as AD_REQUEST_PARSEDATA_FAIL; an expire_time 1 ms in the past
        // makes isValid false and show fails with AD_EXPIRE_ERROR.
        assertRefused(ad(json("20001")), AdError.AD_REQUEST_PARSEDATA_FAIL);
        RewardAdImpl expired = ad(json("10001").put("expire_time", System.currentTimeMillis() - 1));
        assertFalse(expired.isValid());
        assertRefused(expired, AdError.AD_EXPIRE_ERROR);

        RewardAdImpl ad = ad(json("10001"));
        assertTrue(ad.isValid());
        assertEquals(150, ad.getECPM());
        // A successful show starts RewardAdActivity and uses up the ad: isValid turns false and a
        // second show fails with AD_IMP_REPEAT.
        ad.show();
        assertEquals(RewardAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ad.isValid());
        assertRefused(ad, AdError.AD_IMP_REPEAT);
    }

    @Test
    public void rewardActivityShowsTheTemplateAndReportsItsEvents() throws Exception {
        ad(json("10001")).show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("adRewardDuration", 0));
        assertEquals(2, intent.getIntExtra("adRewardTrigger", 0));
        ActivityController<RewardAdActivity> activity = Robolectric.buildActivity(RewardAdActivity.class, intent).setup();
        WebView webView = (WebView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        // The inline web_template is loaded as data, and onAdShow has fired once setup completes.
        assertEquals("<html>ad</html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("[show]", heard.toString());
        // After 2900 ms a rotation to landscape must keep the same activity instance and add no
        // event. 100 ms more are then idled, and the final list shows reward heard before the
        // page's click that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        assertEquals(activity.get(), activity.configurationChange(landscape).get());
        assertEquals("[show]", heard.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_events\",\"data\":{\"type\":\"click\"}}");
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_events\",\"data\":{\"type\":\"close\"}}");
        assertTrue(activity.get().isFinishing());
        activity.pause().stop().destroy();
        assertEquals("[show, reward, click, closed]", heard.toString());
        // Once the activity is closed and destroyed, no shared listener is left behind.
        assertNull(RewardAdImpl.getSharedListener());

        String url = "https://api.adservice.example/stored-reward.html";
        // Stores a Base64-encoded template with etag "e" for this URL. The next ad has a null
        // web_template, so its page must come from that URL.
        DatabaseHelper.getInstance(app).getTemplateTable().save(new CacheEntry(url, Base64.encodeToString("<p>stored</p>".getBytes(), Base64.DEFAULT), "e"));
        heard.clear();
        ad(json("10001").put("web_template", JSONObject.NULL).put("web_template_url", url)).show();
        // The activity is only created and then destroyed at once. After the template manager
        // holds the content and 5 s are idled, the only event heard is closed, with no show.
        activity = Robolectric.buildActivity(RewardAdActivity.class, shadowOf(app).getNextStartedActivity()).create();
        activity.destroy();
        TestSupport.await(() -> WebTemplateManager.getInstance().getTemplateContent(url) != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[closed]", heard.toString());
    }

    @Test
    public void interactiveActivityRunsTheControllerOnTheAdsPage() throws Exception {
        // Template "10005" starts InteractiveActivity with autoMute set, and its WebView loads
        // web_template_url rather than the inline template.
        ad(json("10005")).show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InteractiveActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("autoMute", false));
        ActivityController<InteractiveActivity> activity = Robolectric.buildActivity(InteractiveActivity.class, intent).setup();
        WebView webView = (WebView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://api.adservice.example/ad.html", shadowOf(webView).getLastLoadedUrl());
        // Setup sends klevin_resume to the page; once the page finishes loading, klevin_mute
        // follows.
        assertEquals("klevin_resume", TestSupport.pageReceived(webView).getString("handlerName"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://api.adservice.example/ad.html");
        assertEquals("klevin_mute", TestSupport.pageReceived(webView).getString("handlerName"));
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_impression\"}");
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_ad_click\"}");
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_complete\"}");
        // klevin_complete is posted twice, yet the final list holds reward only once.
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_complete\"}");
        activity.pause();
        // pause and stop each send their own handler name to the page, checked one at a time
        // because only the last script can be read.
        assertEquals("klevin_pause", TestSupport.pageReceived(webView).getString("handlerName"));
        activity.stop();
        assertEquals("klevin_stop", TestSupport.pageReceived(webView).getString("handlerName"));
        activity.destroy();
        assertEquals("[show, click, reward, closed]", heard.toString());
    }

    @Test
    public void bidNoticesReachTheNurlWithTheirMacros() throws Exception {
        AdServiceStub stub = AdServiceStub.start(null);
        try {
            // The nurl holds the macros _WIN_CODE_, _WINNER_BID_PRICE_ and _ADN_ID_; the stub
            // records each request as method, host and path.
            String nurl = "https://api.adservice.example/bid?code=_WIN_CODE_&price=_WINNER_BID_PRICE_&adn=_ADN_ID_";
            // A win at 200 fills code 1 and price 200 and leaves _ADN_ID_ untouched.
            ad(json("10001").put("nurl", nurl)).sendWinNotificationWithPrice(200);
            TestSupport.await(() -> stub.requests.size() == 1);
            assertEquals("GET api.adservice.example/bid?code=1&price=200&adn=_ADN_ID_", stub.requests.get(0));
            // A loss with winner price 300, reason 2 and adn "a b" fills code 2, price 300 and the
            // form-encoded adn "a+b".
            ad(json("10001").put("nurl", nurl)).sendLossNotificationWithWinnerPrice(300, 2, "a b");
            TestSupport.await(() -> stub.requests.size() == 2);
            assertEquals("GET api.adservice.example/bid?code=2&price=300&adn=a+b", stub.requests.get(1));
            // Without ecpm, the win notice's price is -1 rather than the 200 passed in.
            JSONObject noEcpm = json("10001").put("nurl", nurl);
            noEcpm.remove("ecpm");
            ad(noEcpm).sendWinNotificationWithPrice(200);
            TestSupport.await(() -> stub.requests.size() == 3);
            assertEquals("GET api.adservice.example/bid?code=1&price=-1&adn=_ADN_ID_", stub.requests.get(2));
            // Ads without a nurl send nothing: after 300 ms the stub still holds three requests.
            ad(json("10001")).sendWinNotificationWithPrice(200);
            ad(json("10001")).sendLossNotificationWithWinnerPrice(300, 2, "x");
            Thread.sleep(300);
            assertEquals(3, stub.requests.size());
        } finally {
            stub.stop();
        }
    }
}
