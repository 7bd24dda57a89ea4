/*
 * Colours and resizes each run of digits in a text: it scans the text with a regex and sets two
 * spans on each run in a copy of the text.
 */
package com.alvetro.niuwa.common.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightUtils {
    public static SpannableStringBuilder highlightDigits(CharSequence fullString, String markColor, int markSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(fullString);
        // \\d* also matches the empty string at each non-digit position, which is why zero-length
        // matches are skipped below. Example: "ab12c3" gets spans on [2,4) and [5,6).
        Pattern pattern = Pattern.compile("\\d*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(fullString);
        while (matcher.find()) {
            int start = matcher.start(0);
            int end = matcher.end(0);
            if (end > start) {
                // The colour string is parsed once per run, so a malformed colour throws only when
                // the text contains a digit. markSize is an absolute size in pixels.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(markColor));
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(markSize);
                builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(absoluteSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
