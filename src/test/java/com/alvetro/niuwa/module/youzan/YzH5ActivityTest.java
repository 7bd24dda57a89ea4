package com.alvetro.niuwa.module.youzan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.duiba.activity.GuaCoinActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static <T extends Activity> T open(String link, Class<T> screen) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.route(host, link);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return page;
    }

    private static String loadedUrl(Activity page) {
        WebView web = Learner.webView(page.getWindow().getDecorView());
        // Robolectric's web view measures itself 0x0: the frame it fills is what a person sees.
        OnScreen.shown((View) web.getParent());
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void shopLinkLoadsTheShopPage() throws Exception {
        YzH5Activity page = open("jlgl://es?a=mall", YzH5Activity.class);
        assertEquals(base + "/media/shop.html", loadedUrl(page));
    }

    @Test
    public void coinsLinkLoadsTheCoinsMall() throws Exception {
        GuaCoinActivity page = open("jlgl://guabiout", GuaCoinActivity.class);
        assertEquals(base + "/media/coins-mall.html", loadedUrl(page));
    }
}
