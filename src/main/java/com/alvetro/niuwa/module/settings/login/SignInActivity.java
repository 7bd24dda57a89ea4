/*
 * Shows the sign-in screen and sends each choice into a login flow. onCreate reads the intent
 * flags and subscribes to LoginEvent on the bus. It then either opens the phone-number fragment at
 * once, or builds a chooser whose look depends on the user record loaded from the database: a
 * returning-user card keyed by a stored mobile or by account type, or a generic panel when there
 * is no record. Social buttons start LoginActivity with a login type, and phone choices push
 * MobilePhoneFragment, MobileLoginFragment or VerificationCodeFragment into root_container on the
 * back stack. Bus events then close the progress dialog, set the activity result and finish, while
 * MobilePhonePresenter reports analytics and requests verification codes.
 */
package com.alvetro.niuwa.module.settings.login;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.GenericNotifyFragment;
import com.alvetro.niuwa.common.util.TextHighlighter;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.onboading.callback.IOnBoardingCallBack;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity.PhoneFullFillType;
import com.alvetro.niuwa.module.onboading.fragment.MobilePhoneFragment;
import com.alvetro.niuwa.module.onboading.fragment.VerificationCodeFragment;
import com.alvetro.niuwa.module.onboading.presenter.MobilePhonePresenter;
import com.alvetro.niuwa.module.onboading.view.IMobileView;
import com.alvetro.niuwa.module.settings.login.fragment.MobileLoginFragment;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Serves as the MVP view for MobilePhonePresenter, since getUi returns this, and as the
 * IOnBoardingCallBack host that onboarding fragments call through exitDirectly and switchContent.
 */
public class SignInActivity extends BaseMvpActivity<MobilePhonePresenter, IMobileView> implements View.OnClickListener, IOnBoardingCallBack, IMobileView {
    private static final String TAG = SignInActivity.class.getSimpleName();

    /**
     * 0x1000 is 4096, so TYPE_EMAIL_REGISTER, defined as one more, is 4097.
     */
    public static final int TYPE_EMAIL_LOGIN = 0x1000;
    public static final int TYPE_EMAIL_REGISTER = TYPE_EMAIL_LOGIN + 1;
    /**
     * Boolean intent extra. When true, onCreate skips the chooser and opens the phone-number
     * fragment directly, and onBackPressed then treats one back-stack entry as the base level.
     */
    public static final String PARAM_KEY_DIRECT_MOBILE = "DIRECT_MOBILE";
    /**
     * Bundle key set by goToVerifyCodeLogin and goToMobileLoginPage; its value is true only when
     * the returning-user card was inflated.
     */
    public static final String ARG_HAS_RECORD = "has_record";
    /**
     * Bundle key for the account prefilled by goToMobileLoginPage: the stored mobile for password
     * login, or the stored field u for email records.
     */
    public static final String ARG_ACCOUNT = "account";
    public static final String KEY_TYPE = "KEY_TYPE";

    /**
     * Plain explicit intent with no extras, so the screen opens in chooser mode with mReLogin and
     * mIsDirectMobile both false.
     */
    public static Intent makeIntent(Context from) {
        return new Intent(from, SignInActivity.class);
    }

    /**
     * Value of the "DEFAULT_FLAG" extra; onLoginSucceed compares it with "PURCHASE_GET_CHARGE" to
     * decide whether to post an extra bus event.
     */
    private String mFlag;
    private boolean mIsDirectMobile;
    private ProgressDialog mProgressDialogFragment;
    private GenericNotifyFragment mGenericNotifyFragment;

    private EditText mEditText;
    private ImageView mBackIcon;

    /**
     * Set only through setSource; when non-empty, addEvent adds it to the click analytics as the
     * "Source" attribute.
     */
    private String mSource;

    /**
     * Read from the "ARGUMENT_RE_LOGIN" extra. When true, the back icon is hidden and the register
     * view shown; when false, the reverse.
     */
    private boolean mReLogin;

    private RelativeLayout mWeChatLoginContainer;
    private RelativeLayout mMobileLoginContainer;
    
