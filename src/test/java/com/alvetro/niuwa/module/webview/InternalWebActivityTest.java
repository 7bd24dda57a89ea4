/*
 * Drives the app's in-app web pages under Robolectric against a local backend. Links are routed,
 * or intents are built, and the resulting activity is built from the started intent. The page's
 * JavaScript bridge is then called directly through OriginalJsScope's static methods with the
 * page's WebView, as the page's script would call it. Each test signs in first, either through a
 * blocking guest-user call or through Learner.signIn. It then checks what the page shows, whether
 * it finishes, or what it saved or shared. The class-wide base address prefixes every page and
 * image URL, so expected URLs are built the same way.
 */
package com.alvetro.niuwa.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.write.jsscope.OriginalJsScope;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** An http link opens the in-app web page, whose JS bridge calls reach the page's handlers. */
@RunWith(RobolectricTestRunner.class)
public class InternalWebActivityTest {

    /**
     * Set once for the whole class in backend() and read by every test that builds a page or image
     * URL.
     */
    private static String base;

    @BeforeClass
    public static void backend() {
        // The returned address is the prefix of every URL below, for example base +
        // "/media/campaign.html" for the routed page.
        base = Backend.startForApp();
    }

    @Test
    public void httpLinkLoadsThePageAndItsBridgeShowsShareAndGoesBack() {
        // Signs in as a guest by taking the first value of the guest-user call synchronously, so
        // the routed page opens with a logged-in user.
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());
        // A bare host activity, taken through its lifecycle, gives UrlRouter a context whose
        // started activities Robolectric records instead of launching.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = base + "/media/campaign.html";
        UrlRouter.route(host, url);
        // The router starts the page rather than returning it, so the intent is read from the
        // host's record of started activities and reused to build the page.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InternalWebActivity.class.getName(), intent.getComponent().getClassName());
        InternalWebActivity page = Robolectric.buildActivity(InternalWebActivity.class, intent).setup().get();
        // Lets queued main-thread work run before the web view is looked up.
        Learner.settle();
        WebView web = Learner.webView(page.getWindow().getDecorView());
        // Robolectric's web view measures itself 0x0: the frame it fills is what a person sees.
        OnScreen.shown((View) web.getParent());
        // The shadow records the last URL handed to the web view; it must be the routed link
        // unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Calls the bridge as the page's script would, with false meaning not hidden; the share
        // action is expected visible once posted work has settled.
        OriginalJsScope.setRightButtonHidden(web, false);
        Learner.settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.action_share).getVisibility());
        OnScreen.shown(page.findViewById(R.id.action_share));

        // The page's back request through the bridge is expected to finish the activity, which
        // isFinishing reports without it being destroyed.
        OriginalJsScope.goBack(web);
        Learner.settle();
        assertTrue(page.isFinishing());
    }

    /** A trial lesson's report as the trial class opens it (unpaid, more lessons left): Next beside Buy now goes on. */
    @Test
    public void unpaidTrialReportShowsNextBesideBuyNowAndNextGoesOn() {
        // The returned id is the signed-in learner's, used as the bid query parameter of the
        // report address.
        String baby = Learner.signIn();
        // Extra keys are written exactly as they appear here, spaces and trailing underscore
        // included; changing their spelling changes which extras the page receives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterwebLandscapeActivity.class)
                .putExtra("key_url", base + "/xxcourse-report.html?bid=" + baby + "&lessonid=mc-l1&unit=NA").putExtra("KEY_SHOW_SUSPENSION_", true)
                .putExtra("HIDE SUSPENSION SHARE", true).putExtra("KEY_LANDSCAPE", true).putExtra("is_preview", true)
                .putExtra("KEY_COURSE_COMPLETED", false).putExtra("is_paid", false)
                .putExtra("KEY_PURCHASE_SOURCE", "jlgl://xxcourse-purchase?type=L1XX");
        InternalWebActivity page = Learner.open(intent);
        // the report page's onload asks for its bottom buttons through the bridge
        OriginalJsScope.toggleBottomButtonShow(Learner.webView(page.getWindow().getDecorView()), true);
        // The bridge call posts its work, so it is settled before the buttons are checked.
        Learner.settle();
        OnScreen.shown(page.findViewById(R.id.purchase_button_bottom));
        // Next must be shown before it is tapped, and tapping it is expected to finish the report
        // page.
        OnScreen.tap(OnScreen.shown(page.findViewById(R.id.btn_next)));
        assertTrue(page.isFinishing());
    }

    /** A purchase page that is no preview (the one-to-one page opened from Home) shows no Buy now and no Next. */
    @Test
    public void aPurchasePageThatIsNoPreviewShowsNoBottomButtons() {
        Learner.signIn();
        // The deep link with source=Home is turned into an intent and opened with no preview extra
        // at all.
        InternalWebActivity page = Learner.open(Learner.route("jlgl://classpurchase?source=Home"));
        // Checking that the page frame is visible first shows that the buttons below are hidden by
        // their own visibility, since isShown is also false under a hidden parent.
        OnScreen.shown((View) Learner.webView(page.getWindow().getDecorView()).getParent());
        assertFalse(page.findViewById(R.id.purchase_button_bottom).isShown());
        assertFalse(page.findViewById(R.id.btn_next).isShown());
    }

    @Test
    public void weChatUnlockSavesTheFollowQrCodeToTheAlbum() {
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());
        // The course_id mc-l2 names the saved file, mc-l2.jpg, checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.alvetro.niuwa.module.weixinunlock.WeiXinUnlockActivity.class)
                .putExtra("course_id", "mc-l2").putExtra("title", "Hello!");
        Activity page = Robolectric.buildActivity(com.alvetro.niuwa.module.weixinunlock.WeiXinUnlockActivity.class, intent)
                .setup().get();
        android.widget.Button save = page.findViewById(R.id.save_code_album_btn);
        // The save button must carry a non-empty label.
        assertTrue(OnScreen.text(save).length() > 0);

        OnScreen.tap(save);
        java.io.File code = new java.io.File(
                com.alvetro.niuwa.common.util.storage.StorageDirs.getQrcodeUrlDir(page), "mc-l2.jpg");
        // The file may not exist right after the tap, so up to 20 settle rounds are given,
        // stopping as soon as it appears; the assert below fails if it never does.
        for (int i = 0; i < 20 && !code.exists(); i++) {
            Learner.settle();
        }
        assertTrue(code.exists());
    }

    /** The saved QR code itself, not its folder, is handed to the media scanner, so it shows in the album. */
    @Test
    public void weChatUnlockHandsTheSavedQrCodeFileToTheMediaScanner() {
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.alvetro.niuwa.module.weixinunlock.WeiXinUnlockActivity.class).putExtra("course_id", "mc-l2");
        Activity page = Robolectric.buildActivity(com.alvetro.niuwa.module.weixinunlock.WeiXinUnlockActivity.class, intent)
                .setup().get();
        OnScreen.tap(page.findViewById(R.id.save_code_album_btn));
        // Finds the first media-scanner broadcast the application has sent, or null while there is
        // none; as a supplier it rereads the recorded broadcasts on each call.
        java.util.function.Supplier<Intent> scan = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())).findFirst().orElse(null);
        // Waits for the scan request rather than the file, since the scan request is what this
        // test checks.
        Learner.settleUntil(() -> scan.get() != null);
        java.io.File code = new java.io.File(
                com.alvetro.niuwa.common.util.storage.StorageDirs.getQrcodeUrlDir(page), "mc-l2.jpg");
        // Uri.fromFile gives a file URI of the exact picture path, so a broadcast naming the
        // folder fails here.
        assertEquals(android.net.Uri.fromFile(code), scan.get().getData());
    }

    /** With the chat app on the device, a page's circleImg share to Moments hands the Moments platform the picture the app prepared. */
    @Test
    public void aPagesCircleImgShareHandsMomentsThePreparedPicture() {
        Learner.signIn();
        // Registering a package under the chat app's name makes the package manager report it
        // installed, which is the case this test covers.
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        InternalWebActivity page = Learner.open(Learner.route(base + "/media/campaign.html"));
        // The share JSON asks for the circleImg content type, points circleImg at a backend image
        // and lists only the Circle channel.
        OriginalJsScope.share(Learner.webView(page.getWindow().getDecorView()), "{\"contentType\":\"circleImg\",\"circleImg\":\""
                + base + "/media/card-red.png\",\"channels\":[\"Circle\"]}");
        // The wait ends once the share log tag has any entry, which bounds the wait on the share
        // being handed on.
        Learner.settleUntil(() -> !ShadowLog.getLogsForTag("ShareSDK").isEmpty());
        // The prepared copy is expected in the photo directory as shareCircleImg.jpg, not at the
        // backend URL.
        java.io.File picture = new java.io.File(com.alvetro.niuwa.common.util.storage.StorageDirs.getPhotoDir(page), "shareCircleImg.jpg");
        assertTrue(picture.exists());
        // The first logged line must name Moments, share type 2 and the local copy's absolute
        // path, so the platform got the file and not the remote address.
        assertEquals("WechatMoments shares type 2 " + picture.getAbsolutePath(), ShadowLog.getLogsForTag("ShareSDK").get(0).msg);
    }
}
