/*
 * Opens the single SDK database at version 4 and holds one DAO per table, keyed by table name, for
 * the full-link log, web template and app info tables. On creation the open-helper hooks create
 * every table in one transaction. On any version change, up or down, they run each DAO's
 * upgradeTable through dropAllTables and then createTables again. initTables must run before the
 * DAOs are used, since it hands each one this helper; the typed getters then fetch a DAO by its
 * table name.
 */
package com.tencent.klevin.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.storage2.BaseDao;
import com.tencent.klevin.storage2.DbOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends DbOpenHelper {

    private static final int DB_VERSION_4 = 4;
    private static final String LOG_TAG = "KLEVINSDK_db";
    private static final String DB_NAME = "klevin_ad.db";
    private static final int DB_VERSION = DB_VERSION_4;
    /**
     * Static, so once any instance has wired its DAOs, later initTables calls return at once.
     */
    private static volatile boolean needsInit = true;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built helper.
     */
    private static volatile DatabaseHelper instance;

    private Map<String, BaseDao> tables = new HashMap<>(4);

    /**
     * Double-checked locking: the outer check skips the lock once the helper exists, and the inner
     * check stops two threads that both saw null from building two helpers. Only the first
     * caller's context is used.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        // The application context is passed so the singleton does not keep an Activity alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        tables.put(FullLinkSchema.TABLE_NAME, new FullLinkTable());
        tables.put(WebTemplateSchema.TABLE_NAME, new CacheEntryDao());
        tables.put(AppInfoSchema.TABLE_NAME, new AppInfoTable());
    }

    /**
     * Runs each DAO's upgradeTable inside one transaction, which is marked successful only if
     * every call returns normally; otherwise endTransaction rolls it back.
     */
    private void dropAllTables(SQLiteDatabase db) {
        if (db == null) {
            Logger.logError(LOG_TAG, "db is null");
            return;
        }
        try {
            db.beginTransaction();
            for (BaseDao dao : tables.values()) {
                dao.upgradeTable(db);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {

        }
        db.endTransaction();
    }

    private void endTransactionSafely(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Exception e) {
            Logger.log(LOG_TAG, "endTransaction exception", e);
        }
    }

    public FullLinkTable getFullLinkTable() {
        BaseDao dao = tables.get(FullLinkSchema.TABLE_NAME);
        if (dao instanceof FullLinkTable) {
            return (FullLinkTable) dao;
        }
        return null;
    }

    /**
     * The web template table is backed by CacheEntryDao; returns null if the entry is missing or
     * of another type.
     */
    public CacheEntryDao getTemplateTable() {
        if (tables.containsKey(WebTemplateSchema.TABLE_NAME)) {
            BaseDao dao = tables.get(WebTemplateSchema.TABLE_NAME);
            if (dao instanceof CacheEntryDao) {
                return (CacheEntryDao) dao;
            }
        }
        return null;
    }

    public AppInfoTable getAppInfoTable() {
        BaseDao dao = tables.get(AppInfoSchema.TABLE_NAME);
        if (dao instanceof AppInfoTable) {
            return (AppInfoTable) dao;
        }
        return null;
    }

    /**
     * Must be called before any DAO query so that each DAO has this helper for opening the
     * database.
     */
    public void initTables() {
        if (!needsInit) {
            return;
        }
        for (BaseDao dao : tables.values()) {
            if (dao != null) {
                dao.setDbHelper(this);
            }
        }
        needsInit = false;
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        if (db == null) {
            Logger.logError(LOG_TAG, "createTables failed, db is null");
            return;
        }
        // All tables are created in one transaction: an SQLException from any createTable rolls
        // back every table, and it is logged rather than thrown.
        try {
            db.beginTransaction();
            for (BaseDao dao : tables.values()) {
                dao.createTable(db);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.log(LOG_TAG, "createTables failed: " + e.getMessage(), e);
        } finally {
            endTransactionSafely(db);
        }
    }

    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log(LOG_TAG, "upgradeDatabase oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Upgrade and downgrade both rerun every table's upgradeTable and then createTables,
        // whatever the old and new version numbers are.
        dropAllTables(db);
        createTables(db);
    }

    @Override
    protected void downgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
        createTables(db);
    }

}
