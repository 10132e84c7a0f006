/*
 * SQLiteOpenHelper that counts how often a database was handed out and closes it only when release
 * has been called as often with a database. Creation, upgrade and downgrade are passed to abstract
 * table methods that subclasses implement. Each getReadableDatabase or getWritableDatabase call
 * should be matched by one release with the returned database.
 */
package com.tencent.klevin.storage2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Incremented on every get call and decremented on every release that passes a database.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    protected abstract void createTables(SQLiteDatabase db);

    protected abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void downgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    @Override
    public SQLiteDatabase getReadableDatabase() {
        openCount.incrementAndGet();
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        openCount.incrementAndGet();
        return super.getWritableDatabase();
    }

    // Closes the database only after every opened reference has been released
    public synchronized void release(SQLiteDatabase db, Cursor cursor) {
        // The cursor is closed in every case; a null db only closes the cursor and leaves the
        // count alone.
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            int count = openCount.decrementAndGet();
            // With two open callers, the first release drops the count to 1 and keeps the shared
            // database open; the second drops it to 0 and closes it.
            if (count == 0) {
                Log.i("DBOpenHelper", "dataBase close");
                db.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws when the
        // version goes down, with the subclass's own handling.
        downgradeTables(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeTables(db, oldVersion, newVersion);
    }

}
