/*
 * Bridges a no-argument lambda to SimpleMediaPlayer's prepared callback, running the lambda once
 * for each onPrepared call.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer

internal class PreparedListenerAdapter(private val action: () -> Unit) : SimpleMediaPlayer.OnPreparedListener {

    override fun onPrepared() {
        action()
    }

}
