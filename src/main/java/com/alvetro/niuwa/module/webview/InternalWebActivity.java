/*
 * Hosts a page in the base class's web view and answers the calls that page makes through the JS
 * bridge: sharing, payment, navigation, bar and bottom-button visibility, and audio playback.
 * onCreate lets initUI read every launch option from the Intent and load the url, then picks
 * either the normal top bar or the floating suspension bar from those options. A share request
 * either goes straight to one platform or opens ShareDialogFragment, and the outcome is reported
 * back to the page by calling a named window function. Payment runs through PayDialog, whose
 * callbacks and the payment activity result feed purchase analytics, a purchase-complete broadcast
 * and the gift screen. isFront, set in onResume and cleared in onPause, gates the bridge calls,
 * share-icon changes pass through a Handler, and EventBus subscriptions can close the page or open
 * the phone or account-binding page.
 */
package com.alvetro.niuwa.module.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.dialog.PayFailDialog;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.PurchaseEvents;
import com.alvetro.niuwa.logic.chat.ChatInfoFactory;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;
import com.alvetro.niuwa.logic.network.json.CouponShare;
import com.alvetro.niuwa.logic.network.json.CreateOrderBridge;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.network.json.ShareObj;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.ShareImageTask;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.NewRoadMap.PurchasedGiftActivity;
import com.alvetro.niuwa.module.NewRoadMap.PurchasedGiftLandscapeActivity;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.interact.course.detail.view.ConfirmPayResultDialog;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.onboading.WxBindActivity;
import com.alvetro.niuwa.module.story.QualityStoryPayPageActiivty;
import com.alvetro.niuwa.module.pingplusplus.PayDialog;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.share.SinaWeiboShareActivity;
import com.alvetro.niuwa.module.webview.base.CrossBaseActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.pingplusplus.android.Pingpp;
import com.sobot.chat.SobotApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Web页面，通过Jsbridge 与页面交互。
 */
public class InternalWebActivity extends CrossBaseActivity implements View.OnClickListener, PayFailDialog.Listener, PayDialog.CallBack, PayDialog.onPayClickListenr {

    /**
     * Intent extra holding the page address. initUI calls finish when it is empty or missing, and
     * onSaveInstanceState writes the current value back under this same key.
     */
    public static final String KEY_URL = "key_url";
    /**
     * Message code handled by ShareIconHandler; both showRightTopBtn overloads post it with arg1
     * set to 1 or 0.
     */
    private static final int MSG_UPDATE_SHARE_ICON = 0x1000;

    /**
     * Boolean extra, default false; when true, initUI shows the discuss button, and a click on it
     * routes to the KEY_DISCUSS_LINK address.
     */
    public static final String KEY_NEED_DISSCUSS = "key_need_more";
    public static final String KEY_DISCUSS_LINK = "key_disscuss_link";
    /**
     * Boolean extra, default true, choosing the back arrow over the round close icon for the
     * top-bar back button.
     */
    public static final String KEY_SHOW_DEFALUT_BACK = "SHOW_DEFALUT_BACK";
    /**
     * Boolean extra, default true, that decides whether the more-actions popup shows its
     * open-in-browser item.
     */
    public static final String KEY_NEED_OUTER_BROWSER = "NEED_OUTER_BROWSER";

    /**
     * Raw resource name that onLoadFinished plays after every finished load; playAudio drops
     * everything from the first dot on.
     */
    public static final String KEY_PLAY_AUDIO = "audio_name"; // play audio when page load finished
    /**
     * When true, initUI switches to full screen and forces landscape, and onResume applies full
     * screen again on every resume.
     */
    public static final String KEY_LANDSCAPE = "KEY_LANDSCAPE";
    /**
     * Lesson type string that getType and getRevenueType map to analytics categories.
     */
    public static final String KEY_LESSON_TYPE = "LESSON TYPE";
    /**
     * When true, the next-lesson button in the suspension layout is hidden.
     */
    public static final String KEY_COURSE_COMPLETED = "KEY_COURSE_COMPLETED"; //是否已经上过该课程
    /**
     * Route handed to UrlRouter when the bottom purchase button is clicked.
     */
    public static final String KEY_PURCHASE_SOURCE = "KEY_PURCHASE_SOURCE";

    private static final String TAG = InternalWebActivity.class.getSimpleName();
    //分享相关参数
    public static final String KEY_SHARE_THUMB = "SHARE_THUMB";
    public static final String KEY_SHARE_TTL = "SHARE_TTL";
    public static final String KEY_SHARE_DESC = "SHARE_DESC";
    public static final String KEY_SHARE_RID = "SHARE_RID";
    /**
     * Integer extra, default -1. -1 blocks the intent-field share path in onSuspensionShare, 11
     * picks the fixed story-book share, and 5 makes doActitonBack post a course event.
     */
    public static final String KEY_SHARE_TYPE = "SHARE_TYPE";
    /**
     * When true, the floating share icon in the suspension layout starts hidden.
     */
    public static final String KEY_HIDE_SUSPENSION_SHARE = "HIDE SUSPENSION SHARE"; // 默认false
    /**
     * Drawable id for the floating back button; 0 or a missing extra falls back to the round back
     * icon.
     */
    public static final String KEY_SUSPENSION_BACK_RECOURSE_ID = "SUSPENSION_BACK_RECOURSE_ID";
    /**
     * Top margin in pixels for the floating bar, default -1; onCreate applies only values above 0.
     */
    public static final String KEY_SUSPENSION_TOP_MARGIN = "KEY_SHOW_SUSPENSION_TOP_MARGIN";

    public static final String KEY_SHARE_COURSE_CAT = "SHARE_COURSE_CAT";
    public static final String KEY_SHARE_COURSE_AGE = "SHARE_COURSE_AGE";
    //end 分享相关参数

    public static final String KEY_SHOW_SUSPENSION_ = "KEY_SHOW_SUSPENSION_";

    //Plan
    public static final String KEY_PLAN = "KEY PLAN";

    private View centerProgressBar;
    private View btnClose;
    private CircleProgressBar progressBar;
    protected String mAudioName;
    private String mWebViewTitle;
    private boolean isLandscape;
    boolean needDiscuss;
    private boolean needOuterBrowser;
    /**
     * True between onResume and onPause. While it is false, doShare, showPayPage, playAudio and
     * the phone and binding login handlers do nothing.
     */
    protected boolean isFront;

    private SuperView mSuperView;

    private ImageView mShareIv;

    //分享相关参数
    private String thmb;
    private String ttl;
    private String desc;
    private String rid;
    /**
     * Holds -1 when the intent carries no share type.
     */
    private int sharetype; //分享类型
    private String cat;
    private String age;

    private String mUnit;

    /**
     * Bit mask of allowed share channels built by convertSwitcher, with one bit per channel name
     * from 0x1 to 0x40. doShare seeds it with 0xF0000000, and invokeShareFromJs masks those high
     * bits off with 0xFFFF.
     */
    private int switcher = 0; //分享开关控制

