/*
 * Measures elapsed wall-clock milliseconds for named launch phases through shared static state.
 * markStart records the time under a key, and stopTiming returns the gap and forgets that key, so
 * each start is consumed by one stop. Calling markStart again overwrites the previous start.
 */
package com.alvetro.niuwa.logic.launch;

import java.util.HashMap;

public class LaunchTimer {

    public static final String COLD_START_KEY = "cold_start";
    public static final String HOT_START_KEY = "hot_start";
    public static final String SPLASH_KEY = "splash";

    public static long lastColdStartTime = 0l;
    public static long lastHotStartTime = 0l;

    private static HashMap<String, Long> startTimes = new HashMap<>();

    /**
     * start timing
     */
    public static void markStart(String key) {
        long startTime = System.currentTimeMillis();
        startTimes.put(key, startTime);
    }

    /**
     * stop timing
     */
    public static long stopTiming(String key) {
        long endTime = System.currentTimeMillis();
        Long startTime = startTimes.get(key);
        // Returns -1 when no start was marked, or when it was already stopped or cancelled.
        if (startTime == null) return -1;

        startTimes.remove(key);
        return endTime - startTime;
    }

    /**
     * cancel timing
     */
    public static void cancelTiming(String key) {
        startTimes.remove(key);
    }

    /**
     * Clears only the three known keys, and zeroes the last cold and hot start times.
     */
    public static void reset() {
        cancelTiming(HOT_START_KEY);
        cancelTiming(COLD_START_KEY);
        cancelTiming(SPLASH_KEY);
        lastColdStartTime = 0;
        lastHotStartTime = 0;
    }
}
