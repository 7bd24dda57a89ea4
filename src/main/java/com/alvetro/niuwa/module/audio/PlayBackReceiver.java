/*
 * Turns broadcasts from MediaPlayerService into calls on a PlayBackInterface. onReceive ignores
 * any intent whose action is not MediaPlayerService.ACTION_NAME. It then reads the integer type
 * extra and dispatches 0 to onError, 1 to onComplete and 2 to onPrepared.
 */
package com.alvetro.niuwa.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayBackReceiver extends BroadcastReceiver {

    public interface PlayBackInterface {
        public boolean onError(String source, int what, int extra);
        public void onComplete();
        void onPrepared();
    }

    public PlayBackInterface mPlayBackInterface;

    public PlayBackReceiver(PlayBackInterface mPlayBackInterface) {
        this.mPlayBackInterface = mPlayBackInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(null == intent || !intent.getAction().equals(MediaPlayerService.ACTION_NAME)) {
            return;
        }
        // A missing type reads as -1. Any value other than 0, 1 or 2 matches no case, so the
        // broadcast is dropped.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 0 :
                String source = intent.getStringExtra("source");
                int what = intent.getIntExtra("what", 0);
                int extra = intent.getIntExtra("extra", 0);
                if (null != mPlayBackInterface) {
                    // Missing what and extra values read as 0, and the boolean that onError
                    // returns is discarded.
                    mPlayBackInterface.onError(source, what, extra);
                }
                break;
            case 2 :
                if (null != mPlayBackInterface) {
                    mPlayBackInterface.onPrepared();
                }
                break;
            case 1 :
            	if (null != mPlayBackInterface) {
            		mPlayBackInterface.onComplete();
            	}
                break;
        }
    }
}
