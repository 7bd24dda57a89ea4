/*
 * Drives QQ sign-in through ShareSDK behind a single shared instance. initPlatform fetches the QQ
 * platform, and startLogin sets this object as its listener, turns SSO off and requests user info;
 * without initPlatform first, startLogin does nothing. Success posts a LoginEvent and passes the
 * open id and token to AccountLoginManager.signIn as "qq"; error and cancel post the same other
 * event code.
 */
package com.alvetro.niuwa.logic.login.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.login.account.AccountLoginManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;

import java.util.HashMap;

public class QqLogin implements PlatformActionListener {

    private static final String tag = "a";

    private Platform platform;

    /**
     * Created eagerly, so the null check in getInstance only matters if this field were cleared.
     */
    private static QqLogin instance = new QqLogin();

    private QqLogin() {
    }

    public static final QqLogin getInstance() {
        synchronized (QqLogin.class) {
            if (null == instance) {
                instance = new QqLogin();
            }
            return instance;
        }
    }

    private void authorize(Platform mPlatform) {
        if (mPlatform == null) {
            return;
        }
        mPlatform.setPlatformActionListener(this);
        mPlatform.SSOSetting(false);
        mPlatform.showUser(null);
    }

    public void initPlatform() {
        platform = ShareSDK.getPlatform(QQ.NAME);
    }

    public void startLogin() {
        authorize(platform);
    }

    /**
     * removeAccount(true) is called only when initPlatform has already set the platform.
     */
    public void logout(Context context) {
        if (platform != null) {
            platform.removeAccount(true);
        }
    }

    /**
     * Reads the token and user id from the stored platform field's database, not from the
     * callback's platform argument.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        String accessToken = this.platform.getDb().getToken();
        String openId = this.platform.getDb().getUserId();
        JlglLog.logDebug(tag, "access_token %s, open_id = %s",
                accessToken, openId);
        EventBus.getInstance().post(new LoginEvent(4160));
        AccountLoginManager.getInstance().signIn(openId, accessToken, "qq", null);


    }

    /**
     * Error and cancel post the same event code, so listeners cannot tell them apart.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        EventBus.getInstance().post(new LoginEvent(4098));
    }

    @Override
    public void onCancel(Platform platform, int i) {
        EventBus.getInstance().post(new LoginEvent(4098));
    }
}
