/*
 * Fetches curated course data for QualityCourseView through ApiClient. The network call runs on
 * the io scheduler, and results are delivered on the Android main thread. For requestServer, the
 * data goes to updateRecommendListData and then requestSuccess, and any error goes to
 * requestFailed. requestHeaderIconData loads course entries only for a logged-in user with an
 * attached view. On success it only logs and reports success.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.SubscriptionUtil;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class QualityCoursePresenter extends BasePresenter<QualityCourseView> {

    public static final String TAG = QualityCoursePresenter.class.getSimpleName();

    /**
     * Every request's subscription is collected here. The set is replaced through
     * SubscriptionUtil.renew in the constructor, before any request is added.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public QualityCoursePresenter() {
        super();
        mSubscriptions = SubscriptionUtil.renew(mSubscriptions);
    }

    /**
     * Each call adds a new subscription without cancelling earlier ones, so overlapping calls each
     * deliver a result to the view.
     */
    public void requestServer() {

        mSubscriptions.add(ApiClient.getInstance().getApiService()
                .getCuratedCourses()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadRecommendCourseSubscriber()));
    }


    /**
     * Returns at once when no view is attached or no user is logged in. The loaded entries are
     * logged but not passed to the view.
     */
    public void requestHeaderIconData(){
        if (getUi() == null || !UserManager.getInstance().isLoggedIn()) {
            return;
        }
        mSubscriptions.add(ApiClient.getInstance().getApiService().getCourseEntry()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.info(TAG, "onError");
                        if(getUi() != null) {
                            getUi().requestFailed();
                        }

                    }

                    public void onCourseEntranceLoaded(final CourseEntranceTemplete courseEntranceTemplete) {
                        JlglLog.info(TAG, "onNext-->" + (courseEntranceTemplete.data.course_cat.size()));
                        if(getUi() != null) {
                            getUi().requestSuccess();
                        }

                    }

                    @Override
                    public void onNext(Object o) {
                        onCourseEntranceLoaded((CourseEntranceTemplete) o);
                    }
                }));
    }

    /**
     * 加载精品推荐课程
     */
    private Subscriber loadRecommendCourseSubscriber() {
        return new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(getUi() != null)
                getUi().requestFailed();
            }

            @Override
            public void onNext(Object recommendCourseTemplete) {
                onRecommendCourseLoaded((CourseRecommendTemplate) recommendCourseTemplete);
            }

            // The view is checked before each call because it can detach while the response is on
            // its way. The data is applied before requestSuccess switches the screen to its
            // content state.
            public void onRecommendCourseLoaded(final CourseRecommendTemplate recommendCourseTemplete) {
                if(getUi() != null)
                    getUi().updateRecommendListData(recommendCourseTemplete);
                if(getUi() != null)
                    getUi().requestSuccess();
            }
        };
    }
}
