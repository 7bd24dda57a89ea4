/*
 * Keeps the signed-in user's profile as one process-wide UserManager object and exposes it to the
 * rest of the app. The profile is read from the database at start-up, replaced whole on login,
 * merged field by field on later server updates, and saved back through the template's own
 * serialize and database calls. Each change is also pushed to analytics user properties,
 * crash-report identity and push-alias registration. The chosen baby is tracked in memory and
 * mirrored to preferences. Most getters depend on isLoggedIn, so loadUserInfoFromDb or
 * onLoginSuccess must fill the profile first, and logout saves the offline state before dropping
 * it.
 */
package com.alvetro.niuwa.logic.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.login.push.JlglPushManager;
import com.alvetro.niuwa.logic.login.push.PushAliasReporter;
import com.alvetro.niuwa.logic.login.qq.QqLogin;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.timelimit.VideoTimeControl;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.test.ui.entrancetest.Report;
import com.alvetro.niuwa.module.videofav.VideoFavClient;
import com.alvetro.niuwa.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youzan.androidsdk.YouzanSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import junit.framework.Assert;

import org.apache.commons.lang3.builder.EqualsBuilder;

import rx.subscriptions.CompositeSubscription;

public class UserManager {

    public static final String TAG = "a";
    /**
     * Monitor for the methods below that read or replace userInfo while holding it.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Created when the class loads, so getInstance normally finds it already set.
     */
    private static UserManager instance = new UserManager();
    private static boolean sFlagEnabled = false;
    private final static int LOGIN_REQUEST_CODE = 1001;
    /**
     * The cached profile; it is null before loading and after logout, and every null-guarded
     * getter falls back to an empty value in that case.
     */
    private UserInfoTemplate userInfo;
    private CompositeSubscription subscription;
    private PushAliasReporter pushRegistrar = new PushAliasReporter();
    /**
     * In-memory copy of the CUR_CHOSEN_BABY_ID preference, loaded lazily by getCurrentBabyId; it
     * is reset to "" on logout or when a different user logs in.
     */
    private String currentBabyId;

    private UserManager() {
    }

    public static UserManager getInstance() {
        synchronized (UserManager.class) {
            if (instance == null) {
                instance = new UserManager();
            }
            return instance;
        }
    }

    /**
     * Builds an HTTP Basic value from "userId:token" only while logged in with both parts
     * non-empty; otherwise it returns "". For example, id "u1" and token "t" encode "u1:t" to
     * "Basic dTE6dA==", with NO_WRAP keeping it on one line.
     */
    public static String getAuthHeader() {
        String authHeader = "";
        if (UserManager.getInstance().isLoggedIn()) {
            String userId = UserManager.getInstance().getUserId();
            String authToken = UserManager.getInstance().getToken();
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(authToken)) {
                String authValue = userId + ":" + authToken;
                String basicAuth = "Basic " + Base64.encodeToString(authValue.getBytes(), Base64.NO_WRAP);
                JlglLog.logInfo(TAG, "[getAuth]");
                return basicAuth;
            }
        }

