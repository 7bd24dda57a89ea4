/*
 * Converts between dp, sp and pixels using the application context's display metrics, and reports
 * screen size either from resources or from the whole physical display. Each conversion multiplies
 * or divides by a density factor and adds 0.5 before truncating to int, which rounds positive
 * results to the nearest integer.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alvetro.niuwa.MyApplication;

/**
 * 像素尺寸单位转换
 */
public class DensityUtils {

    /**
     * dp to px
     */
    public static int dp2px(float dpValue) {
        final float scale = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Example at density 2.75: 10dp gives 27.5 + 0.5 = 28.0, so 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px to dp
     */
    public static int px2dp(float pxValue) {
        final float scale = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Example at density 2.75: 100px gives 36.36 + 0.5, which truncates to 36dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * px to sp
     */
    public static int px2sp(float pxValue) {
        // scaledDensity also includes the user's font size setting, so sp results change with that
        // setting while dp results do not.
        final float fontScale = MyApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * sp to px
     */
    public static int sp2px(float spValue) {
        final float fontScale = MyApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Read from the given context's resources, so it can differ from getRealScreenWidth, which
        // queries the raw display.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The whole display in pixels, system bars included.
     */
    public static int getRealScreenWidth() {
        return realMetrics().widthPixels;
    }

    public static int getRealScreenHeight() {
        return realMetrics().heightPixels;
    }

    private static DisplayMetrics realMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) MyApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics needs API 17 or higher. A new DisplayMetrics is filled on each call, so
        // width and height come from separate queries.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
