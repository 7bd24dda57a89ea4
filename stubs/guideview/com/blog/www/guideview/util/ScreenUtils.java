/*
 * Stand-in for GuideView (com.blog.www.guideview, not served by any registry): a first-use guide
 * that dims the screen, leaves the target view uncovered and shows components beside it.
 */
package com.blog.www.guideview.util;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowManager;

public class ScreenUtils {
    /** How far a display cutout (notch) reaches into the screen; 0 without one. */
    public static int getNotchHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayCutout cutout = wm.getDefaultDisplay().getCutout();
        return cutout == null ? 0 : Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop());
    }
}
