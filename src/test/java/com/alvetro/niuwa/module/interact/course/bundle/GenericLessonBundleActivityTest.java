/*
 * Opens bundle sales pages from their links and checks each case. A known bundle shows its title,
 * price and lessons, and its buy button opens a pay dialog at that price. An unknown bundle hides
 * the list, and buy then opens no dialog. A bundle with no lessons still shows its title. A story
 * pay page shows its payment options and its address row opens the address screen. In an unpaid
 * bundle, a sold lesson gives a message and opens nothing, while a free lesson opens the course.
 * The helpers find a list cell by its visible text, then climb to the nearest ancestor with a
 * click listener.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A bundle sales page opens from its link, shows the bundle and its price, and "buy" opens payment. */
@RunWith(RobolectricTestRunner.class)
public class GenericLessonBundleActivityTest {

    /**
     * Runs before each test, so every page is opened by a signed-in learner.
     */
    @Before
    public void signIn() {
        Learner.signIn(null, null, 0);
    }

    @Test
    public void linkOpensTheSalesPageAndBuyOpensThePayDialogAtItsPrice() throws Exception {
        GenericLessonBundleActivity page = Learner.open(Learner.route("jlgl://genericbundle?id=item-mc"));

        assertEquals("MC roadmap, level 1", OnScreen.text(page.findViewById(R.id.top_bar)));
        assertEquals("199.00", OnScreen.text(page.findViewById(R.id.discount_price)));
        // The header, then the bundle's lessons below it.
        android.widget.ListView list = OnScreen.shown(page.findViewById(R.id.list_view));
        // More than one child means the header at position 0 plus at least one lesson row; child 1
        // is the first lesson.
        assertTrue(list.getChildCount() > 1);
        OnScreen.shown(list.getChildAt(1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.buyRightNow).getVisibility());

        OnScreen.tap(page.findViewById(R.id.buyRightNow));
        Learner.settle();

        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        assertEquals("MC roadmap, level 1", OnScreen.text(pay.findViewById(R.id.title)));
        // The dialog shows the same price as the page, with a currency sign and a space in front.
        assertEquals("¥ 199.00", OnScreen.text(pay.findViewById(R.id.pay_money)));
    }

    @Test
    public void aStoryCoursePayPageShowsTheWaysToPayAndItsAddressRowOpensTheAddressPage() throws Exception {
        // As a web page's "create order" call starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.alvetro.niuwa.module.story.QualityStoryPayPageActiivty.class)
                .putExtra("ITEM_ID", "item-story");
        // Built directly with the item id extra, without going through a link.
        Activity page = Robolectric.buildActivity(com.alvetro.niuwa.module.story.QualityStoryPayPageActiivty.class, intent)
                .setup().get();
        Learner.settle();

        OnScreen.shown(page.findViewById(R.id.weixin_container));
        OnScreen.shown(page.findViewById(R.id.zhifubao_container));
        // Per the test's name, this container is the address row; its tap only records the start
        // of the address screen.
        OnScreen.tap(page.findViewById(R.id.default_txt_container));
        assertEquals(com.alvetro.niuwa.module.story.KeepAddressActviity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownBundleShowsTheErrorPageAndBuyDoesNothing() throws Exception {
        GenericLessonBundleActivity page = Learner.open(Learner.route("jlgl://genericbundle?id=none"));

        // An unknown id leaves the lesson list gone, the error-page case.
        assertEquals(View.GONE, page.findViewById(R.id.list_view).getVisibility());
        OnScreen.tap(page.findViewById(R.id.buyRightNow));
        Learner.settle();
        // A null latest dialog means no dialog was shown at any point in this test.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** A bundle that lists no lessons still shows its page. */
    @Test
    public void aBundleWithNoLessonsStillShowsItsPage() throws Exception {
        GenericLessonBundleActivity page = Learner.open(Learner.route("jlgl://genericbundle?id=item-story"));

        assertEquals("Story lessons", OnScreen.text(page.findViewById(R.id.top_bar)));
    }

    /** A sold lesson of an unpaid bundle asks for the bundle's purchase first; a free one opens the lesson. */
    @Test
    public void aSoldLessonOfAnUnpaidBundleAsksToBuyTheBundleFirst() throws Exception {
        GenericLessonBundleActivity page = Learner.open(Learner.route("jlgl://genericbundle?id=item-mc"));
        android.widget.ListView list = page.findViewById(R.id.list_view);

        OnScreen.tap(cell(list, "Colours"));
        // The asserted text is the message the app shows for a sold lesson; no activity is
        // started.
        assertEquals("购买后才可体验哦", com.alvetro.niuwa.module.Learner.lastMessage());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        // Advancing the main looper's clock puts the next tap outside the window in which repeat
        // taps are dropped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // a second tap too soon is dropped
        OnScreen.tap(cell(list, "Hello!"));
        Intent lesson = shadowOf(page).getNextStartedActivity();
        assertEquals(com.alvetro.niuwa.module.course.main.CoursePeekerActivity.class.getName(), lesson.getComponent().getClassName());
        // The free lesson's course id travels in the KEY_COURSE_ID extra.
        assertEquals("mc-l1", lesson.getStringExtra("KEY_COURSE_ID"));
    }

    /** The tappable cell of the list that shows text. */
    private static View cell(android.widget.ListView list, String text) {
        // First the shown text view; then the loop climbs its parents until one has a click
        // listener, or the chain ends in null.
        View v = withText(list, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        // No clickable ancestor, or no matching text at all, fails the test with the text in the
        // message.
        if (v == null) {
            throw new AssertionError("no cell shows " + text);
        }
        return v;
    }

    private static View withText(View v, String text) {
        // Only a shown TextView whose text matches exactly counts; contentEquals compares the
        // CharSequence, so styled text still matches.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Depth-first, in child order; a view that is not a group skips the loop, and the first
        // match found is returned.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View hit = withText(((android.view.ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
