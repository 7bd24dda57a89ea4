/*
 * Drives the wheel picker through its two buttons. pick builds a fresh activity and a dialog
 * preset to index 2 of three choices, and records each listener call as a string. It then shows
 * the dialog, runs the main looper so the dialog exists, taps one button and returns what the
 * listener heard. The test expects confirm to report the preset index and cancel to report nothing
 * but a cancel.
 */
package com.alvetro.niuwa.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sleep-timer and watch-time picker hands the chosen minutes back, or tells of a cancel. */
@RunWith(RobolectricTestRunner.class)
public class WheelDialogFragmentTest {

    /**
     * Each call sets up its own activity and dialog, so the two taps in the test share no state.
     */
    private static List<String> pick(int buttonId) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<String> heard = new ArrayList<>();
        WheelDialogFragment dialog = WheelDialogFragment.newInstance(activity.getSupportFragmentManager(),
                new WheelDialogFragment.Builder().setTitle("Stop playing after")
                        .setDataSource(Arrays.asList("10", "20", "30")).setSelectIndex(2).setHasButtons(true));
        dialog.setListener(new WheelDialogFragment.Listener() {
            public void onCancel() {
                heard.add("cancel");
            }

            public void onItemSelected(int index) {
                heard.add("picked " + index);
            }

            public void onDismiss() {
            }
        });
        dialog.show(activity.getSupportFragmentManager());
        // show() commits the fragment asynchronously; idling the main looper runs that commit, so
        // getDialog() and its views exist before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        View button = dialog.getDialog().findViewById(buttonId);
        // The tap goes to whichever button id the caller passed, so one helper serves both confirm
        // and cancel.
        OnScreen.tap(button);
        return heard;
    }

    @Test
    public void confirmKeepsTheGivenChoiceAndCancelTellsSo() {
        // Nothing scrolls the wheel, so confirm reports the preset index 2, the third item "30".
        assertEquals(Arrays.asList("picked 2"), pick(R.id.btn_confirm));
        assertEquals(Arrays.asList("cancel"), pick(R.id.btn_cancel));
    }
}
