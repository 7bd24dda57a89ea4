/*
 * Tracks a daily video watching budget kept in preferences. ctrlTime is in minutes and
 * curTimeRecord counts seconds watched on the day of lastRecordTs. Day changes are found by
 * comparing yyyy-MM-dd strings in the default time zone. recordWatchTime adds seconds or restarts
 * the count on a new day, resetIfNewDay clears the count, and isLimitReached compares the count
 * with the budget. checkBreakTime moves a stored budget of 25, 35, 45 or 55 minutes up by 5 and
 * then refreshes state. overrideFlag is kept in memory only.
 */
package com.alvetro.niuwa.logic.timelimit;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class VideoTimeControl {
    private static final String TAG = "b";
    public static final String[] timeLabels = {"5分钟", "10分钟", "15分钟", "20分钟", "30分钟", "40分钟", "50分钟", "60分钟"};
    public static final int[] minuteValues = {5, 10, 15, 20, 30, 40, 50, 60};
    /**
     * Parallel to limitValues; index 0 pairs the "not set" label with value 0.
     */
    public static final String[] limitLabels = {"未设置", "5分钟", "10分钟", "15分钟", "20分钟", "30分钟", "40分钟", "50分钟", "60分钟"};
    public static final int[] limitValues = {0, 5, 10, 15, 20, 30, 40, 50, 60};
    /**
     * Must stay sorted ascending because checkBreakTime searches it with Arrays.binarySearch.
     */
    private static final int[] breakMinutes = {25, 35, 45, 55};
    private boolean limitOn;
    /**
     * Seconds watched on the day of lastRecordTs.
     */
    private int curTimeRecord;
    private int ctrlTime;
    private long lastRecordTs;
    private boolean overrideFlag;

    private static VideoTimeControl instance = new VideoTimeControl();

    private VideoTimeControl() {
    }

    public static VideoTimeControl getInstance() {
        return instance;
    }

    public void checkBreakTime() {
        synchronized (TAG) {
            int toCheck = getCtrlTime();
            // A non-negative index means an exact match, e.g. 35 becomes 40; values not in
            // breakMinutes, such as 30, are left alone.
            int idx = Arrays.binarySearch(breakMinutes, toCheck);
            if (idx >= 0) {
                toCheck += 5;
                setCtrlTime(toCheck);
            }

            // resetIfNewDay reads lastRecordTs from the field, so the preferences must be loaded
            // first.
            loadPrefs();
            resetIfNewDay();
        }
    }

    public void addWatchTime(long deltaSec) {
        if (isLimitOn()) {
            // Narrows the long seconds value to int before adding.
            recordWatchTime((int) deltaSec);
        }
    }

    public void recordWatchTime(int deltaSec) {
        synchronized (TAG) {
            long currentTs = System.currentTimeMillis();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            String todayStr = fmt.format(currentTs);

            // load prefs
            loadPrefs();
            String lastRecordTsStr = fmt.format(lastRecordTs);
            // lastRecordTs defaults to 0, which formats to a day long past, so the first record
            // ever takes the new-day branch.
            if (todayStr != null && todayStr.equalsIgnoreCase(lastRecordTsStr)) {
                curTimeRecord += deltaSec;
                PreferenceHelper.putIntSync("PREFS_KEY_VIDEO_CUR_TIME_RECORD", curTimeRecord);
                JlglLog.logVerbose(TAG, "[write] same day");
            } else {
                // On a new day the count restarts at this delta instead of adding to yesterday's
                // total.
                curTimeRecord = deltaSec;
                PreferenceHelper.putIntSync("PREFS_KEY_VIDEO_CUR_TIME_RECORD", curTimeRecord);
                JlglLog.logVerbose(TAG, "[write] other day");
            }
            JlglLog.logVerbose(TAG, "[write] videoCurTimeRecord = %d", curTimeRecord);
            lastRecordTs = currentTs;
            PreferenceHelper.putLongSync("PREFS_KEY_VIDEO_RECORD_LST_TS", currentTs);
        }
    }

    /**
     * Moves the last-record timestamp to now without changing the count, so a later call on the
     * same day keeps adding to it.
     */
    public void markRecordTimestamp() {
        synchronized (TAG) {
            PreferenceHelper.putLongSync("PREFS_KEY_VIDEO_RECORD_LST_TS", System.currentTimeMillis());
        }
    }

    /**
     * Clears the count but leaves lastRecordTs unchanged; it uses whatever value the field
     * currently holds.
     */
    public void resetIfNewDay() {
        long curTs = System.currentTimeMillis();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        String curTsStr = fmt.format(curTs);
        String lastTsStr = fmt.format(lastRecordTs);
        JlglLog.logInfo(TAG, "curTsStr-->" + curTsStr + ",lastTsStr-->" + lastTsStr);
        if (curTsStr != null && !curTsStr.equalsIgnoreCase(lastTsStr)) {
            curTimeRecord = 0;
            PreferenceHelper.putIntSync("PREFS_KEY_VIDEO_CUR_TIME_RECORD", curTimeRecord);
            JlglLog.logVerbose(TAG, "[write] other day");
        }
    }

    public void setCtrlTime(int minute) {
        synchronized (TAG) {
            ctrlTime = minute;
            PreferenceHelper.putIntSync("PREFS_KEY_VIDEO_CTRL_TIME", minute);
        }
    }

    public boolean isLimitOn() {
        limitOn = PreferenceHelper.getBoolean("PREFS_KEY_IS_VIDEO_CTRL_TIME_ON", false);
        return limitOn;
    }

    public void setLimitOn(boolean on) {
        synchronized (TAG) {
            limitOn = on;
            PreferenceHelper.putBooleanSync("PREFS_KEY_IS_VIDEO_CTRL_TIME_ON", limitOn);
        }
    }

    public boolean isLimitReached() {
        synchronized (TAG) {
            loadPrefs();
            JlglLog.logVerbose(TAG, "[isLimitReached] on = %b", limitOn);
            if (!limitOn) {
                return false;
            } else if (ctrlTime <= 0) {
                return false;
            } else {
                JlglLog.logVerbose(TAG, "[isLimitReached] videoCurTimeRecord = %d", curTimeRecord);
                JlglLog.logVerbose(TAG, "[isLimitReached] videoCtrlTime = %d ", ctrlTime * 60);
                // Minutes become seconds, e.g. 15 gives 900; 900 or more watched seconds means the
                // limit is reached.
                if (curTimeRecord < ctrlTime * 60) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    public int getCtrlTime() {
        // Defaults to minuteValues[2], 15 minutes.
        ctrlTime = PreferenceHelper.getInt("PREFS_KEY_VIDEO_CTRL_TIME", minuteValues[2]);
        JlglLog.logVerbose(TAG, "[videoCtrlTime] videoCtrlTime = %d", ctrlTime);
        return ctrlTime;
    }

    public String getCtrlTimeLabel() {
        int value = getCtrlTime();
        for (int i = 0; i < minuteValues.length; i++) {
            if (value == minuteValues[i]) {
                return timeLabels[i];
            }
        }
        // An unmatched value shows the second label, "10分钟", rather than the 15-minute default.
        return timeLabels[1];
    }

    public String getCtrlTimeOptionLabel() {
        // When the limit is off, or the value is unmatched, the "not set" label is returned.
        if (isLimitOn()) {
            int value = getCtrlTime();
            for (int i = 0; i < limitValues.length; i++) {
                if (value == limitValues[i]) {
                    return limitLabels[i];
                }
            }
        }
        return limitLabels[0];
    }


    private void loadPrefs() {
        getCtrlTime();
        curTimeRecord = PreferenceHelper.getInt("PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0);
        lastRecordTs = PreferenceHelper.getLong("PREFS_KEY_VIDEO_RECORD_LST_TS", 0l);
        limitOn = PreferenceHelper.getBoolean("PREFS_KEY_IS_VIDEO_CTRL_TIME_ON", false);
    }

    /**
     * Not written to preferences, so it resets with the process.
     */
    public void setOverride(boolean b) {
        overrideFlag = b;
    }

    public boolean isOverride() {
        return overrideFlag;
    }
}
