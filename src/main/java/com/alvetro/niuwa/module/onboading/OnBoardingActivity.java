/*
 * Hosts one onboarding screen, chosen from intent extras: baby birthday, mobile phone or WeChat
 * sign-up, each shown as a fragment in a single container. onCreate reads the extras into fields,
 * and then process() builds or reuses the matching fragment, configuring the phone and birthday
 * fragments from those same fields. Later steps are pushed onto the back stack through
 * switchContent, and the screen is left through exitDirectly. Login events from the app event bus
 * dismiss the progress dialog and finish the activity on success. onBackPressed ignores the press
 * on the password step and pops pushed steps before it closes anything.
 */
package com.alvetro.niuwa.module.onboading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.KeyboardHeightProvider;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.onboading.callback.IOnBoardingCallBack;
import com.alvetro.niuwa.module.onboading.fragment.BabyBirthdayFragment;
import com.alvetro.niuwa.module.onboading.fragment.MobilePhoneFragment;
import com.alvetro.niuwa.module.onboading.fragment.PsdCreationFragment;
import com.alvetro.niuwa.module.onboading.fragment.WeChatSignUpFragment;
import com.alvetro.niuwa.module.register.VerifyCodeResendDialogFragment;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.List;

import rx.functions.Action1;

public class OnBoardingActivity extends BaseActivity implements IOnBoardingCallBack,
        VerifyCodeResendDialogFragment.HandleVerifyCodeResend {
    private static final String TAG = "OnBoardingActivity";

    /**
     * Bundle key for an optional string that is handed unchanged to MobilePhoneFragment.setFlag;
     * it is read with getString, so the value is null when the key is absent.
     */
    public static final String FLAG = "DEFAULT_FLAG";
    /**
     * These keys are written by OnBoardingIntentHelper and read back by parseOnBoardingType.
     */
    static final String KEY_ONBOARDING_TYPE = "ONBOARDING_TYPE";
    static final String KEY_SUB_TYPE = "PHONE_SUB_TYPE";
    static final String KEY_STEP_HINT = "STEP_HINT";
    /**
     * Result code definition.
     */
    public static final int RESULT_CODE_CLOSE_APP = 0x8888;

    private RelativeLayout mContainer;

    /**
     * onBoarding使用场景类型
     */
    public interface OnBoardingType {
        /**
         * Each value is the base 5 << 12 = 20480 plus a small index, for example TYPE_BABY_INFO =
         * 20481 and TYPE_WECHAT_INFO = 20483; process() switches on these exact values.
         */
        int TYPE_BABY_INFO = 5 << 12 | 1;

        int TYPE_PHONE_INFO = 5 << 12 | 2;

        int TYPE_WECHAT_INFO = 5 << 12 | 3;
    }

    /**
     * 手机绑定的子类型
     */
    public interface PhoneFullFillType {
        /**
         * These run from 20483 to 20491 on the same 20480 base; they are stored in mSubType and
         * forwarded through setType to the birthday and phone fragments.
         */
        int TYPE_PHONE_REGISTRATION = 5 << 12 | 3;
        int TYPE_PHONE_INFO_COMPLETION = 5 << 12 | 4;
        int TYPE_PHONE_REQUIRED_STEP = 5 << 12 | 5;
        int TYPE_PHONE_REQUIRED_BY_GUA_COIN = 5 << 12 | 6;
        int TYPE_PHONE_MODIFY = 5 << 12 | 7;
        int TYPE_PHONE_REQUIRED_PURCHASE = 5 << 12 | 8;
        int TYPE_PHONE_LOGIN = 5 << 12 | 9;
        int TYPE_PHONE_SETTING_BIND = 5 << 12 | 10;
        int TYPE_PHONE_REGISTERED_BEFORE = 5 << 12 | 11;
    }

    /**
     * 类型值的基数
     */
    private static final int TYPE_SEGMENT = 5 << 12;

    /**
     * onBoarding 的使用场景
     */
    public int mOnBoardingType = OnBoardingType.TYPE_BABY_INFO;

    /**
     * 如果OnBoardingType是{@link OnBoardingType#TYPE_PHONE_INFO}存在的子类型
     */
    public int mSubType;

    /**
     * fragment flag
     */
    private String mFlag;

    /**
     * Passed to MobilePhoneFragment.setHintResId; it is 0 when the intent carried no hint, because
     * Bundle.getInt defaults to 0.
     */
    public int mHintResId;

    /**
     * Set from the ARGUMENT_RE_LOGIN extra in onCreate; when it is true SignInActivity is started
     * on top, and this activity still builds its own fragment afterwards.
     */
    private boolean mReLogin;

    private BabyBirthdayFragment mBirthdayFragment;

    private MobilePhoneFragment mMobilePhoneFragment;

    private WeChatSignUpFragment mWeChatSignUpFragment;

    /**
     * Created lazily by showProgressDialog and dismissed by the login event handler; it stays null
     * until the first show request.
     */
    private ProgressDialog mProgressDialogFragment;

    /**
     * Created at the end of onCreate and used only by onBackPressed.
     */
    private ClickManager mManager;

    /**
     * Runs only when extras exist. Because Bundle.getInt returns 0 for a missing key, extras
     * without the type key leave mOnBoardingType at 0 and process() adds no fragment, while an
     * intent with no extras keeps the TYPE_BABY_INFO default.
     */
    private void parseOnBoardingType() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            mOnBoardingType = bundle.getInt(KEY_ONBOARDING_TYPE);
            mSubType = bundle.getInt(KEY_SUB_TYPE);
            mHintResId = bundle.getInt(KEY_STEP_HINT);
            mFlag = bundle.getString(FLAG);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window for the soft keyboard instead of panning, and keeps the keyboard
        // hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
        JlglLog.logInfo(TAG, "OnBoadingActivity-->oncreate");
        setContentView(R.layout.activity_onboarding);
        // The sign-in screen is launched in addition to the onboarding setup that follows, not
        // instead of it, and the re-login extra is forwarded to it.
        if (getIntent() != null) {
            mReLogin = getIntent().getBooleanExtra("ARGUMENT_RE_LOGIN", false);
            if (mReLogin) {
                Intent signIntent = SignInActivity.makeIntent(this);
                signIntent.putExtra("ARGUMENT_RE_LOGIN", true);
                startActivity(signIntent);
            }
        }
        // The order matters: the extras must be parsed before process() reads mOnBoardingType and
        // before the fragment getters read mSubType, mHintResId and mFlag.
        parseOnBoardingType();
        initView();
        process();
        setViewListener();
        addEventObserver();
        mManager = new ClickManager();
    }

    private void addEventObserver() {
        // The subscription is stored in the list from getSubscriptions(); the second Action1 only
        // logs stream errors.
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
            @Override
            public void call(LoginEvent loginEvent) {
                handleLoginEvent(loginEvent);
            }

            public void handleLoginEvent(LoginEvent loginEvent) {
                JlglLog.logInfo(TAG, "login received, LoginEvent = %s", loginEvent);

                // Event types are matched as raw numbers, and any type not listed here is ignored.
                switch (loginEvent.type) {
                    case 4097:
                        // A success event whose source is "globe" is skipped entirely, which
                        // leaves the dialog up and the activity open.
                        if ("globe".equals(loginEvent.source)) {
                            break;
                        }
                        // The isAdded check skips a dialog that is not showing, and
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                        // after the activity state has been saved.
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        onLoginSucceed();
                        break;
                    case 4098:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        break;
                    case 4145:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        break;
                    // Like 4097, this type closes the activity after dismissing the dialog, but it
                    // has no source check.
                    case 4151:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        onLoginSucceed();
                        break;
                    case 4152:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        break;
                    // This is the only case that opens the progress dialog rather than closing it.
                    case 4160:
                        showProgressDialog();
                        break;
                    default:
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable);
            }

            public void handleError(Throwable throwable) {
                JlglLog.logWarnWithThrowable(TAG, "error", throwable);
            }
        }));
    }

    /**
     * Builds the dialog once from the support FragmentManager and then asks it to show on every
     * call; whether a repeated show is suppressed is left to showIfNotShown.
     */
    public void showProgressDialog() {
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());
        }
        mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
    }

    private void setViewListener() {

    }

    /**
     * A successful login finishes the activity without setting a result.
     */
    private void onLoginSucceed() {
        finish();
    }

    /**
     * Looks up an existing instance by the canonical class name, which is the tag process() uses
     * when adding, so a fragment restored after recreation is reused instead of duplicated.
     */
    private Fragment getBirthdayFragment() {
        mBirthdayFragment = (BabyBirthdayFragment) getSupportFragmentManager().findFragmentByTag(BabyBirthdayFragment.class.getCanonicalName());
        if (mBirthdayFragment == null) {
            mBirthdayFragment = new BabyBirthdayFragment();
        }
        // The sub type is applied on every call, including to a reused instance, so it follows the
        // current intent.
        mBirthdayFragment.setType(mSubType);
        return mBirthdayFragment;
    }

    private Fragment getMobilePhoneFragment() {
        // The lookup uses MobilePhoneFragment.FRAGMENT_TAG, the same tag resend() uses; setType,
        // setHintResId and setFlag are then applied whether the instance is new or reused.
        mMobilePhoneFragment = (MobilePhoneFragment) getSupportFragmentManager().findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG);
        if (mMobilePhoneFragment == null) {
            mMobilePhoneFragment = new MobilePhoneFragment();
        }
        mMobilePhoneFragment.setType(mSubType);
        mMobilePhoneFragment.setHintResId(mHintResId);
        mMobilePhoneFragment.setFlag(mFlag);
        return mMobilePhoneFragment;
    }

    /**
     * Unlike the other two getters, this one passes no sub type, hint or flag to its fragment.
     */
    private Fragment getWeChatSignFragment() {
        mWeChatSignUpFragment = (WeChatSignUpFragment) getSupportFragmentManager().findFragmentByTag(WeChatSignUpFragment.FRAGMENT_TAG);
        if (mWeChatSignUpFragment == null) {
            mWeChatSignUpFragment = new WeChatSignUpFragment();
        }
        return mWeChatSignUpFragment;
    }

    /**
     * A type outside the three known values leaves f null and the container empty.
     */
    private void process() {
        Fragment f = null;
        switch (mOnBoardingType) {
            case OnBoardingType.TYPE_BABY_INFO:
                f = getBirthdayFragment();
                break;
            case OnBoardingType.TYPE_PHONE_INFO:
                f = getMobilePhoneFragment();
                break;
            case OnBoardingType.TYPE_WECHAT_INFO:
                f = getWeChatSignFragment();
                break;
            default:
                break;
        }
        if (f == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment that is already added, such as one restored by the FragmentManager, is only
        // shown, so it is never added a second time.
        if (!f.isAdded()) {
            // The first fragment is not put on the back stack, so pressing back on it goes to the
            // branches after getBackStackEntryCount in onBackPressed.
            transaction.add(R.id.main_fragment_container, f, f.getClass().getCanonicalName());
        } else {
            transaction.show(f);
        }
        // commitAllowingStateLoss lets the transaction run even after the state was saved, with
        // the risk that it is not restored.
        transaction.commitAllowingStateLoss();
    }

    private void initView() {
        mContainer = (RelativeLayout) findViewById(R.id.main_fragment_container);
    }

    public View getContainer() {
        return mContainer;
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragmentList = manager.getFragments();
        // Only a visible PsdCreationFragment counts; the scan stops at the first one found, and a
        // hidden one in the list does not block back.
        if (!CollectionUtils.isEmpty(fragmentList)) {
            boolean hasPsdCreation = false;
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof PsdCreationFragment && fragment.isVisible()) {
                    // 当前在输入密码的Fragment时,返回键不起作用.
                    hasPsdCreation = true;
                    break;
                }
            }
            if (hasPsdCreation) {
                return;
            }
        }
        // Steps pushed by switchContent are popped one at a time, and only with an empty back
        // stack does a press close anything.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (isBabyBirthdayFragment(manager)) {
            // Only when the first fragment is the birthday one: the ClickManager decides between
            // the exit hint and closing this activity plus every activity in ActivityStack.
            if (!mManager.isFastDoubleClick()) {
                SystemMsgService.showMessage("再按一次退出卖萌啦");
            } else {
                finish();
                ActivityStack.getInstance().finishAll();
            }
        } else {
            // Any other first screen closes only this activity, with no result set.
            finish();
        }
    }

    /**
     * Checks only index 0 of getFragments() and returns false for an empty list.
     */
    private boolean isBabyBirthdayFragment(FragmentManager manager) {
        return manager.getFragments().size() > 0 && manager.getFragments().get(0) instanceof BabyBirthdayFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the shared KeyboardHeightProvider singleton when this activity is destroyed.
        KeyboardHeightProvider.getInstance().detach();
    }

    /**
     * onOK picks RESULT_OK or RESULT_CANCELED for the caller, and overridePendingTransition is
     * called after finish() so the exit slides out to the right.
     */
    @Override
    public void exitDirectly(boolean onOK) {
        if (onOK) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Pushes a new step; a fragment that is already added is ignored, so switching to the current
     * step does nothing.
     */
    @Override
    public void switchContent(Fragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The animations are given in the order enter, exit, popEnter, popExit: forward steps
        // slide in from the right, and popping reverses the motion.
        transaction.setCustomAnimations(R.anim.right_slide_in,R.anim.left_slide_out,
                R.anim.left_slide_in,R.anim.right_slide_out);
        if (!to.isAdded()) {
            transaction.replace(R.id.main_fragment_container, to, to.getClass().getCanonicalName());
            // This back-stack entry is what lets onBackPressed return to the previous step with
            // popBackStack.
            transaction.addToBackStack(to.getClass().getCanonicalName());
            try {
                transaction.commitAllowingStateLoss();
                // 执行Fragment切换
                fm.executePendingTransactions();
            } catch (Exception e) {
                // An error while committing or running the transaction is reported to
                // CrashReporter instead of crashing the screen.
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Handles a resend request from VerifyCodeResendDialogFragment by forwarding it to the phone
     * fragment found by FRAGMENT_TAG; the request is ignored when that fragment is not present.
     */
    @Override
    public void resend() {
        JlglLog.logInfo(TAG, "");
        MobilePhoneFragment fragment = (MobilePhoneFragment) getSupportFragmentManager().findFragmentByTag
                (MobilePhoneFragment.FRAGMENT_TAG);
        if (fragment == null) {
            return;
        }
        fragment.requestVerifyCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only for the baby info type; the phone and WeChat scenarios return false.
     */
    public boolean isOnBoardingFlow() {
        return mOnBoardingType == OnBoardingType.TYPE_BABY_INFO;
    }
}
