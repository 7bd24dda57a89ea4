package com.alvetro.niuwa.module.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The achievement report opens as home starts it; its level standard button opens the standard page, whose back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class StandardActivityTest {

    @Before
    public void signIn() {
        ShadowChoreographer.setPaused(true);
        Learner.signIn();
    }

    @Test
    public void opensAndBackCloses() {
        Intent report = new Intent().setClass(RuntimeEnvironment.getApplication(), AchievementActivity.class)
                .putExtra("only_show_xx", false).putExtra("level_type", "L1MC");
        AchievementActivity achievement = Learner.open(report);
        OnScreen.tap(achievement.findViewById(R.id.current_level));

        Intent intent = Learner.started();
        assertEquals(StandardActivity.class.getName(), intent.getComponent().getClassName());
        StandardActivity activity = Learner.open(intent);
        assertTrue(OnScreen.shown(activity.findViewById(R.id.remark_standard)).isShown());

        OnScreen.tap(activity.findViewById(R.id.back));

        assertTrue(activity.isFinishing());
    }
}
