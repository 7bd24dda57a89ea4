/*
 * Builds LandScapeVideoActivity with an intro video URL served by the test backend. It checks that
 * the URL reaches LandScapeVideoFragment's arguments, that the top bar is gone and that there is
 * no action bar. Taps on the video surface then show and hide the landscape controls, and the back
 * button in the controls' top bar finishes the activity.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The intro video opens full screen with the URL it was given; a tap shows or hides its controls, whose back leaves it. */
@RunWith(RobolectricTestRunner.class)
public class LandScapeVideoActivityTest {

    @Test
    public void introVideoGetsItsUrlAndATapTogglesTheControls() {
        String url = Backend.startForApp() + "/media/intro.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandScapeVideoActivity.class);
        intent.putExtra("VIDEO_URL", url);
        LandScapeVideoActivity activity = Robolectric.buildActivity(LandScapeVideoActivity.class, intent).setup().get();
        // Idling runs the fragment transaction, so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        LandScapeVideoFragment fragment = (LandScapeVideoFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LandScapeVideoFragment.FRAGMENT_TAG);
        assertEquals(url, fragment.getArguments().getString("VIDEO_URL"));
        assertEquals(View.GONE, activity.findViewById(R.id.top_bar).getVisibility());
        assertNull(activity.getSupportActionBar()); // the video has the whole screen

        View surface = activity.findViewById(R.id.videoSurface);
        View controls = activity.findViewById(R.id.media_controller_land);
        assertEquals(View.GONE, controls.getVisibility());
        // Controls start hidden; a tap shows them, and a second tap hides them without any idle.
        tap(surface);
        shadowOf(Looper.getMainLooper()).idle(); // the next frame lays the controls out
        assertEquals(View.VISIBLE, controls.getVisibility());
        OnScreen.shown(controls);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_container_landscape).getVisibility());
        tap(surface);
        assertEquals(View.GONE, controls.getVisibility());

        // shown again, its top bar's back leaves the video
        tap(surface);
        shadowOf(Looper.getMainLooper()).idle();
        OnScreen.tap(activity.findViewById(R.id.top_container_landscape).findViewById(R.id.back));
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends only an ACTION_DOWN at (1, 1) with matching down and event times; the event comes from
     * MotionEvent's pool, so it is recycled after dispatch.
     */
    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        v.dispatchTouchEvent(down);
        down.recycle();
    }
}
