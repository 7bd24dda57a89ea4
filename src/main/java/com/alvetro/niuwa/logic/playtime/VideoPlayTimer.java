/*
 * Keeps one process-wide tally of watching time for the current video, built from segments. start
 * opens a segment, pause or pauseTick folds it into the total, and stop reports a total that lies
 * strictly between 0 and 1,200,000 ms. A report sends a "Watch" analytics event and adds the whole
 * seconds to the stored watch total. For 5 seconds or more it also sends video progress, or queues
 * it when the network is unavailable.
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

public class VideoPlayTimer {

    private static final String TAG = "b";
    private static VideoPlayTimer instance = new VideoPlayTimer();

    /**
     * -1 means no segment is running; since it starts that way, a pause before any start adds
     * nothing.
     */
    long startMillis = -1;
    long totalMillis;
    long lastTickMillis;

    private String videoName;
    private String source;
    private String resourceId;
    private long durationSeconds;
    private boolean paused = false;

    private VideoPlayTimer() {
    }

    public static VideoPlayTimer getInstance() {
        synchronized (VideoPlayTimer.class) {
            if (null == instance) {
                instance = new VideoPlayTimer();
            }
            return instance;
        }
    }

    public void start(String songName, String source, String resourceId) {
        paused = false;
        this.startMillis = System.currentTimeMillis();
        this.videoName = songName;
        this.source = source;
        this.resourceId = resourceId;
    }

    /**
     * Folds time in the same way as pause but leaves paused false. After it, stop alone reports
     * nothing, and the kept time is reported only once start runs again.
     */
    public void pauseTick() {
        if (startMillis == -1) {
            return;
        }
        lastTickMillis = System.currentTimeMillis();
        totalMillis += lastTickMillis - startMillis;
        startMillis = -1;
    }

    public void pause() {
        paused = true;
        if (startMillis == -1) {
            return;
        }
        lastTickMillis = System.currentTimeMillis();
        totalMillis += lastTickMillis - startMillis;
        startMillis = -1;
    }

    public void stop(String resourceId) {
        lastTickMillis = System.currentTimeMillis();
        // Reset first, so getDurationSeconds returns 0 after a stop that reported nothing.
        durationSeconds = 0;

        if (startMillis != -1) {
            totalMillis += lastTickMillis - startMillis;
            if (totalMillis < 1200000L && totalMillis > 0) {
                report(resourceId, totalMillis);
                // -1 keeps the paused branch below from reporting this total a second time.
                totalMillis = -1;
                startMillis = -1;
            }
        }

        // After pause no segment is open, so this branch reports the built-up total; 20 minutes or
        // more is never reported and stays in totalMillis.
        if (paused && totalMillis < 1200000L && totalMillis > 0) {
            report(resourceId, totalMillis);
            totalMillis = -1;
            startMillis = -1;
        }
    }

    public long getDurationSeconds() {
        return this.durationSeconds;
    }

    private void report(String resourceId, long dur) {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        JlglLog.logDebug(TAG, "dur = %d, resourceId = %s, babyId = %s", dur, resourceId, babyId);
        if (dur != -1) {
            Map<String, String> map = new HashMap<>();
            map.put("Video_name", videoName);
            map.put("Source", source);
            MobclickAgent.onEventValue(MyApplication.getContext(), "Watch", map, (int) dur);
        }
        // For example, 7,900 ms gives 7 seconds, enough for a progress report, while 4,999 ms
        // gives 4 and leads only to the event and the stored total.
        durationSeconds = dur / 1000;
        PreferenceHelper.putIntAsync("KEY_WATCH_TOTAL_TIME", (int) durationSeconds + PreferenceHelper.getInt("KEY_WATCH_TOTAL_TIME", 0));
        // The resourceId argument gates the report, but progress goes out under the id passed to
        // start.
        if (!TextUtils.isEmpty(babyId) && !TextUtils.isEmpty(resourceId)) {
            JlglLog.logDebug(TAG, "video dur = %d", durationSeconds);
            if (durationSeconds >= 5) {
                if (NetworkUtil.isNetworkAvailable()) {
                    ProgressReporter.getInstance().reportProgress(this.resourceId,
                            "videos", durationSeconds);
                } else if (!TextUtils.isEmpty(this.resourceId) && !TextUtils.isEmpty(babyId)) {
                    BulkProgressStore.getInstance().addRecord(babyId,
                            "videos", this.resourceId, durationSeconds, System.currentTimeMillis() + "");
                }
            }
        }
    }
}
