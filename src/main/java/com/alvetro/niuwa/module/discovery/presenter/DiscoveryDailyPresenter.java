/*
 * Runs a daily-feed refresh as two concurrent requests, the page-0 post list and the discover
 * banner, and merges them into one success or failure notice for the view. Each response callback
 * stores its result, counts it in mRspCnter or raises a fail flag, then calls
 * checkRefreshResponse. That method posts a runnable to the handler which reports failure once,
 * re-checks every 300 ms until two responses are counted, or hands both results to the view.
 * Load-more pages use the same channel-list endpoint with their own subscriber, which only toggles
 * isLoadingMore and forwards the page.
 */
package com.alvetro.niuwa.module.discovery.presenter;

import android.os.Handler;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.logic.network.json.HotSubjectTemplete;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiscoveryDailyPresenter {

    private static final String TAG = DiscoveryDailyPresenter.class.getSimpleName();
    private DailyView mDailyView;
    /**
     * Latest post-list response of the current refresh; read by the check once both responses are
     * counted.
     */
    private HotSubjectTemplete mSpecailSubject;
    /**
     * Latest banner response of the current refresh; checked before the post data when building
     * the success notice.
     */
    private DailyDataTemplate mDailyDataTemplate;
    /**
     * Created with the constructing thread's looper, so the presenter must be built on a thread
     * that has one; every refresh check runs there.
     */
    private Handler mHandler;
    /**
     * Count of non-null responses in the current refresh; 2 means post list and banner both
     * arrived. Reset to 0 at refresh start and after each decision.
     */
    int mRspCnter = 0;

    boolean bannerFail = false;
    boolean postFail = false;

    /**
     * True from loadMore until that page's response or error; exposed through isLoadingMore().
     */
    private boolean isLoadingMore = false;
    /**
     * Single list instance passed to onRefreshNewSuccess; it is cleared and refilled on each
     * success, so the view keeps the same object across refreshes.
     */
    private ArrayList<HotSubjectTemplete.Data> mData = new ArrayList<>();

    /**
     * Set once the current refresh has been delivered or has failed; stops the delayed re-check
     * that the first arriving response started.
     */
    private boolean hasResponse = false;

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    public DiscoveryDailyPresenter(DailyView view) {

        mDailyView = view;
        mHandler = new Handler();
    }


    /**
     * Builds a fresh subscriber for each page request; both outcomes clear isLoadingMore before
     * telling the view.
     */
    private Subscriber loadMoreSub() {

        Subscriber ret = new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                isLoadingMore = false;
                if (mDailyView != null) {
                    mDailyView.onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(Object o) {

                HotSubjectTemplete resp = (HotSubjectTemplete) o;
                handleLoadMoreResponse(resp);
            }

            public void handleLoadMoreResponse(HotSubjectTemplete rsp) {

                isLoadingMore = false;
                if (mDailyView != null) {
                    // Passes a copy of the page data, so the view does not hold the response's own
                    // list.
                    mDailyView.onLoadMoreSuccess(new ArrayList<>(rsp.data));
                }
            }

        };

        return ret;
    }

    /**
     * Subscriber for the page-0 post list of a refresh; success and error both route into
     * checkRefreshResponse, which decides what the view hears.
     */
    private Subscriber refreshNewSub() {

        Subscriber ret = new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                postFail = true;
                checkRefreshResponse();
                JlglLog.logWarn(TAG, "post onError postFail = %b", postFail);
            }

            @Override
            public void onNext(Object o) {

                HotSubjectTemplete tmp = (HotSubjectTemplete) o;
                handleRefreshNewResponse(tmp);
            }

            public void handleRefreshNewResponse(HotSubjectTemplete rsp) {

                // A null item counts as a failure and does not advance the counter.
                if (rsp != null) {

                    mSpecailSubject = rsp;
                    mRspCnter++;
                    // A successful response clears its fail flag.
                    postFail = false;
                } else {
                    postFail = true;
                }
                checkRefreshResponse();

                JlglLog.logInfo(TAG, "post onResponse postFail = %b", postFail);
            }
        };
        return ret;
    }

    private void requestPost() {

        requestHotSubjectChannelList(0, false);
    }

    /**
     * Fetches banner data for the current user and baby id on an io thread, delivering on the main
     * thread; nothing is requested without a view.
     */
    private void requestBanner() {
        if(mDailyView != null){
            mDailyView.getSubscriptions().add(ApiClient.getInstance().getApiService().getDiscover(UserManager.getInstance().getUserId(),
                    UserManager.getInstance().getCurrentBabyId()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            bannerFail = true;
                            checkRefreshResponse();
                            JlglLog.logWarn(TAG, "banner onError bannerFail = %b", bannerFail);
                        }

                        @Override
                        public void onNext(Object o) {

                            DailyDataTemplate dt = (DailyDataTemplate) o;
                            handleBannerResponse(dt);
                        }

                        public void handleBannerResponse(DailyDataTemplate res) {

                            // Same rule as the post list: only a non-null response is stored and
                            // counted.
                            if (res != null) {

                                mDailyDataTemplate = res;
                                mRspCnter++;
                                bannerFail = false;
                            } else {
                                bannerFail = true;
                            }
                            checkRefreshResponse();


                            JlglLog.logInfo(TAG, "banner onResponse bannerFail = %b", bannerFail);
                        }

                    }));
        }
    }

    /**
     * Resets all per-refresh state before firing both requests, which may then complete in either
     * order.
     */
    public void refreshNew() {

        // Both fail flags start clear for the new refresh.
        postFail = false;
        bannerFail = false;
        hasResponse = false;
        mRspCnter = 0;
        JlglLog.logVerbose(TAG, "refreshNew post request.");
        requestPost();
        JlglLog.logVerbose(TAG, "refreshNew banner request.");
        requestBanner();
    }

    private void notifyRefreshFailed() {

        if (mDailyView != null) {
            mDailyView.onRefreshNewFailed();
        }
    }

    /**
     * Each call posts a new runnable instead of deciding inline, so the decision runs on the
     * handler's thread after the current callback returns.
     */
    private void checkRefreshResponse() {

        final Runnable task = new Runnable() {
            @Override
            public void run() {

                JlglLog.logVerbose(TAG, "checkRefreshResponse mRspCnter = %d", mRspCnter);
                JlglLog.logVerbose(TAG, "checkRefreshResponse postFail = %b, bannerFail = %b, hasResponse = %b", postFail, bannerFail, hasResponse);

                // Removes only pending posts of this same runnable instance, so a re-check never
                // queues itself twice.
                mHandler.removeCallbacks(this);

                // Failure is reported as soon as either side fails, and at most once per refresh,
                // because hasResponse then blocks this branch. Example: post errors first, counter
                // 0, so failure is reported; the later banner success makes the counter 1, and the
                // check stops at the settled branch below.
                if (!hasResponse && (postFail || bannerFail)) {

                    mRspCnter = 0;
                    hasResponse = true;
                    notifyRefreshFailed();
                    JlglLog.logVerbose(TAG, "onRefreshNewFailed.");
                    return;
                }

                // Example: post arrives first, counter 1, hasResponse false, so this re-checks
                // every 300 ms until the banner is counted.
                if (mRspCnter < 2) {

                    if (hasResponse) {
                        JlglLog.logInfo(TAG, "response ok.");
                        return;
                    }

                    // wait until both post and banner responses have arrived
                    JlglLog.logInfo(TAG, "re post.");
                    mHandler.postDelayed(this, 300);
                    return;
                }

                // With both counted, the banner data is checked first and then the post data; a
                // null data list on either side turns the round into a failure for that side.
                if (mDailyView != null) {

                    if (mDailyDataTemplate != null && mDailyDataTemplate.data != null) {

                        if (mSpecailSubject != null && mSpecailSubject.data != null) {

                            mData.clear();
                            mData.addAll(mSpecailSubject.data);
                            hasResponse = true;
                            mDailyView.onRefreshNewSuccess(mData, mDailyDataTemplate);
                        } else {
                            postFail = true;
                            notifyRefreshFailed();
                            JlglLog.logVerbose(TAG, "onRefreshNewFailed.");
                        }
                    } else {
                        bannerFail = true;
                        notifyRefreshFailed();
                        JlglLog.logVerbose(TAG, "onRefreshNewFailed.");
                    }
                }

                // Reset for the next round, whichever branch above ran.
                mRspCnter = 0;
                JlglLog.logInfo(TAG, "onRefreshNewSuccess ok.");
            }
        };

        mHandler.post(task);
    }

    /**
     * The page number goes straight to the channel-list request; a refresh uses page 0.
     */
    public void loadMore(final int page) {

        isLoadingMore = true;
        requestHotSubjectChannelList(page, true);
    }

    private void requestForumBanner() {
        // do nothing. not used.
    }


    /**
     * Refresh and paging share one endpoint, and the flag picks which subscriber consumes the
     * result. The subscription joins the view's set, so unsubscribing that set cancels it.
     */
    private void requestHotSubjectChannelList(final int page, final boolean loadMore) {

        if(mDailyView != null){
            mDailyView.getSubscriptions().add(ApiClient.getInstance().getApiService().getChannelList(page).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(loadMore ? loadMoreSub() : refreshNewSub()));
        }

    }

}
