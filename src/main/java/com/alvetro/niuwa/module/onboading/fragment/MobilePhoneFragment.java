/*
 * Drives the phone-number step of onboarding, registration and login: it collects a number, asks
 * the presenter for a verification code, then hands the number to VerificationCodeFragment through
 * the host callback. mType, set before the view is created, picks the title, back/skip buttons,
 * keyboard mode and whether the code request is sent with or without auth; mFlag, when set, picks
 * the subtitle instead. A LoginEvent subscription reacts to code 4115 by either re-requesting a
 * code or offering a sign-in dialog, whose result comes back through onActivityResult. Amplitude
 * events are sent on view creation and on button taps.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.checkable.CheckHelper;
import com.alvetro.niuwa.common.helper.watcher.PhoneInputWatcher;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.TextHighlighter;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.course.main.fragment.MobilePhoneExitFragment;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity.PhoneFullFillType;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.MobilePhonePresenter;
import com.alvetro.niuwa.module.onboading.view.IMobileView;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.settings.login.fragment.MobileLoginFragment;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Acts as its own IMobileView (see getUi) and as the click listener for every clickable view it
 * sets up, so presenter callbacks and clicks both land on this instance.
 */
public class MobilePhoneFragment extends OnBoardBaseMvpFragment<MobilePhonePresenter, IMobileView> implements View.OnClickListener, IMobileView {
    private static final String TAG = MobilePhoneFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = MobilePhoneFragment.class.getCanonicalName();

    //type =0，手机号注册
    public static final int MOBILE_PHONE_SIGN = 0;
    //result extra telling that the account has no baby profile yet
    public static final String FLAG_IS_BABY_EMPTY = "is_baby_empty";
    /**
     * Filled from the checker in performNextAction and reused by the LoginEvent handler to
     * re-request a code for the same number.
     */
    private String mPhoneStr;
    private CheckHelper mChecker;
    /**
     * Compared with PhoneFullFillType constants throughout; the LoginEvent handler can change it
     * at runtime to TYPE_PHONE_REGISTERED_BEFORE, and gotoValidateCode passes its current value
     * on.
     */
    private int mType;
    private TextView mTitle;
    private TextView mSkip;
    private EditText mPhoneInput;
    private TextView mNotify;
    private RelativeLayout mNotifyDialog;
    private ImageView mBackIcon;
    /**
     * Entry source; when non-null it decides the subtitle instead of mType, and login() forwards
     * it to the sign-in screen as DEFAULT_FLAG.
     */
    private String mFlag;
    private TextView mSubTitle;
    /**
     * Lets onClick drop clicks that come too quickly after the previous one.
     */
    private ClickManager mClickManager;
    private TextView mBtnPassword;

    private TextView mGetVerifyCode;
    /**
     * initSubText only treats it as a switch (neither -1 nor 0); the text itself is read from the
     * host activity's own mHintResId.
     */
    private int mHintResId;

    public void setHintResId(int hintResId) {
        mHintResId = hintResId;
    }
    /**
     * onCreateView and initView read mType, so it has to be set before the fragment's view is
     * created.
     */
    public void setType(int type) {
        mType = type;
    }

    @Override
    protected MobilePhonePresenter createPresenter() {
        return new MobilePhonePresenter();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mobilephone, container, false);
        mClickManager = new ClickManager();
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mSubTitle = (TextView) rootView.findViewById(R.id.sub_title);
        mSkip = (TextView) rootView.findViewById(R.id.skip);
        mBtnPassword = (TextView) rootView.findViewById(R.id.btn_password);
        mPhoneInput = (EditText) rootView.findViewById(R.id.phone_input);
        mNotifyDialog = (RelativeLayout) rootView.findViewById(R.id.notify_dialog);
        mBackIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        mNotify = (TextView) rootView.findViewById(R.id.notify);
        // Back icon and notify banner start hidden; initView may show the back icon again
        // depending on the host and mType.
        mBackIcon.setVisibility(View.GONE);
        mNotifyDialog.setVisibility(View.GONE);
        mGetVerifyCode = (TextView) rootView.findViewById(R.id.getVerifyCode);
        mGetVerifyCode.setOnClickListener(this);
        // Runs only after the title, subtitle, skip, password, back-icon and input views are
        // found, because it changes all of them.
        initView();
        mSkip.setOnClickListener(this);
        // The button starts disabled; the response callbacks gotoValidateCode and
        // onRequestValidateError enable it again.
        ViewUtils.setEnabled(mGetVerifyCode, false);

