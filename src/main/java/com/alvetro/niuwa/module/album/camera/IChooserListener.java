package com.alvetro.niuwa.module.album.camera;

import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;

/**
 * Told by {@link ImageChooserManager} which picture was chosen, or why none was.
 */
public interface IChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
