/*
 * Relative layout that rewrites the height spec before measuring. The height becomes the width
 * spec's size times ratio, truncated, and takes the width spec's mode, so children are measured
 * within that height. A ratio of -1, the default, measures normally.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;

public class RatioRelativeLayout extends RelativeLayout {

    private float ratio = -1;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = typedArray.getFloat(R.styleable.RatioImageView_ratio, -1f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != -1) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: an AT_MOST 400 width spec with ratio 0.25 gives a height spec of AT_MOST
            // 100.
            int height = (int)(width*ratio);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec)));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * -1 turns the ratio off; the value applies at the next measure.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

}
