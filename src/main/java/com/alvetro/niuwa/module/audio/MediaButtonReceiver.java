/*
 * Turns one media-button broadcast into at most one action broadcast sent only within this app.
 * Only key-down events of five key codes produce an action, and those five map onto four actions.
 * Anything else is dropped without sending.
 */
package com.alvetro.niuwa.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Registered by MediaPlayerService for the headset and media keys; turns a pressed key into the
 * service's play/pause, next or previous action.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A press delivers both a down and an up event; acting on down only keeps one press from
        // firing twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            // The headset's single button toggles play and pause, like the play/pause key.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = MediaPlayerService.ACTION_PLAY_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = MediaPlayerService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = MediaPlayerService.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = MediaPlayerService.ACTION_PREVIOUS;
                break;
            // Every other key code, for example stop, sends nothing.
            default:
                return;
        }
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
