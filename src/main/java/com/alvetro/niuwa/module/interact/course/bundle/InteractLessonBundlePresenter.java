/*
 * Loads a bundle page by id and reports the outcome to the attached InteractLessonBundleView. The
 * request runs on the io scheduler and its result is delivered on the Android main thread, so the
 * view callbacks can touch UI directly. Each request's subscription is added to mSubscriptions.
 * Every callback checks getUi() for null, because the view may be detached by the time the
 * response arrives.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InteractLessonBundlePresenter extends BasePresenter<InteractLessonBundleView> {

    public static String TAG = "InteractLessonBundlePresenter";

    /**
     * Holds the subscriptions of requests started here. The constructor passes it through
     * RxUtils.getOrCreateCompositeSubscription and keeps what that returns.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public InteractLessonBundlePresenter() {
        super();
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
    }

    /**
     * Each call adds a new subscription alongside any earlier ones.
     */
    public void requestBundleData(String bunddleId){

        mSubscriptions.add(ApiClient.getInstance().getApiService().getBundleGeneric(bunddleId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InteractLessonBundleTemplete>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse failures are logged and shown as the error view.
                        JlglLog.logInfo(TAG, "onError-->" + e.toString());
                        if (getUi() != null) {
                            getUi().showErrorView();
                        }
                    }

                    @Override
                    public void onNext(InteractLessonBundleTemplete templete) {
                        // A response without data shows the error view. Data without detail is
                        // still shown: the page fills itself either way.
                        if (!templete.hasData()) {
                            if (getUi() != null) {
                                getUi().showErrorView();
                            }
                            return;
                        }

                        // The detail count is only logged, and only when detail is present.
                        if (templete.hasDetail()) {
                            JlglLog.logInfo(TAG, "onNext-->" + templete.data.detail.size());
                        }
                        if (getUi() != null) {
                            getUi().onRequestSuccess(templete);
                        }

                    }
                }));
    }

}
