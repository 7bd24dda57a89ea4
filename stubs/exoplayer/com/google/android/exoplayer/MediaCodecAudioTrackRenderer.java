/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry): the
 * player hands on to android.media.MediaPlayer, which loads and plays the audio of the one
 * renderer it is given.
 */
package com.google.android.exoplayer;

/** The audio track of a sample source. */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    final SampleSource source;
    float volume = 1f;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector selector) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        }
    }
}
