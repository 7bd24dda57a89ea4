/*
 * Shows text in a TextView with one range colored #2FC989. from is inclusive and to is exclusive,
 * so "Hello World" with 6 and 11 colors "World". Out-of-range indices make setSpan throw.
 */
package com.alvetro.niuwa.common.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextHighlighter {

    public static void setColoredText(String text, TextView tv, int from, int to) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2FC989")), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable);
    }

}
