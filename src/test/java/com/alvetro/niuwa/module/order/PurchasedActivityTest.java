package com.alvetro.niuwa.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My purchases link opens the orders tab; an order opens its detail, and the detail its delivery tracking. */
@RunWith(RobolectricTestRunner.class)
public class PurchasedActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.startForApp();
    }

    @Before
    public void signIn() {
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    @Test
    public void ordersTabListsMyOrderAndOpensItsDetail() throws Exception {
        // An order as the pay dialog leaves it: charged, never paid.
        String charge = ApiClient.getInstance().getApiService().getPingPPCharge("alipay", "item-ph", null, null, 0)
                .toBlocking().first().data.toString();
        String oid = new JsonParser().parse(charge).getAsJsonObject().get("order_no").getAsString();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.route(host, "jlgl://paidlist?index=2");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PurchasedActivity.class.getName(), intent.getComponent().getClassName());
        PurchasedActivity page = Robolectric.buildActivity(PurchasedActivity.class, intent).setup().get();
        settle();
        android.widget.ListView lv = ((com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView(); assertEquals(View.GONE, page.findViewById(R.id.empty_text).getVisibility());
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent detailIntent = shadowOf(page).getNextStartedActivity();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup().get();
        settle();
        assertEquals(oid, ((TextView) detail.findViewById(R.id.order_number)).getText().toString());
        assertEquals("Phonics, level 1", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("99.0", ((TextView) detail.findViewById(R.id.total_money)).getText().toString());
        detail.findViewById(R.id.btn_go_Logistics).performClick();
        Intent logIntent = shadowOf(detail).getNextStartedActivity();
        LogisticsActivity log = Robolectric.buildActivity(LogisticsActivity.class, logIntent).setup().get();
        settle();
        assertEquals(oid, logIntent.getStringExtra("order_id"));
        assertTrue(log.findViewById(R.id.listview).isShown());
        // an unpaid order ships nothing: its tracking tells so, and its one step is the order placed
        assertEquals("订单未支付，尚未发货", ((TextView) log.findViewById(R.id.hint)).getText().toString());
        android.widget.ListView traces = log.findViewById(R.id.listview);
        assertEquals(1, traces.getAdapter().getCount() - traces.getHeaderViewsCount());

        // the delivery address given for the order's goods is the one its detail shows
        ApiClient.getInstance().getApiService().postRealObjectAddress(com.alvetro.niuwa.logic.network.request.RequestBodies.createJsonBody(
                "{\"oid\":\"" + oid + "\",\"name\":\"Lin\",\"tel\":\"13900000009\",\"region\":\"Pudong\",\"addr\":\"1 Park Road\"}"))
                .toBlocking().firstOrDefault(null);
        assertEquals("Lin", ApiClient.getInstance().getApiService().getOrderDetail(oid).toBlocking().first().data.receiver.name);
    }
}
