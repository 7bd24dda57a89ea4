package com.alvetro.niuwa.module.flashcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.module.PlayerFixture;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P5: flash cards of a lesson's card task; the last card's done button reports the task finished. */
@RunWith(RobolectricTestRunner.class)
public class FlashCardActivityTest {

    @Test
    public void lessonCardsAreShownAndDoneReportsTheTaskFinished() throws Exception {
        String bid = PlayerFixture.signInWithBaby();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashCardActivity.class);
        intent.putExtra("PARAM_COURSE_TICKET", new SubCourseTicket().setResourceId("fc-u1-c1")
                .setCourseId("u1-c1").setTaskId("u1-c1-flashcard").setTaskPostion(1).setTaskType("card"));
        intent.putExtra("from_practise", true);
        FlashCardActivity activity = Robolectric.buildActivity(FlashCardActivity.class, intent).setup().get();
        TextView mark = activity.findViewById(R.id.bottom_mark);
        PlayerFixture.idleUntil(() -> mark.getText().toString().endsWith("/2"));
        assertEquals("1/2", mark.getText().toString());

        activity.findViewById(R.id.next_btn).performClick();
        Thread.sleep(600);
        PlayerFixture.idleUntil(() -> "2/2".equals(mark.getText().toString()));
        assertEquals("2/2", mark.getText().toString());
        Thread.sleep(600);
        activity.findViewById(R.id.next_btn).performClick();
        PlayerFixture.idleUntil(() -> Backend.store().doneBy(bid).contains("u1-c1-flashcard"));
        assertTrue(Backend.store().doneBy(bid).contains("u1-c1-flashcard"));
    }
}
