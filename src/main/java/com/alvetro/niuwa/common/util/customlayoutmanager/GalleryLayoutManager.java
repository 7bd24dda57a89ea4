/*
 * Lays out RecyclerView items in one horizontally scrolling row, centred vertically, with a tenth
 * of the view width as margin before the first item and after the last. A layout pass measures
 * every item and caches its rect in content coordinates. fillVisibleItems then scraps all children
 * and re-adds only those overlapping the window from scrollOffset to scrollOffset plus the width,
 * shifted left by scrollOffset. Scrolling clamps dx, moves scrollOffset and refills, so a layout
 * pass must fill itemRects before any scroll. Each visible item fades and shrinks with its
 * distance from the centre.
 */
package com.alvetro.niuwa.common.util.customlayoutmanager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class GalleryLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Item rects in content coordinates, keyed by adapter position and reused between passes.
     */
    private SparseArray<Rect> itemRects = new SparseArray<Rect>();
    /**
     * Content width including both margins. For a 1000-wide view with two 300-wide items it is 100
     * + 600 + 100 = 800.
     */
    private int totalWidth;
    /**
     * Content x shown at the view's left edge.
     */
    private int scrollOffset;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        layoutItems(recycler); //measure all items and record their rects
        fillVisibleItems(recycler, state); //layout the children
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /**
     * Adds and measures every adapter item, not just the visible ones, so its cost grows with the
     * item count.
     */
    private void layoutItems(RecyclerView.Recycler recycler) {
        totalWidth = (int) (getWidth()*0.1);

        for (int i = 0; i < getItemCount(); i++) {
            View itemView = recycler.getViewForPosition(i);
            addView(itemView);

            // The last two arguments are space treated as already used, so each child measures
            // against 70% of the width and 90% of the height.
            measureChildWithMargins(itemView, (int) (getWidth() * 0.3), (int) (getHeight() * 0.1));
            Rect decoratedRect = new Rect();
            calculateItemDecorationsForChild(itemView, decoratedRect);

            int width = getDecoratedMeasuredWidth(itemView);
            int height = getDecoratedMeasuredHeight(itemView);

            Rect oldRect = itemRects.get(i);
            Rect newRect = oldRect == null?new Rect():oldRect;
            //calculate final layout rect of item
            newRect.set(totalWidth, (getHeight() - height) / 2, totalWidth + width, (getHeight() + height) / 2);
            // Items sit edge to edge, so each one starts where the previous one ended.
            totalWidth+=width;
            itemRects.put(i, newRect);
        }
        //init total width include left and right marginal
        totalWidth = (int) (totalWidth + getWidth() * 0.1);

    }

    /**
     * Clamps scrollOffset to the range 0 to totalWidth minus getWidth(), or to 0 when the content
     * is narrower than the view. In the example above it
     * stays within 0..100, and the return value is the distance actually moved.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consume = dx;
        if(scrollOffset+consume<0){
            consume = -scrollOffset;
        }else if(scrollOffset+consume>Math.max(0, totalWidth-getWidth())){
            consume = Math.max(0, totalWidth-getWidth())-scrollOffset;
        }
        offsetChildrenHorizontal(-consume);
        scrollOffset+=consume;
        fillVisibleItems(recycler, state);
        return consume;
    }

    private void fillVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items there is nothing to place. During pre-layout the children are left as
        // layoutItems added them.
        if(getItemCount()==0   ||   state.isPreLayout()   ){
            return;
        }
        int width = getWidth();
        int height = getHeight();
        detachAndScrapAttachedViews(recycler);
        Rect visibleRect = new Rect(scrollOffset, 0, scrollOffset+width, height);
        for(int i = 0; i<getItemCount(); i++){
            if(Rect.intersects(visibleRect,itemRects.get(i))){
                View itemView = recycler.getViewForPosition(i);
                measureChildWithMargins(itemView, (int) (getWidth() * 0.3), (int) (getHeight() * 0.1));
                addView(itemView);
                Rect rect = itemRects.get(i);
                // fade and shrink items by their distance from the center
                float scale = (float) (rect.left + 0.35*getWidth() - 0.5*getWidth()-scrollOffset)/getScaleDistance();
                // Compares a point 0.35 of the width past the item's on-screen left with the view
                // centre. With width 1000 and on-screen left 150 the scale is 0, so the item is
                // full size. With on-screen left 850 the scale is 1, giving alpha 0.5 and size
                // about 0.78.
                scale = Math.abs(scale);
                itemView.setAlpha(1-0.5f * scale);
                itemView.setScaleX(1-0.22222222f*scale);
                itemView.setScaleY(1-0.22222222f*scale);
                //layout the child
                layoutDecorated(itemView, rect.left-scrollOffset, rect.top,rect.right-scrollOffset, rect.bottom);
            }
        }
    }

    /**
     * Offset from centre at which an item reaches half opacity.
     */
    private float getScaleDistance() {
        return (float) (getWidth()*0.7);
    }
}
