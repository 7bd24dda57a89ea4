/*
 * Sends the notification-received broadcast to the app's own package and counts calls on a
 * listener registered through JPushReceiver's static methods. One test adds the listener twice,
 * delivers, removes it and delivers again, expecting one call in all. The other sends no extras
 * and still expects one call.
 */
package com.alvetro.niuwa.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A notification that push delivers reaches each screen that listens, once, while it listens. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @Test
    public void aReceivedNotificationReachesEachListenerOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda increment a counter it captures.
        int[] calls = new int[1];
        JPushReceiver.NotifyListener screen = () -> calls[0]++;
        JPushReceiver.addNotifyListener(screen);
        // Adding the same listener twice must not double its calls.
        JPushReceiver.addNotifyListener(screen);
        Intent received = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory("com.alvetro.niuwa")
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.NOTIFICATION_ID", 7);

        app.sendBroadcast(received);
        // Delivery happens on the main looper, so it is idled after each send.
        shadowOf(Looper.getMainLooper()).idle();
        JPushReceiver.removeNotifyListener(screen);
        app.sendBroadcast(received);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls[0]);
    }

    @Test
    public void aNotificationWithoutExtrasStillReachesTheListeners() {
        Application app = RuntimeEnvironment.getApplication();
        int[] calls = new int[1];
        JPushReceiver.NotifyListener screen = () -> calls[0]++;
        JPushReceiver.addNotifyListener(screen);

        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory("com.alvetro.niuwa")
                .setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Removed before the check, as in the first test, so the class-level listener list is left
        // as it was found.
        JPushReceiver.removeNotifyListener(screen);

        assertEquals(1, calls[0]);
    }
}
