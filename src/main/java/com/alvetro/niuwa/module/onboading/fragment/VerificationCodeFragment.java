/*
 * Shows the code-entry screen for a phone number given through setPhoneStr, and uses mType to
 * decide what a completed code leads to. If the user is logged in and the type is not a login
 * type, the code goes to the presenter for validation. onVerificationCodeCorrect then calls
 * gotoPsdCreation, which either exits the flow or opens PsdCreationFragment with the phone number
 * and code. In every other case the code signs in directly through AccountLoginManager, with a
 * progress dialog when the host is SignInActivity. The voice-code link follows the same logged-in
 * split between authenticated and unauthenticated presenter requests. setPhoneStr and setType must
 * run before the view is created, because the sent-to text and the view analytics read them there.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.login.account.AccountLoginManager;
import com.alvetro.niuwa.logic.login.account.LoginCallback;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity.PhoneFullFillType;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.VerificationCodePresenter;
import com.alvetro.niuwa.module.onboading.view.IVerifyCodeView;
import com.alvetro.niuwa.module.register.VerifyCodeResendDialogFragment;
import com.alvetro.niuwa.module.settings.fragment.SimpleNotifyDialgFragment;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.jkb.vcedittext.VerificationCodeEditText;
import com.jkb.vcedittext.VerificationAction;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class VerificationCodeFragment extends OnBoardBaseMvpFragment<VerificationCodePresenter, IVerifyCodeView>
        implements View.OnClickListener,IVerifyCodeView {
    /** AccountLoginManager keeps the sign-in callback only weakly; this reference keeps it alive. */
    private LoginCallback mLoginCallback;
    private static final String TAG = VerificationCodeFragment.class.getSimpleName();
    /**
     * mType keeps this value when setType is never called, because an int field starts at zero.
     */
    public static final int NO_PHONEFULLFILL_TYPE = 0; //默认的不是有效的phoneFullfill 跳转的type
    public static final String FRAGMENT_TAG = VerificationCodeFragment.class.getCanonicalName();

    private VerificationCodeEditText verrifyCodeEt;
    private TextView mContent;
    private ImageView mIcon;
    private TextView mArtificalVerifyCode;
    private SimpleNotifyDialgFragment mNotifyDilaog;
    private int mType;
    private View mRoot;
    private String mPhoneStr;
    private String mCodeStr;
    private View mTopBack;
    /**
     * Looked up or created in onViewCreated for the current phone number.
     */
    private VerifyCodeResendDialogFragment mVerifyCodeResendDialogFragment;

    public void setPhoneStr(String mPhoneStr) {
        this.mPhoneStr = mPhoneStr;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Override
    protected VerificationCodePresenter createPresenter() {
        return new VerificationCodePresenter();
    }

    public boolean isRegistrationType() {
        return PhoneFullFillType.TYPE_PHONE_REGISTRATION == mType;
    }

    /**
     * Two types count as login types. For them, a completed code always takes the direct sign-in
     * path, even when a user is already logged in.
     */
    public boolean isLoginType() {
        return PhoneFullFillType.TYPE_PHONE_LOGIN == mType || PhoneFullFillType.TYPE_PHONE_REGISTERED_BEFORE == mType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is used only for layout parameters; the fragment manager attaches the
        // returned view itself.
        mRoot = inflater.inflate(R.layout.fragment_varify_code,container,false);
        verrifyCodeEt = (VerificationCodeEditText) mRoot.findViewById(R.id.verifyCode_et);
        mContent = (TextView) mRoot.findViewById(R.id.title);
        mIcon = (ImageView) mRoot.findViewById(R.id.icon);
        mTopBack = mRoot.findViewById(R.id.top_back);


        TextView tvVerifyCode  = (TextView) mRoot.findViewById(R.id.send_txt);
        // Reads mPhoneStr at creation time, so a phone number set later does not change this text
        // until the view is rebuilt.
        tvVerifyCode.setText(String.format(getString(R.string.has_already_sent_to),mPhoneStr));



        ClickManager.bindClick(mTopBack, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Clicks can arrive after the fragment has been removed, when getActivity and
                // getFragmentManager are no longer usable, so the handler stops early.
                if (!isAdded()) {
                    return;
                }

                // A registration screen leaves through the activity's own back handling. Every
                // other type pops the fragment back stack immediately.
                if (isRegistrationType()) {
                    getActivity().onBackPressed();
                } else {
                    getFragmentManager().popBackStackImmediate();
                }

            }
        });

        mArtificalVerifyCode = (TextView) mRoot.findViewById(R.id.artifical_verify_code);
        ClickManager.bindClick(mArtificalVerifyCode, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (!isAdded()) {
                    return;
                }
                // Example: a logged-in user with mType TYPE_PHONE_LOGIN counts as a login type, so
                // the unauthenticated request is used. A logged-in user on a registration screen
                // uses the authenticated one.
                if (UserManager.getInstance().isLoggedIn() && !isLoginType()) {
                    requestVoiceSms();
                }else {
                    requestVoiceSmsWithNoAuth();
                }
            }
        });
        verrifyCodeEt.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            //当验证码输入完成调用登录校验
            @Override
            public void onInputCompleted(CharSequence charSequence) {
                // Kept in a field because enterPsdPage later passes the same code on to
                // PsdCreationFragment.
                mCodeStr = charSequence.toString();

                if (UserManager.getInstance().isLoggedIn() && !isLoginType()) {
                    requestVerifyCode();
                }else {
                    signInByVerifyCode();
                }


            }
        });

        return mRoot;
    }


    /**
     * A single instance per fragment, so isFastDoubleClick compares each call against the previous
     * one made through this same object.
     */
    private ClickManager mClickManager = new ClickManager();

    public void signInByVerifyCode() {

        // A repeated completion that arrives too soon after the last one is dropped, so one code
        // cannot send two sign-in requests.
        if (mClickManager.isFastDoubleClick()) {
            return;
        }
        // With no phone number or no code, the method returns silently and shows no message.
        if(TextUtils.isEmpty(mPhoneStr) || TextUtils.isEmpty(mCodeStr)){
            return;
        }
        // A dialog exists only when the host is SignInActivity. The isAdded check keeps it from
        // being shown twice when the code is completed again.
        if(null != getProgressDialogFragment() && !getProgressDialogFragment().isAdded()) {
            getProgressDialogFragment().showIfNotShown(getFragmentManager());
        }
        // The "mobilecode" sign-in type tells AccountLoginManager that the second argument is a
        // verification code. On success the callback only dismisses the dialog.
        AccountLoginManager.getInstance().signIn(mPhoneStr, mCodeStr, "mobilecode", mLoginCallback = new LoginCallback() {
            @Override
            public void onSuccess() {
                if(null != getProgressDialogFragment()) {
                    // dismissAllowingStateLoss avoids an exception when the result arrives after
                    // the activity has saved its state.
                    getProgressDialogFragment().dismissAllowingStateLoss();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if(null != getProgressDialogFragment()) {
                    getProgressDialogFragment().dismissAllowingStateLoss();
                }
                SystemMsgService.showMessage(errorMsg);
            }
        });
        hideSoftInput();
    }

    /**
     * Returns null for any other host, so every caller checks before using the dialog.
     */
    public ProgressDialog getProgressDialogFragment() {
        if (getActivity() instanceof SignInActivity) {
            return ((SignInActivity) getActivity()).getProgressDialog();
        }
        return null;
    }

    @Override
    public void onVerificationCodeCorrect() {
        gotoPsdCreation();
    }

    @Override
    public void onVerificationCodeError() {
    }

    private void requestVoiceSms() {
        getPresenter().requestVoiceSms(mPhoneStr);
    }
    private void requestVoiceSmsWithNoAuth() {
        getPresenter().requestVoiceSmsWithNoAuth(mPhoneStr);
    }

    /**
     * Created once and reused by both voice-request success callbacks, so one dialog instance
     * serves this fragment.
     */
    private SimpleNotifyDialgFragment getNotifyDialog() {
        if (mNotifyDilaog == null) {
            mNotifyDilaog = new SimpleNotifyDialgFragment();
        }
        return mNotifyDilaog;
    }

    /**
     * For registration, required-step and coin-required types, a guest logs the sign-up view and
     * any other user logs the add view. All other types log sign-up. For example,
     * TYPE_PHONE_MODIFY logs "SignUp" even for a non-guest user.
     */
    private void reportAmplitude() {
        switch (mType) {
            case PhoneFullFillType.TYPE_PHONE_REGISTRATION:
            case PhoneFullFillType.TYPE_PHONE_REQUIRED_STEP:
            case PhoneFullFillType.TYPE_PHONE_REQUIRED_BY_GUA_COIN:
                if (UserManager.getInstance().isGuest()) {
                    reportEventSignUp();
                } else {
                    reportSignAdd();
                }
                break;
            default:
                reportEventSignUp();
                break;
        }
    }

    private void reportSignAdd() {
        Map<String, Object> oAmplitudeEventProperties = new HashMap<>();
        oAmplitudeEventProperties.put("Type", "add");
        oAmplitudeEventProperties.put("Onboarding", EventUtils.booleanToString(isOnBoarding()));
        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Verify View", oAmplitudeEventProperties);
    }

    private void reportEventSignUp() {
        Map<String, Object> oAmplitudeEventProperties = new HashMap<>();
        oAmplitudeEventProperties.put("Onboarding", EventUtils.booleanToString(isOnBoarding()));
        oAmplitudeEventProperties.put("Type", "SignUp");
        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Verify View", oAmplitudeEventProperties);
    }

    /**
     * Returns false, after logging the exception message, when the host is not an
     * OnBoardingActivity or is absent.
     */
    private boolean isOnBoarding() {
        try {
            return ((OnBoardingActivity) getActivity()).isOnBoardingFlow();
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * The result comes back through onVerificationCodeCorrect or onVerificationCodeError.
     */
    public void requestVerifyCode() {
        getPresenter().requestVerifyCodeValidate(mPhoneStr, mCodeStr);
    }


    @Override
    public void requestVoiceSmsWithNoAuthSuccess() {
        getNotifyDialog().show(getFragmentManager());
    }

    @Override
    public void updateCodeEditText(String phoneCode) {

    }

    @Override
    public void requestVoiceSmsSuccess() {
        getNotifyDialog().show(getFragmentManager());
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view event is logged here, after the base setup, so it fires once for each created
        // view.
        reportAmplitude();
        initNextButtonText();

        // Binds the resend dialog to the phone number set before this point. findOrCreate reuses a
        // dialog already held by the fragment manager.
        mVerifyCodeResendDialogFragment =  VerifyCodeResendDialogFragment.findOrCreateFragment(getFragmentManager(), mPhoneStr);
    }

    private void initNextButtonText() {

        switch(mType) {
            case NO_PHONEFULLFILL_TYPE:
                break;
            case PhoneFullFillType.TYPE_PHONE_REGISTRATION:
            case PhoneFullFillType.TYPE_PHONE_INFO_COMPLETION:
            case PhoneFullFillType.TYPE_PHONE_REQUIRED_STEP:
            case PhoneFullFillType.TYPE_PHONE_REQUIRED_BY_GUA_COIN:
                UserManager.getInstance();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.showKeyboard(verrifyCodeEt);
    }

    @Override
    public void onStop() {
        super.onStop();
        ViewUtils.hideKeyboard(verrifyCodeEt);
    }

    /**
     * Both reports are logged before the isAdded check, so they are sent even when the fragment
     * has already been detached.
     */
    private void gotoPsdCreation() {
        reportMobileConnect();

        reportMobileAmplitude();

        if (!isAdded()) {
            return;
        }

        // The six listed types finish the flow with exitDirectly(true). Any other value goes on to
        // the password page. For example, TYPE_PHONE_MODIFY exits, while TYPE_PHONE_LOGIN or a
        // type of 0 opens PsdCreationFragment.
        switch (mType) {
            case PhoneFullFillType.TYPE_PHONE_REGISTRATION:
            case PhoneFullFillType.TYPE_PHONE_INFO_COMPLETION:
            case PhoneFullFillType.TYPE_PHONE_REQUIRED_STEP:
            case PhoneFullFillType.TYPE_PHONE_REQUIRED_BY_GUA_COIN:
            case PhoneFullFillType.TYPE_PHONE_MODIFY:
            case PhoneFullFillType.TYPE_PHONE_SETTING_BIND:
                if (getCallBack() != null) {
                    getCallBack().exitDirectly(true);
                }
                break;
            default:
                enterPsdPage();
                break;
        }
    }

    private void reportMobileConnect() {
        Map<String, Object> oAmplitudeEventProperties = new HashMap<>();
        String type = UserManager.getInstance().isGuest() ? "SignUp" : "Add";
        FragmentActivity activity = getActivity();
        boolean isOnBoardingFlow = false;
        if (activity instanceof OnBoardingActivity) {
            isOnBoardingFlow = ((OnBoardingActivity) activity).isOnBoardingFlow();
        }
        oAmplitudeEventProperties.put("Onboarding", EventUtils.booleanToString(isOnBoardingFlow));
        // This path always reports a two-step registration, hence "False".
        oAmplitudeEventProperties.put("OneStepMobileRegistration","False");
        oAmplitudeEventProperties.put("Type", type);
        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Connected Success", oAmplitudeEventProperties);
    }

    /**
     * A user who already has a mobile number logs the replace event with no properties. Otherwise
     * the add event carries Onboarding and a Type of SignUp for a guest or Add for others.
     */
    private void reportMobileAmplitude() {
        if (UserManager.getInstance().hasMobile()) {
            AmplitudeTracker.getInstance().logEvent("Mobile Replace");
        } else {
            Map<String, Object> oAmplitudeEventProperties = new HashMap<>();
            String type = UserManager.getInstance().isGuest() ? "SignUp" : "Add";
            FragmentActivity activity = getActivity();
            boolean isOnBoardingFlow = false;
            if (activity instanceof OnBoardingActivity) {
                isOnBoardingFlow = ((OnBoardingActivity) activity).isOnBoardingFlow();
            }
            oAmplitudeEventProperties.put("Onboarding", EventUtils.booleanToString(isOnBoardingFlow));
            oAmplitudeEventProperties.put("Type", type);
            AmplitudeTracker.getInstance().logEventWithProperties("Mobile Add", oAmplitudeEventProperties);
        }
    }

    /**
     * 进入PsdCreationFragment
     * 进入设密码界面时
     */
    private void enterPsdPage() {
        // Reuses an instance already registered under the tag. The setters then overwrite any
        // earlier phone number and code, and they must run before switchContent shows the
        // fragment.
        PsdCreationFragment fragment = ((PsdCreationFragment)getFragmentManager().findFragmentByTag(PsdCreationFragment.FRAGMENT_TAG));
        if (fragment == null) {
            fragment = new PsdCreationFragment();
        }
        fragment.setCode(mCodeStr);
        fragment.setPhoneNumber(mPhoneStr);

        if (getCallBack() != null) {
            getCallBack().switchContent(fragment);
        }
    }

    @Override
    public Activity getActivityRef() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getPresenter() != null && isAdded()) {
            getPresenter().unRegisterReceiver();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void hideSoftInput() {
    }

    @Override
    protected IVerifyCodeView getUi() {
        return this;
    }
}
