/*
 * Translates broadcasts from DownloadService into calls on one DownloadTaskListener, choosing the
 * call by the integer "type" extra. Each branch reads the task id, URL and download type from the
 * intent and forwards them. Completion and error also carry an optional remark, error carries an
 * error code, and progress carries a long value. The branches also keep the shared
 * MyApplication.isPrepareRes flag: progress sets it true, completion and error clear it, and add
 * and stop leave it unchanged.
 */
package com.alvetro.niuwa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.services.DownloadService;

public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadReceiver";

    private DownloadTaskListener downloadListener;

    public DownloadReceiver(DownloadTaskListener downloadListener) {
        super();
        this.downloadListener = downloadListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or an intent with any other action, is ignored without logging.
        if (intent != null && DownloadService.SERVICE_ACTION.equals(intent.getAction())) {
            // A missing type becomes -1, which matches no case, so that broadcast is dropped.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
            // completed
            case 1:
                String completeUuid = intent.getStringExtra("_id");
                String completeUrl = intent.getStringExtra("url");
                String fullPath = intent.getStringExtra("full_path");
                int completeDownloadType = intent.getIntExtra("download_type", -1);
                // The remark defaults to an empty string when the extra is absent, so an absent
                // remark reaches the listener as "" rather than null.
                String completeRemark = "";
                if (intent.hasExtra("remark")) {
                    completeRemark = intent.getStringExtra("remark");
                }
                JlglLog.logVerbose(TAG, "download complete, full_path = %s", fullPath);
                // A completion with an empty or missing URL is not reported, but isPrepareRes is
                // still cleared below.
                if (!TextUtils.isEmpty(completeUrl)) {
                    downloadListener.onDownloadTaskComplete(completeUuid, completeUrl, fullPath,
                        completeDownloadType, completeRemark);
                }
                MyApplication.isPrepareRes = false;
                break;
            // stopped
            case 7:
                String stopUuid = intent.getStringExtra("_id");
                String stopUrl = intent.getStringExtra("url");
                int downloadType = intent.getIntExtra("download_type", -1);
                // Stop is forwarded without checking the URL, unlike add and complete.
                downloadListener.onDownloadTaskStop(stopUuid, stopUrl, downloadType);
                break;
            // added
            case 6:
                String uuid = intent.getStringExtra("_id");
                String url = intent.getStringExtra("url");
                int addDownloadType = intent.getIntExtra("download_type", -1);
                JlglLog.logVerbose(TAG, "start download, url = %s", url);
                boolean isPaused = intent.getBooleanExtra("is_paused", false);
                // An added task is reported only when its URL is non-empty.
                if (!TextUtils.isEmpty(url)) {
                    downloadListener.onDownloadTaskAdded(uuid, url, addDownloadType);
                }
                break;
            // error
            case 9:
                String erroruuid = intent.getStringExtra("_id");
                String errorurl = intent.getStringExtra("url");
                int errorCode = intent.getIntExtra("error_code", -1);
                int errorDownloadType = intent.getIntExtra("download_type", -1);
                String errorRemark = "";
                if (intent.hasExtra("remark")) {
                    errorRemark = intent.getStringExtra("remark");
                }
                // Error is forwarded even when the URL is empty; the download type comes before
                // the error code, matching the interface order.
                downloadListener.onDownloadTaskError(erroruuid, errorurl, errorDownloadType, errorCode,
                    errorRemark);
                MyApplication.isPrepareRes = false;
                break;
            // progress
            case 0:
                // Progress defaults to 0 when the extra is absent.
                long process_progress = intent.getLongExtra("process_progress", 0);
                String progressUuid = intent.getStringExtra("_id");
                String progressUrl = intent.getStringExtra("url");
                int progressDownloadType = intent.getIntExtra("download_type", -1);
                downloadListener.onDownloadTaskProgress(progressUuid, progressUrl, progressDownloadType,
                    process_progress);
                // Marks resources as being prepared until a later completion or error clears the
                // flag.
                MyApplication.isPrepareRes = true;
                break;
            }
        }
    }

    /**
     * The receiver calls these methods without a null check, so the listener passed to the
     * constructor must be non-null.
     */
    public interface DownloadTaskListener {
        void onDownloadTaskAdded(String uuid, String url, int downloadType);

        void onDownloadTaskStop(String uuid, String url, int downloadType);

        void onDownloadTaskComplete(String uuid, String url, String fullPath, int downloadType, String remark);

        void onDownloadTaskProgress(String uuid, String url, int downloadType, long process);

        void onDownloadTaskError(String uuid, String url, int downloadType, int errorCode, String remark);
    }
}
