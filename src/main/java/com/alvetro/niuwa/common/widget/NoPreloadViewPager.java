package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab pager of the order and purchased pages; paging by swipe can be switched off.
 */
public class NoPreloadViewPager extends NoScrollViewPager {

    public NoPreloadViewPager(Context context) {
        super(context);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        setNoScroll(!canScroll);
    }
}
