/*
 * Pairs a LinearSnapHelper with a scroll listener on a horizontal RecyclerView. Scrolling rescales
 * each visible card by its distance from the centre, and each stop reports the snapped card's
 * position to the ScrollCallBack. Call setScale and setFirstItemPos before attachToRecyclerView,
 * since attaching reports the first position at once; getCurrentItem needs the RecyclerView set by
 * attaching.
 */
package com.alvetro.niuwa.common.widget;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvetro.niuwa.module.NewRoadMap.ScrollCallBack;

/**
 * Makes a horizontal card gallery snap one card to the centre, draws the other cards smaller
 * (down to the given scale) and tells the host which card came to rest in the centre.
 */
public class BannerScaleHelper {

    /**
     * Scale of a card one full card width or more from the centre; nearer cards shrink less.
     */
    private float mScale = 0.9f;
    /**
     * Position reported once at attach time, before any scroll has come to rest.
     */
    private int mFirstItemPos;
    private RecyclerView mRecyclerView;
    private ScrollCallBack mCallBack;
    private final BannerLinearSnapHelper mSnapHelper = new BannerLinearSnapHelper();

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setFirstItemPos(int firstItemPos) {
        mFirstItemPos = firstItemPos;
    }

    public void attachToRecyclerView(RecyclerView recyclerView, ScrollCallBack callBack) {
        mRecyclerView = recyclerView;
        mCallBack = callBack;
        mSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Reports only when the scroll settles, not on every frame; a NO_POSITION result,
                // as before layout, reports nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mCallBack != null) {
                    int position = getCurrentItem();
                    if (position != RecyclerView.NO_POSITION) {
                        mCallBack.onScrollIdle(position);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scaleChildren();
            }
        });
        // Lets the host show its first card's details without waiting for a scroll.
        if (mCallBack != null) {
            mCallBack.onScrollIdle(mFirstItemPos);
        }
    }

    /** The card nearest the centre, or NO_POSITION before layout. */
    public int getCurrentItem() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        // The snap helper's choice of view is the same card it snaps to, so the reported position
        // matches the card at rest.
        View center = lm == null ? null : mSnapHelper.findSnapView(lm);
        return center == null ? RecyclerView.NO_POSITION : lm.getPosition(center);
    }

    private void scaleChildren() {
        int mid = mRecyclerView.getWidth() / 2;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            // Offset of the child's centre from the RecyclerView's centre, in pixels.
            float off = Math.abs(child.getLeft() + child.getWidth() / 2f - mid);
            // Share of a card width the child is away, capped at 1; Math.max guards a zero-width
            // child from division by zero.
            float share = Math.min(1f, off / Math.max(1, child.getWidth()));
            // Example: a 300 px card whose centre is 150 px from the middle has share 0.5, so with
            // scale 0.9 it draws at 1 - 0.1 × 0.5 = 0.95.
            float scale = 1f - (1f - mScale) * share;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    /** Snaps the card nearest the centre. */
    public static class BannerLinearSnapHelper extends LinearSnapHelper {
    }
}
