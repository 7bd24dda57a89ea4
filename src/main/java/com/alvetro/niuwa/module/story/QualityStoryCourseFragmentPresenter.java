/*
 * Fetches the story lesson entry from the API and hands each result to the attached UI. One of two
 * subscribers handles the response, chosen by whether the call is a refresh or a load-more.
 * Requests run on the IO scheduler and deliver on the Android main thread. All subscriptions are
 * collected in one composite so onDestory can cancel them together. The public isLoadingMore flag
 * is set by loadMore and cleared when a load-more response or error arrives, so callers can tell
 * whether a page fetch is in flight. Refresh errors and null refresh payloads both end in
 * onRefreshNewFailed.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class QualityStoryCourseFragmentPresenter extends BasePresenter<QualityStoryCourseFragmentUI> {

    private static final String TAG = "QualityStoryCourseFragmentPresenter";

    private CompositeSubscription mSubscriptions;
    /**
     * True from loadMore until the load-more subscriber gets a result or an error; refreshNew
     * never sets or clears it.
     */
    public boolean isLoadingMore = false;

    {
        mSubscriptions = new CompositeSubscription();
        // The field keeps whatever instance RxUtils returns, so every later add goes to that
        // instance.
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
    }

    public void loadMore() {
        isLoadingMore = true;
        requestQualityStoryLesson(true);
    }

    /**
     * The loadMore argument only picks the subscriber; both paths call the same
     * getStoryLessonEntry endpoint with no paging parameter.
     */
    public void requestQualityStoryLesson(boolean loadMore) {
        mSubscriptions.add(ApiClient.getInstance().getApiService()
                .getStoryLessonEntry()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadMore ? loadMoreSub() : refreshNewSub()));
    }

    private Subscriber loadMoreSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Cleared before the UI check so the flag resets even when no view is attached.
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(Object o) {
                // Each emitted item is cast to QualityStoryLessonTemplete; unlike the refresh
                // path, a null payload is still passed on to onLoadMoreSuccess.
                handleLoadMore((QualityStoryLessonTemplete) o);
            }

            public void handleLoadMore(QualityStoryLessonTemplete mtlt) {
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreSuccess(mtlt);
                }
            }
        };
    }

    private Subscriber refreshNewSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                notifyRefreshFailed();
            }

            @Override
            public void onNext(Object o) {
                handleRefreshNew((QualityStoryLessonTemplete) o);
            }

            public void handleRefreshNew(QualityStoryLessonTemplete mtlt) {
                // A null payload is reported as a refresh failure, the same as a network error.
                if (mtlt != null) {
                    if (getUi() != null) {
                        getUi().onRefreshNewSuccess(mtlt);
                    }
                } else {
                    notifyRefreshFailed();
                }
            }
        };
    }

    public void refreshNew() {
        JlglLog.logInfo(TAG, "refreshNew post request.");
        requestQualityStoryLesson(false);
    }

    private void notifyRefreshFailed() {
        if (getUi() != null) {
            getUi().onRefreshNewFailed();
        }
    }

    /**
     * Unsubscribes every request added to the composite, so no pending subscriber calls into the
     * UI after this.
     */
    public void onDestory() {
        RxUtils.unsubscribeQuietly(mSubscriptions);
    }
}
