package com.alvetro.niuwa.logic.download.error;

/**
 * Why a DownloadTask stopped; DownloadTask.doInBackground tells the causes apart by type.
 */
public class DownloadSpeedException extends DownloadException {

    public DownloadSpeedException(String message) {
        super(message);
    }
}
