/*
 * Wraps a BroadcastReceiver so it can be switched on and off. The constructor asks the subclass
 * for its filter and receiver, and startWatch and stopWatch register or unregister that pair on
 * the stored Context.
 */
package com.alvetro.niuwa.watchers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.alvetro.log.JlglLog;

public abstract class BroadcastWatcher implements Watcher {
    protected static String TAG;
    protected IntentFilter intentFilter;
    protected BroadcastReceiver receiver;
    protected Context context;

    public BroadcastWatcher(Context context) {
        TAG = getClass().getSimpleName();
        this.context = context;
        this.intentFilter = createIntentFilter();
        // Both factories run inside this constructor, before the subclass's own field initializers
        // have run, so they may rely on the Context but not on subclass fields.
        this.receiver = createReceiver();
    }

    protected abstract BroadcastReceiver createReceiver();

    protected abstract IntentFilter createIntentFilter();

    @Override
    public void startWatch() {
        JlglLog.logVerbose(TAG, "[startWatch]");
        if (receiver != null) {
            try {
                context.registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                JlglLog.logWarn(TAG, "registerReceiver error.");
            }
        }
    }

    @Override
    public void stopWatch() {
        JlglLog.logVerbose(TAG, "[stopWatch]");
        if (receiver != null) {
            // Android throws when unregistering a receiver that is not registered; here that is
            // only logged, so stopWatch may be called before startWatch or twice.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                JlglLog.logWarn(TAG, "unregisterReceiver error.");
            }
        }
    }
}
