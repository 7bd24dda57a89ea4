package com.alvetro.niuwa.common.widget.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-down-to-refresh layout around one list: the header view shows while a refresh runs, and
 * every listener added is told; the owner calls refreshComplete when the data is in.
 */
public class VRefreshLayout extends PullToRefreshLayout implements PullToRefreshLayout.OnPullListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final List<OnRefreshListener> refreshListeners = new ArrayList<>();
    private View headerView;

    public VRefreshLayout(Context context) {
        this(context, null);
    }

    public VRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullUpEnable(false);
        setOnPullListener(this);
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        header.setVisibility(GONE);
        // Added after the list, so the list stays the first child that the pull checks look at.
        addView(header, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void addOnRefreshListener(OnRefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void refreshComplete() {
        finishRefresh(0);
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        for (OnRefreshListener listener : new ArrayList<>(refreshListeners)) {
            listener.onRefresh();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        finishLoadMore(0);
    }
}
