/*
 * Opens the coupon pages through their links and reads what they show. The first test routes the
 * coupon list link and checks the single row of the first ListView under the pager. It then taps
 * the second tab and draws one frame so the pager switches, and finds the expired list through its
 * fragment's status argument. The second test routes the ticket link and checks the URL the web
 * view last loaded. find is a depth-first search for the first view of a given type.
 */
package com.alvetro.niuwa.module.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.module.Learner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The coupon list shows my available coupons; a coupon link opens the page that uses it. */
@RunWith(RobolectricTestRunner.class)
public class VoucherPagesActivityTest {

    @Before
    public void signIn() {
        Learner.signIn(null, null, 0);
    }

    /**
     * Pre-order search: the view itself first, then each child subtree in order. It returns null
     * when nothing in the tree has the type. For a view that is not a ViewGroup, the loop
     * condition fails at once.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void firstTabListsTheAvailableCouponAndSecondTabTheExpiredOne() throws Exception {
        Intent intent = Learner.route("JLGL://coupon-list");
        VoucherPagesActivity page = Robolectric.buildActivity(VoucherPagesActivity.class, intent).setup().get();
        Learner.settle();

        // The first ListView found under the pager is taken as the first tab's list, the one for
        // available coupons.
        ListView list = find(page.findViewById(R.id.viewpager), ListView.class);
        // Exactly one available coupon is listed.
        assertEquals(1, list.getAdapter().getCount());
        OnScreen.shown(list);
        View row = list.getChildAt(0);
        assertEquals("10 off your first course", OnScreen.text(row.findViewById(R.id.title)));
        assertEquals("2023.11.15-2030.12.31", OnScreen.text(row.findViewById(R.id.timespan)));
        assertEquals("Use now", OnScreen.text(row.findViewById(R.id.use_now)));

        // The strip's first child holds the tab views, and child 1 is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabStrip)).getChildAt(0);
        TextView expired = (TextView) tabs.getChildAt(1);
        assertEquals("已过期", OnScreen.text(expired));
        OnScreen.tap(expired);
        Learner.settle();
        // The pager moves to the page as frames are drawn, which Robolectric does not do by itself: draw one.
        page.getWindow().getDecorView().draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));

        // Each tab page is a fragment with a status argument. The loop finds the one for expired
        // coupons and returns once its row checks out.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if ("expired".equals(f.getArguments().getString("status"))) {
                row = ((ListView) OnScreen.shown(f.getView())).getChildAt(0);
                assertEquals("20 off a summer course", OnScreen.text(row.findViewById(R.id.title)));
                assertEquals("2023.06.01-2023.08.31", OnScreen.text(row.findViewById(R.id.timespan)));
                return;
            }
        }
        // Reached only when no fragment has the status "expired".
        throw new AssertionError("no expired page");
    }

    @Test
    public void ticketLinkOpensTheCouponPageForThatCouponAndItem() throws Exception {
        Intent intent = Learner.route("jlgl://ticket-tearing?couponid=coupon1&itemid=item-mc&type=MC");
        VoucherUseActivity page = Robolectric.buildActivity(VoucherUseActivity.class, intent).setup().get();
        Learner.settle();

        // The page's web view is found by type, since it is the first WebView anywhere in the
        // window.
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // Robolectric's web view measures itself 0x0: the frame it fills is what a person sees.
        OnScreen.shown((View) web.getParent());
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must hold the coupon id and item id from the link, in that order.
        assertTrue(url, url.contains("ticket-tearing.html?couponid=coupon1&itemid=item-mc"));
    }
}