    /**
     * Count of recognised channel names. A count of 1 or less sends the share straight to one
     * platform, a larger count opens the chooser dialog, and the count is reset to 0 after each
     * share.
     */
    private int sharePlatformCounter = 0; //统计是分享到了哪些平台，用来取只剩一个分享平台的情况

    /**
     * Source tag copied from the page's share object and sent with the share analytics.
     */
    private String mSource;

    /**
     * Lesson id copied from the page's share object. The next-lesson and purchase-button events
     * also send it, so it stays null until the page has asked for a share.
     */
    private String mLessonId;

    private String mCheckInButton;

    protected String mPlan;

    private String discussLink;

    //是否显示返回按钮的标志位 默认显示
    private boolean mIsShowDefaultBack;
    /**
     * Chooses the floating bar layout over the top bar. initUI sets it, so onCreate can only test
     * it after initUI has run.
     */
    private boolean mIsShowSuspension;
    /**
     * Item of the last shown pay dialog. showPayPage reuses the existing dialog when this is empty
     * or equal to the new item.
     */
    private String mItemId;

    private PayDialog mPayDialog;
    protected SkuBridge mSkuBridge;
    /**
     * Last payment result, kept so onPaySuccessEnd can decide whether to open the gift page.
     */
    private PingPPPayResult.Data mPayResult;
    private PayFailDialog mPayFailDialog;
    /**
     * A/B value read again on each showPayPage, with A as the default. Only B lets
     * onActivityResult show the pay-fail dialog.
     */
    private String mContactServiceAb;

    protected String lessonType; // 课程类型
    private ConfirmPayResultDialog mConfirmPayResultDialog;
    /**
     * False by default, which keeps the pay-fail dialog hidden. Subclasses turn it on through
     * enableShowPayFailDilaog.
     */
    private boolean mShowPayFailDialog;
    /**
     * Looked up only in the suspension layout, so showBottomButton has nothing to change in the
     * top-bar layout.
     */
    private ViewGroup mContainerBottom;

    /**
     * Starts as an empty string; initUI replaces it with the intent value, which may be null.
     */
    private String url = "";
    /**
     * Last share object parsed in doShare. Its options name the window functions that are called
     * on share success or failure.
     */
    protected ShareObj mShareObj;
    private boolean isCourseCompleted;
    private boolean isCoursePaid;
    /**
     * From the is_preview extra; only on preview pages does showBottomButton toggle the bottom
     * container.
     */
    private boolean isPreviewCourse;

    private boolean mIsHideSuspensionShare;

    private int mSuspensionBackResourceId;

    public static final String STORY_BOOK_SHARE_THUMB_URL = "http://cdn.gulugulu.example//wml/storylesson/icon/thumb.png";

    /**
     * Created first in onCreate, on the main thread, so the view changes it runs happen on that
     * thread's looper.
     */
    private ShareIconHandler mHandler;

    private int mSuspensionBackMarginTop;
    protected String mPurchaseSource;
    private SimpleMediaPlayer mSimpleMp;

    private ClickManager mClickManager = new ClickManager();

