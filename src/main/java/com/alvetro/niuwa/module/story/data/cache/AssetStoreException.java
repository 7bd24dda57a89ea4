package com.alvetro.niuwa.module.story.data.cache;

/**
 * An asset store could not be opened.
 */
public class AssetStoreException extends Exception {

    public AssetStoreException(Throwable cause) {
        super(cause);
    }
}
