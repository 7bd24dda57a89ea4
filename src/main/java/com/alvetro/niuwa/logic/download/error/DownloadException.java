package com.alvetro.niuwa.logic.download.error;

/**
 * Why a DownloadTask stopped; DownloadTask.doInBackground tells the causes apart by type.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }
}
