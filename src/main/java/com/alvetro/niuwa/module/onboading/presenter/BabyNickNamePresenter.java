/*
 * Creates a baby profile from a nickname and birthday, registering a guest account first when
 * nobody is logged in, and handles a one-step phone login from a token. generateUserInfo saves the
 * inputs in fields. It then either calls putGuestUser and continues in that callback, or uses the
 * current user, before calling requestAddBaby. That request caches the returned baby only if its
 * prt matches the user held in mUserInfoTemplate, then posts LoginEvent 4103 and tells the view.
 * loginOrRegisterByShanyan sends the token, closes the OneKeyLoginManager auth screen, reports a
 * sign-up or a login, posts 4102 and updates the stored user.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.onboading.view.IBabyNickView;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyNickNamePresenter extends BasePresenter<IBabyNickView> {
    public static final String TAG = "BabyNickNamePresenter";
    /**
     * Set from the guest response or from UserManager before requestAddBaby runs; checkBabyParent
     * compares its id with the baby's prt.
     */
    private UserInfoTemplate mUserInfoTemplate;

    /**
     * Held in fields so the guest-registration callback can hand them to requestAddBaby after the
     * network call.
     */
    private String mNick;
    private String mBd;

    public void generateUserInfo(String nickname, String birthday) {
        mNick = nickname;
        mBd = birthday;
        // With no view attached this falls to the else branch, where requestAddBaby stops at its
        // own null check after parsing the birthday.
        if (!UserManager.getInstance().isLoggedIn() && getUi() != null) {
            // user not login
            getUi().getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .putGuestUser()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserInfoTemplate>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (getUi() == null) {
                        return;
                    }
                    getUi().onFailed();
                }

                @Override
                public void onNext(UserInfoTemplate userInfoTemplate) {
                    saveUserInfo(userInfoTemplate);
                }

                private void saveUserInfo(UserInfoTemplate userInfoTemplate) {
                    // Assigned before the null check, so a null response clears the user and ends
                    // the flow with no failure callback to the view.
                    mUserInfoTemplate = userInfoTemplate;
                    if (userInfoTemplate == null) {
                        return;
                    }
                    // Persists the guest id under LST_UID and records the login, then continues to
                    // the baby request with the saved nickname and birthday.
                    PreferenceHelper.putStringAsync("LST_UID", userInfoTemplate.data._id);
                    UserManager.getInstance().onLoginSuccess(userInfoTemplate);
                    requestAddBaby(mNick, mBd);
                }
            }));
        } else {
            // Covers a logged-in user and a detached view alike; the current user info becomes the
            // reference for the parent check.
            mUserInfoTemplate = UserManager.getInstance().getUserInfo();
            requestAddBaby(mNick, mBd);
        }
    }

    private void requestAddBaby(String nickname, String birthday) {
        long cstBirth = DateUtils.parseShortDateMillis(birthday);
        if (getUi() == null) {
            return;
        }
        NewBabyInfoTemplate.PutBabyInfoTemplate templatePut = new NewBabyInfoTemplate.PutBabyInfoTemplate(
                nickname == null ? "" : nickname.replace("\n", ""), cstBirth, null, null);
        RequestBody jsonBody = RequestBodies.createJsonBody(JsonUtil.toJson(templatePut));
        getUi().getSubscriptions().add(ApiClient.getInstance().getApiService()
                .putBaby(jsonBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoTemplate.BabyInfoDataTmp>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A parseable server message is shown even if the view is gone; only the
                // generateGuestFailed call needs the view.
                ServerErrorEntity errorEntity = ApiClient.getInstance().toServerErrorEntity(e);
                if (errorEntity != null) {
                    SystemMsgService.showMessage(errorEntity.msg);
                }
                if (getUi() == null) {
                    return;
                }
                getUi().generateGuestFailed();
            }

            @Override
            public void onNext(UserInfoTemplate.BabyInfoDataTmp babyInfoDataTmp) {
                saveBabyInfo(babyInfoDataTmp);
            }

            private void saveBabyInfo(UserInfoTemplate.BabyInfoDataTmp babyInfoData) {
                // A response without data counts as a failure: a fixed retry message plus
                // generateGuestFailed, or nothing at all when the view is detached.
                if (babyInfoData == null || babyInfoData.data == null) {
                    if (getUi() == null) {
                        return;
                    } else {
                        SystemMsgService.showMessage("添加宝贝失败请重试");
                        getUi().generateGuestFailed();
                    }
                } else {
                    // The baby is cached locally only when its prt equals the current user's id;
                    // on a mismatch the event and success callback still follow.
                    if (checkBabyParent(babyInfoData)) {
                        UserManager.getInstance().saveBabyInfo(
                                new UserInfoTemplate.BabyInfoData(
                                        babyInfoData.data._id,
                                        babyInfoData.data.nick,
                                        babyInfoData.data.bd,
                                        babyInfoData.data.prt,
                                        babyInfoData.data.ava,
                                        babyInfoData.data.gender), true);
                    }
                    // Posted whether or not the local save happened, and even with no view
                    // attached.
                    EventBus.getInstance().post(new LoginEvent(4103));
                    if (getUi() != null) {
                        getUi().generateGuestSucceed();
                    }
                }
            }
        }));
    }


    /**
     * False whenever the user or baby data is missing; with user id abc, a baby prt of abc passes
     * and xyz does not.
     */
    public boolean checkBabyParent(UserInfoTemplate.BabyInfoDataTmp templateTmp) {
        if (mUserInfoTemplate == null || mUserInfoTemplate.data == null) {
            return false;
        }
        if (templateTmp == null || templateTmp.data == null) {
            return false;
        }
        JlglLog.logInfo(TAG, "user id:%s,baby prt:%s", mUserInfoTemplate.data._id, templateTmp.data.prt);
        return mUserInfoTemplate.data._id.equals(templateTmp.data.prt);
    }

    public void loginOrRegisterByShanyan(String token) {
        // Only whether the token was null is logged, never its value.
        JlglLog.logInfo(TAG, "result:%s", token == null ? "null" : "***");
        // Uses the presenter's own subscription set, not the view's, and starts the request
        // without checking for a view.
        getSubscription().add(ApiClient.getInstance().getApiService()
                .loginShanyan(generateRequestBody(token))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoTemplate>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                JlglLog.logInfo(TAG, "e:%s", e.toString());
                // The auth screen is closed on failure here and on success below, so it does not
                // stay over the app either way.
                com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
                if (getUi() == null) {
                    return;
                }
                getUi().reportShanRegiserFail();
                getUi().onNoShanYan();
            }

            @Override
            public void onNext(UserInfoTemplate userInfoTemplate) {
                handleShanyanLogin(userInfoTemplate);
            }

            private void handleShanyanLogin(UserInfoTemplate userInfoTemplate) {
                com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
                JlglLog.logInfo(TAG, "loginOrRegisterByShanyan:%s", userInfoTemplate.data.city);
                getUi().exit();
                // A returned id equal to the one UserManager already holds is reported as a
                // sign-up; a different id is reported as a login.
                if (UserManager.getInstance().getUserId().equals(userInfoTemplate.data._id)) {
                    reportSignUp();
                } else {
                    reportUserLogin();
                }
                // Posted before updateUserInfo, so the stored user is updated after the event is
                // sent.
                EventBus.getInstance().post(new LoginEvent(4102));
                UserManager.getInstance().updateUserInfo(userInfoTemplate);
            }
        }));
    }

    private RequestBody generateRequestBody(String token) {
        // The token string is passed straight to createJsonBody, so it is sent as the request's
        // JSON content.
        return RequestBodies.createJsonBody(token);
    }

    public void reportUserLoginView(boolean historyRecord, String buttonType) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("HistoryRecord", historyRecord ? "True" : "False");
        properties.put("DefaultMethod", buttonType);
        AmplitudeTracker.getInstance().logEventWithProperties("User Login View", properties);
    }

    private void reportSignUp() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Onboarding", EventUtils.booleanToString(true));
        properties.put("Type", "SignUp");
        properties.put("OneStepMobileRegistration", "True");
        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Connected Success", properties);
    }

    private void reportUserLogin() {
        Map<String, Object> properties = new HashMap<>();
        // Evaluated after exit() but before updateUserInfo, so it reflects the user info held
        // before this login.
        properties.put("HistoryRecord", UserManager.getInstance().getUserInfo() != null ? "True" : "False");
        properties.put("Method", "Mobile");
        properties.put("OneStepMobileRegistration", "True");
        AmplitudeTracker.getInstance().logEventWithProperties("User Login Success", properties);
    }
}
