package com.alvetro.niuwa.module.video.render.listener;

/**
 * Told how playback on a renderer goes.
 */
public interface IRenderPlayBackListener {

    void onRenderPlaySucceed();

    void onRenderPlayFailed();

    void onRenderPlayStart();

    void onRenderPlayConnected();

    void onRenderPlayDisConnected();

    void onRenderPlayStop();

    void onRenderPlaySeekSucceed();

    void onUpdateMirrorIcon();

    void onUpdatePlayProgress(int pos, int duration);

    void onRenderPauseOrStart(boolean paused);
}
