package com.alvetro.niuwa.module.mainentrance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiService;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: a parent signed in with WeChat who has a baby, and the app started as the host does. */
public final class Launcher {

    private Launcher() {
    }

    /** Signs in through the stand-in's account routes and the app's UserManager, as onboarding does. */
    public static void signInParentWithBaby(String weChatCode, String babyNick, long birthday) {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        UserManager.getInstance().onLoginSuccess(api.getUserTokens(null, weChatCode, "wechatcode").toBlocking().first());
        UserInfoTemplate.BabyInfoData b = api.putBaby(RequestBodies.createJsonBody(JsonUtil.toJson2(
                new NewBabyInfoTemplate.PutBabyInfoTemplate(babyNick, birthday, null, null))))
                .toBlocking().first().data;
        UserManager.getInstance().saveBabyInfo(
                new UserInfoTemplate.BabyInfoData(b._id, b.nick, b.bd, b.prt, b.ava, b.gender), true);
    }

    /** Signs in a parent of a baby born 2020-05-01. */
    public static void signInParentWithBaby(String weChatCode, String babyNick) {
        signInParentWithBaby(weChatCode, babyNick, 1588291200000L);
    }

    /** Starts the launcher activity with the launcher intent, letting the stand-in's answers arrive. */
    public static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Frames come at the clock's pace, as on a device, so the screens' endless animations end no idle.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        return main;
    }

    /** Runs the main looper while answers from the stand-in come in on other threads. */
    public static void settle() {
        settleUntil(() -> true);
    }

    /** Like {@link #settle()}, then goes on until {@code done} holds (for at most about ten seconds). */
    public static void settleUntil(BooleanSupplier done) {
        for (int i = 0; i < 15 || (!done.getAsBoolean() && i < 215); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(i < 15 ? 20 : 50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
