/*
 * Adds no behaviour of its own: each of its three constructors just passes its arguments to the
 * matching RecyclerView constructor.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the achievement screen's comment list (R.layout.achievement_fragment).
 */
public class IgnoreMoveRecyclerView extends RecyclerView {

    public IgnoreMoveRecyclerView(Context context) {
        super(context);
    }

    public IgnoreMoveRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreMoveRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
