/*
 * Password sign-in screen for a mobile number or email address, paired with MobileLoginPresenter
 * through BaseMvpFragment. onCreateView builds the form, pre-fills the account from the arguments,
 * reports a view event through the presenter and focuses a field. The confirm button runs
 * signInByMobilePhoneOrEmail, which hands the trimmed credentials to AccountLoginManager. A
 * progress dialog borrowed from SignInActivity is shown before the request and closed by the
 * callback on either outcome.
 */
package com.alvetro.niuwa.module.settings.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.helper.checkable.CheckHelper;
import com.alvetro.niuwa.common.helper.checkable.CheckState;
import com.alvetro.niuwa.common.helper.watcher.PasswordInputBinder;
import com.alvetro.niuwa.common.helper.watcher.AccountInputBinder;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.TextHighlighter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.account.AccountLoginManager;
import com.alvetro.niuwa.logic.login.account.LoginCallback;
import com.alvetro.niuwa.module.register.PhoneInfoActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.settings.login.presenter.MobileLoginPresenter;
import com.alvetro.niuwa.module.settings.login.view.MobileLoginView;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

/**
 * The fragment is its own MobileLoginView (see getUi) and the click listener for every clickable
 * view it wires up.
 */
public class MobileLoginFragment extends BaseMvpFragment<MobileLoginPresenter, MobileLoginView> implements
        View.OnClickListener, MobileLoginView {
    /** AccountLoginManager keeps the sign-in callback only weakly; this reference keeps it alive. */
    private LoginCallback mLoginCallback;

    public static final String FRAGMENT_TAG = MobileLoginFragment.class.getCanonicalName();

    private TextView mForgetPwd;
    private View mRootView;

    private EditText mMobilePhoneNumEt;
    private EditText mPwdEt;

    private ClickManager mClickManager = new ClickManager();

    private View mConfirmBtn;

    private CheckState mLoginChecker;

    /**
     * Account from the arguments; when non-empty it is pre-filled and decides which field gets the
     * keyboard.
     */
    private String mAccount;
    
    @Override
    protected MobileLoginPresenter createPresenter() {
        return new MobileLoginPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mobile_login, container, false);
        mForgetPwd = (TextView) mRootView.findViewById(R.id.forget_pwd);
        mForgetPwd.setOnClickListener(this);
        mMobilePhoneNumEt = (EditText) mRootView.findViewById(R.id.mobile_email_login_et);
        mPwdEt = (EditText) mRootView.findViewById(R.id.pwd_login_et);

        mConfirmBtn = mRootView.findViewById(R.id.action_next);
        mConfirmBtn.setOnClickListener(this);
        // The button starts disabled and is handed to the CheckHelper instances below, which the
        // field binders are attached to.
        ViewUtils.setEnabled(mConfirmBtn, false);

        mLoginChecker = new CheckHelper(mConfirmBtn, 108, 103);
        CheckHelper checker2 = new CheckHelper(mConfirmBtn, 108, 103);
        // Each checker gets one binder per field: AccountInputBinder on the account field and
        // PasswordInputBinder on the password field.
        new AccountInputBinder(mLoginChecker).bind(mMobilePhoneNumEt);
        new PasswordInputBinder(mLoginChecker).bind(mPwdEt);

        new AccountInputBinder(checker2).bind(mMobilePhoneNumEt);
        new PasswordInputBinder(checker2).bind(mPwdEt);

        mRootView.findViewById(R.id.iv_back).setOnClickListener(this);

        TextView userAgreement = (TextView) mRootView.findViewById(R.id.user_agreement);
        TextHighlighter.setColoredText(getString(R.string.agree_deal_once_login), userAgreement, 9, 19);
        userAgreement.setOnClickListener(this);

        // Stays false when no arguments are supplied, so the view event then reports HistoryRecord
        // False.
        boolean recorded = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as false and null, so an absent account leaves the field empty.
            recorded = bundle.getBoolean("has_record");
            mAccount = bundle.getString("account");
            if (!TextUtils.isEmpty(mAccount)) {
                mMobilePhoneNumEt.setText(mAccount);
            }
        }

        // Runs on every onCreateView, so each recreation of the view logs another event.
        getPresenter().reportMobileLoginView(recorded, "Password");

        // With a pre-filled account the keyboard opens on the password field; otherwise it opens
        // on the account field.
        ViewUtils.showKeyboard(TextUtils.isEmpty(mAccount) ? mMobilePhoneNumEt : mPwdEt);

        return mRootView;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the soft keyboard whenever the fragment stops, for example when another screen is
        // opened from here.
        ViewUtils.hideKeyboard(mMobilePhoneNumEt);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_pwd:
                AmplitudeTracker.getInstance().logEvent("Forgot Password");
                startActivity(PhoneInfoActivity.makeIntentForPasswordForgot(getContext()));
                break;
            case R.id.action_next:
                signInByMobilePhoneOrEmail();
                break;
            case R.id.user_agreement:
                //Jump to internal web activity.
                Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                intent.putExtra("key_url", "https://app.example/terms.html");
                startActivity(intent);
                break;
            case R.id.iv_back:
                // getActivity is null once the fragment is detached, so a late tap is ignored.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    public void signInByMobilePhoneOrEmail() {
        // Taps that come too soon after the previous one are dropped before any work is done.
        if (mClickManager.isFastDoubleClick()) {
            return;
        }
        final String account = mMobilePhoneNumEt.getText().toString().trim();
        String pwd = mPwdEt.getText().toString().trim();
        // Both values are trimmed first, so whitespace-only input counts as empty and the method
        // returns without any message.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            return;
        }
        // The dialog exists only under SignInActivity; the isAdded check stops a second tap during
        // a running request from adding it again.
        if (getProgressDialogFragment() != null && !getProgressDialogFragment().isAdded()) {
            getProgressDialogFragment().showIfNotShown(getFragmentManager());
        }
        // Anything StringUtils does not accept as a phone number is sent as email; for example,
        // abc gives accountType email.
        final String accountType = StringUtils.isPhoneNumber(account) ? "mobile" : "email";
        // The callback is also stored in mLoginCallback, so the fragment holds the latest
        // request's callback; each new sign-in replaces it.
        AccountLoginManager.getInstance().signIn(account, pwd, accountType, mLoginCallback = new LoginCallback() {
            @Override
            public void onSuccess() {
                if (getProgressDialogFragment() != null) {
                    // Dismissing with state loss allowed lets the callback close the dialog even
                    // after the activity has saved its state.
                    getProgressDialogFragment().dismissAllowingStateLoss();
                }

            }

            @Override
            public void onError(String errMsg) {
                if (getProgressDialogFragment() != null) {
                    getProgressDialogFragment().dismissAllowingStateLoss();
                }
                SystemMsgService.showMessage(errMsg);
            }
        }
        );
    }

    /**
     * Returns the host's dialog only under SignInActivity; for any other host, or when detached,
     * it returns null, which every caller checks.
     */
    public ProgressDialog getProgressDialogFragment() {
        if (getActivity() instanceof SignInActivity) {
            return ((SignInActivity) getActivity()).getProgressDialog();
        }
        return null;
    }

    @Override
    protected MobileLoginView getUi() {
        return this;
    }
}
