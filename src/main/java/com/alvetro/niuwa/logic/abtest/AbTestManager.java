package com.alvetro.niuwa.logic.abtest;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.PreferenceHelper;

/**
 * A/B test groups. A test's group is fixed on its first read (the default given by the caller, or a
 * group set with setVariant) and kept in the preferences, so a user stays in one group.
 */
public class AbTestManager {
    private static final String TAG = "AbTestManager";
    private static final String PREFIX = "AB_TEST_";
    private static final String ENTRANCE_GROUP = "EntranceTestGroup";

    @SuppressWarnings("unchecked")
    public static <T> T getAbValueAndSave(String test, T defaultValue) {
        String key = PREFIX + test;
        if (defaultValue instanceof Boolean) {
            if (!PreferenceHelper.getPrefs().contains(key)) {
                PreferenceHelper.putBooleanAsync(key, (Boolean) defaultValue);
            }
            return (T) Boolean.valueOf(PreferenceHelper.getPrefs().getBoolean(key, (Boolean) defaultValue));
        }
        String value = PreferenceHelper.getString(key, null);
        if (value == null) {
            value = String.valueOf(defaultValue);
            PreferenceHelper.putStringAsync(key, value);
        }
        return (T) value;
    }

    public static <T> T getAbValueAndSave(String test, T defaultValue, String description) {
        JlglLog.logDebug(TAG, "%s (%s)", test, description);
        return getAbValueAndSave(test, defaultValue);
    }

    public static String getTestGroup(String test, String defaultGroup, String description) {
        return getAbValueAndSave(test, defaultGroup, description);
    }

    public static void setVariant(String test, String group) {
        PreferenceHelper.putStringAsync(PREFIX + test, group);
    }

    public static void fetchEntranceGroup(String defaultGroup) {
        getAbValueAndSave(ENTRANCE_GROUP, defaultGroup);
    }

    public static boolean isEntranceGroupB() {
        return "B".equals(PreferenceHelper.getString(PREFIX + ENTRANCE_GROUP, null));
    }

    /** Counts an event of a test (kept locally: the number of times it happened). */
    public static void trackNumber(String event, int count) {
        String key = PREFIX + "count_" + event;
        PreferenceHelper.putIntAsync(key, PreferenceHelper.getInt(key, 0) + count);
    }

    /** Groups are kept per device, so a sign-in keeps them. */
    public static void onLogin() {
        JlglLog.logDebug(TAG, "onLogin: groups kept");
    }
}
