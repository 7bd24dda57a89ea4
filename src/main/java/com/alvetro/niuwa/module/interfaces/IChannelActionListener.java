package com.alvetro.niuwa.module.interfaces;

import android.os.Bundle;

/**
 * Implemented by the activities that host channel lists (audio, video, flash cards).
 */
public interface IChannelActionListener {

    /**
     * Shows the channel list, starting from the selection in args.
     */
    void showChannel(Bundle args);

    void onChnItemClicked(ChannelSelectInfo info);
}
