package com.alvetro.niuwa.common.widget.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * Lies over a screen's content and shows one of its states: loading, an error page with refresh
 * and back buttons, or an empty page. Showing the content hides it.
 */
public class SuperView extends FrameLayout {

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;

    public SuperView(Context context) {
        this(context, null);
    }

    public SuperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.super_view_layout, this);
        mLoadingView = findViewById(R.id.super_view_loading);
        mErrorView = findViewById(R.id.super_view_error);
        mEmptyView = findViewById(R.id.super_view_empty);
        showState(null);
    }

    public void setOnErrorClickListener(final ErrorPageListener listener) {
        mErrorView.findViewById(R.id.super_view_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRefreshButtonClick();
            }
        });
        mErrorView.findViewById(R.id.super_view_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onErrorPageBackBtnClick();
            }
        });
    }

    public void setOnEmptyViewClickListener(final OnEmptyViewClickListener listener) {
        mEmptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmptyViewClick();
            }
        });
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public View getErrorView() {
        return mErrorView;
    }

    /** The picture the error page shows above its message. */
    public void setErrorImage(int resId) {
        ((TextView) ((LinearLayout) mErrorView).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void showLoading() {
        showState(mLoadingView);
    }

    public void showDownloading() {
        showState(mLoadingView);
    }

    public void showError() {
        showState(mErrorView);
    }

    public void showErrorView() {
        showState(mErrorView);
    }

    public void showErrorPage() {
        showState(mErrorView);
    }

    public void showEmptyView() {
        showState(mEmptyView);
    }

    public void showEmptyPage() {
        showState(mEmptyView);
    }

    public void showContent() {
        showState(null);
    }

    public void showNormalView() {
        showState(null);
    }

    public void hideStatus() {
        showState(null);
    }

    public void reset() {
        showState(null);
    }

    public void hideLoading() {
        hide(mLoadingView);
    }

    /** Hides the state page shown, the loading one too (the orders list's empty result calls it). */
    public void hideError() {
        showState(null);
    }

    private void hide(View state) {
        if (state.getVisibility() == VISIBLE) {
            showState(null);
        }
    }

    /** Content put in it besides its three state pages (a screen's fragments) keeps it shown. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (getChildCount() > 3) {
            setVisibility(VISIBLE);
        }
    }

    /** Shows the given state page alone, or with null hides this view unless it holds content. */
    private void showState(View state) {
        mLoadingView.setVisibility(state == mLoadingView ? VISIBLE : GONE);
        mErrorView.setVisibility(state == mErrorView ? VISIBLE : GONE);
        mEmptyView.setVisibility(state == mEmptyView ? VISIBLE : GONE);
        setVisibility(state == null && getChildCount() <= 3 ? GONE : VISIBLE);
    }
}
