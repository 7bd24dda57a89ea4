/*
 * Stand-in for the AirPlay client library the video screen casts with (its classes sit in the
 * app's airplay package; not served by any registry). Devices are found with the served jmdns;
 * no AirPlay device can be reached from this host, so every request to one fails.
 */
package com.alvetro.niuwa.module.video.render.airplay;

/** The local server that would hand pictures to the device; with no device it serves nothing. */
public class HttpServer {
    public void startServer(int port) {
    }

    public void stopServer() {
    }
}
