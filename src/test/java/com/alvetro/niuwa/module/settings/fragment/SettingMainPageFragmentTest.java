package com.alvetro.niuwa.module.settings.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.EditText;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiService;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Nothing in the app hosts the older settings page; hosted here, a signed-in parent signs out from it and opens its pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingMainPageFragmentTest {

    private FragmentActivity host;

    /** A parent signed in by phone, on the settings page. */
    private SettingMainPageFragment openPage() {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        api.querySmsStatus("13500135000").toBlocking().subscribe();
        List<String> log = Backend.store().logLines();
        String sms = log.get(log.size() - 1);
        UserManager.getInstance().onLoginSuccess(
                api.getUserTokens("13500135000", sms.substring(sms.length() - 6), "mobilecode").toBlocking().first());
        host = Robolectric.setupActivity(com.alvetro.niuwa.module.settings.SettingsActivity.class);
        SettingMainPageFragment page = SettingMainPageFragment.findOrCreateFragment(host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void signsOutAfterConfirming() {
        SettingMainPageFragment page = openPage();

        OnScreen.tap(page.getView().findViewById(R.id.register_tv));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(UserManager.getInstance().isLoggedIn());
        OnScreen.tap(confirm.findViewById(R.id.confirm_btn));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(host.isFinishing());
    }

    @Test
    public void feedbackRowOpensTheHelpPage() throws Exception {
        Backend.startForApp();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SettingMainPageFragment page = new SettingMainPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Feedback", OnScreen.text((TextView) page.getView().findViewById(R.id.feed_back_container)));
        OnScreen.tap(page.getView().findViewById(R.id.feed_back_container));

        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), help.getComponent().getClassName());
        // The help page is the server's, and the server has it.
        FaqActivity faq = Learner.open(help);
        String url = shadowOf(Learner.webView(faq.getWindow().getDecorView())).getLastLoadedUrl();
        assertEquals(Backend.start() + "//app-faq.html", url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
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
