package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvetro.niuwa.logic.image.MaskableDrawable;

/**
 * An ImageView that tells a MaskableDrawable when it starts and stops showing it, so that the
 * drawable can let go of its bitmap once no view shows it.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        if (drawable instanceof MaskableDrawable) {
            ((MaskableDrawable) drawable).setRecycling(true);
        }
        if (previous instanceof MaskableDrawable) {
            ((MaskableDrawable) previous).setRecycling(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
