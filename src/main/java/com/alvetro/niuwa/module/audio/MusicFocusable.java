package com.alvetro.niuwa.module.audio;

/**
 * Told by AudioFocusHelper when the app gains or loses the audio focus.
 */
public interface MusicFocusable {

    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);
}
