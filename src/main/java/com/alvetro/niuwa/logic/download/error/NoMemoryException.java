package com.alvetro.niuwa.logic.download.error;

/**
 * Why a DownloadTask stopped; DownloadTask.doInBackground tells the causes apart by type.
 */
public class NoMemoryException extends DownloadException {

    public NoMemoryException(String message) {
        super(message);
    }
}
