/*
 * Wraps the app's default SharedPreferences in static typed get and put helpers, with the stored
 * key names gathered in PrefKeys. initialize() has to run before any other method, because prefs
 * and editor stay null until then and every helper dereferences one of them. All writes go through
 * one Editor obtained once. The Async variants call apply(), which updates memory at once and
 * writes to disk in the background. The Sync variants call commit(), which writes on the calling
 * thread. Reads go straight to prefs, so a value put by either path can be read back as soon as
 * the put returns.
 */
package com.alvetro.niuwa.common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;

import java.util.Set;

public class PreferenceHelper {

    /**
     * Log tag; only putIntSync uses it.
     */
    private static final String TAG = "z";

    /**
     * Binds both static fields, so MyApplication.getContext() must already return a context.
     * Calling it again swaps in a fresh editor.
     */
    public static void initialize() {
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        editor = prefs.edit();
    }

    private static SharedPreferences prefs;

    /**
     * One Editor reused for every write. Each put stages a single change and applies or commits it
     * in the same call, so no change is left waiting for a later put.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Interface fields are implicitly public static final. The string values, not the Java names,
     * are what is stored on the device, so changing a value cuts off data saved under the old one.
     * Two constants sharing one value would share one slot.
     */
    public interface PrefKeys {
        String userType = "USER_TYPE";
        String currentChosenBabyIndex = "CUR_CHOSEN_BABY_INDEX";
        String currentChosenBabyId = "CUR_CHOSEN_BABY_ID";
        String lastUid = "LST_UID";
        String userBabyCount = "USER_BABY_COUNT";
        String userBabyId = "USER_BABY_ID";
        String userBabyNick = "USER_BABY_NICK";
        String userBabyBirthDay = "USER_BABY_BIRTH_DAY";
        String userBabyParent = "USER_BABY_PRT";
        String userBabyAvatar = "USER_BABY_AVA";
        String displayMode = "D_M";
        String currentPosition = "CURRENT_POS";
        String currentSource = "CURRENT_SOURCE";
        String migration = "MIGRATION";
        String offlineMigration = "OFFLINE_MIGRATION";
        String userInfoMigration = "USER_INFO_MIGRATION";
        String pushEnable = "PUSH_ENABLE";
        String noneWifiNotifyEnable = "NONE_WIFI_NOTIFY_ENABLE";
        String h5ShareClicked = "KEY_H5_SHARE_CLICKED";
        String h5ShareClickedNew = "KEY_H5_SHARE_CLICKED_NEW";
        String listenTotalTime = "KEY_LISTEN_TOTAL_TIME";
        String watchTotalTime = "KEY_WATCH_TOTAL_TIME";
        String videoCtrlTimeOn = "PREFS_KEY_IS_VIDEO_CTRL_TIME_ON";
        String videoCtrlTime = "PREFS_KEY_VIDEO_CTRL_TIME";
        String videoCurTimeRecord = "PREFS_KEY_VIDEO_CUR_TIME_RECORD";
        String videoRecordLastTs = "PREFS_KEY_VIDEO_RECORD_LST_TS";
        String versionName = "VERSION_NAME";
        String abTestSong = "PREFS_AB_TEST_SONG";
        String abTestSongMask = "PREFS_AB_TEST_SONG_MASK";
        String guavatarMask = "PREFS_GUAVATAR_MASK";
        String lastFlashCardChannelId = "LAST_FLASH_CARD_CHANNEL_ID";
        String lastFlashCardChannelTitle = "LAST_FLASH_CARD_CHANNEL_TITLE";
        String reportWxOpenFlag = "REPORT_WX_OPEN_FLAG";
        String flashCardListShowed = "FLASH_CARD_LIST_SHOWED";
        String settingBindMobileNoticeClose = "SETTING_BIND_MOBILE_NOTICE_CLOSE";
        String lastActiveTime = "LAST_ACTIVE_TIME";
        String phFirstHandFlip = "PH_FIRST_HAND_FLIP";
        String mcFirstHandFlip = "MC_FIRST_HAND_FLIP";
        String showWechatGroupMask = "SHOW_WECHAT_GROUP_MASK";
        String guideMyStoryBook = "GUIDE_MY_STORY_BOOK";
        String canAutoPlay = "CAN_AUTO_PLAY";
        String showFingerReadVideo = "SHOW_FINGER_READ_VIDEO";
        String mcRoadMapGuideMask = "PREFS_MC_ROAD_MAP_GUIDE_MASK_";
        String xxRoadMapCertificate = "PREFS_XX_ROAD_MAP_CERTIFICATE_";
        String homeLevelPagerMask = "PREFS_HOME_LEVEL_PAGER_MASK_";
        String homeTabChanged = "PREFS_HOME_TAB_CHANGED";
        String xxRoadMapGuide = "PREFS_XX_ROAD_MAP_GUIDE";
        String dialogShowTime = "PREFS_DIALOG_SHOW_TIME";
        String settingManagement = "PREFS_SETTING_MANAGEMENT";
        String hasShownAddProTeacherNotifyDialog = "PREFS_HAS_SHOW_ADD_PROTEACHERNOTIFY_DIALOG";
        String gameEnv = "PREFS_GAME_ENV";

