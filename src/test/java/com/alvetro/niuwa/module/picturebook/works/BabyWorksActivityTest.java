package com.alvetro.niuwa.module.picturebook.works;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.Learner;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.speak.SpeakActivity;
import com.alvetro.niuwa.module.speak.SpeakActivityTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/** A lesson's speaking task, recorded by the child, is uploaded and shows up among the baby's works. */
@RunWith(RobolectricTestRunner.class)
public class BabyWorksActivityTest {

    /** The player's repeating animations would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @Test
    public void aLessonsRecordingsAreUploadedAndListedAmongTheWorks() throws Exception {
        String bid = Learner.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(r -> new SpeakActivityTest.Voice());
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakActivity.class);
        intent.putExtra("PARAM_COURSE_TICKET", new SubCourseTicket().setResourceId("u1-c1-s")
                .setCourseId("u1-c1").setTaskId("u1-c1-speak").setTaskPostion(2).setTaskType("speakcard"));
        intent.putExtra("courseId", "u1-c1");
        intent.putExtra("rid", "u1-c1-s");
        intent.putExtra("sub_res_type", "speakcard");
        SpeakActivity speak = Robolectric.buildActivity(SpeakActivity.class, intent).setup().windowFocusChanged(true).get();
        Learner.settleUntil(20, () -> speak.findViewById(R.id.roadmap_speak_record) != null);
        View record = speak.findViewById(R.id.roadmap_speak_record);
        View next = speak.findViewById(R.id.fade_in_fade_out_btn);
        for (int card = 0; card < 2; card++) {
            // each card plays; the child speaks and taps the record button
            for (int i = 0; i < 250; i++) { // the countdown and the card's sound run their time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(1200);
            OnScreen.tap(record);
            Learner.settleUntil(20, next::isShown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            OnScreen.tap(next);
        }
        Learner.settleUntil(20, () -> Backend.store().doneBy(bid).contains("u1-c1-speak"));

        Intent started = Learner.route(UrlRouter.STORYBOOK_WORKS_URL);
        assertEquals(BabyWorksActivity.class.getName(), started.getComponent().getClassName());
        BabyWorksActivity activity = Robolectric.buildActivity(BabyWorksActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.record_list);
        Learner.settleUntil(20, () -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        OnScreen.shown(list.getChildAt(0));
    }
}
