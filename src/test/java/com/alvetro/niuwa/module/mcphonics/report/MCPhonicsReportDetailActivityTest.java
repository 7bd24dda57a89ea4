package com.alvetro.niuwa.module.mcphonics.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.progress.ProgressActivity;
import com.alvetro.niuwa.module.progress.RealViewAnimator;
import com.alvetro.niuwa.module.report.AchievementActivity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The learning report from its deep link lists the level's lessons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealViewAnimator.class)
public class MCPhonicsReportDetailActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        MCPhonicsReportDetailActivity screen = Learner.open(Learner.route("JLGL://report?typ=MC&lv=L1MC"));

        assertFalse(screen.isFinishing());
        // the level's lessons, each with its report
        assertEquals("Hello!", OnScreen.text((TextView) Learner.find(screen.getWindow().getDecorView(), R.id.lesson_title, null)));
    }

    /** The MC report from the achievement page shows the baby; its study record opens the month's calendar under the baby's name. */
    @Test
    public void reportFromTheAchievementPageOpensTheCalendar() {
        Intent home = new Intent().setClass(RuntimeEnvironment.getApplication(), AchievementActivity.class)
                .putExtra("only_show_xx", false).putExtra("level_type", "L1MC");
        AchievementActivity achievement = Learner.open(home);
        OnScreen.tap(scrolledTo(achievement.findViewById(R.id.mc_report)));

        MCPhonicsReportActivity report = Learner.open(Learner.started());
        assertEquals("Mia", OnScreen.text(report.findViewById(R.id.baby_name)));
        OnScreen.tap(scrolledTo(report.findViewById(R.id.study_record)));

        ProgressActivity calendar = Learner.open(Learner.started());
        assertEquals("Mia的学习记录", OnScreen.text(calendar.findViewById(R.id.nick_name)));
        // the month's days show under it, from the 1st
        GridView month = (GridView) ((ViewFlipper) calendar.findViewById(R.id.flipper)).getCurrentView();
        View first = null;
        for (int i = 0; first == null; i++) {
            TextView day = month.getChildAt(i).findViewById(R.id.tvtext);
            first = day.length() > 0 ? day : null;
        }
        assertEquals("1", OnScreen.text((TextView) first));
    }

    /** Scrolls the page the view lies in until the view is at its top, as a person does. */
    private static View scrolledTo(View view) {
        int top = 0;
        View v = view;
        while (!(v.getParent() instanceof ScrollView)) {
            top += v.getTop();
            v = (View) v.getParent();
        }
        ((ScrollView) v.getParent()).scrollTo(0, top + v.getTop());
        return view;
    }
}
