/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into home-key callbacks based on their reason
 * extra: "homekey" calls onHomePressed and "recentapps" calls onHomeLongPressed, and any other
 * reason is ignored. The BroadcastWatcher base receives the filter and receiver from
 * createIntentFilter and createReceiver. The receiver reads the watcher's current listener on each
 * broadcast, so setHomeListener takes effect from the next one.
 */
package com.alvetro.niuwa.watchers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.watchers.receiver.BroadcastWatcher;

import java.lang.ref.WeakReference;

public class HomeKeyWatcher extends BroadcastWatcher {

    /**
     * EXTRA_REASON is the extra's key; the other three are reason values compared against it.
     */
    public static final String EXTRA_REASON = "reason";
    public static final String EXTRA_HOME_KEY = "homekey";
    public static final String EXTRA_GLOBAL_ACTIONS = "globalactions";
    public static final String EXTRA_RECENT_APPS = "recentapps";


    private HomeKeyListener homeListener;
    private InnerRecevier receiver2;

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();

    }

    /**
     * Passing null silences callbacks, since onReceive checks for it.
     */
    public void setHomeListener(HomeKeyListener listener) {
        JlglLog.logVerbose(TAG,"[setOnHomePressedListener] listener = %s",listener);
        this.homeListener = listener;
    }



    public HomeKeyWatcher(Context context) {
        super(context);
    }

    @Override
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        return filter;
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new InnerRecevier(this);
    }

    /**
     * Static and holding the watcher weakly, so the receiver does not keep the watcher reachable;
     * once the watcher is collected, broadcasts are dropped.
     */
    public static class InnerRecevier extends BroadcastReceiver {

        private WeakReference<HomeKeyWatcher> watcherRef;

        public InnerRecevier(HomeKeyWatcher watcher) {
            watcherRef = new WeakReference<>(watcher);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (watcherRef == null || watcherRef.get() == null) {
                return;
            }

            String action = intent.getAction();
            JlglLog.logVerbose(TAG,"[onReceive] action = %s",action);
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra(EXTRA_REASON);
                // Broadcasts without a reason extra are ignored.
                if(reason != null){
                    JlglLog.logInfo(TAG,"action:" +action + ",reason:" + reason);
                    if (watcherRef.get().homeListener != null){
                        if(reason.equals(EXTRA_HOME_KEY)){
                            watcherRef.get().homeListener.onHomePressed();
                        }else if(reason.equals(EXTRA_RECENT_APPS)){
                            watcherRef.get().homeListener.onHomeLongPressed();
                        }
                    }

                }
            }
        }
    }
}
