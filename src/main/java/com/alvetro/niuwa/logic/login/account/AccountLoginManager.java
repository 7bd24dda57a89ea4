/*
 * Singleton that sends WeChat bind, unbind, guest upgrade and WeChat sign-in requests, plus the
 * general token sign-in. Each request runs on the io scheduler, is observed on the main thread and
 * is added to one shared CompositeSubscription. Results go out as LoginEvent codes on the
 * EventBus, as updates to UserManager (bound flag, login state, current baby) and as analytics
 * events. Only signIn also reports to a caller through a weakly held LoginCallback.
 */
package com.alvetro.niuwa.logic.login.account;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.login.LoginConstants;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.login.push.JlglPushManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.BindWeChat;
import com.alvetro.niuwa.logic.network.json.UpgradeWeChat;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 管理登录和微信绑定/解绑
 */
public class AccountLoginManager {

    /**
     * Log tag passed to every JlglLog call in this class.
     */
    private static final String TAG = "a";

    /**
     * Shared by all requests of the singleton; signIn's terminal handlers pass it to
     * RxUtils.unsubscribeQuietly, which also reaches any other request still held in it.
     */
    private CompositeSubscription subscriptions;
    /**
     * Held weakly, so the caller must keep its own strong reference or no result is delivered;
     * each signIn call replaces it, so overlapping sign-ins report to the latest callback.
     */
    private WeakReference<LoginCallback> callbackRef;

    private AccountLoginManager() {
    }

    /**
     * The holder class is loaded on first call, so the instance is created lazily and only once by
     * the JVM class-init rules.
     */
    public static AccountLoginManager getInstance() {
        return AccountLoginManager.InstanceHolder.INSTANCE;
    }

    private CompositeSubscription getSubscriptions() {
        // Routed through RxUtils on every call so that requests made after signIn has passed the
        // field to unsubscribeQuietly still get a composite from that helper to join.
        subscriptions = RxUtils.getOrCreateCompositeSubscription(subscriptions);
        return subscriptions;
    }

