/*
 * Static helpers that shape values for analytics properties: ID suffixes, capitalized booleans,
 * bundle-type labels and "NA" placeholders for missing values.
 */
package com.alvetro.niuwa.logic.analytics;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class EventUtils {
    public static boolean isSuperOrSc(String t) {
        return "SUPER".equals(t) || "SC".equals(t);
    }

    /**
     * 在 id 最后一个字符前插入 "sub0"，已包含 "sub" 时原样返回
     */
    public static String addSubSuffix(String bookId) {
        // Example: "book7" has no "sub", so it becomes "book" + "sub0" + "7" = "booksub07". An
        // empty id makes substring(0, -1) throw, and a null id throws as well; both are caught and
        // null is returned.
        try {
            if (!bookId.contains("sub")) {
                return bookId.substring(0, bookId.length() - 1) + "sub0" +
                        bookId.substring(bookId.length() - 1);
            }
            return bookId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String booleanToString(boolean b) {
        try {
            String s = String.valueOf(b);
            // true gives "True" and false gives "False".
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String mapBundleType(String cat) {
        if ("roadmapbundle".equals(cat)) {
            return "Bundle";
        }
        if ("ixbundle".equals(cat)) {
            return "IXBundle";
        }
        if ("wmlbundle".equals(cat)) {
            return "WMLBundle";
        }
        if ("normal".equals(cat)) {
            return "General";
        }
        // Unknown non-empty categories pass through unchanged; null or empty becomes "NA".
        return TextUtils.isEmpty(cat) ? "NA" : cat;
    }

    public static String intToString(int value) {
        // -1 marks a missing value and becomes "NA".
        return value == -1 ? "NA" : String.valueOf(value);
    }

    public static String testPlanName(String name) {
        return "TestPlan_" + name;
    }

    public static String formatAmount(long value) {
        // Formats with two decimals, so 2 becomes "2.00".
        return new DecimalFormat("0.00").format(value);
    }


    public static String orNA(String s) {
        return TextUtils.isEmpty(s) ? "NA" : s;
    }
}
