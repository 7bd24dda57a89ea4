/*
 * Builds the profile tab of the main screen and keeps it in step with the signed-in user held by
 * UserManager. initUIComponent finds every view, binds debounced click handlers whose
 * subscriptions join the fragment's subscription list, and fills each widget from UserManager. The
 * page is redrawn from three places: requestUsers, run on resume and when the tab is shown again;
 * the LoginEvent and PictureEvent bus handlers registered in onCreate; and the baby switch dialog
 * callbacks. A tap that needs a login is remembered in mCurClickId and replayed by onLoginSucceed
 * once sign-in finishes. The baby row tracks its selected entry through the paired last and click
 * view fields, which updateChildListUI sets up and SwitchBabyListener swaps.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.ChildLockDialog;
import com.alvetro.niuwa.common.widget.StandardExitDialog;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.login.account.AccountLoginManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.rxbus.event.PictureEvent;
import com.alvetro.niuwa.logic.wechatnotify.WechatSubscribeManager;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;
import com.alvetro.niuwa.module.forum.personalforum.PersonalForumInfoActivity;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.order.PurchasedActivity;
import com.alvetro.niuwa.module.register.BabyInfoActivity;
import com.alvetro.niuwa.module.register.PhoneInfoActivity;
import com.alvetro.niuwa.module.register.ProfileCompletionActivity;
import com.alvetro.niuwa.module.settings.FaqActivity;
import com.alvetro.niuwa.module.settings.ScanResult;
import com.alvetro.niuwa.module.settings.SettingsActivity;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.test.EntranceTestActivity;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.dialog.WechatSubscriberDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * "Mine" page: user header, baby list, VIP, WeChat and phone binding, and feature entries. It
 * listens for LoginEvent and PictureEvent and redraws from UserManager state.
 */
