/*
 * Horizontal scroll view that derives its height spec from the width before measuring. The height
 * becomes the width spec's size times ratio and takes the width spec's mode. A ratio of -1, the
 * default for the code-only constructor and for a missing attribute, measures normally.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.alvetro.niuwa.R;

public class RatioHorizontalScrollView extends HorizontalScrollView {

    private float ratio = -1;

    public RatioHorizontalScrollView(Context context) {
        super(context);
    }

    public RatioHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = typedArray.getFloat(R.styleable.RatioImageView_ratio, -1f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != -1) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width spec of EXACTLY 360 with ratio 0.5 gives a height spec of EXACTLY
            // 180.
            int height = (int)(width*ratio);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec)));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * As in the constructor, -1 turns the ratio off; a new value applies at the next measure.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

}
