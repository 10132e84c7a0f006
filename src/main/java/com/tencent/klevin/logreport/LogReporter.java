/*
 * Collects SDK log entries, queues them in LogCache and uploads them in batches from one
 * low-priority handler thread. Entries arrive from the SDK Logger through logPrinter, or from
 * recordEntry and recordEntryByLevel. Each is dropped unless its level is at or below
 * levelThreshold, where 0 is the most severe. The handler can queue an entry and schedule a
 * delayed flush, run that flush, or, for a level 0 entry from recordEntryByLevel, send it at once
 * together with queued entries. After a successful upload the server reply can change the
 * threshold, batch size and flush interval, and a further flush is scheduled while entries remain.
 */
package com.tencent.klevin.logreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkCore;
import com.tencent.klevin.base.log.IARMLogPrinter;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.core.network.NetworkState;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.storage.FullLinkRecord;
import com.tencent.klevin.utils.AppUtils;
import com.tencent.klevin.utils.DeviceUtils;
import com.tencent.klevin.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

public class LogReporter {

    /**
     * The default of 4 lets every level through, from 0 (s and e) up to 4 (v).
     */
    private static int levelThreshold = 4;
    /**
     * Delay between scheduling a flush and running it; the server can change it after a successful
     * upload.
     */
    private static int flushIntervalMs = 5000;
    private static Context context;
    private static Sspservice.App cachedApp;
    private static Handler handler;
    /**
     * Set while a flush message (what 2) is pending, so entries arriving meanwhile do not schedule
     * another.
     */
    private static volatile boolean flushScheduled;

    /**
     * Maps each printer method to a level: s and e to 0, w to 1, i to 2, d to 3, v to 4.
     */
    private static final IARMLogPrinter logPrinter = new IARMLogPrinter() {
        @Override
        public void s(String tag, String msg) {
            logWithLevel(tag, msg, 0);
        }

        @Override
        public void e(String tag, String msg) {
            logWithLevel(tag, msg, 0);
        }

        @Override
        public void e(String tag, String msg, Throwable throwable) {
            logWithLevel(tag, msg, 0);
        }

        @Override
        public void w(String tag, String msg) {
            logWithLevel(tag, msg, 1);
        }

        @Override
        public void i(String tag, String msg) {
            logWithLevel(tag, msg, 2);
        }

        @Override
        public void d(String tag, String msg) {
            logWithLevel(tag, msg, 3);
        }

        @Override
        public void v(String tag, String msg) {
            logWithLevel(tag, msg, 4);
        }
    };

    public static void init(Context context) {
        // The handler doubles as the initialized flag, so repeat calls do nothing; init must run
        // before any entry is sent, since sendEntry posts to the handler.
        if (handler == null) {
            LogReporter.context = context.getApplicationContext();
            initHandler();
            Logger.addPrinter(logPrinter);
        }
    }

