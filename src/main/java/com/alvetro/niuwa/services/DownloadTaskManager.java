/*
 * Runs one DownloadTask per _id and keeps four pieces of shared state under this object's monitor:
 * the tasks map, each id's remark, the set of paused ids and the started flag. addTask stores and
 * executes a task. pause cancels it and marks its id paused. resume and start replace each paused
 * task with a new one built from its fields and execute that. The tasks report back through the
 * DownloadListener methods, which broadcast progress and forget the id when a task completes or
 * fails.
 */
package com.alvetro.niuwa.services;

import android.content.Context;
import android.content.Intent;

import com.alvetro.log.JlglLog;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Runs DownloadService's downloads, one DownloadTask per _id, and broadcasts each step with the
 * action DownloadService.SERVICE_ACTION and the extras DownloadReceiver reads: "type" 6 added,
 * 0 progress, 1 complete, 9 error, 7 stopped. A task stays known (hasTask) from addTask until it
 * completes, fails or is removed; a paused one stays known and resume or start runs it again.
 */
public class DownloadTaskManager implements DownloadListener {
    private static final String TAG = "DownloadTaskManager";
    /**
     * Passed as the retry count to every task newTask builds.
     */
    public static final int MAX_RETRIES = 100;

    private final Context context;
    /**
     * Insertion order makes find return the earliest-added task when two ids share a URL.
     */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private final Map<String, String> remarks = new LinkedHashMap<>();
    /**
     * Holds only ids that are also in tasks, because forget and reset clear both together.
     */
    private final Set<String> paused = new HashSet<>();
    private boolean started;

    public DownloadTaskManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** Runs every paused task again. */
    public synchronized void start() {
        started = true;
        // Iterates over a copy because run removes ids from paused, and removing from the set
        // while iterating it directly would throw ConcurrentModificationException.
        for (String id : new ArrayList<>(paused)) {
            run(tasks.get(id));
        }
    }

    public void refresh() {
        start();
    }

    public synchronized boolean hasTask(String _id) {
        return tasks.containsKey(_id);
    }

    public synchronized void addTask(String _id, String url, String path, int downloadType, String fileName, String remark) {
        DownloadTask task = newTask(_id, url, path, downloadType, fileName);
        // On a malformed URL nothing is stored or broadcast; newTask has already logged it.
        if (task == null) {
            return;
        }
        // An id that is already present gets its entry replaced, so a later onError from the old
        // task fails the identity check and is dropped.
        tasks.put(_id, task);
        remarks.put(_id, remark);
        started = true;
        // The remark must be stored before this call, because event reads it from remarks.
        Intent added = event(6, task);
        added.putExtra("is_paused", false);
        context.sendBroadcast(added);
        task.execute();
    }

    public synchronized void pause(String url) {
        DownloadTask task = find(url);
        // add returns false for an id that is already paused, so a second pause neither cancels
        // again nor broadcasts again.
        if (task != null && paused.add(task.getId())) {
            task.cancel(true);
            context.sendBroadcast(event(7, task));
        }
    }

    public synchronized void resume(String url) {
        DownloadTask task = find(url);
        // Running tasks and unknown URLs are ignored; only a paused task is restarted.
        if (task != null && paused.contains(task.getId())) {
            run(task);
        }
    }

    public synchronized void remove(String url) {
        DownloadTask task = find(url);
        if (task != null) {
            task.cancel(true);
            // The monitor is held here, so the cancelled task's onError finds the id already gone
            // and sends no error broadcast.
            forget(task.getId());
            // The event is built after forget, so its remark extra is null.
            context.sendBroadcast(event(7, task));
        }
    }

    /** Stops and forgets every task. */
    public synchronized void reset() {
        // reset sends no broadcasts.
        for (DownloadTask task : tasks.values()) {
            task.cancel(true);
        }
        tasks.clear();
        remarks.clear();
        paused.clear();
        started = false;
    }

    /** Tells the receivers that the download the intent names has stopped. */
    public void handleIntent(Intent intent) {
        Intent stopped = new Intent(DownloadService.SERVICE_ACTION);
        stopped.putExtra("type", 7);
        stopped.putExtra("_id", intent.getStringExtra("_id"));
        stopped.putExtra("url", intent.getStringExtra("url"));
        // Defaults to -1 when the incoming intent has no download_type. No task state is touched
        // and no remark is sent.
        stopped.putExtra("download_type", intent.getIntExtra("download_type", -1));
        context.sendBroadcast(stopped);
    }

    @Override
    public void onStart(DownloadTask task) {
        JlglLog.logDebug(TAG, "[onStart] id = %s", task.getId());
    }

    @Override
    public void onUpdate(DownloadTask task) {
        Intent progress = event(0, task);
        progress.putExtra("process_progress", task.getPercent());
        context.sendBroadcast(progress);
    }

    @Override
    public void onComplete(DownloadTask task) {
        Intent complete = event(1, task);
        complete.putExtra("full_path", task.getFilePath());
        // The event is built before forget so it still carries the remark, and hasTask is already
        // false by the time receivers hear of completion.
        forget(task.getId());
        context.sendBroadcast(complete);
    }

    @Override
    public void onError(DownloadTask task, Throwable error, int errorCode) {
        // The check runs under the monitor because pause, remove and run change tasks and paused
        // under it; the broadcast is then sent outside the lock.
        synchronized (this) {
            // a paused task ends through cancel, which is no failure
            if (tasks.get(task.getId()) != task || paused.contains(task.getId())) {
                return;
            }
        }
        Intent failed = event(9, task);
        failed.putExtra("error_code", errorCode);
        forget(task.getId());
        context.sendBroadcast(failed);
    }

    private void run(DownloadTask old) {
        // The retry count of the new task starts again at MAX_RETRIES.
        DownloadTask task = newTask(old.getId(), old.getUrl(), old.getSavePath(), old.getDownloadType(), old.getFileName());
        if (task != null) {
            // If the URL no longer parses, the id stays paused and the old task stays in tasks.
            paused.remove(old.getId());
            tasks.put(old.getId(), task);
            task.execute();
        }
    }

    /**
     * Returns null on a malformed URL; the log tag reads addTask even when the call comes from
     * run.
     */
    private DownloadTask newTask(String _id, String url, String path, int downloadType, String fileName) {
        try {
            return new DownloadTask(context, _id, url, path, this, downloadType, fileName, MAX_RETRIES, null,
                    false, DownloadTask.UNSET_INT, DownloadTask.UNSET_INT);
        } catch (MalformedURLException e) {
            JlglLog.logErrorWithThrowable(TAG, "[addTask] bad url " + url, e);
            return null;
        }
    }

    private synchronized DownloadTask find(String url) {
        for (DownloadTask task : tasks.values()) {
            // A null url argument throws NullPointerException here.
            if (url.equals(task.getUrl())) {
                return task;
            }
        }
        return null;
    }

    private synchronized void forget(String _id) {
        tasks.remove(_id);
        remarks.remove(_id);
        paused.remove(_id);
    }

    /**
     * Synchronized because it reads remarks, which the other methods change under the monitor.
     */
    private synchronized Intent event(int type, DownloadTask task) {
        Intent intent = new Intent(DownloadService.SERVICE_ACTION);
        intent.putExtra("type", type);
        intent.putExtra("_id", task.getId());
        intent.putExtra("url", task.getUrl());
        intent.putExtra("download_type", task.getDownloadType());
        intent.putExtra("remark", remarks.get(task.getId()));
        return intent;
    }
}
