package com.alvetro.niuwa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiService;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test support for the media jobs: a guest signed in through the app's own calls, links routed as the app routes them. */
public final class MediaTestSupport {

    private MediaTestSupport() {
    }

    /** Starts the backend stand-in and signs a new guest with a baby in, the way onboarding does. */
    public static void signInGuest() {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        UserManager.getInstance().onLoginSuccess(api.putGuestUser().toBlocking().first());
        UserInfoTemplate.BabyInfoData baby = api.putBaby(RequestBodies.createJsonBody(JsonUtil.toJson2(
                new NewBabyInfoTemplate.PutBabyInfoTemplate("Niuniu", 1483228800000L, null, null)))).toBlocking().first().data;
        UserManager.getInstance().saveBabyInfo(new UserInfoTemplate.BabyInfoData(baby._id, baby.nick, baby.bd, baby.prt, baby.ava, baby.gender), true);
    }

    /** The intent UrlRouter starts for a link. */
    public static Intent route(String link) {
        Application app = RuntimeEnvironment.getApplication();
        UrlRouter.route(app, link);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets the stand-in's answers, which arrive on other threads, reach the main thread. */
    public static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The device's connection: Wi-Fi, or else mobile data (Robolectric's default). */
    public static void onWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Does the host's part of binding: a bind to the service class reaches a created instance of it. */
    public static <T extends Service> T bindable(Class<T> cls) {
        T service = Robolectric.buildService(cls).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        return service;
    }
}
