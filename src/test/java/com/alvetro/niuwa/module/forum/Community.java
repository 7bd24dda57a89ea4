package com.alvetro.niuwa.module.forum;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiService;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support for the community jobs: a signed-in WeChat parent with a baby on the backend stand-in, and waiting on the main looper. */
public final class Community {

    private Community() {
    }

    public static ApiService signedIn() {
        return signedIn("Mia's mum");
    }

    /** A WeChat parent with a baby and the given nickname (none when null). */
    public static ApiService signedIn(String nick) {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        UserManager.getInstance().onLoginSuccess(api.getUserTokens(null, "parent", "wechatcode").toBlocking().first());
        api.putBaby(RequestBodies.createJsonBody("{\"nick\":\"Mia\",\"bd\":1609459200000}")).toBlocking().first();
        if (nick != null) {
            api.updateUser(RequestBodies.createJsonBody("{\"nick\":\"" + nick + "\"}")).toBlocking().first();
        }
        UserManager.getInstance().onLoginSuccess(api.fetchUserInfo().toBlocking().first());
        return api;
    }

    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
