/*
 * Implements the settings screen, where each row is wired to an action: login and logout, the
 * daily watch-time limit, the push and non-Wi-Fi toggles, cache cleaning, the update check,
 * sharing and the store review. onCreateView inflates and binds the views, then starts the
 * cache-size calculation with this fragment as the CacheManager callback. onViewCreated then
 * registers the download broadcast receiver and the LoginEvent subscription. An update flows from
 * doCheckNew to showUpdateDialog, checkNetwork and download, which starts DownloadService; the
 * service's broadcasts come back through mDownloadInterface to drive dpdlgFragment and finally
 * install the APK. The receiver is released in onDestroyView or onDetach, and the cache callback
 * in onDestroy.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.DownloadNetworkDialog;
import com.alvetro.niuwa.common.dialog.DownloadProgressDialog;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.dialog.WheelDialogFragment;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.DialogUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.common.util.MultiProcessPrefsUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.util.CacheManager;
import com.alvetro.niuwa.common.util.xutils.util.VideoTimeCalculator;
import com.alvetro.niuwa.common.widget.ChildLockDialog;
import com.alvetro.niuwa.common.widget.StandardExitDialog;
import com.alvetro.niuwa.dialog.LoadingDialog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.login.push.JlglPushManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.timelimit.VideoTimeControl;
import com.alvetro.niuwa.logic.upgrade.VersionChecker;
import com.alvetro.niuwa.logic.wechatnotify.WechatSubscribeManager;
import com.alvetro.niuwa.module.aboutus.AboutUsActivity;
import com.alvetro.niuwa.module.album.multi_image_selector.utils.TimeUtils;
import com.alvetro.niuwa.module.devicemangement.DeviceManagementActivity;
import com.alvetro.niuwa.module.mainentrance.presenter.MainPresenter;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.CdKeyActivity;
import com.alvetro.niuwa.module.settings.FaqActivity;
import com.alvetro.niuwa.module.settings.SettingsActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.kyleduo.switchbutton.SwitchButton;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implementing CacheManager.CacheCallback lets the cache manager created in calCacheSize report
 * the computed size through updateTotalSizeTextView and the end of a clean through
 * endOfDeleteCacheFile.
 */
public class SettingMainPageFragment extends BaseFragment implements CacheManager.CacheCallback {

    /**
     * Used as the log tag for every JlglLog call in this class.
     */
    public static final String TAG = SettingMainPageFragment.class.getSimpleName();

    /**
     * Passed when modify_personal_info launches a phone step. It is the only request code that
     * onActivityResult acts on.
     */
    public static final int REQUEST_CODE_MOBILE_REQUIRED_FOR_MODIFY_USER_INFO = 8201;
    /**
     * Passed when a guest picks register in the logout dialog. onActivityResult has no case for
     * it, so that result falls through to default.
     */
    public static final int REQUEST_CODE_MOBILE_REQUIRED_FOR_REGISTER = 8202;

    /**
     * Looks up an existing instance by the canonical class name, the same string as FRAGMENT_TAG,
     * so an instance added under that tag is reused instead of duplicated. Otherwise a new one is
     * returned.
     */
    public static SettingMainPageFragment findOrCreateFragment(FragmentManager fragmentManager) {
        SettingMainPageFragment fragment = (SettingMainPageFragment)
                fragmentManager.findFragmentByTag(SettingMainPageFragment.class.getCanonicalName());
        return fragment != null ? fragment : new SettingMainPageFragment();
    }

