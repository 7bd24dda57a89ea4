package com.alvetro.niuwa.logic.review;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvetro.niuwa.common.util.PreferenceHelper;

/**
 * What the rate dialog remembers between launches: launch and open counts, when it was last shown,
 * dismissed or answered, and whether a rating is still pending. A new install or upgrade starts it
 * afresh ({@link #reset}).
 */
public final class RatePrefs {

    private static final String PREFS = "rate_prefs";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String APP_OPEN_COUNT = "app_open_count";
    private static final String INSTALL_TIME = "install_time";
    private static final String INSTALL_TYPE = "install_type";
    private static final String LAUNCH_RECORD = "launch_record";
    private static final String RATED = "rated";
    private static final String RATED_TIME = "rated_time";
    private static final String DISMISS_TIME = "dismiss_time";
    private static final String RATE_PENDING = "rate_pending";

    private RatePrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Clears everything and starts counting from this install: "newly_install" when nothing was
     * recorded before, else "update".
     */
    public static void reset(Context context) {
        boolean installedBefore = prefs(context).contains(INSTALL_TIME);
        prefs(context).edit().clear()
                .putLong(INSTALL_TIME, System.currentTimeMillis())
                .putString(INSTALL_TYPE, installedBefore ? "update" : "newly_install")
                .putBoolean(LAUNCH_RECORD, true)
                .apply();
    }

    public static String getInstallType(Context context) {
        return prefs(context).getString(INSTALL_TYPE, "");
    }

    /** -1 when no install was recorded. */
    public static long getInstallTime(Context context) {
        return prefs(context).getLong(INSTALL_TIME, -1);
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt(LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt(LAUNCH_COUNT, count).apply();
    }

    public static int getAppOpenCount(Context context) {
        return prefs(context).getInt(APP_OPEN_COUNT, 0);
    }

    public static void setAppOpenCount(Context context, int count) {
        prefs(context).edit().putInt(APP_OPEN_COUNT, count).apply();
    }

    /** Whether launches have been counted since the last install, upgrade or answer. */
    public static boolean hasLaunchRecord(Context context) {
        return prefs(context).getBoolean(LAUNCH_RECORD, false);
    }

    public static void clearLaunchRecord(Context context) {
        prefs(context).edit().putBoolean(LAUNCH_RECORD, false).apply();
    }

    public static boolean isLaunchDataValid(Context context) {
        return getLaunchCount(context) >= 0 && getInstallTime(context) <= System.currentTimeMillis();
    }

    /** When the dialog was last shown (written by RateManager.tryShow), -1 if never. */
    public static long getLastShowTime(Context context) {
        return PreferenceHelper.getLong(RateDialogs.PREFS_DIALOG_SHOW_TIME, -1);
    }

    public static void markRated(Context context) {
        prefs(context).edit().putBoolean(RATED, true).apply();
    }

    public static void markNotRated(Context context) {
        prefs(context).edit().putBoolean(RATED, false).apply();
    }

    public static void recordRatedTime(Context context) {
        prefs(context).edit().putLong(RATED_TIME, System.currentTimeMillis()).apply();
    }

    public static void recordDismissTime(Context context) {
        prefs(context).edit().putLong(DISMISS_TIME, System.currentTimeMillis()).apply();
    }

    public static void setRatePending(Context context, boolean pending) {
        prefs(context).edit().putBoolean(RATE_PENDING, pending).apply();
    }
}
