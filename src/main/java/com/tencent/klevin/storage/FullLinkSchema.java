/*
 * Creates and drops the full_link table. Alongside the message columns, it stores posId, adCount
 * and adRewardTrigger, the same three values Sspservice.Position carries. upgradeTable drops the
 * table and loses every row.
 */
package com.tencent.klevin.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Full-link log table, columns in the order of FullLinkTable.getColumns().
 */
public class FullLinkSchema {

    public static final String TABLE_NAME = "full_link";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "msgtimestamp INTEGER, module TEXT, requestId TEXT, cmd TEXT, resultCode TEXT, errMsg TEXT, "
                + "param TEXT, logLevel INTEGER, message TEXT, reportState TEXT, costTime INTEGER, "
                + "posId INTEGER, adCount INTEGER, adRewardTrigger INTEGER, nanoTime TEXT)");
    }

    public static void upgradeTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
