/*
 * Drives the story reader and the bookshelf in Robolectric the way a user would. Each test signs a
 * learner in, then routes a link or launches the shelf. It then sends taps, swipes and clock
 * advances through the main looper, and reads the visible text off the view tree. The texts helper
 * flattens every shown TextView into bracketed strings, so assertions can match whole labels such
 * as "[3 pages]". openStory1 and nextPage are shared steps, and nextPage idles the looper after
 * each tap so the turn has run before the next read.
 */
package com.alvetro.niuwa.module.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.story.fragments.StoryCompleteShareFragment;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.module.Learner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Reading a story book opened by the jlgl://story link, the bookshelf, and the finished story's share. */
@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    /**
     * Learner id returned by sign-in; the finish test reads the achievement report for this id.
     */
    private String bid;

    @Before
    public void signIn() {
        bid = Learner.signIn();
        // Network state and media info are set here, before any test builds its activity, so the
        // reader sees them from its first frame.
        MediaTestSupport.onWifi(true);
        // Every source the shadow player opens reports a 3000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Walks the tree depth-first in child order and appends each visible TextView's text in
     * brackets. isShown also checks ancestors, so text on hidden pages is skipped. The order
     * matters: the shelf test matches four adjacent labels as one substring.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown()) {
            out.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The reader opened by the link, its cover laid out. */
    private static StoryActivity openStory1() {
        // The link is resolved to an Intent first, so the test also checks that routing picks
        // StoryActivity.
        Intent intent = Learner.route("jlgl://story?id=story1");
        assertEquals(StoryActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible; the settle that follows lets the cover's
        // text appear before the caller reads it.
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
        Learner.settle();
        return activity;
    }

    /** A finger's tap near the window's right edge turns the page. */
    private static void nextPage(StoryActivity activity) {
        // Touches go to the decor view so they take the same dispatch path as a real finger.
        View window = activity.getWindow().getDecorView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share down-time and event-time 0, so this is a tap and not a drag. x is
            // 5 px in from the right edge, for example 475 on a 480 px window, and y is
            // mid-height.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, window.getWidth() - 5, window.getHeight() / 2f, 0));
        }
        // Two seconds of main-looper time let the turn and any delayed posts run before the caller
        // reads text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void linkOpensTheBookAndPagesTurn() {
        StoryActivity activity = openStory1();
        View root = activity.getWindow().getDecorView();
        // the page fills the portrait window
        assertEquals(root.getWidth(), OnScreen.shown(activity.findViewById(R.id.page_holder_right)).getWidth());
        StringBuilder out = new StringBuilder();
        texts(root, out);
        // The cover shows a page-count label; the assertion message prints all collected text if
        // the check fails.
        assertTrue(out.toString(), out.toString().contains("[3 pages]"));

        // Each tap moves one page forward, so the first tap shows the first sentence and the
        // second tap the next. The buffer is cleared each time so a stale page's text cannot
        // satisfy the check.
        for (String page : new String[] {"I see a ball.", "The ball is red."}) {
            nextPage(activity);
            out.setLength(0);
            texts(root, out);
            assertTrue(out.toString(), out.toString().contains("[" + page + "]"));
        }
    }

    @Test
    public void aSlowSwipeAcrossThePageTurnsIt() {
        StoryActivity activity = openStory1();
        View window = activity.getWindow().getDecorView();
        float y = window.getHeight() / 2f;
        // the finger goes slowly from the right edge to the left one, rests, and lifts
        long t = 0;
        // The finger goes down 10 px from the right edge at time 0.
        window.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, window.getWidth() - 10, y, 0));
        // Each move steps 20 px left and comes 500 ms after the last. On a 480 px window, x runs
        // 450, 430, … down to 10: 23 moves spread over 11.5 s.
        for (float x = window.getWidth() - 30; x >= 10; x -= 20) {
            t += 500;
            window.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        t += 500;
        // One more move at x=10, 500 ms later, is the rest before lifting; the up event shares its
        // time, so the lift comes with no further movement.
        window.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        StringBuilder out = new StringBuilder();
        texts(window, out);
        // After the swipe, the first page's sentence shows, just as after one tap.
        assertTrue(out.toString(), out.toString().contains("[I see a ball.]"));
    }

    @Test
    public void bookshelfListsTheBooksAndOneOpensInTheReader() {
        Application app = RuntimeEnvironment.getApplication();
        // as the home screen's "read" tool opens it
        StoryShelfActivity.launchStoryShelf(app);
        // launchStoryShelf starts an activity on the application; the captured intent is then
        // built into a real activity.
        StoryShelfActivity shelf = Robolectric.buildActivity(StoryShelfActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // the shelf refreshes 200 ms after it shows and asks 200 ms after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Learner.settle();
        View root = shelf.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        texts(root, out);
        // Each title is followed by its author in tree order, so this substring also fixes the
        // order of the two books.
        assertTrue(out.toString(), out.toString().contains("[红色大球][A][晚安月亮][B]"));

        // findViewById returns the first item_root in the tree, the first book, which the next
        // assertions expect to be story1.
        OnScreen.tap(root.findViewById(R.id.item_root));
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), open.getComponent().getClassName());
        // The shelf passes the book as a SubCourseTicket extra under PARAM_COURSE_TICKET, and its
        // resource id names the story.
        assertEquals("story1", open.<SubCourseTicket>getParcelableExtra(StoryBaseActivity.PARAM_COURSE_TICKET).getResourceId());
    }

    @Test
    public void finishedStoryOffersItsShareAndLeavesOnceShared() {
        Application app = RuntimeEnvironment.getApplication();
        StoryActivity activity = openStory1();
        // the three pages, then the page after the story, whose green Finish ends the reading: the child taps its word
        for (int i = 0; i < 4; i++) {
            // Four turns: three story pages, then one more to reach the end page with the finish
            // control.
            nextPage(activity);
        }
        TextView finish = activity.findViewById(R.id.story_finish_icon);
        assertEquals("Finish", OnScreen.text(finish));
        OnScreen.tap(finish);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the stand-in counts one finished story for the baby, as the achievement report reads it
        Learner.settle();
        // The achievement report is fetched blocking through the API client, and its read count
        // must be exactly 1 after one finished story.
        assertEquals(1, ApiClient.getInstance().getApiService().getAchievement(bid).toBlocking().first().data.getMetric().getRead());
        // The share offer is a dialog fragment looked up by its tag; if it were absent, the next
        // line would fail with a NullPointerException.
        StoryCompleteShareFragment offer = (StoryCompleteShareFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(StoryCompleteShareFragment.FRAGMENT_TAG);
        assertTrue(offer.getDialog().isShowing());

        // no WeChat on the phone: the app says so and the offer stays
        shadowOf(app).clearStartedServices();
        // Started services were cleared just above, so the next started service is the one this
        // tap causes.
        OnScreen.tap(offer.getDialog().findViewById(R.id.share_to_wechat));
        Intent message = shadowOf(app).getNextStartedService();
        // The error goes out as an intent to SystemMsgService, with the text under the "content"
        // extra.
        assertEquals(SystemMsgService.class.getName(), message.getComponent().getClassName());
        assertEquals(app.getString(R.string.share_error_for_wechat_not_install), message.getStringExtra("content"));
        assertTrue(offer.getDialog().isShowing());
        assertFalse(activity.isFinishing());

        // with WeChat: the story goes to the share service, the offer closes and the reader leaves
        PackageInfo wechat = new PackageInfo();
        // Once this package is installed on the shadow package manager, the same tap takes the
        // other path.
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        OnScreen.tap(offer.getDialog().findViewById(R.id.share_to_wechat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the tap, the offer is no longer added and the reader is finishing.
        assertFalse(offer.isAdded());
        assertTrue(activity.isFinishing());
    }
}
