/*
 * Creates the app_info table, and upgradeTable drops it. Dropping discards every stored row, so
 * the table only exists again once createTable runs.
 */
package com.tencent.klevin.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * App info table; loadTime is the insert time in milliseconds, read by deleteExpired.
 */
public class AppInfoSchema {

    public static final String TABLE_NAME = "app_info";

    public static void createTable(SQLiteDatabase db) {
        // The loadTime default converts SQLite's Julian day to epoch milliseconds: it subtracts
        // the Unix epoch's Julian day 2440587.5 and multiplies by 86400000 ms per day.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "packageName TEXT, appName TEXT, imageUrl TEXT, downloadTrackUrls TEXT, installTrackUrls TEXT, "
                + "loadTime INTEGER DEFAULT (CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER)))");
    }

    public static void upgradeTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