        mBackIcon.setOnClickListener(this);
        // The checker is bound to the button under key 107, and performNextAction reads the typed
        // number back from the checker with that same key.
        mChecker = new CheckHelper(mGetVerifyCode, 107);
        new PhoneInputWatcher(mChecker).bind(mPhoneInput);

        TextView userAgreement = (TextView) rootView.findViewById(R.id.user_agreement);
        userAgreement.setOnClickListener(this);
        // Login mode shows the login terms text and reports a login view; every other type shows
        // the registration terms text and the WeChat entry instead.
        if (PhoneFullFillType.TYPE_PHONE_LOGIN == mType) {
            //[verification code] Terms related highlight words
            final String iPressed = getString(R.string.agree_deal_once_login);
            // The offsets 9 and 19 are fixed positions inside the string resource, so they must be
            // kept in step with its text.
            TextHighlighter.setColoredText(iPressed, userAgreement, 9, 19);
            Bundle bundle = getArguments();
            boolean hasRecord = false;
            if (null != bundle) {
                // With no arguments, or no such key, the report goes out with hasRecord false.
                hasRecord = bundle.getBoolean("has_record");
            }
            getPresenter().reportMobileLoginView(hasRecord, "VerificationCode");
        } else {
            //[verification code] Terms related highlight words
            final String iPressed = getString(R.string.agree_deal_once_registration);
            TextHighlighter.setColoredText(iPressed, userAgreement, 9, 19);
            // inflate the WeChat login entry from its stub
            ((ViewStub) rootView.findViewById(R.id.stub_wechat)).inflate();
            rootView.findViewById(R.id.icon_wechat).setOnClickListener(this);
        }
        // A listener on the root makes it clickable, so taps on empty space stop here; onClick
        // sends its id to the default branch.
        rootView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subscription goes into the base fragment's subscription list; events arrive only
        // from this point on.
        addEventObserver();
        reportAmplitude();
        // Needs mFlag, mType and mHintResId, which the setters fill in before the view exists.
        initSubText();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only login mode pops up the keyboard on resume; other types rely on the window's
        // soft-input mode set in onStart.
        if (PhoneFullFillType.TYPE_PHONE_LOGIN == mType) {
            ViewUtils.showKeyboard(mPhoneInput);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Outside login mode the window uses adjust-pan while this fragment is started; onStop
        // switches it back to adjust-resize.
        if (PhoneFullFillType.TYPE_PHONE_LOGIN != mType) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden on every stop, login mode included.
        ViewUtils.hideKeyboardOf(mPhoneInput);
        if (PhoneFullFillType.TYPE_PHONE_LOGIN != mType) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance()
                .toObservable(LoginEvent.class)
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        // the entered phone number is already registered
                        if (loginEvent.code == 4115) {
                            JlglLog.logDebug(TAG, "输入的号码已经存在");
                            // For the two registration types the number is kept and a code is
                            // re-requested without auth, and mType becomes
                            // TYPE_PHONE_REGISTERED_BEFORE so the next screen gets that type; any
                            // other type offers the exit dialog instead.
                            if (mType == PhoneFullFillType.TYPE_PHONE_REGISTRATION
                                    || mType == PhoneFullFillType.TYPE_PHONE_REGISTERED_BEFORE) {
                                mType = PhoneFullFillType.TYPE_PHONE_REGISTERED_BEFORE;
                                getPresenter().askForVerifyCodeRequestWithNoAuth(mPhoneStr);
                            } else {
                                // Reuses the dialog already in the child fragment manager if there
                                // is one, so repeated events do not stack new instances.
                                MobilePhoneExitFragment mobilePhoneExitFragment = (MobilePhoneExitFragment) MobilePhoneExitFragment.findOrCreateFragment(getChildFragmentManager());
                                mobilePhoneExitFragment.setCallback(new OnCourseExitFragment.OnExitCallback() {
                                    @Override
                                    public void confirmExit() {
                                    }

                                    @Override
                                    public void cancel() {
                                        // Cancelling the dialog opens the sign-in screen;
                                        // confirming it does nothing.
                                        login();
                                    }
                                });
                                mobilePhoneExitFragment.show(getChildFragmentManager());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only logged; under RxJava an onError call ends the subscription, so no
                        // later LoginEvent reaches this fragment.
                        JlglLog.logWarnWithThrowable(TAG, "error", throwable);
                    }
                }));
    }

    private void initSubText() {
        // A non-null flag always wins over mType; a flag that matches no case leaves the subtitle
        // with whatever text the layout gave it.
        if (mFlag != null) {
            switch (mFlag) {
                case "REGISTER_ADD_PERSONL_INFO":
                    //编辑个人资料，注册手机/登录
                    mSubTitle.setText(R.string.phone_info_subtitle_register_for_profile_edit);
                    break;
                case "ONBOARDING":
                    String signupHintStr = getResources().getString(R.string.signup_hint);
                    mSubTitle.setText(signupHintStr);
                    break;
                case "GUA_COIN_ENTER":
                    if (UserManager.getInstance().isGuest()) {
                        mSubTitle.setText("注册手机后才能使用呱币哦！");
                    } else {
                        mSubTitle.setText("补充手机号码后才能使用呱币哦！");
                    }
                    break;
                case "PURCHASE_GET_CHARGE":
                    mSubTitle.setText(R.string.purchase_register_phone_sub_title);
                    break;
                case "CDKEY EXCHANGE":
                    mSubTitle.setText(R.string.redeem_register_phone_sub_title);
                    break;
                case "PURCHASE_ONE_V_ONE_COURSE":
                    mSubTitle.setText(R.string.purchase_one_v_one_course_phone_sub_title);
                    break;
                case "CLOCKING_RECORD":
                    mSubTitle.setText(R.string.clocking_record_mobile_hint);
                    break;
                case "SETTING_BIND_PHONE":
                    mSubTitle.setText(R.string.setting_bind_phone_hint);
                    break;
                case "FORUM_POST_APPLOUD":
                    mSubTitle.setText("注册手机后才可以进行点赞");
                    break;
                case "SEND_REPLY_FORUM_POST":
                    mSubTitle.setText(R.string.phone_info_subtitle_register_for_submit_post);
                    break;
                case "JOIN_CREATE_CLASS":
                    mSubTitle.setText("注册手机后才可以加入/创建班级");
                    break;
            }
        } else {
            if (mType == PhoneFullFillType.TYPE_PHONE_INFO_COMPLETION) {
                mSubTitle.setText("珍贵的学习记录不会丢失哦");
            } else if (mType == PhoneFullFillType.TYPE_PHONE_REQUIRED_STEP) {
                // Only applies with an OnBoardingActivity host and a non-zero, non -1 hint; if
                // reading the activity's resource throws, the default text is used.
                if (getActivity() instanceof OnBoardingActivity) {
                    if (mHintResId != -1 && mHintResId != 0) {
                        try {
                            OnBoardingActivity activity = (OnBoardingActivity) getActivity();
                            mSubTitle.setText(getResources().getText(activity.mHintResId));
                        } catch (Exception e) {
                            mSubTitle.setText("补充手机号");
                        }

                    }
                }
            } else if (mType == PhoneFullFillType.TYPE_PHONE_MODIFY) {
                mSubTitle.setText(R.string.modify_mobile_hint);
            } else if (mType == PhoneFullFillType.TYPE_PHONE_LOGIN) {
                // Login mode shows an empty subtitle rather than the default text.
                mSubTitle.setText("");
            } else {
                mSubTitle.setText("补充手机号");
            }
        }
    }

    private void goToWeChatRegister() {
        AppInstallChecker checker = AppInstallChecker.getInstance();
        boolean isInstalled = checker.isWeChatInstalled();
        // Without WeChat installed only a message is shown and no click is reported.
        if (isInstalled) {
            reportMobileSignUpClick("Wechat");
            // 4097 goes to LoginActivity as login_type together with a fixed source string.
            loginNow(4097);
        } else {
            SystemMsgService.showMessage(getString(R.string.fail_to_wechat));
        }

    }

    private void loginNow(int type) {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", type);
        bundle.putString("source", "guest_upgrade_weichat_with_login");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Reports only under an OnBoardingActivity host; the four branches differ in Type ("SignUp"
     * for a guest, "Add" otherwise) and in the Onboarding flag, while CanSkip is passed as true in
     * each.
     */
    private void reportAmplitude() {
        if (!(getActivity() instanceof OnBoardingActivity)) {
            return;
        }
        UserManager manager = UserManager.getInstance();
        boolean onBoarding = isOnBoardingFlow(manager, (OnBoardingActivity) getActivity());
        if (onBoarding) {
            if (manager.isGuest()) {
                report(true, "SignUp", true, false);
            } else {
                report(true, "Add", true, false);
            }
        } else {
            if (manager.isGuest()) {
                report(true, "SignUp", false, false);
            } else {
                report(true, "Add", false, false);
            }
        }

    }

    private void report(final boolean canSkip, final String type, final boolean onboarding, final boolean oneStepRegistration) {
        // A HashMap subclass with an instance initializer; it declares a serialVersionUID because
        // HashMap is Serializable. Onboarding goes through EventUtils as a string while the other
        // two flags stay Boolean.
        Map<String, Object> props = new HashMap<String, Object>() {
            private static final long serialVersionUID = 377838031157459003L;

            {
                put("CanSkip", canSkip);
                put("Type", type);
                put("Onboarding", EventUtils.booleanToString(onboarding));
                put("OneStepMobileRegistration", oneStepRegistration);
            }
        };
        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up View", props);
    }

    /**
     * The click is reported only with an OnBoardingActivity host. A logged-in user outside login
     * mode gets the authenticated request; a guest, or any user in login mode, gets the no-auth
     * one.
     */
    private void performNextAction() {
        if (getActivity() instanceof OnBoardingActivity) {
            reportMobileSignUpClick("MobileVerificationCode");
        }
        mPhoneStr = (String) mChecker.getValue(107);
        if (UserManager.getInstance().isLoggedIn() && PhoneFullFillType.TYPE_PHONE_LOGIN != mType) {
            requestVerifyCode();
        } else {
            requestVerifyCodeWithNoAuth();
        }
    }

    public void reportMobileSignUpClick(String buttonType) {
        Map<String, Object> map = new HashMap<>();
        // CanSkip comes from the skip button's current visibility as the strings "True"/"False",
        // unlike report(), which puts a Boolean.
        map.put("CanSkip", mSkip.getVisibility() == View.VISIBLE ? "True" : "False");
        // The cast is made only when the host is an OnBoardingActivity; any other host reports
        // false.
        map.put("Onboarding", getActivity() instanceof OnBoardingActivity
                && isOnBoardingFlow(UserManager.getInstance(), (OnBoardingActivity) getActivity()));
        map.put("OneStepMobileRegistration", "False");
        map.put("ButtonType", buttonType);
        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up Click", map);
    }

    /**
     * Shows the "sending" banner before the request; with an empty number the banner is shown but
     * nothing goes to the presenter.
     */
    public void requestVerifyCode() {
        if (null != mNotifyDialog) {
            mNotifyDialog.setVisibility(View.VISIBLE);
        }
        if (null != mNotify) {
            mNotify.setText(getString(R.string.sending));
        }
        if (!TextUtils.isEmpty(mPhoneStr)) {
            getPresenter().askForVerifyCodeRequest(mPhoneStr);
        }
    }

    /**
     * Same as requestVerifyCode except for the presenter call, which needs no logged-in session.
     */
    public void requestVerifyCodeWithNoAuth() {
        if (null != mNotifyDialog) {
            mNotifyDialog.setVisibility(View.VISIBLE);
        }
        if (null != mNotify) {
            mNotify.setText(getString(R.string.sending));
        }
        if (!TextUtils.isEmpty(mPhoneStr)) {
            getPresenter().askForVerifyCodeRequestWithNoAuth(mPhoneStr);
        }
    }

    private void performSkipAction() {
        // Calling back only while the fragment is added avoids reaching a host it has left; false
        // tells the host the exit was a skip, whereas exit() and goBack() pass true.
        if (isAdded() && getCallBack() != null) {
            getCallBack().exitDirectly(false);
        }
    }

    @Override
    public void gotoValidateCode(final String phoneNumber) {
        // The success text shows for one second before the banner hides and the screen changes;
        // the button is re-enabled at once rather than after the delay.
        String success = getString(R.string.success_to_send);
        mNotify.setText(success);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mNotifyDialog.setVisibility(View.GONE);
                // The delayed runnable can fire after the fragment is detached, when there is no
                // fragment manager, so it stops there.
                if (getFragmentManager() == null) return;
                // Reuses a VerificationCodeFragment already registered under its tag, otherwise
                // creates one, then gives it the number and the current mType, which may already
                // have become TYPE_PHONE_REGISTERED_BEFORE.
                VerificationCodeFragment fragment = (VerificationCodeFragment) getFragmentManager().findFragmentByTag(VerificationCodeFragment.FRAGMENT_TAG);
                if (fragment == null) {
                    fragment = new VerificationCodeFragment();
                }
                fragment.setPhoneStr(phoneNumber);
                fragment.setType(mType);
                if (getCallBack() != null) {
                    getCallBack().switchContent(fragment);
                }
            }
        }, 1000);
        ViewUtils.setEnabled(mGetVerifyCode, true);
    }

    @Override
    public void onRequestValidateError(String msg) {
        // The message argument is not displayed here; the button is re-enabled at once and the
        // banner is hidden one second later.
        ViewUtils.setEnabled(mGetVerifyCode, true);
        if (mNotify != null) {
            mNotify.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNotifyDialog.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    @Override
    public void exit() {
        if (getCallBack() != null) {
            getCallBack().exitDirectly(true);
        }
    }

    private void login() {
        // DIRECT_MOBILE and the current flag go to the sign-in screen; its result returns to
        // onActivityResult under MOBILE_PHONE_SIGN.
        Intent intent = SignInActivity.makeIntent(getActivity());
        intent.putExtra("DEFAULT_FLAG", mFlag);
        intent.putExtra("DIRECT_MOBILE", true);
        startActivityForResult(intent, MOBILE_PHONE_SIGN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result finishes the host, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            // SignIn 需要关闭整个 Flow
            getActivity().finish();
        } else {
            // for cancel
            if (resultCode == Activity.RESULT_CANCELED && requestCode == MOBILE_PHONE_SIGN && null != data) {
                if (data.getBooleanExtra(FLAG_IS_BABY_EMPTY, false)) {

                    startActivity(OnBoardingIntentHelper.newBabyOnBoardIntent(getContext()));
                    getActivity().finish();

                }
            }
        }
    }

    public void initView() {
        // Only OnBoardingActivity and SignInActivity hosts get this setup; under other hosts the
        // title and skip button keep their layout state and the back icon stays hidden from
        // onCreateView.
        if (getActivity() instanceof OnBoardingActivity || getActivity() instanceof SignInActivity) {
            // Registration and login get the back arrow, all other types the round close icon.
            if (mType == PhoneFullFillType.TYPE_PHONE_REGISTRATION || mType == PhoneFullFillType.TYPE_PHONE_LOGIN) {
                //[verification code] remove close button
                mBackIcon.setImageResource(R.drawable.nav_icon_back);
            } else {
                mBackIcon.setImageResource(R.drawable.nav_round_icon_close1);
            }

            UserManager userManager = UserManager.getInstance();
            // Where the user matters, guests get the back icon with no skip and non-guests get
            // skip with no back icon, as in TYPE_PHONE_INFO_COMPLETION and
            // TYPE_PHONE_REQUIRED_STEP.
            switch (mType) {
                case PhoneFullFillType.TYPE_PHONE_REGISTRATION:
                    mTitle.setText(getString(R.string.final_step));
                    mBackIcon.setVisibility(View.GONE);
                    mSkip.setVisibility(View.VISIBLE);
                    break;

                case PhoneFullFillType.TYPE_PHONE_INFO_COMPLETION:
                    if (userManager.isGuest()) {
                        mTitle.setText("注册手机号码");
                        mBackIcon.setVisibility(View.VISIBLE);
                        mSkip.setVisibility(View.GONE);
                    } else {
                        mTitle.setText("补充手机");
                        mSkip.setVisibility(View.VISIBLE);
                        mBackIcon.setVisibility(View.GONE);
                    }
                    break;

                case PhoneFullFillType.TYPE_PHONE_REQUIRED_STEP:
                    if (userManager.isGuest()) {
                        mBackIcon.setVisibility(View.VISIBLE);
                        mSkip.setVisibility(View.GONE);
                    } else {
                        mBackIcon.setVisibility(View.GONE);
                        mSkip.setVisibility(View.VISIBLE);
                    }
                    break;

                case PhoneFullFillType.TYPE_PHONE_REQUIRED_BY_GUA_COIN:
                    if (userManager.isGuest()) {
                        mTitle.setText("注册手机号码");
                    } else {
                        mTitle.setText("补充手机");
                    }
                    mBackIcon.setVisibility(View.VISIBLE);
                    mSkip.setVisibility(View.GONE);
                    break;

                case PhoneFullFillType.TYPE_PHONE_REQUIRED_PURCHASE:
                    if (userManager.isGuest()) {
                        mTitle.setText("注册手机号码");
                    } else {
                        mTitle.setText("补充手机");
                    }
                    mBackIcon.setVisibility(View.VISIBLE);
                    mSkip.setVisibility(View.GONE);
                    break;
                case PhoneFullFillType.TYPE_PHONE_SETTING_BIND:
                    mTitle.setText("绑定手机号");
                    mBackIcon.setVisibility(View.VISIBLE);
                    mSkip.setVisibility(View.GONE);
                    break;
                case PhoneFullFillType.TYPE_PHONE_MODIFY:
                    mTitle.setText("更换手机号码");
                    mBackIcon.setVisibility(View.VISIBLE);
                    mBackIcon.setBackground(getResources().getDrawable(R.drawable.nav_icon_back));
                    mSkip.setVisibility(View.GONE);
                    break;
                case PhoneFullFillType.TYPE_PHONE_LOGIN:
                    mTitle.setText("验证码登录");
                    mBackIcon.setVisibility(View.VISIBLE);
                    mSkip.setVisibility(View.GONE);
                    // The password-login button is shown and wired only in login mode, so
                    // btn_password reaches onClick only here.
                    mBtnPassword.setVisibility(View.VISIBLE);
                    mBtnPassword.setOnClickListener(this);
                    break;
                default:
                    // Types with no case, TYPE_PHONE_REGISTERED_BEFORE among them, show skip and
                    // hide the back icon.
                    mBackIcon.setVisibility(View.GONE);
                    mSkip.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private boolean isOnBoardingFlow(UserManager manager, OnBoardingActivity activity) {
        // The flow counts as onboarding only when the host's onboarding type is TYPE_BABY_INFO;
        // the UserManager argument does not affect the result.
        return activity.mOnBoardingType == OnBoardingActivity.OnBoardingType.TYPE_BABY_INFO;
    }

    public String getFlag() {
        return mFlag;
    }

    public void setFlag(String flag) {
        mFlag = flag;
    }

    @Override
    public void onClick(View view) {
        // Fast repeated taps are dropped before any id is checked, for every clickable view in
        // this fragment.
        if (mClickManager.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.back_icon:
                // These five types hand back to the activity; any other type pops this fragment
                // off the back stack instead.
                if (mType == PhoneFullFillType.TYPE_PHONE_REGISTRATION
                        || mType == PhoneFullFillType.TYPE_PHONE_REQUIRED_STEP
                        || mType == PhoneFullFillType.TYPE_PHONE_REQUIRED_PURCHASE
                        || mType == PhoneFullFillType.TYPE_PHONE_MODIFY
                        || mType == PhoneFullFillType.TYPE_PHONE_SETTING_BIND) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }

                } else {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.skip:
                performSkipAction();
                break;
            case R.id.getVerifyCode:
                performNextAction();
                break;
            case R.id.icon_wechat:
                goToWeChatRegister();
                break;
            case R.id.user_agreement:
                // Opens the terms page in the in-app web view, passing its address as the key_url
                // extra.
                Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                intent.putExtra("key_url", "https://www.app.example/terms.html");
                startActivity(intent);
                break;
            case R.id.btn_password:
                goToMobileLoginPage();
                break;
            default:
                break;
        }
    }

    private void goToMobileLoginPage() {
        // Reuses a MobileLoginFragment already registered under its tag before creating a new one,
        // then switches to it through the host callback.
        MobileLoginFragment fragment = (MobileLoginFragment) getFragmentManager().findFragmentByTag(MobileLoginFragment.FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new MobileLoginFragment();
        }
        if (getCallBack() != null) {
            getCallBack().switchContent(fragment);
        }
    }

    public void goBack() {
        // Same effect as exit(): asks the host to leave with true.
        if (getCallBack() != null) {
            getCallBack().exitDirectly(true);
        }
    }

    @Override
    protected IMobileView getUi() {
        return this;
    }
}
