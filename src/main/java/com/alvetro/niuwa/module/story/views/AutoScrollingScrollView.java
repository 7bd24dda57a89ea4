/*
 * A ScrollView that registers itself as a global layout listener in every constructor and smoothly
 * scrolls toward the bottom after each layout pass.
 */
package com.alvetro.niuwa.module.story.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class AutoScrollingScrollView extends ScrollView implements ViewTreeObserver.OnGlobalLayoutListener {
    public AutoScrollingScrollView(Context context) {
        super(context);
        setUp();
    }

    public AutoScrollingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public AutoScrollingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }


    private void setUp() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Log.d("TAG", "Laid out.");
        // ScrollView clamps the large target to its maximum scroll position, so the scroll ends at
        // the bottom of the content; the listener is never removed, so this repeats after every
        // layout.
        smoothScrollTo(0, 100000);
    }

}
