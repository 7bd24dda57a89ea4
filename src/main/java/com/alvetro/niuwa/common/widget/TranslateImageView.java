package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A background picture that scrolls more slowly than the road above it: once the road's total
 * scroll width is known (setCalculateX), each road offset (setTranslate) moves the picture by the
 * same share of its own width beyond the view.
 */
public class TranslateImageView extends AppCompatImageView {

    private int mTotalX;

    public TranslateImageView(Context context) {
        super(context);
    }

    public TranslateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCalculateX(int totalX) {
        mTotalX = totalX;
    }

    public void setTranslate(int scrollX) {
        Drawable d = getDrawable();
        if (d == null || mTotalX <= 0 || d.getIntrinsicHeight() <= 0 || getHeight() == 0) {
            return;
        }
        int picWidth = d.getIntrinsicWidth() * getHeight() / d.getIntrinsicHeight();
        int extra = Math.max(0, picWidth - getWidth());
        scrollTo((int) ((long) extra * Math.min(scrollX, mTotalX) / mTotalX), 0);
    }
}
