package com.alvetro.niuwa.module;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiService;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

/** The lesson players' tests: a guest with one baby signed in through the app's own API, and waiting for answers. */
public final class PlayerFixture {

    private PlayerFixture() {
    }

    /** Signs a new guest in as the app does, without a baby; returns the account. */
    public static UserInfoTemplate signIn() {
        Backend.startForApp();
        UserInfoTemplate guest = ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first();
        UserManager.getInstance().onLoginSuccess(guest);
        return guest;
    }

    /** Signs a new guest in as the app does and adds a baby; returns the baby's id. */
    public static String signInWithBaby() {
        UserInfoTemplate guest = signIn();
        ApiService api = ApiClient.getInstance().getApiService();
        api.putBaby(RequestBodies.createJsonBody("{\"nick\":\"Niu\",\"gender\":\"F\"}")).toBlocking().first();
        UserManager.getInstance().onLoginSuccess(api.getUser(guest.data._id).toBlocking().first());
        String bid = UserManager.getInstance().getBabies().get(0)._id;
        UserManager.getInstance().setCurrentBabyId(bid);
        return bid;
    }

    /** Routes a link from a screen as the app's screens do; returns the intent of the screen it starts. */
    public static android.content.Intent route(String link) {
        android.app.Activity from = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.alvetro.niuwa.logic.deeplink.UrlRouter.route(from, link);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the main looper until the check holds (answers arrive on other threads), at most about 5 s. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Does the device's part for the downloads the app asked for: runs each in DownloadService, on a device with free space. */
    public static void runDownloads() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (com.alvetro.niuwa.services.DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                org.robolectric.Robolectric.buildService(com.alvetro.niuwa.services.DownloadService.class, i).create().startCommand(0, 1);
            }
        }
    }
}
