/*
 * Picks one of six image variants, medium or extra-high density crossed with phone, 7-inch and
 * large-tablet sizes, by scoring each against the screen. setUpScores fills static state that
 * chooseBest, isTablet and getBestAssetName read, so it has to run first; chooseBest throws
 * otherwise.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

import org.jetbrains.annotations.Nullable;

/**
 * Selects the best image variant for the device's screen size and density.
 */
public class ImageSelectionHelper {

    private static final String TAG = "ImageSelectionHelper";

    private static String prefix;
    private static boolean isTablet;
    private static int md_ph_score;
    private static int md_7i_score;
    private static int md_pa_score;
    private static int xh_ph_score;
    private static int xh_7i_score;
    private static int xh_pa_score;
    private static boolean isSetUp = false;

    public static void setUpScores(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The prefix uses the shorter side in raw pixels, not dp: a 720-pixel side gives "", while
        // 600 gives "small_640_".
        prefix = getPrefixForWidth(Math.min(metrics.widthPixels, metrics.heightPixels));
        boolean isHighDensity = metrics.density > 1.1;

        // Smallest width in dp sorts the device: 1200 pixels at density 2.0 is 600 dp, above 599,
        // so it counts as 7-inch; above 719 dp counts as a large tablet, anything else as a phone.
        int smallestWidthDp = (int)(Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        boolean isPa = smallestWidthDp > 719;
        boolean is7i = !isPa && smallestWidthDp > 599;
        boolean isPH = !isPa && !is7i;
        isTablet = is7i || isPa;
        setUpScores(isPH, is7i, isPa, isHighDensity);
    }

    public static boolean isTablet() {
        return isTablet;
    }

    /**
     * Each score adds 3 for a matching size, plus or minus 1 for the other sizes and plus or minus
     * 4 for density, so density outweighs size. For a high-density phone the md scores are -1, -3
     * and -5 and the xh scores are 7, 5 and 3, so the xh phone image wins when present. This
     * overload leaves prefix and isTablet unchanged.
     */
    public static void setUpScores(boolean isPhone, boolean is7i, boolean isPa, boolean isHighDensity) {
        md_ph_score = (isPhone ? 3 : 0) + (is7i ? -1 : 0) + (isPa ? -1 : 0) + ((isHighDensity ? -4 : 4));
        md_7i_score = (is7i ? 3 : 0) + (isPhone ? 1 : 0) + (isPa ? 1 : 0) + ((isHighDensity ? -4 : 4));
        md_pa_score = (isPhone ? -1 : 0) + (is7i ? 1 : 0) + (isPa ? 3 : 0) + ((isHighDensity ? -4 : 4));

        xh_ph_score = (isPhone ? 3 : 0) + (is7i ? -1 : 0) + (isPa ? -1 : 0) + ((isHighDensity ? 4 : -4));
        xh_7i_score = (is7i ? 3 : 0) + (isPhone ? 1 : 0) + (isPa ? 1 : 0) + ((isHighDensity ? 4 : -4));
        xh_pa_score = (isPhone ? -1 : 0) + (is7i ? 1 : 0) + (isPa ? 3 : 0) + ((isHighDensity ? 4 : -4));

        isSetUp = true;
    }

    @Nullable
    public static String chooseBest(String md_ph, String md_7i, String md_pa, String xh_ph, String xh_7i, String xh_pa) {
        if (!isSetUp) {
            throw new RuntimeException("Cannot choose best image - setUpScores was never called on ImageSelectionHelper.");
        }

        // Candidates are checked in a fixed order and only a strictly higher score replaces the
        // current pick, so on a tie the earlier variant wins. Null variants are skipped, and if
        // all six are null the result is null.
        int best_score = Integer.MIN_VALUE;
        String best_string = null;

        if (md_ph_score > best_score && md_ph != null) {
            best_score = md_ph_score;
            best_string = md_ph;
        }

        if (md_7i_score > best_score && md_7i != null) {
            best_score = md_7i_score;
            best_string = md_7i;
        }

        if (md_pa_score > best_score && md_pa != null) {
            best_score = md_pa_score;
            best_string = md_pa;
        }

        if (xh_ph_score > best_score && xh_ph != null) {
            best_score = xh_ph_score;
            best_string = xh_ph;
        }

        if (xh_7i_score > best_score && xh_7i != null) {
            best_score = xh_7i_score;
            best_string = xh_7i;
        }

        if (xh_pa_score > best_score && xh_pa != null) {
            best_string = xh_pa;
        }

        return best_string;
    }

    public static String getBestAssetName(String original) {
        return prefix + original;
    }

    private static String getPrefixForWidth(int width) {
        if (width > 640) { return ""; }
        if (width > 480) { return "small_640_"; }
        if (width > 320) { return "small_480_"; }
        return "small_320_";
    }
}
