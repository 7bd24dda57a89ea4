package com.alvetro.niuwa.logic.play;

import com.alvetro.niuwa.common.util.PreferenceHelper;

/**
 * Shared part of the audio and video play lists: the last chosen channel, kept in the preferences
 * under the list's own key when the list is released.
 */
public abstract class BasePlayList {

    protected String lastChannelId;

    protected abstract String getStorageKey();

    protected abstract void removeFromChannel(String channelId, String rid);

    public abstract void clearChannels();

    public String getLastChannelId() {
        if (lastChannelId == null) {
            lastChannelId = PreferenceHelper.getString(getStorageKey(), null);
        }
        return lastChannelId;
    }

    /**
     * Stores the last channel and drops the cached channels.
     */
    public void release() {
        if (lastChannelId != null) {
            PreferenceHelper.putStringAsync(getStorageKey(), lastChannelId);
        }
        clearChannels();
    }
}
