/*
 * Tests the category screen InteractActivity, opened from lesson deep links: its title and course
 * rows, its back button, and the bundle offer it shows for a category with a sold course. The
 * offer leads to the bundle page, whose video and pay dialog are checked too. A last test hosts
 * QualityCourseFragment in a bare FragmentActivity. Each test is signed in by the @Before method,
 * Learner.open builds the routed screen, and OnScreen taps and reads it. The bundle test replaces
 * ShadowMediaPlayer's media info provider, so every data source the player is given is recorded
 * and reported as 60 seconds long.
 */
package com.alvetro.niuwa.module.qualitycourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.interact.course.bundle.GenericLessonBundleActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The courses of one category from its deep link, under the category's name; back closes it. The recommended
 * courses page, which nothing in the app hosts, hosted here as the app adds its pages: a row of each category.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractActivityTest {

    /**
     * JUnit runs this before each test, so every screen opens for a signed-in user.
     */
    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        InteractActivity screen = Learner.open(Learner.route("jlgl://lesson?type=song"));

        assertFalse(screen.isFinishing());
        // The top bar takes the category's name from the type in the link.
        assertEquals("Songs", OnScreen.text(screen.findViewById(R.id.top_bar_title)));
        assertTrue(Learner.shows(screen.getWindow().getDecorView(), "Greetings"));

        // Back only finishes the screen, which isFinishing then reports.
        OnScreen.tap(screen.findViewById(R.id.btn_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownCategoryShowsNoBuyBar() {
        InteractActivity screen = Learner.open(Learner.route("jlgl://lesson?type=nosuch"));
        // Waits for the refresh view to show, meaning loading has ended, before checking that the
        // buy bar stays hidden for an unknown type.
        Learner.settleUntil(() -> screen.findViewById(R.id.super_view_refresh).isShown());

        OnScreen.shown(screen.findViewById(R.id.super_view_refresh));
        assertFalse(screen.findViewById(R.id.purchase).isShown());
    }

    @Test
    public void aCategoryWithASoldCourseOffersItsBundle() {
        InteractActivity screen = Learner.open(Learner.route("jlgl://lesson?type=animal"));
        View bar = screen.findViewById(R.id.ia_bundle_view);
        // Polls until the bundle offer bar is shown, which happens once the category's data has
        // loaded.
        Learner.settleUntil(bar::isShown);

        assertEquals("Interactive course: On the farm", OnScreen.text(bar.findViewById(R.id.title)));
        assertEquals("Tap the farm animals in the video and say cow and pig", OnScreen.text(bar.findViewById(R.id.content)));
        OnScreen.tap(bar.findViewById(R.id.purchase));
        Intent page = Learner.started();
        assertEquals(GenericLessonBundleActivity.class.getName(), page.getComponent().getClassName());
        // The offer passes the sold item's id to the bundle page in the id extra.
        assertEquals("item-u2-c3", page.getStringExtra("id"));

        // the bundle page shows the item's desc, price and original price, and the course; its header plays the
        // item's video; Buy opens the pay dialog
        List<DataSource> played = new ArrayList<>();
        // Every data source the player opens is recorded, so the video that plays can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Reports a 60000 ms length and no preparation delay for each source.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // Set before the bundle page opens, so the page starts with it in place.
        MediaTestSupport.onWifi(true);
        GenericLessonBundleActivity bundle = Learner.open(page);
        assertEquals("1 courses, you have 0", OnScreen.text(bundle.findViewById(R.id.description)));
        assertEquals("Tap the farm animals in the video and say cow and pig", OnScreen.text(bundle.findViewById(R.id.subTitle)));
        assertEquals("19.00", OnScreen.text(bundle.findViewById(R.id.discount_price)));
        assertEquals("29.00", OnScreen.text(bundle.findViewById(R.id.originPrice)));
        assertTrue(Learner.shows(bundle.findViewById(R.id.list_view), "On the farm"));
        OnScreen.tap(bundle.findViewById(R.id.video_play_pause_btn));
        // Exactly one source was played: the item's video under the niuwa.baseUrl system property,
        // at /media/ followed by the item id and .mp4.
        assertEquals(Arrays.asList(DataSource.toDataSource(System.getProperty("niuwa.baseUrl") + "/media/item-u2-c3.mp4")), played);
        OnScreen.tap(bundle.findViewById(R.id.buyRightNow));
        Learner.settle();
        // The pay dialog charges the discount price, not the original price.
        assertEquals("¥ 19.00", OnScreen.text(ShadowDialog.getLatestDialog().findViewById(R.id.pay_money)));

        // once the item is bought, the category offers it no more
        Learner.paid("item-u2-c3");
        // Opened again after the purchase, the category still lists the course but no longer shows
        // the offer.
        InteractActivity again = Learner.open(Learner.route("jlgl://lesson?type=animal"));
        assertTrue(Learner.shows(again.getWindow().getDecorView(), "On the farm"));
        assertFalse(again.findViewById(R.id.ia_bundle_view).isShown());
    }

    @Test
    public void recommendedPageShowsEachCategorysCourses() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The fragment is added over the activity's content view, the way the app adds its pages,
        // custom animations included.
        host.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out)
                .add(android.R.id.content, new QualityCourseFragment()).commit();
        View page = host.getWindow().getDecorView();
        // The category rows exist only after the fragment's data has loaded, so the checks wait
        // until they do.
        Learner.settleUntil(() -> page.findViewById(R.id.category_name) != null);

        assertTrue(Learner.shows(page, "Songs"));
        assertTrue(Learner.shows(page, "Greetings"));
        assertTrue(Learner.shows(page, "Animals"));
        // a swipe up brings the other categories' entry below the rows
        View list = OnScreen.shown(page.findViewById(android.R.id.list));
        // A synthetic swipe of 7 events 50 ms apart at the list's horizontal middle: DOWN at y
        // 500, five MOVEs, and UP at y 200 (500 − 50 × 6), so the finger rises 300 px and the list
        // scrolls toward its end.
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        for (int i = 0; i <= 6; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 500 - 50 * i, 0));
        }
        Learner.settle();
        // After the swipe settles, the entry that had been below the rows is shown.
        assertTrue(Learner.shows(page, "Lesson road"));
    }
}
