/*
 * Loads lessons page by page, and the bundle offer, through ApiClient. Requests run on io threads
 * and results are delivered on the main thread to the attached QualityStoryCourseFragmentUI.
 * refreshNew asks for page 0 and resets the page counter on success. loadMore asks for the page
 * after the counter, holds isLoadingMore until the response or error, and advances the counter
 * only on a non-null result. Every subscription joins one CompositeSubscription that onDestory
 * releases, and every callback re-reads getUi() and skips the view when it is null.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.logic.network.json.ShowBundleTemplate;
import com.alvetro.niuwa.module.story.QualityStoryCourseFragmentUI;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchasedStoryGoodsPresenter extends BasePresenter<QualityStoryCourseFragmentUI> {
    private static final String TAG = "PurchasedStoryGoodsPresenter";

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Public so the fragment can check it before calling loadMore. refreshNew neither sets nor
     * clears it.
     */
    public boolean isLoadingMore = false;  //防止重复Loadmore
    /**
     * Index of the last page received. For example, after a refresh it is 0, so loadMore asks for
     * 1. A successful reply makes it 1, and the next loadMore asks for 2.
     */
    private int page = 0;   // Pagination start from 0.

    public PurchasedStoryGoodsPresenter() {
        super();
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
    }


    public void loadMore() {
        isLoadingMore = true;
        // The counter advances only in loadMoreSub's success path, so after a failure the next
        // loadMore asks for the same page again.
        requestInteractCourse(page + 1, true);
    }

    public void refreshNew() {
        requestInteractCourse(0, false);
    }

    /**
     * The page parameter shadows the field. The flag picks which subscriber handles the reply, and
     * both kinds use the "storylesson" type.
     */
    public void requestInteractCourse(int page, boolean isLoadMore) {
        Subscription subscription = ApiClient.getInstance().getApiService().getQualityStoryCourses(page, "storylesson")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLoadMore ? loadMoreSub() : refreshNewSub());
        // Tracked so that onDestory can cancel the request along with the others.
        mSubscriptions.add(subscription);
    }

    private Subscriber refreshNewSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Network errors and replies without data both end up in onRefreshNewFailed.
                notifyRefreshFailed();
            }

            @Override
            public void onNext(Object reqObj) {
                handleTemplete((QualityStoryLessonTemplete) reqObj);
            }

            public void handleTemplete(QualityStoryLessonTemplete templete) {
                // A reply counts as a refresh only if both the template and its data are non-null.
                if (templete != null && templete.data != null) {
                    QualityStoryCourseFragmentUI ui = getUi();
                    if (ui != null) {
                        ui.onRefreshNewSuccess(templete);
                    }
                    // The counter is reset after the view has been updated, even when no view was
                    // attached.
                    page = 0;
                } else {
                    notifyRefreshFailed();
                }
            }
        };
    }

    private Subscriber loadMoreSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The flag is cleared before the view is told, so the next idle scroll at the
                // bottom can retry.
                isLoadingMore = false;

                QualityStoryCourseFragmentUI ui = getUi();
                if (ui != null) {
                    ui.onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(Object reqObj) {
                handleTemplete((QualityStoryLessonTemplete) reqObj);
            }

            public void handleTemplete(QualityStoryLessonTemplete templete) {
                // Cleared on every reply. A null template then changes nothing else and the view
                // is not notified.
                isLoadingMore = false;

                if (templete != null) {
                    QualityStoryCourseFragmentUI ui = getUi();
                    if (ui != null) {
                        ui.onLoadMoreSuccess(templete);
                    }
                    page += 1;
                }
            }
        };
    }

    private void notifyRefreshFailed() {
        QualityStoryCourseFragmentUI ui = getUi();
        if (ui != null) {
            ui.onRefreshNewFailed();
        }
    }

    /**
     * The fragment calls this from its onDestroy to release all tracked requests.
     */
    public void onDestory() {
        RxUtils.unsubscribeQuietly(mSubscriptions);
    }

    public void requestShowBundle() {
        // Asks for the current baby's "wmlbundle" offer. Errors are ignored, so the bar keeps
        // whatever it last showed.
        Subscription subscription = ApiClient.getInstance().getApiService().getShowBundle(UserManager.getInstance().getCurrentBabyId(), "wmlbundle")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object reqObj) {

                        handleBundle((ShowBundleTemplate) reqObj);
                    }

                    // A null result still reaches showBundle, which passes null to the bar and
                    // removes the list's bottom padding.
                    public void handleBundle(ShowBundleTemplate templete) {
                        QualityStoryCourseFragmentUI ui = getUi();
                        if (ui != null) {
                            ui.showBundle(templete);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }
}
