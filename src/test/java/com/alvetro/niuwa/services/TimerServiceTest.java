/*
 * Drives TimerService through Robolectric on a paused main looper and records every remaining-time
 * value it sends back. A Messenger around a main-looper Handler gathers the millis extra of each
 * message into ticks, so values arrive only when a test idles the looper. The tests then check the
 * first and last value of a run, and what a second start command and destroy do to the countdown.
 */
package com.alvetro.niuwa.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** TimerService counts down and sends each remaining time to the messenger it was given. */
@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {
    private final List<Long> ticks = new ArrayList<>();
    /**
     * The handler runs on the main looper, so a message lands in ticks only while the test idles
     * or advances that looper.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        ticks.add(msg.getData().getLong(TimerService.EXTRA_MILLIS));
        return true;
    }));

    private Intent start(long millis) {
        return new Intent(RuntimeEnvironment.getApplication(), TimerService.class)
                .putExtra("messenger", messenger).putExtra("millis", millis);
    }

    @Test
    public void countsDownToZero() {
        Robolectric.buildService(TimerService.class, start(3000)).create().startCommand(0, 1);
        // Moves the simulated clock 500 ms past the 3000 ms countdown, so the final zero tick has
        // been delivered by the time the asserts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        assertEquals(0L, (long) ticks.get(ticks.size() - 1));
        // The delta of 100 lets the first tick be anything from 2900 to 3100.
        assertEquals(3000L, (long) ticks.get(0), 100);
    }

    @Test
    public void aSecondStartResumesFromWhatIsLeftAndIgnoresItsMillis() {
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, start(10000))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        ticks.clear();
        service.withIntent(start(60000)).startCommand(0, 2);
        // idle() runs only tasks that are already due and does not move the clock, so the test
        // relies on a tick being sent straight after the second start command.
        shadowOf(Looper.getMainLooper()).idle();

        long first = ticks.get(0);
        // With 10000 ms started and 4100 ms elapsed, about 5900 ms remain; the 1100 delta accepts
        // 4900 to 7100, so a restart from the new intent's 60000 would fail.
        assertEquals(6000L, first, 1100);
        service.destroy();
        int sent = ticks.size();
        // Ten more simulated seconds must add no ticks, which shows that destroy stopped the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(sent, ticks.size());
    }
}
