/*
 * Shows neighbouring pages in the pager's padding and keeps them alive.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A pager whose neighbouring pages show at its sides. */
public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context) {
        this(context, null);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets pages draw into the padding, which is where the side pages appear.
        setClipToPadding(false);
        // Keeps two pages on each side of the current one built.
        setOffscreenPageLimit(2);
    }
}
