/*
 * Drives the app from launch: it signs in a fixed learner, dismisses the coupon dialog over home,
 * waits for home's level card to fill, then taps through to the course list and from one row to
 * the roadmap. Each wait polls a visible condition, so later taps and lookups run only after the
 * data they depend on has arrived.
 */
package com.alvetro.niuwa.module.course.contents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.mainentrance.Launcher;
import com.alvetro.niuwa.module.mainentrance.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Home's "All courses" lists the baby's major courses, and a tap on one opens it. */
@RunWith(RobolectricTestRunner.class)
public class CourseContentsActivityTest {

    @Test
    public void allCoursesListsTheCoursesAndOpensOne() {
        Learner.signIn("adas-parent", "Ada", 1588291200000L);
        // This learner has been through the first-use guides.
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        MainActivity main = Launcher.launch();
        // the parent closes the coupon offered over home with the back key
        ShadowDialog.getLatestDialog().onBackPressed();
        Learner.settle();
        // Home is found by fragment tag "0"; a different tag makes this null and the test fails
        // here.
        View home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        TextView level = home.findViewById(R.id.card_b_level);
        // Waiting for the level text lets home's data arrive before the one-second idle and the
        // tap.
        Learner.settleUntil(() -> level.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        OnScreen.tap(home.findViewById(R.id.txt_all_major));
        CourseContentsActivity contents = Learner.open(shadowOf(main).getNextStartedActivity());
        ListView list = contents.findViewById(R.id.course_contents_list);
        // The wait requires exactly three rows, and rows below is ordered to match list positions
        // 0 to 2.
        Learner.settleUntil(() -> list.getChildCount() == 3);
        String[][] rows = {{"Course", "MC level 1"}, {"MC", "MC level 1"}, {"Phonics", "PH level 1"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], OnScreen.text((TextView) list.getChildAt(i).findViewById(R.id.course_name)));
            assertEquals(rows[i][1], OnScreen.text((TextView) list.getChildAt(i).findViewById(R.id.course_ttl)));
        }

        // Position 2 is the Phonics row, so the roadmap intent should carry type PH and server
        // level L1PH.
        OnScreen.tap(list.getChildAt(2));
        Intent road = shadowOf(contents).getNextStartedActivity();
        assertEquals(NewRoadMapActivity.class.getName(), road.getComponent().getClassName());
        assertEquals("PH", road.getStringExtra("type"));
        assertEquals("L1PH", road.getStringExtra("server_lv"));
    }
}
