/*
 * Clips the image to an oval that fills the view, through the view outline rather than by
 * reshaping the bitmap; a square view gives a circle, a wider or taller one an ellipse.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.graphics.Outline;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/** An image shown in a circle (avatars, course icons). */
public class CircleImageView extends AppCompatImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline reads the view's current size each time it is asked for, so the oval
                // follows size changes.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without this the outline only shapes the shadow and the image still draws as a
        // rectangle.
        setClipToOutline(true);
    }
}