    /**
     * 绑定微信
     *
     * @param wechatCode 微信code
     */
    public void bindWeChat(String wechatCode) {
        // The code is wrapped in a BindWeChat object and sent as a JSON request body.
        RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(new BindWeChat(wechatCode)));
        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .bindWechat(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {

                    // Success posts event 4117 and marks WeChat bound; tracking happens in onNext,
                    // not here.
                    @Override
                    public void onCompleted() {
                        JlglLog.logInfo(TAG, "[bindWeChat] complete");
                        EventBus.getInstance().post(new LoginEvent(4117));
                        UserManager.getInstance().setWechatBound(true);
                    }

                    // Failure posts 4118 and sets the bound flag to false.
                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logWarnWithThrowable(TAG, "[bindWeChat] error", e);
                        EventBus.getInstance().post(new LoginEvent(4118));
                        UserManager.getInstance().setWechatBound(false);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        JlglLog.logInfo(TAG, "[bindWeChat] next");
                        // false, since binding here is not treated as part of onboarding.
                        trackWeChatConnected(false);
                    }
                }));
    }

    /**
     * 游客升级绑定微信，成为合法用户
     *
     * @param wechatCode 微信code
     */
    public void upgradeWeChat(String wechatCode) {
        // Same endpoint as signInWeChat; only the second UpgradeWeChat argument, "upgrade" versus
        // "signin", differs.
        RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(new UpgradeWeChat(wechatCode, "upgrade")));
        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .upgradeGuestUser(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoTemplate>() {

                    // Nothing happens here; all success handling is in onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logWarnWithThrowable(TAG, "[bindWeChat] error", e);
                        EventBus.getInstance().post(new LoginEvent(4118));
                        UserManager.getInstance().setWechatBound(false);
                    }

                    // Posts the same 4117 event and bound flag as bindWeChat, but only once a user
                    // object arrives; the guest check inside trackWeChatConnected therefore sees
                    // the state at that moment.
                    @Override
                    public void onNext(UserInfoTemplate userInfoTemplate) {
                        JlglLog.logInfo(TAG, "[bindWeChat] next" + userInfoTemplate.toString());
                        EventBus.getInstance().post(new LoginEvent(4117));
                        UserManager.getInstance().setWechatBound(true);
                        trackWeChatConnected(false);
                    }
                }));
    }

    /**
     * 使用微信登录
     *
     * @param wechatCode 微信code
     */
    public void signInWeChat(String wechatCode) {
        // Sends "signin" instead of "upgrade" to the upgradeGuestUser endpoint.
        RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(new UpgradeWeChat(wechatCode, "signin")));
        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .upgradeGuestUser(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoTemplate>() {

                    @Override
                    public void onCompleted() {
                    }

                    // Posts 4151 on failure too, the same code as success, so listeners must look
                    // elsewhere to tell the two apart.
                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logWarnWithThrowable(TAG, "[bindWeChat] error", e);
                        EventBus.getInstance().post(new LoginEvent(4151));
                    }

                    // Tracking runs before onLoginSuccess, so trackWeChatConnected reads the guest
                    // state from before this login.
                    @Override
                    public void onNext(UserInfoTemplate userInfoTemplate) {
                        JlglLog.logInfo(TAG, "[bindWeChat] next" + userInfoTemplate.toString());
                        trackWeChatConnected(true);

                        UserManager.getInstance().onLoginSuccess(userInfoTemplate);
                        EventBus.getInstance().post(new LoginEvent(4151));
                    }
                }));
    }

    /**
     * Logs "Wei Xin Connected Success" with Onboarding from the flag and Type "SignUp" while the
     * user is a guest, otherwise "Add".
     */
    private void trackWeChatConnected(boolean isOnboarding) {
        Map<String, Object> map = new HashMap<>();
        map.put("Onboarding", EventUtils.booleanToString(isOnboarding));
        if (UserManager.getInstance().isGuest()) {
            map.put("Type", "SignUp");
        } else {
            map.put("Type", "Add");
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Wei Xin Connected Success", map);
    }

    private void trackWeChatUnconnected() {
        AmplitudeTracker.getInstance().logEvent("Wei Xin UnConnected");
    }

    /**
     * 解除绑定微信
     */
    public void unbindWeChat() {
        // No request body; the server works on the logged-in account.
        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .unbindWechat()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // Success posts 4119, failure posts 4120; the bound flag in UserManager is
                        // not touched here.
                        JlglLog.logInfo(TAG, "[unBindWeChat] complete");
                        EventBus.getInstance().post(new LoginEvent(4119));
                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logWarnWithThrowable(TAG, "[unBindWeChat] error", e);
                        EventBus.getInstance().post(new LoginEvent(4120));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        JlglLog.logInfo(TAG, "[unBindWeChat] next");
                        trackWeChatUnconnected();
                    }
                }));
    }

    /**
     * Requests tokens for principal, credential and loginType; on success stores the login, picks
     * the first baby, sends analytics, calls back and posts 4097, and on failure calls back with
     * the server message and posts 4098.
     */
    public void signIn(final String principal, final String credential,
                       final String loginType, final LoginCallback callback) {
        callbackRef = new WeakReference<>(callback);

        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .getUserTokens(principal, credential, loginType)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoTemplate>() {
                    // Ends the shared composite once the sign-in stream finishes.
                    @Override
                    public void onCompleted() {
                        RxUtils.unsubscribeQuietly(subscriptions);
                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logErrorWithThrowable(TAG, "error occurs when requestSignIn", e);
                        if (hasCallback()) {
                            // A server error body gives its msg to the callback; any other failure
                            // gives the empty string.
                            ServerErrorEntity entity = ApiClient.getInstance().toServerErrorEntity(e);
                            if (entity != null) {
                                callbackRef.get().onError(entity.msg);
                            } else {
                                callbackRef.get().onError("");
                            }
                        }
                        EventBus.getInstance().post(new LoginEvent(4098));
                        RxUtils.unsubscribeQuietly(subscriptions);
                    }

                    @Override
                    public void onNext(UserInfoTemplate response) {
                        // response为空时表明没有获取到合法登录信息
                        if (response == null) {
                            EventBus.getInstance().post(new LoginEvent(4098));
                            return;
                        }
                        // A WeChat code login stores the returned access_token with type
                        // WECHAT_TOKEN; every other type stores the credential the user gave with
                        // its own loginType.
                        if (loginType != null && loginType.equalsIgnoreCase(LoginConstants.LoginMethod.WECHAT_CODE)) {
                            response.data.userInfoSegP = response.data.access_token;
                            response.data.userInfoSegType = LoginConstants.LoginMethod.WECHAT_TOKEN;
                        } else {
                            response.data.userInfoSegP = credential;
                            response.data.userInfoSegType = loginType;
                        }
                        // Must run before the HistoryRecord check below, which then reads the user
                        // info as this login left it.
                        UserManager.getInstance().onLoginSuccess(response);
                        ArrayList<UserInfoTemplate.BabyInfoData> babies = response.data.getB();
                        // Only the first baby in the list becomes current; an empty or null list
                        // leaves the current baby unchanged.
                        if (!CollectionUtils.isEmpty(babies)) {
                            UserManager.getInstance().setCurrentBabyId(babies.get(0)._id);
                        }

                        // Order matters: "mobile" is tested case-sensitively before "mobilecode",
                        // so "mobilecode" maps to "Mobile"; "MobileCode" fails that test and
                        // "guest", then matches the last branch as "mobilecode". A typ matching
                        // none leaves the method empty.
                        String method = "";
                        if (response.data.typ.contains("wechat")) {
                            method = "WeChat";
                        } else if (response.data.typ.contains("weibo")) {
                            method = "Weibo";
                        } else if (response.data.typ.contains("qq")) {
                            method = "QQ";
                        } else if (response.data.typ.contains("email")) {
                            method = "Email";
                        } else if (response.data.typ.contains("mobile")) {
                            method = "Mobile";
                        } else if (response.data.typ.toLowerCase().contains("guest")) {
                            method = "Guest";
                        } else if (response.data.typ.toLowerCase().contains("mobilecode")) {
                            method = "mobilecode";
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put("HistoryRecord", UserManager.getInstance().getUserInfo() != null ? "True" : "False");
                        map.put("Method", method);
                        AmplitudeTracker.getInstance().logEventWithProperties("User Login Success", map);

                        // The server's isNew flag selects "Sign Up" or "Sign In"; both go to Umeng
                        // and Amplitude, and both are skipped when the method is empty.
                        boolean newUser = response.data.isNew;
                        if (newUser) {
                            if (!TextUtils.isEmpty(method)) {
                                Map<String, String> m = new HashMap<>();
                                m.put("Type", method);

                                MobclickAgent.onEvent(MyApplication.getContext(), "Sign Up", m);
                                Map<String, Object> map1 = new HashMap<>();
                                map1.put("Type", method);
                                AmplitudeTracker.getInstance().logEventWithProperties("Sign Up", map1);
                            }
                        } else {
                            if (!TextUtils.isEmpty(method)) {
                                Map<String, String> m = new HashMap<>();
                                m.put("Type", method);

                                MobclickAgent.onEvent(MyApplication.getContext(), "Sign In", m);
                                Map<String, Object> map1 = new HashMap<>();
                                map1.put("Type", method);
                                AmplitudeTracker.getInstance().logEventWithProperties("Sign In", map1);
                            }
                        }

                        if (hasCallback()) {
                            callbackRef.get().onSuccess();
                        }

                        //login success 后根据不同push上传不同渠道
                        trackPushType();

                        EventBus.getInstance().post(new LoginEvent(4097));

                        // Called last, after the success event has been posted.
                        JlglPushManager.refreshTopics();
                    }
                }));
    }

    private void trackPushType() {
        // MIUI devices are tagged "XM" and all others "Jpush" as an Amplitude user property.
        if (DeviceUtil.isMiui()) {
            AmplitudeTracker.getInstance().setUserProperty("Push Type", "XM");
        } else {
            AmplitudeTracker.getInstance().setUserProperty("Push Type", "Jpush");
        }
    }

    private boolean hasCallback() {
        return callbackRef != null && callbackRef.get() != null;
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, which happens only in getInstance.
         */
        public static AccountLoginManager INSTANCE = new AccountLoginManager();
    }
}
