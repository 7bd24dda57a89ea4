/*
 * Builds image file names by adding a suffix chosen by a state string.
 */
package com.alvetro.niuwa.common.util.xutils.util;

public class ImageStateUtil {
    public final static String STATE_CURRENT = "current";
    public final static String STATE_LOCKED = "locked";
    public final static String STATE_COMPLETED = "completed";


    public static String appendSuffix(String name, String state) {
        // With "star" and STATE_LOCKED this returns "star_lock.png".
        name += getSuffix(state);
        return name;
    }

    public static String getSuffix(String state) {
        // A String switch compares with equals. Any state other than the three constants falls
        // through to "", which leaves the name unchanged.
        switch (state) {
            case STATE_CURRENT:
                return ".png";
            case STATE_LOCKED:
                return "_lock.png";
            case STATE_COMPLETED:
                return "_comp.png";
        }
        return "";
    }
}
