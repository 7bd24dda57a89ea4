/*
 * Samples this app's sent and received byte totals once per second. onCreate looks up the app's
 * uid, stores the current totals as a baseline, and schedules updateTraffic on a java.util.Timer
 * thread to start at once. Each run of updateTraffic rereads both totals and the active network.
 * onDestroy takes one last reading and then cancels the schedule.
 */
package com.alvetro.niuwa.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.alvetro.log.JlglLog;

import java.util.Timer;
import java.util.TimerTask;

public class TrafficCounterService extends Service {

    private static final String TAG = TrafficCounterService.class.getSimpleName();

    private static final int INTERVAL_MS = 1 * 1000;

    private ConnectivityManager connectivityManager;

    private TelephonyManager telephonyManager;

    /**
     * Stays 0 when the package lookup throws, in which case every TrafficStats call queries uid 0.
     */
    private int uid;

    private long txBytes;

    private long rxBytes;

    /**
     * Captured in onCreate before the first tick, so later readings can be compared with the
     * totals at service start.
     */
    private long initialTxBytes;

    private long initialRxBytes;

    private String operatorName;

    private Timer timer;

    private TimerTask timerTask;

    private NetworkInfo activeNetworkInfo;

    @Override
    public void onCreate() {
        JlglLog.logError(TAG, "oncreate");
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // UID
        PackageManager pm = getPackageManager();
        try {
            uid = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateTraffic();
            }
        };
        if (timer != null && timerTask != null) {

            // TrafficStats counts from device boot, so these fields hold running totals, not
            // per-interval amounts.
            txBytes = TrafficStats.getUidTxBytes(uid);
            rxBytes = TrafficStats.getUidRxBytes(uid);
            initialTxBytes = txBytes;
            initialRxBytes = rxBytes;
            JlglLog.logError(TAG,"cur"+rxBytes);

            // With a delay of 0 and a period of INTERVAL_MS, the first run happens at once and
            // then every 1000 ms, on the Timer's own thread.
            timer.schedule(timerTask, 0, INTERVAL_MS);
            operatorName = telephonyManager.getNetworkOperatorName();
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        JlglLog.logError(TAG, "onstart");
    }


    @Override
    public void onDestroy() {
        JlglLog.logError(TAG, "ondestroy");
        // One final reading before the schedule stops, so the fields reflect the moment the
        // service is destroyed.
        updateTraffic();
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled task from the timer's queue.
            timer.purge();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateTraffic() {
        txBytes = TrafficStats.getUidTxBytes(uid);
        rxBytes = TrafficStats.getUidRxBytes(uid);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // Compares the type name with "MOBILE", ignoring case, to tell a cellular connection
            // from other network types.
            boolean isMobile = activeNetworkInfo.getTypeName().equalsIgnoreCase("MOBILE");

        }
    }
}
