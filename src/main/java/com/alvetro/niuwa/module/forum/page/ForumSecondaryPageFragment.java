/*
 * Shows the paged post list of one forum board and lets the user re-sort it, open a post or start
 * a new one. A refresh (pull gesture, autoRefresh, empty-view tap or resume with no rows) goes
 * through refreshNewData and requestForum to the board API, and generateRefreshNewSub replaces the
 * adapter rows. Scrolling to the last row calls loadMoreData, which sends the last post's sort
 * timestamp as a cursor, and generateLoadOldSub appends the rows it gets. mIsLoadingMore is shared
 * by both paths: it blocks a second load-more and stops a refresh result from replacing rows. The
 * setters must run before onCreateView, which reads the read-only flag and the title once.
 */
package com.alvetro.niuwa.module.forum.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.module.forum.creator.ForumCreatorActivity;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.forum.page.adapter.ForumSecondaryPageListAdapter;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.register.PhoneInfoActivity;
import com.alvetro.niuwa.module.register.ProfileCompletionActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Lists the posts of one forum board, with pull-to-refresh, paging and a sort filter.
 */
public class ForumSecondaryPageFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener {

    private static final String TAG = "ForumSecondaryPageFragment";
    /**
     * findOrCreateFragment looks the fragment up by this tag, so an existing instance is reused
     * only if the caller added it under FRAGMENT_TAG.
     */
    public static final String FRAGMENT_TAG = ForumSecondaryPageFragment.class.getCanonicalName();

    /**
     * Only the board id is saved under this key; the title, read-only flag, tag and sort type are
     * not restored after recreation.
     */
    private static final String KEY_SAVE_INSTANCE = "key_save_instance";

    private TextView mTitle;
    private PullToRefreshListView mPullRefreshListView;
    private ForumSecondaryPageListAdapter mAdapter;
    private TextView mFilter;
    private Dialog forumSortDlg;
    /**
     * Reset to -1 whenever a fresh load is started from onResume or the empty view.
     */
    private AtomicInteger mCurrentIndex = new AtomicInteger(-1);
    /**
     * True from the moment loadMoreData sends a request until the load-old subscriber's onNext or
     * onError runs. While set, the scroll listener starts no other page and a refresh response
     * does not replace the rows.
     */
    private boolean mIsLoadingMore;
    private View mEmptyView;

