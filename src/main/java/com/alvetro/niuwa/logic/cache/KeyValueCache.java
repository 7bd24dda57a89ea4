/*
 * Stores string values under string keys in the LocalStorageTable content provider. get runs its
 * query directly on the caller's thread and returns the value of the first matching row, or null.
 * put, set and remove each post a runnable to the inherited handler, and that runnable performs
 * its write under the class-wide LOCK. set updates existing rows with the key and inserts only
 * when none changed, while put always inserts.
 */
package com.alvetro.niuwa.logic.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.LocalStorageTable;
import com.alvetro.log.JlglLog;

public class KeyValueCache extends AsyncRecordStore {

    private final static String TAG = "b";

    private static KeyValueCache INSTANCE = new KeyValueCache();

    /**
     * Static, so it serializes the posted writes of any instance; queryValue runs without it.
     */
    private static final byte[] LOCK = new byte[0]; /* 数据库读写锁 */

    private KeyValueCache() {
    }

    public static KeyValueCache getInstance() {
        synchronized (KeyValueCache.class) {
            if (INSTANCE == null) {
                INSTANCE = new KeyValueCache();
            }
            return INSTANCE;
        }
    }

    /**
     * Returns null for an unknown key and also when the query throws, so a missing key and a
     * failed read look the same to get.
     */
    String queryValue(String ckey) {
        final String where = "key = ?";
        final String[] params = {ckey};
        String result = null;
        Cursor cc = null;
        try {
            cc = MyApplication.getInstance().getContentResolver().query(LocalStorageTable.CONTENT_URI,
                    null, where, params, null);
            if (ResourceDbHelper.isCursorUsable(cc)) {
                cc.moveToFirst();
                cc.moveToFirst();
                if (!cc.isAfterLast()) {
                    LocalStorageTable table = new LocalStorageTable();
                    table.fromCursor(cc);
                    result = table.getValue();
                }
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error.", e);
        } finally {
            if (ResourceDbHelper.isCursorUsable(cc)) {
                cc.close();
            }
        }
        return result;
    }

    private ContentValues buildValues(String key, String value) {
        LocalStorageTable table = new LocalStorageTable();
        table.setKey(key);
        table.setValue(value);
        return table.toContentValues();
    }

    /**
     * put receives no result, so the caller never learns whether the value was stored.
     */
    void insertValue(final String key, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    try {
                        handler.removeCallbacks(this);
                        MyApplication.getInstance().getContentResolver().insert(LocalStorageTable.CONTENT_URI,
                                buildValues(key, value));
                    } catch (Exception e) {
                        /* insert failures are ignored */
                    }
                }
            }
        });
    }

    void deleteValue(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    handler.removeCallbacks(this);
                    final String where = "key = ? ";
                    final String[] params = {key};
                    try {
                        MyApplication.getInstance().getContentResolver().delete(LocalStorageTable.CONTENT_URI, where, params);
                    } catch (Exception e) {
                        /* delete failures are ignored */
                    }

                }
            }
        });
    }

    /**
     * With key "k" and no row, update returns 0 and a new row is inserted; with an existing row
     * its value is replaced and no insert follows. Only the fallback insert sits inside a try.
     */
    void updateValue(final String key, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    handler.removeCallbacks(this);
                    final String where = "key = ? ";
                    final String[] params = {
                            key
                    };

                    int updateCount = 0;
                    updateCount = MyApplication.getInstance().getContentResolver().update(LocalStorageTable.CONTENT_URI,
                            buildValues(key, value), where, params);
                    if (updateCount <= 0) {
                        try {
                            MyApplication.getInstance().getContentResolver().insert(LocalStorageTable.CONTENT_URI,
                                    buildValues(key, value));
                        } catch (Exception e) {
                            /* insert failures are ignored */
                        }

                    }
                }
            }
        });
    }

    /**
     * No update is tried first, unlike set, so whether a second put for one key adds a row or
     * fails depends on the table definition.
     */
    public void put(String key, String value) {
        insertValue(key, value);
    }

    public void remove(String key) {
        deleteValue(key);
    }

    public void set(String key, String value) {
        updateValue(key, value);
    }

    public String get(String key) {
        return queryValue(key);
    }

}
