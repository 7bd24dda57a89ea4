package com.alvetro.niuwa.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Test helper for the learning paths: a guest with one baby signed in through the app's own API
 * against the backend stand-in, as onboarding does, and the screen a deep link or tap starts.
 */
public final class Learner {

    private Learner() {
    }

    /** Starts the backend stand-in and signs a new guest with a three-year-old baby in; returns the baby id. */
    public static String signIn() {
        Backend.startForApp();
        UserInfoTemplate guest = ApiClient.getInstance().getApiService().createGuestUser().toBlocking().first();
        UserManager.getInstance().onLoginSuccess(guest);
        long bd = System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000;
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"nick\":\"Mia\",\"bd\":" + bd + "}");
        UserInfoTemplate.BabyInfoDataTmp baby = ApiClient.getInstance().getApiService().addBaby(body).toBlocking().first();
        UserInfoTemplate.BabyInfoData d = baby.data;
        UserManager.getInstance().saveBabyInfo(new UserInfoTemplate.BabyInfoData(d._id, d.nick, d.bd, d.prt, d.ava, d.gender), true);
        return UserManager.getInstance().getCurrentBabyId();
    }

    /** Lets answers from the stand-in (on other threads) reach the main thread. */
    public static void settle() {
        // Repeating nineoldandroids animations (the roadmap's breathing lesson, earlier screens' ones kept in the
        // library's static handler) would keep the paused looper busy for ever.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android would, the screen that the app asked for last; settles its first answers. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the app started last (from the application context or an activity). */
    public static Intent started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started");
        }
        return next;
    }

    /** The text of the last message the app handed to SystemMsgService (its toast). */
    public static String lastMessage() {
        String text = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            text = i.getStringExtra("content");
        }
        return text;
    }
}
