/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry): the
 * player hands on to android.media.MediaPlayer, which loads and plays the audio of the one
 * renderer it is given.
 */
package com.google.android.exoplayer.util;

import android.view.KeyEvent;

public class KeyEventUtils {
    public static boolean isKeyCodeBack(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    public static boolean isActionUp(KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_UP;
    }
}
