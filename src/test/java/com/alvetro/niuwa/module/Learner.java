package com.alvetro.niuwa.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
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
        UserInfoTemplate guest = ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first();
        UserManager.getInstance().onLoginSuccess(guest);
        long bd = System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000;
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"nick\":\"Mia\",\"bd\":" + bd + "}");
        UserInfoTemplate.BabyInfoDataTmp baby = ApiClient.getInstance().getApiService().putBaby(body).toBlocking().first();
        UserInfoTemplate.BabyInfoData d = baby.data;
        UserManager.getInstance().saveBabyInfo(new UserInfoTemplate.BabyInfoData(d._id, d.nick, d.bd, d.prt, d.ava, d.gender), true);
        return UserManager.getInstance().getCurrentBabyId();
    }

    /**
     * Lets answers from the stand-in (on other threads) reach the main thread; runs the main
     * looper for a bounded time, since some screens animate without end.
     */
    public static void settle() {
        // Repeating nineoldandroids animations (the roadmap's breathing lesson, earlier screens' ones kept in the
        // library's static handler) would keep the paused looper busy for ever.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    /** Lays the screen out at phone size, so that lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Whether a shown TextView under root reads text. */
    public static boolean shows(View root, String text) {
        if (root instanceof android.widget.TextView && root.isShown() && text.contentEquals(((android.widget.TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view under root, of the given id, whose tag is tag (any tag when null). */
    public static View find(View root, int id, Object tag) {
        if (root.getId() == id && (tag == null || tag.equals(root.getTag()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, tag);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Routes a deep link from a screen, as the app's screens do; returns the intent it started. */
    public static Intent route(String link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.route(host, link);
        Intent next = shadowOf(host).getNextStartedActivity();
        return next != null ? next : started();
    }

    /**
     * Opens the study roadmap from its link, the first unit and, by a swipe of the days, its course of
     * that index; returns the pager of the course's sub-task cards.
     */
    public static android.support.v4.view.ViewPager courseCards(int course) {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "jlgl://roadmap");
        android.support.v4.app.FragmentActivity roadmap = open(started());
        android.widget.ListView units = roadmap.findViewById(android.R.id.list);
        units.getAdapter().getView(units.getHeaderViewsCount(), null, units)
                .findViewById(com.alvetro.niuwa.R.id.road_map_container).performClick();
        settle();
        View unit = roadmap.getSupportFragmentManager()
                .findFragmentByTag(com.alvetro.niuwa.module.unit.fragment.UnitFragment.FRAGMENT_TAG).getView();
        ((android.support.v4.view.ViewPager) unit.findViewById(com.alvetro.niuwa.R.id.fake_vp)).setCurrentItem(course);
        settle();
        layout(roadmap);
        return unit.findViewById(com.alvetro.niuwa.R.id.course_pager);
    }

    /** Swipes a course's cards to the one at index and taps it, as the child does. */
    public static void tapCard(android.support.v4.view.ViewPager cards, int index) {
        cards.setCurrentItem(index, false);
        settle();
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i).findViewById(com.alvetro.niuwa.R.id.course_container);
            if (card.getGlobalVisibleRect(new android.graphics.Rect())) {
                com.alvetro.niuwa.OnScreen.tap(card);
                settle();
                return;
            }
        }
        throw new AssertionError("no card shown");
    }
}
