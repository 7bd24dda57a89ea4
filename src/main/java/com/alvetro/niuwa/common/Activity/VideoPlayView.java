/*
 * Receives the presenter's player events and pause requests: preparation with the player, playback
 * completion, and pausing.
 */
package com.alvetro.niuwa.common.Activity;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

public interface VideoPlayView extends BaseView {

    void onPrepared(SimpleMediaPlayer simpleMediaPlayer);

    void onVideoPlayComplete();

    void pauseVideo();
}
