/*
 * Drives one DownloadTaskManager from two entry points: start intents and a bound DownloadStub.
 * onCreate builds the manager before either path can use it. onStart accepts only intents whose
 * action equals SERVICE_ACTION and picks an operation from the int "type" extra: starting or
 * refreshing, pausing, resuming or removing by url, adding a task, or resetting. The binder
 * forwards start and addTask to the same manager, so both paths share one queue.
 */
package com.alvetro.niuwa.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.download.DownloadStub;

public class DownloadService extends Service {

    /**
     * Callers must put exactly this string in the intent action, because onStart compares it with
     * equals.
     */
    public static final String SERVICE_ACTION = "com.alvetro.niuwa.service" + DownloadService.class.getName();

    private static final String TAG = DownloadService.class.getSimpleName();

    private DownloadTaskManager downloader;
    /**
     * Overwritten on every type 6 intent, and null when that intent lacks the extra.
     */
    private String interactResId;

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = new DownloadTaskManager(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent == null || !SERVICE_ACTION.equals(intent.getAction())) {
            return;
        }
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 2:
                // Starts the manager on the first request and only refreshes it once it is already
                // running.
                if (downloader.isStarted()) {
                    downloader.refresh();
                } else {
                    downloader.start();
                }
                break;
            case 3:
                String pauseUrl = intent.getStringExtra("url");
                // A null or empty url skips the call; cases 4 and 5 follow the same rule.
                if (!TextUtils.isEmpty(pauseUrl)) {
                    downloader.pause(pauseUrl);
                }
                break;
            case 4:
                String resumeUrl = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(resumeUrl)) {
                    downloader.resume(resumeUrl);
                }
                break;
            case 5:
                String removeUrl = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(removeUrl)) {
                    downloader.remove(removeUrl);
                }
                break;
            case 6:
                String _id = intent.getStringExtra("_id");
                String url = intent.getStringExtra("url");
                String path = intent.getStringExtra("path");
                int download_type = intent.getIntExtra("download_type", -1);
                String remark = intent.hasExtra("remark") ? intent.getStringExtra("remark") : "";
                // Only this intent's temp name reads it; the binder's addTask names by its own id.
                interactResId = intent.getStringExtra("interact_res_id");
                // With interact_res_id "abc" and download_type 4 the temp name is "abc.zip"; in
                // every other combination it is the md5 of _id.
                String tempName;
                if (!TextUtils.isEmpty(interactResId)) {
                    if (download_type == 4) {
                        tempName = interactResId + ".zip";
                    } else {
                        tempName = StringUtils.md5(_id);
                    }
                } else {
                    tempName = StringUtils.md5(_id);
                }
                // A missing url, or an _id the manager already holds, rejects the request, so a
                // repeated request for the same _id adds nothing.
                if (TextUtils.isEmpty(url) || downloader.hasTask(_id)) {
                    JlglLog.logDebug(TAG, "[addTask] failed. has task ? %b", downloader.hasTask(_id));
                } else {
                    JlglLog.logDebug(TAG, "[addTask] success.");
                    downloader.addTask(_id, url, path, download_type, tempName, remark);
                }
                break;
            case 7:
                // reset runs first, and then the manager reads the whole intent itself.
                downloader.reset();
                downloader.handleIntent(intent);
                break;
        }


    }

    /**
     * A new instance is returned for each bind; of its methods, only start and addTask reach the
     * manager.
     */
    private class DownloadBinder extends DownloadStub {

        @Override
        public void start() throws RemoteException {
            downloader.start();
        }

        @Override
        public void pauseTask(String _id) throws RemoteException {

        }

        @Override
        public void resumeTask(String _id) throws RemoteException {

        }

        @Override
        public void removeTask(String _id) throws RemoteException {

        }

        @Override
        public void addTask(String f_id, String uri, String path, int type, String remark) throws RemoteException {
            // Applies the intent path's naming rule keyed on f_id: f_id "abc" with type 4 gives
            // "abc.zip", and anything else gives md5(f_id).
            String tempName;
            if (!TextUtils.isEmpty(f_id)) {
                if (type == 4) {
                    tempName = f_id + ".zip";
                } else {
                    tempName = StringUtils.md5(f_id);
                }
            } else {
                tempName = StringUtils.md5(f_id);
            }
            downloader.addTask(f_id, uri, path, type, tempName, remark);
        }
    }
}
