package com.alvetro.niuwa.module.picturebook

import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer

/**
 * Adapts a no-argument lambda to SimpleMediaPlayer's prepared listener.
 */
internal class PreparedCallbackListener(private val callback: () -> Unit): SimpleMediaPlayer.OnPreparedListener {
    /**
     * Called when the media file is ready for playback.
     */
    override fun onPrepared() {
        callback()
    }
}
