package com.alvetro.niuwa.common.util;

import com.alvetro.niuwa.AppContext;

/**
 * 像素尺寸单位转换
 */
public class DensityUtils {

    /**
     * dp to px
     */
    public static int dp2px(float dpValue) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5f rounds positive values to the nearest int: 10dp at density 2.75 is 27.5,
        // which becomes 28. Negative values truncate toward zero.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px to dp
     */
    public static int px2dp(float pxValue) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * px to sp
     */
    public static int px2sp(float pxValue) {
        // scaledDensity includes the user's font-size setting.
        final float fontScale = AppContext.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * sp to px
     */
    public static int sp2px(float spValue) {
        final float fontScale = AppContext.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
