package com.alvetro.niuwa.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.alvetro.niuwa.OnScreen;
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


/**
 * Test helper for the learning paths: a guest with one baby signed in through the app's own API
 * against the backend stand-in, as onboarding does, and the screen a deep link or tap starts.
 */
public final class Learner {

    private Learner() {
    }

    /** Starts the backend stand-in and signs a new guest with a three-year-old baby Mia in; returns the baby id. */
    public static String signIn() {
        return signIn(null, "Mia", System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000);
    }

    /**
     * Starts the backend stand-in and signs in through the app's own API, as onboarding does, a new guest (code
     * null) or the WeChat user of the code (named after the baby), with a baby of that nick and birthday (none
     * when nick is null); returns the baby id.
     */
    public static String signIn(String weChatCode, String babyNick, long birthday) {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        UserManager.getInstance().onLoginSuccess((weChatCode == null ? api.putGuestUser()
                : api.getUserTokens(null, weChatCode, "wechatcode")).toBlocking().first());
        if (babyNick == null) {
            return null;
        }
        if (weChatCode != null) {
            // a parent who has filled in a profile, as the community screens ask before a post or reply
            api.updateUser(RequestBodies.createJsonBody("{\"nick\":\"" + babyNick + "'s mum\"}")).toBlocking().first();
            UserManager.getInstance().onLoginSuccess(api.getUser(null).toBlocking().first());
        }
        UserInfoTemplate.BabyInfoData d = api.putBaby(RequestBodies.createJsonBody(JsonUtil.toJson(
                new NewBabyInfoTemplate.PutBabyInfoTemplate(babyNick, birthday, null, null)))).toBlocking().first().data;
        UserManager.getInstance().saveBabyInfo(new UserInfoTemplate.BabyInfoData(d._id, d.nick, d.bd, d.prt, d.ava, d.gender), true);
        return UserManager.getInstance().getCurrentBabyId();
    }

    /**
     * Lets answers from the stand-in (on other threads) reach the main thread; runs the main
     * looper for a bounded time, since some screens animate without end.
     */
    public static void settle() {
        // Repeating nineoldandroids animations (the roadmap's breathing lesson, earlier screens' ones kept in the
        // library's static handler) would keep the paused looper busy for ever; those just started take their first frame.
        shadowOf(Looper.getMainLooper()).idle();
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper, as time passes, until done holds (answers come in on other threads); fails after about 10 s. */
    public static void settleUntil(BooleanSupplier done) {
        settleUntil(50, done);
    }

    /**
     * The same, moving the clock on by step ms for each 20 ms that really pass (20: in step with a thread that
     * works in real time, as the speech scorer's recorder does); fails after 150 steps or 7.5 s.
     */
    public static void settleUntil(int step, BooleanSupplier done) {
        for (int i = 0; i < Math.max(150, 7500 / step); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        throw new AssertionError("timed out");
    }

    /** Lets ms really pass (for screens that read the wall clock). */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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

    /** Whether a TextView under root reads text where a person sees it (it fails through OnScreen when that one is not shown). */
    public static boolean shows(View root, String text) {
        TextView tv = reading(root, text, true);
        return text.equals(OnScreen.text(tv != null ? tv : reading(root, text, false)));
    }

    /** The first TextView under root that holds text (only among the shown ones when shown). */
    private static TextView reading(View root, String text, boolean shown) {
        if (root instanceof TextView && (!shown || root.isShown()) && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView tv = reading(((ViewGroup) root).getChildAt(i), text, shown);
            if (tv != null) {
                return tv;
            }
        }
        return null;
    }

    /** The web view under v (none when null). */
    public static android.webkit.WebView webView(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof android.webkit.WebView ? (android.webkit.WebView) v : null;
    }

    /** What the stand-in answers for the address url. */
    public static String page(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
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

    /**
     * Records a paid order of the item for the signed-in parent: the stand-in's own order of a charge, as the pay
     * dialog asks for, marked paid as only a test may (payment never completes here).
     */
    public static void paid(String itemId) {
        ApiClient.getInstance().getApiService().getPingPPChargeByItem("alipay", itemId).toBlocking().first();
        java.util.List<com.google.gson.JsonObject> orders = Backend.store().orders;
        orders.get(orders.size() - 1).addProperty("status", "paid");
    }

    /** Posts unit 1's first speaking card done with one take of that score, as the speaking screen posts it. */
    public static void postSpeakingCard(String bid, String score) {
        com.alvetro.niuwa.logic.network.json.CourseProgressTemplate card = new com.alvetro.niuwa.logic.network.json.CourseProgressTemplate();
        card.bid = bid;
        card.courseid = "u1-c1";
        card.subtaskid = "u1-c1-speak";
        com.alvetro.niuwa.logic.network.json.CourseProgressTemplate.SpeakModel take =
                new com.alvetro.niuwa.logic.network.json.CourseProgressTemplate.SpeakModel();
        take._id = "u1-c1-hello";
        take.url = "prod/audio_msg/take.mp3";
        take.score = score;
        card.speakurl.add(take);
        ApiClient.getInstance().getApiService().postUnitProgress(RequestBodies.createJsonBody(JsonUtil.toJson(card)))
                .toBlocking().first();
    }

    /** Scrolls the page the view lies in until the view is at its top, as a person does; returns the view. */
    public static <T extends View> T scrolledTo(T view) {
        int top = 0;
        View v = view;
        while (!(v.getParent() instanceof android.widget.ScrollView)) {
            top += v.getTop();
            v = (View) v.getParent();
        }
        ((android.widget.ScrollView) v.getParent()).scrollTo(0, top + v.getTop());
        return view;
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
        settleUntil(() -> units.getChildCount() > units.getHeaderViewsCount() - units.getFirstVisiblePosition());
        OnScreen.tap(units.getChildAt(units.getHeaderViewsCount() - units.getFirstVisiblePosition())
                .findViewById(com.alvetro.niuwa.R.id.road_map_container));
        settle();
        View unit = roadmap.getSupportFragmentManager()
                .findFragmentByTag(com.alvetro.niuwa.module.unit.fragment.UnitFragment.FRAGMENT_TAG).getView();
        // the unit asks for its days when its slide-in ends: a swipe before they show is lost (Day 1 stays)
        android.support.v4.view.ViewPager days = unit.findViewById(com.alvetro.niuwa.R.id.fake_vp);
        settleUntil(() -> days.getAdapter().getCount() > course);
        days.setCurrentItem(course);
        settle();
        return unit.findViewById(com.alvetro.niuwa.R.id.course_pager);
    }

    /** Swipes a course's cards to the one at index and taps it, as the child does. */
    public static void tapCard(android.support.v4.view.ViewPager cards, int index) {
        cards.setCurrentItem(index, false);
        settle();
        // on a busy machine the day's cards may come, and be laid out, a little later
        settleUntil(() -> shownCard(cards) != null);
        OnScreen.tap(shownCard(cards));
        settle();
    }

    private static View shownCard(android.support.v4.view.ViewPager cards) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i).findViewById(com.alvetro.niuwa.R.id.course_container);
            if (card.getGlobalVisibleRect(new android.graphics.Rect())) {
                return card;
            }
        }
        return null;
    }
}
