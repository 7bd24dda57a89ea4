/*
 * Shows a paged notification list with pull-to-refresh and scroll-to-end loading. A pull, or
 * autoRefresh (on create and on a matching bus event), calls requestForNotification with "0".
 * Reaching the bottom at rest calls loadMoreData, which asks for the page after the last item's
 * _id. mIsLoadingMore decides at request time which subscriber gets the reply, and noMoreToLoad
 * stops paging after an empty page. The reply handlers post RESET_PULL_LIST_STATE to
 * MessageHandler, which ends the list's refreshing state on the main thread. Tapping a row logs
 * it, clears its unread mark and routes to its target.
 */
package com.alvetro.niuwa.module.message;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.NotificationMessageTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.Event;
import com.alvetro.niuwa.module.message.adapter.MessagePageListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MessageCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener {

    private static final String TAG = "MessageCenterActivity";

    /**
     * Used by the custom action bar, where only the back button id is handled; going through
     * onBackPressed applies the slide-out animation.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.action_back) {
                onBackPressed();
            }
        }
    };
    private MessagePageListAdapter mAdapter;
    private MessageHandler mHandler;
    private PullToRefreshListView mPullRefreshListView;

    /**
     * True from the moment loadMoreData starts a request until loadMoreSub gets a reply or an
     * error. While it is true, new requests use loadMoreSub and refresh replies leave the list
     * unchanged.
     */
    private boolean mIsLoadingMore;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is the list position minus one, because the list's first position is
        // not an adapter row. A tap on position 0 gives index -1, for which getItem returns null,
        // so the click is ignored.
        final NotificationMessageTemplate.DataPart data = (NotificationMessageTemplate.DataPart) mAdapter
                .getItem(position - 1);
        if (data == null) {
            return;
        }
        reportNotificationClick(data);

        // Marks the item as read and hides the indicator on the tapped view directly, so the
        // change shows without waiting for a rebind.
        if (mAdapter != null) {
            mAdapter.clickOnNewItem(position - 1);
            View indicator = view.findViewById(R.id.indicator_unread);
            if (indicator != null)
                indicator.setVisibility(View.INVISIBLE);
        }
        // Only items with a res part navigate, but the click has already been logged above.
        if (data.res != null) {
            UrlRouter.routeWithFragmentManager(this, data.res.tgt,
                    getSupportFragmentManager());
        }
    }

    /**
     * Sends one analytics event per tap with the item _id, adding the target URL only when res
     * exists and its tgt is non-empty.
     */
    private void reportNotificationClick(NotificationMessageTemplate.DataPart dataPart) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ID", dataPart._id);
        if (dataPart.res != null && !TextUtils.isEmpty(dataPart.res.tgt)) {
            properties.put("URL", dataPart.res.tgt);
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Notification Click", properties);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MessageHandler(this);

        View actionBarView = LayoutInflater.from(this).inflate(
                R.layout.message_center_action_bar_layout, null);
        // Hides the default home and title and shows only the inflated custom view, whose back
        // button is wired to mOnClickListener.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
        actionBarView.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);

        setContentView(R.layout.activity_message_center);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.message_list);
        // Pulls only from the top; older items are loaded by the scroll listener instead of a pull
        // from the end.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnItemClickListener(this);
        mAdapter = new MessagePageListAdapter(this);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 快速滑动时暂停加载图片
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                // Paging runs only once scrolling stops. The last visible position must equal
                // count - 1 (with getCount() 21, position 20), no refresh may be showing, no page
                // may be in flight, and the last page must not have been empty.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && mPullRefreshListView != null && !mPullRefreshListView.isRefreshing()) {
                        if (!mIsLoadingMore && !noMoreToLoad) {
                            loadMoreData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        autoRefresh();
        AmplitudeTracker.getInstance().logEvent("Notification View");
        addEventObserver();
    }

    private void addEventObserver() {
        // The bus subscription is kept in getSubscriptions() alongside the network requests; bus
        // errors are received and dropped.
        getSubscriptions().add(EventBus.getInstance().toObservable(Event.class).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleEvent((Event) o);
            }

            public void handleEvent(Event e) {
                // Only events of type 4164 reload the list; every other Event is ignored.
                if (e.type == 4164) {
                    autoRefresh();
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
            }
        }));
    }

    /**
     * Posts to the list view and shows the refreshing state after 500 ms, unless the activity is
     * finishing by then; while the list is still null, nothing is posted.
     */
    public void autoRefresh() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing())
                        mPullRefreshListView.setRefreshing(true);
                }
            }, 500);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // "0" asks for the newest page; loadMoreData passes the _id of the last loaded item
        // instead.
        requestForNotification("0");
    }

    private Subscriber<NotificationMessageTemplate> refreshNewSub() {
        return new Subscriber<NotificationMessageTemplate>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // An error leaves the list as it is, re-enables paging and ends the refreshing
                // state.
                noMoreToLoad = false;
                mHandler.sendEmptyMessage(RESET_PULL_LIST_STATE);
            }

            @Override
            public void onNext(NotificationMessageTemplate response) {
                onRefreshResult(response);
            }

            // The reply replaces the whole adapter list only when no load-more is in flight, so a
            // refresh reply that lands during paging is dropped. The refreshing state is reset
            // either way.
            public void onRefreshResult(NotificationMessageTemplate res) {
                if (!mIsLoadingMore) {
                    noMoreToLoad = false;
                    if (res != null) {
                        mAdapter.updateDateSet(res.data, true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mHandler.sendEmptyMessage(RESET_PULL_LIST_STATE);
            }

        };
    }

    /**
     * Runs on the io scheduler and delivers on the main thread, so the subscribers may touch the
     * adapter and views. The subscriber is chosen when the request starts, so loadMoreData must
     * set mIsLoadingMore first.
     */
    private void requestForNotification(String lastId) {
        getSubscriptions()
                .add(ApiClient.getInstance().getApiService()
                        .getNotifications(lastId)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(mIsLoadingMore ? loadMoreSub() : refreshNewSub()));
    }

    /**
     * Set after a load-more returns an empty page. It is cleared by a refresh reply or a request
     * error, which lets the scroll listener page again.
     */
    private boolean noMoreToLoad = false;

    private Subscriber<NotificationMessageTemplate> loadMoreSub() {
        return new Subscriber<NotificationMessageTemplate>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                noMoreToLoad = false;
                mIsLoadingMore = false;
                mHandler.sendEmptyMessage(RESET_PULL_LIST_STATE);
            }

            @Override
            public void onNext(NotificationMessageTemplate response) {
                onLoadMoreResult(response);
            }

            // An empty page (size 0) sets noMoreToLoad so the scroll listener stops asking.
            // Otherwise the items are appended: 20 rows plus a page of 10 gives 30.
            public void onLoadMoreResult(NotificationMessageTemplate res) {
                if (res != null) {
                    if (res.data.size() == 0) {
                        noMoreToLoad = true;
                    } else {
                        noMoreToLoad = false;
                    }
                    mIsLoadingMore = false;
                    mAdapter.updateDateSet(res.data, false);
                    mAdapter.notifyDataSetChanged();
                    mHandler.sendEmptyMessage(RESET_PULL_LIST_STATE);
                }
            }

        };
    }

    /**
     * With no items, a null last item or a signed-out user, no request is made. The refreshing
     * state is then reset after 300 ms, or 400 ms when signed out.
     */
    private void loadMoreData() {
        int count = mAdapter.getCount();
        if (count <= 0) {
            mHandler.sendEmptyMessageDelayed(RESET_PULL_LIST_STATE, 300);
            return;
        }

        // pull to load more
        NotificationMessageTemplate.DataPart lastItem = (NotificationMessageTemplate.DataPart) mAdapter.getItem(count - 1);
        if (lastItem == null) {
            mHandler.sendEmptyMessageDelayed(RESET_PULL_LIST_STATE, 300);
            return;
        }
        String lastId = lastItem._id;
        if (UserManager.getInstance().isLoggedIn()) {
            mIsLoadingMore = true;
            requestForNotification(lastId);
        } else {
            mHandler.sendEmptyMessageDelayed(RESET_PULL_LIST_STATE, 400);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending reset messages so none reaches the list after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private static final int RESET_PULL_LIST_STATE = 0;

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it in memory; once
     * it has been collected, messages are dropped.
     */
    static class MessageHandler extends Handler {
        private WeakReference<MessageCenterActivity> activityRef;

        public MessageHandler(MessageCenterActivity activity) {
            activityRef = new WeakReference<MessageCenterActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            // RESET_PULL_LIST_STATE ends the list's refreshing state; any other what goes through
            // the normal Handler dispatch.
            if (msg.what == RESET_PULL_LIST_STATE) {
                activityRef.get().mPullRefreshListView.onRefreshComplete();
            } else {
                super.dispatchMessage(msg);
            }
        }
    }
}
