/*
 * Loads paid courses of the current type page by page, along with the bundle shown next to them,
 * through ApiClient as RxJava observables that run on the io scheduler and deliver on the Android
 * main thread. Page 0 goes to the refresh callbacks and later pages go to the load-more callbacks,
 * and each result reaches the UI only when getUi() is not null. Every subscription joins one
 * CompositeSubscription that onDestroy releases. setType must be called before any request, since
 * mType is sent with each one.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.InteractPaidTemplate;
import com.alvetro.niuwa.logic.network.json.ShowBundleTemplate;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PurchasedGoodsFragmentPresenter extends BasePresenter<PurchasedGoodsFragmentUI> {
    private static final String TAG = "PurchasedGoodsFragmentPresenter";
    private CompositeSubscription mSubscriptions;
    /**
     * True from loadMore until its response or error arrives; the fragment reads it to skip
     * further load-more requests in the meantime.
     */
    public boolean isLoadingMore = false;
    private String mType;

    public PurchasedGoodsFragmentPresenter() {
        // Creates the composite holder, since the field is still null at this point.
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
    }

    public void setType(String type) {
        mType = type;
    }

    public void loadMore(int index) {
        isLoadingMore = true;
        requestInteractCourse(index, true);
    }

    /**
     * isReload true selects the load-more subscriber and false the refresh subscriber; both use
     * the same endpoint and type.
     */
    private void requestInteractCourse(int index, boolean isReload) {
        Subscription subscription = ApiClient.getInstance().getApiService()
                .getInteractPaidCourses(index, mType)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isReload ? loadMoreSub() : refreshNewSub());
        // Kept so onDestroy can release it.
        mSubscriptions.add(subscription);
    }

    private Subscriber loadMoreSub() {
        return new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Cleared on error too, otherwise the fragment would never request another page.
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(Object o) {
                handleLoadMoreResult((InteractPaidTemplate) o);
            }

            public void handleLoadMoreResult(InteractPaidTemplate data) {
                // A null response still reaches onLoadMoreSuccess, which ignores it.
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreSuccess(data);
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
                handleRefreshResult((InteractPaidTemplate) o);
            }

            public void handleRefreshResult(InteractPaidTemplate data) {
                // A null body or payload counts as a failed refresh.
                if (data == null || data.data == null) {
                    notifyRefreshFailed();
                } else {
                    if (getUi() != null) {
                        getUi().onRefreshNewSuccess(data);
                    }
                }
            }
        };
    }

    public void refreshNew() {
        JlglLog.logVerbose(TAG, "refreshNew post request.");
        requestInteractCourse(0, false);
    }

    private void notifyRefreshFailed() {
        if (getUi() != null) {
            getUi().onRefreshNewFailed();
        }
    }

    public void requestShowBundle() {
        // Sends the current baby id and type. Errors are ignored and leave the bundle view as it
        // was; a null response passes null to showBundle.
        Subscription subscription = ApiClient.getInstance().getApiService()
                .getShowBundle(UserManager.getInstance().getCurrentBabyId(), mType)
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
                    public void onNext(Object o) {
                        handleShowBundleResult((ShowBundleTemplate) o);
                    }

                    public void handleShowBundleResult(ShowBundleTemplate data) {
                        if (getUi() != null) {
                            getUi().showBundle(data == null ? null : data.data);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    public void onDestroy() {
        RxUtils.unsubscribeQuietly(mSubscriptions);
    }
}
