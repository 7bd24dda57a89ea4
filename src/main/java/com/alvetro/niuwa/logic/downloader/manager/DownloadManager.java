/*
 * Keeps one shared manager that starts one DownloadTask per URL into a given folder and passes
 * each task's start, completion and error to a DownloadTaskListener, keyed by that URL. Progress
 * updates are not passed on. A map of running tasks, guarded by the instance lock, stops a second
 * download of the same URL and lets cancel find the task. A task leaves the map when it completes,
 * fails or is cancelled.
 */
package com.alvetro.niuwa.logic.downloader.manager;

import android.content.Context;

import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.downloader.listener.DownloadTaskListener;
import com.alvetro.niuwa.services.DownloadListener;
import com.alvetro.niuwa.services.DownloadTask;
import com.alvetro.niuwa.services.DownloadTaskManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads small files (card audio) into a folder with the app's DownloadTask, one task per URL;
 * the URL is the task id its listener hears.
 */
public class DownloadManager {
    private static DownloadManager sInstance;
    private final Context mContext;
    private final Map<String, DownloadTask> mTasks = new HashMap<>();

    private DownloadManager(Context context) {
        mContext = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the singleton never holds on to an
            // Activity.
            sInstance = new DownloadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void download(final String url, String dir, final DownloadTaskListener listener) throws Exception {
        // A URL that is already running is ignored, and the second caller's listener is never
        // called. The listener passed in is called without a null check, so it must not be null.
        if (mTasks.containsKey(url)) {
            return;
        }
        DownloadTask task = new DownloadTask(mContext, url, url, dir, new DownloadListener() {
            @Override
            public void onStart(DownloadTask task) {
                listener.onMessage(url, "start");
            }

            @Override
            public void onUpdate(DownloadTask task) {
            }

            @Override
            public void onComplete(DownloadTask task) {
                // The URL leaves the map before the listener runs, so the listener may start the
                // same URL again from inside its callback.
                forget(url);
                listener.onComplete(url, new File(task.getSavePath(), task.getFileName()));
            }

            @Override
            public void onError(DownloadTask task, Throwable error, int errorCode) {
                forget(url);
                listener.onError(url);
            }
        }, 0, StringUtils.md5(url), DownloadTaskManager.MAX_RETRIES, null, false, DownloadTask.UNSET_INT,
                DownloadTask.UNSET_INT);
        // Stored only after the constructor returns, so if the constructor throws, nothing is
        // recorded and the URL can be tried again.
        mTasks.put(url, task);
        task.execute();
    }

    public synchronized void cancel(String url) {
        // Removing the task first means a callback that arrives after cancel finds the URL already
        // gone from the map.
        DownloadTask task = mTasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    private synchronized void forget(String url) {
        mTasks.remove(url);
    }
}
