package com.alvetro.niuwa.logic.download.error;

/**
 * Why a DownloadTask stopped; DownloadTask.doInBackground tells the causes apart by type.
 */
public class FileAlreadyExistException extends DownloadException {

    public FileAlreadyExistException(String message) {
        super(message);
    }
}
