package com.alvetro.niuwa.module.speak;

import android.view.View;
import android.widget.FrameLayout;

/**
 * A speaking screen that lays a widget over its video.
 */
public interface MaskListener {
    void addMaskView(View view, FrameLayout.LayoutParams params, boolean removeScoreView);
}
