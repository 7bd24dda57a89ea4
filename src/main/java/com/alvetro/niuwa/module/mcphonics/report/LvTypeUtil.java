/*
 * Tests level codes: one prefix check for any code that starts with "B", and exact matches for
 * specific MC and phonics codes.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.text.TextUtils;

public class LvTypeUtil {

    public static boolean isBXMC(String lv) {
        // A null or empty value gives false. "B1MC" and "B2MC" both pass, as does any other code
        // beginning with "B".
        return !TextUtils.isEmpty(lv) && lv.startsWith("B");
    }

    //b1
    public static boolean isB1MC(String lv) {
        // Calling equals on the constant makes a null argument simply give false.
        return "B1MC".equals(lv);
    }

    //b2
    public static boolean isB2MC(String lv) {
        return "B2MC".equals(lv);
    }

    //phonics1
    public static boolean isL1PH(String lv) {
        return "L1PH".equals(lv);
    }

    //phonics2
    public static boolean isL2PH(String lv) {
        return "L2PH".equals(lv);
    }

    //phonics4
    public static boolean isL4PH(String lv) {
        return "L4PH".equals(lv);
    }
}
