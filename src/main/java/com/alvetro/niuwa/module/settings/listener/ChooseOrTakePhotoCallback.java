package com.alvetro.niuwa.module.settings.listener;

/**
 * The host of a photo-source dialog: the user chose the camera or the album.
 */
public interface ChooseOrTakePhotoCallback {

    void takePhoto();

    void chooseFromAlbum();
}
