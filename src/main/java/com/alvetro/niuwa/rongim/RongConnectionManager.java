/*
 * Holds one app-wide object that connects the chat client with the token saved in preferences. It
 * records, from the SDK callbacks, whether that connection is up. init must run before getInstance
 * returns anything, and each connect call starts a new attempt.
 */
package com.alvetro.niuwa.rongim;

import android.content.Context;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.PreferenceHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * The chat connection: made with the stored chat token, and whether it is up. Null until {@link #init(Context)}.
 */
public class RongConnectionManager {

    private static final String TAG = "RongConnectionManager";
    private static RongConnectionManager instance;

    /**
     * The SDK callbacks write this flag and isConnected reads it from other threads; volatile
     * makes each write visible at once. It is false until a connect succeeds.
     */
    private volatile boolean connected;

    /**
     * Synchronized and checked, so repeated calls keep the first instance; the context is not
     * stored.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RongConnectionManager();
        }
    }

    public static RongConnectionManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects with the token stored at sign-in; does nothing without one. */
    public void connect() {
        String token = PreferenceHelper.getString("PREFS_KEY_RONG_TOKEN", null);
        // Without a saved token no attempt is made, and the connected flag keeps its previous
        // value.
        if (token == null) {
            return;
        }
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(Object userId) {
                connected = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed connect and a rejected token both mark the connection as down, but only
                // the failed connect is logged.
                connected = false;
                JlglLog.logWarn(TAG, "connect failed: %s", errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                connected = false;
            }
        });
    }
}
