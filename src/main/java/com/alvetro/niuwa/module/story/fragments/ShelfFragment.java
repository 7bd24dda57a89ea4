/*
 * Shows shelf items in a three-column grid backed by ShelfAdapter and pages them through
 * ShelfPresenter, which reports back through the ShelfView callbacks. A pull-down refresh reloads
 * the first page, and reaching the last item requests the next one. mIsRefreshing and
 * mIsLoadingMore keep the two requests from overlapping, and pull-down is disabled while either is
 * pending. The success callbacks update the adapter and the page counter, then clear their flags
 * and re-enable pull-down. A refresh is started automatically 200 ms after the view is created.
 */
package com.alvetro.niuwa.module.story.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.widget.pulltorefresh.widget.PullToRefreshLayout;
import com.alvetro.niuwa.common.widget.pulltorefresh.widget.PullableRecyclerView;
import com.alvetro.niuwa.module.story.adapter.ShelfAdapter;
import com.alvetro.niuwa.module.story.data.json.ShelfContent;
import com.alvetro.niuwa.module.story.presenter.ShelfPresenter;
import com.alvetro.niuwa.module.story.presenter.ShelfView;

import java.util.ArrayList;

public class ShelfFragment extends BaseFragment implements ShelfView {

  private final static String TAG = ShelfFragment.class.getSimpleName();

  private ShelfAdapter mShelfAdapter;

  /**
   * Index of the last page loaded. A non-empty refresh resets it to 0 and each non-empty load-more
   * adds 1, so the next request is page + 1: after a refresh page 1 is asked for, then page 2, and
   * so on.
   */
  private int page = 0;

  /**
   * Guard flags set when a request starts and cleared in its callbacks. onScrolled checks both, so
   * repeated scroll events do not fire duplicate requests.
   */
  private boolean mIsRefreshing = false;
  private boolean mIsLoadingMore = false;

  private PullToRefreshLayout pullToRefreshLayout;

  private ShelfPresenter mShelfPresenterImpl;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.shelf_content_layout, null);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mShelfAdapter = new ShelfAdapter(getActivity());

    pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout);
    // Pull-up is off because loading more is driven by the scroll listener instead.
    pullToRefreshLayout.setPullUpEnable(false);

    enablePull(true);

    pullToRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
      @Override
      public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down stays locked until a refresh callback unlocks it.
        enablePull(false);
        mIsRefreshing = true;
        mShelfPresenterImpl.refreshShelfData();
      }

      @Override
      public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        //reserved
      }
    });

    PullableRecyclerView recyclerView = (PullableRecyclerView) view.findViewById(R.id.shelf_list);
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    recyclerView.setAdapter(mShelfAdapter);
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);

      }

      @Override
      public void onScrolled(RecyclerView recyclerViewRef, int dx, int dy) {
        JlglLog.logDebug(TAG, "onScrolled count = %d", recyclerView.getAdapter().getItemCount());
        JlglLog.logDebug(TAG, "onScrolled last visible item pos = %d", recyclerView.getLastVisibleItemPosition());

        // Fires when the last adapter position is visible. For example, with 12 items it fires
        // once position 11 is on screen.
        if (recyclerView.getAdapter().getItemCount() - 1 == recyclerView.getLastVisibleItemPosition()) {
          if (!mIsLoadingMore && !mIsRefreshing) {
            loadMore(page + 1);
          }
        }
      }
    });

    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch, so the grid cannot be scrolled or tapped while a
        // refresh is pending.
        if (mIsRefreshing) {
          return true;
        }
        return false;
      }
    });

    // The presenter is created before the delayed refresh, since the pull listener calls it. The
    // delayed task locks pull-down and starts the refresh after 200 ms.
    this.mShelfPresenterImpl = new ShelfPresenter(this);
    //initial lock and start refresh
    pullToRefreshLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        enablePull(false);
        pullToRefreshLayout.startRefresh();
      }
    }, 200);
  }

  /**
   * Sets the loading flag and locks pull-down before calling the presenter, so no refresh can
   * start while the page is in flight.
   */
  private void loadMore(int pageIndex) {
    mIsLoadingMore = true;
    enablePull(false);
    mShelfPresenterImpl.loadMoreShelfData(pageIndex);
    JlglLog.logDebug(TAG, "start load more, page = %d", pageIndex + 1);
  }

  @Override
  public void onRefreshNewSuccess(ArrayList<ShelfContent.DataPart> list) {

    // The adapter is created in onViewCreated, so callbacks that arrive before it exists are
    // ignored. A null or empty list keeps the current items and the current page.
    if (mShelfAdapter != null) {
      pullToRefreshLayout.finishRefresh(0);
      enablePull(true);
      if (list != null && list.size() > 0) {
        mShelfAdapter.updateData(list, true);
        mShelfAdapter.notifyDataSetChanged();
        page = 0;
      }
      mIsRefreshing = false;
    }
  }

  @Override
  public void onLoadMoreSuccess(ArrayList<ShelfContent.DataPart> list) {

    if (mShelfAdapter != null) {
      pullToRefreshLayout.finishLoadMore(0);
      enablePull(true);
      if (list != null && list.size() > 0) {
        JlglLog.logDebug(TAG, "onLoadMoreSuccess , size = %d", list.size());
        // The count is read before updateData. For example, 9 existing items plus 6 new ones
        // notify an insertion of 6 starting at position 9, so RecyclerView redraws only the
        // appended range.
        int startPos = mShelfAdapter.getItemCount();
        int newAddSize = list.size();
        mShelfAdapter.updateData(list, false);

        notifyListView(startPos, newAddSize);
        page ++;
      }
      mIsLoadingMore = false;
      mIsRefreshing = false;
    }
  }

  private void notifyListView(int firstChangePos, int changeSize) {
    if (mShelfAdapter != null) {
      mShelfAdapter.notifyItemRangeInserted(firstChangePos, changeSize);
    }
  }

  @Override
  public void onRefreshNewFail() {
    // Failure passes 1 here where success passes 0. The items and the page counter stay as they
    // were.
    pullToRefreshLayout.finishRefresh(1);
    enablePull(true);
    mIsRefreshing = false;
  }

  @Override
  public void onLoadMoreFail() {
    // Only the flag and pull-down are reset, so scrolling to the end again retries the same page.
    mIsLoadingMore = false;
    enablePull(true);
  }

  private void enablePull(boolean enable) {
    pullToRefreshLayout.setPullDownEnable(enable);
  }

  public static final String FRAGMENT_TAG = ShelfFragment.class.getCanonicalName();

}
