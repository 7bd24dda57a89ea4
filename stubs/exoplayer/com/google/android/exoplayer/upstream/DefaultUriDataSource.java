/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry): the
 * player hands on to android.media.MediaPlayer, which loads and plays the audio of the one
 * renderer it is given.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

/** Reads http(s), file, asset and content URIs; here it keeps the context MediaPlayer needs. */
public class DefaultUriDataSource {
    public final Context context;

    public DefaultUriDataSource(Context context, Object transferListener, String userAgent, boolean allowCrossProtocolRedirects) {
        this.context = context;
    }
}
