/*
 * Tests for WebTemplateManager under Robolectric, run against a local ad-service stub that serves
 * files from a temporary folder and collects log reports. Each test gives the manager one shared
 * callback that queues each template it receives, or "failure", in arrival order. next() waits for
 * an answer, while results.poll() is used where the test requires the callback to have run before
 * the call returned. The stub and its folder live for the whole class, and the SDK is started
 * again before each test. The template table behind dao() is read and written directly, to set up
 * or check what the manager caches.
 */
package com.tencent.klevin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.tencent.klevin.TestSupport;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.storage.CacheEntry;
import com.tencent.klevin.storage.CacheEntryDao;
import com.tencent.klevin.storage.DatabaseHelper;

import example.adservice.AdServiceStub;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebTemplateManagerTest {

    /**
     * Started once for the class by startStub and stopped by stopStub; it serves whatever files
     * are written into folder.
     */
    private static AdServiceStub stub;
    private static File folder;
    /**
     * Shared by all calls in a test, so results must be read in the order the calls were made.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final WebTemplateManager.TemplateCallback callback = new WebTemplateManager.TemplateCallback() {
        @Override
        public void onSuccess(String content) {
            results.add(content);
        }

        @Override
        public void onFailure() {
            results.add("failure");
        }
    };

    @BeforeClass
    public static void startStub() throws Exception {
        folder = Files.createTempDirectory("templates").toFile();
        stub = AdServiceStub.start(folder);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void setUp() throws Exception {
        stub.reports.clear();
        TestSupport.startSdk();
    }

    /**
     * Waits up to 10 seconds and turns a missing answer into "timeout", so a callback that never
     * fires fails the assertEquals with a readable value rather than null.
     */
    private String next() throws InterruptedException {
        String result = results.poll(10, TimeUnit.SECONDS);
        return result == null ? "timeout" : result;
    }

    private static CacheEntryDao dao() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getTemplateTable();
    }

    /**
     * Waits until the stub has a message with this cmd, then scans again and returns the first
     * match, or null if none is found.
     */
    private static Logreport.MsgItem report(String cmd) throws Exception {
        final String[] found = new String[1];
        TestSupport.await(() -> {
            for (Logreport.MsgItem msg : stub.messages()) {
                if (msg.cmd.equals(cmd)) {
                    return true;
                }
            }
            return false;
        });
        for (Logreport.MsgItem msg : stub.messages()) {
            if (msg.cmd.equals(cmd)) {
                return msg;
            }
        }
        return null;
    }

    @Test
    public void downloadedTemplateIsGivenStoredCachedAndReported() throws Exception {
        // "<html>reward</html>" is 6 + 6 + 7 = 19 bytes in UTF-8, which is the material_size
        // asserted below.
        Files.write(new File(folder, "reward.html").toPath(), "<html>reward</html>".getBytes(StandardCharsets.UTF_8));
        String url = "https://test.api.adservice.example/reward.html";
        // An older row for the same url; the download must overwrite its content but keep its id,
        // as the asserts further down check.
        CacheEntry old = new CacheEntry(url, "b2xk", "old");
        dao().save(old);

        WebTemplateManager.getInstance().downloadTemplate(url, "sub", null, callback);
        assertEquals("<html>reward</html>", next());
        Logreport.MsgItem success = report("web_download_success");
        JSONObject param = new JSONObject(success.param);
        assertEquals(url, param.getString("material_url"));
        assertEquals(19, param.getInt("material_size"));
        assertEquals(url, new JSONObject(report("web_download_request").param).getString("material_url"));
        CacheEntry stored = dao().findByUrl(url);
        assertEquals(old.getId(), stored.getId());
        // The database holds the template Base64-encoded, so it is decoded before comparing.
        assertEquals("<html>reward</html>", new String(Base64.decode(stored.getContent(), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("<html>reward</html>", WebTemplateManager.getInstance().getTemplateContent(url));

        // Clears the log so that only the second download's lines are searched; that call is
        // expected to log onGetResourceFromCache under the KLEVINSDK_webAd tag.
        ShadowLog.clear();
        WebTemplateManager.getInstance().downloadTemplate(url, "sub", null, callback);
        assertEquals("<html>reward</html>", next());
        TestSupport.await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KLEVINSDK_webAd")) {
                if (item.msg.startsWith("onGetResourceFromCache")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void templatesComeInlineElseFromDatabaseThenMemory() throws Exception {
        String url = "https://test.api.adservice.example/stored.html";
        AdInfo inline = new AdInfo(new JSONObject().put("web_template", "<p>inline</p>")
                .put("web_template_url", url).put("endcard_template", "<p>end</p>"));
        WebTemplateManager.getInstance().loadWebTemplate(inline, callback);
        assertEquals("<p>inline</p>", next());
        WebTemplateManager.getInstance().loadEndcardTemplate(inline, callback);
        assertEquals("<p>end</p>", next());

        AdInfo byUrl = new AdInfo(new JSONObject().put("web_template_url", url).put("endcard_template_url", url));
        WebTemplateManager.getInstance().loadWebTemplate(byUrl, callback);
        // Nothing is stored for this url yet, so loading it gives failure.
        assertEquals("failure", next());
        dao().save(new CacheEntry(url, Base64.encodeToString("<p>stored</p>".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), "e"));
        // Saving the row alone leaves getTemplateContent null; only the load below puts the
        // decoded text into memory.
        assertNull(WebTemplateManager.getInstance().getTemplateContent(url));
        WebTemplateManager.getInstance().loadEndcardTemplate(byUrl, callback);
        assertEquals("<p>stored</p>", next());
        assertEquals("<p>stored</p>", WebTemplateManager.getInstance().getTemplateContent(url));
        // Rewrites the same row, kept by its id, with empty content, so a correct answer after
        // this can only come from memory.
        dao().save(new CacheEntry(dao().findByUrl(url).getId(), url, "", "e"));
        WebTemplateManager.getInstance().loadWebTemplate(byUrl, callback);
        // poll without a wait: the answer from memory must already be queued when loadWebTemplate
        // returns.
        assertEquals("<p>stored</p>", results.poll());
    }

    @Test
    public void failedOrEmptyRequestsGiveFailure() throws Exception {
        // missing.html was never written to the folder, so the stub answers 404, which appears as
        // the resultCode of web_download_fail.
        WebTemplateManager.getInstance().downloadTemplate("https://test.api.adservice.example/missing.html", "sub", null, callback);
        assertEquals("failure", next());
        Logreport.MsgItem fail = report("web_download_fail");
        assertEquals("404", fail.resultCode);
        assertEquals("https://test.api.adservice.example/missing.html", new JSONObject(fail.param).getString("material_url"));

        // An empty url, a null ad and a null argument to loadTemplate each fail at once, so the
        // result is polled without waiting.
        WebTemplateManager.getInstance().downloadTemplate("", "sub", null, callback);
        assertEquals("failure", results.poll());
        WebTemplateManager.getInstance().loadWebTemplate(null, callback);
        assertEquals("failure", results.poll());
        WebTemplateManager.getInstance().loadTemplate(null, callback);
        assertEquals("failure", results.poll());
    }
}