        String hasOpenRecordPermission = "PREFS_KEY_HAS_OPEN_RECORD_PERMISSION";
        String audioCtrlTimeOnTimestamp = "PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP";
        String audioCtrlTime = "PREFS_KEY_AUDIO_CTRL_TIME";
        String audioCurTimeRecord = "PREFS_KEY_AUDIO_CUR_TIME_RECORD";

        String inviteClickedFlag = "PREFS_KEY_INVITE_CLICKED_FLAG";
        // conversation group disturb flag
        String groupDisturbFlag = "PREFS_KEY_GROUP_DISTURB_FLAG";
        // picture save path
        String picPath = "PREFS_KEY_PIC_PATH";
        //last listen channel id
        String lastAudioChannel = "LAST_AUDIO_CHANNEL";
        //last watch channel id
        String lastVideoChannel = "LAST_VIDEO_CHANNEL";
        String favAudio = "FAV_AUDIO";
        String favVideo = "FAV_VIDEO";
        String favPost = "FAV_POST";

        String nameBabyFloatHide = "NAME_BABY_FLOAT_HIDE";
        //user last open app time
        String lastOpenAppTime = "LAST_OPEN_APP_TIME";
        String lastReportServerFavTime = "LAST_REPORT_SERVER_FAV_TIME";
        String audioListTipsClickFlag = "AUDIO_LIST_TIPS_CLICK_FLAG";
        String videoListTipsClickFlag = "VIDEO_LIST_TIPS_CLICK_FLAG";
        String flashCardListTipsClickFlag = "FLASH_CARD_LIST_TIPS_CLICK_FLAG";

        String showMaskView = "SHOW_MASK_VIEW";

        String showOppoPermissionDialogTime = "SHOW_OPPO_PERMISSION_DIALOG_TIME";

        String showRoadmapLevelTips = "SHOW_ROADMAP_LEVEL_TIPS";

        String mcPcSharePage = "PREFS_KEY_MC_PC_SHARE_PAGE";

        //wechat subscribe
        String hasWechatSubscribeDialogShow = "PREFS_KEY_HAS_WECHAT_SUBSCRIBE_DIALOG_SHOW";
        String numShowOneVOneBuyPage = "PREFS_KEY_NUM_SHOW_ONEVONE_BUY_PAGE";
        //record complete guide show
        String hasCompleteShowGuide = "PREFS_HAS_COMPLETE_SHOW_GUIDE";
        String guideMask = "PREFS_GUIDE_MASK";

        String versionCode = "VERSION_CODE";
        String curVer = "CUR_VER";
        String firstStart = "FIRST_START";

