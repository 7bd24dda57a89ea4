/*
 * Listens at runtime, on the given context, for the status action that CoreService sends to its
 * own package. Each report is stored in MyApplication.initLocalServer, and only a start posts
 * event 4136 on the EventBus.
 */
package com.alvetro.niuwa.module.LocalServer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.Event;

/**
 * Hears {@link CoreService} report whether the local game server runs; once it does, the games
 * waiting for it (event 4136) start.
 */
public class ServerStatusReceiver extends BroadcastReceiver {

    public static final String TAG = "ServerStatusReceiver";
    public static final String ACTION_SERVER_STATUS = "com.alvetro.niuwa.action.LOCAL_SERVER_STATUS";
    public static final String EXTRA_STARTED = "started";

    /**
     * Both register and unRegister use this context. unRegister must follow register on the same
     * instance, or unregisterReceiver throws IllegalArgumentException.
     */
    private final Context mContext;

    public ServerStatusReceiver(Context context) {
        mContext = context;
    }

    public void register() {
        mContext.registerReceiver(this, new IntentFilter(ACTION_SERVER_STATUS));
    }

    public void unRegister() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra counts as a stop.
        boolean started = intent.getBooleanExtra(EXTRA_STARTED, false);
        JlglLog.logInfo(TAG, "local server started = %b", started);
        // The flag is written for both start and stop, so a stop clears it, but only a start posts
        // the event.
        MyApplication.initLocalServer = started;
        if (started) {
            EventBus.getInstance().post(new Event(4136));
        }
    }
}
