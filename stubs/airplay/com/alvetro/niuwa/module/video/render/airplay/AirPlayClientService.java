/*
 * Stand-in for the AirPlay client library the video screen casts with (its classes sit in the
 * app's airplay package; not served by any registry). Devices are found with the served jmdns;
 * no AirPlay device can be reached from this host, so every request to one fails.
 */
package com.alvetro.niuwa.module.video.render.airplay;

import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;

import java.net.URL;

import javax.jmdns.ServiceInfo;

/** Sends play, stop, seek and status requests to an AirPlay device; the answers go to the callback. */
public class AirPlayClientService {
    private static final String UNREACHABLE = "AirPlay device not reachable";

    private final AirPlayClientCallback callback;

    public AirPlayClientService(AirPlayClientCallback callback) {
        this.callback = callback;
    }

    public void playVideo(URL url, ServiceInfo service) {
        callback.onPlayVideoError(url, UNREACHABLE);
    }

    public void stopVideo(ServiceInfo service) {
        callback.onStopVideoError(UNREACHABLE);
    }

    /** The playback state is never known here, so the listener is not told anything. */
    public void getPlayBackInfo(ServiceInfo service, IRenderPlayBackListener playBackListener) {
    }

    public void airplaySeek(ServiceInfo service, long positionMs, IRenderPlayBackListener playBackListener) {
    }

    public void shutdown() {
    }
}
