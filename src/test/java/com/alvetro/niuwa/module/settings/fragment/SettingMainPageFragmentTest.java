package com.alvetro.niuwa.module.settings.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.EditText;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.upgrade.VersionChecker;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.module.settings.FaqActivity;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.aboutus.AboutUsActivity;
import com.alvetro.niuwa.module.settings.CdKeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;


/** From the settings page, a signed-in parent signs out and opens its pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingMainPageFragmentTest {

    private FragmentActivity host;

    /** A signed-in parent, on the settings page reached from the Mine tab's gear. */
    private SettingMainPageFragment openPage() {
        Learner.signIn("mias-parent", "Mia", 1588291200000L);
        host = SettingPageFragmentTest.openSettings();
        return (SettingMainPageFragment) host.getSupportFragmentManager()
                .findFragmentByTag(SettingMainPageFragment.FRAGMENT_TAG);
    }

    @Test
    public void signsOutAfterConfirming() {
        SettingMainPageFragment page = openPage();

        OnScreen.tap(page.getView().findViewById(R.id.register_tv));
        Learner.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(UserManager.getInstance().isLoggedIn());
        OnScreen.tap(confirm.findViewById(R.id.confirm_btn));
        Learner.settle();

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(host.isFinishing());
    }

    @Test
    public void feedbackRowOpensTheHelpPage() {
        SettingMainPageFragment page = openPage();

        assertEquals("Feedback", OnScreen.text((TextView) page.getView().findViewById(R.id.feed_back_container)));
        OnScreen.tap(page.getView().findViewById(R.id.feed_back_container));

        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), help.getComponent().getClassName());
        // The help page is the server's, shown in the page's web view (Robolectric's measures itself 0x0: the frame
        // it fills is what a person sees).
        FaqActivity faq = Learner.open(help);
        android.webkit.WebView web = Learner.webView(faq.getWindow().getDecorView());
        OnScreen.shown((android.view.View) web.getParent());
        assertEquals(Backend.start() + "//app-faq.html", shadowOf(web).getLastLoadedUrl());
    }

    /** On an older install, checking for updates offers the server's version; confirmed, it downloads and goes to the installer. */
    @Test
    public void anOfferedUpgradeDownloadsAndGoesToTheInstaller() {
        confirmAnOfferedUpgrade(true); // on Wi-Fi, nothing asks about data
        Robolectric.buildService(DownloadService.class, startedDownload()).create().startCommand(0, 1);
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            Learner.settle();
            install = shadowOf(host).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** On mobile data, the download waits for the parent's answer to the data question. */
    @Test
    public void onMobileDataTheUpgradeDownloadsOnceTheParentAgrees() {
        confirmAnOfferedUpgrade(false);
        assertNull(startedDownload());
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.play_btn));
        Learner.settle();
        assertEquals(DownloadService.class.getName(), startedDownload().getComponent().getClassName());
    }

    private void confirmAnOfferedUpgrade(boolean wifi) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        VersionChecker.getInstance().init();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // the parent allows this app to install
        MediaTestSupport.onWifi(wifi);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000); // with room for the package
        SettingMainPageFragment page = openPage();

        OnScreen.tap(page.getView().findViewById(R.id.check_new_tv));
        Learner.settle();
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        Learner.settle();
    }

    /** The download service's start, if any. */
    private static Intent startedDownload() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !DownloadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return started;
    }

    /** "About us" opens the about page; the code row opens the redeem screen, where the server refuses the code. */
    @Test
    public void opensAboutUsAndRedeemsACode() {
        SettingMainPageFragment page = openPage();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        OnScreen.tap(page.getView().findViewById(R.id.about_us_tv));
        Intent about = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        ActivityController<AboutUsActivity> aboutPage = Robolectric.buildActivity(AboutUsActivity.class, about).setup();
        Learner.settle();
        // its back button leads back to the settings page
        OnScreen.tap(aboutPage.get().findViewById(R.id.action_back));
        assertTrue(aboutPage.get().isFinishing());
        aboutPage.pause().stop().destroy();

        OnScreen.tap(page.getView().findViewById(R.id.cdkey_container));
        CdKeyActivity redeem = Learner.open(shadowOf(host).getNextStartedActivity());
        OnScreen.<EditText>shown(redeem.findViewById(R.id.cdkey_et)).setText("ABCD-1234");
        OnScreen.tap(redeem.findViewById(R.id.confirm_btn));
        Learner.settle();
        assertEquals("兑换码无效", Learner.lastMessage());
        assertFalse(redeem.isFinishing());
    }
}
