package com.alvetro.niuwa.module.youzan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.duiba.activity.GuaCoinActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shop link and the coins-mall link open their stores at the addresses the server gives. */
@RunWith(RobolectricTestRunner.class)
public class YzH5ActivityTest {

    private static String base;

    @BeforeClass
    public static void backend() {
        base = Backend.startForApp();
    }

    @Before
    public void signIn() {
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());
    }

    private static String loadedUrl(Activity page) {
        WebView web = Learner.webView(page.getWindow().getDecorView());
        Learner.settleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Robolectric's web view measures itself 0x0: the frame it fills is what a person sees.
        OnScreen.shown((View) web.getParent());
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void shopLinkLoadsTheShopPage() {
        Intent intent = Learner.route("jlgl://es?a=mall");
        assertEquals(YzH5Activity.class.getName(), intent.getComponent().getClassName());
        YzH5Activity page = Learner.open(intent);
        assertEquals(base + "/media/shop.html", loadedUrl(page));
    }

    /** A store address holding a bare percent sign, handed on as the store home page hands on the links it leaves, loads as it is. */
    @Test
    public void storeLinkWithAPercentSignLoadsAsItIs() {
        // no store sign-in yet, as for a user opening the store for the first time
        com.youzan.androidsdk.YouzanSDK.userLogout(RuntimeEnvironment.getApplication());
        String link = base + "/media/shop.html?offer=50%";
        YzH5Activity page = Learner.open(YzH5Activity.makeIntent(RuntimeEnvironment.getApplication(), "-relay-", link));
        assertEquals(link, loadedUrl(page));
    }

    @Test
    public void coinsLinkLoadsTheCoinsMall() {
        Intent intent = Learner.route("jlgl://guabiout");
        assertEquals(GuaCoinActivity.class.getName(), intent.getComponent().getClassName());
        GuaCoinActivity page = Learner.open(intent);
        assertEquals(base + "/media/coins-mall.html", loadedUrl(page));
    }
}
