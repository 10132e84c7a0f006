/*
 * Shared insert, query, update, save and delete logic for one SQLite table. Subclasses supply the
 * table name, id column, schema steps, and the mapping of a record to ContentValues and of a
 * cursor row back to a record. Every call goes through SqlUtils with the DbOpenHelper given to
 * setDbHelper, so that must be set before use. A record id of -1 marks a record not yet stored:
 * save inserts such a record and keeps its new row id, and updates the row with that id for any
 * other record.
 */
package com.tencent.klevin.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

public abstract class BaseDao<T extends BaseRecord> {

    protected DbOpenHelper dbHelper;

    protected abstract String getTableName();

    protected abstract String getIdColumn();

    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgradeTable(SQLiteDatabase db);

    protected abstract ContentValues toContentValues(T record);

    protected abstract T fromCursor(Cursor cursor);

    public void setDbHelper(DbOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public long insert(T record) {
        if (record == null) {
            return -1;
        }
        // A null ContentValues skips the insert and returns 0, which differs from the -1 returned
        // for a null record.
        ContentValues values = toContentValues(record);
        long rowId = 0;

        if (values != null) {
            rowId = insertValues(values);
            // Row ids above 0 are written back, narrowed to int, so a later save updates this row
            // instead of inserting again.
            if (rowId > 0) {
                record.setId((int) rowId);
            }
        }

        return rowId;
    }

    protected long insertValues(ContentValues values) {
        return SqlUtils.insert(dbHelper, getTableName(), values);
    }

    protected List<T> query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return SqlUtils.query(dbHelper, getTableName(), columns, selection,
                selectionArgs, null, null, orderBy, new CursorMapper());
    }

    public int update(T record) {
        if (record == null) {
            return 0;
        }
        if (record.getId() == -1) {
            return 0;
        }

        String idColumn = getIdColumn();
        if (TextUtils.isEmpty(idColumn)) {
            return 0;
        }

        ContentValues values = toContentValues(record);
        int rows = 0;
        if (values != null) {
            int itemId = record.getId();

            // The id is always put into the values, so the update keeps the row's id even if
            // toContentValues left that column out.
            values.put(idColumn, itemId);

            String whereClause = idColumn + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(itemId)};
            rows = SqlUtils.update(dbHelper, getTableName(), values, whereClause, selectionArgs);
        }

        return rows;
    }

    public long save(T record) {
        if (record == null) {
            return -1;
        }
        if (record.getId() == -1) {
            return insert(record);
        } else {
            int rows = update(record);
            // Exactly one updated row returns the record id, matching what insert returns; any
            // other count, such as 0 when no row has that id, is returned as is.
            if (rows == 1) {
                return record.getId();
            }
            return rows;
        }
    }

    protected int delete(String whereClause, String[] selectionArgs) {
        // An empty where clause returns 0 instead of deleting every row in the table.
        if (TextUtils.isEmpty(whereClause)) {
            return 0;
        }

        return SqlUtils.delete(dbHelper, getTableName(), whereClause, selectionArgs);
    }

    /**
     * Adapter passing each cursor row to the subclass's fromCursor.
     */
    private class CursorMapper implements SqlUtils.RowMapper<T> {
        @Override
        public T map(Cursor cursor) {
            return fromCursor(cursor);
        }
    }

}
