package com.alvetro.niuwa.common.helper.permissions;

/**
 * Thrown when the camera can't be opened because the app has no camera permission.
 */
public class NoCameraPermissionException extends Exception {

    public NoCameraPermissionException(String message) {
        super(message);
    }
}
