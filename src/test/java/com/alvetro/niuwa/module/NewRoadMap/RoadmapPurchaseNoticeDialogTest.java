/*
 * Robolectric tests for the roadmap's purchase notice dialog. Each test builds the dialog on a
 * freshly set-up Activity, with a listener that logs its callbacks into a shared list. It then
 * shows the dialog, drains the main looper, drives the dialog's views and checks their visibility
 * and the logged calls.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The locked lesson's purchase notice counts down the offer and hands "unlock now" to the roadmap. */
@RunWith(RobolectricTestRunner.class)
public class RoadmapPurchaseNoticeDialogTest {

    /**
     * Callback names in the order they arrive; JUnit makes a new test instance per method, so each
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private RoadmapPurchaseNoticeDialog dialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new RoadmapPurchaseNoticeDialog(activity, new RoadmapPurchaseNoticeDialog.ConfirmListener() {
            public void onConfirm() {
                calls.add("confirm");
            }

            public void onCancel() {
                calls.add("cancel");
            }
        });
    }

    @Test
    public void unlockNowClosesTheNoticeAndConfirms() {
        RoadmapPurchaseNoticeDialog notice = dialog();
        notice.show();
        // Drains the main looper so the posted show and layout finish before isShowing and the
        // view lookups run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.isShowing());

        OnScreen.tap(notice.getView().findViewById(R.id.unlock_now));

        assertFalse(notice.isShowing());
        // Only confirm is logged, so tapping unlock now does not also report a cancel.
        assertEquals("[confirm]", calls.toString());
    }

    @Test
    public void countdownShowsHoursMinutesSecondsAndHidesWhenOver() {
        RoadmapPurchaseNoticeDialog notice = dialog();
        notice.show();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = notice.getView().findViewById(R.id.count_down_text);

        // 3,723,000 ms is 3,723 s, which is 1 h 2 min 3 s, so the text ends with 01:02:03.
        notice.showCountDown(3_723_000L);
        shadowOf(Looper.getMainLooper()).idle(); // the next frame lays the new text out
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(OnScreen.text(text).endsWith("01:02:03"));

        // Zero time left means the offer is over: the text is hidden but keeps its space, hence
        // INVISIBLE rather than GONE.
        notice.showCountDown(0);
        assertEquals(View.INVISIBLE, text.getVisibility());
    }
}
