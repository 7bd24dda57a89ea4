package com.alvetro.niuwa.module.video.render.listener;

import com.alvetro.niuwa.module.video.render.model.RenderInfo;

/**
 * One way of casting video to a TV (AirPlay, iQiyi DLNA): finds renderers, plays a URL on the
 * chosen one and controls its playback.
 */
public interface IRenderAction {
    void setIGetRenderListener(IGetRenderListener listener);

    void setRenderPlayBackListener(IRenderPlayBackListener listener);

    void initModule();

    void performExit();

    void startRender(RenderInfo renderInfo, String url);

    void stopRender();

    boolean isPlaying();

    void pauseOrStart();

    void getPlayBackInfo();

    void performSeek(long time);
}
