/*
 * Maps CacheEntry objects to and from rows of the WebTemplateSchema table through BaseDao's
 * template methods: toContentValues for writes and fromCursor for reads. Creating and upgrading
 * the table are delegated to WebTemplateSchema, and findByUrl adds a lookup by URL.
 */
package com.tencent.klevin.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.klevin.storage.WebTemplateSchema.Column;
import com.tencent.klevin.storage2.BaseDao;

import java.util.List;

public class CacheEntryDao extends BaseDao<CacheEntry> {

    @Override
    protected ContentValues toContentValues(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put(Column.URL.name, entry.getUrl());
        values.put(Column.CONTENT.name, entry.getContent());
        values.put(Column.ETAG.name, entry.getEtag());
        values.put(Column.CONTENT_SIZE.name, entry.getContentSize());
        return values;
    }

    @Override
    protected String getTableName() {
        return WebTemplateSchema.TABLE_NAME;
    }

    @Override
    public void upgradeTable(SQLiteDatabase db) {
        WebTemplateSchema.upgradeTable(db);
    }

    @Override
    protected CacheEntry fromCursor(Cursor cursor) {
        // Reads by each Column's fixed index, so a query must project columns in the order those
        // indexes expect. getColumns supplies them in ID, URL, CONTENT, ETAG, CONTENT_SIZE order.
        int id = cursor.getInt(Column.ID.index);
        String url = cursor.getString(Column.URL.index);
        String content = cursor.getString(Column.CONTENT.index);
        String etag = cursor.getString(Column.ETAG.index);
        long contentSize = cursor.getLong(Column.CONTENT_SIZE.index);
        return new CacheEntry(id, url, content, etag, contentSize);
    }

    public CacheEntry findByUrl(String url) {
        // A null or empty URL returns null without touching the database.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The URL is bound to the placeholder rather than concatenated into the selection text.
        List<CacheEntry> list = query(
                getColumns(),
                Column.URL + "=?",
                new String[]{url},
                null);
        // If several rows share the URL, the first returned is used; a null or empty result gives
        // null.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    protected String getIdColumn() {
        return Column.ID.name;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        WebTemplateSchema.createTable(db);
    }

    private String[] getColumns() {
        return new String[] {
                Column.ID.name,
                Column.URL.name,
                Column.CONTENT.name,
                Column.ETAG.name,
                Column.CONTENT_SIZE.name
        };
    }
}
