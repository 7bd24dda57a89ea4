package com.alvetro.niuwa.common.widget.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * A container for a screen's content that lays a loading, error or empty page over it. The
 * content is the container's children from the layout; the three pages are built here.
 */
public class SuperView extends FrameLayout {

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private TextView mLoadingText;
    private ErrorPageListener mErrorListener;
    private OnEmptyViewClickListener mEmptyListener;

    public SuperView(Context context) {
        this(context, null);
    }

    public SuperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getLoadingView() {
        if (mLoadingView == null) {
            LinearLayout box = page();
            ProgressBar bar = new ProgressBar(getContext());
            bar.setId(R.id.loading_view);
            box.addView(bar);
            mLoadingText = new TextView(getContext());
            mLoadingText.setText(R.string.super_view_loading);
            box.addView(mLoadingText);
            mLoadingView = box;
            addView(box);
        }
        return mLoadingView;
    }

    public View getErrorView() {
        if (mErrorView == null) {
            LinearLayout box = page();
            TextView text = new TextView(getContext());
            text.setText(R.string.super_view_error);
            box.addView(text);
            Button retry = new Button(getContext());
            retry.setId(R.id.super_view_retry);
            retry.setText(R.string.super_view_retry);
            retry.setOnClickListener(v -> {
                if (mErrorListener != null) {
                    mErrorListener.onRefreshButtonClick();
                }
            });
            box.addView(retry);
            Button back = new Button(getContext());
            back.setId(R.id.super_view_back);
            back.setText(R.string.super_view_back);
            back.setOnClickListener(v -> {
                if (mErrorListener != null) {
                    mErrorListener.onErrorPageBackBtnClick();
                }
            });
            box.addView(back);
            mErrorView = box;
            addView(box);
        }
        return mErrorView;
    }

    private View getEmptyView() {
        if (mEmptyView == null) {
            LinearLayout box = page();
            TextView text = new TextView(getContext());
            text.setText(R.string.super_view_empty);
            box.addView(text);
            box.setOnClickListener(v -> {
                if (mEmptyListener != null) {
                    mEmptyListener.onEmptyViewClick();
                }
            });
            mEmptyView = box;
            addView(box);
        }
        return mEmptyView;
    }

    private LinearLayout page() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.WHITE);
        box.setClickable(true);
        box.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        box.setVisibility(GONE);
        return box;
    }

    private void only(View shown) {
        for (View page : new View[]{mLoadingView, mErrorView, mEmptyView}) {
            if (page != null && page != shown) {
                page.setVisibility(GONE);
            }
        }
        if (shown != null) {
            shown.setVisibility(VISIBLE);
            shown.bringToFront();
        }
    }

    public void setOnErrorClickListener(ErrorPageListener listener) {
        mErrorListener = listener;
    }

    public void setOnEmptyViewClickListener(OnEmptyViewClickListener listener) {
        mEmptyListener = listener;
    }

    public void showLoading() {
        only(getLoadingView());
        mLoadingText.setText(R.string.super_view_loading);
    }

    public void showDownloading() {
        only(getLoadingView());
        mLoadingText.setText(R.string.super_view_downloading);
    }

    public void showError() {
        only(getErrorView());
    }

    public void showErrorView() {
        showError();
    }

    public void showErrorPage() {
        showError();
    }

    public void showEmptyView() {
        only(getEmptyView());
    }

    public void showEmptyPage() {
        showEmptyView();
    }

    public void showContent() {
        only(null);
    }

    public void showNormalView() {
        showContent();
    }

    public void hideStatus() {
        showContent();
    }

    public void reset() {
        showContent();
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(GONE);
        }
    }

    public void hideError() {
        if (mErrorView != null) {
            mErrorView.setVisibility(GONE);
        }
    }
}
