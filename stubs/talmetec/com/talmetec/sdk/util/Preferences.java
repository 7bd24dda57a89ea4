/*
 * Stand-in for the missing parts of the talmetec analytics SDK (com.talmetec.sdk, not served by
 * any registry; its Api classes are in src/main/java). The analytics service is not reachable
 * from this host: actions are queued and then dropped when flushed.
 */
package com.talmetec.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("talmetec_sdk", Context.MODE_PRIVATE);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    long getLong(String key) {
        return prefs.getLong(key, 0L);
    }
}