        // Account Management
        String qqOpenId = "QQ_OPEN_ID";
        String qqAccessToken = "QQ_ACCESS_TOKEN";
        String qqExpireIn = "QQ_EXPIRE_IN";

        String userId = "USER_ID";
        String userNick = "USER_NICK";
        String userAccessToken = "USER_ACCESS_TOKEN";
        String userToken = "USER_TOKEN";
        String userAvatar = "USER_AVA";
        String userTypeCode = "USER_TYP";
        String userTts = "USER_TTS";
        String userU = "USER_U";
        String userNew = "USER_NEW";
        String userCity = "USER_CITY";
        String userDesc = "USER_DESC";
        String userBackground = "USER_BG";

        String userForumThread = "USER_FORUM_THREAD";
        String userForumReply = "USER_FORUM_REPLY";
        String userForumSelection = "USER_FORUM_SEL";
        String userForumFavorite = "USER_FORUM_FAV";

        String userTagCount = "USER_TAG_COUNT";
        String userTag = "USER_TAG";
        String userPrivacy = "USER_P";
    }

    /**
     * Returns null if initialize() has not run yet.
     */
    public static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * apply() returns before the disk write, so if the process dies right after, the value may be
     * lost.
     */
    public static void putIntAsync(String key, int aInteger) {
        editor.putInt(key, aInteger).apply();
    }

    /**
     * Logs the key and value under TAG, then commit() blocks until the file is written; keep it
     * off the main thread for frequent writes.
     */
    public static void putIntSync(String key, int aInteger) {
        JlglLog.logInfo(TAG, "key-->" + key + ",aInteger-->" + aInteger);
        editor.putInt(key, aInteger).commit();
    }

    /**
     * Returns defInt when the key is absent; throws ClassCastException when the key holds a
     * non-int value.
     */
    public static int getInt(String key, int defInt) {
        return prefs.getInt(key, defInt);
    }

    /**
     * Per SharedPreferences, putting a null string behaves like removing the key.
     */
    public static void putStringSync(String key, String aString) {
        editor.putString(key, aString).commit();
    }

    public static void putStringAsync(String key, String aString) {
        editor.putString(key, aString).apply();
    }


    /**
     * Returns defString when the key is absent, which may be null if the caller passes null.
     */
    public static String getString(String key, String defString) {
        return prefs.getString(key, defString);
    }

    /**
     * Only an asynchronous put exists for floats.
     */
    public static void putFloatAsync(String key, float aFloat) {
        editor.putFloat(key, aFloat).apply();
    }

    public static float getFloat(String key, float defFloat) {
        return prefs.getFloat(key, defFloat);
    }

    public static void putBooleanAsync(String key, boolean aBoolean) {
        editor.putBoolean(key, aBoolean).apply();
    }

    public static void putBooleanSync(String key, boolean aBoolean) {
        editor.putBoolean(key, aBoolean).commit();
    }

    public static boolean getBoolean(String key, boolean defBoolean) {
        return prefs.getBoolean(key, defBoolean);
    }

    public static void putLongAsync(String key, long aLong) {
        editor.putLong(key, aLong).apply();
    }

    public static void putLongSync(String key, long aLong) {
        editor.putLong(key, aLong).commit();
    }

    public static long getLong(String key, long defLong) {
        return prefs.getLong(key, defLong);
    }

    /**
     * The stored set should not be changed after this call; build a new set for each update.
     */
    public static void putStringSetAsync(String key, Set<String> aSet) {
        editor.putStringSet(key, aSet).apply();
    }

    /**
     * The returned set must not be modified. Copy it, change the copy and put the copy back.
     */
    public static Set<String> getStringSet(String key, Set<String> defAset) {
        return prefs.getStringSet(key, defAset);
    }

    /**
     * Removal is applied asynchronously, like the Async puts.
     */
    public static void remove(String key) {
        editor.remove(key).apply();
    }
}
