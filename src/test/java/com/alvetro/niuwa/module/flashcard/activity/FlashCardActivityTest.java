/*
 * Drives FlashCardActivity two ways: with a lesson's card-task ticket, and with a bare intent as
 * the browse entry uses. Each test signs in through Learner, builds the activity, then polls with
 * settleUntil, because the cards arrive after setup; the bottom_mark text "n/total" shows that
 * loading is done and how far the child has got. The card() helper finds the page now in view and
 * returns null when there is none. The channel() helper searches the channel grid's laid-out cells
 * by title, so a row that is off screen has to be scrolled into layout first.
 */
package com.alvetro.niuwa.module.flashcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.Learner;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Flash cards of a lesson's card task (the last card's done button reports the task finished) and of the browse link. */
@RunWith(RobolectricTestRunner.class)
public class FlashCardActivityTest {

    /** The player's repeating animations would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /**
     * Carries a SubCourseTicket under PARAM_COURSE_TICKET that names resource fc-u1-c1 of task
     * u1-c1-flashcard at position 1 with type "card", together with from_practise. setup() takes
     * the activity through create, start and resume, so its views can be looked up as soon as this
     * returns.
     */
    private static FlashCardActivity openLessonCards() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashCardActivity.class);
        intent.putExtra("PARAM_COURSE_TICKET", new SubCourseTicket().setResourceId("fc-u1-c1")
                .setCourseId("u1-c1").setTaskId("u1-c1-flashcard").setTaskPostion(1).setTaskType("card"));
        intent.putExtra("from_practise", true);
        return Robolectric.buildActivity(FlashCardActivity.class, intent).setup().get();
    }

    @Test
    public void lessonCardsAreShownAndDoneReportsTheTaskFinished() throws Exception {
        // The returned baby id is the key later used to read the finished tasks from the backend
        // store.
        String bid = Learner.signIn();
        FlashCardActivity activity = openLessonCards();
        TextView mark = activity.findViewById(R.id.bottom_mark);
        // Polls on the "/2" ending, since the mark holds the total only after the cards load; this
        // lesson has two cards, so it starts at "1/2".
        Learner.settleUntil(() -> mark.getText().toString().endsWith("/2"));
        assertEquals("1/2", OnScreen.text(mark));

        OnScreen.tap(activity.findViewById(R.id.next_btn));
        Thread.sleep(600);
        Learner.settleUntil(() -> "2/2".equals(mark.getText().toString()));
        assertEquals("2/2", OnScreen.text(mark));
        Thread.sleep(600);
        // On the last card, next acts as done; the check below passes only once the store lists
        // u1-c1-flashcard as done by this baby.
        OnScreen.tap(activity.findViewById(R.id.next_btn));
        Learner.settleUntil(() -> Backend.store().doneBy(bid).contains("u1-c1-flashcard"));
        assertTrue(Backend.store().doneBy(bid).contains("u1-c1-flashcard"));
    }

    @Test
    public void aRefusedReportLetsTheChildTryDoneAgainAndAsksBeforeLeaving() throws Exception {
        // Signs in with null names and a zero time; with this sign-in the test expects the done
        // report to be refused.
        Learner.signIn(null, null, 0);
        FlashCardActivity activity = openLessonCards();
        TextView mark = activity.findViewById(R.id.bottom_mark);
        Learner.settleUntil(() -> mark.getText().toString().endsWith("/2"));
        // Jumps the pager straight to index 1, the last of the two cards, instead of tapping next.
        activity.changeVPView(1);
        Thread.sleep(600);
        View done = activity.findViewById(R.id.next_btn);
        OnScreen.tap(done);
        // Done is disabled as soon as it is tapped, while the report is pending; after the refusal
        // it is enabled again, and the exit fragment is there to ask before leaving.
        assertFalse(done.isEnabled());

        Learner.settleUntil(() -> done.isEnabled());
        assertTrue(done.isEnabled());
        assertFalse(activity.isFinishing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(OnCourseExitFragment.class.getCanonicalName()));
    }

    /** The word of the card on screen. */
    private static TextView card(FlashCardActivity activity) {
        // The pager keeps neighbouring pages as children, so the page in view is the child whose
        // left edge equals the scroll offset. For example, with 480-pixel pages, the second page
        // has left 480 and is picked when scrollX is 480.
        android.view.ViewGroup pager = activity.findViewById(R.id.flash_card_vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.flashcard_tv);
            }
        }
        return null;
    }

    @Test
    public void browseLinkShowsTheDefaultChannelsCards() throws Exception {
        Learner.signIn(null, null, 0);
        // started as the home's flash-card entry starts it
        FlashCardActivity activity = Robolectric.buildActivity(FlashCardActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), FlashCardActivity.class)).setup().get();
        TextView mark = activity.findViewById(R.id.bottom_mark);
        Learner.settleUntil(() -> mark.getText().toString().endsWith("/2"));

        // the channel list opens over the cards the first time, each channel under its title; closed, it shows the first card
        android.widget.GridView channels = activity.findViewById(R.id.channel_grid);
        assertEquals("Hello", OnScreen.text(channels.getChildAt(0).findViewById(R.id.channel_id)));
        OnScreen.tap(activity.findViewById(R.id.action_cancel));
        // Advances the main looper one second so the grid's close finishes and the pager shows its
        // first card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("cat", OnScreen.text(card(activity)));
    }

    /** The browse link's channel cell of that title. */
    private static View channel(FlashCardActivity activity, String title) {
        // Only cells that are laid out are children of the grid, so a title below the visible rows
        // is not found. A missing title fails the test with an AssertionError that names it.
        android.widget.GridView channels = OnScreen.shown(activity.findViewById(R.id.channel_grid));
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (title.contentEquals(((TextView) channels.getChildAt(i).findViewById(R.id.channel_id)).getText())) {
                return channels.getChildAt(i);
            }
        }
        throw new AssertionError("no channel " + title);
    }

    @Test
    public void aSoldCoursesCardsAreRefusedToAnUnpaidUserAndAFreeSetShowsItsCards() throws Exception {
        Learner.signIn(null, null, 0);
        FlashCardActivity activity = Robolectric.buildActivity(FlashCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FlashCardActivity.class)).setup().get();
        Learner.settleUntil(() -> card(activity) != null);
        // the farm's cards (course u2-c3, sold by item-u2-c3; last row) are refused with the server's words; the cat stays
        ((android.widget.GridView) activity.findViewById(R.id.channel_grid)).scrollListBy(250);
        OnScreen.tap(channel(activity, "On the farm"));
        Learner.settle();
        assertEquals("cat", OnScreen.text(card(activity)));
        assertEquals("请先购买课程", Learner.lastMessage());

        // opened again on the farm channel it keeps, it shows no card
        OnScreen.tap(activity.findViewById(R.id.audio_top_back_btn));
        // A fresh instance, built after back; it is expected to reopen on the channel that the
        // first instance kept, even though that channel was refused.
        FlashCardActivity again = Robolectric.buildActivity(FlashCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FlashCardActivity.class)).setup().get();
        Learner.settle();
        assertEquals("农场", OnScreen.text(again.findViewById(R.id.channel_title)));
        // No pager page lines up with the scroll offset, so card() returns null.
        assertEquals(null, card(again));

        // a free channel still shows its cards
        OnScreen.tap(again.findViewById(R.id.nav_menu));
        Learner.settle();
        OnScreen.tap(channel(again, "Colours"));
        Learner.settleUntil(() -> card(again) != null);
        assertEquals("red", OnScreen.text(card(again)));
    }
}
