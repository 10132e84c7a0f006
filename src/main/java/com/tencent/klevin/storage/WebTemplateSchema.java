/*
 * Creates and drops the web_template table. The Column enum gives each column's name and its
 * cursor index.
 */
package com.tencent.klevin.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Web template table; each column's index is its place in CacheEntryDao.getColumns().
 */
public class WebTemplateSchema {

    public static final String TABLE_NAME = "web_template";

    /**
     * Each index equals the column's position in the create statement and its declaration order
     * (id 0 to content_size 4). Adding or reordering a column means updating the enum, the
     * statement and CacheEntryDao.getColumns() together.
     */
    public enum Column {
        ID("id", 0),
        URL("url", 1),
        CONTENT("content", 2),
        ETAG("etag", 3),
        CONTENT_SIZE("content_size", 4);

        public final String name;
        public final int index;

        Column(String name, int index) {
            this.name = name;
            this.index = index;
        }
    }

    /**
     * content_size is an INTEGER column, so sizes go in as numbers rather than text.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "url TEXT, content TEXT, etag TEXT, content_size INTEGER)");
    }

    public static void upgradeTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
