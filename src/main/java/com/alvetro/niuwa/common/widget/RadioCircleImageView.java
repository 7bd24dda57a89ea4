/*
 * Circular image view that, after the normal measurement, sets its height to the measured width
 * times ratio, truncated. A ratio of 0 or less, the default, keeps the normal size.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alvetro.niuwa.R;

public class RadioCircleImageView extends CircleImageView {

    private float ratio;

    public RadioCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = typedArray.getFloat(R.styleable.RatioImageView_ratio, 0f);
        typedArray.recycle();
    }

    public RadioCircleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int w = getMeasuredWidth();
            // Example: width 200 with ratio 0.75 gives height 150.
            int h = (int)(w*ratio);
            setMeasuredDimension(w, h);
        }
    }

    /**
     * Takes effect at the next measure pass; nothing here requests one.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

}
