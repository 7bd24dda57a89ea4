package com.alvetro.niuwa.module.interact.course.viewwidget.loading;

/**
 * Receives the progress and the end of an unzip job run by UnzipTaskManager.
 */
public interface UnzipFileInterface {

    void refreshUnZipFileProgress(String url, int progress, String id);

    void onUnZipSuccess(String saveDir);

    void onUnZipFail();
}
