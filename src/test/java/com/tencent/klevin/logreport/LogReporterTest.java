/*
 * Tests LogReporter and LogCache through a running SDK against the ad-service stub. Entries
 * recorded with recordEntry are queued and sent when the flush interval elapses. A level-0 entry
 * recorded with recordEntryByLevel is stored and sent at once, together with what is already
 * queued. The stub's answer fields are reset before each test, and one test changes them to check
 * that the server answer sets the level threshold, batch size and interval. Simulated time is
 * advanced with TestSupport.passTime; each test then polls until the stub has received enough
 * messages and compares their cmd fields in arrival order.
 */
package com.tencent.klevin.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkCore;
import com.tencent.klevin.TestSupport;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.storage.DatabaseHelper;
import com.tencent.klevin.storage.FullLinkRecord;
import com.tencent.klevin.utils.DeviceUtils;
import com.tencent.klevin.utils.SignUtils;

import example.adservice.AdServiceStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

    private static AdServiceStub stub;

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
        // These reset values change nothing: the server-answer test restores them and still finds
        // its earlier threshold and batch size in force.
        stub.logLevel = -2;
        stub.uploadNum = -1;
        stub.intervalTime = -1;
        TestSupport.startSdk();
    }

    /**
     * byLevel selects recordEntryByLevel, otherwise recordEntry; only cmd and level vary, and all
     * other arguments are fixed.
     */
    private static void record(String cmd, int level, boolean byLevel) {
        if (byLevel) {
            LogReporter.recordEntryByLevel("Mod", "req", cmd, 0, "", "p", level, "m", "s", null, 0);
        } else {
            LogReporter.recordEntry("Mod", "req", cmd, 0, "", "p", level, "m", "s", null, 0);
        }
    }

    /**
     * Poll condition for TestSupport.await: true once the stub holds at least count messages.
     */
    private static Callable<Boolean> received(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stub.messages().size() >= count;
            }
        };
    }

    /**
     * The cmds of all received messages, space-joined in arrival order, so a single string
     * captures both content and order.
     */
    private static String cmds() {
        StringBuilder sb = new StringBuilder();
        for (Logreport.MsgItem msg : stub.messages()) {
            sb.append(msg.cmd).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Rows currently persisted in the full-link table, used to see what is kept or deleted after
     * an upload.
     */
    private static List<FullLinkRecord> stored() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getFullLinkTable().loadAll();
    }

    @Test
    public void startSetsUpCoreTablesAndReporter() throws Exception {
        assertTrue(SdkCore.getCore().isInitialized());
        assertTrue(SdkCore.getInstance().isEnabled());
        assertEquals("1001", SdkCore.getCore().getConfig().getAppId());
        assertEquals(RuntimeEnvironment.getApplication(), SdkCore.getCore().getContext());
        assertTrue(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getFullLinkTable().insert(new FullLinkRecord()) > 0);
        // The reported exception reaches the stub as a Log/KLEVINSDK message at level 0, but only
        // after 5001 ms of simulated time.
        KlevinManager.reportException(new IllegalStateException("boom"));
        TestSupport.passTime(5001);
        TestSupport.await(received(1));
        Logreport.MsgItem msg = stub.messages().get(0);
        assertEquals("Log", msg.module);
        assertEquals("KLEVINSDK", msg.cmd);
        assertEquals(0, msg.logLevel);
    }

    @Test
    public void levelZeroIsStoredAndUploadedAtOnceWithQueuedEntries() throws Exception {
        record("queued", 3, false);
        record("urgent", 0, true);
        TestSupport.idleReporter();
        TestSupport.await(received(2));
        // The urgent level-0 entry is sent first, followed by the entry that was already queued.
        assertEquals("urgent queued", cmds());
        Logreport.SDKReportLogCgiReqComp report = stub.reports.get(0);
        assertEquals(1001, report.app.appId);
        assertEquals("1.0", report.app.appVer);
        assertEquals("com.tencent.klevin", report.app.appPkg);
        assertEquals("dev", report.env);
        // The ticket is the signature of the device id and the report's own timestamp.
        assertEquals(SignUtils.sign(DeviceUtils.getDeviceId(), report.timestamp), report.sdkTicket);
        assertTrue(stub.requests.get(stub.requests.size() - 1).contains("test.api.adservice.example"));
        // After a successful upload the stored rows are removed.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored().isEmpty();
            }
        });
    }

    @Test
    public void queuedEntriesWaitForTheFlushInterval() throws Exception {
        // recordEntry queues even a level-0 entry, while the level-2 entry via recordEntryByLevel
        // and the Logger.warn line (level 1, cmd TAG) are queued too.
        record("any-level", 0, false);
        record("level-two", 2, true);
        Logger.warn("TAG", "hello");
        TestSupport.passTime(4000);
        // The short real sleep gives any upload at 4000 ms time to arrive before asserting that
        // none did.
        Thread.sleep(300);
        assertEquals(0, stub.reports.size());
        // Another 1001 ms takes the total past 5000 ms, and all three queued entries are sent.
        TestSupport.passTime(1001);
        TestSupport.await(received(3));
        assertEquals("any-level level-two TAG", cmds());
        Logreport.MsgItem logLine = stub.messages().get(2);
        assertEquals("Log", logLine.module);
        assertEquals("hello", logLine.message);
        assertEquals(1, logLine.logLevel);
    }

    @Test
    public void serverAnswerSetsThresholdBatchSizeAndInterval() throws Exception {
        stub.logLevel = 1;
        stub.uploadNum = 2;
        // The stub answers with logLevel 1, uploadNum 2 and intervalTime 1, which the client turns
        // into a threshold of 1, a batch size of 2 and a flush interval of 1000 ms.
        stub.intervalTime = 1;
        record("first", 0, true);
        TestSupport.idleReporter();
        TestSupport.await(received(1));
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (Integer) TestSupport.getStatic(LogReporter.class, "flushIntervalMs") == 1000;
            }
        });
        stub.logLevel = -2;
        stub.uploadNum = -1;
        stub.intervalTime = -1;
        // Level 2 is above the threshold of 1, so this entry is never sent.
        record("dropped", 2, true);
        record("a", 1, true);
        record("b", 1, false);
        record("c", 1, true);
        TestSupport.passTime(1001);
        TestSupport.await(received(3));
        // With a batch size of 2, the first flush sends only a and b, and c waits for the next
        // 1001 ms flush.
        assertEquals("first a b", cmds());
        TestSupport.passTime(1001);
        TestSupport.await(received(4));
        assertEquals("first a b c", cmds());
        assertEquals(1, TestSupport.getStatic(LogReporter.class, "levelThreshold"));
        assertEquals(2, TestSupport.getStatic(LogCache.class, "maxBatchSize"));
    }

    @Test
    public void failedUploadKeepsRecordsForTheNextUpload() throws Exception {
        keptAfterFailedUpload("not protobuf".getBytes());
    }

    @Test
    public void serverErrorCodeKeepsRecordsForTheNextUpload() throws Exception {
        Logreport.SDKReportLogCgiResponseComp answer = new Logreport.SDKReportLogCgiResponseComp();
        answer.code = 1;
        keptAfterFailedUpload(Logreport.SDKReportLogCgiResponseComp.toByteArray(answer));
    }

    /**
     * Temporarily replaces the stub's root handler with one answering 200 and a fixed body the
     * client should treat as a failed upload. The handler is restored in the finally block before
     * the retry is checked.
     */
    private void keptAfterFailedUpload(final byte[] body) throws Exception {
        stub.server.removeContext("/");
        stub.server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        try {
            record("queued", 2, false);
            record("kept", 0, true);
            TestSupport.idleReporter();
            TestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both entries, the queued one and the urgent one, are back in the pending
                    // queue after the failed upload.
                    return LogCache.pendingCount() == 2;
                }
            });
            assertEquals(2, stored().size());
        } finally {
            stub.server.removeContext("/");
            stub.server.createContext("/", stub);
        }
        TestSupport.passTime(5001);
        TestSupport.await(received(2));
        // The retry after 5001 ms sends them in the order the urgent upload held them: kept first,
        // then queued.
        assertEquals("kept queued", cmds());
    }

    @Test
    public void flushMissedWhileOfflineIsScheduledAgain() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        record("queued", 2, false);
        TestSupport.idleReporter();
        // The flush at 5001 ms happens with no active network, so it sends nothing.
        network.setActiveNetworkInfo(null);
        TestSupport.passTime(5001);
        network.setActiveNetworkInfo(connected);
        record("later", 2, false);
        TestSupport.passTime(5001);
        // With the network back, the next flush sends the missed entry and the new one in that
        // order.
        TestSupport.await(received(2));
        assertEquals("queued later", cmds());
    }

    @Test
    public void recordsOfAnEarlierRunAreReloadedAfterTheFirstUpload() throws Exception {
        // A row inserted directly, as if left from an earlier run, is not part of the first urgent
        // upload.
        FullLinkRecord earlier = new FullLinkRecord();
        earlier.setMsgItem(new Logreport.MsgItem());
        earlier.getMsgItem().cmd = "earlier";
        earlier.setNanoTime("42");
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getFullLinkTable().insert(earlier);
        record("now", 0, true);
        TestSupport.idleReporter();
        TestSupport.await(received(1));
        assertEquals("now", cmds());
        TestSupport.passTime(5001);
        TestSupport.await(received(2));
        // The next flush after 5001 ms includes the reloaded earlier row after "now".
        assertEquals("now earlier", cmds());
    }

    @Test
    public void queueKeepsNewestEntriesAndDeletesEvictedOnes() {
        FullLinkRecord oldest = new FullLinkRecord();
        oldest.setMsgItem(new Logreport.MsgItem());
        oldest.setNanoTime("oldest");
        LogCache.persist(oldest);
        LogCache.enqueue(oldest);
        // 1501 entries are enqueued in total; the queue keeps 1500, drops the oldest, and deletes
        // its persisted row.
        for (int i = 0; i < 1500; i++) {
            FullLinkRecord record = new FullLinkRecord();
            record.setNanoTime(String.valueOf(i));
            LogCache.enqueue(record);
        }
        assertEquals(1500, LogCache.pendingCount());
        assertFalse(LogCache.pollBatch().contains(oldest));
        assertTrue(stored().isEmpty());
    }
}
