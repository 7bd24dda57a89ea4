/*
 * Transient activity that starts the third-party login selected by the login_type extra and then
 * finishes. For WeChat it starts a proxy activity and passes on the source extra. For QQ it hands
 * over to the QqLogin singleton. For Weibo it runs an SSO authorization whose callback saves the
 * token, posts a LoginEvent and signs in through AccountLoginManager. The Weibo path keeps the
 * activity open until that callback, because the SSO result returns through onActivityResult,
 * which forwards it to the handler.
 */
package com.alvetro.niuwa.module.settings.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.login.account.AccountLoginManager;
import com.alvetro.niuwa.logic.login.qq.QqLogin;
import com.alvetro.niuwa.logic.login.weibo.SessionStore;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.wxapi.WxEntryProxyActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private IWXAPI api;

    /**
     * Values sent as the login_type extra by LoginDialogFragment; any other value reaches the
     * default branch and starts nothing.
     */
    public interface LOGIN_TYPE {
        int TYPE_WECHAT = 0x1001;
        int TYPE_QQ = 0x1000;
        int TYPE_SINA = 0x1002;
    }

    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_SOURCE = "source";
    private String mSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // finish does not return, so without extras onCreate still continues to setContentView;
        // the null check below only skips the switch.
        if (bundle == null) {
            finish();
        }
        if (bundle != null) {
            // getInt yields 0 when the key is absent, which matches no case.
            int type = bundle.getInt(KEY_LOGIN_TYPE);
            mSource = bundle.getString(KEY_SOURCE);
            switch (type) {
                case LOGIN_TYPE.TYPE_QQ:
                    // QQ and WeChat finish straight after starting, while Weibo stays open until
                    // its callback.
                    qqLogin();
                    finish();
                    break;
                case LOGIN_TYPE.TYPE_SINA:
                    sinaLogin();
                    break;
                case LOGIN_TYPE.TYPE_WECHAT:
                    wechatLogin();
                    break;
                default:
                    break;
            }
        }

        setContentView(R.layout.login_activity_layout);
    }

    private void wechatLogin() {
        loginToWeixin();
        finish();
    }

    public void loginToWeixin() {
        JlglLog.logDebug(TAG, "loginToWeixin>>>");
        Bundle bundle = new Bundle();

        Intent intent = new Intent(this, WxEntryProxyActivity.class);
        // Forwarded under the same key, so the proxy activity reads the source the same way this
        // activity did.
        bundle.putString(KEY_SOURCE, mSource);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void qqLogin() {
        QqLogin.getInstance().initPlatform();
        QqLogin.getInstance().startLogin();
    }

    private void sinaLogin() {
        loginToSinaWeibo();
    }

    /**
     * Kept as a field because onActivityResult must forward the SSO result to this same handler.
     */
    private SsoHandler mSsoHandler;
    /** 微博授权认证类 */
    private WeiboAuth mWeiboAuth;
    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;

    private void loginToSinaWeibo() {
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        // The callback runs only once onActivityResult passes the SSO result to authorizeCallBack.
        mSsoHandler.authorize(new WeiboLoginCallback());
    }

    class WeiboLoginCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid session stores the token and signs in; otherwise only the returned code, if
            // any, is logged.
            if (mAccessToken.isSessionValid()) {
                updateTokenView(false);
                SessionStore.save(LoginActivity.this, mAccessToken);
                String uid = mAccessToken.getUid();
                String token = mAccessToken.getToken();
                // Posted before signIn is called, so bus subscribers see this event before sign-in
                // starts.
                EventBus.getInstance().post(new LoginEvent(4160));
                AccountLoginManager.getInstance().signIn(uid, token, "weibo", null);
            } else {
                String code = values.getString("code");
                String message = "失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                JlglLog.logDebug(TAG, message);
            }

            // Every outcome of onComplete ends the activity, as do cancel and exception below.
            finish();
        }

        @Override
        public void onCancel() {
            // Cancel posts a different event type from the success path, so subscribers can tell
            // the two apart.
            EventBus.getInstance().post(new LoginEvent(4145));
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            JlglLog.logDebug(TAG, "onWeiboException: " + String.valueOf(e));
            finish();
        }
    }


    //更新token
    private void updateTokenView(boolean hasExisted) {
    }

    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     *
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (mSsoHandler != null) {
            // Without this forwarding, WeiboLoginCallback would never be called and the activity
            // would stay open.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
