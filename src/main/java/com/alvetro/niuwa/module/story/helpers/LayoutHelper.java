/*
 * Builds layout parameters, gradient backgrounds and screen-size answers for story screens. The
 * radial gradient makers all go through makeRadialGradient, and isPhone caches its measurement in
 * a static field shared by every caller.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;

/**
 * Layout helper.
 */
public class LayoutHelper {
    public static RelativeLayout.LayoutParams fillRelativeLayout() {
        return new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    /**
     * Fills a new Point with the default display's size in pixels.
     */
    public static Point getScreenSize(@NotNull final Activity mActivity) {
            final Point size = new Point();
            mActivity.getWindowManager().getDefaultDisplay().getSize(size);
            return size;
    }

    public static GradientDrawable makeBlueTintGradient(float screenWidth, float screenHeight, float amount) {
        // Multiplying by 16777216 (2 to the 24th) moves the value into the alpha byte: amount 1.0
        // gives alpha 166 (0xA6) and amount 0.5 gives 83, and the RGB constants are then added
        // below it.
        int alpha = (int) (amount * 166) * 16777216;
        // The radius is the mean of width and height; the center sits at half the width and 45
        // percent of the height.
        return makeRadialGradient((screenWidth + screenHeight) / 2, alpha + 0x57507A, alpha + 0x20164D, 0.5f, 0.45f);
    }

    public static GradientDrawable makeStoryPageGradient(float screenWidth, float screenHeight) {
        return makeRadialGradient(Math.max(screenWidth, screenHeight), 0xFFFFFFFF, 0xFFD3ECEA, 0.55f, 0.5f);
    }

    public static GradientDrawable makeRadialGradient(float radius, int start, int end, float x, float y) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {
                start, end });
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradient.setGradientRadius(radius);
        gradient.setGradientCenter(x, y);
        return gradient;
    }

    public static GradientDrawable makeLinearGradient(int color, boolean bottomLeft) {
        // The color fades to fully transparent, starting from the bottom when bottomLeft is true
        // and from the top otherwise.
        GradientDrawable gradient = new GradientDrawable(bottomLeft
                ? GradientDrawable.Orientation.BOTTOM_TOP
                : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { color, 0x00FFFFFF });
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradient;
    }

    public static void setRadialGradient(GridView pageStage, int color1, int color2) {
        // Reads the view's current size, which is 0 until the view has been laid out, and that
        // gives a zero radius.
        CompatibilityHelper.setBackground(pageStage,
                LayoutHelper.makeRadialGradient(Math.max(pageStage.getWidth(), pageStage.getHeight()),
                        color1, color2, 0.5f, 0.5f));
    }

    public static float sSmallestWidth = -1;

    /**
     * Checks if the device is a phone or a tablet, allowing selectively implementing
     * specific behavior depending on the situation.
     * @param activity the current activity
     * @return true if the screen size of the device is phone-size.
     */
    public static boolean isPhone(final Activity activity) {
        // A value of -1 marks the width as not yet measured; once it is set, later calls reuse it
        // and ignore the activity passed in.
        if (sSmallestWidth < 0) {
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            sSmallestWidth = Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
        }
        // Below 600 dp counts as a phone: 1080 by 1920 pixels at density 3.0 is 360 dp.
        return sSmallestWidth < 600;
    }
}