    /**
     * Board id
     */
    private int mBoid;
    private String mBoidTitle;
    private boolean mReadOnly;
    private ForumPageFragment mForumPageFragment;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or a new one.
     */
    public static ForumSecondaryPageFragment findOrCreateFragment(final FragmentManager fm) {
        // The cast assumes that any fragment registered under FRAGMENT_TAG is of this class.
        ForumSecondaryPageFragment f = (ForumSecondaryPageFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (f == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            f = new ForumSecondaryPageFragment();
        }
        return f;
    }

    public ForumSecondaryPageFragment() {
    }

    public void setBoidTitle(String title) {
        mBoidTitle = title;
    }

    public void setReadOnly(boolean isReadOnly) {
        mReadOnly = isReadOnly;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setBoid(int boid) {
        mBoid = boid;
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex.set(index);
    }

    public void setForumPageFragment(ForumPageFragment fragment) {
        mForumPageFragment = fragment;
    }

    /**
     * The adapter is null until onCreateView, so an early call only stores the value; onCreateView
     * calls this again to pass it on to the new adapter.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        if (mAdapter != null) {
            mAdapter.setSortType(this.sortType);
        }
    }

    /**
     * Passed to requestForum, where 1 and 2 pick a server sort and any other value sends no sort
     * parameter.
     */
    private int sortType = 0;   // 0 for default
    /**
     * -1 means no tag filter: requestForum then sends a null tag.
     */
    private int tagId = -1;
    private int boid = 0;
    private String boardName = "";
    /**
     * Holds the last option picked in the sort dialog; reportToAmp reads it to name the sort in
     * the analytics event.
     */
    private int sortMode = 0;    // sortMode: { 0: all, 1: newest, 2: best }
    /**
     * Id of the last view clicked in onClick; set back to -1 when the create-post flow opens
     * another screen or finishes.
     */
    private int mCurClickId = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SAVE_INSTANCE, mBoid);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        JlglLog.logDebug(TAG, " [onViewStateRestored]");
        // The board id is overwritten only when the key is present, so a fresh start keeps the
        // value given to setBoid.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SAVE_INSTANCE)) {
            mBoid = savedInstanceState.getInt(KEY_SAVE_INSTANCE);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null before the first onCreateView. An empty list (first show, or a
        // failed earlier load) starts a new load here, so returning to the screen retries.
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            JlglLog.logDebug(TAG, "count=%d", count);
            if (count == 0) {
                mCurrentIndex.set(-1);
                autoRefresh();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        JlglLog.logDebug(TAG, "[onPause].");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logDebug(TAG, "[onCreate].");
        // The "Forum View" event carries whatever board id setBoid stored before onCreate ran.
        Map<String, Object> property = new HashMap<>();
        property.put("Room", mBoid);
        AmplitudeTracker.getInstance().logEventWithProperties("Forum View", property);
    }

    /**
     * Third-party logins go straight to the editor. Other accounts must first have a nickname
     * (request REQUEST_CODE_PROFILE_COMPLETION) and then a mobile number (request
     * REQUEST_CODE_MOBILE_REQUIRED). onActivityResult continues the chain.
     */
    private void gotoCreatePost() {
        UserManager manager = UserManager.getInstance();
        boolean is3rdLogin = manager.isThirdPartyLogin();
        // Only accounts that are not third-party logins need a nickname and a mobile number before
        // posting.
        if (!is3rdLogin) {
            if (!manager.hasNickname()) {
                startActivityForResult(ProfileCompletionActivity.makeIntent(getActivity(),
                        R.string.profile_completion_for_create_post), ProfileCompletionActivity.REQUEST_CODE_PROFILE_COMPLETION);
                // The flow goes on in onActivityResult under REQUEST_CODE_PROFILE_COMPLETION.
                mCurClickId = -1;
                return;
            } else if (!manager.hasMobile()) {
                startActivityForResult(OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(
                        getActivity(),
                        R.string.phone_info_subtitle_register_for_submit_post, "SEND_REPLY_FORUM_POST"), PhoneInfoActivity.REQUEST_CODE_MOBILE_REQUIRED);
                // The flow goes on in onActivityResult under REQUEST_CODE_MOBILE_REQUIRED.
                mCurClickId = -1;
                return;
            }
        }
        createPost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.forum_single_page_layout, null);
        final View backBtn = root.findViewById(R.id.top_back);
        backBtn.setOnClickListener(this);

        final View forumCreator = root.findViewById(R.id.forum_creator);
        // mReadOnly is read only here, so setReadOnly has no effect once the view exists.
        forumCreator.setVisibility(mReadOnly ? View.GONE : View.VISIBLE);
        // The click subscription goes into the same subscription list as the network requests.
        getSubscriptions().add(
                ClickManager.bindClick(forumCreator, new Action1<Void>() {
                    @Override
                    public void call(final Void aVoid) {
                        gotoCreatePost();
                    }
                }));

        mTitle = (TextView) root.findViewById(R.id.title);
        // With an empty title the text from the layout stays.
        if (!TextUtils.isEmpty(mBoidTitle))
            mTitle.setText(mBoidTitle);

        mFilter = (TextView) root.findViewById(R.id.filter);
        mFilter.setOnClickListener(this);
        // showSortPop marks the option whose text equals this label as selected, so the labels set
        // in onClick must match the option texts in the sort layout.
        mFilter.setText(R.string.all_text);

        mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.forum_list);
        mEmptyView = root.findViewById(R.id.empty);

        // The empty view doubles as a retry button: a tap reloads only while it is visible.
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.empty) {
                    if (mEmptyView.getVisibility() == View.VISIBLE) {
                        mCurrentIndex.set(-1);
                        autoRefresh();
                    }
                }
            }
        });

        // Only pull-from-start is on; older pages come from the scroll listener below, not from
        // pulling at the end.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnItemClickListener(mOnItemClickListener);

        mAdapter = new ForumSecondaryPageListAdapter(getActivity());
        mPullRefreshListView.setAdapter(mAdapter);
        // Image loading pauses during a fling and resumes on any other scroll state, which keeps
        // flings smooth.
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    // Resume fetcher
                    ImageLoader.getInstance().resume();
                }
                // Once scrolling stops with the last position visible and no page pending, the
                // next page is fetched. For example, with getCount() of 21 this fires when the
                // last visible position is 20.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && mPullRefreshListView != null && !mIsLoadingMore) {
                        loadMoreData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // Passes a sort type stored before the view existed on to the adapter created just above.
        setSortType(sortType);
        return root;
    }

    public boolean isForumTop() {
        // Returns false before the view exists, and true when the list shows its first position.
        return mPullRefreshListView != null && mPullRefreshListView.getRefreshableView().getFirstVisiblePosition() == 0;
    }

    /**
     * Ends any running refresh, then after 500 ms only puts the list into the refreshing state;
     * unlike autoRefresh, it makes no request itself.
     */
    public void clickToRefresh() {
        if (mPullRefreshListView == null) {
            return;
        }

        if (mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.onRefreshComplete();
        }
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // with a looper, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.setRefreshing(true);
            }
        }, 500);
    }

    /**
     * Ends any running refresh, then after 500 ms shows the refreshing state and requests the
     * first page with the current board, sort and tag.
     */
    public void autoRefresh() {
        JlglLog.logDebug(TAG, "[ForumPageTemplateFragment] autoRefresh");
        if (mPullRefreshListView == null) {
            return;
        }

        if (mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.onRefreshComplete();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.setRefreshing(true);
                refreshNewData();
            }
        }, 500);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        refreshNewData();
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAdapter == null) {
                JlglLog.logInfo(TAG, "onItemClickListener mAdapter == null");
                return;
            }

            // position minus one gives the adapter index, so a tap at list position 1 reads
            // adapter item 0.
            final ForumSets.SingleForum item = (ForumSets.SingleForum) mAdapter.getItem(position - 1);
            if (item == null) {
                return;
            }

            final String forumId = item._id;
            JlglLog.logVerbose(TAG, "onItemClickListener forum_id = %s", forumId);
            if (TextUtils.isEmpty(forumId)) {
                JlglLog.logInfo(TAG, "onItemClickListener forum_id is null return.");
                return;
            }
            final Intent detailIntent = new Intent();
            detailIntent.setClass(getActivity(), ForumDetailActivity.class);
            // The detail screen gets the post id as "rid" and the post's lock flag from its meta
            // data.
            detailIntent.putExtra("rid", forumId);
            detailIntent.putExtra("lock", item.meta.lock);
            getActivity().startActivity(detailIntent);
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    };

    /**
     * A null cursor and isLoadMore false ask for the first page and make its result replace the
     * list.
     */
    private void refreshNewData() {
        JlglLog.logVerbose(TAG, "onPullDownToRefresh mCurrentData.boid = %d", mBoid);
        requestForum(mBoid, sortType, null, tagId, false);
    }

    private void refreshBoardList() {
    }

    /**
     * The cursor is res.sortts of the last row. With no rows, or a null last item, nothing is sent
     * and mIsLoadingMore stays false.
     */
    private void loadMoreData() {
        final int count = mAdapter.getCount();
        if (count > 0) {
            final ForumSets.SingleForum item = (ForumSets.SingleForum) mAdapter.getItem(count - 1);
            if (item != null) {
                final String rts = item.res.sortts;
                JlglLog.logVerbose(TAG, "loadMoreData>>> rts = %s", rts);
                JlglLog.logDebug(TAG, "Load more data.");
                // Set before the request goes out, so further idle scrolls at the end start no
                // duplicate request.
                mIsLoadingMore = true;
                JlglLog.logDebug(TAG, "rts, boid = %s, %d", rts, mBoid);
                requestForum(mBoid, sortType, rts, tagId, true);
            }
        }
    }

    /**
     * Builds the query from the arguments and subscribes the subscriber that matches isLoadMore,
     * so one method serves both refresh and paging.
     */
    private void requestForum(final int boid, final int sortType, final String rts, final int tagId, final boolean isLoadMore) {
        String sort_type = null;
        // Maps the sort type to the API value: 1 gives "new", 2 gives "sel", and 0 or any other
        // value gives null, so no sort is sent.
        switch (sortType) {
            case 1:
                sort_type = "new";
                break;
            case 2:
                sort_type = "sel";
                break;
            default:
                sort_type = null;
                break;
        }

        // A literal plus in a URL query is decoded as a space, so it is encoded first; for example
        // "a+b" becomes "a%2Bb". A null cursor stays null.
        String sortTs = rts == null ? null : rts.replace("+", "%2B");
        // For example, tag id 5 is sent as "5", and -1 is sent as null.
        String tag = tagId == -1? null : tagId + "";
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because both subscribers touch views and the adapter.
        getSubscriptions()
                .add(ApiClient
                        .getInstance()
                        .getApiService()
                        .getForumBoards(sortTs, boid, sort_type, tag)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isLoadMore ? generateLoadOldSub() : generateRefreshNewSub()));
    }

    /**
     * Appends the page (updateDateSet with false) and clears mIsLoadingMore on both success and
     * error. The empty view shows only if the adapter still has no rows.
     */
    private Subscriber generateLoadOldSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
                JlglLog.logDebug(TAG, "onError");
                mIsLoadingMore = false;
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNext(final Object o) {
                final ForumSets response = (ForumSets) o;
                if (response != null) {
                    mAdapter.updateDateSet(response.data, false);
                    mAdapter.notifyDataSetChanged();
                }
                mIsLoadingMore = false;
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * Replaces the rows (updateDateSet with true) and always ends the pull-to-refresh state, even
     * on error, so the spinner never sticks.
     */
    private Subscriber generateRefreshNewSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {
                JlglLog.logDebug(TAG, "onError");
                mPullRefreshListView.onRefreshComplete();
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNext(final Object o) {
                final ForumSets response = (ForumSets) o;
                // While a load-more is pending, the fresh page is dropped and the current rows
                // stay; only the refresh state and the empty view are updated.
                if (!mIsLoadingMore) {
                    JlglLog.logVerbose(TAG, " onResponse response = %s", response);
                    if (response != null) {
                        JlglLog.logDebug(TAG, "onResponse, response = %s", response.toString());
                        mAdapter.updateDateSet(response.data, true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mPullRefreshListView.onRefreshComplete();
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JlglLog.logDebug(TAG, "[onDestroy].");
        // The adapter is cleared on destroy rather than dropped.
        if (mAdapter != null) {
            mAdapter.clearDataSets();
        }
    }

    @Override
    public void onClick(View v) {
        mCurClickId = v.getId();
        switch (v.getId()) {
            case R.id.top_back: {
                if (isAdded()) {
                    FragmentManager fm = getFragmentManager();
                    // Pops only when the back stack has an entry; otherwise the tap does nothing.
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    }
                }
                break;
            }

            case R.id.filter: {
                showSortPop(mFilter, mFilter.getText().toString());
                break;
            }

            // Each sort option stores the same value in sortMode and sortType, closes the dialog
            // made in showSortPop, sets the label, logs to Umeng and Amplitude, then reloads with
            // the new sort.
            case R.id.forum_all: {
                /**
                 * All
                 */
                sortMode = 0;
                setSortType(sortMode);
                forumSortDlg.dismiss();
                mFilter.setText(R.string.all_text);

                HashMap<String, String> map = new HashMap<>();
                map.put("Type", "Total");
                MobclickAgent.onEvent(MyApplication.getContext(), "Filter Topic", map);
                reportToAmp();

                autoRefresh();
                break;
            }

            // Same steps as the "all" option, with sort value 1, which requestForum sends as
            // "new".
            case R.id.forum_new: {
                /**
                 * Latest
                 */
                sortMode = 1;
                setSortType(sortMode);
                forumSortDlg.dismiss();
                mFilter.setText(R.string.forum_sort_new_text);

                HashMap<String, String> map = new HashMap<>();
                map.put("Type", "New");
                MobclickAgent.onEvent(MyApplication.getContext(), "Filter Topic", map);
                reportToAmp();

                autoRefresh();
                break;
            }
            // Same steps with sort value 2, which requestForum sends as "sel".
            case R.id.forum_best: {
                /**
                 * Selected
                 */
                sortMode = 2;
                setSortType(sortMode);
                forumSortDlg.dismiss();
                mFilter.setText(R.string.forum_sort_sel_text);

                HashMap<String, String> map = new HashMap<>();
                map.put("Type", "Highlight");
                MobclickAgent.onEvent(MyApplication.getContext(), "Filter Topic", map);
                reportToAmp();

                autoRefresh();
                break;
            }

            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ProfileCompletionActivity.REQUEST_CODE_PROFILE_COMPLETION: {
                if (resultCode == Activity.RESULT_OK) {
                    // Check if phone is required
                    if (!UserManager.getInstance().hasMobile()) {
                        startActivityForResult(OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(
                                getActivity(),
                                R.string.phone_info_subtitle_register_for_submit_post), PhoneInfoActivity.REQUEST_CODE_MOBILE_REQUIRED);
                    } else {
                        createPost();
                    }
                }
                break;
            }
            case PhoneInfoActivity.REQUEST_CODE_MOBILE_REQUIRED: {
                if (resultCode == Activity.RESULT_OK) {
                    createPost();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    private void showForumCreator(Activity activity) {
        // The editor gets the board id as "CUR_BOID" and the board title as "BOARD_NAME".
        Intent intent = new Intent();
        intent.setClass(activity, ForumCreatorActivity.class);
        intent.putExtra("CUR_BOID", mBoid);
        intent.putExtra("BOARD_NAME", mBoidTitle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void createPost() {
        // Opens the editor only while the fragment is attached, since showForumCreator needs the
        // activity; mCurClickId is reset either way.
        if (this.isAdded()) {
            showForumCreator(getActivity());
        }
        mCurClickId = -1;
    }

    /**
     * Sends the board id and, for sortMode 0, 1 or 2, the type "All", "Latest" or "Selected"; any
     * other mode sends only the board id.
     */
    private void reportToAmp() {
        Map<String, Object> property = new HashMap<>();
        property.put("Room", mBoid);
        switch (sortMode) {
            case 0:
                property.put("Type", "All");
                break;
            case 1:
                property.put("Type", "Latest");
                break;
            case 2:
                property.put("Type", "Selected");
                break;
            default:
                break;
        }

        AmplitudeTracker.getInstance().logEventWithProperties("Forum Action", property);
    }

    /**
     * Builds a new dialog on each call and stores it in forumSortDlg, which onClick later
     * dismisses. The option whose text equals the current filter label is marked selected.
     */
    private void showSortPop(View anchor, String title) {
        View mTimeView;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mTimeView = inflater.inflate(R.layout.layout_forum_sort, null);
        TextView tmp = (TextView) mTimeView.findViewById(R.id.forum_all);
        if (tmp.getText().equals(title)) {
            ((TextView) mTimeView.findViewById(R.id.forum_all)).setSelected(true);
        }

        tmp = (TextView) mTimeView.findViewById(R.id.forum_new);
        if (tmp.getText().equals(title)) {
            ((TextView) mTimeView.findViewById(R.id.forum_new)).setSelected(true);
        }

        tmp = (TextView) mTimeView.findViewById(R.id.forum_best);
        if (tmp.getText().equals(title)) {
            ((TextView) mTimeView.findViewById(R.id.forum_best)).setSelected(true);
        }

        mTimeView.findViewById(R.id.forum_all).setOnClickListener(this);
        mTimeView.findViewById(R.id.forum_new).setOnClickListener(this);
        mTimeView.findViewById(R.id.forum_best).setOnClickListener(this);
        mTimeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        forumSortDlg = new Dialog(getContext(), R.style.FullScreenDialog);
        forumSortDlg.setContentView(mTimeView);
        forumSortDlg.setCanceledOnTouchOutside(true);
        // Puts the dialog at the top at full width with its content height and the slide
        // animation. If this fails, the error is printed and the dialog still shows with the
        // default window settings.
        try {
            Window w = forumSortDlg.getWindow();
            w.setGravity(Gravity.TOP);
            w.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.windowAnimations = R.style.popup_window_anim_style_slide;
            w.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        forumSortDlg.show();
    }
}
