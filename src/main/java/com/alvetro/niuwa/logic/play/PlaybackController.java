package com.alvetro.niuwa.logic.play;

/**
 * Moves through the current channel of a play list.
 */
public interface PlaybackController {

    void playNext(String channelRid);

    void playPrevious();

    int getCount();

    int getCurrentIndex();

    void clearChannels();
}
