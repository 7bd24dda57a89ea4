/*
 * Shows the daily discovery feed: a three-column grid whose leading rows are full-width banners
 * followed by hot-subject cells. DiscoveryDailyPresenter does the fetching and calls back through
 * the DailyView methods. The fragment creates the presenter in onCreateView. Then, in
 * onViewCreated, it builds the list, requests a fresh load and subscribes to login events that
 * trigger the same refresh. Stopping at the last item asks the presenter for the next page; the
 * page counter is reset on refresh and advanced only when a page brings items. An empty adapter
 * swaps the list for the error page, whose retry button refreshes again.
 */
package com.alvetro.niuwa.module.discovery.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.logic.network.json.HotSubjectTemplete;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.discovery.adapter.DailyListAdapter;
import com.alvetro.niuwa.module.discovery.presenter.DailyView;
import com.alvetro.niuwa.module.discovery.presenter.DiscoveryDailyPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import rx.functions.Action1;

import java.util.ArrayList;

public class DiscoveryDailyFragment extends BaseFragment implements AdapterView.OnItemClickListener, DailyView {
    private static final String TAG = "DiscoveryDailyFragment";

    private static final String FRAGMENT_TAG = DiscoveryDailyFragment.class.getCanonicalName();

    private DiscoveryDailyPresenter mPresenter;

    private RecyclerView mRecyclerView;

    private DailyListAdapter mAdapter;

    private GridLayoutManager mGridLayoutManager;

    private SuperView mSuperView;

    public class AutoRunnable implements Runnable {

        public static final int DELAY_MILLIS = 5000;

        public AutoRunnable() {

        }

        public void start() {
        }

        public void stop() {
        }

        @Override
        public void run() {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here rather than in onViewCreated because autoRefresh, which onViewCreated
        // calls, needs the presenter already set.
        mPresenter = new DiscoveryDailyPresenter(this);
        return inflater.inflate(R.layout.discovery_daily_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUIComponent(view);
        autoRefresh();
        addEventObserver();
    }

    private void addEventObserver() {
        // The subscription is added to the base fragment's subscription set; login events whose
        // type equals 4097 reload the feed and all other types are ignored.
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1() {
            public void handleEvent(LoginEvent event) {
                if (event.type == 4097) {
                    autoRefresh();
                }
            }


            @Override
            public void call(Object o) {
                // Action1 is used without a type argument, so call receives a plain Object and
                // casts it before delegating.
                handleEvent((LoginEvent) o);
            }
        }, new Action1() {
            public void handleError(Throwable e) {

            }

            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }
        }));
    }

    private void initUIComponent(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.daily_list);
        // getParentFragment must not be null here, so this fragment has to be shown inside a
        // parent fragment such as the tab host in DiscoveryFragment.
        mAdapter = new DailyListAdapter(getContext(), getParentFragment().getFragmentManager());
        mGridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Banner rows take the full width, the rest use one of three columns
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Positions 0 through getBannerSize() inclusive span all three columns; with a
                // banner size of 2, positions 0, 1 and 2 are full width and position 3 onward take
                // one column each.
                if (i <= mAdapter.getBannerSize()) {
                    return 3;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused only while a fling settles and resumed for dragging and
                // idle states, so images are not loaded for rows flying past.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                // Load the next page once scrolling stops at the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        mGridLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1
                        && mRecyclerView != null) {
                    // The presenter's loading flag keeps repeated idle events at the bottom from
                    // sending duplicate requests; the request is for page + 1, so right after a
                    // refresh the first load-more asks for page 1.
                    if (!mPresenter.isLoadingMore()) {
                        mPresenter.loadMore(page + 1);
                    }
                }
            }
        });

        mSuperView = (SuperView) v.findViewById(R.id.discovery_daily_error_page);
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

    /**
     * Public so DiscoveryFragment can call it when the daily tab is selected; the login observer
     * and the error page retry button also use it.
     */
    public void autoRefresh() {
        JlglLog.logDebug(TAG, "[ForumPageTemplateFragment] autoRefresh");
        mPresenter.refreshNew();
    }

    /**
     * Number of the last page appended after a refresh; 0 means only the refreshed first load is
     * shown.
     */
    private int page = 0;

    @Override
    public void onRefreshNewSuccess(ArrayList<HotSubjectTemplete.Data> list, DailyDataTemplate data) {
        // Results arriving after the fragment is no longer added are dropped before any view or
        // adapter is touched.
        if (!isAdded()) {
            return;
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        // Refresh passes true to updateHotSubject while load-more passes false; the banner list is
        // updated in the same pass before a single notifyDataSetChanged.
        mAdapter.updateHotSubject(list, true);
        mAdapter.updateBanner(data.data.banner);
        mAdapter.notifyDataSetChanged();

        // Although this runs on success, it only shows the error page when the refreshed adapter
        // ends up empty.
        showErrorView();
        // Reset so the next scroll to the end requests page 1 again.
        page = 0;
    }

    private void showErrorView() {
        // Only hides the list; it becomes visible again in onRefreshNewSuccess.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mSuperView.showErrorPage();
        }


    }

    @Override
    public void onRefreshingNew() {

    }

    @Override
    public void onRefreshNewFailed() {
        // A failed refresh leaves earlier items in the adapter, so the error page appears only if
        // nothing is loaded.
        showErrorView();
    }

    @Override
    public void onLoadingMore() {

    }

    @Override
    public void onLoadMoreSuccess(ArrayList<HotSubjectTemplete.Data> list) {
        // A null or empty page leaves page unchanged, so the next stop at the bottom asks for the
        // same page number again; with page at 1, a nonempty result moves it to 2.
        if (list != null && list.size() > 0) {
            mAdapter.updateHotSubject(list, false);
            mAdapter.notifyDataSetChanged();
            page = page + 1;
        }
    }

    @Override
    public void onLoadMoreFailed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
