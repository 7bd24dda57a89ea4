/*
 * Receives WeChat SDK responses and routes them. onCreate builds the API object and passes the
 * launching intent to mIWXAPIEventHandler. Its onResp sends auth codes to AccountLoginManager for
 * bind, guest upgrade or sign-in, depending on the state string that WxEntryProxyActivity put in
 * the request, and posts LoginEvents on EventBus. Subscription answers go to
 * WechatSubscribeManager. The activity shows only an empty Space and finishes at the end of
 * onResp, except after a plain sign-in, where the login callback finishes it.
 */
package com.alvetro.niuwa.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Space;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.login.account.AccountLoginManager;
import com.alvetro.niuwa.logic.login.account.LoginCallback;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.wechatnotify.WechatSubscribeManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity {
    private final static String TAG = WXEntryActivity.class.getSimpleName();
    private IWXAPI api;
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;
    /**
     * Chosen by AppConfig.crashReportEnabled; WxEntryProxyActivity sends its request with this
     * same constant, so the request and this handler use one app ID.
     */
    public static final String WEI_XIN_LOGIN_APP_ID = AppConfig.crashReportEnabled ? "WECHAT_APP_ID_PLACEHOLDER_A" : "WECHAT_APP_ID_PLACEHOLDER_B";
    /**
     * Its isFastClick gate lets onResp drop a subscription response that follows another too
     * closely.
     */
    private ClickManager mClickManager = new ClickManager();
    /** AccountLoginManager keeps the sign-in callback only weakly; this reference keeps it alive. */
    private LoginCallback mLoginCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logDebug(TAG, "WXEntryActivity onCreate >>>");

        View view = new Space(this);

        setContentView(view);

        // The launching intent carries the SDK response; handleIntent hands it to
        // mIWXAPIEventHandler below.
        api = WXAPIFactory.createWXAPI(this, WEI_XIN_LOGIN_APP_ID, false);
        api.registerApp(WEI_XIN_LOGIN_APP_ID);
        api.handleIntent(getIntent(), mIWXAPIEventHandler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs: the new intent is neither set nor passed to handleIntent, so a response
        // arriving here is not routed.
        super.onNewIntent(intent);
        JlglLog.logDebug(TAG, "WXEntryActivity onNewIntent >>>");
    }

    public IWXAPIEventHandler mIWXAPIEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
            JlglLog.logDebug(TAG, "onReq >>> ");
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // Returning here also skips the finish at the end, leaving the activity open.
            if (baseResp == null) {
                return;
            }
            if (baseResp instanceof SendAuth.Resp) { // login or bind response
                if (baseResp.errCode == ERR_OK) {
                    JlglLog.logDebug(TAG, "onResp >>> code received");
                    JlglLog.logDebug(TAG, "onResp >>> state = " + ((SendAuth.Resp) baseResp).state);

                    String code = ((SendAuth.Resp) baseResp).code;
                    String state = ((SendAuth.Resp) baseResp).state;
                    // Only this state is compared ignoring case; the two guest-upgrade states must
                    // match exactly. Any other state, including null when no source was given,
                    // falls through to the plain sign-in.
                    if ("bind_weichat".equalsIgnoreCase(state)) {
                        AccountLoginManager.getInstance().bindWeChat(code);
                    } else if ("guest_upgrade_wechat".equals(state)) {
                        AccountLoginManager.getInstance().upgradeWeChat(code);
                    } else if ("guest_upgrade_weichat_with_login".equals(state)) {
                        // Posts the same LoginEvent(4160) as the plain sign-in branch before
                        // passing on the code.
                        EventBus.getInstance().post(new LoginEvent(4160));
                        AccountLoginManager.getInstance().signInWeChat(code);
                    } else {
                        EventBus.getInstance().post(new LoginEvent(4160));
                        // This branch finishes the activity from either login callback; every other
                        // answer finishes it once handed on (the end of onResp).
                        AccountLoginManager.getInstance().signIn("wechat", code, "wechatcode", mLoginCallback = new LoginCallback() {
                            @Override
                            public void onSuccess() {
                                EventBus.getInstance().post(new LoginEvent(4179));
                                finish();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                EventBus.getInstance().post(new LoginEvent(4180));
                                finish();
                            }
                        });
                    }
                } else {
                    // Every failed auth response posts one event picked by whether a user is
                    // logged in; a user cancel adds an extra event before it.
                    if (baseResp.errCode == ERR_USER_CANCEL) {
                        EventBus.getInstance().post(new LoginEvent(4145));
                    }

                    if (UserManager.getInstance().isLoggedIn()) {
                        EventBus.getInstance().post(new LoginEvent(4118));
                    } else {
                        EventBus.getInstance().post(new LoginEvent(4098));
                    }
                }
            } else if (baseResp instanceof SubscribeMessage.Resp) {
                // Returning here also skips the finish at the end of onResp.
                if (mClickManager.isFastClick()) {
                    return;
                }
                if (baseResp.errCode == ERR_OK) {
                    SubscribeMessage.Resp resp = (SubscribeMessage.Resp) baseResp;
                    // Only the confirm and cancel actions reach WechatSubscribeManager; any other
                    // action is just logged.
                    if (resp.action.equals("confirm")) {
                        WechatSubscribeManager.getInstance().onSubscribeResp((SubscribeMessage.Resp) baseResp);
                    } else if (resp.action.equals("cancel")) {
                        WechatSubscribeManager.getInstance().onSubscribeDismissed((SubscribeMessage.Resp) baseResp);
                    }
                    JlglLog.logInfo(TAG, "[subscribe wechat] openid:%s,template_id:%s,action:%s,scene:%s,reserved:%s", resp.openId, resp.templateID, resp.action, resp.scene, resp.reserved);
                }
            }
            // mLoginCallback is set only by the plain sign-in branch; once set it stays set, so
            // from then on this instance leaves finishing to that callback.
            if (mLoginCallback == null) {
                finish();
            }
        }
    };

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        //从微信消息打开APP
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    /**
     * Messages shown from WeChat are ignored.
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {

    }
}
