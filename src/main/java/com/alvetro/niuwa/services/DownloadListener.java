package com.alvetro.niuwa.services;

/**
 * Callbacks of a DownloadTask: onStart and the ones that end it run on the main thread; onUpdate
 * and the errors that cancel the task may also come from its background thread.
 */
public interface DownloadListener {

    void onStart(DownloadTask task);

    void onUpdate(DownloadTask task);

    void onComplete(DownloadTask task);

    void onError(DownloadTask task, Throwable error, int errorCode);
}
