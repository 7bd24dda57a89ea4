/*
 * Small numeric helpers: a ratio rounded to two decimals that falls back to 0 when the result
 * can't be reparsed, and a rounding up of seconds to whole minutes, returned either as an int or
 * as text.
 */
package com.alvetro.niuwa.common.util.misc;

import com.alvetro.log.JlglLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatter {
    public static final String TAG = "b";
    /**
     * 两数相除，结果保留两位小数，出错时返回0
     */
    public static float safeRatio(float first, float second) {
        float value = first / second;
        try {
            // US symbols keep the decimal separator a dot, which Float.parseFloat needs; e.g. 1/3
            // formats to "0.33" and parses to 0.33f, while a zero divisor gives infinity or NaN,
            // whose formatted text parseFloat rejects, so the catch returns 0.
            String text = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
            float restFloat = Float.parseFloat(text);
            JlglLog.logInfo(TAG, "value:%s", restFloat);
            return restFloat;
        } catch (Exception e) {
            return 0f;
        }

    }

    public static int minutesCeil(int secondSeconds) {
        // Rounds up to whole minutes: 61 s gives 61/60f ≈ 1.02, then 2; 60 s gives exactly 1; 0
        // gives 0.
        return (int) Math.ceil(secondSeconds / 60f);
    }

    public static String minutesText(int seconds) {
        return String.valueOf(minutesCeil(seconds));
    }
}
