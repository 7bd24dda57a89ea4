/*
 * Counts down a number of milliseconds and reports the time left to a client Messenger once per
 * second. Each start intent supplies the "messenger", and also the "millis" to count from when no
 * countdown is running. onTick stores the remainder and sendTick posts it under EXTRA_MILLIS, and
 * onFinish ends with 0.
 */
package com.alvetro.niuwa.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class TimerService extends Service {

    private static final String TAG = "TimerService";

    public static final String EXTRA_MILLIS = "BUNDLE_MILLIS";

    private Messenger messenger;

    private CountDownTimer timer;

    private long remainingMillis;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        messenger = intent.getParcelableExtra("messenger");
        // A start during a countdown cancels the old timer and continues from the last reported
        // remainder, ignoring "millis": if 10000 ms were started and the last tick reported 7000,
        // the new timer runs from 7000.
        if (timer != null) {
            timer.cancel();
        } else {
            remainingMillis = intent.getLongExtra("millis", 0);
        }
        timer = new CountDownTimer(remainingMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                sendTick(remainingMillis);
            }

            @Override
            public void onFinish() {
                sendTick(0);
                // Clearing timer makes the next start read "millis" again.
                timer = null;
            }
        };

        timer.start();

        return START_NOT_STICKY;
    }

    private void sendTick(long millis) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_MILLIS, millis);
        msg.setData(bundle);
        try {
            // With no messenger, the tick is dropped.
            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
