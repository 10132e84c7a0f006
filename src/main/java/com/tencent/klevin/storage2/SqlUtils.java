/*
 * Wraps insert, query, update and delete. Each wrapper opens the database from DbOpenHelper, makes
 * one call and, in finally, passes the handle (and any cursor) to release. Any exception is caught
 * and logged rather than thrown. A failure yields -1 from insert, 0 from update and delete, and an
 * empty or partial list from query.
 */
package com.tencent.klevin.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one statement on the helper's database and hands the handle back through release.
 */
public class SqlUtils {

    private static final String TAG = "KLEVINSDK_db";

    /**
     * Returns the new row id, or -1; a caller cannot tell a logged exception from SQLite's own -1
     * failure result.
     */
    public static long insert(DbOpenHelper dbHelper, String table, ContentValues values) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            return db.insert(table, null, values);
        } catch (Exception e) {
            Log.e(TAG, "insert into " + table + " failed", e);
            return -1;
        } finally {
            // db is still null here when getWritableDatabase threw, so release must accept a null
            // handle.
            dbHelper.release(db, null);
        }
    }

    /**
     * Rows come back in cursor order, one mapper call per row. If the mapper throws partway
     * through, the rows mapped so far are kept: with five rows and a failure on the third, the
     * list holds two.
     */
    public static <T> List<T> query(DbOpenHelper dbHelper, String table, String[] columns, String selection,
                                    String[] selectionArgs, String groupBy, String having, String orderBy,
                                    RowMapper<T> mapper) {
        List<T> result = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                result.add(mapper.map(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "query " + table + " failed", e);
        } finally {
            // The cursor is released here, so mapped objects must not keep references to it.
            dbHelper.release(db, cursor);
        }
        return result;
    }

    /**
     * Returns the number of rows changed; 0 on error looks the same as a where clause that matched
     * nothing.
     */
    public static int update(DbOpenHelper dbHelper, String table, ContentValues values, String whereClause,
                             String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            return db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "update " + table + " failed", e);
            return 0;
        } finally {
            dbHelper.release(db, null);
        }
    }

    /**
     * With SQLiteDatabase.delete, a null whereClause removes every row of the table.
     */
    public static int delete(DbOpenHelper dbHelper, String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            return db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete from " + table + " failed", e);
            return 0;
        } finally {
            dbHelper.release(db, null);
        }
    }

    /**
     * Called with the cursor already moved to the current row; it must not move the cursor itself.
     */
    public interface RowMapper<T> {
        T map(Cursor cursor);
    }
}
