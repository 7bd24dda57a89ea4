package com.alvetro.niuwa.module.story.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The shade drawn over the edge of a page while it turns.
 */
public class ShadowView extends View {

    public ShadowView(Context context) {
        super(context);
        setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x00000000, 0x40000000, 0x00000000}));
    }
}
