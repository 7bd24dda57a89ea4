/*
 * Drives the Ping++ pay dialog from three entry points: a bundle page's buy button, the GuaDou
 * recharge page, and the JS bridge on the course purchase page. The dialog is fetched as the
 * latest ShadowDialog, and picking a channel makes it start Ping++'s PaymentActivity for a result.
 * runPingpp builds that activity, passes its result back to the caller's shadow, and returns the
 * charge JSON that the activity was given, so the tests can check the amount and the channel.
 * Amounts in the charge are the shown price in cents, so ¥ 189.00 becomes 18900.
 */
package com.alvetro.niuwa.module.pingplusplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.guadou.RechargeGuaDouActivity;
import com.alvetro.niuwa.module.interact.course.bundle.GenericLessonBundleActivity;
import com.alvetro.niuwa.module.Learner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Paying with a coupon through Ping++ (which never completes here), buying GuaDou, abandoning. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    /**
     * JUnit runs this before each test, so every test pays as a signed-in user.
     */
    @Before
    public void signIn() {
        Learner.signIn(null, null, 0);
    }

    /** Runs the Ping++ screen the pay dialog opened and hands its answer back to the caller. */
    private static JsonObject runPingpp(Activity caller) throws InterruptedException {
        // Takes the next activity that the caller started for a result; the two checks confirm
        // that it is Ping++'s screen and carries Pingpp.REQUEST_CODE_PAYMENT.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started.requestCode);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        // Robolectric does not pass results between activities, so the payment screen's result
        // code and Intent are handed to the caller by receiveResult; settling then lets the caller
        // react to them.
        shadowOf(caller).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        Learner.settle();
        // The charge is read back from the extra on the Intent that started the payment, not from
        // the result.
        return new JsonParser().parse(started.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE")).getAsJsonObject();
    }

    @Test
    public void aCouponLowersThePriceAndTheUnpaidChargeEndsInNotPaid() throws Exception {
        GenericLessonBundleActivity page = Learner.open(Learner.route("jlgl://genericbundle?id=item-mc"));
        OnScreen.tap(page.findViewById(R.id.buyRightNow));
        Learner.settle();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("1个可用", OnScreen.text(pay.findViewById(R.id.voucher_count)));

        OnScreen.tap(pay.findViewById(R.id.voucher_container));
        Learner.settle();
        Dialog vouchers = ShadowDialog.getLatestDialog();
        RecyclerView list = vouchers.findViewById(R.id.recycler);
        OnScreen.shown(list);
        // Tapping the first voucher closes the voucher dialog and lowers the amount the pay dialog
        // shows to 189.00.
        OnScreen.tap(list.getChildAt(0));
        assertFalse(vouchers.isShowing());
        assertEquals("¥ 189.00", OnScreen.text(pay.findViewById(R.id.pay_money)));

        OnScreen.tap(pay.findViewById(R.id.zhifubao_container));
        Learner.settle();
        // The page is passed as the caller because the pay dialog starts Ping++ from the page's
        // activity.
        JsonObject charge = runPingpp(page);

        // 189.00 in cents: 189.00 × 100 = 18900.
        assertEquals("18900", charge.get("amount").getAsString());
        assertEquals("alipay", charge.get("channel").getAsString());
        assertFalse(pay.isShowing());
        // Payment never completes here, so the pay dialog closes and the message shown last is the
        // one for an unfinished payment.
        assertEquals("没有完成支付，请重新点击按钮购买！", Learner.lastMessage());
    }

    @Test
    public void withoutWeChatOnlyAMessageShowsAndNoChargeIsAsked() throws Exception {
        GenericLessonBundleActivity page = Learner.open(Learner.route("jlgl://genericbundle?id=item-ph"));
        OnScreen.tap(page.findViewById(R.id.buyRightNow));
        Learner.settle();
        // Called once before the WeChat tap; its result is not checked, and the check after the
        // tap is the one that matters.
        Learner.lastMessage();

        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.weixin_container));
        Learner.settle();

        assertEquals("没有检测到微信，请下载！", Learner.lastMessage());
        // Drains every Intent recorded on the page's shadow; none may name PaymentActivity, so no
        // charge screen was opened.
        for (Intent i; (i = shadowOf(page).getNextStartedActivity()) != null; ) {
            assertFalse(PaymentActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void rechargeLinkShowsTheBalanceAndBuysGuaDouThroughPingpp() throws Exception {
        RechargeGuaDouActivity page = Learner.open(Learner.route("jlgl://gua_bean_recharge"));
        assertEquals("Coins: 0", OnScreen.text(page.findViewById(R.id.guadou_balance)));

        OnScreen.tap(page.findViewById(R.id.guadou_recharge));
        Learner.settle();
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.zhifubao_container));
        Learner.settle();
        JsonObject charge = runPingpp(page);

        // 1000 cents is 10.00 charged for the GuaDou.
        assertEquals("1000", charge.get("amount").getAsString());
        // the charge was never paid: the page, opened again, shows no coins bought
        RechargeGuaDouActivity again = Learner.open(Learner.route("jlgl://gua_bean_recharge"));
        // A freshly opened page still shows a zero balance, so the unpaid charge credited nothing.
        assertEquals("Coins: 0", OnScreen.text(again.findViewById(R.id.guadou_balance)));
    }

    @Test
    public void abandoningThePayDialogAsksFirstAndContinuingReopensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // BuyUtil is given the application as its context, so the Intent it starts is read from
        // the application's shadow rather than from an activity.
        com.alvetro.niuwa.module.NewRoadMap.BuyUtil.goSuperCoursePurchase(app, "MC");
        Intent intent = shadowOf(app).getNextStartedActivity();
        com.alvetro.niuwa.module.NewRoadMap.GuaClassPurchaseActivity page = Robolectric.buildActivity(
                com.alvetro.niuwa.module.NewRoadMap.GuaClassPurchaseActivity.class, intent).setup().get();
        Learner.settle();
        // The page's "buy" button calls the JS bridge.
        com.alvetro.niuwa.module.write.jsscope.OriginalJsScope.purchase(null,
                "{\"merchantID\":\"item-mc\",\"price\":\"199.00\",\"title\":\"MC\"}");
        Learner.settle();
        // The bridge call opens the pay dialog, which is then fetched as the latest dialog.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());

        // cancel() stands for abandoning the dialog: the pay dialog does not simply go away, and a
        // confirm dialog shows first.
        pay.cancel();
        Learner.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Choosing to continue closes the confirm dialog and leaves the pay dialog showing.
        OnScreen.tap(confirm.findViewById(R.id.confirm));

        assertFalse(confirm.isShowing());
        assertTrue(pay.isShowing());
    }
}
