package com.alvetro.niuwa.common.util;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/** Repeating view animations. */
public final class ViewAnimUtils {

    private ViewAnimUtils() {
    }

    /** Breathes the view between its size and {@code scale} times it, each way taking {@code duration} ms. */
    public static AnimatorSet startScaleAnimation(View view, float scale, long duration) {
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", 1f, scale);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", 1f, scale);
        for (ObjectAnimator a : new ObjectAnimator[]{x, y}) {
            a.setRepeatCount(ValueAnimator.INFINITE);
            a.setRepeatMode(ValueAnimator.REVERSE);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        set.setDuration(duration);
        set.start();
        return set;
    }
}
