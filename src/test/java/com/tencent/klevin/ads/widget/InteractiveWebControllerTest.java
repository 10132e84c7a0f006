/*
 * Drives an InteractiveWebController under Robolectric by acting as its page. Messages go in
 * through the bridge's JavaScript interface, and the controller's replies are read back from the
 * last script evaluated on the WebView. One AdServiceStub serves the whole class. Before each
 * test, setUp clears the stub's reports, restarts the SDK and builds a controller for an ad with
 * template "10005" and request id "r1", whose listener records every callback in heard. The tests
 * cover the init handshake, listener events in order, calls from the controller with the page's
 * answers, and handlers that report to the log service.
 */
package com.tencent.klevin.ads.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;

import com.tencent.klevin.TestSupport;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.interactive.InteractiveWeb;
import com.tencent.klevin.ads.widget.interactive.InteractiveWebController;
import com.tencent.klevin.protocol.logreport.nano.Logreport;

import example.adservice.AdServiceStub;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InteractiveWebControllerTest {

    private static AdServiceStub stub;
    /**
     * Starts empty for each test, since JUnit creates a new instance of the class for every test
     * method.
     */
    private final List<String> heard = new ArrayList<>();
    private InteractiveWebController controller;
    private WebView webView;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = AdServiceStub.start(null);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void setUp() throws Exception {
        stub.reports.clear();
        TestSupport.startSdk();
        AdInfo adInfo = new AdInfo(new JSONObject().put("template", "10005").put("request_id", "r1"));
        controller = new InteractiveWebController(RuntimeEnvironment.getApplication(), adInfo, "https://page/index.html", "{\"k\":1}");
        controller.setListener(new InteractiveWeb.Listener() {
            public void onPageFinished() { heard.add("finished"); }
            public void onStartScene(String sceneId) { heard.add("scene " + sceneId); }
            public void onImpression() { heard.add("impression"); }
            public void onAdClick() { heard.add("click"); }
            public void onComplete() { heard.add("complete"); }
            public void onMuted() { heard.add("muted"); }
            public void onUnmuted() { heard.add("unmuted"); }
        });
        webView = (WebView) controller.getWebView();
    }

    /**
     * Takes the callbackId of the controller's last call to the page and posts a reply with it as
     * responseId. data is spliced in as raw JSON, so it must be a valid JSON value.
     */
    private void answerLastCall(String data) throws Exception {
        String callbackId = TestSupport.pageReceived(webView).getString("callbackId");
        TestSupport.pagePosts(webView, "{\"responseId\":\"" + callbackId + "\",\"responseData\":" + data + "}");
    }

    @Test
    public void pageAndControllerTalkThroughTheBridge() throws Exception {
        // The page asks klevin_init with callbackId js_1; the reply answers that id and carries
        // the page url, extra params and ad data under responseData.para.
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_init\",\"callbackId\":\"js_1\"}");
        JSONObject init = TestSupport.pageReceived(webView);
        assertEquals("js_1", init.getString("responseId"));
        JSONObject para = init.getJSONObject("responseData").getJSONObject("para");
        assertEquals("https://page/index.html", para.getString("page_url"));
        assertEquals("0", para.getString("play_mode"));
        assertEquals("{\"k\":1}", para.getString("extra_params"));
        assertEquals("r1", para.getJSONObject("ad_data").getString("request_id"));

        // Called directly on the WebView's client, since no page really loads here; this is what
        // adds "finished" to heard.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://page/index.html");
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_start_scene\",\"data\":{\"scene_id\":\"s2\"}}");
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_impression\"}");
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_ad_click\"}");
        TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_complete\"}");

        controller.mute();
        assertEquals("klevin_mute", TestSupport.pageReceived(webView).getString("handlerName"));
        // This first mute reply has code "1" and adds nothing to heard. The next reply, with
        // numeric code 0, adds "muted", and the unmute reply with string "0" adds "unmuted", so 0
        // counts as success in either form.
        answerLastCall("{\"code\":\"1\",\"msg\":\"no video\"}");
        controller.mute();
        answerLastCall("{\"code\":0}");
        controller.unmute();
        answerLastCall("{\"code\":\"0\"}");
        assertEquals("[finished, scene s2, impression, click, complete, muted, unmuted]", heard.toString());

        // Only the last evaluated script can be read, so each of pause, resume and stop is checked
        // before the next call.
        controller.pause();
        assertEquals("klevin_pause", TestSupport.pageReceived(webView).getString("handlerName"));
        controller.resume();
        assertEquals("klevin_resume", TestSupport.pageReceived(webView).getString("handlerName"));
        controller.stop();
        assertEquals("klevin_stop", TestSupport.pageReceived(webView).getString("handlerName"));
    }

    /**
     * Counts messages from module "Log", so a wait can allow for logger lines mixed in with the
     * handler reports.
     */
    private static int countLogLines() {
        int count = 0;
        for (Logreport.MsgItem msg : stub.messages()) {
            count += msg.module.equals("Log") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void controllerWithoutWebViewDoesNothing() throws Exception {
        // A null context makes creating the WebView throw.
        InteractiveWebController none = new InteractiveWebController(null, new AdInfo(new JSONObject()), "https://page/index.html", "{}");
        // On a controller whose WebView could not be created, loadUrl must return without throwing
        // and getWebView stays null.
        none.loadUrl("https://page/index.html");
        assertNull(none.getWebView());
    }

    @Test
    public void builderHandlersReportAndAnswer() throws Exception {
        String[] names = {"click_zone", "finish_scene", "interaction", "vibrate"};
        for (String name : names) {
            // Each handler gets data {"duration":300} and its own callbackId c_<name>, and must
            // answer that id with code 0.
            TestSupport.pagePosts(webView, "{\"handlerName\":\"klevin_" + name + "\",\"data\":{\"duration\":300},\"callbackId\":\"c_" + name + "\"}");
            JSONObject answer = TestSupport.pageReceived(webView);
            assertEquals("c_" + name, answer.getString("responseId"));
            assertEquals(0, answer.getJSONObject("responseData").getInt("code"));
        }
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrate handler passed the page's duration on to the system vibrator as 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // Waits for four handler reports beyond the Log-module lines; countLogLines is evaluated
        // again on every poll, so late log lines raise the target too.
        TestSupport.await(() -> stub.messages().size() >= 4 + countLogLines());
        List<String> cmds = new ArrayList<>();
        // Every non-Log message must carry the ad's request id and the handler's data unchanged as
        // param; containsAll then checks that all four web_ commands arrived, in any order.
        for (Logreport.MsgItem msg : stub.messages()) {
            if (msg.module.equals("Log")) {
                continue;
            }
            cmds.add(msg.cmd);
            assertEquals("r1", msg.requestId);
            assertEquals("{\"duration\":300}", msg.param);
        }
        assertEquals(true, cmds.containsAll(java.util.Arrays.asList("web_click_zone", "web_finish_scene", "web_interaction", "web_vibrate")));
        // Runs any main-looper work the handlers left queued before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
