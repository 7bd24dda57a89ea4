/*
 * Shows short text messages through a single reused Toast. Each static helper puts the text in the
 * "content" extra of an explicit start intent. onStartCommand passes non-empty text to showToast,
 * which updates or creates the Toast and shows it. It also schedules hideToastTask on the handler
 * made in onCreate, which cancels the Toast 2 seconds later.
 */
package com.alvetro.niuwa.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;

import java.lang.ref.WeakReference;

public class SystemMsgService extends Service {
    private static final String TAG = SystemMsgService.class.getSimpleName();

    private static final String EXTRA_CONTENT = "content";

    private ServiceHandler handler;
    private Toast toast;
    /**
     * Cancels whatever Toast is current when it runs; it is only ever posted or removed through
     * handler.
     */
    private Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
                if (toast != null) {
                    toast.cancel();
                }
        }
    };

    public static void showMessage(String content) {
        Intent intent = new Intent(MyApplication.getContext(), SystemMsgService.class);
        intent.putExtra(EXTRA_CONTENT, content);
        try {
            MyApplication.getContext().startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static void showMessageResId(int resId) {
        Intent intent = new Intent(MyApplication.getContext(), SystemMsgService.class);
        // The string is resolved in the caller before the intent is built, so an unknown resId
        // throws here, outside the try block.
        intent.putExtra(EXTRA_CONTENT, MyApplication.getContext().getString(resId));
        try {
            MyApplication.getContext().startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static void stopMessageService() {
        Intent intent = new Intent(MyApplication.getContext(), SystemMsgService.class);
        try {
            MyApplication.getContext().stopService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private static class ServiceHandler extends Handler {
        /**
         * A weak reference lets pending messages hold the handler without keeping the service
         * reachable.
         */
        WeakReference<SystemMsgService> service;

        public ServiceHandler(SystemMsgService service) {
            super();
            this.service = new WeakReference<SystemMsgService>(service);
        }
    }

    @Override
    public void onCreate() {
        JlglLog.logDebug(TAG, "[onCreate]");
        // Handler() binds to the looper of the thread that runs onCreate, which for a service is
        // the main thread, so hideToastTask runs there too.
        handler = new ServiceHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JlglLog.logDebug(TAG, "[onStartCommand]");
        if (intent != null) {
            String content = intent.getStringExtra(EXTRA_CONTENT);
            if (!TextUtils.isEmpty(content)) {
                showToast(content);
            }
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        JlglLog.logDebug(TAG, "[onBind]");
        return null;
    }


    private void showToast(CharSequence text) {
        if (text == null) {
            return;
        }
        // Removing the pending hide first gives each new message a full 2 seconds: with texts at 0
        // s and 1.5 s, the toast stays until 3.5 s.
        handler.removeCallbacks(hideToastTask);
        // Changing the text of the one existing Toast replaces the message on screen instead of
        // queuing another toast.
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(hideToastTask, 2000);
        toast.show();
    }

}
