package com.alvetro.niuwa.common.util;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.alvetro.niuwa.MyApplication;

/**
 * Platform-level checks: which API level the device runs, and whether this build is debuggable.
 */
public class AppUtil {

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isJellyBeanOrLater() {
        return hasJellyBean();
    }

    public static boolean isApiLevelAtLeast9() {
        return hasGingerbread();
    }

    public static boolean isApiLevelAtLeast18() {
        return hasJellyBeanMr2();
    }

    /** HandlerThread.quitSafely came with API 18. */
    public static boolean supportsQuitSafely() {
        return hasJellyBeanMr2();
    }

    /** ImageView.setImageAlpha came with API 16. */
    public static boolean supportsImageAlpha() {
        return hasJellyBean();
    }

    /** ExoPlayer needs API 16; older devices play through MediaPlayer. */
    public static boolean useExoPlayer() {
        return hasJellyBean();
    }

    public static boolean isDebuggable() {
        return (MyApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
