/*
 * Checks that starting CoreService, with ServerStatusReceiver registered, sets
 * MyApplication.initLocalServer and posts exactly one bus event of type 4136, and that destroying
 * the service clears the flag without posting another. The subscriber is attached before the
 * receiver and the service start, so the event cannot be missed.
 */
package com.alvetro.niuwa.module.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import rx.Subscription;
import rx.functions.Action1;

/** The start registers ServerStatusReceiver and starts CoreService; games wait for event 4136. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    @Test
    public void startedServiceIsHeardAndStartsWaitingGamesStoppedServiceIsHeardToo() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> events = new ArrayList<>();
        // Records each event's type, so the count and the value can be asserted.
        Subscription s = EventBus.getInstance().toObservable(Event.class).subscribe(new Action1<Event>() {
            @Override
            public void call(Event e) {
                events.add(e.type);
            }
        });
        ServerStatusReceiver receiver = new ServerStatusReceiver(app);
        receiver.register();

        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        // Runs what the start left on the main looper, so the receiver has reacted before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.initLocalServer);
        assertEquals(1, events.size());
        assertEquals(4136, (int) events.get(0));

        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.initLocalServer);
        // Still one: stopping the service posts no further event.
        assertEquals(1, events.size());
        // Undoes the registration and subscription so they do not outlive this test.
        receiver.unRegister();
        s.unsubscribe();
    }
}