    /**
     * Shared click handler for the top bar, the floating bar, the bottom buttons and the popup
     * items. Ids without a case here, such as the popup's refresh and open-in-browser items, are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.action_discuss:
                UrlRouter.routeWithFragmentManager(this, discussLink, getSupportFragmentManager());
                break;
            case R.id.btn_next:
                // finish only schedules the teardown, so the report and the event post below still
                // run.
                finish();
                reportNextButtonClick();
                // Posts event type 4166 on the shared EventBus for other listeners.
                EventMessage eventMessage = new EventMessage(4166);
                EventBus.getInstance().post(eventMessage);
                break;
            case R.id.purchase_button_bottom:
                reportPurchaseButtonClick();
                UrlRouter.route(this, mPurchaseSource);
                break;
            case R.id.suspension_share:
            case R.id.action_share:
                onSuspensionShare();
                break;
        }
    }

    protected void enableShowPayFailDilaog(boolean show) {
        this.mShowPayFailDialog = show;
    }

    /**
     * Tries three share sources in order: the fixed story-book share for type 11, then the
     * intent's share fields when all four strings are present and a type is set, then the last
     * share object from the page. If none applies, nothing happens.
     */
    protected void onSuspensionShare() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fragmentManager);
        // Returns early when the dialog is already visible, so a second tap does not show it
        // again.
        if (fragment.isAdded() && !fragment.isHidden()) {
            return;
        }
        if (sharetype == 11) {
            // for WML
            fragment.setData(thmb, "陈老师与咕噜咕噜一起打造的绘本课程，不愁孩子没书看了", "", "", sharetype);
            fragment.setShareUrl(thmb, ShareUrls.STORY_PRETAIL_PATH);
            fragment.setSource("WML");
            fragment.show(fragmentManager);
            Map<String, Object> event = new HashMap<>();
            AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report Share Dialog", event);
        } else if (!(TextUtils.isEmpty(thmb) || TextUtils.isEmpty(ttl) ||
                TextUtils.isEmpty(desc) || TextUtils.isEmpty(rid) || sharetype == -1)) {
            fragment.setData(thmb, ttl, desc, rid, sharetype);
            fragment.setClassData(cat, age);
            fragment.show(fragmentManager);
            Map<String, Object> event = new HashMap<>();
            event.put("ID", rid);
            AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report Share Dialog", event);
        } else if (mShareObj != null) {
            invokeShareFromJs(mShareObj);
        }
    }

    /**
     * Final exit path, used when the web view has no history left or when the close button is
     * tapped. It logs the exit scroll depth, posts course event 4128 for share type 5, then hands
     * over to the base class's pressBack.
     */
    protected void doActitonBack() {
        reportDepth(true, null);
        if (sharetype == 5) {
            EventBus.getInstance().post(new CourseEvent(4128));
            JlglLog.info(TAG, "@@@@@,doActitonBack-->");
        }
        pressBack();
    }

    /**
     * Runs scrollLogEvent() in the page and logs the returned scroll data as a view-depth event
     * tagged Exit or PurchaseClick. evaluateJavascript needs API 19, so nothing is logged on older
     * devices. The value arrives later on the callback, so the event can be sent after the caller
     * has moved on.
     */
    private void reportDepth(final boolean isExit, String source) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript("scrollLogEvent()", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        reportScrollDepth((String) value);
                    }

                    public void reportScrollDepth(String value) {
                        try {
                            // evaluateJavascript returns the result as a JSON string. An empty
                            // result, or one that does not parse into a map, is dropped without
                            // logging.
                            if (TextUtils.isEmpty(value)) {
                                return;
                            }
                            Map<String, Object> map = JsonUtil.toMap(value);
                            if (map == null) {
                                return;
                            }
                            // isExit is true when called from doActitonBack and false when called
                            // from reportClickDepth before a purchase dialog.
                            map.put("State", isExit ? "Exit" : "PurchaseClick");
                            AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase View Depth", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when it closed a showing popup, so onBackPressed can count that press as
     * used.
     */
    private boolean dismissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    private PopupWindow popupWindow;

    /**
     * Writes the page address, two flags and the five share fields under the same keys as the
     * launch extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, url);
        outState.putBoolean(KEY_NEED_DISSCUSS, needDiscuss);
        outState.putBoolean(KEY_NEED_OUTER_BROWSER, needOuterBrowser);

        outState.putString(KEY_SHARE_THUMB, thmb);
        outState.putString(KEY_SHARE_TTL, ttl);
        outState.putString(KEY_SHARE_DESC, desc);
        outState.putString(KEY_SHARE_RID, rid);
        outState.putInt(KEY_SHARE_TYPE, sharetype);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.noober.background.BackgroundLibrary.inject(this);
        // Built before the layout and the web view exist, so showRightTopBtn always has a handler
        // to post to.
        mHandler = new ShareIconHandler(this);
        setContentView(R.layout.activity_internal_web);
        FrameLayout wv_container = (FrameLayout) findViewById(R.id.wv_parent);
        mSuperView = (SuperView) findViewById(R.id.superView);

        // init pay fail dialog.
        mPayFailDialog = new PayFailDialog(this);
        mPayFailDialog.setListener(this);

        // The error page's refresh button reloads the saved url when there is one; its back button
        // does nothing.
        mSuperView.setOnErrorClickListener(new ErrorPageListener() {
            @Override
            public void onRefreshButtonClick() {
                if (!TextUtils.isEmpty(url)) {
                    loadUrl(url);
                }
            }

            @Override
            public void onErrorPageBackBtnClick() {

            }
        });

        // The web view must exist before initUI runs, because initUI ends by loading the url into
        // it.
        super.initWebView(wv_container);

        // initUI also reads every launch flag, so the layout branch below has to come after it.
        initUI();

        mSuperView.showNormalView();

        final RelativeLayout topBarLayout = (RelativeLayout) findViewById(R.id.top_bar);

        mSuspensionBar = (FrameLayout) findViewById(R.id.suspension_top_bar);

        // Suspension layout: hides the top bar, shows the floating bar and wires its back, share,
        // next and purchase buttons.
        if (mIsShowSuspension) {
            topBarLayout.setVisibility(View.GONE);
            mSuspensionBar.setVisibility(View.VISIBLE);

            // The default of -1 and any 0 leave the layout's own margin unchanged.
            if (mSuspensionBackMarginTop > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSuspensionBar.getLayoutParams();
                params.setMargins(0, mSuspensionBackMarginTop, 0, 0);
                mSuspensionBar.setLayoutParams(params);
            }

            suspensionBtn = (ImageView) findViewById(R.id.suspension_back_btn);
            suspensionBtn.setBackgroundResource(mSuspensionBackResourceId == 0 ? R.drawable.nav_round_icon_back : mSuspensionBackResourceId);

            mSuspensionShare = (ImageView) findViewById(R.id.suspension_share);
            mSuspensionShare.setVisibility(mIsHideSuspensionShare ? View.GONE : View.VISIBLE);
            mSuspensionShare.setOnClickListener(this);

            suspensionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackBtnPressed();
                }
            });

            mContainerBottom = (ViewGroup) findViewById(R.id.container_bottom);
            View view = findViewById(R.id.btn_next);
            // The next-lesson button shows only when the course is not completed, and the purchase
            // button below only when the course is not paid.
            view.setVisibility(isCourseCompleted ? View.GONE : View.VISIBLE);
            view.setOnClickListener(this);

            View purchaseButton = findViewById(R.id.purchase_button_bottom);
            purchaseButton.setVisibility(isCoursePaid ? View.GONE : View.VISIBLE);
            purchaseButton.setOnClickListener(this);
        } else {
            topBarLayout.setVisibility(View.VISIBLE);
            mSuspensionBar.setVisibility(View.GONE);
        }

        // add observer.
        addEventObserver();

        reportWebViewEvent();
    }

    private FrameLayout mSuspensionBar;
    private ImageView suspensionBtn;
    private ImageView mSuspensionShare;

    /**
     * Subscribes to EventBus through the base class's subscription list. EventMessage types 4121
     * and 4162 close the page. LoginEvent 4132 and 4149 open the phone or account-binding page
     * only while the page is in front, and 4135 closes the page.
     */
    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(EventMessage.class).subscribe(
                new Action1<EventMessage>() {
                    @Override
                    public void call(EventMessage event) {
                        switch (event.type) {
                            case 4121:
                                finish();
                                break;
                            case 4162:
                                finish();
                                break;
                        }
                    }
                }
        ));

        // add login listener
        getSubscriptions()
                .add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        JlglLog.info(TAG, "login received, LoginEvent = %s", loginEvent);
                        switch (loginEvent.type) {
                            case 4132:
                                if (isFront) {
                                    goToMobilePage();
                                }
                                break;
                            case 4135:
                                finish();
                                break;
                            case 4149:
                                if (isFront) {
                                    testBindWx();
                                }
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        JlglLog.error(TAG, "error", e);
                    }
                }));

    }

    /**
     * Falls back to the phone page when isWeChatInstalled is false. Otherwise it shows a prompt
     * and opens WxBindActivity with SINGLE_TOP, so an instance already on top is reused.
     */
    private void testBindWx() {
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            // jump to fill mobile page.
            goToMobilePage();
        } else {
            SystemMsgService.showMessage("请绑定微信才能保存珍贵的学习记录哦");
            Intent intent = new Intent(this, WxBindActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Shows a prompt, then opens the onboarding phone form built for purchase completion.
     */
    protected void goToMobilePage() {
        SystemMsgService.showMessage("请补充手机号才能保存珍贵的学习记录哦");
        startActivity(OnBoardingIntentHelper.makeIntentForPurchaseCompletion(this, R.string.purchase_register_phone_sub_title, "PURCHASE_GET_CHARGE"));
    }

    /**
     * Reads the launch options from the Intent, wires the top bar, builds the popup and loads the
     * url. The finish call for an empty url does not return, so the rest of the setup and the load
     * below still run.
     */
    private void initUI() {
        progressBar = (CircleProgressBar) findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.GONE);
        centerProgressBar = findViewById(R.id.progress_bar);
        centerProgressBar.setVisibility(View.GONE);
        ImageView ivBack = (ImageView) findViewById(R.id.action_back);
        ivBack.setOnClickListener(this);
        mShareIv = (ImageView) findViewById(R.id.action_share);
        mShareIv.setVisibility(View.GONE);
        mShareIv.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(KEY_URL);
            needDiscuss = intent.getBooleanExtra(KEY_NEED_DISSCUSS, false);
            // Defaults to true, unlike most flags here, which default to false.
            needOuterBrowser = intent.getBooleanExtra(KEY_NEED_OUTER_BROWSER, true);

            thmb = intent.getStringExtra(KEY_SHARE_THUMB);
            ttl = intent.getStringExtra(KEY_SHARE_TTL);
            desc = intent.getStringExtra(KEY_SHARE_DESC);
            rid = intent.getStringExtra(KEY_SHARE_RID);
            sharetype = intent.getIntExtra(KEY_SHARE_TYPE, -1);
            cat = intent.getStringExtra(KEY_SHARE_COURSE_CAT);

            mPlan = intent.getStringExtra(KEY_PLAN);
            mAudioName = intent.getStringExtra(KEY_PLAY_AUDIO);

            age = intent.getStringExtra(KEY_SHARE_COURSE_AGE);
            discussLink = intent.getStringExtra(KEY_DISCUSS_LINK);
            //是否显示默认的返回按钮
            mIsShowDefaultBack = intent.getBooleanExtra(KEY_SHOW_DEFALUT_BACK, true);
            mIsShowSuspension = intent.getBooleanExtra(KEY_SHOW_SUSPENSION_, false);
            isLandscape = intent.getBooleanExtra(KEY_LANDSCAPE, false);
            isCourseCompleted = intent.getBooleanExtra(KEY_COURSE_COMPLETED, false);
            isPreviewCourse = intent.getBooleanExtra("is_preview", false);
            isCoursePaid = intent.getBooleanExtra("is_paid", false);
            // Full screen and the landscape request are applied here; onResume applies full screen
            // again later.
            if (isLandscape) {
                DeviceUtil.enableFullScreen(this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            lessonType = intent.getStringExtra(KEY_LESSON_TYPE);
            mIsHideSuspensionShare = intent.getBooleanExtra(KEY_HIDE_SUSPENSION_SHARE, false);

            mSuspensionBackResourceId = intent.getIntExtra(KEY_SUSPENSION_BACK_RECOURSE_ID, 0);

            mSuspensionBackMarginTop = intent.getIntExtra(KEY_SUSPENSION_TOP_MARGIN, -1);
            mPurchaseSource = getIntent().getStringExtra(KEY_PURCHASE_SOURCE);
        }
        // The default back flag picks the arrow icon, and false picks the round close icon.
        ivBack.setImageResource(mIsShowDefaultBack ? R.drawable.nav_icon_back : R.drawable.nav_round_icon_close1);
        JlglLog.debug(TAG, " url = %s", url);
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        if (needDiscuss) {
            findViewById(R.id.action_discuss).setVisibility(View.VISIBLE);
            findViewById(R.id.action_discuss).setOnClickListener(this);
        }

        // Hidden until onLoadFinished finds web history. It skips that history and exits straight
        // through doActitonBack.
        btnClose = findViewById(R.id.action_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActitonBack();
            }
        });
        // Built after needOuterBrowser is read, because the popup uses that flag for its
        // open-in-browser item.
        initPopUp();
        loadUrl(url);
    }

    protected String getUrl() {
        return url;
    }

    /**
     * Marks the page as in front. In landscape it applies full screen again to the activity and to
     * an open pay dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        if (isLandscape) {
            DeviceUtil.enableFullScreen(this);
            if (mPayDialog != null) {
                mPayDialog.toggleFullScreen();
            }
        }
    }

    /**
     * Clears isFront so bridge calls stop acting, and stops any audio that is playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;

        if (mSimpleMp != null) {
            mSimpleMp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSimpleMp != null) {
            mSimpleMp.onDestroy();
        }
    }

    /**
     * Maps the lesson type to a revenue category. MC stays MC, PH becomes Phonics, Member Purchase
     * and Member Renewal both become Member, and any other value, null included, passes through
     * unchanged.
     */
    public String getRevenueType() {
        if ("MC".equals(lessonType)) {
            return "MC";
        } else if ("PH".equals(lessonType)) {
            return "Phonics";
        } else if ("Member Purchase".equals(lessonType) || "Member Renewal".equals(lessonType)) {
            return "Member";
        } else {
            return lessonType;
        }
    }

    /**
     * Same mapping without the member grouping, so Member Renewal comes back as is. Every purchase
     * event in this class sends it as the type.
     */
    protected String getType() {
        if ("MC".equals(lessonType)) {
            return "MC";
        } else if ("PH".equals(lessonType)) {
            return "Phonics";
        } else {
            return lessonType;
        }
    }

    /**
     * Returns the lesson type itself only for the two member types and null for every other type;
     * reportAvenueAmplitude passes it on to reportPurchase.
     */
    protected CharSequence getLessonId() {
        if ("Member Purchase".equals(lessonType) || "Member Renewal".equals(lessonType)) {
            return lessonType;
        }
        return null;
    }

    private void reportWebViewEvent() {
        Map<String, Object> event = new HashMap<>();
        event.put("URL", url);
        AmplitudeTracker.getInstance().logEventWithProperties("Web View", event);
    }

    private void reportNextButtonClick() {
        Map<String, Object> event = new HashMap<>();
        event.put("ID", mLessonId);
        AmplitudeTracker.getInstance().logEventWithProperties("Next Lesson Click", event);
    }

    /**
     * Sends RestTime as the fixed NA, with LessonReport as the source.
     */
    private void reportPurchaseButtonClick() {
        Map<String, Object> event = new HashMap<>();
        event.put("ID", mLessonId);
        event.put("Source", "LessonReport");
        event.put("RestTime", "NA");
        AmplitudeTracker.getInstance().logEventWithProperties("Timed Discount Click", event);
    }

    /**
     * Inflates the more-actions popup with focus and outside touch enabled. Its items send clicks
     * to onClick, where only the share item has a case.
     */
    private void initPopUp() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_web_more_action_pop, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.findViewById(R.id.action_refresh).setOnClickListener(this);
        view.findViewById(R.id.action_open_in_browser).setOnClickListener(this);
        view.findViewById(R.id.action_open_in_browser).setVisibility(needOuterBrowser ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.action_share).setOnClickListener(this);
    }

    /**
     * The floating back button uses this hook, so subclasses can change it without changing the
     * hardware back key.
     */
    protected void onBackBtnPressed() {
        onBackPressed();
    }

    /**
     * Back press order: close the popup if it is showing, else step back in web history, else exit
     * through doActitonBack.
     */
    @Override
    public void onBackPressed() {
        if (!dismissPop()) {
            if (canGoBack()) {
                goBack();
            } else {
                doActitonBack();
            }
        }
    }

    /**
     * Turns the page's channel names into switcher bits, ignoring case: Circle 0x1, Friend 0x2, QQ
     * 0x4, Qzone 0x8, Browser 0x10, Weibo 0x20, SaveImage 0x40. Each match ORs in its bit and adds
     * one to the counter, so a repeated name counts twice, and unknown names are skipped. For
     * example, Friend and QQ give 0xF0000006 and a count of 2, which opens the chooser.
     */
    private void convertSwitcher(String[] channel) {
        if (channel != null && channel.length > 0) {
            if (channel != null && channel.length > 0) {
                for (int i = 0; i < channel.length; i++) {
                    String JavaScriptBridgePlatform = channel[i];
                    if (JavaScriptBridgePlatform.equalsIgnoreCase("Circle")) {
                        switcher |= 1;
                        sharePlatformCounter++;
                    } else if (JavaScriptBridgePlatform.equalsIgnoreCase("Friend")) {
                        switcher |= 2;
                        sharePlatformCounter++;
                    } else if (JavaScriptBridgePlatform.equalsIgnoreCase("QQ")) {
                        switcher |= 4;
                        sharePlatformCounter++;
                    } else if (JavaScriptBridgePlatform.equalsIgnoreCase("Qzone")) {
                        switcher |= 8;
                        sharePlatformCounter++;
                    } else if (JavaScriptBridgePlatform.equalsIgnoreCase("Browser")) {
                        switcher |= 0x10;
                        sharePlatformCounter++;
                    } else if (JavaScriptBridgePlatform.equalsIgnoreCase("Weibo")) {
                        switcher |= 0x20;
                        sharePlatformCounter++;
                    } else if (JavaScriptBridgePlatform.equalsIgnoreCase("SaveImage")) {
                        switcher |= 0x40;
                        sharePlatformCounter++;
                    } else if (JavaScriptBridgePlatform.equalsIgnoreCase("Any")) {
                        // Any replaces the whole mask, seed included, with 0x3F. The MAX_VALUE
                        // count forces the chooser dialog.
                        switcher = 0x3F;
                        sharePlatformCounter = Integer.MAX_VALUE;
                    }
                    JlglLog.debug(TAG, "switcher = %x", switcher);
                }
            }
        }
    }

    /**
     * Shares the page's share object. It copies title, content, source, lesson id and options into
     * fields, then sends the share straight to one platform or opens the chooser. ttl and desc are
     * overwritten, so a later onSuspensionShare sees the page's values.
     */
    private void invokeShareFromJs(ShareObj data) {
        if (data != null) {
            // Reads mShareObj rather than the parameter; both callers pass mShareObj, so they are
            // the same object.
            String imageUrl = mShareObj.imageurl;
            // An empty image url falls back to a fixed thumbnail address, picked by the
            // crash-report config flag.
            if (TextUtils.isEmpty(imageUrl)) {
                if (AppConfig.crashReportEnabled) {
                    imageUrl = "http://dev.";
                } else {
                    imageUrl = "http://gulugulu.example/favicon/favicon-96x96.png";
                }
            }
            final String thumbUrl = imageUrl;
            ttl = mShareObj.title;
            desc = mShareObj.content;
            this.mSource = mShareObj.source;

            mLessonId = mShareObj.lessonId;
            if (mShareObj.options != null) {
                mUnit = mShareObj.options.unit;
                mCheckInButton = mShareObj.options.checkInButton;
            }
            final String shareLinkUrl = mShareObj.linkurl;

            // A count of 0 or 1 goes straight to the platform of the lowest set bit.
            if (sharePlatformCounter <= 1) {
                // Takes the index of the lowest set bit in the low 16 bits. For example,
                // 0xF0000002 masked gives 2, binary 10, reversed 01, so the index is 1 and case 1
                // runs. With no bit set the index is -1, no case matches and nothing is shared.
                switch (String.valueOf(new StringBuilder((Long.toBinaryString(switcher & 0xFFFF))).reverse()).indexOf('1', 0)) {
                    case 0:
                        reportShareClickAmplitude("Circle");
                        //朋友圈 先检查是否安装微信
                        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                            SystemMsgService.showMessage("分享失败，请先安装微信客户端");
                        } else {
                            // The circleImg content type first builds a composed image from
                            // circleImg and qrcodeInner, then shares that image path with type 14
                            // instead of 4.
                            if ("circleImg".equals(mShareObj.contentType)) {
                                ShareImageTask shareImageTask = new ShareImageTask(this,
                                        getSubscriptions(),
                                        mShareObj.circleImg,
                                        mShareObj.qrcodeInner);

                                shareImageTask.load(new ShareImageTask.ShareImageCallback() {
                                    @Override
                                    public void onShareImageReady(String imagePath) {
                                        ShareFacade.share(R.id.share_to_pengyouquan,
                                                ttl,
                                                desc,
                                                null,
                                                mLessonId,
                                                14,
                                                null,
                                                null,
                                                InternalWebActivity.this,
                                                thumbUrl,
                                                shareLinkUrl,
                                                mSource,
                                                mUnit,
                                                imagePath,
                                                mCheckInButton);
                                        // Set right after the share call; the listener reports
                                        // success or failure back to the page.
                                        ShareFacade.setShareSuccessListener(getShareListener());
                                    }
                                });
                            } else {
                                ShareFacade.share(R.id.share_to_pengyouquan,
                                        ttl,
                                        desc,
                                        null,
                                        mLessonId,
                                        4, null, null,
                                        this,
                                        thumbUrl,
                                        shareLinkUrl,
                                        mSource,
                                        mUnit,
                                        null,
                                        mCheckInButton);
                                ShareFacade.setShareSuccessListener(getShareListener());
                            }
                        }
                        break;
                    case 1:
                        reportShareClickAmplitude("Friend");
                        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                            SystemMsgService.showMessage("分享失败，请先安装微信客户端");
                        } else {
                            ShareFacade.share(R.id.share_to_wechat,
                                    ttl,
                                    desc,
                                    null,
                                    mLessonId,
                                    4, null, null,
                                    this,
                                    thumbUrl,
                                    shareLinkUrl,
                                    mSource,
                                    mUnit,
                                    null,
                                    mCheckInButton);
                            ShareFacade.setShareSuccessListener(getShareListener());
                        }

                        break;
                    // Cases 2 and 3 check isQQInstalled and send an empty source string instead of
                    // mSource.
                    case 2:
                        if (!AppInstallChecker.getInstance().isQQInstalled()) {
                            SystemMsgService.showMessage("分享失败，请先安装QQ客户端");
                        } else {
                            ShareFacade.share(R.id.share_to_qq,
                                    ttl,
                                    desc,
                                    null,
                                    mLessonId,
                                    4,
                                    null,
                                    null,
                                    this,
                                    thumbUrl,
                                    shareLinkUrl,
                                    "",
                                    mUnit,
                                    null,
                                    mCheckInButton);
                            ShareFacade.setShareSuccessListener(getShareListener());
                        }
                        break;
                    case 3:
                        if (!AppInstallChecker.getInstance().isQQInstalled()) {
                            SystemMsgService.showMessage("分享失败，请先安装QQ客户端");
                        } else {
                            ShareFacade.share(R.id.share_to_qzone,
                                    ttl,
                                    desc,
                                    null,
                                    mLessonId,
                                    4,
                                    null,
                                    null,
                                    this,
                                    thumbUrl,
                                    shareLinkUrl,
                                    "");
                            ShareFacade.setShareSuccessListener(getShareListener());
                        }
                        break;
                    // Cases 4 and 5 share without any install check.
                    case 4:
                        ShareFacade.share(R.id.share_to_group,
                                ttl,
                                desc,
                                null,
                                mLessonId,
                                4,
                                null,
                                null,
                                this,
                                thumbUrl,
                                shareLinkUrl,
                                "");
                        ShareFacade.setShareSuccessListener(getShareListener());
                        break;
                    case 5:
                        ShareFacade.share(R.id.outer_browser_open,
                                ttl,
                                desc,
                                null,
                                mLessonId,
                                4,
                                null,
                                null,
                                this,
                                thumbUrl,
                                shareLinkUrl,
                                "");
                        ShareFacade.setShareSuccessListener(getShareListener());
                        break;
                    // Index 6 checks isWeiboInstalled, then opens SinaWeiboShareActivity directly.
                    // No share listener is set, so the page gets no success or fail call from this
                    // path.
                    case 6:
                        if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                            SystemMsgService.showMessage("分享失败，请先安装新浪微博客户端");
                        } else {
                            Intent weiboShareIntent = new Intent(this, SinaWeiboShareActivity.class);
                            weiboShareIntent.putExtra("key_abst", desc);
                            weiboShareIntent.putExtra("key_thmb_url", thumbUrl);
                            weiboShareIntent.putExtra("key_title", ttl);
                            weiboShareIntent.putExtra("key_plat", R.id.share_to_weibo);
                            weiboShareIntent.putExtra("key_type", 4);
                            weiboShareIntent.putExtra("share_url_thmb", shareLinkUrl);
                            this.startActivity(weiboShareIntent);
                            this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                        break;
                }
            } else {
                // Two or more channels: the chooser gets the full mask through setSwitch. setData
                // receives thmb from the intent, while setShareUrl receives the resolved thumbUrl.
                FragmentManager fragmentManager = getSupportFragmentManager();
                ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fragmentManager);
                fragment.setData(thmb, ttl, desc, mLessonId, 4);
                fragment.setUnit(mUnit);
                fragment.setSource(mShareObj.source);
                fragment.setContentType(mShareObj.contentType);
                fragment.setCircle(mShareObj.circleImg, mShareObj.qrcodeInner);
                fragment.setShareUrl(thumbUrl, shareLinkUrl);
                fragment.setSwitch(switcher);
                fragment.setCheckInButton(mCheckInButton);
                fragment.show(fragmentManager);
                fragment.setShareListener(getShareListener());
            }
            // Reset so the next doShare counts its channels from zero; switcher itself is reseeded
            // in doShare.
            sharePlatformCounter = 0;
        }
    }

    /**
     * Both an error and a cancel call onShareFail, so the page cannot tell them apart.
     */
    protected ShareSuccessListener getShareListener() {
        return new ShareSuccessListener() {
            @Override
            public void shareComplete() {
                onShareSuccess();
            }

            @Override
            public void shareError() {
                onShareFail();
            }

            @Override
            public void shareCancel() {
                onShareFail();
            }
        };
    }

    /**
     * 分享失败或取消之后通知页面
     */
    private void onShareFail() {
        //分享失败 发送给出js
        if (mShareObj != null && mShareObj.options != null) {
            // Calls the window function named in options.fail, if one is set.
            callJs(mShareObj.options.fail);
        }
    }

    /**
     * 显示当一个页面分享成功之后发送的消息
     */
    private void onShareSuccess() {
        // With an activity id, it first posts a coupon-share request and reports success or
        // failure to the page based on that request. Without one, it reports success straight
        // away.
        if (mShareObj != null && mShareObj.options != null) {
            if (!TextUtils.isEmpty(mShareObj.options.activity_id)) {
                RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(new CouponShare(mShareObj.options.activity_id)));
                // The request runs on the io scheduler, and results are observed on the main
                // thread because callJs touches the web view.
                getSubscriptions().add(ApiClient.getInstance().getApiService().postCouponShare(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callJs(mShareObj.options.fail);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        //获取优惠券成功
                        callJs(mShareObj.options.success);
                    }
                }));

            } else {
                callJs(mShareObj.options.success);
            }
        }

    }

    /**
     * Calls the named window function only if the page defines it. For example, onShareOk becomes
     * javascript:if(window.onShareOk){window.onShareOk()}. Empty or null names are skipped.
     */
    private void callJs(String js) {
        if (!TextUtils.isEmpty(js)) {
            mWebView.loadUrl(String.format("javascript:if(window.%1$s){window.%2$s()}", js, js));
        }
    }

    /**
     * Unit and CheckInButton are added only when they are non-empty.
     */
    private void reportShareClickAmplitude(String type) {
        Map<String, Object> event = new HashMap<>();
        event.put("Source", mSource);
        event.put("Type", type);
        event.put("ID", mLessonId);
        if (!TextUtils.isEmpty(mUnit)) {
            event.put("Unit", mUnit);
        }
        if (!TextUtils.isEmpty(mCheckInButton)) {
            event.put("CheckInButton", mCheckInButton);
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Share Click", event);
    }

    /**
     * Logs a Share Success event with the type fixed to Friend.
     */
    private void reportShareSuccessAmplitude() {
        Map<String, Object> event = new HashMap<>();
        event.put("Source", mSource);
        event.put("Type", "Friend");
        AmplitudeTracker.getInstance().logEventWithProperties("Share Success", event);
    }

    /**
     * Posts to mHandler, so the visibility change runs on the main thread whatever thread the
     * bridge calls from.
     */
    @Override
    public void showRightTopBtn(boolean show) {
        Message msg = mHandler.obtainMessage(MSG_UPDATE_SHARE_ICON);
        msg.arg1 = show ? 1 : 0;
        msg.sendToTarget();
    }

    @Override
    public void showRightTopBtn(String show) {
        Message msg = mHandler.obtainMessage(MSG_UPDATE_SHARE_ICON);
        // Boolean.valueOf is true only for the text "true", in any case, so null or any other text
        // gives 0.
        msg.arg1 = Boolean.valueOf(show) ? 1 : 0;
        msg.sendToTarget();
    }

    /**
     * Bridge entry for sharing. It parses the JSON share object, reseeds and rebuilds the channel
     * mask, then shares. It is ignored while the page is not in front, and JSON that is empty or
     * fails to parse leaves the earlier share object in place.
     */
    @Override
    public void doShare(String shareObj) {
        if (!isFront) {
            //只有当webview在前台的时候，才允许JS调用
            return;
        }
        if (!TextUtils.isEmpty(shareObj)) {
            mShareObj = JsonUtil.fromJson(shareObj, ShareObj.class);
            if (mShareObj != null) {
                switcher = 0xF0000000;
                convertSwitcher(mShareObj.channels);
                JlglLog.debug(TAG, "mShareObj = %s", mShareObj.toString());
                invokeShareFromJs(mShareObj);
            }
        }
    }

    @Override
    public void brideGoBack() {
        onBackPressed();
    }

    /**
     * loadFinished is set in onLoadFinished, so once the first page has loaded, later page starts
     * show no spinners.
     */
    @Override
    public void onLoadStarted(String url) {
        JlglLog.debug(TAG, "[onPageStarted] url = %s", url);
        if (progressBar != null && !loadFinished) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (centerProgressBar != null && !loadFinished) {
            centerProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(String url) {
        JlglLog.debug(TAG, "[onPageFinished] url = %s", url);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (centerProgressBar != null) {
            centerProgressBar.setVisibility(View.GONE);
        }
        loadFinished = true;
        if (btnClose != null) {
            // The close button shows only when there is web history, because back would step
            // through that history first.
            btnClose.setVisibility(canGoBack() ? View.VISIBLE : View.GONE);
        }
        if (url != null) {
            // Report pages play the report share sound on load.
            if (url.contains("course-report.html") || url.contains("xxcourse-report.html")) {
                playAudio("lesson_report_share");
            }
        }
        // The intent's audio plays after every finished load, not just the first.
        if (mAudioName != null) {
            playAudio(mAudioName);
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        // Stores the title and shows it in the top bar when the layout has a title view.
        mWebViewTitle = title;
        JlglLog.debug(TAG, " title = %s", title);
        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    public void onRefresh() {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    public void onGameCompleted(String source) {
    }


    /**
     * Logs scroll depth tagged PurchaseClick; reportDepth does not use the state argument.
     */
    protected void reportClickDepth(String state) {
        reportDepth(false, state);
    }

    /**
     * Bridge entry for payment, ignored while the page is not in front. It logs depth and purchase
     * analytics, then shows the pay dialog, reusing it for the same item and building a new one
     * otherwise. Any exception is caught and logged, which leaves mItemId and mSkuBridge
     * unchanged.
     */
    @Override
    public void showPayPage(final SkuBridge skuBridge, final String itemId, final String moneyAccount) {
        if (!isFront) {
            //只有当webview在前台的时候，才允许JS调用
            return;
        }

        try {
            reportClickDepth(null);
            reportClickPurchase(itemId, skuBridge.presell);

            // The A/B value is read and saved here, and onActivityResult uses it later to decide
            // whether the help dialog shows.
            mContactServiceAb = AbTestManager.getAbValueAndSave("ContactServiceStaffAndroid", "A");

            reportItemPurchaseDialog(itemId, skuBridge.presell);

            // A new dialog is created when none exists or when a different item was shown before.
            if (mPayDialog != null && (TextUtils.isEmpty(mItemId) || mItemId.equals(itemId))) {
                mPayDialog.setItemId(itemId);
                mPayDialog.setMoneyAccount(moneyAccount);
            } else {
                mPayDialog = new PayDialog(this, moneyAccount, itemId, "REQUEST_CHARGE_USE_GET");
                mPayDialog.setOnPayClickListener(this);
                mPayDialog.setCallBack(this);
            }
            if (skuBridge != null) {
                mPayDialog.setTitle(skuBridge.title);
                mPayDialog.setUseCoupon(skuBridge.useCoupon);
                mPayDialog.setPhDiscount(skuBridge.coursediscount);
                mPayDialog.setCutOffDiscount(skuBridge.cutoffDiscount);
            }
            // The cancel listener is set again on every call, so reuse does not pile up listeners.
            mPayDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onPayDialogCancel();
                }
            });
            mPayDialog.show();
            // Stored only after show succeeds; later callbacks such as reportPurchaseChannelSelect
            // read these fields.
            this.mItemId = itemId;
            this.mSkuBridge = skuBridge;
        } catch (Exception e) {
            JlglLog.info(TAG, e.toString());
        }
        // Counted on every call made while in front, even when the try block failed.
        AbTestManager.trackNumber("PurchaseButtonClick", 1);
    }

    /**
     * Empty hook that subclasses can override to react when the pay dialog is cancelled.
     */
    protected void onPayDialogCancel() {
        // do nothing
    }

    protected String getItemId() {
        return mItemId;
    }

    protected void showLastPayDialog() {
        if (mPayDialog != null) {
            mPayDialog.show();
        }
    }

    /**
     * Reports a purchase click with the item id in both the id and type positions, then opens the
     * story pay page for that item.
     */
    @Override
    public void createOrder(CreateOrderBridge createOrderBridge) {
        if (createOrderBridge != null) {
            PurchaseEvents.reportItemPurchaseClick(createOrderBridge.itemid, createOrderBridge.itemid, false);
            Intent intent = new Intent(this, QualityStoryPayPageActiivty.class);
            intent.putExtra("ITEM_ID", createOrderBridge.itemid);
            startActivity(intent);
        }
    }

    /**
     * Only the floating back button responds; in the top-bar layout suspensionBtn is null.
     */
    @Override
    public void showBack(boolean show) {
        if (suspensionBtn != null) {
            suspensionBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showBottomButton(boolean show) {
        if (isPreviewCourse && mContainerBottom != null) {
            mContainerBottom.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void hidePayPage() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
        }
    }

    @Override
    public void onWeixinPayClick() {
        SystemMsgService.showMessage("正在进入微信,请稍后...");
        reportPurchaseChannelSelect("Wechat");
    }

    @Override
    public void onZhiFuBaoPayClick() {
        reportPurchaseChannelSelect("Alipay");
    }

    /**
     * Reads mSkuBridge.presell, so it needs showPayPage to have stored a non-null sku bridge
     * first.
     */
    public void reportPurchaseChannelSelect(String channel) {
        PurchaseEvents.reportItemPurchaseChannelSelect(mItemId, getType(), channel, mSkuBridge.presell);
    }

    @Override
    public void onConfirmClick() {
        // The confirm click reports an empty channel before logging the confirm event.
        reportPurchaseChannelSelect("");
        reportItemPurchaseConfirmClick();
    }


    private void reportItemPurchaseConfirmClick() {
        Map<String, Object> event = new HashMap<>();
        event.put("ID", TextUtils.isEmpty(mItemId) ? "none" : mItemId);
        event.put("Type", getType());
        AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase Confirm Click", event);

    }

    protected void reportClickPurchase(String itemId, boolean presell) {
        PurchaseEvents.reportItemPurchaseClick(itemId, getType(), presell);
    }


    private void reportItemPurchaseDialog(String itemId, boolean presell) {
        PurchaseEvents.reportItemPurchaseDialog(itemId, getType(), presell);
    }

    /**
     * Timeout path: re-enables and closes the pay dialog, shows the failure notice, closes the
     * confirm dialog and leaves through onBackPressed.
     */
    @Override
    public void onReceivedPayResultTimeout() {
        mPayDialog.enablePayBtn();
        mPayDialog.dismiss();
        JlglLog.info(TAG, "onReceivedPayResultTimeout");
        SystemMsgService.showMessage(getString(R.string.pay_fail_notice));
        dismissConfirmPayResultDialog();
        onBackPressed();
    }

    /**
     * Ignores results without a status. Only paid logs revenue, sets the user property when the xx
     * flag is set, and broadcasts ACTION_COMPLETE_PURCHASED with the sku bridge and charge id.
     * Every other status also closes the confirm dialog and goes through onPaySuccessEnd, which
     * leaves the page.
     */
    @Override
    public void onReceivedPayResult(PingPPPayResult.Data data, String item, String type,
                                    String
                                            price, String charge, CouponListTemplate.Data couponData, int selectedNo) {

        if (data == null || TextUtils.isEmpty(data.status)) {
            return;
        }

        mPayResult = data;

        if (data.status.equals("paid")) {
            reportAvenueAmplitude(type, item, price, couponData, selectedNo);
            if (data.xx) {
                AmplitudeTracker.getInstance().setUserProperty("GuaClassPurchased", "True");
            }
            SystemMsgService.showMessage("恭喜您购买成功!");
            Intent iPurchase = new Intent(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED);
            iPurchase.putExtra("extra_key_purchased", mSkuBridge);
            iPurchase.putExtra("extra_key_oid", charge);
            sendBroadcast(iPurchase);
            hidePayPage();

        }

        dismissConfirmPayResultDialog();
        onPaySuccessEnd();

        JlglLog.info(TAG, "onReceivedPayResult,status-->" + data.status);
    }

    @Override
    public void onFreePayResult() {
        showConfirmPayResultDialog();
    }

    @Override
    public void onPayError() {
        mSuperView.showErrorView();
    }

    /**
     * Opens the gift page only when the result has content, image, button and url. After that, or
     * without it, it always calls onBackPressed.
     */
    private void onPaySuccessEnd() {
        if (mPayResult != null && !TextUtils.isEmpty(mPayResult.content) &&
                !TextUtils.isEmpty(mPayResult.content) &&
                !TextUtils.isEmpty(mPayResult.image) &&
                !TextUtils.isEmpty(mPayResult.button) &&
                !TextUtils.isEmpty(mPayResult.url)) {

            Intent intent = new Intent();
            // Uses the requested orientation, not the intent flag, so landscape picks the
            // landscape gift activity.
            boolean isLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? true : false;
            if (isLandscape) {
                intent.setClass(this, PurchasedGiftLandscapeActivity.class);
                intent.putExtra("landscape", isLandscape);
            } else {
                intent.setClass(this, PurchasedGiftActivity.class);
            }
            intent.putExtra("pingpp_result", mPayResult);
            startActivity(intent);
        }
        onBackPressed();
    }

    /**
     * Forwards to reportPurchase with the mapped type, plan, member lesson id and presell from
     * mSkuBridge, so it needs mSkuBridge set.
     */
    private void reportAvenueAmplitude(String itemId, String charge, String price,
                                       CouponListTemplate.Data couponListData, int selectId) {
        PurchaseEvents.reportPurchase(itemId, getType(), charge, price, couponListData,
                selectId, selectId, mPlan, getLessonId(), mSkuBridge.presell);
    }

    /**
     * Handles the payment activity result only when the code is RESULT_OK. cancel maps to the
     * reason Cancelled and fail to Unknown. success shows the confirm dialog and reports the order
     * number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The extras are read only under RESULT_OK, where the payment activity has
                // returned data.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                String reason = null;
                if (mPayDialog != null) {
                    mPayDialog.enablePayBtn();
                }
                if ("cancel".equals(result)) {
                    reason = "Cancelled";
                }
                if ("success".equals(result)) {
                    showConfirmPayResultDialog();
                    if (mPayDialog != null) {
                        mPayDialog.reportOrderNoStatusToServer();
                    }
                }
                if ("fail".equals(result)) {
                    reason = "Unknown";
                }

                if (!TextUtils.isEmpty(reason)) {
                    // The help dialog needs all three: a built dialog, the subclass flag, and the
                    // A/B value B.
                    if (mPayFailDialog != null && mShowPayFailDialog && "B".equals(mContactServiceAb)) {
                        mPayFailDialog.show();
                        Map<String, Object> event = new HashMap<>();
                        event.put("ID", getItemId());
                        AmplitudeTracker.getInstance().logEventWithProperties("Revenue Fail Get Help Dialog", event);
                    }
                    // Every cancel or fail is reported, with none standing in for an empty item
                    // id.
                    PurchaseEvents.reportRevenueFail(TextUtils.isEmpty(mItemId) ? "none" : mItemId, getType(), reason, mSkuBridge.presell);
                }
            }
        }
    }

    /**
     * Created lazily on the first call and reused after that.
     */
    public void showConfirmPayResultDialog() {
        if (mConfirmPayResultDialog == null) {
            mConfirmPayResultDialog = new ConfirmPayResultDialog(this);
        }
        mConfirmPayResultDialog.show();
    }

    public void dismissConfirmPayResultDialog() {
        if (mConfirmPayResultDialog != null) {
            mConfirmPayResultDialog.dismiss();
        }
    }

    @Override
    public void playAudio(String name) {
        super.playAudio(name);
        //只有在前台的时候，才允许播放音频
        if (isFront) {
            if (mSimpleMp == null) {
                mSimpleMp = new SimpleMediaPlayer();
                mSimpleMp.setMediaPlayerListener(
                        new SimpleMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared() {
                            }
                        },
                        new SimpleMediaPlayer.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                            }
                        },
                        new SimpleMediaPlayer.OnErrorListener() {
                            @Override
                            public void onError(int what) {
                            }
                        }
                );
            }
            String[] nameArray = name.split("[.]");
            if (nameArray.length > 0) {
                String url = "android.resource://" + getPackageName() + "/raw/" + nameArray[0];
                mSimpleMp.start(url);
            }
        }
    }

    /**
     * Bridge callbacks this page does not handle are left empty.
     */
    @Override
    public void startRecordingPron(String name) {
    }

    @Override
    public void startRecording(String name) {
    }

    @Override
    public void onSectionCompleted(String name) {
    }

    @Override
    public void onProgressChanged(int pc) {
    }

    @Override
    public void dealWriteResult(String json) {
    }

    @Override
    public void goToLesson(String json) {
    }

    @Override
    public void stopRecording() {
    }

    /**
     * Chosen from the pay-fail dialog: closes it so the user can retry in the pay dialog.
     */
    @Override
    public void continuePay() {
        if (mPayFailDialog != null) {
            mPayFailDialog.dismiss();
        }
    }

    /**
     * Closes both payment dialogs before opening the customer chat.
     */
    @Override
    public void chatOnline() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
        }
        if (mPayFailDialog != null) {
            mPayFailDialog.dismiss();
        }

        goContactUs();
    }

    /**
     * Starts the customer chat with the default skill info and logs the contact event with the
     * current item id.
     */
    private void goContactUs() {
        SobotApi.startSobotChat(this, ChatInfoFactory.createDefaultSkillInfo());

        Map<String, Object> event = new HashMap<>();
        event.put("Source", "MajorClass");
        event.put("ID", getItemId());
        AmplitudeTracker.getInstance().logEventWithProperties("Contact service staff", event);
    }

    /**
     * Static handler that holds only a weak reference, so a queued message does not keep a
     * finished activity alive. Messages that arrive after the activity is gone are dropped.
     */
    static class ShareIconHandler extends Handler {
        private WeakReference<InternalWebActivity> activityRef;

        public ShareIconHandler(InternalWebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_SHARE_ICON:
                    // arg1 of 1 hides the icon and 0 shows it. The suspension layout changes the
                    // floating share icon and the top-bar layout changes the top share icon, and
                    // both branches test mShareIv for null.
                    if (activityRef.get().mIsShowSuspension) {
                        if (activityRef.get().mShareIv != null) {
                            activityRef.get().mSuspensionShare.setVisibility(msg.arg1 == 1 ? View.GONE : View.VISIBLE);
                        }
                    } else {
                        if (activityRef.get().mShareIv != null) {
                            activityRef.get().mShareIv.setVisibility(msg.arg1 == 1 ? View.GONE : View.VISIBLE);
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
