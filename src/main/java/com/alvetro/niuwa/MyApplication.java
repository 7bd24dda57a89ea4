/*
 * Holds the process-wide state. Static flags are shared by the screens, and the application
 * instance is published for code without a context. The story reader's services are built lazily,
 * one per process, behind synchronized getters. onCreate sets the instance first and then starts
 * the libraries and the saved sign-in.
 */
package com.alvetro.niuwa;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.launch.LaunchTimer;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.AuthenticationManager;
import com.alvetro.niuwa.module.story.data.LiveDataManager;
import com.alvetro.niuwa.module.story.data.OfflineManager;
import com.alvetro.niuwa.module.story.data.StoryAudioManager;
import com.alvetro.niuwa.module.story.data.TelemetryManager;
import com.alvetro.niuwa.module.story.data.VolleyManager;
import com.alvetro.niuwa.module.story.data.cache.AssetStoreException;
import com.alvetro.niuwa.module.story.data.cache.ReaderDiskCache;
import com.alvetro.niuwa.module.story.data.cache.ReaderDiskStore;
import com.alvetro.niuwa.module.story.data.cache.ReaderPreloadLibrary;
import com.alvetro.niuwa.module.story.helpers.OnceManager;
import com.alvetro.niuwa.module.story.helpers.SupportHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * The application (manifest {@code android:name}). It holds the process-wide flags the screens
 * share and hands out the application context to code that has none of its own.
 */
public class MyApplication extends Application {

    /**
     * Plain static fields read and written directly by screens. Each starts false, 0 or null in a
     * new process until some caller sets it.
     */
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
    /** The globe's last classicon (the one-to-one role) and cls, for a home view made after it. */
    public static String classIcon;
    public static boolean cls;

    private static MyApplication sInstance;
    private static String sUpgradeLink;

    // The story reader's services, each made on first use.
    private SupportHelper mSupportHelper;
    private VolleyManager mVolleyManager;
    private OnceManager mOnceManager;
    private AuthenticationManager mAuthenticationManager;
    private LiveDataManager mLiveDataManager;
    private StoryAudioManager mStoryAudioManager;
    private OfflineManager mOfflineManager;
    private TelemetryManager mTelemetryManager;
    private ArtworkManager mArtworkManager;
    private ReaderDiskCache mAssetCache;
    private ReaderDiskStore mAssetStore;
    private ReaderPreloadLibrary mPreloadLibrary;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the calls below, so anything they reach that uses getInstance() or
        // getContext() finds the application.
        sInstance = this;
        PreferenceHelper.initialize();
        LaunchTimer.markStart(LaunchTimer.HOT_START_KEY);
        // Universal Image Loader must be initialized before any image is loaded through it; this
        // uses its default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        com.alvetro.niuwa.module.story.data.DeviceIdentityManager.initialize(this);
        com.alvetro.niuwa.rongim.RongConnectionManager.init(this);
        // A parent signed in before is signed in again at start.
        UserManager.getInstance().loadUserInfoFromDb();
    }

    /**
     * Null until onCreate has run. getContext returns the same object typed as a Context.
     */
    public static MyApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    /**
     * The link stays null until this is called in the current process.
     */
    public static void setUpgradeLink(String link) {
        sUpgradeLink = link;
    }

    public static String getApkUpgradeUrl() {
        return sUpgradeLink;
    }

    /** When the app was first installed on this device. */
    public DateTime getInstallDate() {
        try {
            // firstInstallTime is milliseconds since the epoch; the DateTime is in the device's
            // default time zone.
            return new DateTime(getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so the checked exception is rethrown unchecked
            // rather than handled.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every getter below locks on the application, so threads calling at the same time get the
     * same instance. That instance is kept for the life of the process.
     */
    public synchronized SupportHelper getSupportHelper() {
        if (mSupportHelper == null) {
            mSupportHelper = new SupportHelper(this);
        }
        return mSupportHelper;
    }

    public synchronized VolleyManager getVolleyManager() {
        if (mVolleyManager == null) {
            // VolleyManager is a shared singleton. initialize runs only on the first call through
            // this getter.
            mVolleyManager = VolleyManager.getInstance();
            mVolleyManager.initialize(this);
        }
        return mVolleyManager;
    }

    public synchronized OnceManager getOnceManager() {
        if (mOnceManager == null) {
            mOnceManager = new OnceManager(this);
        }
        return mOnceManager;
    }

    public synchronized AuthenticationManager getAuthenticationManager() {
        if (mAuthenticationManager == null) {
            mAuthenticationManager = new AuthenticationManager();
        }
        return mAuthenticationManager;
    }

    public synchronized LiveDataManager getLiveDataManager() {
        if (mLiveDataManager == null) {
            mLiveDataManager = new LiveDataManager(this);
        }
        return mLiveDataManager;
    }

    public synchronized StoryAudioManager getStoryAudioManager() {
        if (mStoryAudioManager == null) {
            mStoryAudioManager = new StoryAudioManager(this);
        }
        return mStoryAudioManager;
    }

    public synchronized OfflineManager getOfflineManager() {
        if (mOfflineManager == null) {
            mOfflineManager = new OfflineManager(this);
        }
        return mOfflineManager;
    }

    public synchronized TelemetryManager getTelemetryManager() {
        if (mTelemetryManager == null) {
            mTelemetryManager = new TelemetryManager(this);
        }
        return mTelemetryManager;
    }

    public synchronized ArtworkManager getArtworkManager() {
        if (mArtworkManager == null) {
            // Built on the asset cache, which getAssetCache creates first if needed. The nested
            // synchronized call re-enters the same lock.
            mArtworkManager = new ArtworkManager(this, getAssetCache());
        }
        return mArtworkManager;
    }

    /** Downloaded story assets, dropped least recently used first. */
    public synchronized ReaderDiskCache getAssetCache() {
        if (mAssetCache == null) {
            try {
                mAssetCache = new ReaderDiskCache(this, "story_asset_cache");
            } catch (AssetStoreException e) {
                // Callers need no try block, but a cache that can't be opened throws from here.
                // mAssetCache stays null, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return mAssetCache;
    }

    /** Assets of the stories kept for offline reading. */
    public synchronized ReaderDiskStore getAssetStore() {
        if (mAssetStore == null) {
            try {
                mAssetStore = new ReaderDiskStore(this, "story_asset_store");
            } catch (AssetStoreException e) {
                // As with the cache: the store field stays null after a failure, and the next call
                // tries to open it again.
                throw new IllegalStateException(e);
            }
        }
        return mAssetStore;
    }

    /** Assets that ship inside the app. */
    public synchronized ReaderPreloadLibrary getPreloadLibrary() {
        if (mPreloadLibrary == null) {
            // getAssets reads files packaged in the APK, so this needs no disk setup and can't
            // fail the way the cache and store can.
            mPreloadLibrary = new ReaderPreloadLibrary(getAssets());
        }
        return mPreloadLibrary;
    }
}
