package com.tencent.klevin.ads.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.tencent.klevin.TestSupport;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.jsbridge.EventsJsHandler;
import com.tencent.klevin.ads.widget.jsbridge.IsAppInstalledHandler;
import com.tencent.klevin.ads.widget.jsbridge.PerformanceJsHandler;
import com.tencent.klevin.ads.widget.jsbridge.WebReportJsHandler;
import com.tencent.klevin.ads.widget.web.AdEvent;
import com.tencent.klevin.ads.widget.web.AdEventHandler;
import com.tencent.klevin.core.web.bridge.BridgeWebView;
import com.tencent.klevin.protocol.logreport.nano.Logreport;

import example.adservice.AdServiceStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PageHandlersTest {

    private BridgeWebView webView;
    private AdInfo adInfo;

    @Before
    public void setUp() throws Exception {
        TestSupport.startSdk();
        webView = new BridgeWebView(RuntimeEnvironment.getApplication());
        adInfo = new AdInfo(new JSONObject().put("template", "10001").put("request_id", "r9").put("app_package_name", "com.ad.app"));
    }

    private JSONObject call(String handler, String data) throws Exception {
        TestSupport.pagePosts(webView, "{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"js_" + data.hashCode() + "\"}");
        JSONObject received = TestSupport.pageReceived(webView);
        if (received == null || !received.optString("responseId").equals("js_" + data.hashCode())) {
            return null;
        }
        return received.getJSONObject("responseData");
    }

    @Test
    public void eventsReachTheAdEventHandler() throws Exception {
        final List<String> events = new ArrayList<>();
        webView.getJsBridge().registerHandler(EventsJsHandler.getHandlerName(), new EventsJsHandler(new AdEventHandler() {
            @Override
            public boolean handleEvent(AdEvent event, JSONObject result) {
                events.add(event.getType() + " " + event.para.optString("x"));
                if (event.getType().equals("refuse")) {
                    try {
                        result.put("msg", "not now");
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return false;
                }
                return true;
            }
        }));
        JSONObject ok = call("klevin_events", "{\"type\":\"close\",\"para\":{\"x\":\"1\"}}");
        assertEquals(0, ok.getInt("code"));
        assertEquals("close success", ok.getString("msg"));
        JSONObject refused = call("klevin_events", "{\"type\":\"refuse\"}");
        assertEquals(1, refused.getInt("code"));
        assertEquals("not now", refused.getString("msg"));
        assertNull(call("klevin_events", "{\"type\":\"\"}"));
        assertEquals("[close 1, refuse ]", events.toString());

        webView.getJsBridge().registerHandler("klevin_events", new EventsJsHandler(null));
        assertEquals("handler not found", call("klevin_events", "{\"type\":\"close\"}").getString("msg"));
    }

    @Test
    public void isAppInstalledAnswersForThePageOrTheAdsPackage() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ad.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        webView.getJsBridge().registerHandler("is_app_installed", new IsAppInstalledHandler(adInfo));
        assertEquals(1, call("is_app_installed", "{}").getJSONObject("para").getInt("is_installed"));
        assertEquals(0, call("is_app_installed", "{\"pkg_name\":\"com.missing\"}").getJSONObject("para").getInt("is_installed"));
    }

    @Test
    public void performanceAndWebReportsAreRecorded() throws Exception {
        AdServiceStub stub = AdServiceStub.start(null);
        try {
            final List<Map<String, Integer>> performances = new ArrayList<>();
            webView.getJsBridge().registerHandler("performance", new PerformanceJsHandler(adInfo, new PerformanceJsHandler.PerformanceListener() {
                @Override
                public void onPerformanceReport(Map<String, Integer> performance, String msg) {
                    performances.add(performance);
                }
            }));
            webView.getJsBridge().registerHandler("web_report", new WebReportJsHandler(adInfo));
            assertEquals("report performance success", call("performance", "{\"data\":[{\"key\":\"fp\",\"value\":120}]}").getString("msg"));
            assertEquals("{fp=120}", performances.get(0).toString());
            assertEquals("report success", call("web_report", "{\"cmd\":\"web_show\",\"code\":3,\"message\":\"m\",\"param\":{\"a\":1}}").getString("msg"));
            TestSupport.await(() -> stub.messages().size() >= 2);
            List<String> seen = new ArrayList<>();
            for (Logreport.MsgItem msg : stub.messages()) {
                seen.add(msg.cmd + " " + msg.resultCode + " " + msg.param + " " + msg.requestId + " " + msg.module);
            }
            assertEquals(true, seen.contains("web_performance 0 {\"data\":[{\"key\":\"fp\",\"value\":120}]} r9 10001"));
            assertEquals(true, seen.contains("web_show 3 {\"a\":1} r9 10001"));
        } finally {
            stub.stop();
        }
    }
}