    private TextView mNotify;
    /**
     * Non-null only after the last-user stub has been inflated. Its null check serves everywhere
     * as the "has a record" flag for analytics reports and fragment arguments.
     */
    private View mLastUserContainer;
    private View mLoginContainer;

    public void setSource(String source) {
        mSource = source;
    }

    /**
     * Used for event type 4169 at level 1. Confirming sends the user back to the main screen
     * through UserManager; cancelling only logs.
     */
    GenericNotifyFragment.CallBack maxPhoneNumLimit = new GenericNotifyFragment.CallBack() {
        @Override
        public void onConfirm() {
            JlglLog.logInfo(TAG, "onConfirm");
            UserManager.getInstance().returnToMain(SignInActivity.this);
        }

        @Override
        public void onCancel() {
            JlglLog.logInfo(TAG, "onCancel");
        }
    };

    /**
     * Used for event type 4168 at level 2. Confirming pops the top fragment and finishes this
     * activity; cancelling only logs.
     */
    GenericNotifyFragment.CallBack reachPhoneNumLimit = new GenericNotifyFragment.CallBack() {
        @Override
        public void onConfirm() {
            getSupportFragmentManager().popBackStack();
            finish();
        }

        @Override
        public void onCancel() {
            JlglLog.logInfo(TAG, "onCancel");
        }
    };

    /**
     * The dialog is built only while this activity is the top one, so a limit event that arrives
     * while another screen is in front is dropped. A new GenericNotifyFragment is created for each
     * call and replaces the one held in mGenericNotifyFragment.
     */
    private void generateFragment(int level, GenericNotifyFragment.CallBack callBack) {
        if (AppUtils.isTopActivity(this, SignInActivity.class.getName())) {
            mGenericNotifyFragment = new GenericNotifyFragment();
            mGenericNotifyFragment.generateFragment(level,callBack, mGenericNotifyFragment, getSupportFragmentManager());
        }
    }

    @Override
    protected MobilePhonePresenter createPresenter() {
        return new MobilePhonePresenter();
    }

