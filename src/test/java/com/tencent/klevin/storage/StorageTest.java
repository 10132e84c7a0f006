/*
 * Exercises DatabaseHelper's tables on a database reset before each test. The tables cover
 * template cache entries keyed by URL, full-link log records stored with their MsgItem, and app
 * info records found by package that expire after three hours. A final test checks that an
 * existing database file with a different version has its tables rebuilt.
 */
package com.tencent.klevin.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.klevin.TestSupport;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private Context context;
    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        // The reset comes before getInstance and initTables, so each test starts with empty
        // tables.
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        helper = DatabaseHelper.getInstance(context);
        helper.initTables();
    }

    /**
     * positions is set only for a nonzero posId; when read back, a record stored without positions
     * still has positions with posId 0.
     */
    private static FullLinkRecord record(String cmd, String nanoTime, long posId) {
        Logreport.MsgItem msg = new Logreport.MsgItem();
        msg.module = "m";
        msg.cmd = cmd;
        msg.logLevel = 2;
        if (posId != 0) {
            msg.positions = new Sspservice.Position();
            msg.positions.posId = posId;
            msg.positions.adCount = 1;
        }
        FullLinkRecord record = new FullLinkRecord();
        record.setMsgItem(msg);
        record.setNanoTime(nanoTime);
        return record;
    }

    @Test
    public void templateRowIsSavedFoundAndUpdatedUnderItsId() {
        CacheEntryDao dao = helper.getTemplateTable();
        CacheEntry entry = new CacheEntry("https://t/a.html", "one", "e1");
        // Saving a new entry returns the row id, which is also set on the entry.
        long id = dao.save(entry);
        assertEquals(entry.getId(), id);
        assertEquals("one", dao.findByUrl("https://t/a.html").getContent());

        // Saving with an existing id updates that row in place and returns the same id.
        assertEquals(id, dao.save(new CacheEntry((int) id, "https://t/a.html", "two", "e2", 3)));
        CacheEntry found = dao.findByUrl("https://t/a.html");
        assertEquals("two", found.getContent());
        assertEquals("e2", found.getEtag());
        assertEquals(3, found.getContentSize());
        assertEquals(id, found.getId());
        // Both an empty URL and an unknown URL give null.
        assertNull(dao.findByUrl(""));
        assertNull(dao.findByUrl("https://t/none"));
    }

    @Test
    public void fullLinkRowsAreInsertedLoadedAndDeleted() {
        FullLinkTable table = helper.getFullLinkTable();
        table.insert(record("single", "1", 7));
        FullLinkRecord uploaded = record("skipped", "2", 0);
        // insertRecords skips records already marked uploaded, so 2 of the 3 are stored.
        uploaded.setUploaded(true);
        List<FullLinkRecord> batch = Arrays.asList(record("b1", "3", 9), uploaded, record("b2", "4", 0));
        assertEquals(2, table.insertRecords(batch));

        // loadAll returns rows in insertion order: single, b1, b2.
        List<FullLinkRecord> all = table.loadAll();
        assertEquals(3, all.size());
        FullLinkRecord first = all.get(0);
        assertEquals("single", first.getMsgItem().cmd);
        assertEquals(7, first.getMsgItem().positions.posId);
        assertEquals(2, first.getMsgItem().logLevel);
        assertEquals("1", first.getNanoTime());
        assertEquals(9, all.get(1).getMsgItem().positions.posId);
        assertEquals(0, all.get(2).getMsgItem().positions.posId);

        // An empty nano time or an empty list deletes nothing and returns 0; the counts returned
        // are rows removed.
        assertEquals(0, table.deleteByNanoTime(""));
        assertEquals(0, table.deleteRecords(Collections.<FullLinkRecord>emptyList()));
        assertEquals(1, table.deleteByNanoTime("1"));
        assertEquals(2, table.deleteRecords(new ArrayList<>(table.loadAll())));
        assertEquals(0, table.loadAll().size());
    }

    @Test
    public void appInfoIsFoundByPackageAndExpiresAfterThreeHours() {
        AppInfoTable table = helper.getAppInfoTable();
        table.insert(new CacheRecord("com.a", "first", Arrays.asList("d1"), null, "img", 0));
        // Both rows share a package, and the lookup returns the later one (id 2) with its key and
        // value lists intact.
        table.insert(new CacheRecord("com.a", "last", Arrays.asList("d1", "d2"), Arrays.asList("i1"), "img2", 0));
        CacheRecord found = table.getByPackageName("com.a");
        assertEquals("last", found.getContent());
        assertEquals(Arrays.asList("d1", "d2"), found.getKeys());
        assertEquals(Arrays.asList("i1"), found.getValues());
        assertEquals(2, found.getId());

        assertEquals(0, table.deleteExpired());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Moving row 1's loadTime to 3 h plus 1 s ago makes it expired, while row 2 stays.
        db.execSQL("UPDATE app_info SET loadTime = ? WHERE id = 1",
                new Object[]{System.currentTimeMillis() - 3 * 3600 * 1000L - 1000});
        // The writable database is handed back through release after the direct SQL.
        helper.release(db, null);
        assertEquals(1, table.deleteExpired());
        assertEquals("last", table.getByPackageName("com.a").getContent());
    }

    @Test
    public void versionChangeRebuildsTables() throws Exception {
        helper.close();
        TestSupport.resetDatabase();
        // The old file uses the helper's database name, an older web_template layout, one row and
        // version 3.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("klevin_ad.db"), null);
        old.execSQL("CREATE TABLE IF NOT EXISTS web_template (id INTEGER PRIMARY KEY, url TEXT)");
        old.execSQL("INSERT INTO web_template (url) VALUES ('old')");
        old.setVersion(3);
        old.close();

        helper = DatabaseHelper.getInstance(context);
        helper.initTables();
        // Opening it through the helper rebuilds the tables, so the old row is gone and the
        // current schema accepts saves.
        assertNull(helper.getTemplateTable().findByUrl("old"));
        helper.getTemplateTable().save(new CacheEntry("new", "c", "e"));
        assertEquals("c", helper.getTemplateTable().findByUrl("new").getContent());
    }
}
