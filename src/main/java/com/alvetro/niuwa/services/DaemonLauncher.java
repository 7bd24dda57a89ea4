/*
 * Routes a target string through UrlRouter from inside a started service. launchActivity packs the
 * target into an explicit intent tagged with ACTION_LAUNCH_ACTIVITY and starts this service
 * through the application context. onStartCommand checks that action and hands the string and the
 * Application to UrlRouter.route.
 */
package com.alvetro.niuwa.services;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;

public class DaemonLauncher extends Service {
    private final static String TAG = DaemonLauncher.class.getSimpleName();

    public final static String ACTION_LAUNCH_ACTIVITY = "com.alvetro.niuwa.LAUNCH_ACTIVITY";

    private static final String PACKAGE_PREFIX = "com.alvetro.niuwa.";

    public static final String EXTRA_TARGET = "EXTRA_TARGET";

    /**
     * Any exception from startService is caught and sent to CrashReporter, so the caller never
     * sees a failure.
     */
    public static void launchActivity(String target) {
        Intent intent = new Intent(MyApplication.getContext(), DaemonLauncher.class);
        intent.setAction(ACTION_LAUNCH_ACTIVITY);
        intent.putExtra(EXTRA_TARGET, target);
        try {
            MyApplication.getContext().startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        JlglLog.logDebug(TAG, "[onBind]");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JlglLog.logDebug(TAG, "[onStartCommand]");
        // When the system restarts this sticky service it passes a null intent, and any other
        // action is also ignored; both cases fall through to the return.
        if (intent != null && ACTION_LAUNCH_ACTIVITY.equals(intent.getAction())) {
            Application app = getApplication();
            if (null != app) {
                String target = intent.getStringExtra(EXTRA_TARGET);
                if (null != target) {
                    UrlRouter.route(app, target);
                }
            }
        }
        return START_STICKY ;
    }
}
