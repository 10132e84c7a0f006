/*
 * Stores app records in the app-info table through the BaseDao hooks. A CacheRecord's url, content
 * and etag map to the package name, app name and image URL columns, and its key and value lists
 * map to comma-joined download and install tracking URL columns. toContentValues and fromCursor
 * must agree with getColumns, because the cursor is read by position in that column order. Lookups
 * by package name return the last matching row, and deleteExpired trims rows by their loadTime
 * column.
 */
package com.tencent.klevin.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.klevin.storage2.BaseDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppInfoTable extends BaseDao<CacheRecord> {
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PACKAGE_NAME = "packageName";

    /**
     * Expiry window of three hours, that is 10,800,000 ms, which deleteExpired subtracts from the
     * current time.
     */
    private static final long AVAILABLE_TIME_DEFAULT = 1000 * 60 * 60 * 3;   // 3小时

    /**
     * Order matters: fromCursor reads index 0 as the id and indexes 1 to 5 in exactly this
     * sequence.
     */
    private String[] getColumns() {
        return new String[]{COLUMN_ID, COLUMN_PACKAGE_NAME, "appName", "imageUrl", "downloadTrackUrls", "installTrackUrls"};
    }

    /**
     * Appends each element with a comma and then deletes the trailing one, so ["a","b"] becomes
     * "a,b"; null or empty gives "". The value round-trips through splitToList only when no
     * element contains a comma.
     */
    private String joinList(List<String> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            ret.append(next).append(',');
        }
        ret.deleteCharAt(ret.length() - 1);
        return ret.toString();
    }

    /**
     * Inverse of joinList: "a,b" gives a mutable ["a","b"], while null or "" gives an immutable
     * empty list.
     */
    private List<String> splitToList(String value) {
        if (value == null || value.length() == 0) {
            return Collections.emptyList();
        }
        String[] split = value.split(",");
        List<String> result = new ArrayList<>(split.length);
        result.addAll(Arrays.asList(split));
        return result;
    }

    @Override
    protected String getTableName() {
        return AppInfoSchema.TABLE_NAME;
    }

    @Override
    protected String getIdColumn() {
        return COLUMN_ID;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        AppInfoSchema.createTable(db);
    }

    @Override
    public void upgradeTable(SQLiteDatabase db) {
        AppInfoSchema.upgradeTable(db);
    }

    @Override
    protected CacheRecord fromCursor(Cursor cursor) {
        CacheRecord item = new CacheRecord();
        int columnIndex = 0;
        item.setId(cursor.getInt(columnIndex));
        item.setUrl(cursor.getString(++columnIndex));
        item.setContent(cursor.getString(++columnIndex));
        item.setEtag(cursor.getString(++columnIndex));
        item.setKeys(splitToList(cursor.getString(++columnIndex)));
        item.setValues(splitToList(cursor.getString(++columnIndex)));
        return item;
    }

    @Override
    protected ContentValues toContentValues(CacheRecord data) {
        ContentValues values = new ContentValues();
        // A null record yields empty ContentValues rather than an exception, and the id column is
        // never written here.
        if (data == null) {
            return values;
        }
        values.put("packageName", data.getUrl());
        values.put("appName", data.getContent());
        values.put("imageUrl", data.getEtag());
        values.put("downloadTrackUrls", joinList(data.getKeys()));
        values.put("installTrackUrls", joinList(data.getValues()));
        return values;
    }

    /**
     * Binds the value as a parameter and, when several rows match, returns the last one in the
     * list that query produced; null when nothing matches.
     */
    private CacheRecord queryByColumn(String column, String value) {
        List<CacheRecord> cacheItems = query(getColumns(), column + "=?", new String[]{value}, null);
        if (cacheItems != null && !cacheItems.isEmpty()) {
            return cacheItems.get(cacheItems.size() - 1);
        }
        return null;
    }

    public int deleteExpired() {
        String selection = "loadTime<?";
        // Rows whose loadTime is before now minus three hours are removed, and the count that
        // delete reports is returned.
        String[] args = {String.valueOf(System.currentTimeMillis() - AVAILABLE_TIME_DEFAULT)};
        return delete(selection, args);
    }

    public CacheRecord getByPackageName(String packageName) {
        return queryByColumn(COLUMN_PACKAGE_NAME, packageName);
    }
}
