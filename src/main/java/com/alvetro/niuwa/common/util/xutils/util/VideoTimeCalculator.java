/*
 * Returns the whole minutes of video time left, taking the limit from VideoTimeControl and the
 * elapsed seconds stored in preferences, which default to 0.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.timelimit.VideoTimeControl;

public class VideoTimeCalculator {

    public static int getRemainingVideoMinutes() {
        int curTime = PreferenceHelper.getInt("PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0);
        int videoLimit = VideoTimeControl.getInstance().getCtrlTime();
        // Example: a limit of 30 with 125 stored seconds gives 1800 - 125 ≥ 0, then 30 - 125/60 =
        // 30 - 2 = 28; with 1850 seconds it returns 0.
        if (videoLimit * 60/* seconds */ - curTime < 0)
                return 0;

        return videoLimit - curTime / 60;
    }
}
