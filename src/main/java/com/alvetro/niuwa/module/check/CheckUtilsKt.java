/*
 * Translates a check-in state string into an icon drawable and into an event label. Both methods
 * branch identically on the four known states, and a null or unrecognized state falls back to the
 * same result as "unjoin": icon_daka_1 and "NonTask".
 */
package com.alvetro.niuwa.module.check;

import com.alvetro.niuwa.R;

/**
 * @file CheckUtils
 *
 */

public final class CheckUtilsKt {
    public static final int getStateRes(String state) {
        if (state != null) {
            // The hashCode switch narrows the input to one candidate and equals confirms it, so
            // another string with a colliding hash still falls through to the default.
            switch (state.hashCode()) {
                case -1867169789:
                    if (state.equals("success")) {
    return R.drawable.icon_daka_4;
}
                    break;
                case 742313895:
                    if (state.equals("checked")) {
    return R.drawable.icon_daka_3;
}
                    break;
                case -840501437:
                    if (state.equals("unjoin")) {
    return R.drawable.icon_daka_1;
}
                    break;
                case -1840852242:
                    if (state.equals("unchecked")) {
    return R.drawable.icon_daka_2;
}
                    break;
            }
        }
        // Null, unknown and "unjoin" states all share icon_daka_1.
        return R.drawable.icon_daka_1;
    }

    public static final String getAmplitudeState(String state) {
        if (state != null) {
            switch (state.hashCode()) {
                case -1867169789:
                    if (state.equals("success")) {
    return "GetGift";
}
                    break;
                case 742313895:
                    if (state.equals("checked")) {
    return "HasCheckIn";
}
                    break;
                case -840501437:
                    if (state.equals("unjoin")) {
    return "NonTask";
}
                    break;
                case -1840852242:
                    if (state.equals("unchecked")) {
    return "NotCheckIn";
}
                    break;
            }
        }
        // Null or unknown states report "NonTask", the same as "unjoin".
        return "NonTask";
    }
}
