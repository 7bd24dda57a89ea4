/*
 * Drives the main screen's startup work through a MainView. It sorts each launch into fresh
 * install, upgrade or normal start, and fetches the server's globe settings. Those settings are
 * spread into the cached user info, app-wide statics, event-bus events and view badges, and they
 * decide whether an APK upgrade is offered. The upgrade download runs in DownloadService and is
 * followed through a DownloadReceiver that registerAll sets up and unRegisterAll removes. Network
 * calls run on the io scheduler, report on the main thread and join the view's
 * CompositeSubscription. Failed globe requests, and checks that find no newer version, queue a
 * null "UPDATE_DIALOG" entry in DialogChain.
 */
package com.alvetro.niuwa.module.mainentrance.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.ClassIconEvent;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.json.WechatSubscribeTemplete;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.review.RateManager;
import com.alvetro.niuwa.logic.review.RatePrefs;
import com.alvetro.niuwa.logic.progress.BulkProgressStore;
import com.alvetro.niuwa.logic.upgrade.VersionChecker;
import com.alvetro.niuwa.logic.wechatnotify.WechatSubscribeManager;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mainentrance.utils.DialogChain;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Assert;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MainPresenter {

    private static final String AUDIO_RECORD_FILE_NAME = "audio";

    private MainView mMainView;
    /**
     * Used only in doReAuth, to keep a final re-auth failure from showing its message and forcing
     * re-login again within a 3000 ms window.
     */
    private ClickManager mClickManager = new ClickManager();
    private DownloadReceiver mDownloadReceiver;
    private static final String TAG = MainPresenter.class.getSimpleName();
    /**
     * Static and public, so its value outlives this presenter. It is written only when a globe
     * response arrives for a logged-in user that carries user data.
     */
    public static boolean mIsShowTvLogin;

    /**
     * It is only incremented, so the retry budget is shared by every doReAuth call made through
     * this presenter instance.
     */
    private int counter = 0;   //auth retry count
    /**
     * With the "counter <= MAX_RETRY_COUNT" test, failures at counter 0, 1, 2 and 3 each retry.
     * That makes up to five requests before giving up at counter 4.
     */
    static final int MAX_RETRY_COUNT = 3;

    public MainPresenter(MainView view) {
        mMainView = view;
    }

    // download type 2 is the apk upgrade download
    private DownloadReceiver.DownloadTaskListener downloadInterface = new DownloadReceiver.DownloadTaskListener() {

        // The receiver can report any DownloadService task. Only download_type 2, which
        // doAppUpGrade sets, reaches the view; other types are only logged.
        @Override
        public void onDownloadTaskAdded(String sourceUrl, String desFile, int downloadType) {
            if (downloadType == 2 && mMainView != null) {
                mMainView.showApkDownloadProgress();
            }
            JlglLog.logDebug(TAG, "[onDownloadTaskAdded] id = %s, url = %s, download_type = %d", sourceUrl, desFile, downloadType);
        }

        @Override
        public void onDownloadTaskComplete(String requestId, String sourceUrl, String desFile, int downloadType, String statusCode) {
            if (downloadType == 2 && mMainView != null) {
                mMainView.apkDownloadComplete(desFile);
            }
            JlglLog.logDebug(TAG, "[onDownloadTaskComplete] id = %s, url = %s, download_type = %d", requestId, sourceUrl, downloadType);
        }

        @Override
        public void onDownloadTaskProgress(String sourceUrl, String desFile, int downloadType, long progress) {
            if (downloadType == 2 && mMainView != null) {
                // Progress arrives as a long and is cast to int for the view.
                mMainView.updateApkDownloadProgress((int) progress);
            }
            JlglLog.logDebug(TAG, "[onDownloadTaskProgress] progress = %d", progress);
        }

        @Override
        public void onDownloadTaskError(String sourceUrl, String desFile, int downloadType, int statusCode, String errorMsg) {
            if (downloadType == 2 && mMainView != null) {
                mMainView.apkDownloadFailed();
            }
            JlglLog.logDebug(TAG, "[onDownloadTaskError] id = %s, url = %s, download_type = %d", sourceUrl, desFile, downloadType);
        }

        @Override
        public void onDownloadTaskStop(String sourceUrl, String desFile, int downloadType) {
        }
    };

    /**
     * For id "abc" this gives PATH_PREFIX/abc.zip, the archive next to the folder that getDestFile
     * names.
     */
    protected File getSrcFile(String _id) {
        return new File(InteractLessonPresenter.PATH_PREFIX + File.separator + _id + ".zip");
    }

    /**
     * Same base path as getSrcFile without the ".zip" suffix, so the two files share the id.
     */
    protected File getDestFile(String _id) {
        return new File(InteractLessonPresenter.PATH_PREFIX + File.separator + _id);
    }

    public void checkVersion() {
        VersionChecker.getInstance().checkUpgrade(new VersionChecker.UpgradeListener() {
            @Override
            public void onVersionChecked(int brandNewVer, int preVersion, int version) {
                // RatePrefs are reset on fresh install and upgrade before the second switch calls
                // recordLaunch, so this start's launch is recorded after the reset rather than
                // cleared by it.
                switch (brandNewVer) {
                    case VersionChecker.TYPE_FRESH_INSTALL:
                    case VersionChecker.TYPE_UPGRADE: {
                        RatePrefs.reset(MyApplication.getContext());
                    }
                    break;
                    default:
                        break;
                }
                // Each known launch type records a launch and then calls its own view callback.
                // Any other value does neither.
                switch (brandNewVer) {
                    case VersionChecker.TYPE_FRESH_INSTALL: { // new install
                        RateManager.getInstance(MyApplication.getContext()).recordLaunch();
                        if (mMainView != null) {
                            mMainView.newStart();
                        }
                        break;
                    }
                    case VersionChecker.TYPE_UPGRADE: { // upgrade
                        RateManager.getInstance(MyApplication.getContext()).recordLaunch();
                        if (mMainView != null) {
                            mMainView.updateStart();
                        }
                        break;
                    }
                    case VersionChecker.TYPE_NORMAL: { // normal start
                        RateManager.getInstance(MyApplication.getContext()).recordLaunch();
                        if (mMainView != null) {
                            mMainView.normalStart();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    private static final int USER_MIGRATION_VER = 27;
    private static final int MIGRATION_VER = 10;
    private static final int OFFLINE_MIGRATION_VER = 17;

    /**
     * Both arguments are ignored, and every call writes false to the same three preference keys.
     */
    public void executeMigration(int brandNewVer, int version) {
        // all migrations are disabled
        PreferenceHelper.putBooleanAsync("MIGRATION", false);
        PreferenceHelper.putBooleanAsync("OFFLINE_MIGRATION", false);
        PreferenceHelper.putBooleanAsync("USER_INFO_MIGRATION", false);
    }


    /**
     * Deletes the whole APK directory before queuing the new download, so no earlier APK file
     * remains beside the new one.
     */
    public void doAppUpGrade(String downloadUrl) {
        String filePath = StorageDirs.getApkDir(MyApplication.getContext()).getAbsolutePath();
        JlglLog.logInfo(TAG, "filePath = %s", filePath);
        FileUtils.deleteDirectory(new File(filePath));
        JlglLog.logInfo(TAG, " downloadLrc lrcUrl = %s", downloadUrl);
        Intent intent = new Intent(MyApplication.getContext(), DownloadService.class);
        intent.setAction(DownloadService.SERVICE_ACTION);
        intent.putExtra("type", 6);
        // Hashing the URL gives a stable id, so the same download link always maps to the same
        // task id.
        intent.putExtra("_id", StringUtils.md5(downloadUrl));
        intent.putExtra("url", downloadUrl);
        // This 2 is the value every downloadInterface callback checks before updating the view.
        intent.putExtra("download_type", 2);
        intent.putExtra("path", filePath);
        // startService can throw, for example when the app may not start a service from the
        // background. The exception is reported and no download starts.
        try {
            MyApplication.getContext().startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Call once per unRegisterAll. Each call builds a new receiver and overwrites
     * mDownloadReceiver, so a second call would leave the earlier receiver registered with no
     * reference to remove it.
     */
    public void registerAll() {
        initDownloadReceiver();

    }

    /**
     * Must follow registerAll; unregistering a receiver that is not registered makes
     * Context.unregisterReceiver throw IllegalArgumentException.
     */
    public void unRegisterAll() {
        unregisterReceiver();
    }


    private void initDownloadReceiver() {
        mDownloadReceiver = new DownloadReceiver(downloadInterface);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.SERVICE_ACTION);
        // Registered on the application context, so it stays registered until unRegisterAll,
        // whatever happens to the activity.
        MyApplication.getContext().registerReceiver(mDownloadReceiver, filter);
    }

    private void unregisterReceiver() {
        MyApplication.getContext().unregisterReceiver(mDownloadReceiver);
    }

    /**
     * Logged-out users get no globe request from here, so no upgrade check and no DialogChain
     * entry either.
     */
    public void requestGlobe() {
        if (UserManager.getInstance().isLoggedIn()) {
            doRequestGlobe();
        }
    }

    private void doRequestGlobe() {
        if (mMainView != null) {
            // Nothing is requested when the view is gone. Otherwise the request joins the view's
            // CompositeSubscription, so unsubscribing that composite cancels it.
            mMainView.getSubscriptions().add(ApiClient.getInstance().getApiService().getGlobe(AppConfig.appCode, DeviceUtil.getAppVersionCode())
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GlobeTemplate>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On any network or parse error no upgrade check runs. A null entry is
                            // queued under "UPDATE_DIALOG" instead, matching handleUpGrade's
                            // no-upgrade branch.
                            DialogChain.addDialogToChain(null, "UPDATE_DIALOG");
                        }

                        @Override
                        public void onNext(GlobeTemplate globeTemplate) {
                            // A response with null data is dropped here, with no DialogChain
                            // entry.
                            if (null != globeTemplate && globeTemplate.data != null) {
                                // These statics are set before handleGlobeResponse posts its
                                // events, so subscribers already see the new values.
                                MyApplication.speakmode = globeTemplate.data.speakmode;
                                MyApplication.hideEntranceTest = globeTemplate.data.hideEntranceTest;
                                handleGlobeResponse(globeTemplate);
                            }

                        }
                    }));
        }
    }

    private void doRequestGlobeAnonymous() {
        if (mMainView != null) {
            // Same flow as doRequestGlobe, but the anonymous request sends no app code or version
            // code, and speakmode and hideEntranceTest are left unchanged.
            mMainView.getSubscriptions().add(ApiClient.getInstance().getApiService().getAnonymousGlobe()
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GlobeTemplate>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            DialogChain.addDialogToChain(null, "UPDATE_DIALOG");
                        }

                        @Override
                        public void onNext(GlobeTemplate globeTemplate) {
                            // Unlike doRequestGlobe, a response with null data still goes on, but
                            // handleGlobeResponse returns at its own null-data check without
                            // queuing anything.
                            if (null != globeTemplate) {
                                handleGlobeResponse(globeTemplate);
                            }
                        }
                    }));
        }
    }

    /**
     * First, for a logged-in user whose response carries user data, it merges that data into the
     * cached user info and updates the tv-login flag, notification dot and share prefixes. Then,
     * for every response with data, it runs the upgrade check, updates the remaining view badges,
     * stores the subscribe template and class-icon statics, and posts LoginEvent 4147 and a
     * ClassIconEvent.
     */
    private void handleGlobeResponse(Object response) {
        if (null != response && response instanceof GlobeTemplate) {
            GlobeTemplate templete = (GlobeTemplate) response;
            if (templete.data == null) return;
            if (UserManager.getInstance().isLoggedIn() && templete.data.user != null) {
                UserInfoTemplate infoTemplete = UserManager.getInstance().getUserInfo();
                // junit's Assert throws AssertionFailedError here if a logged-in user has no
                // cached user info.
                Assert.assertNotNull(infoTemplete);
                // Only B, groups, bind and cts are copied from the server's user. Everything else
                // in the cached info is kept, and the merged object is saved through
                // updateUserInfo.
                infoTemplete.data.setB(templete.data.user.getB());
                infoTemplete.data.groups = templete.data.user.groups;
                UserInfoTemplate.UserData userData = templete.data.user;
                if (userData != null) {
                    infoTemplete.data.bind = userData.bind;
                }
                infoTemplete.data.cts = templete.data.user.cts;
                UserManager.getInstance().updateUserInfo(infoTemplete);

                // Posted after updateUserInfo, so subscribers to this event read the merged info.
                LoginEvent mevent = new LoginEvent(4097);
                mevent.setSource("globe");
                EventBus.getInstance().post(mevent);
                mIsShowTvLogin = templete.data.tvlogin;
                boolean redDot = templete.data.notif;
                JlglLog.logDebug(TAG, "requestGlobe notif = %b", redDot);
                if (mMainView != null) {
                    if (redDot) {
                        mMainView.showRedDot();
                    } else {
                        mMainView.hideRedDot();
                    }
                    mMainView.setYouzanSharePrefix(templete.data.shareprefix);
                }
                // Stored globally as well as handed to the view, so the prefixes remain available
                // without a view.
                MyApplication.mPrefixUrls = templete.data.shareprefix;
            }

            // Runs whether or not the user block above applied.
            handleUpGrade(response);
            boolean recommendRedDot = templete.data.recommendnotif;
            if (mMainView != null) {
                mMainView.showRecommendRedDot(recommendRedDot);
            }
            //treasure
            GlobeTemplate.Treasure treasure = templete.data.treasure;
            if (mMainView != null) {
                mMainView.showTreasure(treasure);
            }
            if (mMainView != null) {
                mMainView.showVoucherRedDot(templete.data.coupon);
                mMainView.showBindMobile(templete.data.needbindmobile);
            }
            WechatSubscribeManager.getInstance().subscribeTemplate = templete.data.subscribe;
            EventBus.getInstance().post(new LoginEvent(4147));
            GlobeTemplate.DataPart data = templete.data;
            // The statics are set before the event is posted, and the event carries the same two
            // values.
            MyApplication.classIcon = data.classicon;
            MyApplication.cls = data.cls;
            EventBus.getInstance().post(new ClassIconEvent(data.classicon, data.cls));

            AmplitudeTracker.getInstance().setUserProperty("buywechatclass", templete.data.buywechatclass);

        } else {
            // A null or non-GlobeTemplate response queues the same null "UPDATE_DIALOG" entry as a
            // failed request.
            DialogChain.addDialogToChain(null, "UPDATE_DIALOG");
        }
    }

    /**
     * An upgrade is offered only when the server's android_ver is above the local version code and
     * the app code is not "GPM". For example, server 120 against local 118 looks for a download
     * link, while server 118 queues a null "UPDATE_DIALOG" entry. Missing data leaves version at
     * 0, which always takes that no-upgrade branch for any positive local code.
     */
    private void handleUpGrade(Object response) {
        int version = 0;
        if (null != response && ((GlobeTemplate) response).data != null) {
            version = ((GlobeTemplate) response).data.android_ver;
        }
        int localVer = VersionChecker.getInstance().getVersionCode();

        JlglLog.logDebug(TAG, "localVer = %d", localVer);
        if (version > localVer && !AppConfig.appCode.equals("GPM")) {
            String downloadUrl = "";
            ArrayList<String> newFeatures = null;
            Iterator<GlobeTemplate.AllChannelData> iterator = ((GlobeTemplate) response).data.channelUrls.iterator();
            // Only the first channel's link is used; the loop breaks after one element, and an
            // empty list leaves the URL as "".
            while (iterator.hasNext()) {
                downloadUrl = iterator.next().chl_download_link;
                break;
            }
            newFeatures = ((GlobeTemplate) response).data.android_whatsnew;
            // When the URL is empty or the feature list is null, nothing is shown and no
            // DialogChain entry is queued.
            if (mMainView != null && !TextUtils.isEmpty(downloadUrl) && newFeatures != null) {
                mMainView.handleUpdate(downloadUrl, newFeatures);
            }
        } else {
            DialogChain.addDialogToChain(null, "UPDATE_DIALOG");
        }
    }

    private RequestBody generateRequestBody(WechatSubscribeTemplete templete) {
        // The exact JSON is logged before being wrapped as a JSON request body.
        String json = JsonUtil.toJson(templete);
        JlglLog.logInfo(TAG, "post json:%s", json);
        return RequestBodies.createJsonBody(json);
    }

    private okhttp3.RequestBody generateBody() {
        String bulkBody = BulkProgressStore.getInstance().toJson();
        okhttp3.RequestBody body = null;
        // TextUtils.isEmpty also covers null, so an empty or missing store gives a null body and
        // reportBulkTrack then sends nothing.
        if (!TextUtils.isEmpty(bulkBody)) {
            body = RequestBodies.createJsonBody(bulkBody);
        }
        return body;
    }


    private void unzipInteractLesson(String abstractId, String desPath, String lessonId) {
    }

    /**
     * The store is cleared only in onNext, so a failed upload leaves the buffered progress in
     * place for the next call.
     */
    public void reportBulkTrack() {
        okhttp3.RequestBody body = generateBody();
        if (mMainView != null && body != null) {
            mMainView.getSubscriptions().add(ApiClient.getInstance().getApiService().putEventsBulk(body)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            BulkProgressStore.getInstance().clear();
                        }
                    }));
        }
    }

    /**
     * Each retry calls this method again, so the credential check and a new subscription repeat on
     * every attempt.
     */
    public void doReAuth() {
        JlglLog.logInfo(TAG, "doReAuth...");
        String token = UserManager.getInstance().getToken();
        String diviceId = DeviceUtil.getDeviceId();
        String mobile = UserManager.getInstance().getMobile();

        // Missing credentials show the failure message at once without a request and without
        // touching counter.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(diviceId) || TextUtils.isEmpty(mobile)) {
            SystemMsgService.showMessageResId(R.string.re_auth_failure);
            return;
        }
        if (mMainView != null) {
            mMainView.getSubscriptions().add(ApiClient.getInstance().getApiService().reAuth(token, diviceId, mobile)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserInfoTemplate>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            if (counter <= MAX_RETRY_COUNT) {    //请求失败自动重试
                                JlglLog.logInfo(TAG, "onError,counter:%s", counter);
                                counter++;
                                doReAuth();
                            } else {
                                JlglLog.logInfo(TAG, "认证失败,counter:%s", counter);
                                // isFastClick gets a window of MAX_RETRY_COUNT * 1000, that is
                                // 3000 ms. When it reports a fast repeat, the message and the
                                // forced re-login are skipped.
                                if (!mClickManager.isFastClick(MAX_RETRY_COUNT * 1000)) {
                                    SystemMsgService.showMessageResId(R.string.re_auth_failure);
                                    letUserReLogin(true);
                                }
                            }
                        }

                        @Override
                        public void onNext(UserInfoTemplate infoTemplete) {
                            // counter is not reset on success, so later failures continue from its
                            // current value.
                            UserManager.getInstance().updateUserInfo(infoTemplete);

                            JlglLog.logInfo(TAG, "onNext,simplyUpdateUserInfo,counter:%s", counter);
                        }
                    }));
        }
    }

    /**
     * Logs the user out before navigating. It requires the view's context to be an Activity, since
     * the cast throws ClassCastException otherwise.
     */
    public void letUserReLogin(boolean isReLogin) {
        if (mMainView != null) {
            UserManager.getInstance().logout(MyApplication.getContext());
            Activity activity = (Activity) mMainView.getContext();
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and
            // hands it the intent instead of creating a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ARGUMENT_IS_FROM_LOGOUT", true);
            // MainActivity receives both the fact that this start follows a logout and whether it
            // counts as a re-login.
            intent.putExtra("ARGUMENT_RE_LOGIN", isReLogin);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    /**
     * Only this field is cleared. A DownloadReceiver already built by initDownloadReceiver keeps
     * the listener it was given, and a later registerAll would hand the receiver null.
     */
    public void releaseRef() {
        if (downloadInterface != null) {
            downloadInterface = null;
        }
    }
}
