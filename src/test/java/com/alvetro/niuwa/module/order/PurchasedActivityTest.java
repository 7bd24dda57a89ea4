/*
 * Drives the purchases flow under Robolectric: each test creates its data through ApiService calls
 * made blocking with toBlocking(), opens an activity from the Intent that Learner.route resolves
 * for a deep link, and reads and taps what is shown through OnScreen. Robolectric records the
 * Intents that taps start but does not launch them, so each next screen is built by hand from the
 * Intent on the previous activity's shadow, chaining the orders list to the detail and then to the
 * tracking screen. The @Before sign-in runs before every test, and firstButton finds a button in a
 * dialog's view tree by a depth-first walk.
 */
package com.alvetro.niuwa.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.Learner;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My purchases link opens the orders tab; an order opens its detail, and the detail its delivery tracking. */
@RunWith(RobolectricTestRunner.class)
public class PurchasedActivityTest {

    /**
     * JUnit runs this before each test, so every test is signed in before it creates an order or
     * opens a screen.
     */
    @Before
    public void signIn() {
        Learner.signIn(null, null, 0);
    }

    /**
     * Creates an unpaid order, then walks from the list to the detail and on to the tracking,
     * checking that each screen refers to the same order id.
     */
    @Test
    public void ordersTabListsMyOrderAndOpensItsDetail() throws Exception {
        // An order as the pay dialog leaves it: charged, never paid.
        String charge = ApiClient.getInstance().getApiService().getPingPPCharge("alipay", "item-ph", null, null, 0)
                .toBlocking().first().data.toString();
        // The charge's order_no is the order id; it is kept so that the detail, the tracking
        // Intent and the stored address can all be matched to this one order.
        String oid = new JsonParser().parse(charge).getAsJsonObject().get("order_no").getAsString();
        // The link's index=2 asks for the orders tab; the assertion below checks only which
        // activity the link resolves to.
        Intent intent = Learner.route("jlgl://paidlist?index=2");
        assertEquals(PurchasedActivity.class.getName(), intent.getComponent().getClassName());
        PurchasedActivity page = Robolectric.buildActivity(PurchasedActivity.class, intent).setup().get();
        // The pull-to-refresh widget wraps a ListView; rows and counts are read from that inner
        // list, whose adapter also counts the header rows.
        android.widget.ListView lv = ((com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        // Waits until the adapter holds more rows than headers, which means the orders have
        // loaded, and only then checks that the empty-list text is hidden.
        Learner.settleUntil(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount()); assertEquals(View.GONE, page.findViewById(R.id.empty_text).getVisibility());
        // Orders are the adapter's count minus its headers: with one header, an adapter count of 2
        // means exactly 1 order.
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
        OnScreen.shown(lv);
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from adapter position 1, the row after a single header; when the list is not
        // scrolled that is child 1.
        View row = lv.getChildAt(1 - lv.getFirstVisiblePosition());
        assertEquals("Phonics, level 1", OnScreen.text(row.findViewById(R.id.title)));
        assertEquals("99.00", OnScreen.text(row.findViewById(R.id.price)));
        OnScreen.tap(row);
        // The tap only records the detail Intent on the page's shadow; it is taken from there and
        // built into the detail activity by hand.
        Intent detailIntent = shadowOf(page).getNextStartedActivity();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup().get();
        // Lets the detail finish loading before its fields are read.
        Learner.settle();
        assertEquals(oid, OnScreen.text(detail.findViewById(R.id.order_number)));
        assertEquals("Phonics, level 1", OnScreen.text(detail.findViewById(R.id.title)));
        assertEquals("99.00", OnScreen.text(detail.findViewById(R.id.total_money)));
        // The tracking button records the Intent for LogisticsActivity on the detail's shadow in
        // the same way.
        OnScreen.tap(detail.findViewById(R.id.btn_go_Logistics));
        Intent logIntent = shadowOf(detail).getNextStartedActivity();
        LogisticsActivity log = Robolectric.buildActivity(LogisticsActivity.class, logIntent).setup().get();
        Learner.settle();
        // The tracking screen is given the order through the order_id extra, which must equal the
        // charge's order_no.
        assertEquals(oid, logIntent.getStringExtra("order_id"));
        OnScreen.shown(log.findViewById(R.id.listview));
        // an unpaid order ships nothing: its tracking tells so, and its one step is the order placed
        assertEquals("订单未支付，尚未发货", OnScreen.text(log.findViewById(R.id.hint)));
        android.widget.ListView traces = log.findViewById(R.id.listview);
        // The tracking list holds a single row once its header views are subtracted.
        assertEquals(1, traces.getAdapter().getCount() - traces.getHeaderViewsCount());

        // the delivery address given for the order's goods is the one its detail shows
        ApiClient.getInstance().getApiService().postRealObjectAddress(com.alvetro.niuwa.logic.network.request.RequestBodies.createJsonBody(
                "{\"oid\":\"" + oid + "\",\"name\":\"Lin\",\"tel\":\"13900000009\",\"region\":\"Pudong\",\"addr\":\"1 Park Road\"}"))
                .toBlocking().firstOrDefault(null);
        // Reads the detail straight from the API after the post: the receiver's name equals the
        // one just posted, so the address was stored against this oid.
        assertEquals("Lin", ApiClient.getInstance().getApiService().getOrderDetail(oid).toBlocking().first().data.receiver.name);
    }

    @Test
    public void addressLinkFillsTheRegionFromTheProvinceListAndSavesTheAddress() throws Exception {
        String charge = ApiClient.getInstance().getApiService().getPingPPCharge("alipay", "item-ph", null, null, 0)
                .toBlocking().first().data.toString();
        String oid = new JsonParser().parse(charge).getAsJsonObject().get("order_no").getAsString();
        // The scheme is written in upper case here, and the route must still resolve to the
        // address form.
        Intent intent = Learner.route("JLGL://realobject?oid=" + oid);
        assertEquals(OrderObjectAddressActivity.class.getName(), intent.getComponent().getClassName());
        OrderObjectAddressActivity form = Robolectric.buildActivity(OrderObjectAddressActivity.class, intent).setup().get();
        Learner.settle();

        OnScreen.<EditText>shown(form.findViewById(R.id.keep_name)).setText("Li Lei");
        OnScreen.<EditText>shown(form.findViewById(R.id.keep_phone)).setText("13800000000");
        OnScreen.<EditText>shown(form.findViewById(R.id.detail_area)).setText("1 Long Street");
        // Tapping the region row opens the picker dialog; settling lets it show before it is
        // fetched as the latest dialog.
        OnScreen.tap(form.findViewById(R.id.area_container));
        Learner.settle();
        // The picker opens on the first province, its first city and district.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first Button found in the picker's view tree is tapped to accept the region as the
        // picker opened it.
        OnScreen.tap(firstButton(picker));
        assertEquals("北京市 东城区", OnScreen.text(form.findViewById(R.id.keep_region)));

        // Next saves the form: the form finishes and hands back the receiver as a Serializable
        // under the receiver extra of its result Intent, which is read through the shadow.
        OnScreen.tap(form.findViewById(R.id.action_next));
        Learner.settle();
        assertTrue(form.isFinishing());
        com.alvetro.niuwa.logic.network.json.OrderTemplete.Data.Order.Receiver saved =
                (com.alvetro.niuwa.logic.network.json.OrderTemplete.Data.Order.Receiver)
                        shadowOf(form).getResultIntent().getSerializableExtra("receiver");
        assertEquals("北京市 东城区", saved.region);
        assertEquals("Li Lei", saved.name);
    }

    @Test
    public void courseSystemsTabListsMyCourseWithNoMembershipHead() throws Exception {
        // Marks item-mc as bought before the page opens, so the courses tab has a course system to
        // list.
        Learner.paid("item-mc");
        PurchasedActivity page = Robolectric.buildActivity(PurchasedActivity.class, Learner.route("jlgl://paidlist"))
                .setup().get();
        Learner.settle();
        // The courses tab's second kind: the course systems, with no membership head for a parent who is no member.
        android.view.ViewGroup kinds = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(R.id.courses_pager_head)).getChildAt(0);
        OnScreen.tap(kinds.getChildAt(1));
        com.alvetro.niuwa.common.widget.NoPreloadViewPager pages = page.findViewById(R.id.interact_view_pager);
        // The tap moves the pager's current item to 1 at once, even though the page has not
        // scrolled into view yet.
        assertEquals(1, pages.getCurrentItem());
        Learner.settle();
        // The pager moves to the page as frames are drawn, which Robolectric does not do by itself: draw one.
        page.getWindow().getDecorView().draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
        Learner.settle();
        // the shown page's list: its row of the paid course system, as the stand-in lists it
        View shownPage = null;
        // Keeps the child whose left edge equals the pager's scroll offset, which is the page in
        // view; after the loop shownPage is the last child that matched, or null if none did.
        for (int i = 0; i < pages.getChildCount(); i++) {
            shownPage = pages.getChildAt(i).getLeft() == pages.getScrollX() ? pages.getChildAt(i) : shownPage;
        }
        android.widget.ListView list = ((com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView)
                shownPage.findViewById(R.id.hot_subject_list)).getRefreshableView();
        // One row of content remains once both header and footer views are subtracted from the
        // adapter's count.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first content row sits at adapter position getHeaderViewsCount(); subtracting the
        // first visible position turns that into an index among the visible children.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("MC roadmap, level 1", OnScreen.text(row.findViewById(R.id.ttl)));
        // findViewById returns null, so no view with the purchase button's id exists anywhere in
        // the page.
        assertNull(page.findViewById(R.id.btn_purchase));
    }

    /**
     * Pre-order depth-first search: returns v itself when it is a Button, otherwise the first
     * Button among its descendants in child order, or null when there is none; the loop condition
     * ends the search at once when v is not a ViewGroup.
     */
    private static Button firstButton(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            Button found = firstButton(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
