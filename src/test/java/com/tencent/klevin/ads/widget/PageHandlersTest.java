/*
 * Exercises page handlers on a reward ad's BridgeWebView inside a real RewardAdActivity under
 * Robolectric. setUp restarts the SDK and shows a RewardAdImpl for an ad with template "10001",
 * request id "r9" and package "com.ad.app". It then builds the activity from the intent that show
 * started and takes the WebView as the first child of the content view. call posts one handler
 * message and returns the reply's responseData, or null when no matching reply came back.
 */
package com.tencent.klevin.ads.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.tencent.klevin.TestSupport;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.ads.widget.jsbridge.EventsJsHandler;
import com.tencent.klevin.core.ad.RewardAdImpl;
import com.tencent.klevin.core.web.bridge.BridgeWebView;
import com.tencent.klevin.protocol.logreport.nano.Logreport;

import example.adservice.AdServiceStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageHandlersTest {

    private BridgeWebView webView;
    private ActivityController<RewardAdActivity> activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startSdk();
        AdInfo adInfo = new AdInfo(new JSONObject().put("template", "10001").put("request_id", "r9")
                .put("app_package_name", "com.ad.app").put("web_template", "<html>ad</html>"));
        new RewardAdImpl(new RewardAdRequest(3, true, 2), adInfo).show();
        activity = Robolectric.buildActivity(RewardAdActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Depends on the activity placing the BridgeWebView as child 0 of android.R.id.content.
        webView = (BridgeWebView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private JSONObject call(String handler, String data) throws Exception {
        // The callbackId is js_ plus the hash of the data text, so different data strings get
        // different ids and a reply left over from an earlier call can be told apart.
        TestSupport.pagePosts(webView, "{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"js_" + data.hashCode() + "\"}");
        JSONObject received = TestSupport.pageReceived(webView);
        // Returns null both when nothing was evaluated and when the last script does not answer
        // this call's id.
        if (received == null || !received.optString("responseId").equals("js_" + data.hashCode())) {
            return null;
        }
        return received.getJSONObject("responseData");
    }

    @Test
    public void eventsReachTheActivity() throws Exception {
        JSONObject refused = call("klevin_events", "{\"type\":\"refuse\"}");
        assertEquals(1, refused.getInt("code"));
        assertEquals("refuse failed", refused.getString("msg"));
        // An empty type gets no reply to this call, so call returns null.
        assertNull(call("klevin_events", "{\"type\":\"\"}"));
        JSONObject ok = call("klevin_events", "{\"type\":\"close\",\"para\":{\"x\":\"1\"}}");
        assertEquals(0, ok.getInt("code"));
        assertEquals("close success", ok.getString("msg"));
        // close answers code 0 and also finishes the activity.
        assertTrue(activity.get().isFinishing());

        // The same handler name now routes to an EventsJsHandler built with null, and its reply
        // says "handler not found".
        webView.getJsBridge().registerHandler("klevin_events", new EventsJsHandler(null));
        assertEquals("handler not found", call("klevin_events", "{\"type\":\"close\"}").getString("msg"));
    }

    @Test
    public void isAppInstalledAnswersForThePageOrTheAdsPackage() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ad.app";
        // With com.ad.app installed, a request without pkg_name checks the ad's own package and
        // gets 1; com.missing is not installed and gets 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        assertEquals(1, call("is_app_installed", "{}").getJSONObject("para").getInt("is_installed"));
        assertEquals(0, call("is_app_installed", "{\"pkg_name\":\"com.missing\"}").getJSONObject("para").getInt("is_installed"));
    }

    @Test
    public void performanceAndWebReportsAreRecorded() throws Exception {
        // A stub of its own for this test, stopped in finally so that a failed assertion does not
        // leave it running.
        AdServiceStub stub = AdServiceStub.start(null);
        try {
            assertEquals("report performance success", call("klevin_performance", "{\"data\":[{\"key\":\"fp\",\"value\":120}]}").getString("msg"));
            assertEquals("report success", call("klevin_web_report", "{\"cmd\":\"web_show\",\"code\":3,\"message\":\"m\",\"param\":{\"a\":1}}").getString("msg"));
            // Each message is flattened to "cmd resultCode param requestId module". The
            // performance data passes through whole as param with code 0. The web report takes
            // cmd, code and param from the page's data. Both carry the ad's request id "r9" and
            // "10001" as module.
            TestSupport.await(() -> {
                List<String> seen = new ArrayList<>();
                for (Logreport.MsgItem msg : stub.messages()) {
                    seen.add(msg.cmd + " " + msg.resultCode + " " + msg.param + " " + msg.requestId + " " + msg.module);
                }
                return seen.contains("web_performance 0 {\"data\":[{\"key\":\"fp\",\"value\":120}]} r9 10001")
                        && seen.contains("web_show 3 {\"a\":1} r9 10001");
            });
        } finally {
            stub.stop();
        }
    }
}
