/*
 * Thin wrappers over View calls: setBackground passes the drawable straight to the view, and
 * removeGlobalLayoutListener does nothing when the view is null.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View calls that changed name across API levels.
 */
public class CompatibilityHelper {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener, View view) {
        // A null view is skipped, so a caller may remove its listener after the view is gone.
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