        return authHeader;
    }

    /**
     * @param lastIndex uid 从末尾数起的位置
     * @return 该位十六进制数字是否为奇数，uid 为空或位置越界时为 true
     */
    private static boolean isLastCharDigitOdd(int lastIndex) {
        String uid = UserManager.getInstance().getUserId();
        // A missing uid or an out-of-range position puts the user in group "A" through getAbGroup.
        if (TextUtils.isEmpty(uid) || lastIndex < 0 || lastIndex >= uid.length()) {
            return true;
        }

        // Counts from the end: with uid "5f3a", lastIndex 0 reads 'a' (10, even, so "B") and
        // lastIndex 1 reads '3' (odd, so "A").
        char last = uid.charAt(uid.length() - 1 - lastIndex);
        // A non-hex character gives -1, and -1 % 2 is -1 in Java, so such a character counts as
        // even.
        int tail = Character.digit(last, 16);
        JlglLog.logDebug(TAG, "the last char %s = %d ", last, tail);
        return tail % 2 == 1;
    }

    public static String getAbGroup(int lastIndex) {
        return isLastCharDigitOdd(lastIndex) ? "A" : "B";
    }

    /**
     * Writes the whole cached profile through the template's own serialize, a different path from
     * the DatabaseManager save used by markLoggedIn.
     */
    private void saveUserInfo() {
        JlglLog.logVerbose(TAG, "store userInfo: %s", userInfo);
        userInfo.serialize();
    }

    /**
     * Stamps the current time as last login, marks the profile online, which is half of what
     * isLoggedIn checks, and stores it in the database.
     */
    public void markLoggedIn() {
        userInfo.data.last_login_time = DateUtils.formatDateTime(new Date());
        userInfo.data.isOnLine = true;
        JlglLog.logVerbose(TAG, "store user login time: %s", userInfo);
        DatabaseManager.getInstance().saveUserInfo(userInfo);
    }

    /**
     * Clears only the online flag before saving, so the stored row keeps the user's fields while
     * isLoggedIn reads false.
     */
    private void markLoggedOut() {
        userInfo.data.isOnLine = false;
        JlglLog.logVerbose(TAG, "store user login time: %s", userInfo);
        DatabaseManager.getInstance().saveUserInfo(userInfo);
    }

    public void loadUserInfoFromDb() {
        synchronized (lock) {
            // Replaces the cache under the lock, then fills any missing A/B assignments from
            // preferences for this user.
            userInfo = UserInfoTemplate.loadFromDb();
            JlglLog.logVerbose(TAG, "read userInfo from db: %s", userInfo);
            initAbTests();
        }
    }

    /**
     * Loads a separate copy and leaves the cached userInfo untouched.
     */
    public UserInfoTemplate getLocalUserInfo() {
        return UserInfoTemplate.loadLocal();
    }

    public void saveBabyInfo(UserInfoTemplate.BabyInfoData baby, boolean flag) {
        synchronized (lock) {
            // Fails with an assertion error on a null baby before the list is touched.
            Assert.assertNotNull(baby);
            String babyId = baby._id;
            boolean found = false;
            // An existing baby with the same id is updated in place; only nick, bd, ava and prt
            // are copied, so other fields such as gender keep their old values.
            for (UserInfoTemplate.BabyInfoData b : userInfo.data.getB()) {
                if (b._id.equals(babyId)) {
                    b.nick = baby.nick;
                    b.bd = baby.bd;
                    b.ava = baby.ava;
                    b.prt = baby.prt;
                    found = true;
                    break;
                }
            }

            if (!found) {
                userInfo.data.addBaby(baby);
                // Only a newly added baby can become the current one, and only when flag is true;
                // editing an existing baby never changes the selection.
                if (flag) {
                    setCurrentBabyId(babyId);
                    AmplitudeTracker.getInstance().setUserProperty("Default Baby Age", baby.bd);
                    AmplitudeTracker.getInstance().setUserProperty("Default Baby Current Age",
                            getCurrentBabyAgeText());
                }
            }
        }

        // The event, the save and the topic refresh run outside the lock but after the list
        // change, so listeners and push topics see the updated babies.
        EventBus.getInstance().post(new LoginEvent(4101));
        saveUserInfo();
        JlglPushManager.refreshTopics();
    }

    public UserInfoTemplate getUserInfo() {
        synchronized (lock) {
            return userInfo;
        }
    }

    /**
     * Compares only the mobile number and the baby list, so two profiles differing in nick or
     * avatar still count as the same. A null argument matches only when there is no cached data.
     */
    public boolean isSameUserData(UserInfoTemplate.UserData userData) {
        if (userData == null) {
            return userInfo == null || userInfo.data == null;
        }

        if (userInfo == null || userInfo.data == null) {
            return false;
        }

        UserInfoTemplate.UserData oldData = userInfo.data;
        return new EqualsBuilder()
                .append(oldData.mobile, userData.mobile)
                .append(oldData.getB(), userData.getB())
                .isEquals();
    }

    /**
     * A login response replaces the cache whole instead of being merged like updateUserInfo, so
     * fields absent from the response are lost.
     */
    public void onLoginSuccess(UserInfoTemplate fromServer) {
        JlglLog.logDebug(TAG, "[loginSuccessUpdateUserInfo]");
        if (fromServer == null || fromServer.data == null) {
            return;
        }

        if (fromServer.data != null) {
            PreferenceHelper.putStringAsync("PREFS_GUIDE_MASK", fromServer.data.mask);
        }

        synchronized (lock) {
            // Must run before the assignment, since it compares the new user's id with the id
            // saved at the last logout.
            clearChosenBabyIfChanged(fromServer);
            userInfo = fromServer;
        }

        // Marks the profile online before the push calls, because getUserId returns "" until
        // isLoggedIn is true.
        markLoggedIn();

        // Push alias and registration-id reporting happen only once the push SDK has registered;
        // resumePushRegistration covers the later case.
        if (JlglPushManager.isRegistered()) {
            registerPushUser();
            bindPushUser();
        }

        AbTestManager.onLogin();
    }

    /**
     * Re-sends the alias and analytics user id when the user is already logged in, for example
     * once push registration finishes after login.
     */
    public void resumePushRegistration() {
        if (isLoggedIn()) {
            registerPushUser();
        }
    }

    public void initPush() {
        JlglPushManager.init(MyApplication.getContext());
    }

    /**
     * A missing LST_UID never equals the new id, so the first login after install or data clearing
     * also clears any chosen baby.
     */
    private void clearChosenBabyIfChanged(UserInfoTemplate fromServer) {
        String lastUid = PreferenceHelper.getString("LST_UID", null);
        if (!fromServer.data._id.equals(lastUid)) {
            PreferenceHelper.remove("CUR_CHOSEN_BABY_INDEX");
            JlglLog.logDebug(TAG, "clear the last chosen baby " + currentBabyId);
            currentBabyId = "";
            PreferenceHelper.remove("CUR_CHOSEN_BABY_ID");
        }
    }

    /**
     * Merges server fields into the cache under the lock, then serializes outside it; a null
     * argument is ignored.
     */
    public void updateUserInfo(UserInfoTemplate userInfo) {
        if (userInfo == null) {
            return;
        }

        synchronized (lock) {
            replaceUserInfo(userInfo);
        }

        saveUserInfo();
    }

    private void registerPushUser() {
        // The user id doubles as the push alias and the analytics user id.
        pushRegistrar.setAlias(getUserId());
        AmplitudeTracker.getInstance().setUserId(getUserId());
    }

    private void bindPushUser() {
        pushRegistrar.reportRegId(getUserId());
    }

    public void stopPushService() {
        if (pushRegistrar != null) {
            pushRegistrar.release();
        }
    }

    /**
     * Returns "" for a missing profile, missing data or an empty creation timestamp, so callers
     * never see null.
     */
    public String getCts() {
        if (userInfo == null) {
            return "";
        }
        if (userInfo.data == null) {
            return "";
        }
        if (TextUtils.isEmpty(userInfo.data.cts)) {
            return "";
        }
        return userInfo.data.cts;
    }

    /**
     * Parses the ISO creation time to milliseconds and reformats it with the compact date format;
     * an empty value short-circuits to "".
     */
    public String getDecodedCts() {
        String cts = UserManager.getInstance().getCts();
        JlglLog.logVerbose(TAG, "cts = %s", cts);
        if (TextUtils.isEmpty(cts)) {
            return "";
        }
        long ms = DateUtils.parseIsoMillis(cts);
        return DateUtils.formatCompactDate(ms);
    }

    public String getGuaId() {
        if (userInfo == null) {
            return "";
        }
        if (userInfo.data == null) {
            return "";
        }
        if (TextUtils.isEmpty(userInfo.data.guaid)) {
            return "";
        }
        return userInfo.data.guaid;
    }

    /**
     * Returns 0 when no profile is loaded.
     */
    public int getCredits() {
        if (userInfo == null || userInfo.data == null) return 0;

        return userInfo.data.credits;
    }

    /**
     * Returns null, not "", when the profile or its A/B map is missing or the key is absent.
     */
    public String getTestAb(String type) {
        if (userInfo == null || userInfo.data == null || userInfo.data.testAb == null) {
            return null;
        }

        return userInfo.data.testAb.get(type);
    }

    /**
     * Fills each of the two A/B keys the profile does not yet carry.
     */
    private void initAbTests() {
        initAbTest("PREFS_AB_TEST_SONG");
        initAbTest("PREFS_AB_TEST_SONG_MASK");
    }

    private void initAbTest(String type) {
        if (userInfo == null || userInfo.data == null) {
            return;
        }

        // A value already sent by the server wins, and nothing is read from or written to
        // preferences.
        String abTest = userInfo.data.testAb.get(type);
        if (!TextUtils.isEmpty(abTest)) {
            return;
        }

        Map<String, String> abTestCache = null;
        // The preference holds a JSON map from user id to group, so each user on the device keeps
        // a stable assignment; a parse failure is logged and handled like an empty cache.
        String abTestCacheStr = PreferenceHelper.getString(type, null);
        try {
            abTestCache = JsonUtil.fromJsonOfType(abTestCacheStr, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (abTestCache != null) {
            abTest = abTestCache.get(userInfo.data._id);
        } else {
            abTestCache = new HashMap<String, String>();
        }

        // With no server value and no cached one, a coin flip picks "A" or "B" and the whole map
        // is written back, so the same user gets the same group next time.
        if (TextUtils.isEmpty(abTest)) {
            Random r = new Random();
            abTest = r.nextBoolean() ? "A" : "B";
            abTestCache.put(userInfo.data._id, abTest);
            PreferenceHelper.putStringAsync(type, JsonUtil.toJson(abTestCache));
        }

        userInfo.data.testAb.put(type, abTest);
    }

    private void replaceUserInfo(UserInfoTemplate fromServer) {
        JlglLog.logDebug(TAG, "replaceUserInfo");
        // With no existing data the server object becomes the cache as is; otherwise fields are
        // merged into the existing object.
        if (userInfo == null || userInfo.data == null) {
            userInfo = fromServer;
        } else {

            // Strings are copied only when non-empty and objects only when non-null, so an update
            // that omits a field keeps the cached value.
            if (!TextUtils.isEmpty(fromServer.data.cts)) {
                userInfo.data.cts = fromServer.data.cts;
            }
            if (!TextUtils.isEmpty(fromServer.data._id)) {
                userInfo.data._id = fromServer.data._id;
            }
            if (!TextUtils.isEmpty(fromServer.data.nick)) {
                userInfo.data.nick = fromServer.data.nick;
            }
            if (fromServer.data.groups != null) {
                userInfo.data.groups = fromServer.data.groups;
            }
            if (!TextUtils.isEmpty(fromServer.data.access_token)) {
                userInfo.data.access_token = fromServer.data.access_token;
            }
            if (!TextUtils.isEmpty(fromServer.data.tok)) {
                userInfo.data.tok = fromServer.data.tok;
            }
            if (!TextUtils.isEmpty(fromServer.data.ava)) {
                userInfo.data.ava = fromServer.data.ava;
            }
            if (!TextUtils.isEmpty(fromServer.data.typ)) {
                userInfo.data.typ = fromServer.data.typ;
            }
            if (!TextUtils.isEmpty(fromServer.data.tts)) {
                userInfo.data.tts = fromServer.data.tts;
            }
            if (!TextUtils.isEmpty(fromServer.data.u)) {
                userInfo.data.u = fromServer.data.u;
            }
            if (fromServer.data.city != null) {
                userInfo.data.city = fromServer.data.city;
            }
            if (!TextUtils.isEmpty(fromServer.data.userInfoSegP)) {
                userInfo.data.userInfoSegP = fromServer.data.userInfoSegP;
            }
            if (!TextUtils.isEmpty(fromServer.data.userInfoSegType)) {
                userInfo.data.userInfoSegType = fromServer.data.userInfoSegType;
            }
            // An empty baby list from the server keeps the cached babies rather than clearing
            // them.
            ArrayList<UserInfoTemplate.BabyInfoData> babyInfoData = fromServer.data.getB();
            if (babyInfoData != null && babyInfoData.size() > 0) {
                userInfo.data.setB(babyInfoData);
            }
            if (fromServer.data.desc != null) {
                userInfo.data.desc = fromServer.data.desc;
            }
            if (fromServer.data.forum != null) {
                // Forum counters update only when non-zero, so a server value of 0 cannot reset a
                // cached count.
                if (fromServer.data.forum.thread != 0) {
                    userInfo.data.forum.thread = fromServer.data.forum.thread;
                }
                if (fromServer.data.forum.reply != 0) {
                    userInfo.data.forum.reply = fromServer.data.forum.reply;
                }
                if (fromServer.data.forum.sel != 0) {
                    userInfo.data.forum.sel = fromServer.data.forum.sel;
                }
                if (fromServer.data.forum.fav != 0) {
                    userInfo.data.forum.fav = fromServer.data.forum.fav;
                }
            }
            if (!TextUtils.isEmpty(fromServer.data.bg)) {
                userInfo.data.bg = fromServer.data.bg;
            }

            // From here on, isNew, mobile, credits, referral, referrer, bind, membership and
            // buystatus are always overwritten, even with null or 0.
            userInfo.data.isNew = fromServer.data.isNew;

            if (fromServer.data.tag != null && fromServer.data.tag.size() != 0) {
                userInfo.data.tag = fromServer.data.tag;
            }

            userInfo.data.mobile = fromServer.data.mobile;

            if (!TextUtils.isEmpty(fromServer.data.guaid)) {
                userInfo.data.guaid = fromServer.data.guaid;
            }

            userInfo.data.credits = fromServer.data.credits;
            userInfo.data.referral = fromServer.data.referral;
            userInfo.data.referrer = fromServer.data.referrer;

            userInfo.data.bind = fromServer.data.bind;

            userInfo.data.membership = fromServer.data.membership;
            userInfo.data.buystatus = fromServer.data.buystatus;
        }

        // Runs after the merge so A/B assignment uses the final user id, and so the analytics
        // report below sees the merged profile.
        initAbTests();
        reportUserProfile();
    }

    /**
     * Copies the cached profile into analytics user properties and crash-report identity; for
     * avatar, signature and background it sends only whether the value is set.
     */
    private void reportUserProfile() {
        if (userInfo == null || userInfo.data == null) {
            return;
        }

        if (!TextUtils.isEmpty(userInfo.data.cts)) {
            AmplitudeTracker.getInstance().setUserProperty("Account Created", userInfo.data.cts);
        }

        if (!TextUtils.isEmpty(userInfo.data._id)) {
            CrashReporter.setUserId(userInfo.data._id);
            AmplitudeTracker.getInstance().setUserId(getUserId());
        }
        if (!TextUtils.isEmpty(userInfo.data.nick)) {
            AmplitudeTracker.getInstance().setUserProperty("Username", userInfo.data.nick);
            CrashReporter.setUserName(userInfo.data.nick);
        }

        if (!TextUtils.isEmpty(userInfo.data.ava)) {
            AmplitudeTracker.getInstance().setUserProperty("Profile Picture", !TextUtils.isEmpty(userInfo.data.ava));
        }

        if (userInfo.data.city != null) {
            AmplitudeTracker.getInstance().setUserProperty("City", userInfo.data.city);
        }
        ArrayList<UserInfoTemplate.BabyInfoData> babyInfoData = userInfo.data.getB();
        if (babyInfoData != null) {
            AmplitudeTracker.getInstance().setUserProperty("Baby Count", babyInfoData.size());
        }
        if (userInfo.data.desc != null) {
            AmplitudeTracker.getInstance().setUserProperty("Signature", !TextUtils.isEmpty(userInfo.data.desc));
        }
        if (!TextUtils.isEmpty(userInfo.data.bg)) {
            AmplitudeTracker.getInstance().setUserProperty("Back Picture", !TextUtils.isEmpty(userInfo.data.bg));
        }
        AmplitudeTracker.getInstance().setUserProperty("Mobile", userInfo.data.mobile);
        AmplitudeTracker.getInstance().setUserProperty("Money", userInfo.data.credits);
        AmplitudeTracker.getInstance().setUserProperty("Referral", userInfo.data.referral);
        AmplitudeTracker.getInstance().setUserProperty("Referrer", userInfo.data.referrer);

        AmplitudeTracker.getInstance().setUserProperty("Member Chosen", isMember() ? 1 : 0);
        String status = getMembershipStatus();
        if (!TextUtils.isEmpty(status)) {
            // Status words are renamed for analytics: "expired" becomes "invalid" and "empty"
            // becomes "none".
            AmplitudeTracker.getInstance().setUserProperty("Member",
                    status.replace("expired", "invalid").replace("empty", "none"));
        }

        if (userInfo.data.testAb != null && userInfo.data.testAb.size() > 0) {
            AmplitudeTracker.getInstance().setUserProperty("Listen Free Sign",
                    userInfo.data.testAb.get("PREFS_AB_TEST_SONG"));
            AmplitudeTracker.getInstance().setUserProperty("Listen Guide",
                    userInfo.data.testAb.get("PREFS_AB_TEST_SONG_MASK"));
        }

        AmplitudeTracker.getInstance().setUserProperty("Default Baby Current Age",
                getCurrentBabyAgeText());
        // The branches are tested in order and the first substring match names the account type; a
        // type that matches none is reported as "".
        String typ = "";
        if (userInfo.data.typ.contains("wechat")) {
            typ = "Weixin";
        } else if (userInfo.data.typ.contains("weibo")) {
            typ = "Weibo";
        } else if (userInfo.data.typ.contains("qq")) {
            typ = "QQ";
        } else if (userInfo.data.typ.contains("email")) {
            typ = "Email";
        } else if (userInfo.data.typ.contains("mobile")) {
            typ = "Mobile";
        } else if (userInfo.data.typ.toLowerCase().contains("guest")) {
            typ = "Guest";
        } else if (userInfo.data.typ.toLowerCase().contains("mobilecode")) {
            typ = "mobilecode";
        }
        AmplitudeTracker.getInstance().setUserProperty("Account", typ);
        AmplitudeTracker.getInstance().setUserProperty("apk channel", AppConfig.appCode);

        reportCurrentBabyIndex();

        AmplitudeTracker.getInstance().setUserProperty("Buy Status", EventUtils.intToString(userInfo.data.buystatus ? 1 : 0));

        AmplitudeTracker.getInstance().setUserProperty("GID", userInfo.data.guaid);
    }

    /**
     * Reports the 1-based position of the current baby: with babies [x, y, z] and y current it
     * sends 2. If the id matches none, the loop runs to the end and 4 is sent for three babies.
     */
    private void reportCurrentBabyIndex() {

        String currBabyId = getCurrentBabyId();
        int index = 0;

        List<UserInfoTemplate.BabyInfoData> babies = getBabies();
        if (babies != null) {
            for (UserInfoTemplate.BabyInfoData baby : babies) {
                if (baby._id.equals(currBabyId)) {
                    break;
                }
                index++;
            }

            AmplitudeTracker.getInstance().setUserProperty("CurrentBaby", (index + 1));
        }
    }

    private UserInfoTemplate getUserInfoIfTokened() {
        if (userInfo == null) {
            return null;
        }

        if (TextUtils.isEmpty(userInfo.data.tok)) {
            return null;
        }
        return userInfo;
    }

    public boolean hasBaby() {
        // True only when a profile is loaded with at least one baby.
        return userInfo != null && userInfo.data.getB().size() != 0;
    }

    public boolean hasUserIdentifier() {
        if (userInfo == null) {
            return false;
        }
        if (userInfo.data == null) {
            return false;
        }
        return !TextUtils.isEmpty(userInfo.data.u);
    }

    /**
     * Requires both the online flag and a non-empty user key, which is why logout clearing either
     * one is enough to end the session for every getter below.
     */
    public boolean isLoggedIn() {
        if (userInfo == null) {
            return false;
        }
        if (userInfo.data == null) {
            return false;
        }
        return userInfo.data.isOnLine && !TextUtils.isEmpty(userInfo.data.u);
    }

    public boolean hasMobile() {
        return !TextUtils.isEmpty(userInfo.data.mobile);
    }

    public String getMobile() {
        if (userInfo == null) {
            return "";
        }
        if (userInfo.data == null) {
            return "";
        }
        return userInfo.data.mobile;
    }

    public boolean hasNickname() {
        if (userInfo != null && userInfo.data != null) {
            return !TextUtils.isEmpty(userInfo.data.nick);
        }
        return false;
    }

    /**
     * Reads the type directly, without the isLoggedIn check used by isGuest.
     */
    public boolean isGuestWithoutMobile() {
        return "guest".equals(userInfo.data.typ) && TextUtils.isEmpty(userInfo.data.mobile);
    }

    /**
     * When the deleted baby was the current one and babies remain, the first baby in the list
     * becomes current.
     */
    public void onBabyDeleted(String deleteBaby) {
        if (deleteBaby.equals(getCurrentBabyId())
                && userInfo.data.getB().size() > 0) {
            JlglLog.logDebug(TAG, "delete current chosen baby");
            switchBaby(userInfo.data.getB().get(0)._id);
        }
    }

    public String getUserId() {
        if (!isLoggedIn()) {
            return "";
        }
        return userInfo.data._id;
    }

    public String getToken() {
        if (!isLoggedIn()) {
            return "";
        }
        return userInfo.data.tok;
    }

    public String getNickname() {
        if (!isLoggedIn()) {
            return "";
        }
        // The nickname is trimmed before it is returned.
        return userInfo.data.nick.trim();
    }

    public String getCity() {
        if (!isLoggedIn()) {
            return "";
        }
        return userInfo.data.city;
    }

    public String getAvatar() {
        if (!isLoggedIn()) {
            return null;
        }
        return userInfo.data.ava;
    }

    public String getUserKey() {
        if (!isLoggedIn()) {
            return null;
        }
        return userInfo.data.u;
    }

    public String getUserInfoSegment() {
        if (!isLoggedIn()) {
            return null;
        }
        return userInfo.data.userInfoSegP;
    }

    public String getSignature() {
        if (!isLoggedIn()) {
            // A fixed prompt string is returned when logged out, while a logged-in user with no
            // signature gets "".
            return "\u8bf7\u767b\u5f55\u540e\u67e5\u770b\u4e2a\u4eba\u7b7e\u540d";
        }
        String desc = userInfo.data.desc;
        return TextUtils.isEmpty(desc) ? "" : desc;
    }

    public String getBackPicture() {
        if (!isLoggedIn()) {
            return "";
        }
        return userInfo.data.bg;
    }

    public long[] getForumStats() { // thread, reply, select, fav
        // Stays all zeros when logged out.
        long[] stats = new long[4];

        if (!isLoggedIn()) {
            return stats;
        }

        stats[0] = userInfo.data.forum.thread;
        stats[1] = userInfo.data.forum.reply;
        stats[2] = userInfo.data.forum.sel;
        stats[3] = userInfo.data.forum.fav;
        return stats;
    }

    /**
     * Counts as a member whenever any membership status string is present, whatever its value.
     */
    public boolean isMember() {
        return isLoggedIn() && userInfo.data.membership != null && !TextUtils.isEmpty(userInfo.data.membership.status);
    }

    public String getMembershipStatus() {
        if (!isMember()) {
            return "";
        }
        return userInfo.data.membership.status;
    }

    public String getMembershipDuets() {
        if (!isMember()) {
            return "";
        }
        return userInfo.data.membership.duets;
    }

    public ArrayList<String> getTags() {
        if (!isLoggedIn()) {
            return new ArrayList<>();
        }
        // Returns the profile's own list, so changes made by a caller affect the cache.
        return userInfo.data.tag;
    }

    public String getUserType() {
        if (!isLoggedIn()) {
            return null;
        }
        return userInfo.data.typ;
    }

    public boolean isGuest() {
        // getLoginType is null when logged out, so a logged-out user is never a guest here.
        return "guest".equals(getLoginType());
    }

    public boolean isWechat() {
        return "wechat".equals(getLoginType());
    }

    public boolean isThirdPartyLogin() {
        if (!isLoggedIn()) {
            return false;
        }
        // Only wechat, email, qq and weibo count as third-party; mobile, guest and any other type
        // give false.
        switch (userInfo.data.typ) {
            case "wechat":
            case "email":
            case "qq":
            case "weibo":
                return true;
            case "mobile":
            case "guest":
                return false;
            default:
                return false;
        }
    }

    public String getLoginType() {
        if (!isLoggedIn()) {
            return null;
        }
        return userInfo.data.typ;
    }

    public int getBabyCount() {
        if (isLoggedIn() && hasBaby()) {
            return userInfo.data.getB().size();
        }
        return 0;
    }

    /**
     * The push alias is cleared except on MIUI devices; the MiPush account is removed on every
     * device.
     */
    private void resetPushState() {
        if (!DeviceUtil.isMiui()) {
            pushRegistrar.setAlias("");
        }
        JlglPushManager.removeMiPushAccount();
    }

    public void logout(Context context) {
        // The sign-out event and the video favourites report run while the user is still logged
        // in.
        AmplitudeTracker.getInstance().logEvent("Sign Out");
        VideoFavClient.getInstance().reportServerAndClearDataAfterLoginOut();
        synchronized (lock) {
            if (userInfo != null) {
                // The offline flag is stored and LST_UID is recorded before the fields are nulled,
                // so the next login can tell whether the user changed.
                markLoggedOut();
                PreferenceHelper.putStringAsync("LST_UID", userInfo.data._id);
                resetPushState();
                CrashReporter.setUserName("");
                CrashReporter.setUserId("");
                userInfo.logout();
                userInfo.data._id = null;
                userInfo.data.u = null;
                userInfo.data.userInfoSegP = null;
                userInfo.data.userInfoSegType = null;
                userInfo.data.groups = null;
                // From here isLoggedIn is false, and every gated getter returns its empty value.
                userInfo = null;
            }
            currentBabyId = "";
            AmplitudeTracker.getInstance().resetUser();
        }

        // Third-party SDK logouts and the logout event run outside the lock, after the cache is
        // cleared.
        QqLogin.getInstance().logout(context);
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXEntryActivity.WEI_XIN_LOGIN_APP_ID);
        api.unregisterApp();


        EventBus.getInstance().post(new LoginEvent(4099));

        YouzanSDK.userLogout(MyApplication.getContext());

        // Video time limits go back to the first value in the limit table, with the limit switched
        // off.
        VideoTimeControl.getInstance().setCtrlTime(VideoTimeControl.limitValues[0]);
        VideoTimeControl.getInstance().setLimitOn(false);

        //清除用户最近活跃时间
        PreferenceHelper.remove("LAST_ACTIVE_TIME");
        //清除学习之路引导
        PreferenceHelper.remove("PREFS_XX_ROAD_MAP_GUIDE");

    }

    private boolean hasUserData() {
        return userInfo != null && userInfo.data != null;
    }

    private boolean hasBabyData() {
        return hasUserData() && userInfo.data.getB() != null &&
                userInfo.data.getB().size() > 0;
    }

    /**
     * Does nothing when no babies are mapped; otherwise it posts the switch event, stores the new
     * id and refreshes analytics, push topics and the reported baby index.
     */
    public void switchBaby(String babyId) {
        if (userInfo.data.getBabyMap().size() > 0) {
            EventBus.getInstance().post(new LoginEvent(4100));

            UserInfoTemplate.BabyInfoData babyInfoData = userInfo.data.getBabyMap().get(babyId);
            setCurrentBabyId(babyId);
            AmplitudeTracker.getInstance().setUserProperty("Default Baby Age", babyInfoData.bd);
            AmplitudeTracker.getInstance().setUserProperty("Default Baby Current Age",
                    getCurrentBabyAgeText());
            JlglPushManager.refreshTopics();

            reportCurrentBabyIndex();
        }
    }

    public ArrayList<UserInfoTemplate.BabyInfoData> getBabies() {
        // Returns null, not an empty list, when logged out or without babies.
        if (isLoggedIn() && hasBaby()) {
            return userInfo.data.getB();
        }
        return null;
    }

    public UserInfoTemplate.BabyInfoData getBabyById(String id) {
        if (isLoggedIn() && hasBaby()) {
            return userInfo.data.getBabyMap().get(id);
        }
        return null;
    }

    public String getBabyNickname() {
        if (isLoggedIn() && hasBaby()) {
            return getCurrentBaby().nick;
        }
        return "";
    }

    public String getBabySex() {
        if (isLoggedIn() && hasBaby()) {
            return getCurrentBaby().gender;
        }
        return "";
    }

    public String getBabyBirthday() {
        if (isLoggedIn() && hasBaby()) {
            // Baby dates are stored as ISO strings and converted through milliseconds into the
            // format each getter needs.
            long ms = DateUtils.parseIsoMillis(getCurrentBaby().bd);
            return DateUtils.formatShortDate(ms);
        }
        return "";
    }

    public String getBabyBirthdate() {
        if (isLoggedIn() && hasBaby()) {
            long ms = DateUtils.parseIsoMillis(getCurrentBaby().bd);
            return DateUtils.formatYearMonth(ms);
        }
        return "";
    }

    public Date getBabyDate() {
        if (isLoggedIn() && hasBaby()) {
            long ms = DateUtils.parseIsoMillis(getCurrentBaby().bd);
            return new Date(ms);
        }
        return null;
    }

    /**
     * Uses the in-memory id when set and otherwise reads the saved preference once; outside a
     * logged-in user with babies it returns null.
     */
    public String getCurrentBabyId() {
        if (isLoggedIn() && hasBaby()) {
            if (TextUtils.isEmpty(currentBabyId)) {
                currentBabyId = PreferenceHelper.getString("CUR_CHOSEN_BABY_ID",
                        null);
            }

            JlglLog.logDebug(TAG, "curBabyId is %s", currentBabyId);

            return currentBabyId;
        }
        return null;
    }

    /**
     * Updates memory at once and writes the preference asynchronously, so reads in this process
     * see the new id straight away.
     */
    public void setCurrentBabyId(String id) {
        JlglLog.logDebug(TAG, "set baby[%s] as current baby", id);
        PreferenceHelper.putStringAsync("CUR_CHOSEN_BABY_ID", id);
        this.currentBabyId = id;
    }

    /**
     * Falls back to the first baby when the chosen id is missing from the map, and makes that baby
     * current so later calls find it directly.
     */
    private UserInfoTemplate.BabyInfoData getCurrentBaby() {
        UserInfoTemplate.BabyInfoData baby = null;

        if (userInfo.data.getBabyMap() != null
                && userInfo.data.getBabyMap().size() > 0) {
            baby = userInfo.data.getBabyMap().get(getCurrentBabyId());
        }

        if (baby == null) {
            // Reports the mismatch before the fallback changes the current id.
            reportMissingCurrentBaby();
            if (getBabies() != null && getBabies().size() > 0) {
                baby = getBabies().get(0);
                setCurrentBabyId(baby._id);
            }
        }

        JlglLog.logDebug(TAG, "current baby[%s]", baby.toString());
        return baby;
    }

    public String getCurrentBabyBirthday() {
        return getCurrentBaby().bd;
    }

    private void reportMissingCurrentBaby() {
        Map<String, UserInfoTemplate.BabyInfoData> babyMap = userInfo.data.getBabyMap();
        String curBabyId = getCurrentBabyId();
        // Joins every mapped baby id with a trailing ";", for example "b1;b2;", and sends it with
        // whether the map was null.
        StringBuilder ids = new StringBuilder();
        if (babyMap != null) {
            for (Map.Entry<String, UserInfoTemplate.BabyInfoData> entry : babyMap.entrySet()) {
                ids.append(entry.getKey())
                        .append(";");
            }
        }
        JlglLog.logError(TAG, "curBabyId[%s] is not found in map[%s]",
                currentBabyId, ids.toString());

        CrashReporter.logException(new Throwable(
                "curBabyId: " + curBabyId + ", babyMap: "
                        + (babyMap == null)
                        + ", map: " + ids.toString()
        ));
    }

    public String getCurrentBabyAvatar() {
        if (isLoggedIn() && hasBaby()) {
            return getCurrentBaby().ava;
        }
        return null;
    }

    /**
     * HasNotTested without a recorded test; CheckTheResult when the last test is under 120 days
     * old; TryAgain otherwise. A test 30 days ago gives CheckTheResult; NA when logged out or
     * without a baby.
     */
    public Report.State getEntranceTestState() {
        if (isLoggedIn() && hasBaby()) {
            UserInfoTemplate.BabyInfoData data = getCurrentBaby();
            if (data.lastEntranceTestTime == null) {
                return Report.State.HasNotTested;
            } else {
                long now = System.currentTimeMillis();
                long ms = DateUtils.parseIsoMillis(data.lastEntranceTestTime);
                if ((now - ms) < daysToMillis(120)) {
                    return Report.State.CheckTheResult;
                } else {
                    return Report.State.TryAgain;
                }
            }
        }
        return Report.State.NA;
    }

    /**
     * Any formatting failure is logged and "" is returned.
     */
    public String getCurrentBabyAgeText() {
        String ageText = "";
        if (isLoggedIn() && hasBaby()) {
            try {
                ageText = AppUtils.formatAgeFromString(getCurrentBaby().bd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ageText;
    }

    public int getCurrentBabyAge() {
        // Defaults to 1 when logged out, without a baby, or when the birthday cannot be parsed, so
        // the age checks below then treat the baby as one year old.
        int age = 1;
        if (isLoggedIn() && hasBaby()) {
            try {
                long ms = DateUtils.parseIsoMillis(getCurrentBaby().bd);
                age = AppUtils.getYearsSince(new Date(ms));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return age;
    }

    public int getBabyAgeIndex() {
        // Zero-based age, 0 for the default age of 1.
        return getCurrentBabyAge() - 1;
    }

    public boolean isAgeOverTwo() {
        return (getCurrentBabyAge() > 2);
    }

    /**
     * Zero-based age capped at 5: age 8 gives 5 and age 3 gives 2, while age 0 gives -1 because
     * there is no lower bound.
     */
    public int getAgeLevel() {
        int age = getCurrentBabyAge() - 1;
        if (age > 5) {
            age = 5;
        }
        return age;
    }

    /**
     * With whole years this holds only for age 2.
     */
    public boolean isAgeOneToTwo() {
        int age = getCurrentBabyAge();
        return age > 1 && age <= 2;
    }

    /**
     * True for ages 0 and 1.
     */
    public boolean isAgeUnderTwo() {
        int age = getCurrentBabyAge();
        return age >= 0 && age <= 1;
    }

    /**
     * True for ages 2 and 3.
     */
    public boolean isAgeTwoToThree() {
        int age = getCurrentBabyAge();
        return age > 1 && age <= 3;
    }

    public boolean isYoungBaby() {
        // Index below 3 means an age of 3 or less.
        return getBabyAgeIndex() < 3;
    }

    public void clearGroups() {
        synchronized (lock) {
            userInfo.data.groups.clear();
        }
    }

    public boolean hasGroups() {
        synchronized (lock) {
            if (!isLoggedIn()) {
                return false;
            }
            if (userInfo.data.groups == null) {
                return false;
            }
            return userInfo.data.groups.size() > 0;
        }
    }

    public String getGroupId() {
        synchronized (lock) {
            if (!isLoggedIn()) {
                return null;
            }
            if (userInfo.data.groups != null && userInfo.data.groups.size() > 0) {
                return userInfo.data.groups.get(0)._id;
            }
            return null;
        }
    }

    public boolean isWechatBound() {
        synchronized (lock) {
            if (!isLoggedIn()) {
                return false;
            }
            if (userInfo.data.bind != null && userInfo.data.bind.size() > 0) {
                return Boolean.TRUE.equals(userInfo.data.bind.get("wechat"));
            }
            return false;
        }
    }

    public String getGroupTitle() {
        synchronized (lock) {
            if (!isLoggedIn()) {
                return null;
            }
            if (userInfo.data.groups != null && userInfo.data.groups.size() > 0) {
                return userInfo.data.groups.get(0).title;
            }
            return null;
        }
    }

    /**
     * An existing entry equal to the new data is removed and the new data appended, so updating
     * [g1, g2] with g1 gives [g2, g1], and getGroupId then returns g2's id.
     */
    public void updateGroup(GroupInfoTemplate group) {
        synchronized (lock) {
            if (!isLoggedIn()) {
                return;
            }
            if (group == null) {
                return;
            }
            if (userInfo.data.groups != null && userInfo.data.groups.size() > 0) {
                Iterator<GroupInfoTemplate.GroupData> iterator = userInfo.data.groups.iterator();
                while (iterator.hasNext()) {
                    GroupInfoTemplate.GroupData cur = iterator.next();
                    if (cur.equals(group.data)) {
                        iterator.remove();
                        break;
                    }
                }
                //前面已经移除了，这边直接添加
                userInfo.data.groups.add(group.data);
            } else {
                if (userInfo.data.groups == null) {
                    userInfo.data.groups = new ArrayList<>();
                }
                userInfo.data.groups.add(group.data);
            }
        }
    }

    /**
     * Changes only the in-memory bind map, and only when it exists; nothing here saves it.
     */
    public void setWechatBound(boolean isBound) {
        synchronized (lock) {
            if (userInfo != null && userInfo.data != null && userInfo.data.bind != null) {
                userInfo.data.bind.put("wechat", isBound);
            }
        }
    }

    public void returnToMain(Context context) {
        // Logs out with the application context, then needs the passed context to be an Activity
        // for the cast below.
        logout(MyApplication.getContext());

        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, MainActivity.class);
        // Clearing the task down to a single-top MainActivity drops the screens above it; the
        // extra tells MainActivity it was opened by logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ARGUMENT_IS_FROM_LOGOUT", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private long daysToMillis(int days) {
        // The 24L makes the product long; in int, 120 days (10,368,000,000 ms) would overflow.
        return days * 24L * 60 * 60 * 1000;
    }
}
