/*
 * Hosts the app's main three-tab screen and coordinates start-up around it. onCreate registers
 * connectivity, screenshot and local-server hooks, then passes the launch intent through
 * onNewIntent. An instance that only forwards a deep link, or that duplicates a launcher start,
 * finishes early and skips the teardown in onDestroy. MainView callbacks such as newStart,
 * updateStart and normalStart lead through onboarding checks to showHomeView. showHomeView
 * inflates the home layout once and builds a FragmentTabHost whose fragment tags are the tab
 * indices. Red-dot, treasure and update requests are queued on MainHandler, which keeps retrying
 * until the tab host exists.
 */
package com.alvetro.niuwa.module.mainentrance;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.FragmentCommunicator;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.DownloadNetworkDialog;
import com.alvetro.niuwa.common.dialog.DownloadProgressDialog;
import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.GenericNotifyFragment;
import com.alvetro.niuwa.common.util.GenericNotifyFragment.CallBack;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.MainMaskView;
import android.support.v4.app.FragmentTabHost;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.launch.LaunchTimer;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.play.PlayListManager;
import com.alvetro.niuwa.logic.play.PlaybackManager;
import com.alvetro.niuwa.logic.review.RateManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.GiftEvent;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.screenshot.ScreenShotListener;
import com.alvetro.niuwa.logic.screenshot.ScreenShotMonitor;
import com.alvetro.niuwa.logic.splash.SplashCache;
import com.alvetro.niuwa.logic.progress.BulkProgressStore;
import com.alvetro.niuwa.logic.screenshot.CurrentActivityHolder;
import com.alvetro.niuwa.module.LocalServer.CoreService;
import com.alvetro.niuwa.module.LocalServer.ServerStatusReceiver;
import com.alvetro.niuwa.module.babyintiation.BabyInitiationMainFragment;
import com.alvetro.niuwa.module.babyintiation.helper.PreloadHelper;
import com.alvetro.niuwa.module.bindwechat.BindWechatActivity;
import com.alvetro.niuwa.module.discovery.fragment.DiscoveryFragment;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mainentrance.presenter.MainPresenter;
import com.alvetro.niuwa.module.mainentrance.presenter.MainView;
import com.alvetro.niuwa.module.mainentrance.utils.DialogChain;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.fragment.SettingPageFragment;
import com.alvetro.niuwa.module.splash.SplashViewActivity;
import com.alvetro.niuwa.module.story.helpers.AngryModeHelper;
import com.alvetro.niuwa.module.videofav.VideoFavClient;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;
import com.alvetro.niuwa.receivers.JPushReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.sobot.chat.SobotApi;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements
        FragmentCommunicator, PrepareInteractResView.CallBack,
        MainView, JPushReceiver.NotifyListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Order and length drive the tab bar: initHomeUI creates one tab per entry and tags it with
     * its index, and the last index (length minus one, here 2) is the settings tab that the
     * red-dot and my-page checks address.
     */
    private static final int[] TAB_ICONS = new int[]{R.drawable.bottom_nav_home,
            R.drawable.bottom_nav_forum,
            R.drawable.bottom_nav_other
    };
    /**
     * Window in milliseconds for the double back-press exit: a second press within 2000 ms of the
     * shown hint finishes the activity.
     */
    private static final int MAX_WAIT_TIME = 2000;

    public static final String ARGUMENT_IS_FROM_LOGOUT = "ARGUMENT_IS_FROM_LOGOUT";
    /**
     * When this extra is true on the activity's intent, tryToShowHome sends a logged-out or
     * baby-less user to sign-in rather than add-baby; goSignIn also passes it on to the onboarding
     * screen.
     */
    public static final String ARGUMENT_RE_LOGIN = "ARGUMENT_RE_LOGIN";

    /**
     * Delay in milliseconds between a tab switch and its analytics report; mCurrentPos changes at
     * once and the report follows.
     */
    private static final int REPORT_DELAY_TIME = 500;

    /**
     * Message codes for MainHandler. None of them is 0, so Runnables posted on the same handler,
     * whose what is 0, fall through to its default branch.
     */
    private static final int MSG_SHOW_MIGRATION_DLG = 0x1002;
    private static final int MSG_HIDE_MIGRATION_DLG = 0x1003;
    private static final int MSG_SHOW_H5_SHARE_DLG = 0x1004;
    private static final int MSG_HIDE_H5_SHARE_DLG = 0x1005;
    private static final int MAX_SHARE_DLG_COUNT = 2;
    private static final int MSG_SHOW_UPDATE_DLG = 0x1000;
    private static final int MSG_SHOW_TREASURE = 0x100A;
    private static final int MSG_SHOW_SETTING_TAB_RED_DOT = 0x1001;
    private static final int MSG_SHOW_SETTING_MSG_DOT = 0x1007;
    private static final int MSG_SHOW_RECOMMEND_RED_DOT = 0x1008;
    private static final int MSG_SHOW_SETTING_FEEDBACK_RED_DOT = 0x1009;

    /**
     * Shared by all instances; the back key clears it when it pops a back-stack entry whose name
     * contains UnitFragment.
     */
    public static boolean S_IS_SUB_COURSE_VISIBLE = false;
    /**
     * Public flags holding the last requested state: bind-mobile from showBindMobile, voucher dot
     * from showVoucherRedDot, feedback dot from checkFaqUnRead, and notification dot set by
     * showRedDot and cleared by hideRedDot. This class only writes them.
     */
    public boolean shouldBindMobile;
    public boolean shouldVoucherShowRedDot;
    public boolean shouldFeedBackShowRedDot;
    public boolean shouldRecvNotifShowRedDot;

    private ViewGroup mRootContainer;   //根目录布局
    private FrameLayout mMaskContainer;
    /**
     * Set by resiterLocalServer; startServer and stopServer both use it, so that method has to run
     * first.
     */
    private Intent mService;
    private ServerStatusReceiver mReceiver;
    private IntentFilter mNetworkFilter;
    /**
     * Created in initHomeUI, so progress and completion calls do nothing with it until the home
     * view has been inflated.
     */
    private DownloadProgressDialog dpdlgFragment;

    private ScreenShotMonitor ssReceiver;
    /**
     * Guards the logout event (code 4176): a repeat that ClickManager reports as a fast click does
     * not run returnToMain and clear user data again.
     */
    private ClickManager manager = new ClickManager();
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    long lastTime;
    private Dialog updateDialog, migrationDlg;
    private BaseNoticeDialog networkDlg;
    private AngryModeHelper mAngryModeHelper;

    /**
     * Limits showUpdateDialog to one dialog per activity instance.
     */
    private boolean hasShowThisSession;
    /**
     * While true, MainHandler postpones the update dialog in one-second steps.
     */
    private boolean isAddBabyDlgShowing = false;
    private String mShowAcquireCourse;

    /**
     * Holds the last device-limit page built by generateFragment.
     */
    public GenericNotifyFragment mGenericNotifyFragment;

    private MainPresenter mPresenter;

    public static final int REACH_DEVICE_NUM_FLAG = 426;
    public static final int MAX_DEVICE_NUM_FLAG = 427;
    public static final int REQUEST_CODE_ADD_BABY = 8449;
    public static final int REQUEST_CODE_LOGIN = 8450;
    public static final int REQUEST_CODE_FULLFILL_PHONE = 8451;


    /**
     * Null until showHomeView inflates the home layout; MainHandler treats this null as its signal
     * to keep retrying.
     */
    FragmentTabHost mTabHost;
    private FragmentManager mFragmentManager;
    private View mMask; //初始化的MAIN mask

    /**
     * Set from the restored state; within this class it is read only by the onResume log.
     */
    boolean killed;

    /**
     * 本地server 退出事件响应方法
     */
    public void stopServer() {
        // mService is assigned in resiterLocalServer, which must run before this call.
        stopService(mService);
    }

    /**
     * 本地server 注册事件响应方法
     */
    public void resiterLocalServer() {
        // The status receiver is registered before the service starts and is released by
        // unRegisterReceiver in onDestroy.
        mReceiver = new ServerStatusReceiver(this);
        mReceiver.register();
        mService = new Intent(this, CoreService.class);
        startServer("[MainActivity],mainactivity");
    }

    /**
     * 启动本地server 入口函数
     */
    public void startServer(String source) {
        // A failed start is logged and recorded by clearing MyApplication.initLocalServer instead
        // of propagating to onCreate.
        try {
            JlglLog.logInfo(ServerStatusReceiver.TAG, "MainActivity StartServer....");
            startService(mService);
        } catch (Exception e) {
            MyApplication.initLocalServer = false;
            JlglLog.logError(TAG, "startServer fail:%s", e.toString());
        }
    }

    /* get the current mFragment.
     * Judge the mFragment type is YzH5Fragment.
     * Set the current mFragment share prefix
     */
    @Override
    public void setYouzanSharePrefix(ArrayList<String> prefixs) {
        // The loop keeps the last YzH5Fragment in the list, and the prefixes are set only if that
        // fragment is still added; with none found the call does nothing.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        Fragment fragment = null;
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f instanceof YzH5Fragment) {
                    fragment = f;
                }
            }
        }

        if (fragment != null && fragment.isAdded()) {
            ((YzH5Fragment) fragment).setShareprefix(prefixs);
        }
    }

    /**
     * 销毁广播
     */
    private void unRegisterReceiver() {
        // Null-checked because mReceiver exists only after resiterLocalServer has run in onCreate.
        if (mReceiver != null) {
            mReceiver.unRegister();
        }
    }

    /**
     * Every save of instance state marks the activity as killed; onRestoreInstanceState reads the
     * flag back into the killed field.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Add the boolean value to restore the activity
        outState.putBoolean("killed", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        killed = savedInstanceState.getBoolean("killed");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 初始化沉浸式状态栏
     */
    private void smoothSwitchScreen() {
        // Pads the content view by the platform status_bar_height dimension and lets the window
        // lay out under the status bar, so content starts just below the bar instead of under it.
        ViewGroup contentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(id);
        contentView.setPadding(0, statusBarHeight, 0, 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logInfo(TAG, "MainActivity onCreate");

        // A second instance started for a VIEW intent while ActivityStack already holds a
        // MainActivity only routes the deep link and finishes. onCreateFinish tells onDestroy to
        // skip the full teardown, and this instance is never added to ActivityStack.
        if (!isTaskRoot() && ActivityStack.getInstance().hasMainActivity() && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            onCreateFinish = true;
            String link = UrlRouter.getDeepLink(getIntent());
            if (!TextUtils.isEmpty(link)) {
                UrlRouter.handleDeepLink(link);
            }
            UrlRouter.route(getIntent(), this, getSupportFragmentManager());
            finish();
            return;
        } else {
            ActivityStack.getInstance().addActivity(this);
        }

        // These run before the launcher duplicate check below, so a duplicate launcher instance
        // still checks video favourites, logs App Open and sets the channel property.
        VideoFavClient.getInstance().checkReportVideoFavToServer();
        reportOpen();

        AmplitudeTracker.getInstance().setUserProperty("apk channel", AppConfig.appCode);

        // A launcher MAIN intent on an instance that is not the task root finishes at once with
        // onCreateFinish set, even though it was already added to ActivityStack.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                onCreateFinish = true;
                finish();
                return;
            }
        }
        // Resets the dialog queue that showUpdateDialog feeds; onDestroy resets it again.
        DialogChain.init();

        // The monitoring helper exists only when logging is enabled; onResume starts it and
        // onPause stops it.
        if (AppConfig.loggingEnabled) {
            mAngryModeHelper = new AngryModeHelper(this);
        }
        BulkProgressStore.getInstance().load();
        // The handler is created before the presenter and before the onNewIntent call below, since
        // their callbacks post to it.
        mHandler = new MainHandler(this);
        mNetworkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mConnReceiver, mNetworkFilter);
        mPresenter = new MainPresenter(this);
        MobclickAgent.onEvent(this, "Start View");
        setContentView(R.layout.activity_main);

        mRootContainer = (ViewGroup) findViewById(R.id.root_container);
        mMask = findViewById(R.id.main_activity_mask);
        // Setting a click listener makes the mask clickable, so while toggleMask shows it, taps
        // stop here instead of reaching the views below.
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JlglLog.logInfo(ServerStatusReceiver.TAG, "show main activity mask");
            }
        });
        //初始化移动端server
        resiterLocalServer();
        JlglLog.logInfo(ServerStatusReceiver.TAG, "begin of start service");

        //监听截屏事件
        registerScreenShot();
        // onNewIntent is called directly, so the launch intent gets the same version check,
        // presenter registration and deep-link routing as later intents.
        onNewIntent(getIntent());
        // The splash screen is skipped when the launch carries a deep link.
        if (TextUtils.isEmpty(UrlRouter.getDeepLink(getIntent()))) {
            showSplash();
        }
    }

    /**
     * mask开关
     *
     * @param isShow
     */
    public void toggleMask(boolean isShow) {
        mMask.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    private void showSplash() {
        // A splash needs a logged-in user and a cached splash whose image file is still on disk;
        // otherwise nothing is shown.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        HomeTemplate.DataBean.Splash splash = SplashCache.getAvailableSplash(this);
        if (splash != null && !TextUtils.isEmpty(splash.path) && new File(splash.path).exists()) {
            SplashViewActivity.startActivity(this, splash);

        }
    }

    private void reportOpen() {
        // Worked example: a hot-start timing of 300, a last cold start of 1200 and a last hot
        // start of 300 give IndexTime 300 + 1200 - 300 = 1200. A negative timing result is counted
        // as 0.
        long hotStart = LaunchTimer.stopTiming("hot_start");
        if (hotStart < 0) {
            hotStart = 0;
        }
        //打开启动时间
        long indexTime = hotStart + LaunchTimer.lastColdStartTime - LaunchTimer.lastHotStartTime;
        Map<String, Object> map = new HashMap<>();
        map.put("IndexTime", indexTime);
        AmplitudeTracker.getInstance().logEventWithProperties("App Open", map);
    }

    private void showUpdateDialog(final Bundle bundle) {
        // Only the first update request in an activity instance builds a dialog; later requests
        // return here.
        if (hasShowThisSession) {
            return;
        }
        hasShowThisSession = true;
        final String link = bundle.getString("UPGRADE_LINK");
        ArrayList<String> whatsNew = bundle.getStringArrayList("UPGRADE_WHATSNEW");
        updateDialog = new Dialog(this, R.style.FullScreenDialog);
        updateDialog.getWindow().getAttributes();
        updateDialog.setContentView(R.layout.upgrade_dialog);
        int width = (int) getResources().getDimension(R.dimen.popup_width);
        updateDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateDialog.setCancelable(true);
        updateDialog.setCanceledOnTouchOutside(true);
        // Entry 0 of whatsNew is the title and entries from 1 on become numbered lines. Example:
        // Title, Faster, Fixes gives the title Title and the content 1、Faster and 2、Fixes, each
        // followed by a blank line.
        if (whatsNew != null) {
            TextView update_title = (TextView) updateDialog.findViewById(R.id.title);
            update_title.setText(whatsNew.get(0));
            TextView dlg_content = (TextView) updateDialog.findViewById(R.id.content);
            // Scrolling movement lets long release notes scroll inside the text view.
            dlg_content.setMovementMethod(ScrollingMovementMethod.getInstance());

            StringBuilder content = new StringBuilder();
            for (int i = 1; i < whatsNew.size(); i++) {
                final String item = whatsNew.get(i);
                content.append(i).append("、").append(item).append("\n\n");
            }
            dlg_content.setText(content.toString());
        }

        View update_cancel = updateDialog.findViewById(R.id.cancel);
        update_cancel
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       updateDialog.dismiss();
                    }
                });
        View confirm = updateDialog.findViewById(R.id.confirm);
        // Confirm runs the network check before dismissing; on mobile data that check may open a
        // second dialog.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetwork(link);
                updateDialog.dismiss();
            }
        });
        // The dialog is not shown here; it is queued in DialogChain under UPDATE_DIALOG. Its
        // dismissal moves the chain on only while the home tab, position 0, is current.
        try {
            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getCurrentPos() == 0) {
                        DialogChain.notifyDialogDismiss("UPDATE_DIALOG");
                    }

                }
            });
            DialogChain.addDialogToChain(updateDialog, "UPDATE_DIALOG");
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show updateDialog.", e);
        }
    }

    private void registerScreenShot() {
        // The callback posts to mHandler, so the listener runs on the main thread. The target is
        // whatever activity CurrentActivityHolder reports when the screenshot happens, not
        // necessarily this one, and it is skipped unless it implements ScreenShotListener.
        ssReceiver = new ScreenShotMonitor(this);
        ssReceiver.setListener(new ScreenShotMonitor.ScreenShotCallback() {
            @Override
            public void onScreenShot(final String path) {
                final Activity activity = CurrentActivityHolder.getInstance().getActivity();
                if (activity instanceof ScreenShotListener) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScreenShotListener) activity).onScreenShot(path);
                        }
                    });
                }
            }
        });
        ssReceiver.startObserving();
    }

    private void checkNetwork(final String link) {
        // Unless the process-wide ApkResNoneWifiDownloadEnable flag is set, a mobile network
        // asks before upgrading. Confirming sets the flag for the rest of the process; cancelling
        // clears it.
        if (!MyApplication.ApkResNoneWifiDownloadEnable) {
            // On mobile data the upgrade waits for the dialog's play button; on any other network
            // type it starts at once.
            if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_MOBILE) {
                networkDlg = DownloadNetworkDialog.getInstance(getSupportFragmentManager());
                networkDlg.showDialog(getSupportFragmentManager());
                networkDlg.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.cancel_btn:
                                MyApplication.ApkResNoneWifiDownloadEnable = false;

                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;

                            case R.id.play_btn:
                                MyApplication.ApkResNoneWifiDownloadEnable = true;

                                mPresenter.doAppUpGrade(link);

                                if (networkDlg != null && networkDlg.isAdded()) {
                                    networkDlg.dismissAllowingStateLoss();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
            } else {
                mPresenter.doAppUpGrade(link);
            }
        } else {
            mPresenter.doAppUpGrade(link);
        }
    }

    /**
     * app  tab是否显示红点
     * @param canShowRedDot
     */
    public void showIndicatorRedDot(boolean canShowRedDot) {
        JlglLog.logVerbose(TAG, "[showRedDot]");
        // The dot sits on the last tab, which initHomeUI builds for SettingPageFragment; before
        // the home view exists mTabHost is null and the call does nothing.
        if (mTabHost != null) {
            ImageView red_dot = (ImageView) mTabHost.getTabWidget().
                    getChildTabViewAt(TAB_ICONS.length - 1).findViewById(R.id.bottom_tab_red_dot);
            if (red_dot != null) {
                red_dot.setVisibility(canShowRedDot ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     *分享红点方法
     * @param isTabIndicatorRedDotNeeded
     */
    public void showIndicatorRecRedDot(boolean isTabIndicatorRedDotNeeded) {
    }

    /***
     * 点击BabyInitiationMainFragment的setting icon，展示消息红点
     *
     * @param isDotNeeded
     */
    public void showFragmentMessageDot(boolean isDotNeeded) {
        // Tag 0 is the home tab's fragment because initHomeUI tags tabs by index. If that fragment
        // is not there yet, a retry goes through showSettingMessageRedDot a second later, and the
        // handler keeps deferring it until the tab host exists.
        if (mFragmentManager != null) {
            Fragment babyInitFragment = mFragmentManager.findFragmentByTag(String.valueOf(0));
            if (babyInitFragment instanceof BabyInitiationMainFragment) {
                ((BabyInitiationMainFragment) babyInitFragment).showMessageNotice(isDotNeeded);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(this);
                        showSettingMessageRedDot();
                    }
                }, 1000);
            }
        }
    }

    /**
     * 设置页面是否展示反馈红点
     *
     * @param isFeedBackNeeded
     */
    public void showFragmentFeedBackDot(boolean isFeedBackNeeded) {
        if (mFragmentManager != null) {
            // Looks up the last tab's tag, the settings page; if that fragment has not been
            // created, the request is dropped.
            Fragment babyInitFragment = mFragmentManager.findFragmentByTag(String.valueOf(TAB_ICONS.length - 1));
            if (babyInitFragment instanceof SettingPageFragment) {
                ((SettingPageFragment) babyInitFragment).showFeedBackRedDot(isFeedBackNeeded);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JlglLog.logDebug(TAG, " [onPause]");
        // Mirrors onResume: while paused, push notifications no longer reach onNotifyReceived.
        JPushReceiver.removeNotifyListener(this);
        MobclickAgent.onPause(this);
        if (mAngryModeHelper != null) {  //for debug
            mAngryModeHelper.stopMonitoring();
        }

    }

    /**
     * True only for instances that finished early in onCreate.
     */
    private boolean onCreateFinish;

    @Override
    protected void onDestroy() {
        // An instance that finished early in onCreate never registered mConnReceiver or its
        // status receiver. Running the full teardown would unregister receivers it never
        // registered, and finishAll would close the existing MainActivity it routed to.
        if (onCreateFinish) {
            super.onDestroy();
            return;
        }

        // ActivityStack.finishAll runs before super.onDestroy and before any receiver or presenter
        // is released.
        AmplitudeTracker.getInstance().logEvent("App Close");
        ActivityStack.getInstance().finishAll();
        super.onDestroy();
        PlaybackManager.getInstance().release();
        PlayListManager.getInstance().clearChannels();
        mPresenter.unRegisterAll();
        unregisterReceiver(mConnReceiver);
        JlglLog.logDebug(TAG, " [onDestroy]");
        unRegisterReceiver();
        // Drops pending handler retries and delayed runnables so none of them runs against the
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mPresenter != null) {
            mPresenter.releaseRef();
        }
        RateManager.getInstance(this).release();
        if (ssReceiver != null) {
            ssReceiver.stopObserving();
        }
        // Launch timing and the dialog queue are reset so the next main screen starts from a clean
        // state.
        LaunchTimer.reset();
        DialogChain.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JlglLog.logDebug(TAG, " [onResume] killed = %b", killed);
        // Registered on every resume and removed in onPause, so notifications reach
        // onNotifyReceived only while this screen is in the foreground.
        JPushReceiver.addNotifyListener(this);
        MobclickAgent.onResume(this);
        JlglLog.logDebug(TAG, "current channel = %s", AppConfig.appCode);
        // Globe data is requested again on every resume, not just once at start.
        mPresenter.requestGlobe();
        if (mAngryModeHelper != null) {  //for debug
            mAngryModeHelper.startMonitoring();
        }

        checkFaqUnRead();
        reportDayActive();
    }

    private void reportDayActive() {
        // The default of 0 is the epoch, so the first run always logs. Example: last active at
        // 23:50 yesterday and now at 00:10 today are different days in the default time zone, so
        // Day Active is logged and the time is saved; another resume the same day logs nothing.
        long lastActive = PreferenceHelper.getLong("LAST_ACTIVE_TIME", 0L);
        long now = System.currentTimeMillis();
        if (!DateUtils.isSameDay(new Date(lastActive), new Date(now))) {
            AmplitudeTracker.getInstance().logEvent("Day Active");
            PreferenceHelper.putLongSync("LAST_ACTIVE_TIME", now);
        }
    }

    private void checkFaqUnRead() {
        // The unread count is read on an io thread and handled on the main thread. A positive
        // count sets the feedback flag and asks for both the settings tab dot and the feedback
        // dot. Zero clears the flag and the feedback dot but leaves the tab dot as it is.
        Observable
                .create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        int n = SobotApi.getUnreadMsg(MyApplication.getContext());
                        subscriber.onNext(n);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (integer > 0) {
                            shouldFeedBackShowRedDot = true;
                            showSettingTabRedDot();
                            showSettingFeedBackRedDot(true);
                        } else {
                            shouldFeedBackShowRedDot = false;
                            showSettingFeedBackRedDot(false);
                        }
                    }
                });
    }

    @Override
    public void showVoucherRedDot(boolean hasVoucher) {
        // The flag is kept even when the settings fragment is absent. A voucher also raises the
        // settings tab dot; having no voucher does not hide it.
        shouldVoucherShowRedDot = hasVoucher;
        if (mFragmentManager != null) {
            Fragment settingFragment = mFragmentManager.findFragmentByTag(String.valueOf(TAB_ICONS.length - 1));
            if (settingFragment instanceof SettingPageFragment) {
                ((SettingPageFragment) settingFragment).showVoucherRedDot(hasVoucher);
            }
        }
        if (hasVoucher) {
            showSettingTabRedDot();
        }
    }

    /**
     * Registered in onCreate for connectivity broadcasts. Only the primary network info is used,
     * and each broadcast reporting it connected triggers a bulk tracking report.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            if (networkInfo.isConnected()) {
                mPresenter.reportBulkTrack();
            }
        }
    };

    @Override
    public void showBindMobile(boolean needBind) {
        shouldBindMobile = needBind;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so later getIntent calls, such as the re-login check in
        // tryToShowHome, see this intent.
        setIntent(intent);
        // The version check and presenter registration run for every intent, including the one
        // passed in from onCreate.
        mPresenter.checkVersion();
        mPresenter.registerAll();
        String link = UrlRouter.getDeepLink(intent);
        if (!TextUtils.isEmpty(link)) {
            UrlRouter.handleDeepLink(link);
        }
        UrlRouter.route(intent, this, getSupportFragmentManager());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private View generateBottomBarItem() {
        // Builds one bottom tab cell: a square icon as tall as the bar, centred in the cell, and a
        // small dot pinned to the icon's top-right corner with 4 dp top and right margins. The two
        // view ids let getTabView and showIndicatorRedDot find these parts later.
        int height = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);

        RelativeLayout container = new RelativeLayout(this);
        container.setMinimumHeight(height);
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                height);

        ImageView iconView = new ImageView(this);
        iconView.setId(R.id.bottom_tab_icon);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        containerLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        containerLp.height = height;
        containerLp.width = height;
        container.addView(iconView, containerLp);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView dot = new ImageView(this);
        dot.setId(R.id.bottom_tab_red_dot);
        dot.setImageResource(R.drawable.message_dot_small);

        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.bottom_tab_icon);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.bottom_tab_icon);
        layoutParams.setMargins(0, DensityUtils.dp2px(4.0F), DensityUtils.dp2px(4.0F), 0);

        container.addView(dot, layoutParams);

        return container;
    }

    private View getTabView(int idx, int iconId) {
        View view = generateBottomBarItem();
        ImageView imageLogo = (ImageView) view.findViewById(R.id.bottom_tab_icon);
        ImageView imageRed = (ImageView) view.findViewById(R.id.bottom_tab_red_dot);
        // Each tab starts with its dot hidden, and the view tag stores the tab index.
        imageRed.setVisibility(View.GONE);
        imageLogo.setImageResource(iconId);

        view.setTag(idx);
        return view;
    }

    private void initHomeUI() {
        mFragmentManager = getSupportFragmentManager();
        // The download progress dialog exists only from this point on.
        dpdlgFragment = DownloadProgressDialog.getInstance(mFragmentManager);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        if (mTabHost.getChildCount() > 0) {
            mTabHost.clearAllTabs();
        }
        int len = TAB_ICONS.length;
        for (int i = 0; i < len; i++) {
            // Tab tags are 0, 1 and 2; FragmentTabHost uses them as fragment tags, which every
            // findFragmentByTag(String.valueOf(index)) in this class relies on.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i).setIndicator(getTabView(i, TAB_ICONS[i]));
            switch (i) {
                case 0:
                    mTabHost.addTab(tabSpec, BabyInitiationMainFragment.class, null);
                    break;
                case 1:
                    mTabHost.addTab(tabSpec, DiscoveryFragment.class, null);
                    break;
                case 2:
                    mTabHost.addTab(tabSpec, SettingPageFragment.class, null);
                default:
                    break;
            }

            // getChildAt(i) matches the tab just added because tabs are added in index order.
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bottom_bar);
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                try {
                    // The tag is parsed back to the index; mCurrentPos updates at once while the
                    // analytics report waits REPORT_DELAY_TIME. A non-numeric tag throws and is
                    // only logged.
                    final int index = Integer.valueOf(tabId);
                    mCurrentPos = index;
                    mTabHost.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTabHost.removeCallbacks(this);
                            reportToAmplitude(index);
                        }
                    }, REPORT_DELAY_TIME);
                } catch (Exception e) {
                    JlglLog.logError(TAG, e.toString());
                }
            }
        });
    }

    public void showMask(boolean isHigh) {
        // Until the mask has been dismissed once, each call adds a new mask over the tab host;
        // dismissal writes the preference that stops later calls. Nothing is added while mTabHost
        // is null.
        if (!PreferenceHelper.getBoolean("SHOW_MASK_VIEW", false)) {
            MainMaskView maskView = new MainMaskView(getContext(), isHigh);
            maskView.setOnDismissListener(new MainMaskView.DismissListener() {
                @Override
                public void onDismiss() {
                    PreferenceHelper.putBooleanAsync("SHOW_MASK_VIEW", true);
                }
            });
            if (mTabHost != null) {
                mTabHost.addView(maskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Set when the home tab is reported, so onFragmentDetached can reach it.
     */
    private BabyInitiationMainFragment mBabyInitiationMainFragment;

    private void reportToAmplitude(int currentPos) {
        // Finds the fragment by its index tag and sends the matching view report; an empty slot
        // returns quietly and any other fragment type is logged as a warning.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(currentPos));
        if (fragment instanceof BabyInitiationMainFragment) {
            mBabyInitiationMainFragment = (BabyInitiationMainFragment) fragment;
            ((BabyInitiationMainFragment) fragment).reportEnterHomeView();
        } else if (fragment instanceof DiscoveryFragment) {
            ((DiscoveryFragment) fragment).reportToAmplitde();
        } else if (fragment instanceof SettingPageFragment) {
            Map<String, Object> props = new HashMap<>();
            props.put("View", "Self");
            AmplitudeTracker.getInstance().logEventWithProperties("Profile View", props);
        } else if (fragment == null) {
            return;
        } else {
            JlglLog.logWarn(TAG, "Unkown fragment, fragment = %s", fragment.toString());
        }
    }

    /**
     * Index of the current tab, updated by tab changes and by changeTabToHome; 0 is home and
     * TAB_ICONS.length - 1 is the settings page.
     */
    private int mCurrentPos = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, for example on returning from another activity or
        // closing a dialog, the current tab is reported again.
        if (hasFocus) {
            reportToAmplitude(mCurrentPos);
        }
    }

    @Override
    public void onNotifyReceived() {
        // Notifications are ignored while no user is logged in.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        showRedDot();
    }

    @Override
    public boolean isInteractCourseFragmentVisible() {
        return true;
    }

    @Override
    public void exitCurrentSubCourse() {

    }

    @Override
    public void needRefreshData() {

    }

    @Override
    public boolean hasCoursePay() {
        return true;
    }

    @Override
    public void onFragmentDetached(String tag) {
        int i;
        // Only a tag that hashes to the case constant and also equals LevelPagerFragment maps to
        // 0; every other tag maps to -1 and is ignored.
        switch (tag.hashCode()) {
            case 0x48e7ea2f:
                if (tag.equals("LevelPagerFragment")) {
                    i = 0;
                } else {
                    i = -1;
                }
                break;
            default:
                i = -1;
                break;
        }

        switch (i) {
            case 0:
                // Skipped when the home tab has never been reported.
                if (mBabyInitiationMainFragment != null) {
                    mBabyInitiationMainFragment.onLevelSwitchExit();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean hasStop() {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the top back-stack entry if there is one, and otherwise goes to the
        // double-press exit; either way the key is consumed. A top entry whose name contains
        // LevelPagerFragment is left in place, and false is returned without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                int index = backStackEntryCount - 1;
                try {
                    FragmentManager.BackStackEntry backEntry = supportFragmentManager.getBackStackEntryAt(index);
                    if (backEntry != null) {
                        JlglLog.logDebug(TAG, "%s is exited", backEntry.getName());
                        if (backEntry.getName().contains("LevelPagerFragment")) {
                            return false;
                        }
                        if (backEntry.getName().contains("UnitFragment")) {
                            // Leaving a UnitFragment clears the shared sub-course flag before the
                            // pop.
                            S_IS_SUB_COURSE_VISIBLE = false;
                        }
                    }
                    // The pop runs synchronously; any exception in this block is only printed.
                    supportFragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                oneMoreClickExit();
            }
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void oneMoreClickExit() {
        // Example: a press at 10000 ms after a hint at 7000 ms (a gap of 3000) shows the hint
        // again and stores 10000; a press at 11500 ms (a gap of 1500) dismisses any update dialog,
        // shuts down preloading and finishes.
        long current = System.currentTimeMillis();
        if (current - lastTime >= MAX_WAIT_TIME) {
            SystemMsgService.showMessage("再按一次退出示例应用");
            lastTime = current;
        } else {
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            PreloadHelper.getInstance().shutDown();
            finish();
        }
    }

    public int getCurrentPos() {
        return mCurrentPos;
    }

    public boolean isCurrentOnMyPage() {
        // True when the settings tab, the last one, is current.
        return mCurrentPos == TAB_ICONS.length - 1;
    }

    private void showHomeView() {
        JlglLog.logVerbose(TAG, "showHomeView...");
        // The stub is found only on the first call: inflating replaces it in the layout, so later
        // calls skip tab setup and event subscription and only recheck the invite dot.
        final ViewStub stub = (ViewStub) findViewById(R.id.home_view_stub);
        if (stub != null) {
            stub.setLayoutResource(R.layout.home_view_layout);
            stub.inflate();
            initHomeUI();
            addEventObserver();
        }
        // Until the invite entry has been clicked, the settings tab shows a dot.
        if (!PreferenceHelper.getBoolean("PREFS_KEY_INVITE_CLICKED_FLAG", false)) {
            //显示tab红点
            showSettingTabRedDot();
        }
    }

    private void checkOnBoarding() {
        JlglLog.logVerbose(TAG, "checkOnBoarding...");
        UserManager userManager = UserManager.getInstance();
        // Order of checks: a logged-in user without a baby goes to add-baby; one with a baby but
        // neither a mobile number nor isWechat goes to phone completion; anyone else gets the home
        // view. A logged-out user also goes to add-baby.
        if (userManager.isLoggedIn()) {
            if (!userManager.hasBaby()) {
                goAddBaby();
            } else if (!userManager.hasMobile() && !userManager.isWechat()) {
                final Intent intent = OnBoardingIntentHelper.makeIntentForWxRegistration(this);
                startActivityForResult(intent, REQUEST_CODE_FULLFILL_PHONE);
            } else {
                showHomeView();
            }
        } else {
            goAddBaby();
        }
    }

    private void goAddBaby() {
        // Uses the same onboarding intent and request code as goSignIn, so onActivityResult
        // handles both alike.
        final Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
        startActivityForResult(intent, REQUEST_CODE_ADD_BABY);
    }

    private void goSignIn() {
        final Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
        // The only difference from goAddBaby is the re-login extra.
        intent.putExtra(ARGUMENT_RE_LOGIN, true);
        startActivityForResult(intent, REQUEST_CODE_ADD_BABY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add-baby success or cancel both try the home view and select tab 0; the close-app result
        // backs out; other results do nothing. Phone completion tries the home view whatever the
        // result, and login reruns the onboarding checks through updateStart.
        switch (requestCode) {
            case REQUEST_CODE_ADD_BABY:
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    tryToShowHome();
                    changeTabToHome();
                } else if (resultCode == OnBoardingActivity.RESULT_CODE_CLOSE_APP) {
                    onBackPressed();
                }
                break;
            case REQUEST_CODE_FULLFILL_PHONE:
                tryToShowHome();
                break;
            case REQUEST_CODE_LOGIN:
                updateStart();
                break;
            default:
                break;
        }
    }

    private void changeTabToHome() {
        if (mTabHost != null) {
            // The position is set directly as well, because TabHost does not call the change
            // listener when the tab is already current.
            mCurrentPos = 0;
            mTabHost.setCurrentTab(0);
        }
    }

    /**
     * Created in onCreate; it holds the activity only weakly.
     */
    private MainHandler mHandler;

    @Override
    public void showTreasure(GlobeTemplate.Treasure object) {
        // Routed through the handler so the gift event is posted only after the tab host exists.
        Message msg = mHandler.obtainMessage(MSG_SHOW_TREASURE);
        msg.obj = object;
        msg.sendToTarget();
    }

    private void showRealTreasure(GlobeTemplate.Treasure object) {
        EventBus.getInstance().post(new GiftEvent(object, 4129));
    }

    @Override
    public void onDataMigration() {
        // Showing and hiding the migration dialog both go through the handler, so they run on its
        // thread in the order requested.
        mHandler.sendEmptyMessage(MSG_SHOW_MIGRATION_DLG);
    }

    @Override
    public void onFinishMigration() {
        mHandler.sendEmptyMessage(MSG_HIDE_MIGRATION_DLG);
    }

    @Override
    public void onFinishUserMigration() {
        mHandler.sendEmptyMessage(MSG_HIDE_MIGRATION_DLG);
        // After the blocking dialog is hidden and a notice shown, a restart is scheduled 500 ms
        // later: an alarm 100 ms ahead relaunches MainActivity and the process is killed straight
        // away. FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same id.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SystemMsgService.showMessage("数据迁移后将重启");
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mStartActivity = new Intent(MainActivity.this, MainActivity.class);
                int mPendingIntentId = 123456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500);
    }

    public void showMigrationBlockDlg() {
        // A dialog already showing is dismissed first so only one blocking dialog exists. It
        // cannot be cancelled by back or outside taps, so in this class only
        // MSG_HIDE_MIGRATION_DLG closes it.
        if (migrationDlg != null && migrationDlg.isShowing()) {
            migrationDlg.dismiss();
        }
        migrationDlg = new Dialog(this, R.style.FullScreenDialog);
        migrationDlg.setContentView(R.layout.data_migration_dialog);
        migrationDlg.setCancelable(false);
        migrationDlg.setCanceledOnTouchOutside(false);
        try {
            migrationDlg.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show updateDialog.", e);
        }
    }

    @Override
    public void showRedDot() {
        // Sets the flag and asks the handler for the settings message dot; hideRedDot clears the
        // flag but hides no view.
        shouldRecvNotifShowRedDot = true;
        showSettingMessageRedDot();
    }

    @Override
    public void showRecommendRedDot(boolean canShow) {
        // Only true is forwarded; false changes nothing.
        if (canShow) {
            Message msg = mHandler.obtainMessage(MSG_SHOW_RECOMMEND_RED_DOT);
            msg.arg1 = 1;
            msg.sendToTarget();
        }
    }

    private void showSettingFeedBackRedDot(boolean isFeedBackNeeded) {
        // Each of these helpers only enqueues a message; the handler applies it once the tab host
        // exists.
        Message msg = mHandler.obtainMessage(MSG_SHOW_SETTING_FEEDBACK_RED_DOT);
        msg.arg1 = isFeedBackNeeded ? 1 : 0;
        msg.sendToTarget();
    }

    private void showSettingMessageRedDot() {
        Message msg = mHandler.obtainMessage(MSG_SHOW_SETTING_MSG_DOT);
        msg.arg1 = 1;
        msg.sendToTarget();
    }

    private void showSettingTabRedDot() {
        Message msg = mHandler.obtainMessage(MSG_SHOW_SETTING_TAB_RED_DOT);
        msg.arg1 = 1;
        msg.sendToTarget();
    }

    @Override
    public void hideRedDot() {
        shouldRecvNotifShowRedDot = false;
    }

    @Override
    public void handleUpdate(String download_link, ArrayList<String> whatsnew) {
        // The link is stored on the application before the dialog is queued; the dialog itself
        // appears only if the handler's checks pass.
        MyApplication.setUpgradeLink(download_link);
        Bundle params = new Bundle();
        params.putString("UPGRADE_LINK", download_link);
        params.putStringArrayList("UPGRADE_WHATSNEW", whatsnew);
        Message msg = mHandler.obtainMessage(MSG_SHOW_UPDATE_DLG);
        msg.setData(params);
        msg.sendToTarget();
    }

    @Override
    public void updateApkDownloadProgress(int percent) {
        if (dpdlgFragment != null) {
            dpdlgFragment.setProgress(percent);
        }
    }

    @Override
    public void showApkDownloadProgress() {
        // Shown only when the dialog exists and is not already added.
        if (null != dpdlgFragment && !dpdlgFragment.isAdded()) {
            dpdlgFragment.showIfNotShown(mFragmentManager);
        }

    }

    @Override
    public void apkDownloadComplete(final String path) {
        // Waits 500 ms before dismissing the progress dialog and starting the install.
        mRootContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dpdlgFragment != null) {
                    dpdlgFragment.dismissAllowingStateLoss();
                }
                AppUtils.installApk(MainActivity.this, path);
            }
        }, 500);
    }

    @Override
    public void apkDownloadFailed() {
        if (dpdlgFragment != null) {
            dpdlgFragment.dismissAllowingStateLoss();
        }
        SystemMsgService.showMessage("网络不给力，请稍后再试");
    }

    @Override
    public void newStart() {
        // Records the channel and then runs the onboarding checks; updateStart runs the same
        // checks without the channel property.
        reportStartApkChannel();
        checkOnBoarding();
    }

    private void reportStartApkChannel() {
        AmplitudeTracker.getInstance().setUserProperty("Start Apk Channel", AppConfig.appCode);
    }

    @Override
    public void updateStart() {
        checkOnBoarding();
    }

    @Override
    public void normalStart() {
        JlglLog.logVerbose(TAG, "normalStart...");
        tryToShowHome();
    }

    private void tryToShowHome() {
        UserManager userManager = UserManager.getInstance();
        // A user without a login or a baby is sent to onboarding, but showHomeView still runs, so
        // the home tabs are built behind that screen. The re-login extra on the current intent
        // picks sign-in over add-baby.
        if (!userManager.isLoggedIn() || !userManager.hasBaby()) {
            if (getIntent().getBooleanExtra(ARGUMENT_RE_LOGIN, false)) {
                goSignIn();
            } else {
                goAddBaby();
            }
        }
        showHomeView();
    }

    private void addEventObserver() {
        // Events are handled on the main thread. Code 4176 logs out and clears user data unless
        // ClickManager reports a fast click; 4169 and 4168 build the device-limit page with flags
        // 1 and 2; 4177 opens the bind page; 2457 asks the presenter to re-authenticate. Other
        // codes are ignored and errors are only logged.
        getSubscriptions().add(
                EventBus.getInstance()
                        .toObservable(LoginEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LoginEvent>() {
                            @Override
                            public void call(LoginEvent event) {
                                JlglLog.logInfo(TAG, "login received, LoginEvent = %s", event);
                                switch (event.code) {
                                    case 4176:
                                        JlglLog.logDebug(TAG, "logout from manger");
                                        if (!manager.isFastClick()) {
                                            UserManager.getInstance().returnToMain(MainActivity.this);
                                            DatabaseManager.getInstance().clearUserData();
                                        }
                                        break;
                                    case 4169:
                                        generateFragment(1, maxPhoneNumLimit);
                                        break;
                                    case 4168:
                                        generateFragment(2, reachPhoneNumLimit);
                                        break;
                                    case 4177: {
                                        JlglLog.logDebug(TAG, "bind wechat page");
                                        Intent intent = new Intent(MainActivity.this, BindWechatActivity.class);
                                        startActivity(intent);
                                        break;
                                    }
                                    case 2457:
                                        mPresenter.doReAuth();
                                    default:
                                        break;
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                JlglLog.logWarnWithThrowable(TAG, "error", throwable);
                            }
                        })
        );
    }

    /**
     * 用户账户达到设备数上限，处理函数
     */
    CallBack reachPhoneNumLimit = new CallBack() {
        @Override
        public void onConfirm() {
            // Confirm pops the limit page and asks for re-login with false; cancel only logs.
            getSupportFragmentManager().popBackStack();
            mPresenter.letUserReLogin(false);
        }

        @Override
        public void onCancel() {
            JlglLog.logInfo(TAG,"onCancel");
        }
    };

    /**
     * 登录账户设备数到达上限，处理函数
     */
    CallBack maxPhoneNumLimit = new CallBack() {
        @Override
        public void onConfirm() {
            JlglLog.logInfo(TAG,"onConfirm");
            // Same as the other callback, except re-login is requested with true.
            getSupportFragmentManager().popBackStack();
            mPresenter.letUserReLogin(true);
        }

        @Override
        public void onCancel() {
            JlglLog.logInfo(TAG,"onCancel");
        }
    };

    /**
     * 处理各种因设备数产生的异步回调
     *
     * @param flag
     */
    private void generateFragment(int flag, CallBack callBack) {
        //本页是否在前台，如果不在则放弃生成device limilt page'
        if (!AppUtils.isTopActivity(this, MainActivity.class.getName())) {
            // Dropped when MainActivity is not the top activity, so the page is never built behind
            // another screen.
            return;
        }
        mGenericNotifyFragment = new GenericNotifyFragment();
        mGenericNotifyFragment.generateFragment(flag, callBack, mGenericNotifyFragment, getSupportFragmentManager());
    }

    /**
     * 显示添加baby页面
     */
    public void showAddBabyPage() {
        // A plain start without a request code, unlike goAddBaby, so returning from it never
        // reaches onActivityResult.
        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
        startActivity(intent);
        this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void enableInnerContainer() {

    }

    /**
     * Holds the activity only weakly so queued retries do not keep a destroyed activity alive;
     * once the activity is collected, every message, including posted Runnables, is dropped.
     */
    static class MainHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }

            // Overriding dispatchMessage means posted Runnables pass through here too; their what
            // is 0, matches no case, and reaches super.dispatchMessage, which runs them.
            switch (msg.what) {
                case MSG_SHOW_UPDATE_DLG:
                    // While the add-baby flag is set, the request is re-sent one second later with
                    // the same data; a new message is built because the one being dispatched is
                    // recycled after this call. The dialog is built only when GuideMaskManager
                    // allows the home level pager.
                    if (activityRef.get().isAddBabyDlgShowing) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_UPDATE_DLG);
                        Message msg2 = activityRef.get().mHandler.obtainMessage(MSG_SHOW_UPDATE_DLG);
                        msg2.setData(msg.getData());
                        activityRef.get().mHandler.sendMessageDelayed(msg2, 1000);
                        return;
                    }

                    if (GuideMaskManager.getInstance().shouldShowHomeLevelPager()) {
                        activityRef.get().showUpdateDialog(msg.getData());
                    }
                    break;

                case MSG_SHOW_SETTING_MSG_DOT:
                    // Retry pattern shared by the dot and treasure cases: while mTabHost is null,
                    // queued duplicates are removed and a copy carrying arg1 or obj is re-sent
                    // after 500 ms, or 1000 ms for treasure.
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_MSG_DOT);
                        Message msg2 = activityRef.get().mHandler.obtainMessage(MSG_SHOW_SETTING_MSG_DOT);
                        msg2.arg1 = msg.arg1;
                        activityRef.get().mHandler.sendMessageDelayed(msg2, 500);
                        return;
                    }

                    // Removing duplicates here collapses several queued requests into this single
                    // one.
                    activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_MSG_DOT);
                    activityRef.get().showFragmentMessageDot(msg.arg1 == 1);
                    break;

                case MSG_SHOW_SETTING_TAB_RED_DOT:
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_TAB_RED_DOT);
                        Message msg2 = activityRef.get().mHandler.obtainMessage(MSG_SHOW_SETTING_TAB_RED_DOT);
                        msg2.arg1 = msg.arg1;
                        activityRef.get().mHandler.sendMessageDelayed(msg2, 500);
                        return;
                    }
                    activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_TAB_RED_DOT);
                    activityRef.get().showIndicatorRedDot(msg.arg1 == 1);
                    break;

                case MSG_SHOW_RECOMMEND_RED_DOT:
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_RECOMMEND_RED_DOT);
                        Message msg2 = activityRef.get().mHandler.obtainMessage(MSG_SHOW_RECOMMEND_RED_DOT);
                        msg2.arg1 = msg.arg1;
                        activityRef.get().mHandler.sendMessageDelayed(msg2, 500);
                        return;
                    }
                    activityRef.get().mHandler.removeMessages(MSG_SHOW_RECOMMEND_RED_DOT);
                    activityRef.get().showIndicatorRecRedDot(msg.arg1 == 1);
                    break;
                case MSG_SHOW_SETTING_FEEDBACK_RED_DOT:
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_FEEDBACK_RED_DOT);
                        Message msg2 = activityRef.get().mHandler.obtainMessage(MSG_SHOW_SETTING_FEEDBACK_RED_DOT);
                        msg2.arg1 = msg.arg1;
                        activityRef.get().mHandler.sendMessageDelayed(msg2, 500);
                        return;
                    }
                    activityRef.get().mHandler.removeMessages(MSG_SHOW_SETTING_FEEDBACK_RED_DOT);
                    activityRef.get().showFragmentFeedBackDot(msg.arg1 == 1);
                    break;
                case MSG_SHOW_TREASURE:
                    if (activityRef.get().mTabHost == null) {
                        activityRef.get().mHandler.removeMessages(MSG_SHOW_TREASURE);
                        Message msg2 = activityRef.get().mHandler.obtainMessage(MSG_SHOW_TREASURE);
                        msg2.obj = msg.obj;
                        activityRef.get().mHandler.sendMessageDelayed(msg2, 1000);
                        return;
                    }
                    // Other queued treasure messages are not removed here, so each one is posted
                    // in turn.
                    activityRef.get().showRealTreasure((GlobeTemplate.Treasure) msg.obj);
                    break;

                case MSG_SHOW_MIGRATION_DLG:
                    activityRef.get().showMigrationBlockDlg();
                    break;

                case MSG_HIDE_MIGRATION_DLG:
                    // Null-checked because a hide request can arrive before any migration dialog
                    // was created.
                    if (activityRef.get().migrationDlg != null) {
                        activityRef.get().migrationDlg.dismiss();
                    }
                    break;

                default:
                    super.dispatchMessage(msg);
            }
        }
    }
}
