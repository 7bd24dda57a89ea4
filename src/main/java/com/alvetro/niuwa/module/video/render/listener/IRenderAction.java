package com.alvetro.niuwa.module.video.render.listener;

import com.alvetro.niuwa.module.video.render.model.RenderInfo;

/**
 * One way of casting a video to a renderer (AirPlay, iQiyi DLNA).
 */
public interface IRenderAction {

    void initModule();

    void performExit();

    void setIGetRenderListener(IGetRenderListener listener);

    void setRenderPlayBackListener(IRenderPlayBackListener listener);

    void startRender(RenderInfo renderInfo, String url);

    boolean isPlaying();

    void getPlayBackInfo();

    void performSeek(long time);

    void stopRender();

    void pauseOrStart();
}
