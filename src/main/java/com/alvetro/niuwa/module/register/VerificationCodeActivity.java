/*
 * Collects an SMS verification code for the phone number passed in the intent and submits it to
 * the server, along with a password in the modes that ask for one. onCreate reads the mode and
 * phone, picks which inputs are visible and which checker keys enable the confirm button, then
 * registers an SMS broadcast receiver and an SMS inbox content observer that both fill the code
 * field automatically. The confirm listener picks an API call by mode and shows a progress dialog;
 * the shared subscriber dismisses it, reports the outcome, and on success sets RESULT_OK and
 * finishes. Resend requests come back from the dialog fragment through resend(), which picks an
 * endpoint by mode.
 */
package com.alvetro.niuwa.module.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.helper.watcher.CodeInputBinder;
import com.alvetro.niuwa.common.helper.watcher.PasswordConfirmBinder;
import com.alvetro.niuwa.common.helper.watcher.PasswordInputBinder;
import com.alvetro.niuwa.common.helper.checkable.CheckHelper;
import com.alvetro.niuwa.common.helper.checkable.CheckState;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VerificationCodeActivity extends BaseActivity implements VerifyCodeResendDialogFragment.HandleVerifyCodeResend {
    public static final String TAG = "VerificationCodeActivity";

    public static final int REQUEST_CODE_ASK_FOR_VERIFY_CODE = 1001;

    public static final String KEY_MODE = "KEY_MODE";
    public static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";

    /**
     * Compared with the SMS "type" column as the first SELECTION argument, so only received
     * messages are matched.
     */
    private static String INCOMING = "1";
    private static final String SMS_URI = "content://sms/";
    private static final String SMS_INBOX_URI = "content://sms/inbox";
    private static final String[] PROJECTION = new String[]{"_id", "address", "body", "date"};
    /**
     * Arguments are INCOMING and the observer's start time, so only messages received after the
     * observer was created are matched.
     */
    private static final String SELECTION = "type = ? AND date > ?";
    /**
     * Newest first and limited to one row, so each query yields at most the latest matching
     * message.
     */
    private static final String SORT_ORDER = "date desc limit 1";

    TextView mTopRightBtn;
    View mBackBtn;
    TextView mTitle;
    TextView mSubtitle;
    View mConfirmBtn;
    /**
     * Created in onCreate for the current mode; its keys decide which inputs must be valid before
     * the confirm button is enabled.
     */
    CheckState mChecker;
    EditText mCodeInput;
    EditText mPasswordInput;
    EditText mPasswordConfirmInput;
    View mNotReceivedBtn;
    View mTermBtn;
    View mTermGroup;

    String mPhoneNumber;
    /**
     * Mode from the intent; the same values choose the layout in onCreate, the request in the
     * confirm listener and the success handling in verifySubscriber.
     */
    int mMode;
    ProgressDialog mProgressDialogFragment;
    VerifyCodeResendDialogFragment mVerifyCodeResendDialogFragment;

    View.OnClickListener mOnResendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards against showing the same fragment instance twice, which the fragment manager
            // rejects while it is still added.
            if(!mVerifyCodeResendDialogFragment.isAdded()){
                mVerifyCodeResendDialogFragment.show(getSupportFragmentManager(), VerifyCodeResendDialogFragment.class.getSimpleName());
            }
        }
    };

    View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result is set before finish so the caller sees a cancel rather than the default.
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    };

    View.OnClickListener mOnConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Key 109 is the code input and key 103 the password input, as bound in onCreate; in
            // modes that register no 103 the password is not sent.
            String verifyCode = (String) mChecker.getValue(109);
            String pwd = (String) mChecker.getValue(103);

            switch (mMode) {
                // Modes that also register a password: the code and password go to the same check
                // request as the code-only modes.
                case 2101:
                case 2105:
                case 2107:
                    requestCheckVerifyCode(mPhoneNumber, verifyCode, pwd);
                    break;

                case 2102:
                case 2103:
                case 2106:
                    // Code-only modes send a null password.
                    requestCheckVerifyCode(mPhoneNumber, verifyCode, null);
                    break;

                // The forgotten-password mode uses a separate endpoint that also takes the new
                // password.
                case 2104:
                    requestCheckVerifyCodeForPwdForget(mPhoneNumber, verifyCode, pwd);
                    break;
            }

            // Shown after the request starts; every subscriber path dismisses it again, guarded by
            // isAdded.
            mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
        }
    };

    private View.OnClickListener mOnTermClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = VerificationCodeActivity.this;
            Intent intent = new Intent(activity, InternalWebActivity.class);
            intent.putExtra("key_url", "https://service.example/terms.html");

            activity.startActivity(intent);
        }
    };

    /**
     * SMS_RECEIVED is an ordered broadcast; the priority set in onCreate asks for delivery ahead
     * of lower-priority receivers.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    // Fills in the verification code from an incoming SMS broadcast.
    private BroadcastReceiver mSmsVerifyCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras or without "pdus" are ignored.
            if (intent == null || intent.getExtras() == null) {
                return;
            }

            Bundle bundle = intent.getExtras();
            Object[] messages = (Object[]) bundle.get("pdus");

            if (messages == null) {
                return;
            }

            try {
                // Each PDU is parsed separately; if several contain a code, the last one processed
                // is what stays in the field.
                for (Object pdu : messages) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                    String code = StringUtils.extractKeywordCode(message.getMessageBody());

                    // Messages with no extracted code leave the current input untouched.
                    if (!TextUtils.isEmpty(code)) {
                        mCodeInput.setText(code);
                    }
                }
            } catch (Throwable e) {
                // Parsing errors are only reported, so a malformed message cannot crash the
                // screen.
                CrashReporter.logException(e);
            }
        }
    };

    /**
     * Builds the launch intent; a mode of 0 or any mode not handled in onCreate makes the activity
     * finish at once with RESULT_CANCELED.
     */
    public static Intent makeIntent(Context context, int mode, String phone) {
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        intent.putExtra(VerificationCodeActivity.KEY_MODE, mode);
        intent.putExtra(VerificationCodeActivity.KEY_PHONE_NUMBER, phone);

        return intent;
    }

    /**
     * Shared by both check requests; a new instance is made for each request because an RxJava
     * Subscriber is unsubscribed once it terminates.
     */
    private Subscriber<UserInfoTemplate> verifySubscriber() {
        Subscriber<UserInfoTemplate> subscriber = new Subscriber<UserInfoTemplate>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors the ApiClient can turn into a server error entity show its message; other
                // errors only close the progress dialog and keep the screen open for another try.
                ServerErrorEntity entity = ApiClient.getInstance().toServerErrorEntity(e);

                if (entity != null) {
                    SystemMsgService.showMessage(entity.msg);
                }

                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onNext(UserInfoTemplate userInfoTemplate) {
                handleSuccess(userInfoTemplate);
            }

            public void handleSuccess(UserInfoTemplate userInfoTemplate) {
                // Modes with no case here, such as 2106, log no event and show no message but
                // still return RESULT_OK below.
                switch (mMode) {
                    case 2101:
                    case 2105:
                    case 2107:
                        AmplitudeTracker.getInstance()
                                .logEventWithProperties("Sign Up", new HashMap<String, Object>() {{
                                    put("Type", "Mobile");
                                }});
                        AmplitudeTracker.getInstance().logEvent("Mobile Add");

                        SystemMsgService.showMessageResId(R.string.phone_bind_ok);
                        break;

                    case 2104:
                        AmplitudeTracker.getInstance().logEvent("Password Reset");

                        SystemMsgService.showMessageResId(R.string.password_reset_ok);
                        break;

                    case 2102:
                        AmplitudeTracker.getInstance().logEvent("Mobile Add");

                        SystemMsgService.showMessageResId(R.string.phone_bind_ok);
                        break;

                    case 2103:
                        AmplitudeTracker.getInstance().logEvent("Mobile Replace");

                        SystemMsgService.showMessageResId(R.string.phone_change_ok);
                        break;
                }

                // Set before finish so the caller receives it.
                setResult(Activity.RESULT_OK);

                VerificationCodeActivity.this.finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);

                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }
        };

        return subscriber;
    }

    /**
     * Used for resend requests; the response value is ignored and only success or failure matters.
     */
    private Subscriber verifyCodeSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ServerErrorEntity entity = ApiClient.getInstance().toServerErrorEntity(e);
                if (entity != null) {
                    SystemMsgService.showMessage(entity.msg);
                }

                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onNext(Object empty) {
                // Resend does not show the progress dialog itself, so the isAdded check makes this
                // dismissal a no-op when nothing is showing.
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }

                SystemMsgService.showMessageResId(R.string.verify_code_sent);
            }
        };
    }

    private void requestCheckVerifyCode(String phone, String code, String pwd) {
        // Work runs on the IO scheduler and results are delivered on the main thread, so the
        // subscribers may touch views and dialogs; the subscription is kept in the base class's
        // collection.
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .sendSms(new VerifyCodeEntity(phone, code, pwd))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(verifySubscriber()));
    }

    private void requestCheckVerifyCodeForPwdForget(String phone, String code, String pwd) {
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .putSmsPwd(new VerifyCodeEntity(phone, code, pwd))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(verifySubscriber()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing intent or a mode of 0 (the default when KEY_MODE is absent) ends the activity
        // before any view or listener is set up.
        if (intent == null || 0 == intent.getIntExtra(KEY_MODE, 0)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            return;
        }

        mMode = intent.getIntExtra(KEY_MODE, 0);
        mPhoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER);

        setContentView(R.layout.activity_verfication_code);
        View v = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        // The title bar is a custom view inflated from common_title_layout; its back button, right
        // button and title are looked up in that view, not in the content layout.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(v);

        mBackBtn = v.findViewById(R.id.action_back);
        mTopRightBtn = (TextView) v.findViewById(R.id.action_perform);
        mTitle = (TextView) v.findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mConfirmBtn = findViewById(R.id.confirm_btn);
        mCodeInput = (EditText) findViewById(R.id.verify_code_input);
        mPasswordInput = (EditText) findViewById(R.id.pwd__et);
        mPasswordConfirmInput = (EditText) findViewById(R.id.pwd_confirm_et);
        mNotReceivedBtn = findViewById(R.id.verification_code_received_tv);
        mTermBtn = findViewById(R.id.term_btn);
        mTermGroup = findViewById(R.id.term_group);

        // The subtitle shows the phone number; a null number from the intent is formatted as
        // "null" by String formatting.
        mSubtitle.setText(getString(R.string.verify_code_subtitle, mPhoneNumber));
        mNotReceivedBtn.setOnClickListener(mOnResendClickListener);
        mTopRightBtn.setVisibility(View.GONE);

        mBackBtn.setOnClickListener(mOnBackClickListener);
        mConfirmBtn.setOnClickListener(mOnConfirmClickListener);
        mTermBtn.setOnClickListener(mOnTermClickListener);

        // Each mode hides the unused input rows (the parent of each EditText), sets the title and
        // builds a CheckHelper that waits only on the fields it lists.
        switch (mMode) {
            case 2101:
            case 2105:
            case 2107:
                mTitle.setText(R.string.register_complete);
                ((View) mPasswordConfirmInput.getParent()).setVisibility(View.GONE);

                // Waits for both the code (109) and the password (103) before enabling confirm.
                mChecker = new CheckHelper(mConfirmBtn, 109, 103);
                new CodeInputBinder(mChecker).bind(mCodeInput);
                new PasswordInputBinder(mChecker).bind(mPasswordInput);

                mTermGroup.setVisibility(View.VISIBLE);
                break;

            case 2102:
            case 2106:
                ((View) mPasswordInput.getParent()).setVisibility(View.GONE);
                ((View) mPasswordConfirmInput.getParent()).setVisibility(View.GONE);

                mChecker = new CheckHelper(mConfirmBtn, 109);
                new CodeInputBinder(mChecker).bind(mCodeInput);

                mTitle.setText(R.string.phone_complete);
                break;

            case 2103:
                ((View) mPasswordInput.getParent()).setVisibility(View.GONE);
                ((View) mPasswordConfirmInput.getParent()).setVisibility(View.GONE);

                mChecker = new CheckHelper(mConfirmBtn, 109);
                new CodeInputBinder(mChecker).bind(mCodeInput);

                mTitle.setText(R.string.bind_ok);
                break;

            case 2104:
                mTitle.setText(R.string.reset_password);

                // Also waits for key 110, the confirmation field, which PasswordConfirmBinder
                // checks against the password input.
                mChecker = new CheckHelper(mConfirmBtn, 109, 103, 110);
                new CodeInputBinder(mChecker).bind(mCodeInput);
                new PasswordInputBinder(mChecker).bind(mPasswordInput);
                new PasswordConfirmBinder(mChecker).bind(mPasswordConfirmInput, mPasswordInput);
                break;

            // Unknown modes finish here, so the code after the switch runs only for handled modes.
            default:
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                return;
        }

        // Only the listed modes log a view event; the other handled modes log nothing.
        switch (mMode) {
            case 2101:
            case 2105:
                AmplitudeTracker.getInstance().logEventWithProperties("Mobile Verify View", new HashMap<String, Object>() {{
                            put("Type", "SignUp");
                        }});
                break;

            case 2102:
                AmplitudeTracker.getInstance().logEventWithProperties("Mobile Verify View", new HashMap<String, Object>() {{
                            put("Type", "Add");
                        }});
                break;
        }


        mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());
        // Hands the phone number to the resend dialog through its arguments.
        mVerifyCodeResendDialogFragment = VerifyCodeResendDialogFragment.findOrCreateFragment(getSupportFragmentManager(), mPhoneNumber);

        // Registered only after validation, so early finishes never register the receiver or the
        // observer.
        smsFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSmsVerifyCodeReceiver, smsFilter);

        // Observes the whole SMS tree with descendants, so one arriving message can trigger
        // several onChange calls; lastDate filters repeats.
        getContentResolver().registerContentObserver(Uri.parse(SMS_URI), true, mSmsContentObserver);
    }

    // Watches the SMS inbox for the newest incoming message and fills in the code found in it.
    private ContentObserver mSmsContentObserver = new ContentObserver(null) {
        // Set once when the activity instance is constructed, so messages that arrived before this
        // screen existed are never used.
        long startTime = System.currentTimeMillis();
        private long lastDate = 0;

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Cursor cursor = null;

            try {
                cursor = getContentResolver().query(Uri.parse(SMS_INBOX_URI), PROJECTION, SELECTION, new String[]{INCOMING, Long.toString(startTime)}, SORT_ORDER);

                // Returns when there is no message after startTime; the finally block still
                // handles the cursor.
                if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
                    return;
                }

                final long date = cursor.getLong(cursor.getColumnIndex("date"));

                // Repeated notifications for the same newest message return here without setting
                // the field again.
                if (isSameAsLast(date)) {
                    return;
                }

                lastDate = date;

                // Column 2 is "body" in PROJECTION.
                final String code = StringUtils.extractKeywordCode(cursor.getString(2));
                if (!TextUtils.isEmpty(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCodeInput.setText(code);
                        }
                    });
                }
                cursor.close();
            } catch (Throwable e) {
                CrashReporter.logException(e);
            } finally {
                // Closes the cursor on the early-return and exception paths if ResourceDbHelper
                // reports it still usable.
                if (ResourceDbHelper.isCursorUsable(cursor)) {
                    cursor.close();
                }
            }
        }

        private boolean isSameAsLast(long date) {
            return lastDate == date;
        }
    };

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
    protected void onResume() {
        super.onResume();

        // The keyboard is shown after a 500 ms delay rather than at once.
        ViewUtils.showKeyboardDelayed(mCodeInput, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver that
        // was never registered, which happens when onCreate finished early.
        try {
            unregisterReceiver(mSmsVerifyCodeReceiver);
            getContentResolver().unregisterContentObserver(mSmsContentObserver);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Must come before super.onBackPressed, which finishes the activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();

        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void resend() {
        // Called from VerifyCodeResendDialogFragment; the forgotten-password mode asks a different
        // endpoint than every other mode.
        if (mMode == 2104) {
            askForVerifyCodeForForgetPwd(mPhoneNumber);
        } else {
            askForVerifyCode(mPhoneNumber);
        }
    }
}
