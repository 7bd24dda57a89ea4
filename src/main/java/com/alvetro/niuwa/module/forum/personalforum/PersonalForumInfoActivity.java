/*
 * Shows one user's forum activity as a paged, pull-to-refresh list with four tabs (posts, replies,
 * selected, favorites) in a custom action bar, and the favorites tab is shown only when viewing
 * one's own profile. Launch extras choose the viewer mode, the starting tab and the uid. onCreate,
 * tab clicks, pull-to-refresh and scrolling to the bottom all go through selector, which logs an
 * analytics event, requests the tab's list and restyles the tabs and the empty view.
 * requestUserPosts picks one of two subscribers by mIsLoadingMore: refresh results are passed to
 * the adapter with the true flag, and page results with the false flag, using the last item's
 * sortts as the cursor. mIsLoadingMore, noMoreToLoad and mCurId are shared state that decide when
 * another page may be requested and for which tab.
 */
package com.alvetro.niuwa.module.forum.personalforum;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.module.forum.personalforum.adapter.MyForumListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalForumInfoActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {

    private static final String TAG = "PersonalForumInfoActivity";

    /**
     * Intent extras read in onCreate: whether the profile is the viewer's own (default true), the
     * starting tab index from 0 to 3, and the uid passed to every list request.
     */
    public static final String KEY_ME_MYSELF = "KEY_ME_MYSELF";
    public static final String KEY_INDEX_TO_SHOW = "KEY_INDEX_TO_SHOW";
    public static final String KEY_UID = "KEY_UID";

    private PullToRefreshListView mPullRefreshListView;
    private View mEmptyView;
    private ImageView mEmptyIcon;
    private TextView mTips1, mTips2;
    private MyForumListAdapter mAdapter;
    private TextView myPost, myReply, mySel, myFav;
    /**
     * Resource id of the current tab; -1 means none has been chosen yet, and selector and
     * reportAmp both treat -1 as the posts tab.
     */
    private int mCurId = -1;
    /**
     * True from loadMoreData until a page response or error arrives; it makes requestUserPosts
     * pick the paging subscriber and blocks further scroll-triggered loads.
     */
    private boolean mIsLoadingMore;
    /**
     * Kept so a tab click can cancel an in-flight page request before its result reaches another
     * tab's list.
     */
    private Subscriber<ForumSets> mLoadMoreSub;
    private boolean isMeMySelf;
    private int indexToShow;
    private String uid;
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is one ahead of the adapter index here, so one is subtracted; a
            // null item is ignored, otherwise the item's target is handed to UrlRouter.
            ForumSets.SingleForum item = (ForumSets.SingleForum) mAdapter.getItem(position - 1);
            if(item == null) {
                return;
            }
            UrlRouter.routeWithFragmentManager(PersonalForumInfoActivity.this, item.res.tgt, getSupportFragmentManager());
        }
    };
    /**
     * Set only when a page response carries an empty, non-null list; refresh responses and page
     * errors clear it, which re-enables auto loading.
     */
    private boolean noMoreToLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if(i != null) {
            // Without an intent these keep Java defaults instead: not self, tab 0 and a null uid.
            isMeMySelf = i.getBooleanExtra(KEY_ME_MYSELF, true);
            indexToShow = i.getIntExtra(KEY_INDEX_TO_SHOW, 0);
            uid = i.getStringExtra(KEY_UID);
        }
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_my_forum_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
        actionBarView.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        myPost = (TextView)actionBarView.findViewById(R.id.my_post);
        myPost.setOnClickListener(mOnClickListener);
        myReply = (TextView)actionBarView.findViewById(R.id.my_reply);
        myReply.setOnClickListener(mOnClickListener);
        mySel = (TextView)actionBarView.findViewById(R.id.my_sel);
        mySel.setOnClickListener(mOnClickListener);
        myFav = (TextView)actionBarView.findViewById(R.id.my_fav);
        // The favorites tab exists only on one's own profile.
        myFav.setVisibility(isMeMySelf ? View.VISIBLE : View.GONE);
        myFav.setOnClickListener(mOnClickListener);
        setContentView(R.layout.activity_my_forum_actviity);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.my_forum_list);
        // Only pull-down refresh is enabled; the next page is fetched by the scroll listener
        // instead.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(this);
        mEmptyView = findViewById(R.id.empty);
        // Hidden at first so the list stays visible while the first request runs.
        changeEmptyVisibility(false);
        mTips1 = (TextView)mEmptyView.findViewById(R.id.tips_1);
        mTips2 = (TextView)mEmptyView.findViewById(R.id.tips_2);
        // Placeholder texts and icon; selector replaces them with tab-specific ones before any
        // response arrives.
        mTips1.setText(R.string.have_no_post_yet);
        mTips2.setText(R.string.post_right_now);
        mEmptyIcon = (ImageView)mEmptyView.findViewById(R.id.empty_icon);
        mEmptyIcon.setImageResource(R.drawable.icon_post_empty);
        mPullRefreshListView.setOnItemClickListener(mOnItemClickListener);
        mAdapter = new MyForumListAdapter(this);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // while flinging, pause the image downloading
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }

                // auto load more
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Allows only one page request at a time, none during a pull refresh, and none
                    // after the server returned an empty page.
                    if (mPullRefreshListView != null
                            && !mPullRefreshListView.isRefreshing()
                            && !mIsLoadingMore
                            && !noMoreToLoad) {
                        loadMoreData();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Maps the launch index to a tab and fetches it as a fresh load; for any other index
        // nothing is requested and mCurId stays -1 until the user taps a tab or pulls to refresh,
        // and selector then loads posts.
        switch (indexToShow) {
            case 0:
                mCurId = R.id.my_post;
                selector(null, mCurId, true);
                break;
            case 1:
                mCurId = R.id.my_reply;
                selector(null, mCurId, true);
                break;
            case 2:
                mCurId = R.id.my_sel;
                selector(null, mCurId, true);
                break;
            case 3:
                mCurId = R.id.my_fav;
                selector(null, mCurId, true);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the next page of the current tab with the last adapter item's sortts as cursor; with
     * an empty adapter the cursor is null, so the first page is requested, but still through the
     * paging subscriber because mIsLoadingMore is already true.
     */
    private void loadMoreData() {
        mIsLoadingMore = true;
        int count = mAdapter.getCount();
        String sortts = null;
        if(count > 0) {
            final ForumSets.SingleForum item = (ForumSets.SingleForum) mAdapter.getItem(count - 1);
            if(item == null) {
                // A null last item gives no cursor, so the refresh indicator is stopped after 300
                // ms and no request is made.
                mPullRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }, 300);
                return;
            }
            sortts = item.res.sortts;
        }
        selector(sortts, mCurId, false);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button shares this listener, so mCurId is overwritten even when leaving.
            mCurId = v.getId();
            if(mCurId == R.id.action_back) {
                onBackPressed();
            } else {
                // Cancels a pending page and clears the flag so that requestUserPosts picks the
                // refresh subscriber for the newly chosen tab.
                if (mLoadMoreSub != null) mLoadMoreSub.unsubscribe();
                mIsLoadingMore = false;
                selector(null, mCurId, true);
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation when leaving.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Re-fetches the current tab from its start; with mCurId still -1 this loads posts.
        selector(null, mCurId, true);
    }

    /**
     * Logs a "Post View" event with View set to Self or Other and Type named after the tab; an id
     * matching no tab leaves Type empty. selector calls it on every request, so refreshes and
     * pages are logged too.
     */
    private void reportAmp(boolean isMeMySelf, int curBtn) {
        Map<String, Object> map = new HashMap<>();
        map.put("View", isMeMySelf ? "Self" : "Other");
        String type = "";
        if(curBtn == -1) {
            curBtn = R.id.my_post;
        }
        switch (curBtn) {
            case R.id.my_post:
                type = "Post";
                break;
            case R.id.my_reply:
                type = "Reply";
                break;
            case R.id.my_sel:
                type = "Select";
                break;
            case R.id.my_fav:
                type = "Fav";
                break;
        }
        map.put("Type", type);
        AmplitudeTracker.getInstance().logEventWithProperties("Post View", map);
    }

    private void selector(String sortts, int curId, boolean isFirstOrRefresh) {
        reportAmp(isMeMySelf, curId);
        // Each tab case hides the empty view, starts its asynchronous request, marks only its own
        // tab as selected and sets that tab's empty texts, so the UI changes before the response
        // arrives; any other id does nothing.
        switch (curId) {
            case -1:
            case R.id.my_post:
                changeEmptyVisibility(false);
                requestPostList(sortts, uid);
                myPost.setSelected(true);
                myReply.setSelected(false);
                mySel.setSelected(false);
                myFav.setSelected(false);
                mEmptyIcon.setImageResource(R.drawable.bird_empty);
                mTips1.setText(R.string.have_no_post_yet);
                mTips2.setText(R.string.post_right_now);
                break;
            case R.id.my_reply:
                changeEmptyVisibility(false);
                requestReplyList(sortts, uid);
                myPost.setSelected(false);
                myReply.setSelected(true);
                mySel.setSelected(false);
                myFav.setSelected(false);
                mEmptyIcon.setImageResource(R.drawable.bird_empty);
                mTips1.setText(R.string.have_no_reply_yet);
                mTips2.setText(R.string.see_reply_right_now);
                break;
            case R.id.my_sel:
                changeEmptyVisibility(false);
                requestSelList(sortts, uid);
                myPost.setSelected(false);
                myReply.setSelected(false);
                mySel.setSelected(true);
                myFav.setSelected(false);
                mEmptyIcon.setImageResource(R.drawable.bird_empty);
                mTips1.setText(R.string.have_no_sel_yet);
                mTips2.setText(R.string.see_reply_right_now);
                break;
            case R.id.my_fav:
                changeEmptyVisibility(false);
                requestFavList(sortts, uid);
                myPost.setSelected(false);
                myReply.setSelected(false);
                mySel.setSelected(false);
                myFav.setSelected(true);
                mEmptyIcon.setImageResource(R.drawable.bird_empty);
                mTips1.setText(R.string.have_no_fav_post_yet);
                mTips2.setText(R.string.fav_one_right_now);
                break;
            default:
                break;
        }
    }

    /**
     * Subscriber for page requests; results go to updateDateSet with the false flag.
     */
    private Subscriber<ForumSets> loadMoreSub() {
        return new Subscriber<ForumSets>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading flags are reset so the next scroll can retry, and the
                // empty view appears only if the adapter still holds nothing.
                mIsLoadingMore = false;
                noMoreToLoad = false;
                changeEmptyVisibility(mAdapter.getCount() <= 0);
                mPullRefreshListView.onRefreshComplete();
                mAdapter.updateDateSet(new ArrayList<ForumSets.SingleForum>(), false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(ForumSets forumSets) {
                if (forumSets != null) {
                    // An empty list marks the end of paging; a null data list leaves noMoreToLoad
                    // false.
                    if (forumSets.data != null && forumSets.data.size() == 0) {
                        noMoreToLoad = true;
                    } else {
                        noMoreToLoad = false;
                    }
                    mAdapter.updateDateSet(forumSets.data, false);
                    changeEmptyVisibility(mAdapter.getCount() <= 0);
                    mAdapter.notifyDataSetChanged();
                }
                // Cleared whether or not the response was null, so the next scroll to the bottom
                // can load again.
                mIsLoadingMore = false;
                mPullRefreshListView.onRefreshComplete();
            }
        };
    }

    /**
     * Subscriber for the first load, tab switches and pull refresh; results go to updateDateSet
     * with the true flag.
     */
    private Subscriber<ForumSets> refreshNewSub() {
        return new Subscriber<ForumSets>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any error shows the empty view and hands the adapter an empty list with the true
                // flag.
                changeEmptyVisibility(true);
                mPullRefreshListView.onRefreshComplete();
                mAdapter.updateDateSet(new ArrayList<ForumSets.SingleForum>(), true);
                mAdapter.notifyDataSetChanged();
                noMoreToLoad = false;
            }

            @Override
            public void onNext(ForumSets forumSets) {
                // A response that arrives while a page load is running is dropped, though the
                // indicator still stops and noMoreToLoad is cleared.
                if (!mIsLoadingMore && forumSets != null) {
                    mAdapter.updateDateSet(forumSets.data, true);
                    changeEmptyVisibility(mAdapter.getCount() <= 0);
                    mAdapter.notifyDataSetChanged();
                }
                mPullRefreshListView.onRefreshComplete();
                noMoreToLoad = false;
            }
        };
    }

    /**
     * The four request wrappers differ only in the type string sent to getUserPosts.
     */
    private void requestPostList(String sortts, String cid) {
        requestUserPosts(sortts, cid, "post");
    }

    private void requestReplyList(String sortts, String cid) {
        requestUserPosts(sortts, cid, "reply");

    }

    private void requestSelList(String sortts, String cid) {
        requestUserPosts(sortts, cid, "sel");
    }

    private void requestFavList(String sortts, String cid) {
        requestUserPosts(sortts, cid, "fav");
    }

    private void requestUserPosts(String sortts, String cid, String type) {
        if(sortts != null) {
            // Escapes plus signs so the cursor keeps them as a query value, since an unescaped
            // plus in a query string is commonly read as a space; for example "a+b" is sent as
            // "a%2Bb".
            sortts = sortts.replace("+", "%2B");
        }
        // The request runs on the io scheduler and is observed on the main thread so the
        // subscribers may touch views; the subscriber is chosen by mIsLoadingMore at call time,
        // and only the paging one is stored in mLoadMoreSub.
        getSubscriptions().add(ApiClient.getInstance().getApiService().getUserPosts(sortts, type, cid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mIsLoadingMore ? (mLoadMoreSub = loadMoreSub()) : refreshNewSub()));
    }
    /**
     * Shows exactly one of the empty view and the list, using INVISIBLE so the hidden one keeps
     * its layout space.
     */
    private void changeEmptyVisibility(boolean visible) {
        if(mEmptyView != null) {
            mEmptyView.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
        }
        if(mPullRefreshListView != null) {
            mPullRefreshListView.setVisibility(visible ? View.INVISIBLE: View.VISIBLE);
        }
    }
}
