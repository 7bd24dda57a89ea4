package com.alvetro.niuwa;

import android.app.Application;
import android.content.Context;

import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.launch.LaunchTimer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The application (manifest {@code android:name}). It holds the process-wide flags the screens
 * share and hands out the application context to code that has none of its own.
 */
public class MyApplication extends Application {

    public static boolean hideEntranceTest;
    public static boolean VideoPlayNoneWifiEnable;
    public static boolean VideoDetailPageNoneWifiEnable;
    public static boolean AudioPlayNoneWifiEnable;
    public static boolean AudioPlayChangeToOfflineCancelled;
    public static boolean AudioResNoneWifiDownloadEnable;
    public static boolean ApkResNoneWifiDownloadEnable;
    public static boolean isPrepareRes;
    public static boolean initLocalServer;
    public static int speakmode;
    public static ArrayList<String> mPrefixUrls;

    private static MyApplication sInstance;
    private static String sUpgradeLink;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        PreferenceHelper.initialize();
        LaunchTimer.markStart(LaunchTimer.HOT_START_KEY);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static void setUpgradeLink(String link) {
        sUpgradeLink = link;
    }

    public static String getApkUpgradeUrl() {
        return sUpgradeLink;
    }
}
