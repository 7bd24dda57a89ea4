/*
 * Builds the home screen with an accelerometer registered on the shadow sensor manager, then feeds
 * readings straight to the registered listeners. Twenty gravity-only readings must open no dialog.
 * Ten strong readings must open an alert dialog whose title is one of three phrases and whose list
 * has ten groups. The logging flag is on only during setup and is reset in a finally block. The
 * choreographer is paused so idling does not run frames without end.
 */
package com.alvetro.niuwa.module.story.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;

/** With logging on, shaking the running home screen opens the debug panel; resting does not. */
@RunWith(RobolectricTestRunner.class)
public class AngryModeHelperTest {

    @Test
    public void aShakeOpensThePanelAndARestingPhoneDoesNot() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // The sensor is added before the activity is built, so it is already registered when the
        // home screen sets up.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        // A debug build: the release configuration turns logging, and with it the panel, off.
        AppConfig.loggingEnabled = true;
        // Frames at the clock's pace: the home screen animates without end, thousands of frames per idle otherwise.
        ShadowChoreographer.setPaused(true);
        try {
            // Only setup runs with logging on, so the test relies on the flag being read during
            // setup. The finally block turns it off again even if setup throws, so later tests see
            // it off.
            Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            AppConfig.loggingEnabled = false;
        }

        // Readings of 9.81 on y alone match gravity on a phone at rest; at timestamps 0 to 19 they
        // must not count as a shake.
        for (int i = 0; i < 20; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0f, 9.81f, 0f}).setTimestamp(i).build());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Readings of 15 on both x and y give a magnitude near 21.2, well above gravity;
        // timestamps 100 to 109 follow the resting ones.
        for (int i = 0; i < 10; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {15f, 15f, 0f}).setTimestamp(100 + i).build());
        }
        // Idling runs whatever the shake posted to the main looper before the test looks for the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(panel);
        assertTrue(panel.isShowing());
        // The title is one of these three phrases, so any of them passes.
        assertTrue(Arrays.asList("Hold on tight now", "Shaken, not stirred", "Like a polaroid picture")
                .contains(shadowOf(panel).getTitle().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ExpandableListView tabs = OnScreen.shown((ExpandableListView) shadowOf(panel).getView());
        // The panel's expandable list has ten groups, and expanding group 0 must yield a child
        // view.
        assertEquals(10, tabs.getExpandableListAdapter().getGroupCount());
        tabs.expandGroup(0);
        assertNotNull(tabs.getExpandableListAdapter().getChildView(0, 0, true, null, tabs));

        OnScreen.tap(panel.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The positive button dismisses the panel once 100 ms of looper time has run.
        assertTrue(!panel.isShowing());
    }
}
