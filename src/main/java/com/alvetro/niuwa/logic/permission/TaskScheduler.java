package com.alvetro.niuwa.logic.permission;

import java.util.concurrent.Future;

/**
 * Holds the one background task that may run beside a download; a download stops it first.
 */
public class TaskScheduler {

    private Future<?> runningTask;

    public synchronized boolean hasRunningTask() {
        return runningTask != null && !runningTask.isDone();
    }

    public synchronized void stopRunningTask() {
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
    }

    public static class SchedulerProvider {
        private static final TaskScheduler scheduler = new TaskScheduler();

        public static TaskScheduler getScheduler() {
            return scheduler;
        }
    }
}
