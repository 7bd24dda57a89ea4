/*
 * Enforces a listening time budget whose state lives in preferences, so it carries across
 * restarts. The stored start timestamp encodes the mode: -1 means control is off, 0 means on but
 * paused, and a positive value means running since that epoch millisecond. curTimeRecord holds
 * milliseconds already used across earlier pauses. Most public methods reload fields from
 * preferences before acting. setTimeControlOn starts or stops the budget, pauseTimer and
 * resumeTimer bank elapsed time, and getRemainTime and isTimeUp turn it into whole seconds left.
 */
package com.alvetro.niuwa.logic.timelimit;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;

import java.util.HashMap;
import java.util.Map;

public class AudioTimeControl {
    /**
     * Serves both as the log tag and as the shared lock for the synchronized blocks.
     */
    private static final String TAG = "a";
    /**
     * Parallel to minuteValues: index i of one matches index i of the other.
     */
    public static final String[] timeLabels = {"5分钟", "10分钟", "15分钟", "20分钟", "30分钟", "40分钟", "50分钟", "60分钟"};
    public static final int[] minuteValues = {5, 10, 15, 20, 30, 40, 50, 60};
    private boolean ctrlActive; // 控制开关
    /**
     * -1 off, 0 paused, otherwise the epoch millis when the current running span began.
     */
    private long onTimestamp;
    private int ctrlTime;
    /**
     * Milliseconds of listening banked from finished spans, not seconds.
     */
    private int curTimeRecord;
    private static AudioTimeControl instance = new AudioTimeControl();

    private AudioTimeControl() {
    }

    public static AudioTimeControl getInstance() {
        return instance;
    }

    public void reload() {
        synchronized (TAG) {
            loadPrefs();
        }
    }

    public void pauseTimer() {
        // Banks time only while running and not already paused; e.g. onTimestamp 1000 and now
        // 61000 adds 60000 ms, then 0 marks the paused state.
        if (isTimerRunning() && (onTimestamp > 0)) {
            long current = System.currentTimeMillis();
            curTimeRecord += current - onTimestamp;
            onTimestamp = 0;
            PreferenceHelper.putLongSync("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", onTimestamp);
            PreferenceHelper.putIntAsync("PREFS_KEY_AUDIO_CUR_TIME_RECORD", curTimeRecord);
        }
    }

    public void resumeTimer() {
        loadPrefs();
        // Resumes only from the paused state, so a -1 (off) value stays off.
        if (isTimerRunning() && (onTimestamp == 0)) {
            onTimestamp = System.currentTimeMillis();
            PreferenceHelper.putLongSync("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", onTimestamp);
        }
    }

    public int getCtrlTime() {
        // Falls back to minuteValues[1], 10 minutes, when nothing is stored.
        ctrlTime = PreferenceHelper.getInt("PREFS_KEY_AUDIO_CTRL_TIME", minuteValues[1]);
        JlglLog.logVerbose(TAG, "[audioCtrlTime] audioCtrlTime = %d", ctrlTime);
        return ctrlTime;
    }

    public void setCtrlTime(int minute) {
        synchronized (TAG) {
            ctrlTime = minute;
            PreferenceHelper.putIntSync("PREFS_KEY_AUDIO_CTRL_TIME", minute);
        }
    }

    public String getTimeLabel() {
        int time = getCtrlTime();
        for (int i = 0; i < minuteValues.length; i++) {
            if (time == minuteValues[i]) {
                return timeLabels[i];
            }
        }
        // A stored value outside minuteValues shows the first label.
        return timeLabels[0];
    }

    /**
     * Returns seconds. Off gives the full budget, e.g. 10 minutes gives 600. Paused gives budget
     * minus banked time, e.g. 600000 - 150000 = 450000 ms, so 450. Running also subtracts the
     * current span. Results are clamped at 0.
     */
    public int getRemainTime() {
        loadPrefs();
        if (onTimestamp < 0) {
            return getCtrlTime() * 60;
        } else if (onTimestamp == 0) {
            int remainMillis = ctrlTime * 60 * 1000 - curTimeRecord;
            return remainMillis <= 0 ? 0 : remainMillis / 1000;
        } else {
            long currentTime = System.currentTimeMillis();
            int remainMillis = (int) (ctrlTime * 60 * 1000 - (curTimeRecord + (currentTime - onTimestamp)));
            return remainMillis <= 0 ? 0 : remainMillis / 1000;
        }
    }

    public boolean isTimerRunning() {
        // Reloads onTimestamp and refreshes ctrlActive as a side effect, which pauseTimer and
        // resumeTimer depend on.
        onTimestamp = PreferenceHelper.getLong("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", -1L);
        ctrlActive = onTimestamp != -1;
        return ctrlActive;
    }

    public void setTimeControlOn(boolean on) {
        synchronized (TAG) {
            // ctrlActive still holds the state from before this call, so only a switch from off to
            // on clears the banked time.
            if (!ctrlActive && on) {
                curTimeRecord = 0;
                PreferenceHelper.putIntAsync("PREFS_KEY_AUDIO_CUR_TIME_RECORD", curTimeRecord);
            }

            Map<String, Object> props = new HashMap<>();
            if (on) {
                // Turning on always starts a running span, even if the timer was paused.
                onTimestamp = System.currentTimeMillis();
                props.put("Value", getCtrlTime());
            } else {
                onTimestamp = -1;
                props.put("Value", "unlimited");
            }

            // The analytics event fires only when the on/off state actually changes.
            if ((!ctrlActive && on) || (ctrlActive && !on)) {
                AmplitudeTracker.getInstance().logEventWithProperties("Listen Time Control", props);
            }
            PreferenceHelper.putLongSync("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", onTimestamp);
            ctrlActive = on;
        }
    }

    public boolean isTimeUp() {
        synchronized (TAG) {
            // Each getRemainTime call reloads preferences, so the logged value and the returned
            // check are computed separately.
            JlglLog.logInfo(TAG, "audio," + "getRemainTime-->" + getRemainTime());
            return getRemainTime() <= 0;
        }
    }

    /**
     * Refreshes every field from preferences; ctrlActive is derived from the timestamp just as in
     * isTimerRunning.
     */
    private void loadPrefs() {
        getCtrlTime();
        curTimeRecord = PreferenceHelper.getInt("PREFS_KEY_AUDIO_CUR_TIME_RECORD", 0);
        onTimestamp = PreferenceHelper.getLong("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", -1L);
        ctrlActive = onTimestamp != -1;
    }
}
