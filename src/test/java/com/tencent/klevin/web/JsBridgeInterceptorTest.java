/*
 * Checks that an InteractiveWebView's client intercepts only the configured JS bridge URL. The
 * first request is answered with the copy preloaded from the stub, later requests get the bundled
 * asset, and nothing is served once the config service returns null and false.
 */
package com.tencent.klevin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.tencent.klevin.TestSupport;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.interactive.InteractiveWebView;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigService;
import com.tencent.klevin.utils.AssetUtils;

import example.adservice.AdServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeInterceptorTest {

    private static final String URL = "https://api.adservice.example/klevin/js/ad-interact-bridge.umd.js";

    /**
     * Returns the intercepted response body as a string, or null when the client lets the request
     * through; the "\\A" delimiter reads the whole stream in one token.
     */
    private static String served(WebView webView, String url) {
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        return response == null ? null : new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void onlyTheConfiguredUrlIsServedPreloadedOnceThenBundled() throws Exception {
        File folder = Files.createTempDirectory("js").toFile();
        new File(folder, "klevin/js").mkdirs();
        // The stub serves this file at the same path as URL, so the SDK can preload it.
        Files.write(new File(folder, "klevin/js/ad-interact-bridge.umd.js").toPath(), "// preloaded".getBytes(StandardCharsets.UTF_8));
        AdServiceStub stub = AdServiceStub.start(folder);
        try {
            TestSupport.startSdk();
            WebView webView = (WebView) new InteractiveWebView(RuntimeEnvironment.getApplication(),
                    new AdInfo(new JSONObject())).build().getWebView();
            // Waits until JsBridgeCache holds the preloaded entry before any request is made.
            TestSupport.await(() -> JsBridgeCache.getInstance().getEntry() != null);
            assertNull(served(webView, "https://api.adservice.example/other.js"));
            assertEquals("// preloaded", served(webView, URL));
            String bundled = AssetUtils.readAsset(RuntimeEnvironment.getApplication(), "klevin/js/ad-interact-bridge.umd.js");
            // The preloaded copy is served only once, and the repeat request gets the asset
            // bundled with the module.
            assertEquals(bundled, served(webView, URL));

            // A ConfigService that returns null for every string and false for every flag turns
            // interception off, even for the configured URL.
            ServiceRouter.getInstance().register(ConfigService.class, new ConfigService() {
                @Override
                public String getString(String key) {
                    return null;
                }

                @Override
                public boolean getBoolean(String key, String template) {
                    return false;
                }
            });
            assertNull(served(webView, URL));
        } finally {
            stub.stop();
        }
    }
}
