package com.alvetro.niuwa.logic.downloader.listener;

import java.io.File;

/**
 * Hears one download of DownloadManager, named by its task id (the URL); override what is needed.
 */
public class DownloadTaskListener {

    public void onMessage(String taskId, String taskDescription) {
    }

    public void onComplete(String taskId, File saveFile) {
    }

    public void onError(String taskId) {
    }
}
