package com.alvetro.niuwa.module.mediaplayer;

/**
 * Media player for native games; sets the audio focus state to Focused directly
 * instead of asking the focus helper for it.
 */
public class NativeGameSimpleMediaplayer extends SimpleMediaPlayer {

    @Override
    protected void tryToGetAudioFocus() {
        // When the helper is null, this call leaves the state as it was.
        if (mAudioFocus != Focused && mAudioFocusHelper != null) {
            this.mAudioFocus = Focused;
        }
    }

}
