package com.alvetro.niuwa.logic.play;

/**
 * Told by the play lists (PlayListManager, PlaybackManager) when a channel is ready to play, when
 * it failed or is empty, and asked to fetch a channel's items from the server.
 */
public interface OnReadyListener {

    void onReady(String channelName);

    void onFail();

    void onPlayListEmpty();

    void fetchFromServer(String rid, String channelId);
}
