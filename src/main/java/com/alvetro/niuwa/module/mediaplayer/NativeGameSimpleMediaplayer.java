package com.alvetro.niuwa.module.mediaplayer;

/**
 * Media player for native games; sets the audio focus state to 2 directly
 * instead of asking the focus helper for it.
 */
public class NativeGameSimpleMediaplayer extends SimpleMediaPlayer {

    @Override
    protected void tryToGetAudioFocus() {
        // When the helper is null, this call leaves the state as it was.
        if (mAudioFocus != 2 && mAudioFocusHelper != null) {
            this.mAudioFocus = 2;
        }
    }

}
