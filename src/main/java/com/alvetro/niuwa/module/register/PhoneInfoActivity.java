/*
 * Collects a phone number (or, when recovering a password, a phone number or e-mail address) and
 * starts the SMS verification step for one of several flows chosen by an integer mode in the
 * launching Intent. The static factories put that mode and an optional hint into the Intent.
 * onCreate reads them, sets the title, buttons and input checking for that mode, and logs an
 * analytics view event. Confirm reads the checked value from mChecker, calls the matching API, and
 * on success opens VerificationCodeActivity for a result; a RESULT_OK from it is passed back to
 * this activity's caller. E-mail recovery instead sends the reset request directly and closes the
 * screen without verification.
 */
package com.alvetro.niuwa.module.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.helper.checkable.CheckHelper;
import com.alvetro.niuwa.common.helper.checkable.CheckState;
import com.alvetro.niuwa.common.helper.watcher.AccountInputBinder;
import com.alvetro.niuwa.common.helper.watcher.PhoneInputWatcher;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ForgetPwdEntity;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_MOBILE_REQUIRED = 9001;
    /**
     * Intent extra holding one of the MODE_ values. onCreate treats a missing extra (read as 0) or
     * any value not handled by its switch as invalid and closes at once.
     */
    public static final String KEY_MODE = "KEY_MODE";

    /**
     * Optional String extra; when it is non-empty it replaces the subtitle text.
     */
    public static final String KEY_HINT = "KEY_HINT";
    public static final int MODE_REGISTER = 2101;
    public static final int MODE_INFO_COMPLETION = 2102;
    public static final int MODE_PHONE_REBIND = 2103;
    public static final int MODE_PASSWORD_FORGOT = 2104;
    public static final int MODE_GUEST_PHONE_REQUIRED = 2105;
    public static final int MODE_GUACOIN_REBIND_PHONE = 2106;
    public static final int MODE_GUACOIN_PHONE_REGISTRATION = 2107;

    /**
     * Set once in onCreate and read again by the confirm listener, verifyCodeSub and
     * onBackPressed, so every later behaviour branches on it.
     */
    int mMode;
    String mHint;
    TextView mTitle;
    EditText mPhoneInput;
    TextView mSubtitle;
    View mTermBtn;
    View mConfirmBtn;
    View mTermGroup;

    ImageView mBackBtn;
    TextView mTopRightBtn;

    // checker keys: 107 = mobile number, 108 = account (mobile or e-mail)
    CheckState mChecker;

    /**
     * Last value submitted through confirm. verifyCodeSub reads it when launching the verification
     * screen, so it must be assigned before either SMS request is made.
     */
    String mPhone;
    /**
     * Fetched at the very end of onCreate, so it stays null when onCreate returns early for a bad
     * mode.
     */
    private ProgressDialog mProgressDialogFragment;

    /**
     * Hides the keyboard before finishing. The top-right button shares this listener and is
     * labelled skip, so skipping also reports RESULT_CANCELED to the caller.
     */
    private View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewUtils.hideKeyboardOf(mPhoneInput);
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    };

    /**
     * Opens the terms page inside the app's own web view screen, passing the address under the
     * extra key that screen reads.
     */
    private View.OnClickListener mOnTermClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PhoneInfoActivity.this, InternalWebActivity.class);
            intent.putExtra("key_url", "https://www.app.example/terms.html");
            PhoneInfoActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener mOnConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In this mode the checker is keyed 108 and may hold either an e-mail address or a
            // phone number; StringUtils.isEmail picks the branch, and the analytics Type property
            // records which one was used.
            if (mMode == MODE_PASSWORD_FORGOT) {
                String acct = (String) mChecker.getValue(108);
                final Map<String, Object> eventProps = new HashMap<>();
                if (StringUtils.isEmail(acct)) {
                    eventProps.put("Type", "Email");
                    AmplitudeTracker.getInstance().logEventWithProperties("Forgot Password", eventProps);
                    // The dialog is shown before the request starts, and both onError and onNext
                    // dismiss it, so it never outlives the call.
                    mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
                    RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(new ForgetPwdEntity(acct)));

                    // The network call runs on the io scheduler while callbacks are delivered on
                    // the main thread, because they touch the dialog and call finish.
                    getSubscriptions().add(ApiClient.getInstance().getApiService()
                            .updatePassword(body)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Void>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (mProgressDialogFragment != null) {
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    }
                                    ServerErrorEntity err = ApiClient.getInstance().toServerErrorEntity(e);
                                    if (err != null) {
                                        // A failure that cannot be mapped to a server error entity
                                        // shows no message; only the dialog is dismissed.
                                        SystemMsgService.showMessage(err.msg);
                                    }
                                }

                                @Override
                                public void onNext(Void aVoid) {
                                    if (mProgressDialogFragment != null) {
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    }
                                    // The activity finishes without calling setResult, so the
                                    // caller receives the default RESULT_CANCELED even though the
                                    // reset mail was sent.
                                    SystemMsgService.showMessage("重置密码邮件已发送到您的邮箱");
                                    finish();
                                    overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                                }
                            })
                    );
                    // Returning here skips the SMS path below and the second dialog show.
                    return;
                } else {
                    eventProps.put("Type", "Mobile");
                    AmplitudeTracker.getInstance().logEventWithProperties("Forgot Password", eventProps);
                    // Any account that is not an e-mail address is treated as a phone number and
                    // continues into the SMS verification path.
                    mPhone = acct;
                }
            } else {
                mPhone = (String) mChecker.getValue(107);
            }
            // Password recovery uses its own SMS status endpoint; every other mode uses the
            // general one. Both report through verifyCodeSub.
            if (mMode == MODE_PASSWORD_FORGOT) {
                askForVerifyCodeForForgetPwd(mPhone);
            } else {
                askForVerifyCode(mPhone);
            }

            // The requests are asynchronous, so showing the dialog after subscribing still happens
            // before their callbacks run on the main thread.
            if (mProgressDialogFragment != null) {
                mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
            }
        }
    };

    /**
     * Each factory sets KEY_MODE. The variants taking hintResId resolve the string with the
     * caller's Context when the Intent is built, so the extra carries text rather than a resource
     * id.
     */
    public static Intent makeIntentForPhoneNumberRequired(Context context) {
        Intent intent = new Intent(context, PhoneInfoActivity.class);
        intent.putExtra(KEY_MODE, MODE_GUEST_PHONE_REQUIRED);
        return intent;
    }

    public static Intent makeIntentForPhoneNumberRequired(Context context, @StringRes int hintResId) {
        Intent intent = new Intent(context, PhoneInfoActivity.class);
        intent.putExtra(KEY_MODE, MODE_GUEST_PHONE_REQUIRED);
        intent.putExtra(KEY_HINT, context.getString(hintResId));
        return intent;
    }

    public static Intent makeIntentForRegistration(Context context) {
        Intent intent = new Intent(context, PhoneInfoActivity.class);
        intent.putExtra(KEY_MODE, MODE_REGISTER);
        return intent;
    }

    public static Intent makeIntentForPhoneInfoCompletion(Context context) {
        Intent intent = new Intent(context, PhoneInfoActivity.class);
        intent.putExtra(KEY_MODE, MODE_INFO_COMPLETION);
        return intent;
    }

    /**
     * Sets MODE_GUACOIN_REBIND_PHONE, which onCreate shows with the info-completion title and a
     * close icon.
     */
    public static Intent makeIntentForGuaCoinInfoCompletion(Context context, @StringRes int hintResId) {
        Intent intent = new Intent(context, PhoneInfoActivity.class);
        intent.putExtra(KEY_MODE, MODE_GUACOIN_REBIND_PHONE);
        intent.putExtra(KEY_HINT, context.getString(hintResId));
        return intent;
    }

    public static Intent makeIntentForGuaCoinPhoneRegistration(Context context, @StringRes int hintResId) {
        Intent intent = new Intent(context, PhoneInfoActivity.class);
        intent.putExtra(KEY_MODE, MODE_GUACOIN_PHONE_REGISTRATION);
        intent.putExtra(KEY_HINT, context.getString(hintResId));
        return intent;
    }

    public static Intent makeIntentForPhoneRebind(Context context) {
        Intent intent = new Intent(context, PhoneInfoActivity.class);
        intent.putExtra(KEY_MODE, MODE_PHONE_REBIND);
        return intent;
    }

    public static Intent makeIntentForPasswordForgot(Context context) {
        Intent intent = new Intent(context, PhoneInfoActivity.class);
        intent.putExtra(KEY_MODE, MODE_PASSWORD_FORGOT);
        return intent;
    }

    /**
     * Builds a fresh subscriber for each request, since an RxJava 1 Subscriber stays unsubscribed
     * once it has been used. On success it opens VerificationCodeActivity with the current mode
     * and mPhone and waits for its result in onActivityResult.
     */
    private Subscriber verifyCodeSub() {
        return new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ServerErrorEntity err = ApiClient.getInstance().toServerErrorEntity(e);
                if (err != null) {
                    SystemMsgService.showMessage(err.msg);
                }
                // The dialog is dismissed only if its fragment is currently attached.
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onNext(Void nothing) {
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
                Intent intent = VerificationCodeActivity.makeIntent(PhoneInfoActivity.this, mMode, mPhone);
                startActivityForResult(intent, VerificationCodeActivity.REQUEST_CODE_ASK_FOR_VERIFY_CODE);
            }
        };
    }

    /**
     * Same pipeline as askForVerifyCode, differing only in the endpoint used for password
     * recovery.
     */
    private void askForVerifyCodeForForgetPwd(String phone) {
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getSmsPasswordStatus(phone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(verifyCodeSub()));
    }

    private void askForVerifyCode(String phone) {
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .querySmsStatus(phone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(verifyCodeSub()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getIntExtra falls back to 0, and no MODE_ value is 0, so 0 means the mode extra is
        // absent.
        if (intent == null || intent.getIntExtra(KEY_MODE, 0) == 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            return;
        }

        mMode = intent.getIntExtra(KEY_MODE, 0);
        mHint = intent.getStringExtra(KEY_HINT);

        setContentView(R.layout.activity_phone_info);
        // The custom title bar is inflated without a parent and installed in the action bar. The
        // back, top-right and title views are therefore looked up inside it rather than in the
        // content layout.
        View view = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

        mPhoneInput = (EditText) findViewById(R.id.phone_input);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mConfirmBtn = findViewById(R.id.confirm_btn);
        mTermBtn = findViewById(R.id.term_btn);
        mTermGroup = findViewById(R.id.term_group);

        mBackBtn = (ImageView) view.findViewById(R.id.action_back);
        mTopRightBtn = (TextView) view.findViewById(R.id.action_perform);
        mTitle = (TextView) view.findViewById(R.id.title);
        // The hint is applied before the switch; the rebind and password-recovery cases then hide
        // the subtitle, so a hint has no visible effect there.
        if (!TextUtils.isEmpty(mHint)) {
            mSubtitle.setText(mHint);
        }
        // Each case builds mChecker around the confirm button with key 107 (phone) or 108
        // (account) and binds a watcher that feeds it from the input; the confirm listener later
        // reads the value back under the same key.
        switch (mMode) {
            case MODE_REGISTER:
            {
                mTitle.setText(R.string.phone_bind);

                // Registration hides back but leaves the top-right skip button visible, matching
                // the CanSkip true property logged below.
                mBackBtn.setVisibility(View.GONE);
                mTermGroup.setVisibility(View.GONE);
                mChecker = new CheckHelper(mConfirmBtn, 107);
                new PhoneInputWatcher(mChecker).bind(mPhoneInput);

                // Double-brace initialisation creates an anonymous HashMap subclass; it declares
                // serialVersionUID because HashMap is Serializable.
                Map<String, Object> props = new HashMap<String, Object>() {
                    private static final long serialVersionUID = -3115112995733833179L;

                    {
                        put("CanSkip", true);
                        put("Type", "SignUp");
                    }
                };
                AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up View", props);
                break;
            }

            case MODE_INFO_COMPLETION:
            {
                mTitle.setText(R.string.phone_info_completion);

                mTermGroup.setVisibility(View.GONE);
                mBackBtn.setVisibility(View.GONE);
                mChecker = new CheckHelper(mConfirmBtn, 107);
                new PhoneInputWatcher(mChecker).bind(mPhoneInput);

                Map<String, Object> props = new HashMap<String, Object>() {
                    private static final long serialVersionUID = 2204613779053471833L;

                    {
                        put("CanSkip", true);
                        put("Type", "Add");
                    }
                };
                AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up View", props);
                break;
            }
            // Phone rebind keeps the back button but hides skip, so leaving always reports
            // RESULT_CANCELED.
            case MODE_PHONE_REBIND:
                mTitle.setText(R.string.phone_number_change);
                mSubtitle.setVisibility(View.GONE);

                mTermGroup.setVisibility(View.GONE);
                mTopRightBtn.setVisibility(View.GONE);

                mChecker = new CheckHelper(mConfirmBtn, 107);
                new PhoneInputWatcher(mChecker).bind(mPhoneInput);
                break;

            case MODE_PASSWORD_FORGOT:
                mTitle.setText(R.string.forget_password);
                mSubtitle.setVisibility(View.GONE);
                mPhoneInput.setHint(getString(R.string.phone_info_password_forgot_hint));
                mTermGroup.setVisibility(View.GONE);
                mTopRightBtn.setVisibility(View.GONE);

                // Replacing the filters removes any length limit set by the layout so longer
                // e-mail addresses fit, and plain text input allows the letters and symbols an
                // address needs.
                mPhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                mPhoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
                mChecker = new CheckHelper(mConfirmBtn, 108);
                // AccountInputBinder accepts either form of account, unlike PhoneInputWatcher,
                // which the other modes use.
                new AccountInputBinder(mChecker).bind(mPhoneInput);
                break;

            // Guest mode swaps the back icon for a close icon and hides skip, so closing cancels
            // the flow; CanSkip false reflects this.
            case MODE_GUEST_PHONE_REQUIRED:
            {
                mTitle.setText(R.string.phone_bind);
                mBackBtn.setBackgroundResource(R.drawable.icon_close_color);
                mTopRightBtn.setVisibility(View.GONE);

                mTermGroup.setVisibility(View.GONE);
                mChecker = new CheckHelper(mConfirmBtn, 107);
                new PhoneInputWatcher(mChecker).bind(mPhoneInput);

                final Map<String, Object> props = new HashMap<String, Object>() {
                    private static final long serialVersionUID = 2163521673970611910L;

                    {
                        put("CanSkip", false);
                        put("Type", "SignUp");
                    }
                };
                AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up View", props);
                break;
            }

            case MODE_GUACOIN_REBIND_PHONE:
                mTitle.setText(R.string.phone_info_completion);
                mBackBtn.setBackgroundResource(R.drawable.icon_close_color);
                mTopRightBtn.setVisibility(View.GONE);

                mTermGroup.setVisibility(View.GONE);

                mChecker = new CheckHelper(mConfirmBtn, 107);
                new PhoneInputWatcher(mChecker).bind(mPhoneInput);

                final Map<String, Object> props = new HashMap<String, Object>() {
                    private static final long serialVersionUID = -546465603417241800L;

                    {
                        put("CanSkip", false);
                        put("Type", "SignUp");
                    }
                };
                AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up View", props);
                break;

            case MODE_GUACOIN_PHONE_REGISTRATION:
                mTitle.setText(R.string.phone_bind);
                mBackBtn.setBackgroundResource(R.drawable.icon_close_color);
                mTopRightBtn.setVisibility(View.GONE);

                mTermGroup.setVisibility(View.GONE);

                mChecker = new CheckHelper(mConfirmBtn, 107);
                new PhoneInputWatcher(mChecker).bind(mPhoneInput);

                // A distinct variable name is needed because all unbraced cases share one switch
                // scope, where props is already declared.
                final Map<String, Object> props2 = new HashMap<String, Object>() {
                    private static final long serialVersionUID = 6266056056737363231L;

                    {
                        put("CanSkip", false);
                        put("Type", "SignUp");
                    }
                };
                AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up View", props2);
                break;

            // An unknown non-zero mode closes here, before any listener or the progress dialog is
            // set up.
            default:
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                return;
        }

        // Listeners are attached after the switch, so modes that hid a button still have a
        // listener on it.
        mBackBtn.setOnClickListener(mOnBackClickListener);
        mTopRightBtn.setOnClickListener(mOnBackClickListener);
        mTopRightBtn.setText(R.string.skip);
        mTopRightBtn.setTextColor(getResources().getColor(R.color.color_default_green));
        mTopRightBtn.setEnabled(true);
        mTermBtn.setOnClickListener(mOnTermClickListener);
        mConfirmBtn.setOnClickListener(mOnConfirmClickListener);

        // The dialog instance comes from the fragment manager.
        mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is requested after a delay on every resume, including a return from the
        // verification screen.
        ViewUtils.showKeyboardDelayed(mPhoneInput, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked; the only activity this class starts for a result is
        // VerificationCodeActivity. Any other result code leaves this screen open so the user can
        // retry.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // super is not called. Registration and info completion fall through to default, so back
        // is ignored in those modes and only skip leaves; the other listed modes finish with
        // RESULT_CANCELED.
        switch (mMode) {
            case MODE_GUEST_PHONE_REQUIRED:
            case MODE_GUACOIN_REBIND_PHONE:
            case MODE_GUACOIN_PHONE_REGISTRATION:
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;

            case MODE_PASSWORD_FORGOT:
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;

            case MODE_PHONE_REBIND:
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
