/*
 * Loads the bookshelf list for the current baby id in pages and reports each result to a
 * ShelfView. Callers post requests through ShelfHandler. A refresh is delayed by 200 ms and always
 * starts at offset 0, while a load-more is queued at once with the caller's offset. Both paths
 * meet in requestBookShelf, which runs getStoriesList on the io scheduler, delivers on the main
 * thread and registers the subscription in the view's CompositeSubscription. The shared
 * isLoadingMore flag drops refresh results while a load-more is outstanding.
 */
package com.alvetro.niuwa.module.story.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.story.data.json.ShelfContent;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShelfPresenter {
    /**
     * Message what codes that ShelfHandler switches on; they only need to differ from each other.
     */
    private static final int REFRESH_NEW = 4096;
    private static final int LOAD_MORE = 4097;
    private ShelfView mShelfView;
    private ShelfHandler mHandler;
    /**
     * True from the moment a load-more request is sent until its subscriber gets a result or an
     * error; the refresh subscriber reads it.
     */
    private boolean isLoadingMore = false;
    public ShelfPresenter(ShelfView shelfView) {
        mShelfView = shelfView;
        // The handler binds to the Looper of the thread that builds the presenter, so refreshNew
        // and loadMore run on that thread.
        mHandler = new ShelfHandler(this);
    }

    /**
     * Builds a fresh subscriber per request. A refresh error is reported whatever isLoadingMore
     * says, but a refresh result is dropped while a load-more is pending.
     */
    private Subscriber<ShelfContent> refreshNewSub() {
        return new Subscriber<ShelfContent>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                if (mShelfView != null) {
                    mShelfView.onRefreshNewFail();
                }
            }

            @Override
            public void onNext(ShelfContent shelfContent) {
                deliverRefresh(shelfContent);
            }

            public void deliverRefresh(ShelfContent shelfContent) {
                if (isLoadingMore) {
                    return;
                }

                if (mShelfView != null && shelfContent != null) {
                    mShelfView.onRefreshNewSuccess(shelfContent.data);
                }
            }
        };
    }

    private Subscriber<ShelfContent> loadMoreSub() {
        return new Subscriber<ShelfContent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Cleared on failure as well as success, so later refresh results are delivered
                // again.
                isLoadingMore = false;
                if (mShelfView != null) {
                    mShelfView.onLoadMoreFail();;
                }
            }

            @Override
            public void onNext(ShelfContent shelfContent) {
                deliverLoadMore(shelfContent);
            }

            public void deliverLoadMore(ShelfContent shelfContent) {
                // Cleared even when shelfContent is null, in which case the view gets no callback.
                isLoadingMore = false;
                if (mShelfView != null && shelfContent != null) {
                    mShelfView.onLoadMoreSuccess(shelfContent.data);
                }
            }
        };
    }

    public void refreshShelfData() {
        // Each call queues its own message, so two calls within 200 ms send two requests.
        mHandler.sendEmptyMessageDelayed(REFRESH_NEW, 200);
    }

    public void loadMoreShelfData(int offset) {
        // The offset travels in arg1, and the message goes to the back of the queue with no delay.
        Message msg = mHandler.obtainMessage(LOAD_MORE);
        msg.arg1 = offset;
        msg.sendToTarget();
    }

    private void refreshNew() {
        requestBookShelf(0, false);
    }

    private void loadMore(int offset) {
        // Raised in requestBookShelf just before the request is sent, so a refresh answer that
        // arrives in between is discarded.
        requestBookShelf(offset, true);
    }

    private void requestBookShelf(int offset, boolean loadMore) {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        if (mShelfView != null) {
            // With no baby id, or no view, nothing is sent and neither success nor failure is
            // reported, so isLoadingMore keeps its old value.
            if (TextUtils.isEmpty(babyId)) {
                return;
            }
            if (loadMore) {
                isLoadingMore = true;
            }
            // Adding to the view's CompositeSubscription lets the view cancel a request it no
            // longer wants; unsubscribing also runs on io.
            mShelfView.getSubscriptions().add(ApiClient.getInstance().getApiService().getStoriesList(babyId, offset)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loadMore ? loadMoreSub() : refreshNewSub()));
        }
    }

    static class ShelfHandler extends Handler {
        /**
         * Weak, so a queued message such as a pending 200 ms refresh does not keep the presenter
         * alive.
         */
        private WeakReference<ShelfPresenter> presenterRef;
        public ShelfHandler(ShelfPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Once the presenter has been collected, messages fall back to default Handler
            // dispatch and reach no presenter.
            if (presenterRef == null || presenterRef.get() == null) {
                super.dispatchMessage(msg);
                return;
            }

            switch (msg.what) {
                case REFRESH_NEW:
                    presenterRef.get().refreshNew();
                    break;
                case LOAD_MORE:
                    int offset = msg.arg1;
                    presenterRef.get().loadMore(offset);
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    }
}
