/*
 * Callbacks through which a casting module reports its renderer connection, playback start,
 * success, failure and stop, seeks, pause toggles, progress and mirror icon updates.
 */
package com.alvetro.niuwa.module.video.render.listener;

/**
 * Told how casting to the chosen renderer goes.
 */
public interface IRenderPlayBackListener {
    void onRenderPlayConnected();

    void onRenderPlayDisConnected();

    void onRenderPlayStart();

    void onRenderPlaySucceed();

    void onRenderPlayFailed();

    void onRenderPlayStop();

    void onRenderPlaySeekSucceed();

    void onRenderPauseOrStart(boolean paused);

    void onUpdatePlayProgress(int pos, int duration);

    void onUpdateMirrorIcon();
}
