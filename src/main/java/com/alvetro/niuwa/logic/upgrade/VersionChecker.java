/*
 * Classifies each launch by comparing the version code stored under "CUR_VER" with the running
 * app's version code. The result is fresh install when nothing is stored, upgrade when the stored
 * code is lower, and normal otherwise. Fresh installs and upgrades also store the new code and set
 * FIRST_START. The listener is called before those writes are queued.
 */
package com.alvetro.niuwa.logic.upgrade;

import android.content.SharedPreferences;

import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;

public class VersionChecker {
    private static final String TAG = "a";
    /**
     * Distinct launch types passed to UpgradeListener.
     */
    public static final int TYPE_FRESH_INSTALL = 0x1000;
    public static final int TYPE_UPGRADE = 0x1001;
    public static final int TYPE_NORMAL = 0x1002;
    public static final int FIXED_VERSION = 118;

    private static VersionChecker instance = new VersionChecker();
    private SharedPreferences prefs;
    private int appVersionCode;

    private VersionChecker() {
    }

    /**
     * The instance is created eagerly, so the null check only guards against it ever being
     * cleared.
     */
    public static VersionChecker getInstance() {
        synchronized (VersionChecker.class) {
            if (instance == null) {
                instance = new VersionChecker();
            }
            return instance;
        }
    }

    public void init() {
        prefs = PreferenceHelper.getPrefs();
        appVersionCode = DeviceUtil.getAppVersionCode();
    }

    public int getVersionCode() {
        return appVersionCode;
    }

    public void checkUpgrade(UpgradeListener listener) {
        // Initializes lazily if init was never called or returned a version code of 0.
        if (prefs == null || appVersionCode == 0) {
            init();
        }
        int prefVersion = prefs.getInt("CUR_VER", -1);
        // -1 means the key was never written.
        if (prefVersion == -1) {
            // Fresh install
            listener.onVersionChecked(TYPE_FRESH_INSTALL, prefVersion, appVersionCode);
            // The writes are asynchronous, so an immediate re-read may still see the old value.
            PreferenceHelper.putIntAsync("CUR_VER", appVersionCode);
            PreferenceHelper.putBooleanAsync("FIRST_START", true);
        } else if (prefVersion < appVersionCode) {
            // Upgrade scenario
            listener.onVersionChecked(TYPE_UPGRADE, prefVersion, appVersionCode);
            PreferenceHelper.putIntAsync("CUR_VER", appVersionCode);
            PreferenceHelper.putBooleanAsync("FIRST_START", true);
        } else {
            // in this case, prefVersion >= appVersionCode
            listener.onVersionChecked(TYPE_NORMAL, prefVersion, appVersionCode);
        }
    }

    /**
     * Receives the launch type with the stored and current version codes.
     */
    public interface UpgradeListener {
        void onVersionChecked(int type, int oldVersion, int newVersion);
    }
}