    /**
     * Shared guard against rapid repeated taps on the social-login entries, including the
     * returning-user card's click handlers.
     */
    private ClickManager mClickManager = new ClickManager();
    /**
     * Mobile number of the returning user. It stays empty when the record has no mobile, and
     * password_login passes it to goToMobileLoginPage as the prefilled account.
     */
    private String mPhone = "";
    /**
     * The three install flags are filled only in chooser mode. In direct-mobile mode they stay
     * false, so any goTo…Login call there would show the install message instead of starting
     * login.
     */
    private boolean isWechatInstalled = false;
    private boolean isQQInstalled = false;
    private boolean isWeiboInstalled = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.default_back_ground_white));
        // Subscribes before the layout is built, so events posted by fragments or by LoginActivity
        // during this screen's life reach the observer.
        addEventObserver();
        // Must run before the layout branch below, because mIsDirectMobile and mReLogin decide
        // what is shown.
        handleIntent();

        AmplitudeTracker.getInstance().logEvent("Sign In View");
        setContentView(R.layout.activity_sign_in);

        mLoginContainer = findViewById(R.id.login_conatiner);
        // Direct mode adds the phone fragment without the slide animation, but goToVerifyCodeLogin
        // still puts it on the back stack, which onBackPressed relies on.
        if (mIsDirectMobile) {
            goToVerifyCodeLogin(false);
        } else {
            mLoginContainer.setVisibility(View.VISIBLE);
            isWechatInstalled = AppInstallChecker.getInstance().isWeChatInstalled();
            isQQInstalled = AppInstallChecker.getInstance().isQQInstalled();
            isWeiboInstalled = AppInstallChecker.getInstance().isWeiboInstalled();

            ViewGroup noneUserContainer = (ViewGroup)findViewById(R.id.none_user_container);

            View loginMobile = findViewById(R.id.login_mobile);
            loginMobile.setOnClickListener(this);
            View loginWechat = findViewById(R.id.login_wechat);
            loginWechat.setOnClickListener(this);
            View loginQq = findViewById(R.id.login_qq);
            loginQq.setOnClickListener(this);
            View loginSina = findViewById(R.id.login_sina);
            loginSina.setOnClickListener(this);
            View otherMethodContainer = findViewById(R.id.container_other_method);

            // The record is reloaded from the database first, so getUserInfo reflects the last
            // stored account rather than whatever was in memory.
            UserManager.getInstance().loadUserInfoFromDb();
            final UserInfoTemplate userInfo = UserManager.getInstance().getUserInfo();

            // A record counts only when isRecordedType holds. Otherwise the generic panel is shown
            // even if userInfo is non-null.
            if (userInfo != null && userInfo.isRecordedType()) {
                noneUserContainer.setVisibility(View.GONE);
                ViewStub lastUserStub = (ViewStub)findViewById(R.id.stub_last_user);
                // The stub is inflated only on this path, so avatar, nick and notify exist only
                // for returning users; in every other case mNotify stays null.
                lastUserStub.inflate();
                mLastUserContainer = findViewById(R.id.last_user_container);

                ImageView avatar = (ImageView)findViewById(R.id.avatar);
                TextView nick = (TextView)findViewById(R.id.nick);
                ViewGroup methodMobile = (ViewGroup)findViewById(R.id.method_mobile);
                ViewGroup methodContainer = (ViewGroup)findViewById(R.id.method_container);
                TextView authorization = (TextView)findViewById(R.id.text_authorization);
                TextView methodButton = (TextView)findViewById(R.id.btn_method);
                ImageView methodIcon = (ImageView)findViewById(R.id.img_method);
                TextView passwordLogin = (TextView)findViewById(R.id.password_login);
                passwordLogin.setOnClickListener(this);
                TextView mobileText = (TextView)findViewById(R.id.mobile);
                TextView mobileChange = (TextView)findViewById(R.id.mobile_change);
                mobileChange.setOnClickListener(this);
                mNotify = (TextView)findViewById(R.id.notify);

                if (!TextUtils.isEmpty(userInfo.data.ava)) {
                    Glide.with(this).load(userInfo.data.ava).into(avatar);
                }
                if (TextUtils.isEmpty(userInfo.data.nick)) {
                    nick.setVisibility(View.GONE);
                } else {
                    nick.setVisibility(View.VISIBLE);
                    nick.setText(userInfo.data.nick);
                }
                // A stored mobile wins over typ. A record that has both a mobile and a typ such as
                // "wechat" still shows the verification-code card.
                if (!TextUtils.isEmpty(userInfo.data.mobile)) {
                    getPresenter().reportUserLoginView(true, "Mobile");
                    //手机登录
                    authorization.setVisibility(View.GONE);
                    methodMobile.setVisibility(View.VISIBLE);
                    mPhone = userInfo.data.mobile;
                    mobileText.setText(userInfo.data.mobile);
                    passwordLogin.setVisibility(View.VISIBLE);

                    methodButton.setText(getString(R.string.fetch_verify_code));
                    methodIcon.setImageResource(R.drawable.icon_vcode_white);
                    mobileChange.setVisibility(View.VISIBLE);

                    // Tapping the card shows a sending message and requests a code for the stored
                    // number without auth. The presenter answers through gotoValidateCode or
                    // onRequestValidateError, and both update mNotify.
                    methodContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().reportUserLoginMethodClick(mLastUserContainer != null, "MobileVerificationCode");
                            if (mNotify != null) {
                                mNotify.setText(getString(R.string.sending));
                                mNotify.setVisibility(View.VISIBLE);
                                getPresenter().askForVerifyCodeRequestWithNoAuth(userInfo.data.mobile);
                            }
                        }
                    });

                    //其他方式
                    if (isWechatInstalled || isQQInstalled || isWeiboInstalled) {
                        otherMethodContainer.setVisibility(View.VISIBLE);
                        loginMobile.setVisibility(View.GONE);
                        loginWechat.setVisibility(isWechatInstalled ? View.VISIBLE : View.GONE);
                        loginQq.setVisibility(isQQInstalled ? View.VISIBLE : View.GONE);
                        loginSina.setVisibility(isWeiboInstalled ? View.VISIBLE : View.GONE);
                    } else {
                        otherMethodContainer.setVisibility(View.GONE);
                    }
                } else {
                    //其他方式登录
                    switch (userInfo.data.typ) {
                        case "wechat":
                            getPresenter().reportUserLoginView(true, "Wechat");
                            //微信登录
                            authorization.setVisibility(View.VISIBLE);
                            authorization.setText(getString(R.string.wechat_authorization));
                            methodMobile.setVisibility(View.GONE);
                            methodButton.setText(getString(R.string.login_with_wechat));
                            methodIcon.setImageResource(R.drawable.icon_white_weixin);
                            methodContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!mClickManager.isFastDoubleClick()) {
                                        goToWechatLogin();
                                    }
                                }
                            });
                            passwordLogin.setVisibility(View.GONE);
                            loginMobile.setVisibility(View.VISIBLE);
                            loginWechat.setVisibility(View.GONE);
                            loginQq.setVisibility(isQQInstalled ? View.VISIBLE : View.GONE);
                            loginSina.setVisibility(isWeiboInstalled ? View.VISIBLE : View.GONE);
                            break;
                        case "qq":
                            getPresenter().reportUserLoginView(true, "QQ");
                            //QQ登录
                            authorization.setVisibility(View.VISIBLE);
                            authorization.setText(getString(R.string.qq_authorization));
                            methodMobile.setVisibility(View.GONE);
                            methodButton.setText(getString(R.string.login_with_qq));
                            methodIcon.setImageResource(R.drawable.icon_qq_white);
                            methodContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!mClickManager.isFastDoubleClick()) {
                                        goToQQLogin();
                                    }
                                }
                            });
                            passwordLogin.setVisibility(View.GONE);
                            loginMobile.setVisibility(View.VISIBLE);
                            loginWechat.setVisibility(isWechatInstalled ? View.VISIBLE : View.GONE);
                            loginQq.setVisibility(View.GONE);
                            loginSina.setVisibility(isWeiboInstalled ? View.VISIBLE : View.GONE);
                            break;
                        case "weibo":
                            getPresenter().reportUserLoginView(true, "Weibo");
                            //微博登录
                            authorization.setVisibility(View.VISIBLE);
                            authorization.setText(getString(R.string.weibo_authorization));
                            methodMobile.setVisibility(View.GONE);
                            methodButton.setText(getString(R.string.login_with_weibo));
                            methodIcon.setImageResource(R.drawable.icon_weibo_white);
                            methodContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!mClickManager.isFastDoubleClick()) {
                                        goToSinaLogin();
                                    }
                                }
                            });
                            passwordLogin.setVisibility(View.GONE);
                            loginMobile.setVisibility(View.VISIBLE);
                            loginWechat.setVisibility(isWechatInstalled ? View.VISIBLE : View.GONE);
                            loginQq.setVisibility(isQQInstalled ? View.VISIBLE : View.GONE);
                            loginSina.setVisibility(View.GONE);
                            break;
                        // Email records reuse the mobile row to show the account field u. Tapping
                        // the card opens the password page prefilled with that account rather than
                        // requesting a code.
                        case "email":
                            getPresenter().reportUserLoginView(true, "Email");
                            //邮箱登录
                            authorization.setVisibility(View.GONE);
                            methodMobile.setVisibility(View.VISIBLE);
                            mobileText.setText(userInfo.data.u);
                            passwordLogin.setVisibility(View.GONE);

                            methodButton.setText(getString(R.string.login_with_passord));
                            methodIcon.setImageResource(R.drawable.icon_vcode_white);
                            mobileChange.setVisibility(View.GONE);

                            methodContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getPresenter().reportUserLoginMethodClick(mLastUserContainer != null, "Email");
                                    goToMobileLoginPage(userInfo.data.u);
                                }
                            });
                            loginMobile.setVisibility(View.VISIBLE);
                            loginWechat.setVisibility(isWechatInstalled ? View.VISIBLE : View.GONE);
                            loginQq.setVisibility(isQQInstalled ? View.VISIBLE : View.GONE);
                            loginSina.setVisibility(isWeiboInstalled ? View.VISIBLE : View.GONE);
                            break;
                    }
                }


            } else {
                // Without a usable record, the report says no record and the generic panel is
                // shown. The other-methods row appears only when the qq or weibo app is installed.
                getPresenter().reportUserLoginView(false, "NA");
                noneUserContainer.setVisibility(View.VISIBLE);
                if (isQQInstalled || isWeiboInstalled) {
                    otherMethodContainer.setVisibility(View.VISIBLE);
                    loginQq.setVisibility(isQQInstalled ? View.VISIBLE : View.GONE);
                    loginSina.setVisibility(isWeiboInstalled ? View.VISIBLE : View.GONE);
                } else {
                    otherMethodContainer.setVisibility(View.GONE);
                }
            }
        }

        // These views are looked up in both modes, so the layout must contain them even when
        // direct mode covers the screen with the fragment.
        mBackIcon = (ImageView)findViewById(R.id.back);
        mBackIcon.setOnClickListener(this);
        mBackIcon.setVisibility(mReLogin ? View.GONE : View.VISIBLE);

        View registerView = findViewById(R.id.register);
        registerView.setOnClickListener(this);
        registerView.setVisibility(mReLogin ? View.VISIBLE : View.GONE);

        mEditText = (EditText)findViewById(R.id.edit_text);

        mWeChatLoginContainer = (RelativeLayout)findViewById(R.id.wechat_login_container);
        mWeChatLoginContainer.setOnClickListener(this);

        mMobileLoginContainer = (RelativeLayout) findViewById(R.id.mobile_login_container);
        mMobileLoginContainer.setOnClickListener(this);

        //添加title
        ActionBar actionBar = getActionBar();
        // The custom title bar is inflated and configured, then hidden right away; its action_back
        // view is still routed to onBackPressed through onClick.
        if (actionBar != null) {
            View actionBarLayout = LayoutInflater.from(this)
                    .inflate(R.layout.common_title_layout, null);

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(actionBarLayout);

            View backAction = actionBarLayout.findViewById(R.id.action_back);
            backAction.setOnClickListener(this);

            actionBarLayout.findViewById(R.id.action_perform).setVisibility(View.GONE);

            TextView textView = (TextView)actionBarLayout.findViewById(R.id.action_title);
            textView.setText(R.string.user_sign_in);
            actionBar.hide();
        }

        // Shared progress dialog taken from the fragment manager. showProgressDialog and the bus
        // observer both depend on it being set here.
        mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());

        // The whole agreement text view is clickable, and onClick opens the terms page in
        // InternalWebActivity.
        TextView textView = (TextView)findViewById(R.id.user_agreement);
        TextHighlighter.setColoredText(getString(R.string.agree_deal_once_login)
                , textView, 9 , 19);
        textView.setOnClickListener(this);
    }

    private void handleIntent(){
        Intent intent = getIntent();
        // Both extras are read once; changing the intent later does not update these fields.
        mFlag = intent.getStringExtra("DEFAULT_FLAG");
        mIsDirectMobile = intent.getBooleanExtra(PARAM_KEY_DIRECT_MOBILE, false);

        mReLogin = getIntent().getBooleanExtra("ARGUMENT_RE_LOGIN", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Hands social login to LoginActivity with the given type and "login" as source. No result is
     * requested, so this screen reacts to LoginEvent posts instead. The types used are 4097 for
     * wechat, 4096 for qq and 4098 for weibo.
     */
    private void loginNow(int loginType) {
        Intent intent = new Intent(this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", loginType);
        bundle.putString("source", "login");
        intent.putExtras(bundle);
        startActivity(intent);

        // bus
        EventBus.getInstance().post(new LoginEvent(4096));
    }

    /**
     * Builds the attribute map for the analytics click event. Ids not listed still send the event,
     * carrying only the Source attribute or an empty map.
     */
    private void addEvent(int resId) {
        // The map is rebuilt on each call, so attributes never carry over from earlier clicks.
        Map<String, String> map = new HashMap<>();
        switch (resId) {
            case R.id.login_wechat:
                map.put("Type", "WeChat");
                break;
            case R.id.login_qq:
                map.put("Type", "QQ");
                break;
            case R.id.login_sina:
                map.put("Type", "Weibo");
                break;
            case R.id.email_login:
                map.put("Type", "Email Sign In");
                break;
            case R.id.email_register:
                map.put("Type", "Email Sign Up");
                break;
        }
        if (!TextUtils.isEmpty(mSource)) {
            map.put("Source", mSource);
        }
        MobclickAgent.onEvent(this, "Clicks on Sign In_Up View", map);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // In direct mode the phone fragment is itself a back-stack entry, so a count of 1 means
        // the base. In chooser mode the base is 0. Example: in chooser mode with
        // MobileLoginFragment pushed, the count is 1, so back pops to the chooser instead of
        // finishing.
        boolean isBaseFragment = mIsDirectMobile ? fragmentManager.getBackStackEntryCount() == 1 :
                fragmentManager.getBackStackEntryCount() == 0;

        if (isBaseFragment) {
            // Leaving from the base level always reports RESULT_CANCELED to the caller.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            fragmentManager.popBackStackImmediate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returning from LoginActivity or the terms page, so the
        // keyboard never stays open over the chooser.
        ViewUtils.hideKeyboardOf(mEditText);

    }

    private void addEventObserver() {
        // The subscription is kept in the base class's subscription list rather than in a field of
        // this class.
        getSubscriptions()
                .add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent event) {
                        JlglLog.logInfo(TAG, "login received, LoginEvent = %s", event);
                        switch (event.type) {
                            case 4160:
                                // 4160 only shows the progress dialog; the cases below close it.
                                showProgressDialog();
                                break;
                            case 4097:
                                //登录成功，关闭进度条
                                if(mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                                    mProgressDialogFragment.dismissAllowingStateLoss();
                                }
                                // Runs after the dialog is closed, because onLoginSucceed finishes
                                // the activity.
                                onLoginSucceed();
                                break;
                            // 4098 and 4145 only close the dialog, which leaves the screen open
                            // for another attempt.
                            case 4098:
                                //关闭进度条
                                if(mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                                    mProgressDialogFragment.dismissAllowingStateLoss();
                                }
                                break;
                            case 4145:
                                //关闭进度条
                                if(mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                                    mProgressDialogFragment.dismissAllowingStateLoss();
                                }
                                break;
                            // The two phone-limit events show different dialogs whose confirm
                            // actions differ: 4168 finishes this screen, while 4169 returns to the
                            // main screen.
                            case 4168:
                                generateFragment(2, reachPhoneNumLimit);
                                break;
                            case 4169:
                                generateFragment(1, maxPhoneNumLimit);
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged. Under the RxJava contract the stream ends after
                        // onError, so later events would no longer reach this screen.
                        JlglLog.logWarnWithThrowable(TAG, "error", throwable);
                    }
                })
        );
    }

    /**
     * Order matters: RESULT_OK is set first for non-guests, then a missing baby overwrites it with
     * RESULT_CANCELED and is_baby_empty=true. Example: a signed-in user with no babies gives the
     * caller RESULT_CANCELED plus the extra. A guest with a baby triggers no setResult here, so
     * any earlier result stays.
     */
    public void onLoginSucceed() {
        //如果登录成功，结果设置为成功的
        if(!UserManager.getInstance().isGuest()) {
            setResult(Activity.RESULT_OK);
        }

        //宝宝个数为0，结果返回设为0
        if(!UserManager.getInstance().hasBaby()){
            Intent intent = new Intent();
            intent.putExtra("is_baby_empty", true);
            setResult(Activity.RESULT_CANCELED, intent);
        }

        // Only screens opened with the purchase flag post 4135 before finishing, so purchase code
        // waiting on the bus learns that login is done.
        if ("PURCHASE_GET_CHARGE".equals(mFlag)) {
            EventBus.getInstance().post(new LoginEvent(4135));
        }

        finish();
    }



    @Override
    public void onClick(View v) {
        final int idSrc = v.getId();
        switch (idSrc) {
            // Both wechat entries share the double-tap guard. addEvent is logged after
            // goToWechatLogin even when the install check fails.
            case R.id.wechat_login_container:
            case R.id.login_wechat:
                if (!mClickManager.isFastDoubleClick()) {
                    goToWechatLogin();
                    addEvent(v.getId());
                }
                break;

            // Unlike login_mobile, this entry sends no login-method report before opening the
            // phone fragment.
            case R.id.mobile_login_container:
                goToVerifyCodeLogin(true);
                break;
            // Register only closes this screen and leaves any result unchanged.
            case R.id.register:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            // The title bar's back goes through onBackPressed, so it pops fragments before it
            // finishes.
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.login_mobile:
                getPresenter().reportUserLoginMethodClick(mLastUserContainer != null, "Mobile");
                goToVerifyCodeLogin(true);
                break;
            case R.id.login_qq:
                if (!mClickManager.isFastDoubleClick()) {
                    goToQQLogin();
                    addEvent(v.getId());
                }
                break;
            case R.id.login_sina:
                if (!mClickManager.isFastDoubleClick()) {
                    goToSinaLogin();
                    addEvent(v.getId());
                }
                break;
            case R.id.user_agreement:
                // The terms page address is fixed and passed to InternalWebActivity under the
                // "key_url" extra.
                Intent intent = new Intent(this, InternalWebActivity.class);
                intent.putExtra("key_url", "https://www.app.example/terms.html");
                startActivity(intent);
                break;
            case R.id.password_login:
                // Opens password login prefilled with mPhone, which is empty unless a stored
                // mobile was found.
                getPresenter().reportUserLoginMethodClick(mLastUserContainer != null, "MobilePassword");
                goToMobileLoginPage(mPhone);
                break;
            case R.id.mobile_change:
                // Changing the number starts a fresh phone-number fragment, the same as the mobile
                // button.
                getPresenter().reportUserLoginMethodClick(mLastUserContainer != null, "MobileChange");
                goToVerifyCodeLogin(true);
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new MobilePhoneFragment through Fragment.instantiate on every call, sets the login
     * type and the has_record argument, and adds it over root_container on the back stack.
     * toBackStack only chooses the slide animation; the entry goes on the back stack in either
     * case. commitAllowingStateLoss lets it run from click handlers without throwing after the
     * state is saved.
     */
    public void goToVerifyCodeLogin(boolean toBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction =
                fragmentManager.beginTransaction();

        MobilePhoneFragment mobilePhoneFragment =
                (MobilePhoneFragment) MobilePhoneFragment.instantiate
                (this, MobilePhoneFragment.FRAGMENT_TAG);
        if (toBackStack) {
            transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                    R.anim.right_slide_in, R.anim.right_slide_out);
        }
        mobilePhoneFragment.setType(PhoneFullFillType.TYPE_PHONE_LOGIN);
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_HAS_RECORD, mLastUserContainer != null);
        mobilePhoneFragment.setArguments(bundle);
        if (!mobilePhoneFragment.isAdded()) {
            transaction.add(R.id.root_container,
                    mobilePhoneFragment,
                    MobilePhoneFragment.FRAGMENT_TAG);
            transaction.addToBackStack(MobileLoginFragment.FRAGMENT_TAG);
        } else {
            transaction.show(mobilePhoneFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same pattern as goToVerifyCodeLogin, but always animated; the account argument comes through
     * as ARG_ACCOUNT for prefilling.
     */
    private void goToMobileLoginPage(String account) {
        Fragment mobileLoginFragment = MobileLoginFragment.instantiate
                (this, MobileLoginFragment.FRAGMENT_TAG);
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_HAS_RECORD, mLastUserContainer != null);
        bundle.putString(ARG_ACCOUNT, account);
        mobileLoginFragment.setArguments(bundle);
        FragmentTransaction ft =
                getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                R.anim.right_slide_in, R.anim.right_slide_out);
        if (!mobileLoginFragment.isAdded()) {
            ft.add(R.id.root_container,
                    mobileLoginFragment,
                    MobileLoginFragment.FRAGMENT_TAG);
            ft.addToBackStack(MobileLoginFragment.FRAGMENT_TAG);
        } else {
            ft.show(mobileLoginFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The click is reported before the install check, so analytics count it even when login is
     * refused with the install message.
     */
    private void goToWechatLogin() {
        getPresenter().reportUserLoginMethodClick(mLastUserContainer != null, "Wechat");
        if(!isWechatInstalled) {
            SystemMsgService.showMessage("登录失败，请先安装微信客户端");
            return;
        }

        loginNow(4097);
    }

    /**
     * Same as goToWechatLogin but checks isQQInstalled and uses type 4096.
     */
    private void goToQQLogin() {
        getPresenter().reportUserLoginMethodClick(mLastUserContainer != null, "QQ");
        if(!isQQInstalled) {
            SystemMsgService.showMessage("登录失败，请先安装QQ客户端");
            return;
        }

        loginNow(4096);
    }

    /**
     * Same pattern with isWeiboInstalled and type 4098.
     */
    private void goToSinaLogin() {
        getPresenter().reportUserLoginMethodClick(mLastUserContainer != null, "Weibo");
        if(!isWeiboInstalled) {
            SystemMsgService.showMessage("登录失败，请先安装新浪微博客户端");
            return;
        }

        loginNow(4098);
    }

    @Override
    public void exitDirectly(boolean hasBaby) {
        //hasBaby =false,结果设为0
        if(hasBaby) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
        // Called right after finish so that the left-slide exit animation replaces the default
        // transition.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * 切换到指定的Fragment
     */
    @Override
    public void switchContent(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction =
                fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out,
                R.anim.left_slide_in, R.anim.right_slide_out);
        if (!fragment.isAdded()) {
            transaction.replace(R.id.root_container, fragment, fragment.getClass().getCanonicalName());
            transaction.addToBackStack(fragment.getClass().getCanonicalName());
            try {
                transaction.commit();
                fragmentManager.executePendingTransactions();

            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Does nothing if the dialog was not obtained; showIfNotShown keeps a repeated 4160 from
     * stacking dialogs.
     */
    public void showProgressDialog() {
        if(mProgressDialogFragment != null) {
            mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
        }
    }

    /**
     * Gives fragments hosted here access to the same dialog that the bus observer closes.
     */
    public ProgressDialog getProgressDialog() {
        return this.mProgressDialogFragment;
    }

    /**
     * Presenter callback once the code has been sent. It shows the success text, then after 1000
     * ms hides the notice and pushes VerificationCodeFragment for this phone. The fragment is
     * cached, so a second request reuses it and shows it again if it is still added.
     */
    @Override
    public void gotoValidateCode(final String phone) {
        mNotify.setText(getString(R.string.success_to_send));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mNotify != null) {
                    mNotify.setVisibility(View.GONE);
                }
                if (verificationCodeFragment == null) {
                    verificationCodeFragment = new VerificationCodeFragment();
                }
                // Phone and type are set on every run, so a reused fragment picks up a changed
                // number.
                verificationCodeFragment.setPhoneStr(phone);
                verificationCodeFragment.setType(PhoneFullFillType.TYPE_PHONE_LOGIN);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                        R.anim.right_slide_in, R.anim.right_slide_out);
                if (!verificationCodeFragment.isAdded()) {
                    fragmentTransaction.add(R.id.root_container, verificationCodeFragment, VerificationCodeFragment.FRAGMENT_TAG);
                    fragmentTransaction.addToBackStack(VerificationCodeFragment.FRAGMENT_TAG);
                } else {
                    fragmentTransaction.show(verificationCodeFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        }, 1000);
    }

    /**
     * Presenter callback when the code request fails. It logs the error and, on the returning-user
     * card, shows the failure text and hides it after 1000 ms; in the generic panel mNotify is
     * null, so only the log remains.
     */
    @Override
    public void onRequestValidateError(String error) {
        JlglLog.logError(TAG, "fail to fetch validate code[%s]", error);
        if (mNotify != null) {
            mNotify.setText(getString(R.string.fail_to_send));
            mNotify.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNotify.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Created lazily in gotoValidateCode and kept for the life of the activity so that repeated
     * code requests reuse one fragment.
     */
    private VerificationCodeFragment verificationCodeFragment;

    @Override
    public void exit() {

    }

    /**
     * Returning this lets the presenter call gotoValidateCode and onRequestValidateError on this
     * activity.
     */
    @Override
    protected IMobileView getUi() {
        return this;
    }
}
