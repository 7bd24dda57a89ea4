/*
 * Maps a game resource type string to a background color resource id.
 */
package com.alvetro.niuwa.module.game;

import com.alvetro.niuwa.R;

public class GameUtil {
    public static int getBgColorByType(String resType) {
        // drag, tap and any unknown type share dragGameColor, while listen, read and point share
        // color_60D0EA. A switch on a null String throws NullPointerException.
        switch(resType) {
            case "drag":
                return R.color.dragGameColor;
            case "tap":
                return R.color.dragGameColor;
            case "speak":
                return R.color.speakGameColor;
            case "write":
                return R.color.writeGameColor;
            case "listen":
                return R.color.color_60D0EA;
            case "read":
                return R.color.color_60D0EA;
            case "point":
                return R.color.color_60D0EA;
            default:
                return R.color.dragGameColor;
        }
    }
}
