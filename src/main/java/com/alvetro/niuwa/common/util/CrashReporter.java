package com.alvetro.niuwa.common.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.config.AppConfig;

/**
 * Crash 报告
 *
 */

public class CrashReporter {
    private static final String TAG = "f";
    public static final String CHANNEL_KEY = "CHANNEL";
    public static final String UUID_KEY = "UUID";
    public static final String JSON_KEY = "JSON_STR";
    public static final String NPE_AUDIO_KEY = "NPE_AUDIO_ITEM";

    /**
     * The context argument is not used. The channel comes from AppConfig.appCode.
     */
    public static void setChannel(Context context) {
        Crashlytics.setString(CHANNEL_KEY, AppConfig.appCode);
    }

    public static void setUserName(String userName) {
        Crashlytics.setUserName(userName);
    }

    public static void setUserId(String userId) {
        Crashlytics.setUserIdentifier(userId);
    }

    public static void logMessage(int priority, String tag, String message) {
        Crashlytics.log(priority, tag, message);
    }

    /**
     * Writes to the local log as a warning as well as sending a non-fatal to Crashlytics, so
     * callers need not log it again.
     */
    public static void logException(Throwable throwable){
        JlglLog.logWarnWithThrowable(TAG,"[warning]",throwable);
        Crashlytics.logException(throwable);
    }

    public static void log(String msg) {
        Crashlytics.log(msg);
    }

    public static void setBool(String key, boolean value) {
        Crashlytics.setBool(key, value);
    }

    public static void setDouble(String key, double value) {
        Crashlytics.setDouble(key, value);
    }

    public static void setFloat(String key, float value) {
        Crashlytics.setFloat(key, value);
    }

    public static void setInt(String key, int value) {
        Crashlytics.setInt(key, value);
    }

    /**
     * The key is shared with the constants above. Reusing CHANNEL_KEY here overwrites the value
     * from setChannel.
     */
    public static void setString(String key, String value) {
        Crashlytics.setString(key, value);
    }

    /**
     * Set the Crashlytics log to record a long value.
     *
     * @param key The key or name for the logged long value.
     * @param value The long value to be logged.
     */
    public static void setLong(String key, long value) {
        Crashlytics.setLong(key, value);
    }
}
