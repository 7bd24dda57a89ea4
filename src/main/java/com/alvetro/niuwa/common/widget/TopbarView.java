/*
 * Builds a horizontal bar in code with one back button added first, vertically centred, and lets
 * the host attach the back action.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvetro.niuwa.R;

/**
 * A screen's top bar: a back button at its start.
 */
public class TopbarView extends LinearLayout {
    private final ImageView backBtn;

    public TopbarView(Context context) {
        this(context, null);
    }

    public TopbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backBtn = new ImageView(context);
        backBtn.setImageResource(R.drawable.btn_back_word);
        // Read out by screen readers, since the button has an image but no text.
        backBtn.setContentDescription("Back");
        addView(backBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The listener goes on the button only, so taps elsewhere on the bar do nothing.
     */
    public void setBackBtnListener(OnClickListener listener) {
        backBtn.setOnClickListener(listener);
    }
}
