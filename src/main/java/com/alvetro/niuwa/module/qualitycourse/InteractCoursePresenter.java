/*
 * Loads course pages for the UI's category. requestInteractCourse calls the API with the current
 * baby id, channel, page and category, subscribes on the io scheduler and delivers on the main
 * thread. It attaches either the load-more subscriber or the refresh subscriber, and both report
 * back through InteractCourseUI. Every subscription is collected so that onDestory can cancel them
 * together. The public isLoadingMore flag is read by the fragment to avoid overlapping page loads.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;

public class InteractCoursePresenter extends BasePresenter<InteractCourseUI> {

    private static final String TAG = "InteractCoursePresenter";
    /**
     * Set by loadMore and cleared by either outcome of a load more; refreshes leave it untouched.
     */
    public boolean isLoadingMore = false;

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Holds the courses from the latest successful refresh.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();

    public InteractCoursePresenter() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
    }

    public void loadMore(int page, String channel) {
        // Uses the same conditions that requestInteractCourse checks, so the flag is not left true
        // when no request is sent.
        isLoadingMore = getUi() != null && getUi().getCourseCat() != null;
        requestInteractCourse(page, true, channel);
    }

    public void requestInteractCourse(int page, boolean isLoadMore, String channel) {
        String bbId = UserManager.getInstance().getCurrentBabyId();
        // With no UI or no category, nothing is sent and no callback follows.
        if (getUi() != null) {
            CourseEntranceTemplete.CourseCat courseCat = getUi().getCourseCat();
            if (courseCat != null) {
                Subscription subscription = ApiClient.getInstance().getApiService()
                        .getCourseEntryByCategory(bbId, channel, page, courseCat.cat)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isLoadMore ? loadMoreSub() : refreshNewSub());
                mSubscriptions.add(subscription);
            }
        }
    }

    private Subscriber loadMoreSub() {
        return new Subscriber<CourseDetailTemplete>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flag lets the next scroll to the end try again.
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(CourseDetailTemplete detailTemplete) {
                handleLoadMoreResult(detailTemplete);
            }

            public void handleLoadMoreResult(CourseDetailTemplete detailTemplete) {
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreSuccess(detailTemplete);
                }
            }
        };
    }

    private Subscriber refreshNewSub() {
        return new Subscriber<CourseDetailTemplete>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                notifyRefreshFailed();
            }

            @Override
            public void onNext(CourseDetailTemplete detailTemplete) {
                handleRefreshResult(detailTemplete);
            }

            public void handleRefreshResult(CourseDetailTemplete detailTemplete) {
                // A null response is treated as a failed refresh.
                if (detailTemplete != null) {
                    mData.clear();
                    mData.addAll(detailTemplete.data.courses);

                    if (getUi() != null) {
                        getUi().onRefreshNewSuccess(detailTemplete);
                    }
                } else {
                    notifyRefreshFailed();
                }
            }
        };
    }

    public void refreshNew(String channel) {
        JlglLog.logVerbose(TAG, "refreshNew post request.");
        // A refresh is always page 0 and goes through the refresh subscriber.
        requestInteractCourse(0, false, channel);
    }

    private void notifyRefreshFailed() {
        if (getUi() != null) {
            getUi().onRefreshNewFailed();
        }
    }

    public void onDestory() {
        // After this, pending results are no longer delivered.
        RxUtils.unsubscribeQuietly(mSubscriptions);
    }
}
