package com.alvetro.niuwa.module.course.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.PlayerFixture;
import com.alvetro.niuwa.module.interact.course.InteractLessonActivity;
import com.alvetro.niuwa.module.interact.course.detail.InteractLessonDetailActivity;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A course from its deep link shows its title and its sub-lesson cards; a card starts its player. */
@RunWith(RobolectricTestRunner.class)
public class CoursePeekerActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkLoadsTheCourse() {
        CoursePeekerActivity screen = Learner.open(Learner.route("jlgl://lesson?id=u1-c1"));
        Learner.settle();

        assertEquals("Greetings", OnScreen.text(screen.findViewById(R.id.course_title)));

        // the course's first sub-lesson card starts its player
        OnScreen.tap(Learner.find(screen.getWindow().getDecorView(), R.id.course_container, null));
        Learner.settle();
        assertEquals(VideoActivity.class.getName(), Learner.started().getComponent().getClassName());
    }

    /** A sold lesson's link, unpaid: its sub-lessons are locked; a tap says it is to be bought and starts no player. */
    @Test
    public void aSoldLessonsLinkKeepsItsSubLessonsLocked() {
        CoursePeekerActivity screen = Learner.open(Learner.route("jlgl://singlelesson?lessonid=mc-l3"));
        assertEquals("Colours", OnScreen.text(screen.findViewById(R.id.course_title)));

        OnScreen.tap(((LinearLayout) screen.findViewById(R.id.sub_course_list)).getChildAt(0));
        // the lesson is for sale: it is to be bought first, as its bundle page says
        assertEquals("购买后才可体验哦", Learner.lastMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * A sold interactive course, unpaid: its card says so and opens the course's buy page, with its title and price,
     * whose buy button opens payment for that price.
     */
    @Test
    public void aSoldInteractiveCourseOpensItsBuyPage() {
        CoursePeekerActivity screen = Learner.open(Learner.route("jlgl://lesson?id=u2-c3"));
        View card = Learner.find(screen.getWindow().getDecorView(), R.id.course_container, null);
        assertTrue(Learner.shows(card, "互动课程(未购买)"));
        OnScreen.tap(card);
        Learner.settle();
        Intent buy = Learner.started();
        assertEquals(InteractLessonDetailActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("item-u2-c3", buy.getStringExtra("ITEM_ID"));

        InteractLessonDetailActivity page = Learner.open(buy);
        assertEquals("Interactive course: On the farm", OnScreen.text(page.findViewById(R.id.title)));
        assertEquals("¥19.00", OnScreen.text(page.findViewById(R.id.price)));
        OnScreen.tap(page.findViewById(R.id.buyRightNow));
        Learner.settle();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        // the course's price is to be paid, not a free confirmation
        assertEquals("¥ 19.00", OnScreen.text(pay.findViewById(R.id.price)));
    }

    /** A sold interactive course, paid: its card fetches the course's package and starts its interactive lesson. */
    @Test
    public void aPaidInteractiveCourseFetchesItsPackageAndStartsItsLesson() {
        Learner.paid("item-u2-c3");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaTestSupport.onWifi(true);
        CoursePeekerActivity screen = Learner.open(Learner.route("jlgl://lesson?id=u2-c3"));
        OnScreen.tap(Learner.find(screen.getWindow().getDecorView(), R.id.course_container, null));
        // the download starts once the permission is seen
        Learner.settleUntil(() -> {
            PlayerFixture.runDownloads();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertEquals(InteractLessonActivity.class.getName(), Learner.started().getComponent().getClassName());
        assertTrue(new File(InteractLessonPresenter.PATH_PREFIX, "u2-c3u2-c3-interaction/success.txt").exists());
    }

    /** The buy page's intro video fails to load: its loading progress goes and the play button is back. */
    @Test
    public void aFailedIntroVideoLeavesNoLoadingProgress() {
        MediaTestSupport.onWifi(true);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the device's player never gets the video ready
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            info.setPreparationDelay(-1);
            return info;
        });
        CoursePeekerActivity screen = Learner.open(Learner.route("jlgl://lesson?id=u2-c3"));
        OnScreen.tap(Learner.find(screen.getWindow().getDecorView(), R.id.course_container, null));
        Learner.settle();
        InteractLessonDetailActivity page = Learner.open(Learner.started());
        MediaTestSupport.surfaceMade(page);
        View play = page.findViewById(R.id.video_play_pause_btn);
        Learner.settleUntil(play::isShown);
        OnScreen.tap(play);
        Learner.settle();
        OnScreen.shown(page.findViewById(R.id.loading_progress));

        // the player says the video cannot be loaded
        shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Learner.settle();
        assertFalse(page.findViewById(R.id.loading_progress).isShown());
        OnScreen.shown(play);
    }
}
