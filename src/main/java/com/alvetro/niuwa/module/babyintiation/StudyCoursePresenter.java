/*
 * Loads a baby's roadmap for a study course screen and switches its age track, reporting through
 * the StudyCourseUi passed to the constructor. request, refresh and switchAge each read the
 * current baby id, show the SuperView's loading state, and add a network call to the UI's
 * subscription container, so the UI controls cancellation. request hands results to onSuccess,
 * refresh hands them to refreshSuccess and then onRefreshCompleted, and a successful switch calls
 * request(true). Failures show the SuperView's error page, whose retry button runs refresh.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.PostResult;
import com.alvetro.niuwa.logic.network.json.SwithAgeEntity;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class StudyCoursePresenter {

    private StudyCourseUi mUi;

    private static final String TAG = StudyCoursePresenter.class.getSimpleName();

    public StudyCoursePresenter(StudyCourseUi ui) {
        mUi = ui;
    }

    public void onResume() {
    }

    /**
     * Registers a new listener each time it runs; only the retry button acts, and the back button
     * handler is empty.
     */
    private void showErrorView() {
        mUi.getSuperView().showError();
        mUi.getSuperView().setOnErrorClickListener(new ErrorPageListener() {
            @Override
            public void onRefreshButtonClick() {
                refresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {

            }
        });
    }

    private void dismisiiLoadingView() {
        mUi.getSuperView().hideLoading();
    }

    /**
     * With no current baby the loading state is replaced by the error page and no call is made.
     * fromCache does not choose a source: the roadmap always comes from the network, and the flag
     * is only passed on to onSuccess. A null template or null data hides the loading view and
     * reports nothing.
     */
    public void request(final boolean fromCache) {
        showLoadingView();
        final String curBabyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(curBabyId)) {
            showErrorView();
            return;
        }
        mUi.getSubscriptions().add(ApiClient.getInstance().getApiService().getRoadmap(curBabyId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BabyIntiationTemplete>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Here the error page is shown before mUi.onError, the reverse of the order in
                    // refresh and switchAge.
                    @Override
                    public void onError(Throwable e) {
                        showErrorView();
                        mUi.onError();
                    }

                    @Override
                    public void onNext(BabyIntiationTemplete data) {
                        onTemplateLoaded(data);
                    }

                    public void onTemplateLoaded(BabyIntiationTemplete templete) {
                        dismisiiLoadingView();
                        if (templete != null && templete.data != null) {
                            mUi.onSuccess(templete.data, fromCache);
                        }
                    }
                }));
    }

    private void showLoadingView() {
        mUi.getSuperView().showLoading();
    }

    /**
     * Public route into refresh; the error page's retry button takes the same path.
     */
    public void onRefresh() {
        refresh();
    }

    /**
     * Same roadmap request as request, but a success goes to refreshSuccess and then
     * onRefreshCompleted. Neither runs when the template or its data is null, yet the loading view
     * is hidden on every non-error result.
     */
    private void refresh() {
        showLoadingView();
        final String curBabyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(curBabyId)) {
            showErrorView();
            return;
        }
        mUi.getSubscriptions().add(ApiClient.getInstance().getApiService().getRoadmap(curBabyId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BabyIntiationTemplete>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logInfo(TAG, "onError");
                        mUi.onError();
                        showErrorView();
                    }

                    @Override
                    public void onNext(BabyIntiationTemplete data) {
                        onRefreshLoaded(data);
                    }

                    public void onRefreshLoaded(BabyIntiationTemplete templete) {
                        JlglLog.logInfo(TAG, "onRefresh");
                        dismisiiLoadingView();
                        if (templete == null) {
                            return;
                        }
                        BabyIntiationTemplete.Data data = templete.data;

                        if (templete.data == null) {
                            return;
                        } else {
                            mUi.refreshSuccess(data);
                            mUi.onRefreshCompleted();
                        }


                    }
                }));
    }

    /**
     * Checks the baby id before showing loading, so with no baby nothing on screen changes. The
     * body carries the baby id and age_type. The PostResult is not inspected, so any response that
     * reaches onNext counts as success, and request(true) then shows loading again and reloads the
     * roadmap.
     */
    public void switchAge(String age_type) {
        final String curBabyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(curBabyId)) {
            return;
        }
        showLoadingView();
        RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(new SwithAgeEntity(curBabyId, age_type)));
        mUi.getSubscriptions().add(ApiClient.getInstance().getApiService().switchRoadmap(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logInfo(TAG, "onError");
                        mUi.onError();
                        showErrorView();
                    }

                    @Override
                    public void onNext(PostResult v) {
                        onSwitchResult(v);
                    }

                    public void onSwitchResult(PostResult v) {
                        JlglLog.logInfo(TAG, "onRefresh");
                        dismisiiLoadingView();
                        StudyCoursePresenter.this.request(true);
                    }
                }));
    }

}
