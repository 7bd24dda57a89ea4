/*
 * Sets up push notifications through one of two services, picked on every call by
 * DeviceUtil.isMiui(): Xiaomi MiPush on MIUI devices, JPush on all others. init starts the chosen
 * channel and pauses or stops the other, then openPush resumes or stops it according to the stored
 * PUSH_ENABLE preference. On MIUI, onLogin sets a static flag and subscribes topics built from
 * UserManager data, a "U" prefix for the user value and "B" for the baby age group, and
 * refreshTopics repeats that once the flag is set. setMiPushAccount and removeMiPushAccount bind
 * and unbind the UserManager user id as the MiPush account.
 */
package com.alvetro.niuwa.logic.login.push;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class JlglPushManager {
    /**
     * Log tag for every log call in this class, including those coming from the MiPush logger
     * adapter.
     */
    public static String tag = JlglPushManager.class.getSimpleName();

    /**
     * Set to true only by onLogin and never cleared here; refreshTopics does nothing until it is
     * set.
     */
    private static boolean loggedIn = false;

    /**
     * Names the channel that openPush acts on; each constant carries a numeric code, 0 for JPush
     * and 1 for MiPush.
     */
    public enum Push {
        JPUSH(0),
        MIPUSH(1);

        Push(int c) {
            code = c;
        }

        public int code;
    }

    /**
     * UnsatisfiedLinkError and ExceptionInInitializerError are Errors, not Exceptions, so they
     * need their own catch blocks; with them, a failure to load either SDK's native or static code
     * is logged and reported instead of reaching the caller.
     */
    public static void init(Context context) {
        try {
            JlglLog.logDebug(tag, "initPush");

            // Each branch first calls the other channel's stop or MiPushClient.pausePush call and then opens its own.
            if (DeviceUtil.isMiui()) {
                JPushInterface.stopPush(context);
                initMiPush(context);
                openPush(Push.MIPUSH);
            } else {
                MiPushClient.pausePush(MyApplication.getContext(), null);
                initJPush(context);
                openPush(Push.JPUSH);
            }
        } catch (UnsatisfiedLinkError error) {
            JlglLog.logError(tag, error.toString());
            CrashReporter.logException(error);
        } catch (ExceptionInInitializerError error) {
            JlglLog.logError(tag, error.toString());
            CrashReporter.logException(error);
        } catch (Exception error) {
            JlglLog.logError(tag, error.toString());
            CrashReporter.logException(error);
        }
    }

    /**
     * Checks whichever channel the device uses; the result is logged before it is returned.
     */
    public static boolean isRegistered() {
        boolean isRegisted;
        if (DeviceUtil.isMiui()) {
            isRegisted = isMiPushRegistered();
        } else {
            isRegisted = isJPushRegistered();
        }
        JlglLog.logDebug(tag, "isRegisted = %s", isRegisted);
        return isRegisted;
    }

    /**
     * Counts as registered only when JPush is not stopped and has a non-empty registration id, so
     * a stopped client that still holds an id gives false.
     */
    private static boolean isJPushRegistered() {
        return !JPushInterface.isPushStopped(MyApplication.getContext()) &&
                !TextUtils.isEmpty(JPushInterface.getRegistrationID(MyApplication.getContext()));
    }

    /**
     * Only a non-empty regId is required; unlike the JPush check, whether MiPush is paused is not
     * looked at.
     */
    public static boolean isMiPushRegistered() {
        String regid = MiPushClient.getRegId(MyApplication.getContext());
        JlglLog.logDebug(tag, "regid = %s", regid);
        return !TextUtils.isEmpty(MiPushClient.getRegId(MyApplication.getContext()));
    }

    /**
     * Reads PUSH_ENABLE with a default of true, so a device with no stored value resumes the
     * channel; false stops JPush or pauses MiPush. Any exception is logged and reported, not
     * thrown.
     */
    public static void openPush(Push push) {
        try {
            boolean isPushEnable = PreferenceHelper.getBoolean("PUSH_ENABLE", true);
            JlglLog.logDebug(tag, "openPush push = %s, isPushEnable = %b",
                    push, isPushEnable);
            switch (push) {
                case JPUSH:
                    if (isPushEnable) {
                        JPushInterface.resumePush(MyApplication.getContext());
                    } else {
                        JPushInterface.stopPush(MyApplication.getContext());
                    }
                    break;
                case MIPUSH:
                    if (isPushEnable) {
                        MiPushClient.resumePush(MyApplication.getContext(), null);
                    } else {
                        MiPushClient.pausePush(MyApplication.getContext(), null);
                    }
                    break;
            }
        } catch (Exception e) {
            JlglLog.logError(tag, e.getMessage());
            CrashReporter.logException(e);
        }
    }

    /**
     * Acts on the current device's channel and, unlike openPush, ignores the PUSH_ENABLE
     * preference.
     */
    public static void stopPush(Context context) {
        try {
            if (DeviceUtil.isMiui()) {
                MiPushClient.pausePush(context, null);
            } else {
                JPushInterface.stopPush(context);
            }
        } catch (Exception e) {
            JlglLog.logError(tag, e.getMessage());
            CrashReporter.logException(e);
        }
    }

    /**
     * Resumes the current device's channel without checking PUSH_ENABLE, so it can turn push back
     * on even when the user disabled it.
     */
    public static void resumePush(Context context) {
        try {
            if (DeviceUtil.isMiui()) {
                MiPushClient.resumePush(context, null);
            } else {
                JPushInterface.resumePush(context);
            }
        } catch (Exception e) {
            JlglLog.logError(tag, e.getMessage());
            CrashReporter.logException(e);
        }
    }

    /**
     * Android creates the Application in each of the app's processes, so the process-name check
     * keeps registerPush in the main process; the logger is installed in every process.
     */
    private static void initMiPush(Context context) {
        JlglLog.logInfo(tag, "initMiPushAndLog");

        // Register only from the main process
        if (context.getApplicationInfo().packageName.equals(DeviceUtil.getCurrentProcessName(context.getApplicationContext()))) {
            MiPushClient.registerPush(context,
                    "MIPUSH_APP_ID",
                    "MIPUSH_APP_KEY");
        }
        initMiPushLogger(context);

    }

    private static void initMiPushLogger(Context context) {
        // setTag drops its tag; both log overloads go to the debug log.
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String s) {

            }

            @Override
            public void log(String mes, Throwable t) {
                JlglLog.logDebug(tag, mes, t);
            }

            @Override
            public void log(String mes) {
                JlglLog.logDebug(tag, mes);
            }
        });

    }

    /**
     * No-op off MIUI or when UserManager has no user id.
     */
    public static void setMiPushAccount() {
        if (DeviceUtil.isMiui()) {
            JlglLog.logInfo(tag, "setCurrentMiPushUserAccount");
            String userId = UserManager.getInstance().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                JlglLog.logInfo(tag, "mipush user id-->" + userId);
                MiPushClient.setUserAccount(MyApplication.getContext(), userId, null);
            }
        }
    }

    /**
     * Returns null on non-MIUI devices; PushAliasReporter passes this value straight into its
     * device report.
     */
    public static String getMiPushRegId() {
        if (DeviceUtil.isMiui()) {
            String regId = MiPushClient.getRegId(MyApplication.getContext());
            JlglLog.logInfo(tag, "getMiPushRegId regId = %s", regId);
            return regId;
        }
        return null;
    }

    /**
     * Resubscribes only on MIUI and only after onLogin has run at least once.
     */
    public static void refreshTopics() {
        if (DeviceUtil.isMiui() && loggedIn) {
            subscribeTopics();
        }
    }

    /**
     * The flag is set before the check and stays set even when UserManager does not report a
     * login, so a later refreshTopics will still subscribe.
     */
    public static void onLogin() {
        loggedIn = true;
        if (DeviceUtil.isMiui() && loggedIn && UserManager.getInstance().isLoggedIn()) {
            subscribeTopics();
        }
    }

    /**
     * Sorts the local topics into "U" and "B" groups, then brings each group down to the one
     * wanted topic. Example: local [U1, B2, X], user value "1", age group "3": U1 is kept, B2 is
     * unsubscribed, B3 is subscribed, and X is left alone.
     */
    private static void subscribeTopics() {
        String userBd = UserManager.getInstance().getDecodedCts();
        String babyBd = DateUtils.getAgeGroup(UserManager.getInstance().getBabyBirthday());
        JlglLog.logDebug(tag, "trySetMiPushTopic, userBd, babyBd = %s, %s", userBd, babyBd);

        // When no local topic list comes back, the wanted topics are subscribed directly, with
        // nothing to unsubscribe.
        List<String> topics = MiPushClient.getAllTopic(MyApplication.getContext());
        ArrayList<String> localUserTopics = new ArrayList<>();
        ArrayList<String> localBabyTopics = new ArrayList<>();
        if (topics != null) {
            for (int i = 0; i < topics.size(); i++) {
                String topic = topics.get(i);
                if (topic.startsWith("U")) {
                    localUserTopics.add(topic);
                } else if (topic.startsWith("B")) {
                    localBabyTopics.add(topic);
                }
                // These two exact strings are always passed to MiPushClient.unsubscribe, whatever the current values
                // are.
                if (topic.equals("19700101")) {
                    MiPushClient.unsubscribe(MyApplication.getContext(), topic, null);
                } else if (topic.equals("U19700101")) {
                    MiPushClient.unsubscribe(MyApplication.getContext(), topic, null);
                }
            }
            // An empty value skips its whole group, so stale topics in that group stay subscribed.
            if (!TextUtils.isEmpty(userBd)) {
                syncTopic(localUserTopics, ("U" + userBd));
            }
            if (!TextUtils.isEmpty(babyBd)) {
                syncTopic(localBabyTopics, ("B" + babyBd));
            }
        } else {
            if (!TextUtils.isEmpty(userBd)) {
                MiPushClient.subscribe(MyApplication.getContext(), "U" + userBd, null);
            }
            if (!TextUtils.isEmpty(babyBd)) {
                MiPushClient.subscribe(MyApplication.getContext(), "B" + babyBd, null);
            }
        }

    }

    /**
     * Keeps cloudTopic and passes every other topic of the same group to MiPushClient.unsubscribe. Example: local
     * [U20200101, U20210101] with cloud U20210101 sends only U20200101 to unsubscribe and makes no
     * subscribe call. A topic not yet present goes to subscribe once.
     */
    private static void syncTopic(ArrayList<String> localTopics, String cloudTopic) {
        JlglLog.logVerbose(tag, "topics = %s, topic = %s", localTopics, cloudTopic);
        if (localTopics.contains(cloudTopic)) {
            localTopics.remove(cloudTopic);
        } else {
            MiPushClient.subscribe(MyApplication.getContext(), cloudTopic, null);
        }
        for (String topic : localTopics) {
            MiPushClient.unsubscribe(MyApplication.getContext(), topic, null);
        }
    }

    public static void removeMiPushAccount() {
        if (DeviceUtil.isMiui()) {
            JlglLog.logInfo(tag, "removeMipushUserAccount");
            String userId = UserManager.getInstance().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                JlglLog.logInfo(tag, "removeMipushUserAccount mipush user id-->" + userId);
                List<String> userAccounts =
                        MiPushClient.getAllUserAccount(MyApplication.getContext());
                JlglLog.logInfo(tag, "removeMipushUserAccount userAccounts = %s", userAccounts.toString());
                // unsetUserAccount is called only for an id that getAllUserAccount already lists.
                if (!CollectionUtils.isEmpty(userAccounts) && userAccounts.contains(userId)) {
                    MiPushClient.unsetUserAccount(MyApplication.getContext(), userId, null);
                }
            }
        }
    }

    /**
     * JPushInterface.init runs before the other JPush calls; the closing resumePush always runs,
     * and init's following openPush may stop the channel again if PUSH_ENABLE is false.
     */
    private static void initJPush(Context context) {
        JlglLog.logInfo(tag, "initJPush");
        JPushInterface.init(context);
        JPushInterface.setDebugMode(AppConfig.crashReportEnabled);
        setNotificationBuilders(context);
        JPushInterface.resumePush(context);
    }

    /**
     * Builder id 1 adds auto-cancel and the default sound; the default builder sets only the
     * status bar icon.
     */
    private static void setNotificationBuilders(Context context) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.icon_status_bar;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为默认声音

        JPushInterface.setPushNotificationBuilder(1, builder);

        BasicPushNotificationBuilder builder2 = new BasicPushNotificationBuilder(context);
        builder2.statusBarDrawable = R.drawable.icon_status_bar;
        JPushInterface.setDefaultPushNotificationBuilder(builder2);
    }

    /**
     * MIUI only; returns at once when no topics are listed and leaves the loggedIn flag unchanged.
     */
    public static void unsubscribeAllTopics() {
        if (DeviceUtil.isMiui()) {
            List<String> topics = MiPushClient.getAllTopic(MyApplication.getContext());
            if (CollectionUtils.isEmpty(topics)) {
                return;
            }
            for (String topic : topics) {
                MiPushClient.unsubscribe(MyApplication.getContext(), topic, null);
            }
        }
    }
}
