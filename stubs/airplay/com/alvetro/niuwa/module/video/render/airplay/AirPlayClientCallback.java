/*
 * Stand-in for the AirPlay client library the video screen casts with (its classes sit in the
 * app's airplay package; not served by any registry). Devices are found with the served jmdns;
 * no AirPlay device can be reached from this host, so every request to one fails.
 */
package com.alvetro.niuwa.module.video.render.airplay;

import java.io.File;
import java.net.URL;

public interface AirPlayClientCallback {
    void onPlayVideoSuccess(URL url);

    void onPlayVideoError(URL url, String error);

    void onStopVideoSuccess();

    void onStopVideoError(String error);

    void onPutImageSuccess(File file);

    void onPutImageError(File file, String error);
}
