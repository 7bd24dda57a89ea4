/*
 * Stand-in for the missing parts of the talmetec analytics SDK (com.talmetec.sdk, not served by
 * any registry; its Api classes are in src/main/java). The analytics service is not reachable
 * from this host: actions are queued and then dropped when flushed.
 */
package com.talmetec.sdk.util;

import android.content.Context;

/** The session: it expires after 30 seconds in the background (from the pause time SdkCore stores). */
public class DeviceInfo {
    private static final long SESSION_TIMEOUT_SECONDS = 30;

    public static boolean isSessionExpired(Context context) {
        long pausedAt = new Preferences(context).getLong("pause_time");
        return pausedAt > 0 && System.currentTimeMillis() / 1000L - pausedAt > SESSION_TIMEOUT_SECONDS;
    }

    public static void resetSession(Context context) {
        new Preferences(context).putLong("pause_time", 0L);
    }

    public static void refresh(Context context) {
    }
}
