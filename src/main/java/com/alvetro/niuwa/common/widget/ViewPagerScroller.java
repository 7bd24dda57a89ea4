/*
 * A Scroller that ignores any requested duration and always uses its own scrollDuration, 2000 ms
 * by default. Both startScroll overloads pass that value to the superclass. injectIntoViewPager
 * sets this scroller into ViewPager's private scroller field through reflection, so scrolls that
 * the pager starts through startScroll use the fixed duration.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {

    private int scrollDuration = 2000;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * Applies only to scrolls started after the call.
     */
    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded in favour of scrollDuration.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    // Replaces the ViewPager's private scroller so the fixed duration applies.
    public void injectIntoViewPager(ViewPager viewPager) {
        try {
            final String fieldName = "mScroller";
            Field field = ViewPager.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // If the field lookup or the assignment fails, the exception is printed and the pager
            // keeps its own scroller.
            field.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
