/*
 * Drives the baby home screen. On each resume, and half a second after three login event codes, it
 * reads the current baby from UserManager, shows the nickname and an age/new-user type, then
 * fetches home data and hands it to the UI. The splash and skin lists in that response are saved
 * on an io thread, and each list has a boolean field that stops later saves. onCreate must run
 * first, since it builds the Handler and SkinManager that refreshDelay, downloadSkin and getSkin
 * use, and it subscribes to the event bus; onDestroy releases the SkinManager.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.os.Handler;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.CouponSmartTemplate;
import com.alvetro.niuwa.logic.network.json.GiftEntity;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.network.json.PostBaseResult;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.ClassIconEvent;
import com.alvetro.niuwa.logic.rxbus.event.GiftEvent;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.skin.SkinManager;
import com.alvetro.niuwa.logic.splash.SplashCache;

import java.sql.Date;
import java.util.List;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BabyInitiationMainPresenter extends BasePresenter<BabyInitiationMainUi> {

    private static final String TAG = BabyInitiationMainPresenter.class.getSimpleName();

    /**
     * Built in onCreate on that thread's looper, before the event subscriptions that reach it
     * through refreshDelay.
     */
    private Handler mHandler;

    /**
     * Built in onCreate and released in onDestroy; downloadSkin writes through it on an io thread,
     * and getSkin reads through it.
     */
    private SkinManager skinManager;

    /**
     * Set before the first coupon request goes out, so every later call, even after a failure,
     * shows the dialog with null and makes no request.
     */
    private boolean mCouponSmartRequested;

    /**
     * Set when the first skin list is scheduled, so later lists are ignored.
     */
    private boolean mSkinDownloaded;

    /**
     * Set only after the splash save or clear has run on the io thread, so responses that arrive
     * before that each schedule another save.
     */
    private boolean hasDownload;


    /**
     * Date.valueOf reads this text as midnight in the device's default time zone; getAgeType
     * compares account creation millis against that instant.
     */
    private static final String NEW_USER_CREATE_TIME_VERSION_7 = "2017-12-29"; //按照2017年12月29日0:00判断是否新老用户

    /**
     * Does nothing without a selected baby. Errors are dropped, so the screen keeps what it showed
     * before. A response with non-null data is shown first, then its splash and skin lists go to
     * the save methods, which ignore all but the first list.
     */
    public void requestServer() {
        final String curBabyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(curBabyId)) {
            return;
        }
        getSubscription().add(ApiClient.getInstance().getApiService().getHome(curBabyId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HomeTemplate data) {
                        onHomeLoaded(data);
                    }

                    public void onHomeLoaded(HomeTemplate data) {
                        if (data != null && data.data != null) {
                            getUi().showData(data.data);
                            downloadSplash(data.data.splash);
                            downloadSkin(data.data.skin);
                        }
                    }
                }));
    }

    /**
     * When a baby is selected, every path ends in showCouponSmartDialog. It passes the template's
     * data on success, and null when the template is null, when the call fails, or when a request
     * was already made. Without a baby it returns with no dialog.
     */
    void requestCouponSmart() {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        if (mCouponSmartRequested) {
            getUi().showCouponSmartDialog(null);
            return;
        }
        mCouponSmartRequested = true;
        getSubscription().add(ApiClient.getInstance().getApiService().getSmartCoupon(babyId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CouponSmartTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUi().showCouponSmartDialog(null);
                    }

                    @Override
                    public void onNext(CouponSmartTemplate t) {
                        onCouponSmartLoaded(t);
                    }

                    public void onCouponSmartLoaded(CouponSmartTemplate template) {
                        if (template != null) {
                            getUi().showCouponSmartDialog(template.data);
                        } else {
                            getUi().showCouponSmartDialog(null);
                        }
                    }
                }));
    }

    /**
     * Observable.just with observeOn(io) moves the save off the main thread. A null or empty list
     * clears the stored skins instead of leaving older ones in place.
     */
    private void downloadSkin(final List<HomeTemplate.DataBean.Skin> skin) {
        if (mSkinDownloaded) {
            return;
        }
        mSkinDownloaded = true;
        getSubscription().add(Observable.just(skin)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<List<HomeTemplate.DataBean.Skin>>() {
                    @Override
                    public void call(List<HomeTemplate.DataBean.Skin> skins) {
                        onSkinsLoaded(skins);
                    }

                    public void onSkinsLoaded(List<HomeTemplate.DataBean.Skin> skins) {
                        if (skins != null && skins.size() > 0) {
                            skinManager.saveSkins(skins);
                        } else {
                            skinManager.clearSkins();
                        }
                    }
                }));
    }

    /**
     * Same pattern as downloadSkin, storing through SplashCache with the application context; a
     * null or empty list clears the cache.
     */
    private void downloadSplash(final List<HomeTemplate.DataBean.Splash> splash) {
        if (hasDownload) {
            return;
        }
        getSubscription().add(Observable.just(splash)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<List<HomeTemplate.DataBean.Splash>>() {
                    @Override
                    public void call(List<HomeTemplate.DataBean.Splash> splashes) {
                        onSplashesLoaded(splashes);
                    }

                    public void onSplashesLoaded(List<HomeTemplate.DataBean.Splash> splashes) {
                        if (splashes != null && splashes.size() > 0) {
                            SplashCache.saveSplashes(MyApplication.getContext(), splashes);
                        } else {
                            SplashCache.clearSplashes(MyApplication.getContext());
                        }
                        hasDownload = true;
                    }
                }));
    }

    /**
     * Reads the active skin on an io thread and applies it on the main thread. A null skin, or one
     * with an empty path, leaves the UI unchanged. The emitted Boolean only triggers the read.
     */
    public void getSkin() {
        getSubscription().add(Observable.just(true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, HomeTemplate.DataBean.Skin>() {
                    @Override
                    public HomeTemplate.DataBean.Skin call(Boolean b) {
                        return loadSkin(b);
                    }

                    public HomeTemplate.DataBean.Skin loadSkin(final Boolean b) {
                        return skinManager.getActiveSkin();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomeTemplate.DataBean.Skin>() {
                    @Override
                    public void call(HomeTemplate.DataBean.Skin skin) {
                        onSkinLoaded(skin);
                    }

                    public void onSkinLoaded(HomeTemplate.DataBean.Skin activeSkin) {
                        if (activeSkin == null || TextUtils.isEmpty(activeSkin.path)) {
                            return;
                        }
                        getUi().showSkin(activeSkin);
                    }
                }));
    }

    public void onCreate() {
        mHandler = new Handler();
        skinManager = new SkinManager();
        addEventObserver();
    }

    public void onDestroy() {
        if (skinManager != null) {
            skinManager.release();
        }
    }

    private void showMask() {
        int ageType = getAgeType();
        if (ageType == 0
                || ageType == 2) {
            boolean showMask = ageType == 0;
            getUi().showMask(showMask);
        }
    }

    /**
     * Without a current baby it only logs, so the UI keeps its previous state. Otherwise the
     * nickname and age type are set synchronously before the home request starts. Both are read
     * again on each call, since a baby switch also leads here through refreshDelay.
     */
    private void refresh() {
        if (TextUtils.isEmpty(UserManager.getInstance().getCurrentBabyId())) {
            JlglLog.logDebug(TAG, "curBabyId is empty");
            return;
        }
        getUi().showUserInfo(UserManager.getInstance().getBabyNickname());
        // set ui based on age.
        getUi().showUiOnAge(getAgeType());

        requestServer();
    }

    /**
     * Returns 0 or 1 for a baby over two and 2 or 3 otherwise, taking the higher value when the
     * account was created at or after the cutoff. An empty creation time counts as older. Example:
     * for a baby under two whose account was created one day past the cutoff, the parsed millis
     * exceed the cutoff, so isNewUser is true and the result is 3.
     */
    private int getAgeType() {
        String cCreate = UserManager.getInstance().getCts();
        JlglLog.logDebug(TAG, "user create time : " + cCreate);
        int appUiAgeType;
        if (UserManager.getInstance().isAgeOverTwo()) { // age>2
            boolean isNewUser = !TextUtils.isEmpty(cCreate) && (DateUtils.parseIsoMillis(cCreate) >= (Date.valueOf(NEW_USER_CREATE_TIME_VERSION_7)).getTime());
            appUiAgeType = isNewUser ? 1 : 0;
        } else { // age <2
            boolean isNewUser = !TextUtils.isEmpty(cCreate) && (DateUtils.parseIsoMillis(cCreate) >= (Date.valueOf(NEW_USER_CREATE_TIME_VERSION_7)).getTime());
            appUiAgeType = isNewUser ? 3 : 2;
        }

        return appUiAgeType;
    }


    private void addEventObserver() {
        getSubscription().add(EventBus.getInstance().toObservable(LoginEvent.class)
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        onLoginEvent(loginEvent);
                    }

                    public void onLoginEvent(LoginEvent event) {
                        // All three codes take the same path and differ only in the log text; any
                        // other code is ignored.
                        switch (event.eventType) {
                            case 4100:
                                JlglLog.logInfo(TAG, "login received, EventType.SWITCH_BABY");
                                refreshDelay();
                                break;
                            case 4103:
                                JlglLog.logInfo(TAG, "login received, EventType.CHILD_ADDED ");
                                refreshDelay();
                                break;
                            case 4117:
                                JlglLog.logInfo(TAG, "login received, EventType.BIND_WECHAT_SUCCESS ");
                                refreshDelay();
                                break;

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onEventError(throwable);
                    }

                    public void onEventError(Throwable throwable) {
                    }
                }));


        getSubscription().add(EventBus.getInstance().toObservable(GiftEvent.class)
                .subscribe(new Action1<GiftEvent>() {
                    @Override
                    public void call(GiftEvent giftEvent) {
                        onGiftEvent(giftEvent);
                    }

                    public void onGiftEvent(GiftEvent event) {
                        // Only two codes act: one shows the event's treasure, the other reports
                        // its gift to the server; other codes are ignored.
                        switch (event.eventType) {
                            case 4129:
                                getUi().showTreasure(event.getTreasure());
                                break;
                            case 4161:
                                postShareGiftResultToServer(event);
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onGiftError(throwable);
                    }

                    public void onGiftError(Throwable exception) {
                        JlglLog.logWarnWithThrowable(TAG, "error", exception);
                    }
                }));

        getSubscription().add(EventBus.getInstance().toObservable(ClassIconEvent.class)
                .subscribe(new Action1<ClassIconEvent>() {
                    @Override
                    public void call(ClassIconEvent classIconEvent) {
                        onClassIconEvent(classIconEvent);
                    }

                    public void onClassIconEvent(ClassIconEvent event) {
                        getUi().showClassRoom(event.getClassName(), event.isAvailable());
                    }
                }));

    }

    /**
     * Requires a current baby, though the body carries only the event's gift, wrapped in a
     * GiftEntity and serialized to JSON. Success and failure both only log, so the UI is not
     * touched.
     */
    private void postShareGiftResultToServer(final GiftEvent giftEvent) {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(new GiftEntity(giftEvent.getGift())));
        getSubscription().add(ApiClient.getInstance().getApiService().postRoadmapGift(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostBaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logInfo(TAG, "onError");
                    }

                    @Override
                    public void onNext(PostBaseResult v) {
                        onShareResult(v);
                    }

                    public void onShareResult(PostBaseResult v) {
                        JlglLog.logInfo(TAG, "onNext");
                    }
                }));
    }

    public void onResume() {
        JlglLog.logInfo(TAG, "onResume ");
        refresh();
    }

    /**
     * Each call posts its own refresh 500 ms later on mHandler's looper, so events that arrive
     * close together each cause a refresh.
     */
    private void refreshDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 500L);
    }
}
