/*
 * Runs the lesson matching game under Robolectric and checks what its answers do. One test builds
 * the game from an intent carrying a course ticket, taps a wrong card and then each right card in
 * page order, and checks that the backend store records the exam task as done and the flashcard
 * task as not done. The other test reaches the game by tapping a course's exam card. Pages are
 * found by the fragment tags the pager adapter gives them. drawFrames renders the window so a
 * pending page turn can move on.
 */
package com.alvetro.niuwa.module.matchgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The matching game of a lesson; a wrong card is not taken, the last right card reports the task finished. */
@RunWith(RobolectricTestRunner.class)
public class MatchGameActivityTest {

    /** The player's repeating animations would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @Test
    public void rightCardsAdvanceAndTheLastReportsTheTaskFinished() throws Exception {
        // The returned bid is the key used at the end to ask the backend store which tasks this
        // learner finished.
        String bid = Learner.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchGameActivity.class);
        // The task id set here, "u1-c1-exam", is the one the final assertions look for among the
        // finished tasks.
        intent.putExtra("PARAM_COURSE_TICKET", new SubCourseTicket().setResourceId("u1-c1-m")
                .setCourseId("u1-c1").setTaskId("u1-c1-exam").setTaskPostion(2).setTaskType("exam"));
        intent.putExtra("from_practise", true);
        MatchGameActivity activity = Robolectric.buildActivity(MatchGameActivity.class, intent).setup().get();
        // The first page's fragment only exists once the game's data has loaded, so the test waits
        // for it before reading the word pair.
        Learner.settleUntil(() -> page(activity, 0) != null);
        assertEquals("hello 你好", OnScreen.text(activity.findViewById(R.id.match_game_english_tv)) + " "
                + OnScreen.text(activity.findViewById(R.id.match_game_chinese_tv)));

        String[] answers = {"u1-c1-hello", "u1-c1-hi"};
        // answers[1] belongs to the second page, so on page 0 it is the wrong card; three seconds
        // of looper time later the pager must still show item 0.
        OnScreen.tap(page(activity, 0).getView().findViewWithTag(answers[1]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.match_game_vp)).getCurrentItem());

        for (int i = 0; i < answers.length; i++) {
            // The lambda below can only capture an effectively final copy of the loop index.
            final int n = i;
            Learner.settleUntil(() -> page(activity, n) != null);
            // Without these frames the pager's scroll toward page n would not advance, and the tap
            // could land on a page that is still moving.
            drawFrames(activity);
            OnScreen.tap(page(activity, i).getView().findViewWithTag(answers[i]));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // The finished report reaches the backend asynchronously, so the test waits for it before
        // the assertions.
        Learner.settleUntil(() -> Backend.store().doneBy(bid).contains("u1-c1-exam"));
        assertTrue(Backend.store().doneBy(bid).contains("u1-c1-exam"));
        assertFalse(Backend.store().doneBy(bid).contains("u1-c1-flashcard"));
    }

    @Test
    public void aCoursesExamCardOpensTheGameOnItsCards() throws Exception {
        Learner.signIn();
        Learner.tapCard(Learner.courseCards(2), 1);
        // The game under test is built from the intent that tapping the card started, not from one
        // made by the test.
        MatchGameActivity activity = Learner.open(Learner.started());
        Learner.settleUntil(() -> page(activity, 0) != null);
        // Cards carry their resource ids as view tags; these tags are course u1-c3's, so the game
        // loaded the tapped course and not u1-c1.
        OnScreen.shown(page(activity, 0).getView().findViewWithTag("u1-c3-red"));
        OnScreen.shown(page(activity, 0).getView().findViewWithTag("u1-c3-blue"));
    }

    /** Draws the window as the device does each frame: the pager's turn to the next page runs in its frames. */
    private static void drawFrames(MatchGameActivity activity) {
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the window must already be laid
        // out, which setup() does.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) {
            // View.draw calls computeScroll down the tree, and that is where the ViewPager steps
            // its scroller.
            window.draw(canvas);
        }
    }

    private static Fragment page(MatchGameActivity activity, int i) {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position; the
        // lookup gives null until that page's fragment is added.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.match_game_vp + ":" + i);
    }
}
