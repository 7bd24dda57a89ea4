/*
 * Loads the lesson list for a template id and the current baby, and passes it to the view.
 * requestServer and onRefresh build the same RxJava chain: the request runs on the io scheduler,
 * results arrive on the main thread, and each subscription is added to the presenter's
 * subscription set. The two differ only in the view callback they use, showData or
 * onRefreshSuccess. requestServer also clears GuideMaskManager.maskEnabled when the stream
 * completes. Both ignore errors, and a null response or null data leads to no view call.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.LessonsTemplate;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MCPhonicsDetailPresenter extends BasePresenter<MCPhonicsDetailUi> {
    public void onCreate(Bundle savedInstanceState) {

    }

    public void requestServer(String tid) {
        // The baby id is read on every call, so switching babies between calls changes which
        // lessons are fetched.
        String bid = UserManager.getInstance().getCurrentBabyId();

        getSubscription().add(ApiClient.getInstance().getApiService().getLessons(tid, bid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonsTemplate>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted runs only when the request ends normally, so a failed
                        // request leaves maskEnabled as it was.
                        GuideMaskManager.getInstance().maskEnabled = false;
                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onNext(LessonsTemplate response) {
                        handleTemplate(response);
                    }

                    void handleTemplate(LessonsTemplate response) {
                        // Returning here means a response without data produces no view update at
                        // all.
                        if (response == null || response.data == null) {
                            return;
                        }
                        getUi().showData(response.data);
                    }
                }));
    }

    public void onRefresh(String tid) {
        String bid = UserManager.getInstance().getCurrentBabyId();

        getSubscription().add(ApiClient.getInstance().getApiService().getLessons(tid, bid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonsTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onNext(LessonsTemplate response) {
                        handleTemplate(response);
                    }

                    void handleTemplate(LessonsTemplate response) {
                        // Deriving data null-safely first lets the single check below cover both a
                        // null response and null data.
                        Lessons data = response != null ? response.data : null;

                        if (response == null || data == null) {
                            return;
                        }

                        getUi().onRefreshSuccess(data);
                    }
                }));
    }
}
