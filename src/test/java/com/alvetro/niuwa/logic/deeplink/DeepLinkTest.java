package com.alvetro.niuwa.logic.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.common.widget.ChildLockDialog;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.upgrade.VersionChecker;
import com.alvetro.niuwa.module.NewRoadMap.OneVOnePurchaseActivity;
import com.alvetro.niuwa.module.disney.ScLessonPurchaseActivity;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.order.OrderDetailActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.module.write.jsscope.OriginalJsScope;
import com.alvetro.niuwa.services.DaemonLauncher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An external jlgl:// link, a push tap and the daemon launcher each open the screen the link names; purchase links open their pages. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String base;

    @BeforeClass
    public static void startBackend() {
        // The backend runs once for every test; its returned base address prefixes each expected
        // page URL.
        base = Backend.startForApp();
    }

    /** Each test is a first start on its own device: the version check reads this test's preferences. */
    @Before
    public void signIn() {
        VersionChecker.getInstance().init();
        // toBlocking().first() waits for the guest sign-in reply, so a signed-in user exists
        // before any link is routed.
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService().putGuestUser()
                .toBlocking().first());
    }

    /** The screens started from the app until the given one, which is returned. */
    private Intent startedUntil(Class<?> screen) {
        // The main looper is idled first, so starts posted to it are recorded before the drain.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // getNextStartedActivity removes each intent as it reads it: screens passed over are
        // dropped, and null means the record ran out without the wanted screen.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void anExternalLinkOpensItsScreenThroughMainActivity() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jlgl://order?id=o-5"));
        // setup takes MainActivity through create, start and resume with the link as its launching
        // intent, which is where the link gets routed.
        Robolectric.buildActivity(MainActivity.class, link).setup();

        // The link's id becomes the order_id extra of the order screen.
        assertEquals("o-5", startedUntil(OrderDetailActivity.class).getStringExtra("order_id"));
    }

    @Test
    public void aPushTapOpensMainActivityWhichRoutesItsUrl() {
        // The action, package category and package match the broadcast sent when a push
        // notification is tapped; EXTRA is JSON whose url field carries the link.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.alvetro.niuwa")
                .setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"jlgl://order?id=o-6\"}");
        app.sendBroadcast(opened);
        Intent main = startedUntil(MainActivity.class);
        // The receiver starts MainActivity with the whole link in its rid extra.
        assertEquals("jlgl://order?id=o-6", main.getStringExtra("rid"));

        // Starting MainActivity from that intent routes rid the same way an external link is
        // routed.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals("o-6", startedUntil(OrderDetailActivity.class).getStringExtra("order_id"));

        // a notification without a url opens nothing
        app.sendBroadcast(new Intent(opened).putExtra("cn.jpush.android.EXTRA", ""));
        // null shows no MainActivity start was recorded for the notification without a url.
        assertNull(startedUntil(MainActivity.class));
    }

    @Test
    public void theDaemonLauncherRoutesItsTarget() {
        DaemonLauncher.launchActivity("jlgl://order?id=o-7");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DaemonLauncher.ACTION_LAUNCH_ACTIVITY, start.getAction());
        // The captured intent is delivered to the service by hand through create and startCommand
        // with flags 0 and start id 1.
        Robolectric.buildService(DaemonLauncher.class, start).create().startCommand(0, 1);

        assertEquals("o-7", startedUntil(OrderDetailActivity.class).getStringExtra("order_id"));
    }

    /** The web page a purchase link opens, in the screen it starts: the address that screen loads. */
    private String pageOpenedBy(String link, Class<? extends Activity> screen) {
        // A plain Activity is enough as host, since route only needs something to start the screen
        // from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.route(host, link);
        Intent intent = startedUntil(screen);
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Learner.webView finds the page's WebView in its view tree; the shadow reports the last
        // URL that view was asked to load.
        return shadowOf(Learner.webView(page.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void theOneToOneLinkOpensItsPurchasePage() {
        // The expected address keeps the link's source and adds bid, the current baby id, and
        // canconsultation=false.
        assertEquals(base + "/onlinecourse-purchase.html?source=Home&bid=" + UserManager.getInstance().getCurrentBabyId()
                + "&canconsultation=false", pageOpenedBy("jlgl://classpurchase?source=Home", OneVOnePurchaseActivity.class));
    }

    /** The purchase page's consultation link, which names no id: held open, the child lock opens the chat, and the page stays. */
    @Test
    public void aConsultationLinkWithoutAnIdOpensTheChatOnceTheChildLockIsHeld() {
        // Opens the purchase page as the one-to-one link does, so the consultation link is routed
        // from inside it.
        UrlRouter.route(Robolectric.buildActivity(Activity.class).setup().get(), "jlgl://classpurchase?source=Home");
        FragmentActivity page = Learner.open(startedUntil(OneVOnePurchaseActivity.class));
        UrlRouter.route(page, "jlgl://consultation?skill=course&type=2&source=Purchase");
        Learner.settle();
        // The lock dialog is found under its canonical class name, the tag it is shown with.
        ChildLockDialog lock = (ChildLockDialog) page.getSupportFragmentManager()
                .findFragmentByTag(ChildLockDialog.class.getCanonicalName());
        View hold = OnScreen.shown(lock.getDialog().findViewById(R.id.unlocl_btn_container));
        // Only ACTION_DOWN is sent, at the centre of the view, with no UP: the lock opens on being
        // held, not on a tap.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hold.getWidth() / 2f, hold.getHeight() / 2f, 0));
        // Waits, within a bound, until the lock dialog has left the fragment manager.
        Learner.settleUntil(10, () -> !lock.isAdded());
        // In this setup, opening the chat ends in this toast.
        assertEquals("Customer service chat is not available", ShadowToast.getTextOfLatestToast());
        // The purchase page must stay open after the chat attempt.
        assertFalse(page.isFinishing());
    }

    @Test
    public void theRenewalAndNewPhonicsLinksOpenTheirPages() {
        // The scheme is written in upper case here, and both links still route to their pages.
        assertEquals(base + "/member-renewal.html?canconsultation=false",
                pageOpenedBy("JLGL://memberrenewal", InterwebLandscapeActivity.class));
        assertEquals(base + "/newphoni-purchase.html?canconsultation=false",
                pageOpenedBy("JLGL://newphoni-purchase", InterwebLandscapeActivity.class));
    }

    @Test
    public void theAlbumPurchaseLinkLoadsItsPageFromTheServer() {
        String page = pageOpenedBy("jlgl://sc-purchase?lessonid=sc1&albumid=al1&type=sc", ScLessonPurchaseActivity.class);
        // lessonid and albumid from the link come out as lesson_id and album_id on a page under
        // /app/.
        assertEquals(base + "/app/typec-purchase.html?lesson_id=sc1&album_id=al1&type=sc", page);
    }

    /** A web page's bridge routes its link with the application context: the album purchase page opens; Back closes it. */
    @Test
    public void aWebPagesAlbumPurchaseLinkOpensThePageWhoseBackClosesIt() {
        // With null as first argument, the link is routed with the application context rather than
        // from an activity.
        OriginalJsScope.executeJLGL(null, "jlgl://sc-purchase?lessonid=sc1&albumid=al1&type=sc");
        Intent started = Learner.started();
        assertEquals(ScLessonPurchaseActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Learner.open(started);
        // The floating back button finishes the purchase page.
        OnScreen.tap(page.findViewById(R.id.suspension_back_btn));
        assertTrue(page.isFinishing());
    }
}