    @SuppressLint("DefaultLocale")
    public static void recordEntry(String module, String requestId, String cmd, int resultCode, String errMsg, String param,
                                   int logLevel, String msg, String reportState, Sspservice.Position positions, int costTime) {
        // A disabled SDK or a level above the threshold drops the entry; errors while building or
        // sending it are printed and swallowed.
        if (!SdkCore.getCore().isEnabled()) {
            return;
        }
        try {
            if (!isLoggable(logLevel)) {
                return;
            }
            // Always goes through the queue as message 1, whatever the level; recordEntryByLevel
            // is the variant that sends level 0 at once.
            sendEntry(buildEntry(module, requestId, cmd, String.valueOf(resultCode), errMsg, param, logLevel, msg, reportState, positions, costTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logWithLevel(String tag, String message, int priority) {
        if (!isLoggable(priority)) {
            return;
        }
        // Logger output is recorded under module Log, with the tag as cmd and result code 0.
        sendEntry(buildEntry("Log", "", tag, "0", "", "", priority, message, "", null, 0));
    }

    @SuppressLint("DefaultLocale")
    public static void recordEntryByLevel(String module, String requestId, String cmd, int resultCode, String errMsg, String param,
                                          int logLevel, String msg, String reportState, Sspservice.Position positions, int costTime) {
        if (!SdkCore.getCore().isEnabled()) {
            return;
        }
        try {
            if (!isLoggable(logLevel)) {
                return;
            }
            dispatchEntry(buildEntry(module, requestId, cmd, String.valueOf(resultCode), errMsg, param, logLevel, msg, reportState, positions, costTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isLoggable(int logLevel) {
        return logLevel <= levelThreshold;
    }

    private static void persistAndSend(FullLinkRecord record) {
        if (SdkCore.getCore().isEnabled() && !TextUtils.isEmpty(DeviceUtils.getDeviceId())) {
            List<FullLinkRecord> list = new ArrayList<>();
            list.add(record);
            // The urgent record is element 0; fillBatch appends queued entries up to maxBatchSize.
            list = LogCache.fillBatch(list);
            // The urgent entry is stored already; the queued ones are stored like a flushed batch.
            LogCache.saveBatch(list.subList(1, list.size()));
            sendBatch(list);
        }
    }

    private static void sendEntry(FullLinkRecord record) {
        // Hands the record to the handler thread as message 1, which queues it.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = record;
        handler.sendMessage(msg);
    }

    private static FullLinkRecord buildEntry(String module, String requestId, String cmd, String resultCode, String errMsg,
                                             String param, int logLevel, String msg, String reportState, Sspservice.Position positions, int costTime) {
        Logreport.MsgItem msgItem = new Logreport.MsgItem();
        msgItem.module = nullToEmpty(module);
        msgItem.requestId = nullToEmpty(requestId);
        msgItem.cmd = nullToEmpty(cmd);
        msgItem.resultCode = nullToEmpty(resultCode);
        msgItem.errMsg = nullToEmpty(errMsg);
        msgItem.param = nullToEmpty(param);
        msgItem.logLevel = logLevel;
        msgItem.message = nullToEmpty(msg);
        // Wall-clock time goes to the server; the nano time below becomes the key used to delete
        // the record's row.
        msgItem.msgTimestamp = System.currentTimeMillis();
        msgItem.reportState = nullToEmpty(reportState);
        msgItem.positions = positions;
        msgItem.costTime = costTime;
        FullLinkRecord record = new FullLinkRecord();
        record.setMsgItem(msgItem);
        record.setNanoTime(String.valueOf(System.nanoTime()));
        return record;
    }

    // Level 0 entries are persisted and uploaded immediately, others are queued
    private static void dispatchEntry(FullLinkRecord record) {
        Message msg = handler.obtainMessage();
        msg.what = record.getMsgItem().logLevel == 0 ? 4 : 1;
        msg.obj = record;
        handler.sendMessage(msg);
    }

    private static void scheduleFlush() {
        if (flushScheduled) {
            return;
        }
        // Offline or disabled means no flush is scheduled; the entry stays queued until a later
        // entry or upload result schedules one.
        if (!NetworkState.getInstance().isConnected()) {
            return;
        }
        if (!SdkCore.getCore().isEnabled()) {
            return;
        }
        flushScheduled = true;
        // Creates the handler here if init has not run yet.
        if (handler == null) {
            initHandler();
        }
        handler.sendEmptyMessageDelayed(2, flushIntervalMs);
    }

    private static void cancelFlush() {
        // Drops a pending delayed flush, because the urgent send in message 4 takes queued entries
        // along itself.
        if (flushScheduled) {
            handler.removeMessages(2);
            flushScheduled = false;
        }
    }

    private static void flushIfPending() {
        if (LogCache.pendingCount() > 0) {
            scheduleFlush();
        }
    }

    private static void setLevelThreshold(int threshold) {
        // A value of -2 leaves the threshold unchanged.
        if (threshold == -2) {
            return;
        }
        LogReporter.levelThreshold = threshold;
    }

    private static void sendBatch(List<FullLinkRecord> batch) {
        uploadBatch(batch, false);
    }

    private static void setFlushIntervalSeconds(int intervalSeconds) {
        if (intervalSeconds == -1) {
            return;
        }
        // Seconds become milliseconds, so 10 gives 10000; -1 keeps the current interval.
        LogReporter.flushIntervalMs = intervalSeconds * 1000;
    }

    private static void uploadBatch(final List<FullLinkRecord> records, boolean scheduled) {
        if (records == null || records.size() == 0) {
            return;
        }
        // Without a device id nothing is sent; the batch is neither deleted nor requeued here.
        if (TextUtils.isEmpty(DeviceUtils.getDeviceId())) {
            return;
        }
        List<Logreport.MsgItem> msgItems = LogCache.toMsgItems(records);
        Logreport.SDKReportLogCgiReqComp report = buildRequest(msgItems);
        FullLinkLogUploader.upload(report, new FullLinkLogUploader.UploadCallback() {
            @Override
            public void onSuccess(int logLevel, int uploadNum, int intervalTime) {
                Log.i("KLEVINSDK_FullLink", "cgiUpload onSuccess");
                // On success the batch rows are deleted and stored rows are loaded once; the
                // server's settings are then applied before flushIfPending, so the next flush
                // already uses the new interval.
                LogCache.deleteBatch(records);
                LogCache.loadPending();
                setLevelThreshold(logLevel);
                LogCache.setMaxBatchSize(uploadNum);
                setFlushIntervalSeconds(intervalTime);
                flushIfPending();
            }

            @Override
            public void onError(int code, String message) {
                Log.e("KLEVINSDK_FullLink", "cgiUpload onError code=" + code + " msg=" + message);
                // Until the first load, failed records are still in the table and will come back
                // through loadPending, so they are requeued only after that load, keeping them
                // from being queued twice.
                if (!LogCache.isPendingLoad()) {
                    LogCache.restoreBatch(records);
                }
                LogCache.loadPending();
                flushIfPending();
            }
        });
    }

    private static void initHandler() {
        // One dedicated thread with its own looper runs the queue, flush and urgent-send messages
        // one at a time.
        HandlerThread handlerThread = new HandlerThread("LOG_REPORT");
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // queue an entry and schedule a delayed upload
                        case 1:
                            LogCache.enqueue((FullLinkRecord) msg.obj);
                            scheduleFlush();
                            break;
                        // scheduled upload of the pending batch
                        case 2:
                            if (!NetworkState.getInstance().isConnected()) {
                                // The flush flag is cleared, so the next entry schedules a new
                                // flush.
                                flushScheduled = false;
                                return;
                            }
                            // Cleared before polling, so entries arriving during the upload can
                            // schedule the next flush.
                            flushScheduled = false;
                            List<FullLinkRecord> batch = LogCache.pollBatch();
                            // The batch is written to the table before uploading; a successful
                            // upload deletes these rows again, a failed one requeues the records.
                            LogCache.saveBatch(batch);
                            uploadBatch(batch, true);
                            break;
                        // persist and upload an entry right away
                        case 4:
                            cancelFlush();
                            FullLinkRecord record = (FullLinkRecord) msg.obj;
                            // persist stores the urgent record and marks it saved; persistAndSend
                            // then attaches queued entries and uploads them together.
                            LogCache.persist(record);
                            persistAndSend(record);
                            break;
                    }

                } catch (Throwable e) {
                    // Any Throwable, Errors included, is reported here instead of ending the
                    // handler thread.
                    KlevinManager.reportException(e);
                }
            }
        };
    }

    private static Logreport.SDKReportLogCgiReqComp buildRequest(List<Logreport.MsgItem> msgItems) {
        Logreport.SDKReportLogCgiReqComp request = new Logreport.SDKReportLogCgiReqComp();
        request.bizId = String.valueOf(1);
        request.env = SdkCore.getCore().getConfig().isTestEnv() ? "dev" : "prod";
        request.msg = msgItems.toArray(new Logreport.MsgItem[msgItems.size()]);
        request.app = buildApp();
        // Milliseconds times 1000, that is microseconds; the same string is signed with the device
        // id and sent, so the two always match.
        String timestamp = String.valueOf(System.currentTimeMillis() * 1000);
        request.sdkTicket = SignUtils.sign(DeviceUtils.getDeviceId(), timestamp);
        request.timestamp = timestamp;
        return request;
    }

    private static Sspservice.App buildApp() {
        cachedApp = new Sspservice.App();
        // parseLong throws NumberFormatException if the configured app id is not a numeric string.
        cachedApp.appId = Long.parseLong(SdkCore.getCore().getConfig().getAppId());
        cachedApp.appVer = AppUtils.getVersionName(context);
        cachedApp.appPkg = AppUtils.getPackageName(context);
        cachedApp.sdkVer = "2.11.0.3";
        return cachedApp;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

}
