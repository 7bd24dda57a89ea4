package com.alvetro.niuwa.module.NewRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.disney.ScLessonPurchaseActivity;
import com.alvetro.niuwa.module.order.PurchasedActivity;
import com.alvetro.niuwa.module.write.jsscope.OriginalJsScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a paid order the gift page shows the result's gift and its button follows the gift's link. */
@RunWith(RobolectricTestRunner.class)
public class PurchasedGiftActivityTest {

    /** A paid result, as only a test may make one (payment never completes here). */
    private static PingPPPayResult.Data paid() {
        PingPPPayResult.Data paid = new PingPPPayResult().new Data();
        paid.status = "paid";
        paid.content = "A picture book is on its way";
        paid.button = "See my purchases";
        paid.image = "http://127.0.0.1/media/gift.png";
        paid.url = "jlgl://paidlist";
        return paid;
    }

    @Test
    public void giftPageShowsThePaidResultAndItsButtonOpensTheLink() {
        Backend.startForApp();
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());
        PingPPPayResult.Data paid = paid();
        // As the bundle page builds it after a paid result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchasedGiftActivity.class);
        intent.putExtra("pingpp_result", paid);
        intent.putExtra("landscape", false);
        PurchasedGiftActivity page = Robolectric.buildActivity(PurchasedGiftActivity.class, intent).setup().get();

        assertEquals("A picture book is on its way", OnScreen.text(page.findViewById(R.id.purchase_share_title)));
        assertEquals("See my purchases", OnScreen.text(page.findViewById(R.id.button)));

        OnScreen.tap(page.findViewById(R.id.share_to_wechat));

        assertEquals(PurchasedActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /** A purchase paid on a landscape purchase page (the album's) ends on the landscape gift page. */
    @Test
    public void aLandscapePurchasePageEndsOnTheLandscapeGiftPage() {
        Learner.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ScLessonPurchaseActivity page = Learner.open(Learner.route("jlgl://sc-purchase?lessonid=sc1&albumid=al1&type=sc"));
        // the page's "buy" button calls the JS bridge
        OriginalJsScope.purchase(null, "{\"merchantID\":\"item-mc\",\"price\":\"199.00\",\"title\":\"MC\"}");
        Learner.settle();
        // the pay dialog hands the result on as a paid charge does
        page.onReceivedPayResult(paid(), "19900", "item-mc", "alipay", "charge-1", null, 0);

        Intent gift = shadowOf(page).getNextStartedActivity();
        assertEquals(PurchasedGiftLandscapeActivity.class.getName(), gift.getComponent().getClassName());
        PurchasedGiftLandscapeActivity shown = Learner.open(gift);
        assertEquals("A picture book is on its way", OnScreen.text(shown.findViewById(R.id.purchase_share_title)));
    }
}
