package com.alvetro.niuwa.logic.download.error;

/**
 * Why a DownloadTask stopped; DownloadTask.doInBackground tells the causes apart by type.
 */
public class ContentLengthException extends Exception {

    public ContentLengthException(String message) {
        super(message);
    }
}
