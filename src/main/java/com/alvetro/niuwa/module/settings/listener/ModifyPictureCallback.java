package com.alvetro.niuwa.module.settings.listener;

/**
 * The host of the picture-modify dialog: the user wants to change or delete the chosen picture.
 */
public interface ModifyPictureCallback {

    void changePicture();

    void deletePicture();
}
