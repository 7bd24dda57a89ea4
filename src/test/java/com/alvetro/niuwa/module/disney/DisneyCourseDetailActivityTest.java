package com.alvetro.niuwa.module.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.module.mcphonics.detail.CourseFinishReceiver;
import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * An album lesson from its deep link, with its purchase button's word; once bought and finished, its report; the album
 * page's lessons, and the lesson's way to the works.
 */
@RunWith(RobolectricTestRunner.class)
public class DisneyCourseDetailActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkShowsTheAlbumLesson() {
        DisneyCourseDetailActivity screen = Learner.open(Learner.route("jlgl://lesson-c?albumid=a1&lessonid=mc-l1"));

        assertFalse(screen.isFinishing());
        assertEquals("Niuwa English", OnScreen.text(screen.findViewById(com.alvetro.niuwa.R.id.copyright)));
        assertTrue(Learner.shows(screen.getWindow().getDecorView(), "Watch"));

        // the album is not bought: its sub-lessons show their locks, and its buy button points at its item's purchase page
        RecyclerView subs = screen.findViewById(com.alvetro.niuwa.R.id.sub_lesson_list);
        View first = subs.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(com.alvetro.niuwa.R.id.lock).getVisibility());
        CLesson lesson = ViewModelProviders.of(screen).get(ScLessonViewModel.class).getDetail().getValue();
        assertFalse(lesson.hasCurLesson);
        assertEquals("jlgl://bundle?id=item-mc", lesson.purchaseButton.target);
        // the purchase button says what the lesson's purchase button holds
        assertEquals(lesson.purchaseButton.button, OnScreen.text(screen.findViewById(com.alvetro.niuwa.R.id.btn_purchase)));
        // a tap on the locked sub-lesson opens the purchase page
        OnScreen.tap(first.findViewById(com.alvetro.niuwa.R.id.sub_lesson_container));
        assertEquals("com.alvetro.niuwa.module.interact.course.bundle.GenericLessonBundleActivity", Learner.started().getComponent().getClassName());
    }

    /**
     * The album page lists its lessons, worded with their state; a tap opens that lesson, whose "My work" opens the
     * works page.
     */
    @Test
    public void albumPageOpensItsLessons() {
        DisneyRoadMapActivity album = Learner.open(Learner.route("jlgl://album-c?albumid=a1"));
        RecyclerView lessons = album.findViewById(com.alvetro.niuwa.R.id.album_lessons);
        View row = lessons.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("My Family", OnScreen.text(row.findViewById(com.alvetro.niuwa.R.id.album_lesson_title)));
        assertEquals("Locked", OnScreen.text(row.findViewById(com.alvetro.niuwa.R.id.album_lesson_state)));
        OnScreen.tap(row);
        Intent lesson = Learner.started();
        assertEquals("mc-l2", lesson.getStringExtra("lessonId"));

        DisneyCourseDetailActivity screen = Learner.open(lesson);

        OnScreen.tap(screen.findViewById(com.alvetro.niuwa.R.id.my_work));
        assertEquals("com.alvetro.niuwa.module.picturebook.works.BabyWorksActivity", Learner.started().getComponent().getClassName());
        // a second later, as a person taps again: the star lesson's More lessons goes back to its album
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        OnScreen.tap(screen.findViewById(com.alvetro.niuwa.R.id.list_album));
        Intent back = Learner.started();
        assertEquals(DisneyRoadMapActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("a1", back.getStringExtra("albumId"));
    }

    /** With the album bought, finishing the lesson's last sub-lesson shows the lesson's report, closed by its Close. */
    @Test
    public void finishingTheLessonShowsItsReport() {
        Learner.paid("item-mc");
        // the lesson's speaking sub-lesson was finished before
        finished("mc-l1-speak");
        // frames come at the clock's pace, as on a device (the report's star plays on)
        ShadowChoreographer.setPaused(true);
        DisneyCourseDetailActivity screen = Learner.open(Learner.route("jlgl://lesson-c?albumid=a1&lessonid=mc-l1"));
        RecyclerView subs = screen.findViewById(com.alvetro.niuwa.R.id.sub_lesson_list);
        OnScreen.tap(subs.findViewHolderForAdapterPosition(0).itemView.findViewById(com.alvetro.niuwa.R.id.sub_lesson_container));
        // the video player's part: it posts the finished sub-lesson and tells the lesson so
        finished("mc-l1-video");
        screen.sendBroadcast(new Intent(CourseFinishReceiver.ACTION_COURSE_FINISH));
        Learner.settle();

        View report = screen.getSupportFragmentManager().findFragmentByTag("DisneyReportFragment").getView();
        assertEquals("Lesson: Hello!", OnScreen.text(report.findViewById(com.alvetro.niuwa.R.id.lesson_name)));
        // the lesson's three words, one sentence and four things said, each below its name
        assertEquals("Words", OnScreen.text(report.findViewById(com.alvetro.niuwa.R.id.title_vocabulary)));
        assertTrue(Learner.shows(report, "3"));
        assertEquals("Sentences", OnScreen.text(report.findViewById(com.alvetro.niuwa.R.id.title_sentence)));
        assertTrue(Learner.shows(report, "1"));
        assertEquals("Speaking", OnScreen.text(report.findViewById(com.alvetro.niuwa.R.id.title_speak)));
        assertTrue(Learner.shows(report, "4"));
        // the stars the lesson earned: their picture shows
        assertNotNull(OnScreen.shown((ImageView) report.findViewById(com.alvetro.niuwa.R.id.apng_star)).getDrawable());

        OnScreen.tap(report.findViewById(com.alvetro.niuwa.R.id.back));
        // the report slides away, back to the lesson
        Learner.settleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("DisneyReportFragment") == null);
        assertEquals("Niuwa English", OnScreen.text(screen.findViewById(com.alvetro.niuwa.R.id.copyright)));
    }

    /** The baby's progress on the album lesson's sub-lesson, posted as the app's progress sender does for it. */
    private static void finished(String subLesson) {
        ApiClient.getInstance().getApiService().postScLessonProgress(RequestBodies.createJsonBody("{\"bid\":\""
                + UserManager.getInstance().getCurrentBabyId() + "\",\"lessonid\":\"mc-l1\",\"sublessonid\":\""
                + subLesson + "\"}")).toBlocking().subscribe();
    }
}
