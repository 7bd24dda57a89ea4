/*
 * Fixed build-flavor switches and per-flavor values read elsewhere in the app. IS_BASE is the only
 * flag set true here, and every feature method returns a constant.
 */
package com.alvetro.niuwa.module.story.helpers;

public final class FlavorHelper {

    /**
     * These are compile-time constants, so Java inlines them into the classes that use them.
     * Changing one means recompiling those callers, and code behind a false flag can be left out
     * at compile time.
     */
    public static final boolean IS_CHROME      = false;
    public static final boolean IS_KINDLE      = false;
    public static final boolean IS_FABLE       = false;
    public static final boolean IS_BASE        = true;
    public static final boolean IS_ONEBOOK     = false;
    public static final boolean IS_FINGERPRINT = false;

    public static final boolean IS_EDU         = false;


    public static boolean isSharingEnabled() {
        return false;
    }

    public static boolean isTelemetryEnabled() {
        return true;
    }

    public static boolean isFavoritingEnabled() {
        return false;
    }

    public static boolean isRatingsRequestsAllowed() {
        return false;
    }

    public static String getAppId() {
        return "YOUR_APP_ID";
    }
    public static String getAppSecret() {
        return "YOUR_APP_SECRET";
    }
    public static String getFlavor(){ return "alvetro"; }

}
