/*
 * Rounded image view that, after the normal measurement, replaces its measured height with the
 * measured width times ratio, truncated to int. A ratio of 0 or below, the default, leaves the
 * size untouched.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alvetro.niuwa.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class RatioImageView extends RoundedImageView {

    private float ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = typedArray.getFloat(R.styleable.RatioImageView_ratio, 0f);
        typedArray.recycle();
    }

    public RatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int w = getMeasuredWidth();
            // Example: a measured width of 300 with ratio 0.5 gives height 150, while the width
            // stays unchanged.
            int h = (int)(w*ratio);
            setMeasuredDimension(w, h);
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

}
