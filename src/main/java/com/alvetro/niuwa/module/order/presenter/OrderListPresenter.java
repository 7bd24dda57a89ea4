/*
 * Presenter for a paged order list. refreshNew reloads page 0 and loadMore asks for the page after
 * the last one loaded, and each response goes to a subscriber built for that mode. A successful
 * refresh resets the shared page counter to 0, and only a successful load-more advances it.
 * isLoadingMore keeps a second load-more from starting while one is in flight. onCreate subscribes
 * to the app event bus so that a matching event triggers a refresh. A separate request caches
 * story-lesson data, and getQualityLessonUrl exposes the burl of its first lesson.
 */
package com.alvetro.niuwa.module.order.presenter;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.module.order.contact.OrderListContract;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OrderListPresenter extends BasePresenter<OrderListContract.View> implements OrderListContract.Presenter {

    private static final String TAG = "OrderListPresenter";

    /**
     * Index of the last page shown; it starts at 0 and only the response handlers change it, never
     * the code that sends a request.
     */
    private int page;
    /**
     * Set before a load-more request and cleared in both its onNext and its onError, so a
     * load-more that fails or returns no data still lets the next one run.
     */
    private boolean isLoadingMore;
    private QualityStoryLessonTemplete.Data mQslData;

    @Override
    public void onCreate() {
        // Added to the same composite as the network requests issued by this presenter.
        getSubscription().add(
                EventBus.getInstance().toObservable(EventMessage.class).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onEventReceived((EventMessage) o);
                    }

                    public void onEventReceived(EventMessage event) {
                        // event code that asks the order list to refresh
                        if (event.code == 4121) {
                            refreshNew();
                        }
                    }
                })
        );
    }

    @Override
    public void refreshNew() {
        JlglLog.logVerbose(TAG, "refreshNew post request.");
        requestOrderList(0, false);
    }

    @Override
    public void loadMore() {
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        // Example: after pages 0 and 1 have loaded, page is 1, so this asks for page 2; page
        // becomes 2 only if that response carries data.
        requestOrderList(page + 1, true);
    }

    public void requestOrderList(final int pageNum, boolean loadMore) {
        getSubscription().add(
            ApiClient.getInstance().getApiService().getOrderList(pageNum)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadMore ? loadMoreSub(): refreshNewSub())
        );
    }

    private Subscriber loadMoreSub() {
        return new Subscriber(){
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(Object data) {
                OrderListTemplate templete = (OrderListTemplate) data;
                handleLoadMore(templete);
            }

            public void handleLoadMore(OrderListTemplate templete) {
                // Cleared before the null check so that an empty response does not leave load-more
                // blocked; such a response reports neither success nor failure to the view.
                isLoadingMore = false;
                if (templete == null || templete.getData() == null) {
                    return;
                }
                if (getUi() != null) {
                    getUi().onLoadMoreSuccess(templete);
                }
                page++;
            }
        };
    }

    private Subscriber refreshNewSub() {
        return new Subscriber(){
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                notifyRefreshFailed();
            }

            @Override
            public void onNext(Object data) {
                OrderListTemplate templete = (OrderListTemplate) data;
                handleRefreshNew(templete);
            }

            public void handleRefreshNew(OrderListTemplate templete) {
                if (templete == null || templete.getData() == null) {
                    notifyRefreshFailed();
                    return;
                }
                if (getUi() != null) {
                    getUi().onRefreshNewSuccess(templete);
                }
                // Reset after the view receives the first page, so the next loadMore asks for page
                // 1.
                page = 0;
            }
        };
    }

    private void notifyRefreshFailed() {
        if (getUi() != null) {
            getUi().onRefreshNewFailed();
        }
    }

    @Override
    public void requestQualityStoryLesson() {
        getSubscription().add(
            ApiClient.getInstance().getApiService().getStoryLessonEntry()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshStoryLesson())
        );
    }

    private Subscriber refreshStoryLesson() {
        return new Subscriber(){
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed story-lesson request reaches the view through the same refresh-failed
                // callback as a failed list refresh.
                notifyRefreshFailed();
            }

            @Override
            public void onNext(Object data) {
                QualityStoryLessonTemplete templete = (QualityStoryLessonTemplete) data;
                handleStoryLesson(templete);
            }

            public void handleStoryLesson(QualityStoryLessonTemplete templete) {
                if (templete != null) {
                    mQslData = templete.data;
                }
            }
        };
    }

    public String getQualityLessonUrl() {
        // Returns null until a story-lesson response with at least one lesson has arrived.
        if (mQslData != null && mQslData.lessons != null && mQslData.lessons.size() > 0) {
            return mQslData.lessons.get(0).burl;
        }
        return null;
    }
}
