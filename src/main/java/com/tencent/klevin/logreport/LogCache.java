/*
 * Keeps the log entries waiting for upload in an in-memory queue capped at 1500, alongside a
 * database table, using static synchronized methods that share one lock. Batches are taken from
 * the head with pollBatch or fillBatch, stored with saveBatch, removed from the table with
 * deleteBatch and put back at the tail with restoreBatch. loadPending copies every stored row into
 * the queue the first time it runs. getDao sets up the table access lazily on first use. Dropping
 * the oldest entry past the cap also deletes its row.
 */
package com.tencent.klevin.logreport;

import com.tencent.klevin.SdkCore;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.storage.DatabaseHelper;
import com.tencent.klevin.storage.FullLinkRecord;
import com.tencent.klevin.storage.FullLinkTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LogCache {

    /**
     * Only the index-based remove is overridden, and enqueue uses it to evict, so an evicted entry
     * also loses its database row.
     */
    private static final LinkedList<FullLinkRecord> pendingEntries = new EvictingList();
    /**
     * True until loadPending has copied the stored rows into the queue.
     */
    private static volatile boolean pendingLoad = true;
    /**
     * Upper bound on entries per upload batch; the server reply can change it through
     * setMaxBatchSize.
     */
    private static int maxBatchSize = 30;
    private static volatile FullLinkTable logDao;

    public static synchronized boolean isPendingLoad() {
        return pendingLoad;
    }

    public static synchronized List<FullLinkRecord> pollBatch() {
        List<FullLinkRecord> list = new ArrayList<>();
        return fillBatch(list);
    }

    public static synchronized int pendingCount() {
        return pendingEntries.size();
    }

    public static synchronized List<FullLinkRecord> fillBatch(List<FullLinkRecord> batch) {
        if (batch == null) {
            batch = new ArrayList<>();
        }
        // Tops up a batch from the head of the queue: with maxBatchSize 30, a batch of 1 and 50
        // queued entries, needed = min(50, 29) = 29, so the batch ends with 30 entries and 21 stay
        // queued. A batch already at or above the limit is returned unchanged.
        if (batch.size() >= maxBatchSize) {
            return batch;
        }
        int needed = Math.min(pendingEntries.size(), maxBatchSize - batch.size());
        for (int i = 0; i < needed; i++) {
            batch.add(pendingEntries.pollFirst());
        }
        return batch;
    }

    public static synchronized void loadPending() {
        if (pendingLoad) {
            // Stored rows are appended after whatever is already queued, and clearing the flag
            // keeps later calls from loading them again.
            List<FullLinkRecord> allRecords = getDao().loadAll();
            pendingEntries.addAll(allRecords);
            pendingLoad = false;
        }
    }

    private static synchronized FullLinkTable getDao() {
        if (logDao == null) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(SdkCore.getCore().getContext());
            dbHelper.initTables();
            logDao = dbHelper.getFullLinkTable();
        }
        return logDao;
    }

    public static synchronized void setMaxBatchSize(int maxBatchSizeValue) {
        // A value of -1 leaves the current batch size unchanged.
        if (maxBatchSizeValue == -1) {
            return;
        }
        LogCache.maxBatchSize = maxBatchSizeValue;
    }

    public static synchronized void enqueue(FullLinkRecord record) {
        pendingEntries.add(record);
        // The oldest entries are removed from the head until 1500 remain; through EvictingList
        // each removal also deletes that record's row.
        while (pendingEntries.size() > 1500) {
            pendingEntries.remove(0);
        }
    }

    public static synchronized void persist(FullLinkRecord record) {
        // The saved flag keeps the same record from being inserted twice.
        if (record.isSaved()) {
            return;
        }
        record.setSaved(true);
        getDao().insert(record);
    }

    private static void deleteRecord(final FullLinkRecord record) {
        if (record == null) {
            return;
        }
        // Rows are matched by the nano-time string set when the record was built, not by row id.
        getDao().deleteByNanoTime(record.getNanoTime());
    }

    public static List<Logreport.MsgItem> toMsgItems(List<FullLinkRecord> records) {
        if (records == null || records.isEmpty()) {
            return Collections.emptyList();
        }
        List<Logreport.MsgItem> msgItems = new ArrayList<>();
        for (FullLinkRecord item : records) {
            // Null records and records without a message item are left out of the result.
            if (item != null && item.getMsgItem() != null) {
                msgItems.add(item.getMsgItem());
            }
        }
        return msgItems;
    }

    public static synchronized void deleteBatch(List<FullLinkRecord> batch) {
        getDao().deleteRecords(batch);
    }

    public static synchronized void restoreBatch(List<FullLinkRecord> batch) {
        if (batch == null || batch.isEmpty()) {
            return;
        }
        // Records go to the tail, behind any entries queued since they were taken, so their
        // original order among the queued entries is not kept.
        for (FullLinkRecord postponed : batch) {
            pendingEntries.addLast(postponed);
        }
    }

    public static synchronized void saveBatch(List<FullLinkRecord> batch) {
        getDao().insertRecords(batch);
    }

    // Records evicted from the queue are also deleted from the database
    private static class EvictingList extends LinkedList<FullLinkRecord> {
        @Override
        public FullLinkRecord remove(int index) {
            FullLinkRecord removeEntry = super.remove(index);
            deleteRecord(removeEntry);
            return removeEntry;
        }
    }
}
