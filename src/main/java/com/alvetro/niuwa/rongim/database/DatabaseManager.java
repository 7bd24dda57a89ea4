/*
 * Lazily creates one app-wide holder that opens the chat database file at version 1. It creates
 * the user table on the file's first open and keeps a DaoSession over the writable connection.
 */
package com.alvetro.niuwa.rongim.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Opens the chat database ("rong_users.db") once for the app and hands out its session.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final DaoSession daoSession;

    private DatabaseManager(Context context) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), "rong_users.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the file is new; false asks greenDAO for a plain CREATE TABLE
                // without IF NOT EXISTS.
                UserInfosDao.createTable(new StandardDatabase(db), false);
            }

            // With the version fixed at 1, no upgrade ever reaches this.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The database is opened here, so the first getInstance call does the disk work on its
        // caller's thread, and any open failure throws from it.
        daoSession = new DaoSession(new StandardDatabase(helper.getWritableDatabase()));
    }

    /**
     * Synchronized so that concurrent first calls open the database only once; contexts passed in
     * later calls are ignored.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
