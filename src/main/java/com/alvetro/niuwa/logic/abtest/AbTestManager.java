package com.alvetro.niuwa.logic.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;

/**
 * The user's A/B test groups. No experiment service is joined, so a test's group is the one saved
 * for it on this device, else the caller's default, which is then saved so that the user stays in
 * one group.
 */
public final class AbTestManager {

    private static final String TAG = "AbTestManager";
    private static final String PREFS = "ab_test";
    private static final String ENTRANCE_GROUP = "EntranceGroup";

    private AbTestManager() {
    }

    private static SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getAbValueAndSave(String key, T defaultValue) {
        SharedPreferences prefs = prefs();
        if (defaultValue instanceof Boolean) {
            boolean value = prefs.getBoolean(key, (Boolean) defaultValue);
            prefs.edit().putBoolean(key, value).apply();
            return (T) Boolean.valueOf(value);
        }
        String value = prefs.getString(key, String.valueOf(defaultValue));
        prefs.edit().putString(key, value).apply();
        return (T) value;
    }

    public static <T> T getAbValueAndSave(String key, T defaultValue, String description) {
        return getAbValueAndSave(key, defaultValue);
    }

    public static String getTestGroup(String key, String defaultValue, String description) {
        return getAbValueAndSave(key, defaultValue);
    }

    public static void setVariant(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void fetchEntranceGroup(String defaultValue) {
        getAbValueAndSave(ENTRANCE_GROUP, defaultValue);
    }

    public static boolean isEntranceGroupB() {
        return "B".equals(prefs().getString(ENTRANCE_GROUP, "A"));
    }

    public static void trackNumber(String key, int value) {
        JlglLog.logInfo(TAG, "ab metric %s += %s", key, value);
    }

    public static void onLogin() {
        fetchEntranceGroup("A");
    }
}
