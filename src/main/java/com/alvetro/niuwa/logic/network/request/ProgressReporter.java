/*
 * A process-wide singleton that sends a progress record for the current baby to the server.
 * reportProgress builds a JSON body from the baby id, tgt, lessonId and progress. It runs
 * putEvents on the io scheduler, delivers callbacks on the Android main thread, and tracks the
 * call in a lazily created CompositeSubscription. Each request removes its own subscription when
 * it completes or fails.
 */
package com.alvetro.niuwa.logic.network.request;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.ProgressTrackMetaDataTemplate;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProgressReporter {

    private CompositeSubscription subscription;

    private ProgressReporter() {
    }

    /**
     * Holder idiom: the JVM creates instance on the first getInstance call, and class
     * initialization runs that creation once even across threads.
     */
    private static class SingletonHolder {
        public static ProgressReporter instance = new ProgressReporter();
    }

    public static ProgressReporter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Stores what RxUtils.getOrCreateCompositeSubscription returns back into the field, which the
     * request callbacks read when removing themselves.
     */
    private CompositeSubscription ensureSubscription() {
        subscription = RxUtils.getOrCreateCompositeSubscription(subscription);
        return subscription;
    }

    /**
     * The payload is the template from ProgressTrackMetaDataTemplate.generator serialized by
     * JsonUtil. If that JSON is empty, createJsonBody returns null.
     */
    private RequestBody buildRequestBody(String babyId, String tgt, String lessonId, long progress) {
        ProgressTrackMetaDataTemplate template = ProgressTrackMetaDataTemplate.generator(babyId, tgt,
                lessonId, progress);
        String json = JsonUtil.toJson(template);
        return RequestBodies.createJsonBody(json);
    }

    /**
     * 上报当前宝宝的进度
     *
     * @param tgt      课程Id
     * @param progress 当前上报的进度
     */
    public void reportProgress(String tgt, String lessonId, long progress) {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        // Returns without sending when tgt or the current baby id is null or empty. lessonId is
        // not checked and may be empty.
        if (TextUtils.isEmpty(tgt) || TextUtils.isEmpty(babyId)) {
            return;
        }
        // A one-element array lets the anonymous subscriber refer to the Subscription that
        // subscribe returns, which a captured local could not hold because it is assigned after
        // the subscriber is created.
        final Subscription[] request = new Subscription[1];
        request[0] = ApiClient.getInstance().getApiService().putEvents(
                buildRequestBody(babyId, tgt, lessonId, progress))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    // Both terminal callbacks remove only this request's subscription from the
                    // shared composite.
                    @Override
                    public void onCompleted() {
                        subscription.remove(request[0]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscription.remove(request[0]);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        handleResult(aVoid);
                    }

                    public void handleResult(Void aVoid){

                    }
                });
        // ensureSubscription creates the composite on first use before this request is stored in
        // it.
        ensureSubscription().add(request[0]);
    }
}
