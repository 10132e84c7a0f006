/*
 * Keeps full-link log messages in a local table, where each FullLinkRecord wraps a
 * Logreport.MsgItem plus a nanoTime string that serves as the deletion key. insertRecords writes a
 * batch through one precompiled INSERT in a single transaction and marks each written record as
 * uploaded, so a record is written at most once. loadAll reads every row back through fromCursor,
 * which also marks records uploaded. Rows are later removed singly by nanoTime or in bulk with an
 * IN clause. The order in getColumns drives the SQL text, the bind positions and the cursor
 * indexes, so all three must change together.
 */
package com.tencent.klevin.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.storage2.BaseDao;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FullLinkTable extends BaseDao<FullLinkRecord> {
    /**
     * Sixteen columns. As 1-based SQL parameters, id is 1, costTime 12, posId 13, adCount 14,
     * adRewardTrigger 15 and nanoTime 16. As 0-based cursor indexes, they are 0, 11, 12, 13, 14
     * and 15.
     */
    private String[] getColumns() {
        return new String[]{"id", "msgtimestamp", "module", "requestId", "cmd", "resultCode", "errMsg", "param",
                "logLevel", "message", "reportState", "costTime",
                "posId", "adCount", "adRewardTrigger", "nanoTime"};
    }

    /**
     * Builds the column list from Arrays.toString with its brackets removed, plus one placeholder
     * per column; for {"a","b"} and table t the result is INSERT INTO t(a, b)values(?,?).
     */
    private static String buildInsertSql(String tableName, String[] columns) {
        StringBuilder column = new StringBuilder(Arrays.toString(columns));
        StringBuilder ret = new StringBuilder();
        ret.append("INSERT INTO ").append(tableName).append('(');
        ret.append(column.substring(1, column.length() - 1));
        ret.append(")values(");
        for (int i = 0; i < columns.length; ++i) {
            ret.append("?,");
        }
        // Turns the final comma after the last placeholder into the closing parenthesis.
        ret.setCharAt(ret.length() - 1, ')');
        return ret.toString();
    }

    /**
     * Uses fixed cursor indexes 12 to 14, which are valid only for cursors built from getColumns.
     */
    private Sspservice.Position readPosition(Cursor cursor) {
        Sspservice.Position pos = new Sspservice.Position();
        pos.posId = cursor.getLong(12);
        pos.adCount = cursor.getInt(13);
        pos.adRewardTrigger = cursor.getInt(14);
        return pos;
    }

    @Override
    protected String getTableName() {
        return FullLinkSchema.TABLE_NAME;
    }

    @Override
    protected String getIdColumn() {
        return "id";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        FullLinkSchema.createTable(db);
    }

    @Override
    public void upgradeTable(SQLiteDatabase db) {
        FullLinkSchema.upgradeTable(db);
    }

    @Override
    protected FullLinkRecord fromCursor(Cursor cursor) {
        FullLinkRecord item = new FullLinkRecord();
        // Indexes 1 to 10 run from msgtimestamp through reportState. readPosition does not advance
        // columnIndex, so the next increment lands on 11, costTime.
        int columnIndex = 0;
        item.setId(cursor.getInt(columnIndex));
        Logreport.MsgItem msg = new Logreport.MsgItem();
        msg.msgTimestamp = cursor.getLong(++columnIndex);
        msg.module = cursor.getString(++columnIndex);
        msg.requestId = cursor.getString(++columnIndex);
        msg.cmd = cursor.getString(++columnIndex);
        msg.resultCode = cursor.getString(++columnIndex);
        msg.errMsg = cursor.getString(++columnIndex);
        msg.param = cursor.getString(++columnIndex);
        msg.logLevel = cursor.getInt(++columnIndex);
        msg.message = cursor.getString(++columnIndex);
        msg.reportState = cursor.getString(++columnIndex);
        // positions
        msg.positions = readPosition(cursor);
        msg.costTime = cursor.getInt(++columnIndex);
        item.setMsgItem(msg);
        item.setNanoTime(cursor.getString(15));
        // Rows read back count as already uploaded, so passing them to insertRecords writes
        // nothing.
        item.setUploaded(true);
        return item;
    }

    private void putPosition(Sspservice.Position position, ContentValues values) {
        // With no position, the three position columns are simply omitted from the values.
        if (position == null) {
            return;
        }
        values.put("posId", position.posId);
        values.put("adCount", position.adCount);
        values.put("adRewardTrigger", position.adRewardTrigger);
    }

    private void closeTransaction(SQLiteDatabase db, String tag) {
        // db is null when getWritableDatabase failed, and ending a transaction that never began
        // throws, so failures here are only logged.
        if (db == null) {
            return;
        }
        try {
            db.endTransaction();
        } catch (Exception e) {
            Log.e("FullLinkTableHelper", " endTransaction " + tag + " failed", e);
        }
    }

    @Override
    protected ContentValues toContentValues(FullLinkRecord data) {
        ContentValues values = new ContentValues();
        // A record without a MsgItem stores just nanoTime; the id column is not set here.
        if (data.getMsgItem() != null) {
            Logreport.MsgItem msg = data.getMsgItem();
            values.put("msgtimestamp", msg.msgTimestamp);
            values.put("module", msg.module);
            values.put("requestId", msg.requestId);
            values.put("cmd", msg.cmd);
            values.put("resultCode", msg.resultCode);
            values.put("errMsg", msg.errMsg);
            values.put("param", msg.param);
            values.put("logLevel", msg.logLevel);
            values.put("message", msg.message);
            values.put("reportState", msg.reportState);

            // positions
            putPosition(msg.positions, values);

            values.put("costTime", msg.costTime);
        }
        values.put("nanoTime", data.getNanoTime());
        return values;
    }

    public int insertRecords(List<FullLinkRecord> records) {
        // Returns the number of inserts executed; a null helper or a null or empty list gives 0.
        if (dbHelper == null || records == null || records.size() <= 0) {
            return 0;
        }
        int rows = 0;
        String tag = getTableName();
        String sql = buildInsertSql(getTableName(), getColumns());
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = dbHelper.getWritableDatabase();
            statement = db.compileStatement(sql);
            db.beginTransaction();
            for (FullLinkRecord item : records) {
                // Null records, already-uploaded records and records lacking a MsgItem are skipped
                // and not counted.
                if (item == null || item.isUploaded() || item.getMsgItem() == null) {
                    continue;
                }
                // Marked before the insert, so a later call skips this record.
                item.setUploaded(true);
                // Clearing leaves parameter 1 (id) unbound, so it is NULL for every row. The
                // position parameters are also left NULL when positions is null.
                statement.clearBindings();
                Logreport.MsgItem msg = item.getMsgItem();
                // index starts at 1 and is pre-incremented, so the first bind goes to parameter 2
                // (msgtimestamp) and this run ends at 12 (costTime).
                int index = 1;
                statement.bindLong(++index, msg.msgTimestamp);
                statement.bindString(++index, msg.module);
                statement.bindString(++index, msg.requestId);
                statement.bindString(++index, msg.cmd);
                statement.bindString(++index, msg.resultCode);
                statement.bindString(++index, msg.errMsg);
                statement.bindString(++index, msg.param);
                statement.bindLong(++index, msg.logLevel);
                statement.bindString(++index, msg.message);
                statement.bindString(++index, msg.reportState);
                statement.bindLong(++index, msg.costTime);

                // positions
                if (msg.positions != null) {
                    // Parameters 13 to 15 follow costTime and match posId, adCount and
                    // adRewardTrigger.
                    statement.bindLong(++index, msg.positions.posId);
                    statement.bindLong(++index, msg.positions.adCount);
                    statement.bindLong(++index, msg.positions.adRewardTrigger);
                }
                // nanoTime is bound at the fixed last position, 16, whether or not the position
                // parameters were bound.
                statement.bindString(16, item.getNanoTime());

                statement.executeInsert();
                ++rows;
            }
            // Reached only if every record bound and inserted. Any exception, such as bindString
            // rejecting a null string, skips this line, so closeTransaction's endTransaction rolls
            // back the whole batch.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.e("FullLinkTableHelper", " insert to " + tag + " failed", e);
        } finally {
            // Runs on success and on failure: the statement is closed, then the transaction is
            // ended, then the database is handed back through release.
            if (statement != null) {
                statement.close();
            }
            closeTransaction(db, tag);
            dbHelper.release(db, null);
        }
        return rows;
    }

    public List<FullLinkRecord> loadAll() {
        return query(getColumns(), null, null, null);
    }

    /**
     * Quotes each nanoTime as a string literal, so nanoTimes 12 and 34 give nanoTime in
     * ('12','34'). Requires a non-empty list; with none, setCharAt would overwrite the opening
     * parenthesis.
     */
    private String buildInClause(List<FullLinkRecord> items) {
        StringBuilder ret = new StringBuilder();
        ret.append("nanoTime").append(" in ").append('(');
        Iterator<FullLinkRecord> iterator = items.iterator();
        while (iterator.hasNext()) {
            FullLinkRecord next = iterator.next();
            ret.append("'");
            ret.append(next.getNanoTime()).append("'").append(",");
        }
        ret.setCharAt(ret.length() - 1, ')');
        return ret.toString();
    }

    public int deleteByNanoTime(String nanoTime) {
        // A null or empty nanoTime deletes nothing and returns 0; otherwise the value is bound as
        // a parameter.
        if (TextUtils.isEmpty(nanoTime)) {
            return 0;
        }
        return delete("nanoTime=?", new String[]{nanoTime});
    }

    public int deleteRecords(List<FullLinkRecord> items) {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        // The IN clause carries its values inline, so no selection arguments are passed.
        String whereClause = buildInClause(items);
        return delete(whereClause, null);
    }
}
