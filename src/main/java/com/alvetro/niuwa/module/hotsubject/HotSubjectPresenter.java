/*
 * Fetches a channel's entries page by page on an IO thread and delivers them on the main thread to
 * the attached HotSubjectUI. refreshNew always asks for page 0. On a non-empty result it refills
 * mData, has the view add its header, then hands over mData. loadMore asks for the given page and
 * passes a new list. Each request's subscription joins mSubscriptions, which onDestory
 * unsubscribes. isLoadingMore is set by loadMore and cleared by either load-more callback, which
 * lets the view skip duplicate requests.
 */
package com.alvetro.niuwa.module.hotsubject;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ForumSets;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class HotSubjectPresenter extends BasePresenter<HotSubjectUI> {
    private static final String TAG = "HotSubjectPresenter";
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    private ArrayList<Object> mData = new ArrayList<>();

    public boolean isLoadingMore = false;

    public HotSubjectPresenter() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
    }

    public void loadMore(int pageIndex) {
        isLoadingMore = true;
        requestHotSubjectChannel(pageIndex, true);
    }

    /**
     * Sends nothing when no view is attached or the channel ID is empty. The loadMore flag chooses
     * which subscriber receives the response.
     */
    private void requestHotSubjectChannel(int page, boolean loadMore) {
        if (getUi() == null || TextUtils.isEmpty(getUi().getChannelID())) {
            return;
        }
        mSubscriptions.add(ApiClient.getInstance().getApiService().getChannelDiscover(getUi().getChannelID(), page)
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
                // Clearing the flag lets the next stop at the bottom of the list retry.
                isLoadingMore = false;
                if (getUi() != null) getUi().onLoadMoreFailed();
            }

            @Override
            public void onNext(Object data) {
                handleLoadMoreResult((ForumSets) data);
            }

            public void handleLoadMoreResult(ForumSets data) {
                isLoadingMore = false;
                // The view receives its own copy of the page rather than the response's list.
                if (getUi() != null)
                    getUi().onLoadMoreSuccess(new ArrayList<Object>(data.data));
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
            public void onNext(Object resp) {
                handleRefreshResult((ForumSets) resp);
            }

            public void handleRefreshResult(ForumSets resp) {
                // A null or empty response counts as a failure, so the view gets
                // onRefreshNewFailed instead of an empty success.
                if (resp == null || CollectionUtils.isEmpty(resp.data)) {
                    notifyRefreshFailed();
                } else {
                    // mData is cleared and refilled in place, so the view receives the same list
                    // instance after each refresh.
                    mData.clear();
                    mData.addAll(resp.data);
                    if (getUi() != null) {
                        // The header is added before the data is delivered.
                        getUi().addListHeaderView();
                        getUi().onRefreshNewSuccess(mData);
                    }
                }
            }
        };
    }

    public void refreshNew() {
        JlglLog.logInfo(TAG, "refreshNew post request.");
        requestPost();
    }

    private void requestPost() {
        requestHotSubjectChannel(0, false);
    }

    private void notifyRefreshFailed() {
        if (getUi() != null) {
            getUi().onRefreshNewFailed();
        }
    }

    public void onDestory() {
        // Unsubscribes every request added so far, so none of their callbacks reach the view
        // afterwards.
        RxUtils.unsubscribeQuietly(mSubscriptions);
    }
}
