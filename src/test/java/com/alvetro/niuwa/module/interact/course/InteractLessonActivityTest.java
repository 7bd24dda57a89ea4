package com.alvetro.niuwa.module.interact.course;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alvetro.niuwa.module.PlayerFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P1: the interactive lesson, started as its resource preparation starts it, loads its widgets. */
@RunWith(RobolectricTestRunner.class)
public class InteractLessonActivityTest {

    @Test
    public void lessonLoadsAndPlaysItsFirstWidget() throws Exception {
        PlayerFixture.signInWithBaby();
        java.io.File folder = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson");
        folder.mkdirs();
        Intent intent = InteractLessonActivity.makeIntentForWholeLesson(RuntimeEnvironment.getApplication(),
                folder.getAbsolutePath(), "u1-c1", "u1-c1-interaction", "u1-c1-i", 0, null);
        InteractLessonActivity activity = Robolectric.buildActivity(InteractLessonActivity.class, intent).setup().get();
        PlayerFixture.idleUntil(() -> activity.getPresenter().getCurrentWidgetModel() != null);

        assertEquals("w1", activity.getPresenter().getCurWidgetId());
        assertEquals("tap", activity.getPresenter().getCurrentWidgetModel().widgetType);
    }
}
