/*
 * Base for book pages. The constructor inflates the left, right or portrait layout that a subclass
 * supplies for the given PagingFragment layout kind, or adds a plain white view when none applies.
 * Subclasses then look up views in that layout and may override the attach and detach hooks, using
 * recycle to free ImageView bitmaps.
 */
package com.alvetro.niuwa.module.story.views.book;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvetro.niuwa.module.story.fragments.PagingFragment;

public abstract class BasePageView extends FrameLayout {
    protected static final int NO_LAYOUT = 0;

    /**
     * Called from the constructor before subclass fields are initialized, so implementations must
     * return constants; NO_LAYOUT means there is no layout for that kind.
     */
    protected abstract int getLeftLayout();
    protected abstract int getRightLayout();
    protected abstract int getPortraitLayout();

    /**
     * Public and starts at -1; nothing in this class sets it.
     */
    public int index = -1;

    public BasePageView(Context context, PagingFragment.PageLayoutKind layoutKind) {
        super(context);
        
        // Any other kind, including null, leaves NO_LAYOUT and falls through to the white
        // placeholder.
        int layoutId = NO_LAYOUT;
        if(layoutKind == PagingFragment.PageLayoutKind.LEFT) {
            layoutId = getLeftLayout();
        } else if(layoutKind == PagingFragment.PageLayoutKind.RIGHT){
            layoutId = getRightLayout();
        } else if(layoutKind == PagingFragment.PageLayoutKind.COMBINED){
            layoutId = getPortraitLayout();
        }

        if (layoutId != NO_LAYOUT) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the XML root's layout params are ignored and
            // FrameLayout's default match-parent params apply.
            View layout = inflater.inflate(layoutId, null, false);
            addView(layout);
        } else {
            View iv = new View(context);
            iv.setBackgroundColor(Color.WHITE);
            addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void onAttach() {

    }

    public void onDetach() {

    }

    protected static void recycle(ImageView imageView) {
        if (imageView != null) {
            Drawable oldDrawable = imageView.getDrawable();
            // The drawable is detached before its bitmap is recycled, so the view never draws a
            // recycled bitmap; drawables that are not bitmaps are only detached.
            imageView.setImageDrawable(null);
            if (oldDrawable instanceof BitmapDrawable) {
                BitmapDrawable oldBitmapDrawable = (BitmapDrawable) oldDrawable;
                if (oldBitmapDrawable.getBitmap() != null) {
                    oldBitmapDrawable.getBitmap().recycle();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Defaults to true; subclasses may override it.
     */
    public boolean shouldPillarbox() {
        return true;
    }

}