    /**
     * Has the same value as the tag that findOrCreateFragment searches for, so callers that add
     * the fragment should use this tag.
     */
    public static final String FRAGMENT_TAG = SettingMainPageFragment.class.getCanonicalName();
    private RelativeLayout mCdKeyContainer;
    private SwitchButton mPushEnableSwbtn;
    private SwitchButton mNoneWifiSwBtn;
    private TextView mAboutUsTv;
    private TextView mFeedBackTv;
    private TextView mShareUs;
    private TextView mRegisterTv;
    private TextView mVersionTv;
    private TextView mCheckNewTv;
    private TextView mPushEnableTv;
    private RelativeLayout mTvLoginContainer;
    private TextView mTvLogin;
    /**
     * Obtained once in initUI and then read from the download listener callbacks, which may run
     * after the view is gone.
     */
    private DownloadProgressDialog dpdlgFragment;
    /**
     * Assigned only in onLogining, and dismissed by onLoginSucceed, onLoginFailed and onResume
     * when it is added.
     */
    private ProgressDialog progressDlg;
    /**
     * Kept in a field so the button listener set in checkNetwork can dismiss the same dialog it
     * showed.
     */
    private BaseNoticeDialog networkDlg;
    private IntentFilter downloadIntentFilter;
    /**
     * Created in initDownloadReceiver and set back to null by unRegisterReceiver, which makes a
     * second unregister call skip the work.
     */
    private DownloadReceiver mDownloadReceiver;
    /**
     * Each callback acts only on downloadType 2, the value download() puts in the service intent,
     * so broadcasts for other download types pass through untouched.
     */
    private DownloadReceiver.DownloadTaskListener mDownloadInterface = new DownloadReceiver.DownloadTaskListener() {
        @Override
        public void onDownloadTaskAdded(String id, String url, int downloadType) {
            // The check reads as "not added, or added and visible", so a dialog that is added but
            // hidden is left hidden.
            if (downloadType == 2) {
                if (dpdlgFragment != null && (!dpdlgFragment.isAdded()
                        || !dpdlgFragment.isHidden())) {
                    dpdlgFragment.showIfNotShown(getChildFragmentManager());
                }
            }
        }

        @Override
        public void onDownloadTaskComplete(String id, String url, String path, int downloadType, String remark) {
            if (downloadType == 2 && null != mCheckNewTv) {
                // Dismissal and install run 500 ms later on the text view's handler. The isAdded
                // check inside the runnable matters because the fragment may have been detached by
                // then, and getActivity would no longer give a usable host.
                mCheckNewTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dpdlgFragment != null && isAdded()) {
                            dpdlgFragment.dismissAllowingStateLoss();
                            AppUtils.installApk(getActivity(), path);
                        }
                    }
                }, 500);

            }
        }

        @Override
        public void onDownloadTaskProgress(String id, String url, int downloadType, long progress) {
            if (downloadType == 2
                    && dpdlgFragment != null) {
                // The long progress value is narrowed to int before it is handed to the dialog.
                dpdlgFragment.setProgress((int) progress);
            }
        }

        @Override
        public void onDownloadTaskError(String id, String url, int downloadType, int errorCode, String errorMsg) {
            // On failure the progress dialog is dismissed and a network message is shown; no retry
            // is attempted.
            if (downloadType == 2) {
                dpdlgFragment.dismissAllowingStateLoss();
                SystemMsgService.showMessage("网络不给力，请稍后再试");
            }
        }

        @Override
        public void onDownloadTaskStop(String id, String url, int downloadType) {

        }
    };
    private TextView mCleanCache;
    private TextView mCleanCacheTv;
    /**
     * Created in calCacheSize. Its callbacks write into mCleanCacheTv and mLoadingProgress.
     */
    private CacheManager mJlGLCacheFileManager;
    /**
     * Shown when a clean is confirmed and dismissed in endOfDeleteCacheFile.
     */
    private LoadingDialog mLoadingProgress;
    /**
     * Choices in the guest logout dialog: confirm sends the guest to the phone-required
     * registration step, and cancel logs out straight away.
     */
    private DialogUtil.DialogCallback mGuestLogoutDialogInterface = new DialogUtil.DialogCallback() {
        @Override
        public void onConfirm() {
            Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity());
            startActivityForResult(intent, REQUEST_CODE_MOBILE_REQUIRED_FOR_REGISTER);
        }

        @Override
        public void onCancel() {
            logout();
        }
    };
    private View mParent;
    private View mCheckNewContainer;
    private boolean swBtnReverse = false;

    /**
     * A guest passes through ChildLockDialog first unless AppConfig.crashReportEnabled is set.
     * Cancelling the lock does nothing, and unlocking continues to testLoginOut. Everyone else
     * goes straight to testLoginOut.
     */
    private void showSafeMode() {
        if (UserManager.getInstance().isGuest() && !AppConfig.crashReportEnabled) {
            ChildLockDialog dialog = ChildLockDialog.getInstance(getFragmentManager());
            dialog.setListener(new ChildLockDialog.Listener() {
                @Override
                public void onUnlocked() {
                    testLoginOut();
                }

                @Override
                public void onCancelled() {

                }
            });
            dialog.showIfAbsent(getFragmentManager());
        } else {
            testLoginOut();
        }
    }

    /**
     * Opens the FAQ screen with the same slide-in transition used by the about row.
     */
    private void goFaqActivity() {
        Intent feedBackIntent = new Intent(getContext(), FaqActivity.class);
        startActivity(feedBackIntent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Picks among three flows: a logged-in guest gets the register-or-logout dialog, a logged-in
     * regular user gets the logout confirmation (only while attached), and a user who is not
     * logged in gets the sign-in prompt.
     */
    private void testLoginOut() {
        UserManager manager = UserManager.getInstance();
        if (manager.isLoggedIn()) {
            if (manager.isGuest()) {
                DialogUtil.showUpdateDialogRes(getActivity(), R.string.guest_logout_hint,
                        R.string.register, R.string.logout2, mGuestLogoutDialogInterface).show();
            } else {
                if (isAdded())
                    showLogoutDialog();
            }
        } else {
            showLoginDialog(R.string.login_tips);
        }
    }

    /**
     * Sends the last size string from updateTotalSizeTextView. Because onConfirm calls this before
     * any deletion, the logged size is the pre-clean value. It is null if the calculation has not
     * reported yet.
     */
    private void reportCleanCacheAmplitude() {
        HashMap<String, Object> genMap = new HashMap<>();
        genMap.put("Size", mTotalSize);
        AmplitudeTracker.getInstance().logEventWithProperties("Memory Clean", genMap);
    }

    /**
     * The loading dialog stays up until endOfDeleteCacheFile dismisses it.
     */
    private void deleteCacheFile() {
        mJlGLCacheFileManager.clearCache();
    }

    /**
     * Runs right after clearCache on confirm, so cleaning also wipes the stored preview records.
     */
    private void deletePreviewRecord() {
        DatabaseManager manager = DatabaseManager.getInstance();
        manager.clearPreviewRecords();
    }

    private TextView dailyDurationTv;

    /**
     * Opens the scanner only after the camera permission check grants access. It calls the host
     * activity's startActivityForResult with code 0, so the result goes to the activity and not to
     * this fragment's onActivityResult.
     */
    private void goToTvLogin() {
        PermissionUtilsKt.checkPermission(this, getActivity(), "android.permission.CAMERA", new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                Intent tvLoginIntent = CaptureActivity
                        .makeIntentForTvLoginScan(getActivity());
                getActivity().overridePendingTransition(R.anim.right_slide_in,
                        R.anim.left_slide_out);
                getActivity().startActivityForResult(tvLoginIntent, 0);
            }
        }, null);

    }

    /**
     * The cast requires the host to be SettingsActivity; any other host throws ClassCastException
     * here.
     */
    private void goToPersonalInfoSetting() {
        SettingPersonalFragment infoFragment = SettingPersonalFragment
                .findOrCreateFragment(getChildFragmentManager());
        ((SettingsActivity) getActivity()).switchContent(infoFragment);
    }

    /**
     * For the phone step it continues to the profile editor on RESULT_OK or for any third-party
     * login, so a third-party user reaches the editor even after cancelling the step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserManager manager = UserManager.getInstance();
        switch (requestCode) {
            case REQUEST_CODE_MOBILE_REQUIRED_FOR_MODIFY_USER_INFO:
                if (resultCode == Activity.RESULT_OK || manager.isThirdPartyLogin()) {
                    goToPersonalInfoSetting();
                }
                break;
            default:
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup group,
                             Bundle savedInstanceState) {
        // The loading dialog is built before initUI, and calCacheSize runs after it, because the
        // cache callbacks write to mCleanCacheTv, which initUI binds.
        mParent = inflater.inflate(R.layout.setting_page_main_layout, group, false);
        mLoadingProgress = new LoadingDialog(getActivity());
        AmplitudeTracker.getInstance().logEvent("Setting View");
        initUI(mParent);
        calCacheSize();
        return mParent;
    }

    /**
     * The receiver and the LoginEvent subscription are set up only once the view exists, so their
     * callbacks can touch the bound views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDownloadReceiver();
        addEventObserver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called both here and in onDetach. Because unRegisterReceiver nulls the field, whichever
        // runs second is a no-op.
        unRegisterReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the cache callback stops the CacheManager from calling back into this fragment
        // after destruction.
        removeCallBack();
    }

    private void removeCallBack() {
        if (mJlGLCacheFileManager != null) {
            mJlGLCacheFileManager.removeCallback();
        }
    }

    private void initUI(View root) {
        root.findViewById(R.id.daily_duration_control).setOnClickListener(mOnClickListener);

        dailyDurationTv = (TextView) root.findViewById(R.id.daily_duration_control_tv);
        // The label shows the currently selected limit option from VideoTimeControl.
        dailyDurationTv.setText(VideoTimeControl.getInstance().getCtrlTimeOptionLabel());

        mPushEnableTv = (TextView) root.findViewById(R.id.push_enable);
        mPushEnableTv.setOnClickListener(mOnClickListener);

        mNoneWifiSwBtn = (SwitchButton) root.findViewById(R.id.none_wifi_enable_sw_btn);
        // Stored in multi-process preferences and defaults to on when the key is missing.
        boolean isOn = MultiProcessPrefsUtils.Companion.getInstance().getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
        // The state is set before the listener is attached, so restoring the saved value does not
        // trigger a write.
        mNoneWifiSwBtn.setCheckedImmediately(isOn);
        mNoneWifiSwBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton sbtn, boolean isOn) {
                if (isAdded()) {
                    MultiProcessPrefsUtils.Companion.getInstance().putBoolean("NONE_WIFI_NOTIFY_ENABLE", isOn);
                }
            }
        });

        mPushEnableSwbtn = (SwitchButton) (root.findViewById(R.id.push_enable_sw_btn));
        // Unlike the non-Wi-Fi flag, this flag lives in PreferenceHelper and also defaults to on.
        boolean isEnable = PreferenceHelper.getBoolean("PUSH_ENABLE", true);
        mPushEnableSwbtn.setCheckedImmediately(isEnable);
        mPushEnableSwbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton sbtn, boolean isOn) {
                if (isAdded()) {
                    // A toggle resumes or stops push, records the new state as an analytics user
                    // property, then saves the flag asynchronously.
                    if (isOn) {
                        JlglPushManager.resumePush(getActivity());
                    } else {
                        JlglPushManager.stopPush(getActivity());
                    }
                    AmplitudeTracker.getInstance().setUserProperty("Push Permission", isOn);
                    PreferenceHelper.putBooleanAsync("PUSH_ENABLE", isOn);
                }
            }
        });

        mAboutUsTv = (TextView) (root.findViewById(R.id.about_us_tv));
        mAboutUsTv.setOnClickListener(mOnClickListener);

        // The review row shares the click listener and is handled in its to_market case.
        mAboutUsTv = (TextView) (root.findViewById(R.id.to_market));
        mAboutUsTv.setOnClickListener(mOnClickListener);

        mRegisterTv = (TextView) (root.findViewById(R.id.register_tv));
        mRegisterTv.setOnClickListener(mOnClickListener);

        mCheckNewContainer = root.findViewById(R.id.check_new_container);
        // For app code "GPM", both the update-check container and its text are hidden.
        if (AppConfig.appCode.equals("GPM")) {
            mCheckNewContainer.setVisibility(View.GONE);
        }

        mCheckNewTv = (TextView) (root.findViewById(R.id.check_new_tv));
        if (AppConfig.appCode.equals("GPM")) {
            mCheckNewTv.setVisibility(View.GONE);
        }
        mCheckNewTv.setOnClickListener(mOnClickListener);

        mVersionTv = (TextView) root.findViewById(R.id.version_tv);
        mVersionTv.setText("版本:" + DeviceUtil.getAppVersionName());

        mShareUs = (TextView) root.findViewById(R.id.share_us_tv);
        mShareUs.setOnClickListener(mOnClickListener);

        root.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.modify_personal_info).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.feed_back_container).setOnClickListener(mOnClickListener);

        mTvLoginContainer = (RelativeLayout) root.findViewById(R.id.tvLogin_Container);
        // Visibility comes from a static flag in MainPresenter that is read once, when the view is
        // built.
        mTvLoginContainer.setVisibility(MainPresenter.mIsShowTvLogin ?
                View.VISIBLE : View.GONE);
        mTvLogin = (TextView) root.findViewById(R.id.tv_login);
        mTvLogin.setOnClickListener(mOnClickListener);

        dpdlgFragment = DownloadProgressDialog.getInstance(getFragmentManager());
        mCleanCache = (TextView) root.findViewById(R.id.clean_cache);
        mCleanCache.setOnClickListener(mOnClickListener);

        mCleanCacheTv = (TextView) root.findViewById(R.id.clean_cache_control_tv);

        mDeviceManagement = root.findViewById(R.id.device_management);
        mDeviceManagement.setOnClickListener(mOnClickListener);

        mCdKeyContainer = (RelativeLayout) root.findViewById(R.id.cdkey_container);
        // The CD key click is bound through ClickManager rather than mOnClickListener, and the
        // returned subscription is added to the fragment's subscription list.
        getSubscriptions().add(ClickManager.bindClick(mCdKeyContainer, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                goCdKey();
            }
        }));
    }

    private void goCdKey() {
        startActivity(new Intent(getContext(), CdKeyActivity.class));
    }

    private void calCacheSize() {
        JlglLog.logInfo(TAG, "thread name-->" + Thread.currentThread().getName());
        // The application context is passed in, so the manager does not hold a reference to the
        // activity.
        mJlGLCacheFileManager = new CacheManager(getActivity().getApplicationContext());
        // The callback is set before the calculation starts so that the first size report reaches
        // this fragment.
        mJlGLCacheFileManager.setCallback(this);
        mJlGLCacheFileManager.calculateCacheSize();
    }

    /**
     * Registers only while attached. The filter uses DownloadService.SERVICE_ACTION, the same
     * action download() puts on its service intent.
     */
    private void initDownloadReceiver() {
        if (isAdded()) {
            mDownloadReceiver = new DownloadReceiver(mDownloadInterface);
            downloadIntentFilter = new IntentFilter();
            downloadIntentFilter.addAction(DownloadService.SERVICE_ACTION);
            getActivity().registerReceiver(mDownloadReceiver, downloadIntentFilter);
        }
    }

    private void updateRegisterTv() {
        boolean isLogin = UserManager.getInstance().isLoggedIn();
        String loginType = UserManager.getInstance().getLoginType();
        mRegisterTv.setText("退出登录");
    }

    /**
     * Builds a full-screen-style confirm dialog; the confirm button logs out before dismissing.
     */
    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.exit_dialog_layout);
        int screenWidth = DeviceUtil.getScreenWidth();
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 9720 / 10 =
        // 972 px, and a 1079 px screen gives 9711 / 10 = 971 px.
        int width = 9 * screenWidth / 10;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView text = (TextView) dialog.findViewById(R.id.alert_text);
        text.setText("确定要退出登录吗?");
        dialog.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void logout() {
        UserManager.getInstance().logout(getActivity());
        // Sets result code 37681 on the host and then closes it through onBackPressed.
        getActivity().setResult(37681);
        getActivity().onBackPressed();

        if (null != mRegisterTv) {
            // The cleanup runs one second later on mRegisterTv's handler, so it requires initUI to
            // have bound that view.
            mRegisterTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // reset the guide mask
                    GuideMaskManager.getInstance().clearGuideMask();
                    // release the wechat subscribe manager
                    WechatSubscribeManager.getInstance().release();
                }
            }, 1000);
        }
    }

    /**
     * Shows the tip message and opens SignInActivity; no dialog is involved. Nothing happens while
     * the fragment is detached.
     */
    private void showLoginDialog(int tipsRes) {
        if (isAdded()) {
            SystemMsgService.showMessageResId(tipsRes);
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    /**
     * A single listener serves most rows. It records the clicked view id in clickId before
     * dispatching by id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickId = view.getId();
            UserManager userManager = UserManager.getInstance();
            switch (clickId) {
                case R.id.daily_duration_control:
                    // An existing wheel dialog is reused; a new one is built only when none is
                    // found.
                    WheelDialogFragment fragment = WheelDialogFragment.findFragment(getFragmentManager());

                    final VideoTimeControl videoTimeControl = VideoTimeControl.getInstance();
                    if (fragment == null) {
                        // The stored watch-time record, in seconds, is converted to minutes for
                        // the subtitle.
                        int miner = TimeUtils.secToMin(PreferenceHelper.getInt("PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0));
                        WheelDialogFragment.Builder builder = new WheelDialogFragment.Builder()
                                .setTitle(getString(R.string.video_time_control_title))
                                .setSubtitle(getString(R.string.video_time_control_subtitle, miner))
                                .setDataSource(Arrays.asList(VideoTimeControl.limitLabels))
                                .setGravity(Gravity.CENTER).setHasButtons(true)
                                .setSelectIndex(Arrays.binarySearch(VideoTimeControl.limitValues, videoTimeControl.getCtrlTime()))
                                .setRemainingTime("" + VideoTimeCalculator.getRemainingVideoMinutes()).setShowTopTitles(true);
                        fragment = WheelDialogFragment.newInstance(getFragmentManager(), builder);
                    }
                    // The listener is set on both a reused and a new dialog, so a reused dialog
                    // reports to this fragment's current state.
                    fragment.setListener(new WheelDialogFragment.Listener() {
                        @Override
                        public void onItemSelected(int index) {
                            videoTimeControl.setCtrlTime(VideoTimeControl.limitValues[index]);
                            // Index 0 turns the limit off; any other index turns it on with the
                            // matching value from limitValues.
                            if (index != 0) {
                                videoTimeControl.setLimitOn(true);
                            } else {
                                videoTimeControl.setLimitOn(false);
                            }
                            dailyDurationTv.setText(VideoTimeControl.getInstance().getCtrlTimeOptionLabel());
                            Map<String, Object> map = new HashMap<>();
                            // Analytics logs "unlimited" for index 0 and the numeric limit
                            // otherwise.
                            map.put("Value", index == 0 ? "unlimited" : VideoTimeControl.limitValues[index]);
                            AmplitudeTracker.getInstance().logEventWithProperties("Watch Time Control", map);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    fragment.show(getFragmentManager());
                    break;
                case R.id.feed_back_container:
                    Map<String, Object> map = new HashMap<>();
                    map.put("Type", "feedback");
                    AmplitudeTracker.getInstance().logEventWithProperties("Setting Action", map);
                    goFaqActivity();
                    break;
                case R.id.about_us_tv:
                    if (isAdded()) {
                        Map<String, Object> map1 = new HashMap<>();
                        map1.put("Type", "about");
                        AmplitudeTracker.getInstance().logEventWithProperties("Setting Action", map1);
                        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_slide_in,
                                R.anim.left_slide_out);
                    }

                    break;
                case R.id.clean_cache:
                    // While MyApplication.isPrepareRes is set, cleaning is refused with a message
                    // and the switch is left early.
                    if (MyApplication.isPrepareRes) {
                        SystemMsgService.showMessage("下载解压过程中，请稍后清理资源");
                        break;
                    }
                    StandardExitDialog exitDialog = StandardExitDialog
                            .getInstance(getChildFragmentManager());
                    Bundle data = new Bundle();
                    data.putString("ALERT_TEXT",
                            "确定要立刻开始清理么？");
                    data.putString("CONFIRM_TEXT", "确定");
                    data.putString("CANCLE_TEXT", "取消");
                    // An active fragment does not accept a new arguments Bundle, so a dialog that
                    // is already added has its existing Bundle cleared and refilled in place.
                    if (exitDialog.isAdded()) {
                        Bundle oldData = exitDialog.getArguments();
                        if (oldData != null) {
                            oldData.clear();
                            oldData.putAll(data);
                        }
                    } else {
                        exitDialog.setArguments(data);
                    }
                    exitDialog.setCallback(new StandardExitDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            // The order matters: the loading dialog is shown and the size reported
                            // while mTotalSize still holds the pre-clean value, then the cache and
                            // preview records are cleared.
                            mLoadingProgress.show();
                            reportCleanCacheAmplitude();
                            deleteCacheFile();
                            deletePreviewRecord();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    exitDialog.showIfAbsent(getChildFragmentManager());
                    break;
                case R.id.modify_personal_info:
                    // A user who is not logged in is sent to sign in. A third-party user without a
                    // mobile gets the phone-completion step, and any other user without a mobile
                    // gets the phone-required step; both steps return through onActivityResult.
                    // Users with a mobile go straight to the editor.
                    if (!UserManager.getInstance().isLoggedIn()) {
                        if (isAdded()) {
                            showLoginDialog(R.string.login_tips);
                        }
                        break;
                    }
                    if (isAdded()) {
                        if (userManager.isThirdPartyLogin()) {
                            if (!userManager.hasMobile()) {
                                Intent intent = OnBoardingIntentHelper
                                        .makeIntentForPhoneInfoCompletion(getActivity());
                                startActivityForResult(intent, REQUEST_CODE_MOBILE_REQUIRED_FOR_MODIFY_USER_INFO);
                                break;
                            }
                        } else if (!userManager.hasMobile()) {
                            Intent intent = OnBoardingIntentHelper
                                    .makeIntentForPhoneRequiredStep(getActivity(),
                                            R.string.phone_info_subtitle_register_for_profile_edit,
                                            "REGISTER_ADD_PERSONL_INFO");
                            startActivityForResult(intent, REQUEST_CODE_MOBILE_REQUIRED_FOR_MODIFY_USER_INFO);
                            break;
                        }
                        goToPersonalInfoSetting();
                    }
                    break;
                case R.id.register_tv:
                    // Runs the login or logout flow through the ChildLockDialog gate in
                    // showSafeMode.
                    showSafeMode();
                    break;
                case R.id.share_us_tv:
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("Type", "share");
                    AmplitudeTracker.getInstance().logEventWithProperties("Setting Action", map2);
                    doShareAction();
                    break;
                case R.id.to_market:
                    if (isAdded()) {
                        Map<String, Object> map3 = new HashMap<>();
                        map3.put("Type", "review");
                        AmplitudeTracker.getInstance().logEventWithProperties("Setting Action", map3);
                        // On those devices the vendor store is tried first, and the generic market
                        // opens if openSamsungStore returns false.
                        if (DeviceUtil.isSamsung()) {
                            if (!AppUtils.openSamsungStore(getActivity(), "com.alvetro.niuwa")) {
                                AppUtils.openMarket(getActivity());
                            }
                        } else {
                            AppUtils.openMarket(getActivity());
                        }
                    }
                    break;
                case R.id.check_new_tv:
                    doCheckNew();
                    break;
                case R.id.tv_login:
                    goToTvLogin();
                    break;
                case R.id.action_back:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.device_management:
                    AmplitudeTracker.getInstance().logEvent("Device Management Click");
                    // Unlike the other rows, this one has no isAdded guard before it calls
                    // getActivity.
                    Intent intent = new Intent(getActivity(), DeviceManagementActivity.class);
                    getActivity().startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns early when the share dialog is already added and visible, so repeated taps do not
     * stack dialogs.
     */
    private void doShareAction() {
        FragmentManager manager = getChildFragmentManager();
        ShareDialogFragment shareDialogFragment = ShareDialogFragment.findOrCreateFragment(manager);
        if (shareDialogFragment.isAdded() && !shareDialogFragment.isHidden()) {
            return;
        }
        shareDialogFragment.setData("", "推荐一个英语启蒙应用!", "随时随地创造英语氛围，帮助不同程度的爸妈们" +
                        "轻松完成宝贝的英语启蒙。",
                "http://a.app.qq.com/o/simple.jsp?pkgname=com.alvetro.niuwa",
                3);
        shareDialogFragment.show(manager);
    }

    private void unRegisterReceiver() {
        if (getActivity() != null && mDownloadReceiver != null) {
            try {
                // Exceptions from unregistering are swallowed, for example when the receiver was
                // never registered, and the field is still cleared afterwards.
                getActivity().unregisterReceiver(mDownloadReceiver);
            } catch (Exception e) {

            }
            mDownloadReceiver = null;
        }
    }

    private void doCheckNew() {
        // Uses the same show check as elsewhere: it shows unless the dialog is added and hidden.
        ProgressDialog progressDialog = ProgressDialog.getInstance(getFragmentManager());
        if (progressDialog != null && (!progressDialog.isAdded() || !progressDialog.isHidden())) {
            progressDialog.showIfNotShown(getFragmentManager());
        }
        // The config request runs on the io scheduler and delivers to the main thread. onError
        // only dismisses the progress dialog, with no message to the user.
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getGlobe(AppConfig.appCode,
                        DeviceUtil.getAppVersionCode()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<GlobeTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNext(GlobeTemplate t) {
                        if (t != null) {
                            progressDialog.dismissAllowingStateLoss();
                            // An update is offered only when the server's android_ver is greater
                            // than the installed version code. For example, 120 against 118 shows
                            // the dialog, while 118 against 118 shows the up-to-date message.
                            if (t.data.android_ver > VersionChecker.getInstance().getVersionCode()) {
                                String url = "";
                                // only the first channel's link is used
                                for (GlobeTemplate.AllChannelData f : t.data.channelUrls) {
                                    url = f.chl_download_link;
                                    break;
                                }
                                if (!TextUtils.isEmpty(url) && isAdded()) {
                                    showUpdateDialog(url);
                                }
                            } else {
                                if (isAdded()) {
                                    SystemMsgService.showMessage("当前已是最新版本");
                                }
                            }
                        }
                    }

                }));

    }

    private void checkNetwork(final String url) {
        // If non-Wi-Fi downloads are not yet allowed and the device is on mobile data, the user is
        // asked first. Choosing play sets the static flag, so later calls skip the prompt for the
        // rest of the process.
        if (!MyApplication.ApkResNoneWifiDownloadEnable) {
            int type = NetworkUtil.getNetworkType(getActivity());
            if (type == NetworkUtil.NETWORK_MOBILE) {
                networkDlg = DownloadNetworkDialog.getInstance(getChildFragmentManager());
                networkDlg.showDialog(getFragmentManager());
                networkDlg.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the network dialog's buttons (DownloadNetworkDialog), as in MainActivity
                        switch (view.getId()) {
                            case R.id.cancel_btn:
                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;
                            case R.id.play_btn:
                                MyApplication.ApkResNoneWifiDownloadEnable = true;
                                download(url);
                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;
                        }
                    }
                });
            } else {
                download(url);
            }
        } else {
            download(url);
        }
    }

    /**
     * Uses the same 90%-width layout as the logout dialog. Confirm closes the dialog and then runs
     * the network check.
     */
    private void showUpdateDialog(final String url) {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.app_update_dialog);
        int screenWidth = DeviceUtil.getScreenWidth();
        int width = 9 * screenWidth / 10;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                checkNetwork(url);
            }
        });
        // Exceptions thrown by show are logged instead of propagated.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            JlglLog.logErrorWithThrowable(TAG, "Error on show dialog.", e);
        }
    }

    private void download(String url) {
        String filePath = StorageDirs.getApkDir(MyApplication.getContext())
                .getAbsolutePath();
        JlglLog.logInfo(TAG, "filePath = %s", filePath);
        File f = new File(filePath);
        // Makes sure the APK directory exists before the service writes into it.
        FileUtils.checkAndCreateFile(f, true);
        JlglLog.logInfo(TAG, "upgrade apk Url = %s", url);
        Intent mServiceIntent = new Intent(MyApplication.getContext(), DownloadService.class);
        mServiceIntent.setAction(DownloadService.SERVICE_ACTION);
        mServiceIntent.putExtra("type", 6);
        // The id is the MD5 of the URL, so requests for the same URL share one id.
        mServiceIntent.putExtra("_id", StringUtils.md5(url));
        mServiceIntent.putExtra("url", url);
        // Download type 2 is the value every mDownloadInterface callback filters on, so progress
        // and completion for this request reach this fragment.
        mServiceIntent.putExtra("download_type", 2);
        mServiceIntent.putExtra("path", filePath);
        try {
            // Failures to start the service are passed to CrashReporter instead of being thrown.
            MyApplication.getContext().startService(mServiceIntent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Subscribes to LoginEvent on the app event bus and dispatches on its type to the start,
     * success and failure handlers; unknown types are ignored and stream errors are logged.
     */
    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(
                LoginEvent.class).subscribe(new Action1<LoginEvent>() {
            @Override
            public void call(LoginEvent loginSucceedEvent) {
                JlglLog.logInfo(TAG, "login received, LoginEvent = %s", loginSucceedEvent);
                switch (loginSucceedEvent.type) {
                    case 4097:
                        onLoginSucceed();
                        break;
                    case 4098:
                        onLoginFailed();
                        break;
                    case 4096:
                        onLogining();
                        break;
                    default:
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                JlglLog.logWarnWithThrowable(TAG, "error", throwable);
            }
        }));
    }

    /**
     * Dismisses the login progress dialog if it is added and resets clickId to -1.
     */
    public void onLoginSucceed() {
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
        clickId = -1;
    }

    /**
     * Does the same cleanup as onLoginSucceed, so the screen returns to idle after either outcome.
     */
    public void onLoginFailed() {
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
        clickId = -1;
    }

    public void onLogining() {
        // Each login-start event fetches the dialog again and shows it unless it is added and
        // hidden.
        progressDlg = ProgressDialog.getInstance(getChildFragmentManager());
        if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
            progressDlg.showIfNotShown(getFragmentManager());
        }
    }

    /**
     * Holds the id of the last clicked view, or -1 after a login result.
     */
    private int clickId;

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses any login progress dialog still up when the screen returns to the foreground.
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
        // The red dot stays visible until PREFS_SETTING_MANAGEMENT is true; both branches set the
        // result.
        boolean isManagement = PreferenceHelper.getBoolean("PREFS_SETTING_MANAGEMENT", false);
        int visible = View.GONE;
        if (isManagement) {
            visible = View.GONE;
        } else {
            visible = View.VISIBLE;
        }
        mParent.findViewById(R.id.device_management_red_dot).setVisibility(visible);
    }

    /**
     * The last formatted size from the cache manager, read by reportCleanCacheAmplitude.
     */
    private String mTotalSize;

    @Override
    public void updateTotalSizeTextView(String str) {
        mTotalSize = str;
        // Stores the string for analytics and shows it in the cleaning row.
        mCleanCacheTv.setText(str);
    }

    @Override
    public void endOfDeleteCacheFile() {
        // Ends a clean: the loading dialog is dismissed, the label is reset to "0 MB" without
        // recalculating, and a success toast is shown.
        mLoadingProgress.dismiss();
        mCleanCacheTv.setText("0 MB");
        Toast.makeText(getActivity(), "清理成功", Toast.LENGTH_LONG).show();
    }

    /**
     * Bound in initUI; the device_management click case opens DeviceManagementActivity.
     */
    private View mDeviceManagement;
}
