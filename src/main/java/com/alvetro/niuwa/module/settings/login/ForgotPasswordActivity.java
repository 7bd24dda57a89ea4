/*
 * Screen where the user enters an email address and asks for a password-reset email. A custom
 * action bar supplies back and submit buttons. A CheckHelper, fed by an InputWatcherBinder on the
 * email field, is given the submit button. On submit, the address is validated locally and a
 * progress dialog is shown. A JSON body built from ForgetPwdEntity is then sent through the API
 * service on an IO thread, with callbacks delivered on the main thread and the subscription added
 * to the base activity's set. Success shows a confirmation and closes the screen; failure
 * dismisses the dialog and shows the server's message when one can be parsed.
 */
package com.alvetro.niuwa.module.settings.login;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.helper.checkable.CheckHelper;
import com.alvetro.niuwa.common.helper.checkable.CheckState;
import com.alvetro.niuwa.common.helper.watcher.InputWatcherBinder;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.http.entity.ForgetPwdEntity;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ForgotPasswordActivity extends BaseActivity {
    private ProgressDialog mProgressDialogFragment;
    private EditText mEmailEt;
    private CheckState mChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        LayoutInflater inflater = LayoutInflater.from(this);
        View customNav = inflater.inflate(R.layout.common_title_layout, null);
        // DISPLAY_SHOW_CUSTOM passed to setDisplayOptions replaces all display flags, so only the
        // custom title layout is shown.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(customNav);

        // Back and submit share mOnClickListener, which branches on the clicked view's id.
        customNav.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        TextView mFinishBt = (TextView) customNav.findViewById(R.id.action_perform);
        mFinishBt.setText("找回密码");
        mFinishBt.setOnClickListener(mOnClickListener);
        TextView mTitle = (TextView) customNav.findViewById(R.id.top_title);
        mTitle.setText("忘记密码");

        mEmailEt = (EditText) findViewById(R.id.emial_address);
        // The checker is handed the submit view so that input changes seen by the binder below can
        // act on it.
        mChecker = new CheckHelper(mFinishBt, 101);
        new InputWatcherBinder(mChecker).bind(mEmailEt);
        // Obtained once per activity creation and reused for every submit attempt.
        mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int buttonId = v.getId();
            if (buttonId == R.id.action_back) {

                onBackPressed();

            } else if (buttonId == R.id.action_perform) {
                String email = mEmailEt.getText().toString();
                // An invalid address stops here, before any dialog is shown or request is sent.
                if (!StringUtils.isEmail(email)) {
                    SystemMsgService.showMessage("邮箱地址不合法");

                    return;
                }

                // Shows the progress dialog when it is not added yet, or when it is added and not
                // hidden.
                if (null != mProgressDialogFragment && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
                    mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
                }
                RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(new ForgetPwdEntity(email)));
                // The request and its unsubscription run on the IO scheduler, while callbacks run
                // on the main thread, so the dialog and message calls below touch the UI from the
                // UI thread. Only onNext leads to the success path; onCompleted does nothing.
                getSubscriptions().add(ApiClient.getInstance().getApiService().updatePassword(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != mProgressDialogFragment) {
                            // Allowing state loss lets the dialog close even if the activity has
                            // already saved its state.
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        ServerErrorEntity entity = ApiClient.getInstance().toServerErrorEntity(e);
                        // toServerErrorEntity can return null, in which case the dialog is closed
                        // but no message is shown.
                        if (null != entity) {
                            SystemMsgService.showMessage(entity.msg);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    // Plain helper called from onNext, not an override of Subscriber.
                    public void onSuccess(Void response) {
                        if (null != mProgressDialogFragment) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        SystemMsgService.showMessage("重置密码邮件已发送到您的邮箱");
                        // The screen closes only on success; on error the user stays and can
                        // submit again.
                        finish();
                    }
                }));


            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and overridePendingTransition must follow
        // finish to replace its exit animation.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs, as here and in
        // onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
