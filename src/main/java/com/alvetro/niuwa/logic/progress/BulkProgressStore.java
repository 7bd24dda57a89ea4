/*
 * Keeps a list of bulk progress records in memory and mirrors it as one JSON string in a private
 * SharedPreferences file. load restores the list at start-up. Each addRecord appends a record and
 * rewrites the whole string. toJson hands the list out, and clear wipes both copies. Changes to
 * the list and writes to storage share one lock object.
 */
package com.alvetro.niuwa.logic.progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.BulkProgressTemplate;

public class BulkProgressStore {

    private static BulkProgressStore INSTANCE = new BulkProgressStore();

    public static BulkProgressStore getInstance() {
        return INSTANCE;
    }

    private static final String PREFS_NAME = "bulk_result";

    private static final String PREF_KEY = "KEY";
    private BulkProgressTemplate progress = new BulkProgressTemplate();
    private SharedPreferences prefs;
    private byte[] lock = new byte[0];
    private String json;

    private BulkProgressStore() {
    }

    private void initPrefs() {
        prefs = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Leaves the current list unchanged when nothing is stored, and does not take the lock.
     */
    public void load() {
        initPrefs();
        json = prefs.getString(PREF_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            progress = JsonUtil.fromJson(json, BulkProgressTemplate.class);
        }
    }

    /**
     * addRecord calls this with the lock held, and the monitor is reentrant. A null list is
     * written as an empty string, and apply saves asynchronously.
     */
    private void persist() {
        synchronized (lock) {
            String json = "";
            if (progress != null) {
                json = JsonUtil.toJson(progress);
            }

            if (prefs == null) {
                initPrefs();
            }
            prefs.edit().putString(PREF_KEY, json).apply();
        }
    }

    /**
     * Does nothing, in memory or in storage, until prefs exist from load or an earlier persist.
     */
    public void clear() {
        synchronized (lock) {
            if (prefs != null) {
                progress.data.clear();

                prefs.edit().remove(PREF_KEY).apply();
            }
        }
    }

    public void addRecord(String bid, String typ, String rid, long dur, String ts) {
        synchronized (lock) {
            BulkProgressTemplate.DataPart data = new BulkProgressTemplate.DataPart();
            data.bid = bid;
            data.rid = rid;
            data.typ = typ;
            data.dur = dur;
            data.ts = ts;

            progress.data.add(data);

            persist();
        }
    }

    /**
     * Returns null, not the JSON of an empty list, when no records are held.
     */
    public String toJson() {
        synchronized (lock) {
            if (progress.data.size() == 0) {
                return null;
            } else {
                return JsonUtil.toJson(progress);
            }
        }

    }
}
