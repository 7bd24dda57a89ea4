/*
 * Shows a pull-to-refresh list of entries for one channel, with a header built from the title,
 * image URL and color string passed in its arguments. onCreate reads the arguments, and
 * onCreateView builds the views. onViewCreated then posts a delayed refresh that asks the
 * presenter for page 0. The presenter answers through the HotSubjectUI callbacks. A successful
 * refresh updates the adapter and resets the page counter. Stopping on the last row asks for the
 * next page, and each non-empty page appends and advances the counter. An adapter that is still
 * empty after a refresh hides the list and shows the empty view.
 */
package com.alvetro.niuwa.module.hotsubject;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.module.hotsubject.adapter.HotSubjectAdapter;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Acts both as the view handed to its own presenter, since getUi returns this, and as the list's
 * refresh listener.
 */
public class HotSubjectFragment extends BaseMvpFragment<HotSubjectPresenter, HotSubjectUI> implements PullToRefreshBase.OnRefreshListener, HotSubjectUI {
    public static final int RADIO = 4;
    public static String TAG = "HotSubjectFragment";
    private HotSubjectAdapter mHotSubjectAdapter;

    /**
     * findOrCreateFragment uses this canonical class name to look up an existing instance.
     */
    public static final String FRAGMENT_TAG = HotSubjectFragment.class.getCanonicalName();

    private PullToRefreshListView mListView;
    private SuperView mSuperView;
    private TextView mTitleText;
    private ImageView mBackIcon;

    private View mRootView;
    private String mChannelID;
    private String mTitle;
    private String mPic;
    private String mBgColor;
    /**
     * Index of the last page loaded. A successful refresh sets it to 0, and a load-more that
     * returns at least one item increments it, so the next request asks for page + 1.
     */
    private int page = 0;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or else a new instance that is
     * neither added to the manager nor given arguments here.
     */
    public static HotSubjectFragment findOrCreateFragment(FragmentManager fragmentManager) {
        HotSubjectFragment fragment = (HotSubjectFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            fragment = new HotSubjectFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
    }

    /**
     * Each value stays null when the bundle or its key is absent; the header code and the
     * presenter both check for empty before using them.
     */
    private void handleArguments() {
        Bundle b = getArguments();
        if (b != null) {
            mChannelID = b.getString("channel");
            mTitle = b.getString("title");
            mPic = b.getString("pic");
            mBgColor = b.getString("color");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_special_subject_layout, null);
        // initView must run first, because setAdapter and setViewListener use the fields it fills.
        initView();
        setAdapter();
        setViewListener();
        return mRootView;
    }

    private void addHeaderView() {
        // The header goes on the inner ListView that the pull-to-refresh widget wraps, not on the
        // wrapper itself.
        ListView refreshableView = mListView.getRefreshableView();
        refreshableView.addHeaderView(generateHeaderView());
    }

    private void setAdapter() {
        mHotSubjectAdapter = new HotSubjectAdapter(getContext());
        mListView.setAdapter(mHotSubjectAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoRefresh();
    }

    /**
     * Returns early while there is no list yet. Otherwise it ends any refresh in progress and, 500
     * ms later, shows the refresh indicator and requests page 0. The page counter itself is only
     * reset when the data arrives.
     */
    public void autoRefresh() {
        JlglLog.logDebug(TAG, "[ForumPageTemplateFragment] autoRefresh");
        if (mListView == null) {
            return;
        }
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
        }
        // new Handler() binds to the calling thread's looper; both callers, onViewCreated and the
        // error page's retry button, run on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing(true);
                getPresenter().refreshNew();
            }
        }, 500);
    }

    public View generateHeaderView() {
        View view = View.inflate(getContext(), R.layout.hot_subject_header_layout, null);
        // The height is then fixed at 60dp.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        params.height = DensityUtils.dp2px(60.0F);
        view.setLayoutParams(params);
        // Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
        // for anything it cannot parse; the catch leaves the header with its default background.
        if (!TextUtils.isEmpty(mBgColor)) {
            ImageView imageView = (ImageView) view.findViewById(R.id.hot_subject_bg);
            try {
                imageView.setBackgroundColor(Color.parseColor(mBgColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(mPic)) {
            ImageView imageView = (ImageView) view.findViewById(R.id.hot_subject_icon);
            // Loads the image asynchronously with the shared display options from
            // ImageOptionsProvider.
            ImageLoader.getInstance().displayImage(mPic, imageView, ImageOptionsProvider.getInstance().getDisplayOptions());
        }
        if (!TextUtils.isEmpty(mTitle)) {
            TextView descText = (TextView) view.findViewById(R.id.subjectDesc);
            descText.setText(mTitle);
        }
        return view;
    }

    private void setViewListener() {
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the hosting activity when it is a HotSubjectActivity; otherwise the
                // fragment is popped off the back stack.
                if (getActivity() instanceof HotSubjectActivity) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling and resumes for any other scroll state.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                // Load the next page once scrolling stops on the last item
                if (scrollState == SCROLL_STATE_IDLE) {
                    // For example, with a count of 21 the request fires when position 20 is the
                    // last visible one. The isLoadingMore check stops a second request while one
                    // is still pending.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && mListView != null) {
                        if (!getPresenter().isLoadingMore) {
                            getPresenter().loadMore(page + 1);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The retry button on the error page goes through the same delayed autoRefresh path.
        mSuperView.setOnErrorClickListener(new ErrorPageListener() {
            @Override
            public void onRefreshButtonClick() {
                autoRefresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {

            }
        });
    }

    private void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        mSuperView = (SuperView) mRootView.findViewById(R.id.SuperView);
        mTitleText = (TextView) mRootView.findViewById(R.id.title);
        mBackIcon = (ImageView) mRootView.findViewById(R.id.back_icon);
    }

    @Override
    protected HotSubjectPresenter createPresenter() {
        return new HotSubjectPresenter();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getPresenter().refreshNew();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes pending requests so no result arrives after the fragment is destroyed.
        getPresenter().onDestory();
    }

    @Override
    public void onRefreshNewSuccess(final ArrayList<Object> data) {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        mListView.setVisibility(View.VISIBLE);
        // The flag is true for refresh results here and false for load-more pages in
        // onLoadMoreSuccess.
        mHotSubjectAdapter.updateDataSet(data, true);
        mHotSubjectAdapter.notifyDataSetChanged();
        // Only acts when the adapter is still empty after this update.
        showErrorView();
        page = 0;
    }

    @Override
    public void onRefreshNewFailed() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        showErrorView();
    }

    @Override
    public void onLoadMoreSuccess(ArrayList<Object> data) {
        // A null or empty page changes neither the adapter nor the counter, so the next stop at
        // the bottom asks for the same page again.
        if (data != null && data.size() > 0) {
            mHotSubjectAdapter.updateDataSet(data, false);
            mHotSubjectAdapter.notifyDataSetChanged();
            page++;
        }
    }

    /**
     * When the adapter holds no rows, hides the list and shows the SuperView empty view; otherwise
     * does nothing, and never makes the list visible again.
     */
    private void showErrorView() {
        if (mHotSubjectAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showEmptyView();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // The list and the page counter stay as they were.
        SystemMsgService.showMessage(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public String getChannelID() {
        return mChannelID;
    }

    @Override
    public void addListHeaderView() {
        final ListView t = mListView.getRefreshableView();
        // Adds a header only while the inner list has at most one header view; once one is added
        // the count grows, so later refreshes do not add another.
        if (t.getHeaderViewsCount() <= 1) {
            addHeaderView();
        }
    }

    @Override
    protected HotSubjectUI getUi() {
        return this;
    }
}
