package com.alvetro.niuwa.logic.download.error;

/**
 * Why a DownloadTask stopped; DownloadTask.doInBackground tells the causes apart by type.
 */
public class ResourceNotExistException extends Exception {

    public ResourceNotExistException(String message) {
        super(message);
    }
}
