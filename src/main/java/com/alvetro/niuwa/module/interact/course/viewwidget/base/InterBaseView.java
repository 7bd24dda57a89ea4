/*
 * RelativeLayout base for interactive lesson widgets. Each constructor ends at the three-argument
 * one, which adds a thin timeout progress bar pinned to the bottom edge. Of the InterViewAction
 * callbacks, onInteractTimeOut and onMatchResult do nothing here, and subclasses may override
 * them. The four timeout-progress methods act on that bar: they set its value, reset it to zero,
 * show it or hide it. onLayout and onMeasure only add verbose logging around the default
 * behaviour.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.widget.numberprogress.TwoWayLoadingProgress;
import com.alvetro.niuwa.module.interact.course.viewwidget.InterViewAction;

public class InterBaseView extends RelativeLayout implements InterViewAction {
    private static final String TAG = InterBaseView.class.getSimpleName();

    /**
     * Scale for updateTimeOutProgress values, so passing 500 asks for half of this maximum.
     */
    private static final int MAX_PROGRESS = 1000;

    private TwoWayLoadingProgress mLoadingProgress;

    public InterBaseView(Context context) {
        this(context, null);
    }

    public InterBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bar is the first child, so children added later draw over it wherever they overlap.
        addTimeOutProgress();
    }

    public TwoWayLoadingProgress getLoadingProgress() {
        return mLoadingProgress;
    }

    private void addTimeOutProgress() {
        mLoadingProgress = new TwoWayLoadingProgress(getContext());
        mLoadingProgress.setRightBarColor(Color.parseColor("#ffffffff"));
        mLoadingProgress.setLeftBarColor(Color.parseColor("#ffffffff"));
        mLoadingProgress.setBgBarColor(Color.parseColor("#2FCA89"));
        mLoadingProgress.setBgBarHeight(DensityUtils.dp2px(3));
        mLoadingProgress.setFrontBarHeight(DensityUtils.dp2px(3));
        mLoadingProgress.setMax(MAX_PROGRESS);
        mLoadingProgress.setProgress(0);

        // Full width and only as tall as the bar itself, anchored to the bottom of this layout.
        LayoutParams timeOutLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        timeOutLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mLoadingProgress, timeOutLp);
    }

    /**
     * No-op by default so subclasses react to a timeout only if they override it.
     */
    @Override
    public void onInteractTimeOut() {

    }

    @Override
    public void onMatchResult(String rst) {

    }

    @Override
    public void updateTimeOutProgress(int progress) {
        // Logs each update along with the bar reference.
        JlglLog.logInfo(TAG, "InterBaseView,progress: %s,mLoadingProgress: %s", progress, mLoadingProgress);
        if (null != mLoadingProgress) {
            mLoadingProgress.setProgress(progress);
        }
    }

    @Override
    public void resetTimeOutProgress() {
        if (null != mLoadingProgress) {
            mLoadingProgress.setProgress(0);
        }
    }

    @Override
    public void hideTimeOutProgress() {
        if (null != mLoadingProgress) {
            // Only a visible bar is changed. INVISIBLE keeps its space in the layout, so siblings
            // placed relative to it do not move, and a bar that is GONE stays GONE.
            if (mLoadingProgress.getVisibility() == VISIBLE) {
                mLoadingProgress.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void showTimeOutProgress() {
        if (null != mLoadingProgress) {
            // Any hidden state, GONE included, becomes VISIBLE.
            if (mLoadingProgress.getVisibility() != VISIBLE) {
                mLoadingProgress.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        JlglLog.logVerbose(TAG, "onLayout, changed = %b", changed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        JlglLog.logVerbose(TAG, "onMeasure");
    }
}
