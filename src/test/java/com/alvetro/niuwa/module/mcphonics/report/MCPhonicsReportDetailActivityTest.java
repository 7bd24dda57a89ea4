package com.alvetro.niuwa.module.mcphonics.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.request.ProgressReporter;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.progress.ProgressActivity;
import com.alvetro.niuwa.module.progress.RealViewAnimator;
import com.alvetro.niuwa.module.report.AchievementActivity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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

    private String bid;

    @Before
    public void signIn() {
        bid = Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        MCPhonicsReportDetailActivity screen = Learner.open(Learner.route("JLGL://report?typ=MC&lv=L1MC"));

        assertFalse(screen.isFinishing());
        // the level's lessons, each with its report
        assertEquals("Hello!", OnScreen.text((TextView) Learner.find(screen.getWindow().getDecorView(), R.id.lesson_title, null)));

        // the level asked for: the B1 road's first lesson
        MCPhonicsReportDetailActivity b1 = Learner.open(Learner.route("JLGL://report?typ=MC&lv=B1MC"));
        assertEquals("Reading together", OnScreen.text((TextView) Learner.find(b1.getWindow().getDecorView(), R.id.lesson_title, null)));
    }

    /**
     * The achievement page shows the part of the level done; the MC report from it shows the baby, the songs it
     * heard and the minutes it listened, and the level's words learnt of all of them; its study record opens the
     * month's calendar under the baby's name, listing what it finished today by title.
     */
    @Test
    public void reportFromTheAchievementPageOpensTheCalendar() {
        // a song heard for 30 seconds and a lesson (the first of three) finished, as their players report them
        ProgressReporter.getInstance().reportProgress("au1", "audios", 30L);
        SendLessonProgressManager sender = new SendLessonProgressManager();
        sender.setLessonType("MC");
        for (String sub : new String[] {"mc-l1-video", "mc-l1-speak"}) {
            ProgressTemplete done = new ProgressTemplete();
            done.bid = bid;
            done.lid = "mc-l1";
            done.subtaskid = sub;
            sender.sendProgress(done);
        }
        Learner.settle();
        Intent home = new Intent().setClass(RuntimeEnvironment.getApplication(), AchievementActivity.class)
                .putExtra("only_show_xx", false).putExtra("level_type", "L1MC");
        AchievementActivity achievement = Learner.open(home);
        assertTrue(Learner.shows(Learner.scrolledTo(achievement.findViewById(R.id.chart_remark)), "33% of the level done"));
        OnScreen.tap(Learner.scrolledTo(achievement.findViewById(R.id.mc_report)));

        MCPhonicsReportActivity report = Learner.open(Learner.started());
        assertEquals("Mia", OnScreen.text(report.findViewById(R.id.baby_name)));
        assertEquals("1", OnScreen.text((TextView) Learner.scrolledTo(report.findViewById(R.id.song_count))));
        assertEquals("3/9", OnScreen.text((TextView) Learner.scrolledTo(report.findViewById(R.id.word_progress_text))));
        assertEquals("1", OnScreen.text((TextView) Learner.scrolledTo(report.findViewById(R.id.listen_time))));
        OnScreen.tap(Learner.scrolledTo(report.findViewById(R.id.study_record)));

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
        ListView today = calendar.findViewById(R.id.daily_proress_listview);
        assertEquals("Hello!", OnScreen.text(today.getChildAt(0).findViewById(R.id.content)));
    }
}
