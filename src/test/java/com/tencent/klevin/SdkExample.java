package com.tencent.klevin;

import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.logreport.LogReporter;

import example.adservice.AdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's example: start it with app id 1001 in test env, record a level-0 entry and a few
 * others, and let the log server stand-in print what it receives and when.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        AdServiceStub stub = AdServiceStub.start(null);
        try {
            TestSupport.startSdk();
            System.out.println("SDK started: " + SdkCore.getCore().isInitialized());
            // Its text says it waits for the flush. The level-0 entry below is meant to go out at
            // once instead.
            LogReporter.recordEntry("Example", "req-1", "queued_entry", 0, "", "{}", 2, "waits for the flush", "", null, 0);
            Logger.warn("ExampleTag", "a logger line");
            LogReporter.recordEntryByLevel("Example", "req-2", "urgent_entry", 0, "", "{}", 0, "sent at once", "", null, 0);
            TestSupport.idleReporter();
            // The logger line and the urgent entry must already have reached the server here,
            // before any time passes.
            TestSupport.await(() -> stub.messages().size() >= 3);
            System.out.println("letting the 5 s flush interval pass");
            LogReporter.recordEntryByLevel("Example", "req-3", "later_entry", 0, "", "{}", 3, "goes with the flush", "", null, 0);
            // 5001 ms is just past the 5000 ms flush interval that startSdk sets.
            TestSupport.passTime(5001);
            TestSupport.await(() -> stub.messages().size() >= 4);
            System.out.println("server received " + stub.reports.size() + " reports, " + stub.messages().size() + " messages");
        } finally {
            // Stopped in finally, so a timed-out wait does not leave the server running into the
            // next test.
            stub.stop();
        }
    }
}
