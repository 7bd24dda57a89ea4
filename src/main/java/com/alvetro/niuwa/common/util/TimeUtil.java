package com.alvetro.niuwa.common.util;

/**
 * Remembers the creation time of the user's class group (as the server sends it).
 */
public class TimeUtil {

    private static final String KEY_GROUP_CTS = "GROUP_CTS";

    public static void saveTime(String cts) {
        PreferenceHelper.putStringAsync(KEY_GROUP_CTS, cts);
    }
}
