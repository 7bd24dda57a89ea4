package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.text.TextUtils;

/**
 * How long the child may take to read a sentence aloud before recording stops: a few seconds to
 * start plus one second per word.
 */
public class TimeOutUtil {
    private static final int BASE_MS = 3000;
    private static final int PER_WORD_MS = 1000;

    public static int getMaxTime(String sentence) {
        if (TextUtils.isEmpty(sentence)) {
            return BASE_MS + PER_WORD_MS;
        }
        return BASE_MS + PER_WORD_MS * sentence.trim().split("\\s+").length;
    }
}
