/*
 * Holds the single SDK state: a weak reference to the app Context and a Dispatcher that queues
 * Action objects. init stores the channel, app id and secret in Config, records the Context and
 * queues an InitAction. From then on every API class treats a live Context as the sign that the
 * SDK is ready and sends its actions through dispatch. onResume and onPause refresh the Context
 * and session data and forward to the Dispatcher, and flush asks the Dispatcher to flush. init
 * must run first, or every other call is dropped with a warning.
 */
package com.talmetec.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.talmetec.sdk.action.Action;
import com.talmetec.sdk.action.InitAction;
import com.talmetec.sdk.action.PauseAction;
import com.talmetec.sdk.dispatch.Dispatcher;
import com.talmetec.sdk.util.Config;
import com.talmetec.sdk.util.DeviceInfo;
import com.talmetec.sdk.util.Logger;
import com.talmetec.sdk.util.Preferences;

import java.lang.ref.WeakReference;

public class SdkCore {

    /**
     * Weak, so the SDK does not keep the Context alive. Once it is collected, every public API
     * becomes a no-op until init runs again, because onResume and onPause also return before
     * setting a new Context.
     */
    private WeakReference contextRef;
    /**
     * Created once in the constructor and never reassigned in this class.
     */
    private Dispatcher dispatcher = null;

    private SdkCore() {
        dispatcher = new Dispatcher();
    }

    // Used by SdkHolder to create the singleton.
    SdkCore(byte unused) {
        this();
    }

    public static SdkCore getInstance() {
        return SdkHolder.instance;
    }

    public static void onResume(Context context) {
        Logger.debug("onResume()");
        // A null Context throws instead of returning quietly, and this happens before the
        // initialization check.
        if (context == null) throw new IllegalArgumentException("valid context is required");
        if (!getInstance().isInitialized()) return;
        getInstance().setContext(context);
        // An expired session is reset before device info is refreshed, so the refresh always runs
        // after any reset.
        if (DeviceInfo.isSessionExpired(context)) DeviceInfo.resetSession(context);
        DeviceInfo.refresh(context);
        SdkCore sdkCore = SdkCore.getInstance();
        if (sdkCore.isInitialized()) sdkCore.dispatcher.onResume();
    }

    /**
     * As a static synchronized method, concurrent init calls run one at a time. It does not test
     * isInitialized, so calling it again overwrites the Config values and the Context and queues
     * another InitAction.
     */
    public static synchronized void init(Context context, String channelID, String appID, String appSecret) {
        Logger.debug("init() sdk version : 1.0.2");
        if (context == null) throw new IllegalArgumentException("valid context is required");
        if (TextUtils.isEmpty(channelID)) throw new IllegalArgumentException("valid channelID is required");
        if (TextUtils.isEmpty(appID)) throw new IllegalArgumentException("valid appID is required");
        if (TextUtils.isEmpty(appSecret)) throw new IllegalArgumentException("valid appSecret is required");
        Config.setChannelId(channelID);
        Config.setAppId(appID);
        Config.setAppSecret(appSecret);
        // The Context is set before the InitAction is queued, so API calls made right after init
        // already pass the isInitialized check.
        getInstance().setContext(context);
        InitAction initAction = new InitAction(context);
        getInstance().dispatch(initAction);
    }

    public static void setDebugMode(boolean enable) {
        Logger.setDebug(enable);
    }

    public static void flush() {
        SdkCore sdkCore = SdkCore.getInstance();
        if (sdkCore.isInitialized()) sdkCore.dispatcher.flush();
    }

    public static void onPause(Context context) {
        Logger.debug("onPause()");
        if (context == null) throw new IllegalArgumentException("valid context is required");
        if (!getInstance().isInitialized()) return;
        getInstance().setContext(context);
        PauseAction action = new PauseAction(context);
        getInstance().dispatch(action);
        // Stores the pause time in whole seconds, e.g. 12345678 ms becomes 12345, after the
        // PauseAction has been queued.
        new Preferences(context).putLong("pause_time", System.currentTimeMillis() / 1000L);
        SdkCore sdkCore = SdkCore.getInstance();
        if (sdkCore.isInitialized()) sdkCore.dispatcher.onPause();
    }

    private void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    final void dispatch(Action action) {
        if (dispatcher == null) return;
        dispatcher.enqueue(action);
    }

    public Context getContext() {
        if (contextRef == null) return null;
        return (Context) contextRef.get();
    }

    /**
     * Package-private, so only classes in this package can check readiness. It logs a warning on
     * every false result, so each dropped call leaves a log line.
     */
    final boolean isInitialized() {
        if (getContext() == null) {
            Logger.warn("Please init sdk first!");
            return false;
        }
        return true;
    }
}
