package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager whose swiping can be turned off, so that pages only change from code.
 */
public class CustomViewPager extends NoScrollViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        setNoScroll(!enabled);
    }
}
