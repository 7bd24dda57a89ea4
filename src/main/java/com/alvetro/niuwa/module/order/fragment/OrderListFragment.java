/*
 * Shows a pull-to-refresh list of orders. It reloads the first page when the view opens, on a
 * pull, and when the error page's refresh button is pressed, and it asks the presenter for more
 * whenever scrolling stops with the last row visible. The presenter answers through four success
 * and failure callbacks. Those callbacks switch between the list, an empty text and the error
 * page, and they feed OrderListAdapter: a refresh replaces the rows and a load-more appends them.
 * Tapping a row opens the detail screen for that row's order id.
 */
package com.alvetro.niuwa.module.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;
import com.alvetro.niuwa.module.order.OrderDetailActivity;
import com.alvetro.niuwa.module.order.adapter.OrderListAdapter;
import com.alvetro.niuwa.module.order.contact.OrderListContract;
import com.alvetro.niuwa.module.order.presenter.OrderListPresenter;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderListFragment extends BaseMvpFragment<OrderListPresenter ,OrderListContract.View> implements AdapterView.OnItemClickListener, ErrorPageListener, PullToRefreshBase.OnRefreshListener, OrderListContract.View{

    public static final String TAG = OrderListFragment.class.getSimpleName();

    private SuperView mSuperView;
    private PullToRefreshListView mListView;
    private View emptyView;

    private OrderListAdapter mOrderListAdapter;

    @Override
    protected OrderListPresenter createPresenter() {
        return new OrderListPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set up before any view exists; requests only begin from autoRefresh
        // once the view is built.
        getPresenter().onCreate();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private android.view.View initView(LayoutInflater inflater){

        android.view.View view = inflater.inflate(R.layout.layout_order_list, null);
        mListView = (PullToRefreshListView)view.findViewById(R.id.listview);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView)view.findViewById(R.id.super_view);
        // The loading state is shown at once, before the first refresh is even posted.
        mSuperView.showLoading();
        mSuperView.setOnErrorClickListener(this);
        emptyView = view.findViewById(R.id.empty_text);

        mOrderListAdapter = new OrderListAdapter(getContext());
        mListView.setOnRefreshListener(this);
        // This mode overrides the DISABLED set above, so only pulling down from the top triggers
        // onRefresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setAdapter(mOrderListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
                // Image loading pauses during a fling and resumes in any other state, so new
                // thumbnail loads wait until fast scrolling ends.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Every idle stop that leaves the last row in view calls loadMore again.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (mListView != null) {
                            getPresenter().loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoRefresh();
    }

    public void autoRefresh() {
        JlglLog.logDebug(TAG, "[InteractCourseFragment] autoRefresh");
        if (mListView == null) {
            return;
        }
        // Any refresh still showing is closed first, so setRefreshing(true) below starts a new
        // one.
        if (mListView.isRefreshing()) mListView.onRefreshComplete();
        // After 500 ms, on the creating thread's looper, the header spinner starts and the
        // presenter is asked for the first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing(true);
                getPresenter().refreshNew();
            }
        }, 500);
    }

    @Override
    public void onRefreshButtonClick() {
        autoRefresh();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A user pull already shows the spinner, so only the request is needed.
        getPresenter().refreshNew();
    }

    @Override
    public void onLoadMoreSuccess(OrderListTemplate orderListTemplate) {
        // A null page is ignored. Otherwise the rows are appended, and the explicit notify makes
        // the list redraw.
        if(orderListTemplate != null) {
            mOrderListAdapter.updateDataSet(orderListTemplate.getData(), false);
            mOrderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // The rows already shown stay; the only sign of failure is a message.
        SystemMsgService.showMessage(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public void onRefreshNewSuccess(OrderListTemplate orderListTemplate) {

        if(mListView != null){
            mListView.onRefreshComplete();
        }

        // Both the template and its data must be non-null here. An empty first page shows the
        // empty text and leaves the adapter's old rows in place, hidden along with the list.
        if(orderListTemplate.getData().size() == 0){
            showEmptyView();
        } else {
            showSuccess();
            mOrderListAdapter.updateDataSet(orderListTemplate.getData(), true);
            mOrderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshNewFailed() {
        if(mListView != null){
            mListView.onRefreshComplete();
        }
        // The list and the empty text are hidden, so only the error page and its refresh button
        // remain.
        showErrorView();
    }

    private void showSuccess(){
        mListView.setVisibility(android.view.View.VISIBLE);
        mSuperView.hideError();
        emptyView.setVisibility(android.view.View.GONE);
    }

    private void showErrorView(){
        mListView.setVisibility(android.view.View.GONE);
        mSuperView.showError();
        emptyView.setVisibility(android.view.View.GONE);
    }

    private void showEmptyView(){
        mListView.setVisibility(android.view.View.GONE);
        mSuperView.hideError();
        emptyView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {

        // The list's positions include one leading row before the orders, so position 1 maps to
        // the adapter's row 0. A position past the rows yields a null order id.
        String orderId = mOrderListAdapter.getOrderId(position-1);

        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        startActivity(intent);
    }

    private void goQualityStoryLesson(){
        Intent intent = new Intent();
        intent.setClass(getContext(), QualityStoryLessonActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onErrorPageBackBtnClick() {

    }

    @Override
    protected OrderListContract.View getUi() {
        return this;
    }
}
