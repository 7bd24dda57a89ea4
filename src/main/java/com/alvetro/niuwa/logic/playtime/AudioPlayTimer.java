/*
 * Keeps one process-wide tally of listening time for the current track. start opens a timed
 * segment, pause folds it into the total, and stop closes any open segment and reports the total
 * when it lies strictly between 0 and 1,200,000 ms (20 minutes). A report sends an analytics event
 * and adds the whole seconds to a stored listening total. For 5 seconds or more it also sends
 * progress, or stores it for later when the network is unavailable.
 */
package com.alvetro.niuwa.logic.playtime;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.request.ProgressReporter;
import com.alvetro.niuwa.logic.progress.BulkProgressStore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AudioPlayTimer {

    private static final String TAG = "a";
    private static AudioPlayTimer instance = new AudioPlayTimer();

    /**
     * A startMillis of -1 means no segment is running; totalMillis sums the closed segments in
     * milliseconds.
     */
    long startMillis;
    long totalMillis;
    long lastTickMillis;

    private String songName;
    private String source;
    private String resourceId;
    private long durationSeconds;
    private boolean paused = false;

    private AudioPlayTimer() {
    }

    public static AudioPlayTimer getInstance() {
        synchronized (AudioPlayTimer.class) {
            if (null == instance) {
                instance = new AudioPlayTimer();
            }
            return instance;
        }
    }

    public void reset() {
        // Leaves totalMillis at -1, the same value stop leaves after a report.
        startMillis = -1;
        lastTickMillis = -1;
        totalMillis = -1;
    }

    public void start(String name, String source, String resourceId) {
        paused = false;
        // totalMillis is left alone, so segments separated by pause add up until the next report.
        startMillis = System.currentTimeMillis();
        this.songName = name;
        this.source = source;
        this.resourceId = resourceId;
        JlglLog.logDebug(TAG, " [setStart] start = %d", startMillis);
    }

    public void pause() {
        paused = true;
        if (startMillis == -1) {
            return;
        }
        lastTickMillis = System.currentTimeMillis();
        // For example, a start at 1,000 and a pause at 61,000 add 60,000 ms.
        totalMillis += lastTickMillis - startMillis;
        startMillis = -1;
        JlglLog.logDebug(TAG, " [setPause] total = %d", totalMillis);
    }

    public void stop(String resourceId) {
        // Cleared first, so getDurationSeconds gives 0 after a stop that did not report.
        durationSeconds = 0;
        lastTickMillis = System.currentTimeMillis();
        if (startMillis != -1) {
            totalMillis += lastTickMillis - startMillis;

            // Totals of 20 minutes or more are not reported and stay in totalMillis.
            if (totalMillis < 1200000L && totalMillis > 0) {
                JlglLog.logDebug(TAG, " [setEndAndReport] total = %d", totalMillis);
                report(resourceId, totalMillis);
                // Setting -1 here stops the paused branch below from reporting the same time
                // again.
                totalMillis = -1;
                startMillis = -1;
            }
        }

        // Covers a stop that follows pause, when no segment is open but time has built up.
        if (paused && totalMillis < 1200000L && totalMillis > 0) {
            JlglLog.logDebug(TAG, " [setEndAndReport] total = %d", totalMillis);
            report(resourceId, totalMillis);
            totalMillis = -1;
            startMillis = -1;
        }
    }

    public long getDurationSeconds() {
        return this.durationSeconds;
    }

    private void report(String resourceId, long dur) {
        String babyIdint = UserManager.getInstance().getCurrentBabyId();
        JlglLog.logDebug(TAG, "dur = %d, resourceId = %s, babyId = %s", dur, resourceId, babyIdint);
        if (dur != -1) {
            Map<String, String> map = new HashMap<>();
            map.put("Song_name", songName);
            map.put("Source", source);
            // The event value is the duration in milliseconds, cast to int.
            MobclickAgent.onEventValue(MyApplication.getContext(), "Listen", map, (int) dur);
        }
        // Whole seconds: 65,400 ms gives 65, which is added to the stored listening total.
        durationSeconds = dur / 1000;
        PreferenceHelper.putIntAsync("KEY_LISTEN_TOTAL_TIME", (int) durationSeconds + PreferenceHelper.getInt("KEY_LISTEN_TOTAL_TIME", 0));
        // The resourceId argument only gates this step; progress is sent or stored under the id
        // given to start.
        if (!TextUtils.isEmpty(babyIdint) && durationSeconds != -1 && !TextUtils.isEmpty(resourceId)) {
            JlglLog.logDebug(TAG, "audio dur = %d", durationSeconds);
            if (durationSeconds >= 5) {
                if (NetworkUtil.isNetworkAvailable()) {
                    ProgressReporter.getInstance().reportProgress(this.resourceId,
                            "audios", durationSeconds);
                } else if (!TextUtils.isEmpty(this.resourceId) && !TextUtils.isEmpty(babyIdint)) {
                    BulkProgressStore.getInstance().addRecord(babyIdint,
                            "audios", this.resourceId, durationSeconds, System.currentTimeMillis() + "");
                }
            }
        }
    }
}
