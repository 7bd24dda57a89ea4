package com.alvetro.niuwa.logic.config;

import com.alvetro.niuwa.common.util.PreferenceHelper;

/**
 * Feature switches kept in the app's preferences. The mp3 switch decides whether a recording is
 * also encoded to mp3 by the native encoder; it is off unless the preference turns it on.
 */
public class SwitchConfig {
    private static final String KEY_MP3_CONVERT = "switch_mp3_convert";
    private static final SwitchConfig sInstance = new SwitchConfig();

    public static SwitchConfig getInstance() {
        return sInstance;
    }

    public boolean isMp3ConvertEnabled() {
        return PreferenceHelper.getBoolean(KEY_MP3_CONVERT, false);
    }
}
