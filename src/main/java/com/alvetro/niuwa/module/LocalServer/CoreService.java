package com.alvetro.niuwa.module.LocalServer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The local game server's service. Each start reports the server as running to
 * {@link ServerStatusReceiver}; stopping the service reports it stopped.
 */
public class CoreService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reportStatus(true);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        reportStatus(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void reportStatus(boolean started) {
        sendBroadcast(new Intent(ServerStatusReceiver.ACTION_SERVER_STATUS)
                .setPackage(getPackageName())
                .putExtra(ServerStatusReceiver.EXTRA_STARTED, started));
    }
}
