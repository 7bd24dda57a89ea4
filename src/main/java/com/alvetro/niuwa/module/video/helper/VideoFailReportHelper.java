/*
 * Counts failures of the preferred link and of all fallback links, and sends each kind to
 * analytics once its counter reaches three. A counter grows only when the failing id differs from
 * the last id recorded, so repeated failures of one id count once. The reset methods zero a
 * counter but keep its last id. The reported flags are static, and no shown code clears them, so
 * each event goes out at most once per process.
 */
package com.alvetro.niuwa.module.video.helper;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;

import java.util.HashMap;
import java.util.Map;

public class VideoFailReportHelper {
    private static final String TAG = "VideoFailReportHelper";
    private static final int MAX_FAIL_COUNT = 3;

    private static boolean video_all_fall_back_redirect_fail_reported = false;
    private static boolean video_redirect_fail_reported = false;

    private static VideoFailReportHelper INSTANCE = new VideoFailReportHelper();

    private VideoFailReportHelper() {
    }

    public static VideoFailReportHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VideoFailReportHelper();
        }
        return INSTANCE;
    }

    private int allFallbackFailCounter = 0;
    private int firstFailCounter = 0;

    private String allFailId;

    public void increaseAllFailCounter(String id) {
        // Example: ids a, a, b, a raise the counter to 3 (a, b, a), since only the second a
        // matches the id just before it.
        if (allFailId == null || !allFailId.equals(id)) {
            allFallbackFailCounter++;
            JlglLog.logInfo(TAG, "[increaseAllFailCounter] allFallbackFailCounter = %d", allFallbackFailCounter);
            allFailId = id;
        }
    }

    private String preferFailId;

    public void increaseFirstFailCounter(String resId) {
        JlglLog.logInfo(TAG, "[increaseFirstFailCounter] preferFailId = %s, resId = %s, firstFailCounter = %d", preferFailId, resId, firstFailCounter);
        if (preferFailId == null || !preferFailId.equals(resId)) {
            firstFailCounter++;
            JlglLog.logInfo(TAG, "[increaseFirstFailCounter] firstFailCounter = %d", firstFailCounter);
            preferFailId = resId;
        }

    }

    public void resetFirstFailCounter() {
        JlglLog.logInfo(TAG, "[resetFirstFailCounter] resetFirstFailCounter.");
        // preferFailId is kept, so after a reset the same id does not count again until a
        // different one fails in between.
        firstFailCounter = 0;
    }

    public void resetAllFailCounter() {
        JlglLog.logInfo(TAG, "[resetAllFailCounter] resetAllFailCounter.");
        allFallbackFailCounter = 0;
    }

    public void reportPreferedLinkRedirectFail(String url, int reasonCode) {
        if (!video_redirect_fail_reported) {
            // Example: three distinct failures bring firstFailCounter to 3, so the next call logs
            // the event and sets the flag, which makes every later call a no-op.
            if (firstFailCounter >= MAX_FAIL_COUNT) {
                video_redirect_fail_reported = true;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("URL", url);
                map.put("rspCode", reasonCode);
                AmplitudeTracker.getInstance().logEventWithProperties("Watch Redirect Fail", map);
            }
        }
    }

    public void reportFallBackLinkRedirectFail(String url, int reasonCode) {
        if (!video_all_fall_back_redirect_fail_reported) {
            if (allFallbackFailCounter >= MAX_FAIL_COUNT) {
                video_all_fall_back_redirect_fail_reported = true;
                Map<String, Object> map = new HashMap<String, Object>();
                // The given url is sent under the key "ID", unlike the preferred-link event, which
                // uses "URL".
                map.put("ID", url);
                map.put("rspCode", reasonCode);
                AmplitudeTracker.getInstance().logEventWithProperties("Watch Video Fail", map);
            }
        }
    }

}