public class SettingPageFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = SettingPageFragment.class.getSimpleName();
    /**
     * findOrCreateFragment searches the manager by this tag, so it can only reuse an instance that
     * was added under this same tag.
     */
    private static final String FRAGMENT_TAG = SettingPageFragment.class.getCanonicalName();

    /**
     * Sent by gotoSettingActivity and matched in onActivityResult, where one specific result code
     * triggers the logout restart.
     */
    public static final int REQUEST_CODE_SETTING_COMMAND = 8193;
    /**
     * Sent by goScan; the matching result goes to mScanResult.
     */
    public static final int REQUEST_CODE_SCAN = 8194;

    public static final String KEY_PIC_CROP_TYPE = "key_avatar_type";
    public static final String KEY_BABY_ID = "id";
    public static final String KEY_BABY_NICK = "nick";
    public static final String KEY_BABY_AVA = "ava";
    public static final String KEY_BABY_BD = "bd";

    private static final int SHOW_RED_DOT = 4096;
    private static final int HIDE_RED_DOT = 4097;
    private static final int SHOW_SETTING_RED_DOT = 4098;
    private static final int HIDE_SETTING_RED_DOT = 4099;

    /**
     * Length in milliseconds of one leg of the floating label's up and down movement in
     * executeTransaction.
     */
    private static final int ANIMATION_DURATION = 600;

    /**
     * Sent both as the "source" extra to EntranceTestActivity and as the "Source" analytics
     * property, so the two always agree.
     */
    public static final String SOURCE = "ProfileView";

    /**
     * Counts taps on the top bar while logging is enabled; it is reset to 0 each time it reaches
     * 10 and the debug toggle runs.
     */
    private int counter = 0;
    /**
     * user info
     */
    private ImageView mPersonalProfileBg;
    /**
     * Made visible only after a custom background image finishes loading, and hidden whenever the
     * default background is shown.
     */
    private FrameLayout mProfileBgMask;
    private ImageView mUserAvaIv;
    private ImageView mInviteRedot;
    private TextView mUsersInfoTv;
    private TextView mDesc;

    private ImageView mAcquireCourse;

    private AnimatorSet mAnimationSet;

    private TextView mGuaId;

    private View mNoBabyHolder;
    private TagFlowLayout mTagContainer;
    private LinearLayout childListContainer;
    private TextView mCity;
    private RelativeLayout settingPage;
    private LayoutInflater mInflater;

    // 宝宝标签
    private View mBabyTv;

    private IWXAPI mApi;

    /**
     *  扫描二维码
     */
    private ImageView mScan;

    private ScanResult mScanResult;

    private MainActivity mMainActivity;
    /**
     * bind wechat
     */
    private SwitchButton mBindWeChatSwbtn;
    /**
     * True only while updateBindWeChat sets the switch from code, so that the change listener
     * skips starting a bind or unbind flow.
     */
    private boolean swBtnReverse;
    private Dialog progressDialog;

    private RelativeLayout mFaqContainer;

    private ProgressDialog progressDlg;

    /**
     * Runs the delayed Runnables posted by this fragment; FragmentHandler drops them once the
     * fragment has been garbage-collected.
     */
    private FragmentHandler mHandler;

    private SwitchBabyListener mSwitchBabyListener;

    private ClickManager  mClickManager;

    /**
     * 用户点击那个item
     */
    private int mCurClickId;

    private int mRightMarginOfTag;
    private RelativeLayout mVipContainer;
    private TextView mVipDesc;
    private TextView mVipValidity;

    /**
     * lastIv, lastNameTv, lastAgeTv and lastBabyContainer are the views of the currently selected
     * baby; updateChildListUI sets them when it rebuilds the row, and SwitchBabyListener clears
     * their selected state and replaces them.
     */
    private RoundedImageView lastIv;
    private TextView lastNameTv;
    private TextView lastAgeTv;
    private View lastBabyContainer;
    /**
     * The baby list that was last rendered; if UserManager returns an equal list, the row is not
     * rebuilt. Setting it to null forces a rebuild.
     */
    private ArrayList<UserInfoTemplate.BabyInfoData> lastBabyList;
    /**
     * Passed to UserTagHelper on every tag update together with the fresh tags.
     */
    private ArrayList<String> lastTags = new ArrayList<>();
    /**
     * clickIv, clickBaby, clickNameTv, clickAgeTv and clickBabyContainer are set by a baby row's
     * click handler before the switch dialog opens. SwitchBabyListener marks these views as
     * selected if the switch goes ahead.
     */
    private RoundedImageView clickIv;
    private UserInfoTemplate.BabyInfoData clickBaby;
    private TextView clickNameTv;
    private TextView clickAgeTv;
    private View clickBabyContainer;

    private LinearLayout mBindMobileNotice;
    private TextView mBindMobileNum;
    private View mBindMobileUnbind;
    private RelativeLayout mBindMobile;
    private View mBindPhoneClose;
    /**
     * Set to true when this page starts a WeChat bind or unbind flow, and cleared by the bind,
     * unbind and cancel results on the event bus; while it is true, onLoginSucceed leaves the
     * switch alone.
     */
    private boolean isWechatBind;

    private RelativeLayout mGiftContainer;
    private RelativeLayout mVoucherContainer;
    private View mForumEntrance;
    private View mPurchasedEntrance;
    private TextView mEntranceTestText;
    private View mScrollview;
    private View mSocietyViewBg;

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one that has not been
     * added to any manager; adding it is up to the caller.
     */
    public static SettingPageFragment findOrCreateFragment(final FragmentManager fragmentManager) {
        SettingPageFragment fragment = (SettingPageFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        return (fragment == null) ? new SettingPageFragment() : fragment;
    }

    private TextView mFaqRedDot;
    private ImageView mVoucherDot;

    /**
     * Hides the main activity's indicator dot only when the invite, FAQ and voucher dots are all
     * off, and only while this fragment is attached to a MainActivity. Call it after turning any
     * one of them off.
     */
    private void isHideRedBot() {
        if (!isInviteRedDotShowing() && !isFaqRedDotShowing() && !isVoucherRedDotShowing()) {
            if (isAdded()) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showIndicatorRedDot(false);
                }
            }
        }
    }

    /**
     * Only VISIBLE counts as showing, so a dot hidden with INVISIBLE or GONE counts as off.
     */
    private boolean isVoucherRedDotShowing() {
        return mVoucherDot != null && mVoucherDot.getVisibility() == View.VISIBLE;
    }

    private boolean isFaqRedDotShowing() {
        return mFaqRedDot != null && mFaqRedDot.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the personal forum screen for the current user, on the tab given by indexToShow, with
     * a slide-in transition.
     */
    private void showMyForum(Activity activity, final int indexToShow) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonalForumInfoActivity.class);
        intent.putExtra("KEY_ME_MYSELF", true);
        intent.putExtra("KEY_INDEX_TO_SHOW", indexToShow);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Decides how initUIComponent shows the back button: VISIBLE when true, otherwise INVISIBLE,
     * so the button keeps its space in the layout.
     */
    private boolean fromAvaClick = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = inflater.inflate(R.layout.settings_fragment_layout, null);
        // Rendering always starts with the row empty, so the cache of the last baby list must be
        // cleared; otherwise updateChildListUI would skip filling the new container.
        lastBabyList = null; // the tab host makes a new view on each return: its baby row is empty
        // Must run before the view is returned, because onViewCreated reads mFaqRedDot and
        // mVoucherDot, which are found here.
        initUIComponent(mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The FAQ and voucher dot flags live on MainActivity, so a newly created view picks up
        // their current state.
        if (getActivity() instanceof MainActivity) {
            mMainActivity = (MainActivity) getActivity();
            mFaqRedDot.setVisibility(mMainActivity.shouldFeedBackShowRedDot ? View.VISIBLE : View.GONE);
            mVoucherDot.setVisibility(mMainActivity.shouldVoucherShowRedDot ? View.VISIBLE : View.GONE);
        }
    }

    private int mUnreadCount = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JlglLog.logDebug(TAG, "onActivityResult requestcode=%d", resultCode);
        switch (requestCode) {
            case REQUEST_CODE_SETTING_COMMAND:
                // the settings page asked for a logout
                if (resultCode == 37681 && isAdded()) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("ARGUMENT_IS_FROM_LOGOUT", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    // Scrolls the page back to the top so that it starts there after the logout
                    // restart.
                    mScrollview.scrollTo(0, 0);
                }
                break;

            case REQUEST_CODE_SCAN:
                mScanResult.onResult(data);
                break;

            // Both registration screens return here; on RESULT_OK, performClick fires the invite
            // container's click binding, which runs goToInviteFriend again.
            case ProfileCompletionActivity.REQUEST_CODE_PROFILE_COMPLETION:
            case PhoneInfoActivity.REQUEST_CODE_MOBILE_REQUIRED:
                if (resultCode == Activity.RESULT_OK) {
                    mInviteContainer.performClick();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus subscriptions are made in onCreate rather than when the view is created, so they
        // last across view rebuilds, and both join getSubscriptions.
        addPicEventObserver();
        addEventObserver();
        // The ScanResult is built with the activity and subscriptions that are current at creation
        // time.
        mScanResult = new ScanResult(getActivity(), getSubscriptions());
        mSwitchBabyListener = new SwitchBabyListener(this);
        mHandler = new FragmentHandler(this);
        // Read once from resources and kept in mRightMarginOfTag.
        mRightMarginOfTag = getResources().getDimensionPixelSize(R.dimen.tag_margin);
        mClickManager = new ClickManager();
    }

    /**
     * Listens for PictureEvent on the bus and handles only type 4113, passing its picture type and
     * URL to onNormalPicUpdate. Under RxJava, once the error callback has run the subscription has
     * ended, so later events are not received.
     */
    private void addPicEventObserver() {
        getSubscriptions().add(
                EventBus.getInstance().toObservable(PictureEvent.class)
                        .subscribe(new Action1<PictureEvent>() {
                            @Override
                            public void call(PictureEvent event) {
                                JlglLog.logInfo(TAG, "picture received, PictureEvent = %s", event);
                                switch (event.type) {
                                    // normal picture updated
                                    case 4113:
                                        onNormalPicUpdate(event.getPicType(), event.getPicUrl());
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
     * 跳转到分享app页面
     */
    private void goToInviteFriend() {
        // markInviteClick persists the clicked flag, showInviteRedDot clears the icon right away,
        // and isHideRedBot runs last so that it sees the invite dot already off.
        markInviteClick();
        showInviteRedDot(false);
        isHideRedBot();

        UrlRouter.route(getActivity(), "jlgl://invite-friends");
        Map<String, Object> properties = new HashMap<>();
        properties.put("Source", "mine");
        // The analytics event always carries Source set to "mine".
        AmplitudeTracker.getInstance().logEventWithProperties("Invite Friend View", properties);
    }

    /**
     * Switches between the unread and normal icon, and stores the boolean in the view's tag. The
     * tag is what isInviteRedDotShowing reads, because the view itself stays visible in both
     * states.
     */
    private void showInviteRedDot(boolean show) {
        if (mInviteRedot != null) {
            mInviteRedot.setImageResource(show ? R.drawable.icon_mine_coin_unread : R.drawable.icon_mine_coin);
            mInviteRedot.setTag(show);
        }
    }

    /**
     * Returns false when the view has not been found yet or no tag has been set.
     */
    private boolean isInviteRedDotShowing() {
        boolean isShowing = false;
        if (mInviteRedot != null) {
            Object tag = mInviteRedot.getTag();
            isShowing = tag != null ? (Boolean) tag : false;
        }

        return isShowing;
    }

    // 复制Guaid到剪贴板
    private void copyGuaIdToClipBoard() {
        ClipboardManager clipboard =
                (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", StringUtils.extractFirstNumber(mGuaId.getText().toString()));
        clipboard.setPrimaryClip(clip);
        SystemMsgService.showMessage(getString(R.string.copied_to_clipboard));
    }

    /**
     * When AppConfig.crashReportEnabled is set, the child lock is skipped and settings open
     * straight away. Otherwise settings open only from onUnlocked; a cancel does nothing.
     * showIfAbsent keeps a second lock dialog from stacking.
     */
    private void showSafeMode() {
        if (AppConfig.crashReportEnabled) {
            gotoSettingActivity();
            return;
        }

        ChildLockDialog childLockDialog = ChildLockDialog.getInstance(getFragmentManager());
        childLockDialog.setListener(new ChildLockDialog.Listener() {

            @Override
            public void onUnlocked() {
                gotoSettingActivity();
            }

            @Override
            public void onCancelled() {

            }
        });
        childLockDialog.showIfAbsent(getFragmentManager());
    }

    /**
     * Started for a result, so that the logout signal from the settings screen comes back to
     * onActivityResult.
     */
    private void gotoSettingActivity() {
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            // SETTING_TYPE is always 4096 from this entry point.
            intent.putExtra("SETTING_TYPE", 4096);
            startActivityForResult(intent, REQUEST_CODE_SETTING_COMMAND);
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    /**
     * A logged-out user gets a toast and the sign-in screen. Unlike gotoForum, no click is
     * remembered, so the recharge page does not open by itself after login.
     */
    private void gotoGuaDouRecharge() {
        if (!UserManager.getInstance().isLoggedIn()) {
            if (isAdded()) {
                SystemMsgService.showMessageResId(R.string.gua_dou_need_login);
                Intent intent = SignInActivity.makeIntent(getActivity());
                startActivity(intent);
            }
            return;
        }

        if (isAdded()) {
            UrlRouter.route(getContext(), "jlgl://gua_bean_recharge");
        }
    }

    private void gotoEshop() {
        if (isAdded()) {
            Intent intent = PurchasedActivity.makeIntent(getActivity(), "-user-", null);
            startActivity(intent);
        }
    }

    /**
     * When logged out, the view id is stored before the sign-in screen opens, so that
     * onLoginSucceed can open the forum afterwards. When logged in, the forum opens at tab 0 and
     * any pending id is cleared.
     */
    private void gotoForum(View v) {
        if (!UserManager.getInstance().isLoggedIn()) {
            mCurClickId = v.getId();
            if (isAdded()) {
                SystemMsgService.showMessageResId(R.string.my_form_need_login);
                Intent intent = SignInActivity.makeIntent(getActivity());
                startActivity(intent);
            }
            return;
        }

        if (isAdded()) {
            showMyForum(getActivity(), 0);
            mCurClickId = -1;
        }
    }

    //initialize all components of the settings UI
    private void initUIComponent(View rootView) {
        mSocietyViewBg = rootView.findViewById(R.id.society_identity_container);
        mNoBabyHolder = rootView.findViewById(R.id.nobaby_placeholder);
        mNoBabyHolder.setOnClickListener(mOnClickListener);
        mBabyTv = rootView.findViewById(R.id.class_tv);
        rootView.findViewById(R.id.top_bar).setOnClickListener(mOnClickListener);

        mForumEntrance = rootView.findViewById(R.id.setting_forum_container);
        // Always hidden here; its click binding stays in place.
        mForumEntrance.setVisibility(View.GONE);

        View entranceTestContainer = rootView.findViewById(R.id.entrance_test_container);
        // Shown only when the application-wide flag does not hide it and the user is not in the
        // entrance-test B group.
        entranceTestContainer.setVisibility((!MyApplication.hideEntranceTest && !AbTestManager.isEntranceGroupB()) ? View.VISIBLE : View.GONE);
        // Handled by this fragment's onClick, which uses mClickManager.isFastClick to drop rapid
        // repeats, unlike the entries bound through ClickManager.bindClick.
        entranceTestContainer.setOnClickListener(this);
        mEntranceTestText = (TextView) rootView.findViewById(R.id.entrance_test_text);
        // 我的圈子的宫格
        getSubscriptions().add(
                ClickManager.bindClick(mForumEntrance, new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        gotoForum(mForumEntrance);
                    }
                })
        );

        // Earn coins
        mInviteContainer = rootView.findViewById(R.id.invite_container);
        getSubscriptions().add(
                ClickManager
                        .bindClick(mInviteContainer, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                goToInviteFriend();
                            }
                        }));

        //返回
        View ivBack = rootView.findViewById(R.id.action_back);
        ivBack.setVisibility(fromAvaClick ? View.VISIBLE : View.INVISIBLE);

        //大头像逻辑
        mPersonalProfileBg = (ImageView) rootView.findViewById(R.id.setting_bg_iv);
        mProfileBgMask = (FrameLayout) rootView.findViewById(R.id.profile_bg_mask);
        mUserAvaIv = (ImageView) rootView.findViewById(R.id.user_ava_iv);
        mUserAvaIv.setOnClickListener(mOnClickListener);
        mUsersInfoTv = (TextView) rootView.findViewById(R.id.user_info_tv);
        mDesc = (TextView) rootView.findViewById(R.id.personal_desc);
        mCity = (TextView) rootView.findViewById(R.id.user_city_info);
        mGuaId = (TextView) rootView.findViewById(R.id.user_guaid);

        getSubscriptions().add(
                ClickManager
                        .bindClick(mGuaId, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                if (mGuaId != null) {
                                    copyGuaIdToClipBoard();
                                }
                            }
                        }));

        mTagContainer = (TagFlowLayout) rootView.findViewById(R.id.identity_tag_container);

        //点击齿轮
        settingPage = (RelativeLayout) rootView.findViewById(R.id.settings_container);

        getSubscriptions().add(
                ClickManager
                        .bindClick(settingPage, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                showSafeMode();
                            }
                        }));

        mInviteRedot = (ImageView) rootView.findViewById(R.id.invite_red_dot_iv);

        childListContainer = (LinearLayout) rootView.findViewById(R.id.child_list_container);
        updateChildListUI();

        // The avatar is loaded only for a signed-in user with a non-empty avatar; otherwise the
        // layout's own image stays.
        String ava = UserManager.getInstance().getAvatar();
        JlglLog.logInfo(TAG, "ava = %s", ava);

        if (UserManager.getInstance().isLoggedIn()
                && !TextUtils.isEmpty(ava)) {
            loadUserAvatar();
        }

        loadUserInfoBg();

        mDesc.setText(UserManager.getInstance().getSignature());
        // updateUserTags does nothing unless the fragment is attached.
        updateUserTags();
        updateUserCity();
        updateUserGuaId();
        updateInviteRedDot();

        nameingBabyFloatingTv = (TextView) rootView.findViewById(R.id.naming_baby_floating);
        // Starts hidden; showNamingBabyFloatingDlg shows it and starts the movement.
        nameingBabyFloatingTv.setVisibility(View.INVISIBLE);

        /**
         *  gua豆充值
         */
        getSubscriptions().add(
                ClickManager
                        .bindClick(rootView.findViewById(R.id.container_gua_dou), new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                gotoGuaDouRecharge();
                            }
                        }));

        /**
         *  已购课程
         */
        mPurchasedEntrance = rootView.findViewById(R.id.setting_purchased_container);
        getSubscriptions().add(
                ClickManager
                        .bindClick(mPurchasedEntrance, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                gotoEshop();
                            }
                        }));

        mFaqRedDot = (TextView) rootView.findViewById(R.id.faq_red_dot);
        mFaqContainer = (RelativeLayout) rootView.findViewById(R.id.faq_container);
        getSubscriptions().add(ClickManager.bindClick(mFaqContainer, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                goFaq();
            }
        }));

        mVipContainer = (RelativeLayout) rootView.findViewById(R.id.vip_container);
        getSubscriptions().add(ClickManager.bindClick(mVipContainer, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                goRenewal();
            }
        }));
        mVipDesc = (TextView) rootView.findViewById(R.id.vip_desc);
        mVipValidity = (TextView) rootView.findViewById(R.id.vip_validity);
        updateVip();

        // 礼品卡
        mGiftContainer = (RelativeLayout) rootView.findViewById(R.id.gift_container);

        mAcquireCourse = (ImageView) rootView.findViewById(R.id.acquire_course);
        View bgView = rootView.findViewById(R.id.anim_bg);
        doBgAnim((ImageView) bgView);
        mAcquireCourse.setOnClickListener(this);

        mScan = (ImageView) rootView.findViewById(R.id.scan);
        mScan.setOnClickListener(mOnClickListener);

        // 绑定微信
        rootView.findViewById(R.id.bind_wechat_ph).setVisibility(
                AppInstallChecker.getInstance().isWeChatInstalled() ? View.VISIBLE
                        : View.GONE);
        mBindWeChatSwbtn = (SwitchButton) rootView
                .findViewById(R.id.bind_wechat_sw_btn);
        mBindWeChatSwbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The isChecked argument is not used: the target state is the opposite of
                // UserManager's bound state, so a bound account leads to the unbind dialog and an
                // unbound one to the bind screen.
                if (!swBtnReverse) {
                    JlglLog.logDebug(TAG, "mBindWeChatSwbtn onCheckedChanged");
                    boolean oldChecked = UserManager.getInstance().isWechatBound();
                    wechatCheckedChange(!oldChecked);
                }
            }
        });
        // Puts the switch in line with the stored binding state without firing the listener.
        updateBindWeChat();
        mScrollview = rootView.findViewById(R.id.scrollView);

        mVoucherContainer = (RelativeLayout) rootView.findViewById(R.id.voucher_container);
        getSubscriptions().add(ClickManager.bindClick(mVoucherContainer, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                goVoucher();
            }
        }));
        mVoucherDot = (ImageView) rootView.findViewById(R.id.voucher_dot);

        mBindMobileNotice = (LinearLayout) rootView.findViewById(R.id.bind_phone_notice);
        mBindMobile = (RelativeLayout) rootView.findViewById(R.id.bind_phone);
        getSubscriptions().add(ClickManager.bindClick(mBindMobile, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                goBindPhone();
            }
        }));
        mBindMobileNum = (TextView) mBindMobile.findViewById(R.id.phone_number);
        mBindMobileUnbind = mBindMobile.findViewById(R.id.bind_phone_unbind);
        mBindPhoneClose = mBindMobileNotice.findViewById(R.id.bind_phone_close);
        getSubscriptions().add(ClickManager.bindClick(mBindPhoneClose, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Written synchronously, so that updateBindMobile reads the closed flag and does
                // not show the notice again.
                PreferenceHelper.putBooleanSync("SETTING_BIND_MOBILE_NOTICE_CLOSE", true);
                mBindMobileNotice.setVisibility(View.GONE);
            }
        }));
        updateBindMobile();
    }

    /**
     * With a mobile number on record, this opens the phone modify screen. Otherwise it routes to
     * binding and clicks the notice's close button, which stores the closed flag and hides the
     * notice.
     */
    private void goBindPhone() {
        AmplitudeTracker.getInstance().logEvent("Mobile Bind");
        if (!TextUtils.isEmpty(UserManager.getInstance().getMobile())) {
            final Intent intent = OnBoardingIntentHelper.makeIntentForPhoneModify(getActivity());
            startActivity(intent);
            return;
        }
        UrlRouter.route(getActivity(), "jlgl://bind-mobile");
        mBindPhoneClose.performClick();
    }

    private void goVoucher() {
        UrlRouter.route(getActivity(), "JLGL://coupon-list");
    }

    /**
     * The switch is set from UserManager's bound state. swBtnReverse has to be true during
     * setCheckedImmediately and false again afterwards, or user taps would be ignored.
     */
    private void updateBindWeChat() {
        JlglLog.logDebug(TAG, "updateBindWeChat");
        final boolean isChecked = UserManager.getInstance().isWechatBound();

        swBtnReverse = true;
        mBindWeChatSwbtn.setCheckedImmediately(isChecked);
        swBtnReverse = false;
    }

    /**
     * Marks a WeChat flow as pending, then either starts binding or asks to confirm the unbind.
     * Confirming calls AccountLoginManager.unbindWeChat; cancelling posts LoginEvent 4120, which
     * the observer here handles by resetting the switch from the stored state.
     */
    private void wechatCheckedChange(boolean isChecked) {
        if (!isAdded()) {
            return;
        }

        isWechatBind = true;
        if (isChecked) {
            // 绑定微信
            bindWechatNow(4097);
        } else {
            final StandardExitDialog exitDialog = StandardExitDialog.getInstance(getChildFragmentManager());
            final Bundle bundle = new Bundle();
            bundle.putString("ALERT_TEXT", "确定要取消绑定微信？");
            bundle.putString("CONFIRM_TEXT", "确定");
            bundle.putString("CANCLE_TEXT", "取消");

            // setArguments may not be called on a fragment that is already active, so an added
            // dialog has its existing bundle cleared and refilled instead.
            if (exitDialog.isAdded()) {
                Bundle data = exitDialog.getArguments();
                if (data != null) {
                    data.clear();
                    data.putAll(bundle);
                }
            } else {
                exitDialog.setArguments(bundle);
            }

            exitDialog.setCallback(new StandardExitDialog.Callback() {
                @Override
                public void onConfirm() {
                    //unbind
                    AccountLoginManager.getInstance().unbindWeChat();
                }

                @Override
                public void onCancel() {
                    // report the cancel so the switch is reset
                    EventBus.getInstance().post(new LoginEvent(4120));
                }
            });
            exitDialog.setCancelOnDismiss(true);
            exitDialog.showIfAbsent(getChildFragmentManager());
        }
    }

    /**
     * Started from the activity, not the fragment, so no result comes back to onActivityResult.
     * This page reacts only to the LoginEvent types handled in addEventObserver.
     */
    private void bindWechatNow(int type) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", type);
        bundle.putString("source", "bind_weichat");
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * The capture screen opens only from the callback that runs once the camera permission is
     * granted. The denied callback is null, so a denial does nothing here.
     */
    private void goScan() {
        PermissionUtilsKt.checkPermission(this, getActivity(), Manifest.permission.CAMERA,
                new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Intent intent = CaptureActivity.makeIntentForTvLoginScan(getContext());
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                }, null);
    }

    /**
     * Loads the subscribe template's image into the treasure button only when a template exists
     * and its img is non-empty; otherwise the current image stays.
     */
    private void setAcquireCourseImg() {
        if (WechatSubscribeManager.getInstance().subscribeTemplate != null
                && !TextUtils.isEmpty(WechatSubscribeManager.getInstance().subscribeTemplate.img)) {
            Glide.with(MyApplication.getInstance())
                    .load(WechatSubscribeManager.getInstance().subscribeTemplate.img)
                    .placeholder(getResources().getDrawable(R.drawable.circle_placeholder))
                    .dontAnimate().into(mAcquireCourse);
        }
    }

    /**
     * The container is visible only for members. The status string picks the text: "valid" also
     * shows the membership duets value, "expired" and "empty" show their message with an empty
     * validity, and any other value, including null, clears both texts.
     */
    private void updateVip() {
        mVipContainer.setVisibility(UserManager.getInstance().isMember() ? View.VISIBLE : View.GONE);
        String status = UserManager.getInstance().getMembershipStatus();
        if ("valid".equals(status)) {
            mVipDesc.setText(R.string.membership_valid);
            mVipValidity.setText(UserManager.getInstance().getMembershipDuets());
        } else if ("expired".equals(status)) {
            mVipDesc.setText(R.string.membership_expired);
            mVipValidity.setText("");
        } else if ("empty".equals(status)) {
            mVipDesc.setText(R.string.membership_empty);
            mVipValidity.setText("");
        } else {
            mVipDesc.setText("");
            mVipValidity.setText("");
        }
    }

    private void goRenewal() {
        BuyUtil.goMemberRenewal(getContext());
    }

    /**
     * Logs a "Setting Action" event with Type "feedback" before opening the FAQ screen.
     */
    private void goFaq() {
        // Amplitude
        Map<String, Object> properties = new HashMap<>();
        properties.put("Type", "feedback");
        AmplitudeTracker.getInstance().logEventWithProperties("Setting Action", properties);

        startActivity(new Intent(getContext(), FaqActivity.class));
    }

    // 更新赚钱按钮上的红点
    private void updateInviteRedDot() {
        showInviteRedDot(!PreferenceHelper.getBoolean("PREFS_KEY_INVITE_CLICKED_FLAG", false));
    }

    /**
     * The flag is written asynchronously and the dot is then redrawn from the preference.
     */
    private void markInviteClick() {
        PreferenceHelper.putBooleanAsync("PREFS_KEY_INVITE_CLICKED_FLAG", true);
        updateInviteRedDot();
    }

    /**
     * update the city info
     */
    private void updateUserCity() {
        // The city is hidden when logged out or when it is empty, but its text is set either way.
        mCity.setVisibility(!UserManager.getInstance().isLoggedIn() || TextUtils.isEmpty(UserManager.getInstance().getCity()) ? View.GONE : View.VISIBLE);
        mCity.setText(UserManager.getInstance().getCity());
    }

    /**
     * 更新guaid
     */
    private void updateUserGuaId() {
        // The id is formatted through the R.string.guaid resource; copyGuaIdToClipBoard later
        // pulls the number back out of this text.
        mGuaId.setText(MyApplication.getInstance().getString(R.string.guaid, UserManager.getInstance().getGuaId()));
    }

    private TextView nameingBabyFloatingTv;
    private ObjectAnimator mYtransAnimator;

    /**
     * Shows the floating naming label and starts its movement until the NAME_BABY_FLOAT_HIDE flag
     * is set, which a tap on any baby row does. Once the flag is set, it stops the movement and
     * hides the label. It does nothing while the label view has not been found.
     */
    private void showNamingBabyFloatingDlg() {
        boolean hide = PreferenceHelper.getBoolean("NAME_BABY_FLOAT_HIDE", false);
        if (nameingBabyFloatingTv != null) {
            if (!hide) {
                nameingBabyFloatingTv.setVisibility(View.VISIBLE);
                // With endY of 15dp at a density of 2, that is 30px, and the label moves between 0
                // and 2 × 30 / 5 = 12px.
                executeTransaction(nameingBabyFloatingTv, 0, DensityUtils.dp2px(15f));
            } else {
                stopAnim();
            }
        }
    }

    /**
     * Cancelling runs onAnimationCancel, which removes the listeners; the label is then made
     * INVISIBLE.
     */
    private void stopAnim() {
        if (nameingBabyFloatingTv != null) {
            if (mYtransAnimator != null) {
                mYtransAnimator.cancel();
            }
            nameingBabyFloatingTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps a single animator: any running one is cancelled first. The translation always runs
     * from 0 to two fifths of endY, over ANIMATION_DURATION per leg, with ease-in-out.
     */
    private void executeTransaction(View view, int startY, int endY) {
        if (mYtransAnimator != null) {
            mYtransAnimator.cancel();
        }
        mYtransAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, (2.0f * endY / 5.0f));
        mYtransAnimator.setDuration(ANIMATION_DURATION);
        // reverse repeat mode, repeated practically forever
        mYtransAnimator.setRepeatMode(2);
        mYtransAnimator.setRepeatCount(Integer.MAX_VALUE);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        mYtransAnimator.setInterpolator(interpolator);
        mYtransAnimator
                .addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        JlglLog.logDebug(TAG, "executeTransaction [onAnimationStart]");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        JlglLog.logDebug(TAG, "executeTransaction [onAnimationEnd]");
                        animation.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        JlglLog.logDebug(TAG, "executeTransaction [onAnimationCancel]");
                        animation.removeAllListeners();
                    }
                });

        mYtransAnimator.start();
    }

    // 更新孩子头像列表
    private void updateChildListUI() {
        ArrayList<UserInfoTemplate.BabyInfoData> list = UserManager.getInstance().getBabies();

        if (list == null || list.size() == 0) {
            mNoBabyHolder.setVisibility(View.VISIBLE);
            mBabyTv.setVisibility(View.VISIBLE);
            childListContainer.setVisibility(View.GONE);
            return;
        }

        showNamingBabyFloatingDlg();
        mNoBabyHolder.setVisibility(View.GONE);
        mBabyTv.setVisibility(View.GONE);
        childListContainer.setVisibility(View.VISIBLE);

        // Equality is ArrayList.equals, which compares the elements pairwise with their equals
        // methods.
        if (lastBabyList != null && lastBabyList.equals(list)) {
            JlglLog.logDebug(TAG, " lastBabyList.equals(list) = %b", lastBabyList.equals(list));
            return;
        }

        lastBabyList = list;
        // A rebuild replaces every child, so the last views are set again only through the
        // current-baby match below.
        childListContainer.removeAllViews();

        // Each baby entry is 144 × 56dp with an 8dp right gap; the trailing add button is 56 ×
        // 56dp with no margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(144f), DensityUtils.dp2px(56f));
        params.setMargins(0, 0, DensityUtils.dp2px(8f), 0);

        int i = 0;
        for (final UserInfoTemplate.BabyInfoData data : list) {
            View child = mInflater.inflate(R.layout.child_list_item_layout, null, true);
            final RoundedImageView avatarIv = (RoundedImageView) child.findViewById(R.id.baby_avatar_iv);
            child.findViewById(R.id.baby_avatar_inner).setVisibility(View.VISIBLE);
            final TextView nameTv = (TextView) child.findViewById(R.id.baby_name_tv);
            final TextView ageTv = (TextView) child.findViewById(R.id.age);

            // The entry whose id matches the current baby id is marked selected and recorded as
            // the last views, which SwitchBabyListener later deselects.
            final String currentId = UserManager.getInstance().getCurrentBabyId();
            if (currentId != null && currentId.equals(data._id)) {
                lastIv = avatarIv;
                lastNameTv = nameTv;
                lastAgeTv = ageTv;
                lastBabyContainer = child;
                child.setSelected(true);
                nameTv.setSelected(true);
                ageTv.setSelected(true);
                child.setSelected(true);
            }

            // The raw ava value is stored as the tag, so the check compares it with the unmodified
            // URL rather than the thumbnail URL.
            if (avatarIv.getTag() == null || !avatarIv.getTag().equals(data.ava)) {
                // An empty ava is passed on unchanged. Any other value gets the thumbnail query,
                // so "a.jpg" becomes "a.jpg?imageMogr2/thumbnail/200x".
                String url = TextUtils.isEmpty(data.ava) ? data.ava : data.ava + "?imageMogr2/thumbnail/200x";
                ImageLoader.getInstance().displayImage(url, avatarIv, ImageOptionsProvider.getInstance()
                        .childAvatarOptions(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (avatarIv != null) {
                            avatarIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (avatarIv != null) {
                            avatarIv.setScaleType(imageUri != null && imageUri.contains("http://") ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (avatarIv != null) {
                            avatarIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                });

                avatarIv.setTag(data.ava);
            }

            // The ISO birthday string becomes milliseconds, and AppUtils.getAgeText turns the
            // resulting Date into the age label.
            long babyBd = DateUtils.parseIsoMillis(data.bd);
            Date date = new Date(babyBd);
            String age = date != null ? AppUtils.getAgeText(date) : null;
            nameTv.setText(data.nick);
            ageTv.setText(age);
            childListContainer.addView(child, params);
            // The position index is stored as the tag and later handed to the switch dialog
            // through Integer.valueOf(String.valueOf(tag)).
            child.setTag(i++);
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isAdded()) {
                        return;
                    }
                    JlglLog.logDebug(TAG, "onClick, item = %s", data.toString());
                    // The clicked views are recorded before the dialog opens, so that
                    // SwitchBabyListener can move the selection to them if a switch is confirmed.
                    clickBaby = data;
                    clickIv = avatarIv;
                    clickNameTv = nameTv;
                    clickAgeTv = ageTv;
                    clickBabyContainer = v;

                    BabySwitchDialog babySwitchDialog = BabySwitchDialog
                            .findOrCreateFragment(getChildFragmentManager());
                    babySwitchDialog.setData(data._id, data.nick, data.bd,
                            data.ava, data.gender,
                            Integer.valueOf(String.valueOf(v.getTag())));
                    babySwitchDialog.setClickSwitchBabyListener(mSwitchBabyListener);
                    babySwitchDialog.show(getChildFragmentManager());
                    // Persisting this flag keeps the floating naming label hidden on later calls
                    // to showNamingBabyFloatingDlg.
                    PreferenceHelper.putBooleanAsync(
                            "NAME_BABY_FLOAT_HIDE",
                            true);
                    if (nameingBabyFloatingTv != null) {
                        nameingBabyFloatingTv.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // The add button always comes after the babies and is handled by mOnClickListener.
        View child = mInflater.inflate(R.layout.layout_baby_add, null, true);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(56f), DensityUtils.dp2px(56f));
        child.setOnClickListener(mOnClickListener);
        childListContainer.addView(child, params2);
    }

    private View mRootView;

    private View mInviteContainer;

    /**
     * Builds a new full-screen dialog that cannot be cancelled and assigns it to progressDialog;
     * onSwitchChild dismisses it. If show throws, the error is only logged.
     */
    private void showProgressDialog() {
        progressDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        progressDialog.setContentView(R.layout.progress_dialog_fragment_layout);
        progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (Exception ex) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", ex);
        }
    }

    /**
     * Shows the given toast text and then opens the sign-in screen, only while the fragment is
     * attached.
     */
    private void showLoginDialog(int resId) {
        if (isAdded()) {
            SystemMsgService.showMessageResId(resId);
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    /**
     * Runs only when logged in. The user fetch runs on the io scheduler with a 3-second timeout,
     * and errors, timeouts included, are dropped, so the page keeps its cached values. On success
     * UserManager is updated first, because every redraw method that follows reads from it.
     */
    private void requestUsers() {
        if (UserManager.getInstance().isLoggedIn()) {
            final String userId = UserManager.getInstance().getUserId();
            getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .getUser(userId)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .timeout(3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<UserInfoTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(UserInfoTemplate response) {
                            if (response != null) {
                                UserManager.getInstance().updateUserInfo(response);
                                updateRegisterTv();
                                updateUserCity();
                                updateUserGuaId();
                                loadUserAvatar();
                                mDesc.setText(UserManager.getInstance().getSignature());
                                mEntranceTestText.setText(UserManager.getInstance().getEntranceTestState().getDisplay());
                                loadUserInfoBg();
                                updateChildListUI();
                                updateInviteRedDot();
                                updateVip();
                                updateBindMobile();
                            }
                        }
                    }));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same refresh runs in onHiddenChanged, because a tab hidden and shown through a
        // fragment transaction does not get onResume.
        setAcquireCourseImg();
        MobclickAgent.onPageStart("Other page");

        requestUsers();

        // Clears a login progress dialog that is still attached from before.
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }

        if (mSocietyViewBg != null) {
            mSocietyViewBg.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }

        checkIfNeedShowWechatSubscribeIcon();
        // The settings entry's dot stays visible until PREFS_SETTING_MANAGEMENT has been stored as
        // true.
        final boolean needShowIdentityEntry = PreferenceHelper
                .getBoolean("PREFS_SETTING_MANAGEMENT", false);
        int visibility = needShowIdentityEntry ? View.GONE : View.VISIBLE;
        mRootView.findViewById(R.id.setting_red_dot).setVisibility(visibility);
    }

    /**
     * The gift entry is shown exactly when a WeChat subscribe template exists.
     */
    private void checkIfNeedShowWechatSubscribeIcon() {
        if (mGiftContainer != null) {
            mGiftContainer.setVisibility(WechatSubscribeManager.getInstance().subscribeTemplate != null ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only becoming visible triggers a refresh of the treasure image, the gift entry and the user
     * data.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            setAcquireCourseImg();
            checkIfNeedShowWechatSubscribeIcon();
            requestUsers();
        }
    }

    /**
     * onStart and onStop pair up the floating label: it starts moving on start and is stopped and
     * hidden on stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        JlglLog.logDebug(TAG, "onStart ... ");
        // show naming dialog
        showNamingBabyFloatingDlg();
    }

    @Override
    public void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd("Other page");
        JlglLog.logDebug(TAG, "onStop ... ");
        stopAnim();
    }

    /**
     * The pulse animation set is cancelled before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        cancelAnim();
        super.onDestroy();
        JlglLog.logDebug(TAG, "onDestroy ... ");
    }

    // 添加登陆事件的监听
    private void addEventObserver() {
        getSubscriptions().add(
                EventBus.getInstance().toObservable(LoginEvent.class)
                        .subscribe(new Action1<LoginEvent>() {
                            @Override
                            public void call(LoginEvent event) {
                                JlglLog.logInfo(TAG, "login received, LoginEvent = %s", event);
                                switch (event.type) {
                                    // login and user state events
                                    case 4096:
                                        onLogining();
                                        break;
                                    case 4097:
                                        onLoginSucceed();
                                        break;
                                    case 4098:
                                        onLoginFailed();
                                        break;
                                    case 4099:
                                        onLogout();
                                        break;
                                    case 4100:
                                        onSwitchChild();
                                        break;
                                    case 4101:
                                        onUpdateChildAvatar();
                                        break;
                                    case 4102:
                                        onUpdateUserInfo();
                                        break;
                                    case 4103:
                                        onChildGained();
                                        break;
                                    // wechat bind / unbind results
                                    case 4117:
                                        SystemMsgService.showMessage("绑定成功");
                                        isWechatBind = false;
                                        break;
                                    case 4118:
                                        onBindWeChatFail();
                                        isWechatBind = false;
                                        break;
                                    case 4119:
                                        SystemMsgService.showMessage("解绑成功");
                                        isWechatBind = false;
                                        break;
                                    case 4120:
                                        onBindWeChatFail();
                                        isWechatBind = false;
                                        break;
                                    // wechat gift config changed
                                    case 4147:
                                        checkIfNeedShowWechatSubscribeIcon();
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
     * The switch is set back to the stored binding state, without the listener starting a new
     * flow.
     */
    private void onBindWeChatFail() {
        updateBindWeChat();
    }

    /**
     * Redraws every section from UserManager. The WeChat switch is redrawn only when no bind flow
     * is pending. Then the login progress dialog is dismissed and the remembered tap replayed: a
     * tap on add baby or the no-baby placeholder made while logged out now opens the add-baby
     * screen, and mCurClickId goes back to -1.
     */
    public void onLoginSucceed() {
        JlglLog.logDebug(TAG, "onLoginSucceed ... ");
        loadUserAvatar();
        loadUserInfoBg();
        updateRegisterTv();
        updateChildListUI();
        updateUserTags();
        updateUserCity();
        updateUserGuaId();
        updateVip();
        updateBindMobile();
        if (!isWechatBind) {
            updateBindWeChat();
        }
        mDesc.setText(UserManager.getInstance().getSignature());

        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }

        switch (mCurClickId) {
            case R.id.add_baby_iv:
            case R.id.nobaby_placeholder:
                gotoAddBaby();
                mCurClickId = -1;
                break;

            case R.id.setting_forum_container:
                if (isAdded()) {
                    showMyForum(getActivity(), 0);
                }
                mCurClickId = -1;
                break;


            default:
                break;
        }
    }

    /**
     * An empty or null nickname shows the default nick string.
     */
    private void updateRegisterTv() {
        String nickName = UserManager.getInstance().getNickname();
        if (TextUtils.isEmpty(nickName)) {
            mUsersInfoTv.setText(R.string.default_user_nick);
        } else {
            mUsersInfoTv.setText(nickName);
        }
    }

    /**
     * Opens the add-baby form with a slide transition; it assumes the fragment is attached.
     */
    private void gotoAddBaby() {
        Intent intent = BabyInfoActivity.makeIntentForBabyAdd(getActivity());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    public void onLoginFailed() {
        JlglLog.logDebug(TAG, "onLoginFailed ... ");
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
    }

    /**
     * A new child may change the header text as well as the baby row, so both are redrawn.
     */
    public void onChildGained() {
        updateRegisterTv();
        updateChildListUI();
    }

    /**
     * Redraws from the logged-out UserManager state, then puts the default head image on the
     * avatar. The drawable id is stored as the tag, so a later loadUserAvatar sees a URL that
     * differs and loads the image again.
     */
    public void onLogout() {
        mDesc.setText(UserManager.getInstance().getSignature());
        updateRegisterTv();
        updateChildListUI();
        updateUserTags();
        updateUserCity();
        updateUserGuaId();
        loadUserInfoBg();
        updateVip();
        updateBindWeChat();
        updateBindMobile();

        mUserAvaIv.setImageResource(R.drawable.img_userhead_parent);
        mUserAvaIv.setTag(R.drawable.img_userhead_parent);
    }

    /**
     * Dismisses the switch progress dialog 300ms after the switch event, through mHandler, so the
     * Runnable is skipped if the fragment is gone. It does nothing if no progress dialog has been
     * created yet.
     */
    public void onSwitchChild() {
        if (progressDialog != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 300);
        }
    }

    public void onUpdateChildAvatar() {
        updateChildListUI();
    }

    /**
     * Fetches the login progress dialog from the child manager and shows it unless it is already
     * added and hidden.
     */
    public void onLogining() {
        progressDlg = ProgressDialog.getInstance(getChildFragmentManager());
        if (progressDlg != null
                && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
            progressDlg.showIfNotShown(getChildFragmentManager());
        }
    }

    /**
     * Handles the avatar, the add-baby entries, the scan button and the top bar. An avatar tap
     * opens the personal info dialog when logged in, and otherwise shows the login prompt.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_ava_iv: {
                    if (!isAdded()) {
                        return;
                    }

                    if (UserManager.getInstance().isLoggedIn()) {
                        ModifyPersonalInfoDialog dialog = ModifyPersonalInfoDialog
                                .findOrCreateFragment(getChildFragmentManager());
                        dialog.show(getChildFragmentManager());
                    } else {
                        showLoginDialog(R.string.add_user_need_login_tips);
                    }
                    break;
                }
                case R.id.add_baby_iv:
                case R.id.nobaby_placeholder:
                    if (!isAdded()) {
                        return;
                    }

                    // The id is remembered before the prompt, so that onLoginSucceed can open the
                    // add-baby screen once login succeeds.
                    if (!UserManager.getInstance().isLoggedIn()) {
                        mCurClickId = v.getId();
                        showLoginDialog(R.string.add_baby_need_login_tips);
                        return;
                    }

                    gotoAddBaby();
                    break;

                case R.id.scan:
                    goScan();
                    break;
                case R.id.top_bar:
                    // tapping the top bar ten times toggles the debug mode and restarts the app
                    if (AppConfig.loggingEnabled) {
                        counter++;
                        if (counter >= 10) {
                            // Flips D_M between 0 and 1; any other stored value becomes 0. For
                            // example, 0 gives 1, 1 gives 0 and 2 gives 0.
                            int current_mode = PreferenceHelper.getInt("D_M", 0);
                            int mode = 0;
                            switch (current_mode) {
                                case 0:
                                    mode = 1;
                                    break;
                                case 1:
                                    mode = 0;
                                    break;
                            }
                            JlglLog.logDebug(TAG, "current_mode = %d, mode = %d", current_mode, mode);
                            // Written synchronously so that the new mode is stored before the
                            // process is killed.
                            PreferenceHelper.putIntSync("D_M", mode);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //restart currentInstance
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    // An alarm 100ms ahead relaunches MainActivity after the
                                    // process kills itself. The restart is posted 200ms after the
                                    // tenth tap.
                                    PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
                                    Process.killProcess(Process.myPid());
                                }
                            }, 200);
                            counter = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Redraws the avatar, background, nickname, baby row, tags and signature from UserManager, but
     * not the city, id, VIP or binding sections.
     */
    public void onUpdateUserInfo() {
        loadUserAvatar();
        loadUserInfoBg();
        updateRegisterTv();
        updateChildListUI();
        updateUserTags();
        mDesc.setText(UserManager.getInstance().getSignature());
    }

    /**
     * Handles only picture type 4. The file is uploaded, and the returned URL is sent as the fifth
     * UserEntity field, with all other fields null. On response, LoginEvent 4102 is posted, which
     * this fragment handles with onUpdateUserInfo; a non-null response is stored in UserManager,
     * and the background is reloaded either way. A failed upload is only logged, and a failed
     * update shows a toast while attached.
     */
    public void onNormalPicUpdate(int picType, String picUrl) {
        if (picType == 4) {
            new QiniuUploader().upload(picType, picUrl, new QiniuUploader.UploadCallback() {
                @Override
                public void onSucceed(String url, String thumbnailUrl) {

                }

                @Override
                public void onFailed() {
                    JlglLog.logVerbose(TAG, "onFailed.");
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSucceed(String url) {
                    JlglLog.logVerbose(TAG, "onUserAvatarUpdate onSucceed url = %s", url);
                    RequestBody jsonBody = RequestBodies.createJsonBody(JsonUtil.toJson(new UserEntity(null, null, null, null, url, null)));
                    getSubscriptions().add(
                            ApiClient.getInstance().getApiService()
                                    .updateUser(jsonBody)
                                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new rx.Subscriber<UserInfoTemplate>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (isAdded()) {
                                                SystemMsgService.showMessage("图片上传失败");
                                            }
                                        }

                                        @Override
                                        public void onNext(UserInfoTemplate response) {
                                            EventBus.getInstance().post(new LoginEvent(4102));
                                            JlglLog.logDebug(TAG, "response = %s", response);
                                            if (response != null) {
                                                UserManager.getInstance().updateUserInfo(response);
                                            }
                                            loadUserInfoBg();
                                        }
                                    })
                    );
                }
            });
        }
    }

    /**
     * The tag holds the full thumbnail URL, so the image is fetched again only when the avatar URL
     * changes; an empty avatar leaves the current image in place.
     */
    private void loadUserAvatar() {
        if (!TextUtils.isEmpty(UserManager.getInstance().getAvatar())) {
            final String url = UserManager.getInstance().getAvatar() + "?imageMogr2/thumbnail/200x";
            if (mUserAvaIv.getTag() == null || !mUserAvaIv.getTag().equals(url)) {
                JlglLog.logDebug(TAG, "url = %s", url);

                ImageLoader.getInstance().displayImage(url, mUserAvaIv, ImageOptionsProvider.getInstance()
                        .avatarOptions());

                mUserAvaIv.setTag(url);
            }
        }
    }

    /**
     * For a signed-in user, the tag holds the raw background URL, without the 600x thumbnail
     * query, and a load starts only when it differs. The mask appears only when loading completes.
     * An empty URL, or a logged-out user, gets the default image, a hidden mask and a null tag, so
     * the next non-empty URL always loads.
     */
    private void loadUserInfoBg() {
        if (UserManager.getInstance().isLoggedIn()) {
            final String url2 = UserManager.getInstance().getBackPicture();
            if (mPersonalProfileBg.getTag() == null || !mPersonalProfileBg.getTag().equals(url2)) {
                if (!TextUtils.isEmpty(url2)) {
                    final String url = url2 + "?imageMogr2/thumbnail/600x";
                    ImageLoader.getInstance().displayImage(url, mPersonalProfileBg, ImageOptionsProvider.getInstance().backgroundOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mProfileBgMask.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    mPersonalProfileBg.setTag(url2);
                } else {
                    mPersonalProfileBg.setImageResource(R.drawable.profile_default_bg);
                    mProfileBgMask.setVisibility(View.GONE);
                    mPersonalProfileBg.setTag(null);
                }
            }
        } else {
            mPersonalProfileBg.setImageResource(R.drawable.profile_default_bg);
            mProfileBgMask.setVisibility(View.GONE);
            mPersonalProfileBg.setTag(null);
        }
    }

    /**
     * Receives BabySwitchDialog actions and holds the fragment through a WeakReference, so the
     * listener does not keep it alive. On a switch it moves the selected state from the "last"
     * views to the "click" views. The click views then become the new last views.
     */
    static class SwitchBabyListener implements SwitchBabyClickedListener {

        private WeakReference<SettingPageFragment> fragmentRef;

        public SwitchBabyListener(SettingPageFragment frag) {
            fragmentRef = new WeakReference<SettingPageFragment>(frag);
        }

        /**
         * Shows the switch progress dialog if the fragment is still attached, tells UserManager to
         * switch, then for each of the four view pairs marks the clicked view selected, clears the
         * previous one and makes the clicked view the new last view. The entrance test text is
         * read again after the switch.
         */
        @Override
        public void onClickSwitchBaby(String id) {
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().showProgressDialog();
            }

            UserManager.getInstance().switchBaby(id);

            if (fragmentRef.get().clickIv != null) {
                fragmentRef.get().clickIv.setSelected(true);
            }

            if (fragmentRef.get().lastIv != null) {
                fragmentRef.get().lastIv.setSelected(false);
            }
            fragmentRef.get().lastIv = fragmentRef.get().clickIv;

            if (fragmentRef.get().clickNameTv != null) {
                fragmentRef.get().clickNameTv.setSelected(true);
            }

            if (fragmentRef.get().lastNameTv != null) {
                fragmentRef.get().lastNameTv.setSelected(false);
            }
            fragmentRef.get().lastNameTv = fragmentRef.get().clickNameTv;

            if (fragmentRef.get().clickAgeTv != null) {
                fragmentRef.get().clickAgeTv.setSelected(true);
            }

            if (fragmentRef.get().lastAgeTv != null) {
                fragmentRef.get().lastAgeTv.setSelected(false);
            }
            fragmentRef.get().lastAgeTv = fragmentRef.get().clickAgeTv;

            if (fragmentRef.get().clickBabyContainer != null) {
                fragmentRef.get().clickBabyContainer.setSelected(true);
            }

            if (fragmentRef.get().lastBabyContainer != null) {
                fragmentRef.get().lastBabyContainer.setSelected(false);
            }
            fragmentRef.get().lastBabyContainer = fragmentRef.get().clickBabyContainer;

            if (fragmentRef.get().mEntranceTestText != null) {
                fragmentRef.get().mEntranceTestText.setText(UserManager.getInstance().getEntranceTestState().getDisplay());
            }
        }

        /**
         * Guarded by the same child lock as the settings entry: editing opens straight away when
         * AppConfig.crashReportEnabled is set, and otherwise only after onUnlocked, while a cancel
         * does nothing.
         */
        @Override
        public void onClickModifyBaby(final String id, final String nick, final String bd, final String ava, final String gender) {
            if (fragmentRef.get().isAdded()) {
                if (AppConfig.crashReportEnabled) {
                    startBabyEdit(id, nick, bd, ava, gender);
                    return;
                }

                ChildLockDialog dialog = ChildLockDialog.getInstance(fragmentRef.get().getFragmentManager());
                dialog.setListener(new ChildLockDialog.Listener() {

                    @Override
                    public void onUnlocked() {
                        startBabyEdit(id, nick, bd, ava, gender);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });

                dialog.showIfAbsent(fragmentRef.get().getFragmentManager());
            }
        }

        /**
         * Opens the baby edit screen from the fragment's activity with the given fields and a
         * slide transition.
         */
        private void startBabyEdit(final String id, final String nick, final String bd, final String ava, final String gender) {
            Activity activity = fragmentRef.get().getActivity();
            Intent itToBabyInfo = OnBoardingIntentHelper.makeIntentForBabyEdit(
                    activity,
                    id,
                    nick,
                    bd,
                    ava,
                    gender);

            activity.startActivity(itToBabyInfo);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    /**
     * Hiding uses INVISIBLE, which isFaqRedDotShowing counts as off; only hiding checks whether
     * the main indicator should also go off.
     */
    public void showFeedBackRedDot(boolean show) {
        if (mFaqRedDot != null) mFaqRedDot.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        if (!show) {
            isHideRedBot();
        }
    }

    /**
     * Same rule as showFeedBackRedDot, applied to the voucher dot.
     */
    public void showVoucherRedDot(boolean show) {
        if (mVoucherDot != null) mVoucherDot.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        if (!show) {
            isHideRedBot();
        }
    }

    /**
     * Without a mobile number, the number is hidden, the unbind label shown, and the notice shown
     * unless it was closed before. With a number, the number is shown and both the label and the
     * notice are hidden. This method never hides the notice in the no-number case, so it keeps
     * whatever state it had.
     */
    public void updateBindMobile() {
        String phoneNumber = UserManager.getInstance().getMobile();
        if (TextUtils.isEmpty(phoneNumber)) {
            mBindMobileNum.setVisibility(View.GONE);
            mBindMobileUnbind.setVisibility(View.VISIBLE);

            if (!PreferenceHelper.getBoolean("SETTING_BIND_MOBILE_NOTICE_CLOSE", false)) {
                mBindMobileNotice.setVisibility(View.VISIBLE);
            }
        } else {
            mBindMobileNum.setVisibility(View.VISIBLE);
            mBindMobileNum.setText(phoneNumber);
            mBindMobileUnbind.setVisibility(View.GONE);
            mBindMobileNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the activity, so it does nothing while the fragment is detached.
     */
    private void updateUserTags() {
        if (isAdded()) {
            UserTagHelper.getInstance()
                    .updateUserTags(UserManager.getInstance().getTags(), lastTags, getActivity(), mTagContainer);
        }
    }

    /**
     * Rapid repeats are dropped by mClickManager.isFastClick. The treasure button does nothing
     * without a subscribe template; otherwise it routes straight to the template URL when the
     * preference named by the template's sceneid is true, and shows the subscribe dialog when it
     * is not.
     */
    @Override
    public void onClick(View v) {
        if (mClickManager.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.acquire_course:
                if (WechatSubscribeManager.getInstance().subscribeTemplate != null) {
                    AmplitudeTracker.getInstance().logEvent("Treasure Click");
                    GlobeTemplate.Subscribe subscribeTemplate = WechatSubscribeManager.getInstance().subscribeTemplate;
                    boolean articleClick = PreferenceHelper.getBoolean(subscribeTemplate.sceneid, false);
                    if (articleClick) {
                        UrlRouter.route(getActivity(), WechatSubscribeManager.getInstance().subscribeTemplate.url);
                    } else {
                        showSubscribeDialog(subscribeTemplate);
                    }
                }
                break;
            case R.id.entrance_test_container:
                // The same state string goes to analytics and to the test screen's "state" extra.
                final String state = UserManager.getInstance().getEntranceTestState().toString();
                reportEntranceTestBtnClick(state);
                Intent intent = new Intent(getContext(), EntranceTestActivity.class);
                intent.putExtra("source", SOURCE);
                intent.putExtra("state", state);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void reportEntranceTestBtnClick(String state) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Source", SOURCE);
        properties.put("State", state);
        AmplitudeTracker.getInstance().logEventWithProperties("Entrance Examination Button Click", properties);
    }

    /**
     * Returns at once for a null template. Otherwise it logs the dialog view and fills the dialog
     * from the template's thmb, hint and text. Its share button logs a click, dismisses the dialog
     * and routes to the URL of the template that WechatSubscribeManager holds at that moment.
     */
    private void showSubscribeDialog(final GlobeTemplate.Subscribe subscribe) {
        if (subscribe == null) {
            return;
        }

        // Amplitude
        Map<String, Object> properties = new HashMap<>();
        properties.put("URL", subscribe.url);
        AmplitudeTracker.getInstance().logEventWithProperties("WeChat Gift Dialog", properties);

        final WechatSubscriberDialog dialog = new WechatSubscriberDialog(getActivity());
        dialog.setCancelableAndOutside(true);

        dialog.setListener(new WechatSubscriberDialog.ShareClickListener() {
            @Override
            public void onShareClick() {
                // Amplitude
                Map<String, Object> properties = new HashMap<>();
                properties.put("URL", subscribe.url);
                AmplitudeTracker.getInstance().logEventWithProperties("WeChat Gift Dialog Click", properties);

                dialog.dismiss();
                UrlRouter.route(getActivity(), WechatSubscribeManager.getInstance().subscribeTemplate.url);
            }
        });

        dialog.loadImage(subscribe.thmb);
        dialog.setContent(subscribe.hint);
        dialog.setShareText(subscribe.text);
        dialog.show();
    }

    /**
     * Holds the fragment weakly. Runnables posted with postDelayed arrive through dispatchMessage
     * as messages, so once the fragment is collected, the delayed dialog dismissal and the restart
     * task are dropped instead of run.
     */
    static class FragmentHandler extends Handler {

        WeakReference<SettingPageFragment> fragmentRef;

        public FragmentHandler(SettingPageFragment fragment) {
            fragmentRef = new WeakReference<SettingPageFragment>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {

            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
            }
            super.dispatchMessage(msg);
        }
    }

    /**
     * Cancels any earlier pulse set and keeps the new one from AnimationHelper, so that cancelAnim
     * can stop it; a null view leaves no new set.
     */
    private void doBgAnim(View bgView) {
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
        }

        if (bgView != null) {
            mAnimationSet = AnimationHelper.createPulseAnimator(bgView);
        }
    }

    public void cancelAnim() {
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
            JlglLog.logInfo(TAG, "cancelAnim...");
        }
    }

    /**
     * Implemented by SwitchBabyListener and passed to BabySwitchDialog, which calls back with the
     * chosen baby's id for a switch, or with its fields for an edit.
     */
    public interface SwitchBabyClickedListener {

        void onClickSwitchBaby(String id);

        void onClickModifyBaby(String id, String nick, String bd, String ava, String gender);
    }
}
