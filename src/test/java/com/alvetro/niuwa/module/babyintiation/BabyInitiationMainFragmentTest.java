package com.alvetro.niuwa.module.babyintiation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.NewRoadMap.LevelChoiceFragment;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.NewRoadMap.OneVOnePurchaseActivity;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapActivity;
import com.alvetro.niuwa.module.mainentrance.Launcher;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.message.MessageCenterActivity;

import com.blog.www.guideview.Guide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;

/** The home tab shows the baby's age and today's card and its message entry opens the message centre; from it the super road and the level chooser. */
@RunWith(RobolectricTestRunner.class)
public class BabyInitiationMainFragmentTest {

    @Test
    public void homeShowsAgeAndCardAndOpensMessages() throws Exception {
        long born = LocalDate.now().minusYears(2).minusMonths(3).minusDays(3)
                .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        Learner.signIn("toms-parent", "Tom", born);
        // This learner has been through the first-use guides.
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        MainActivity main = Launcher.launch();
        closeOffer();
        BabyInitiationMainFragment home = (BabyInitiationMainFragment) main.getSupportFragmentManager().findFragmentByTag("0");

        TextView card = home.getView().findViewById(R.id.card_b_level);
        Learner.settleUntil(() -> card.getText().length() > 0);
        assertEquals("2.3", OnScreen.text((TextView) home.getView().findViewById(R.id.txt_baby_age)));
        assertEquals("MC level 1", OnScreen.text(card));

        OnScreen.tap(home.getView().findViewById(R.id.message));
        assertEquals(MessageCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new learner's home shows its first-use guides in turn, a tap on the dim mask moves on, and they don't come back. */
    @Test
    public void newLearnerSeesTheHomeGuidesOnce() {
        Learner.signIn("anns-parent", "Ann", 1588291200000L);
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentManager fragments = app.get().getSupportFragmentManager();
        Learner.settleUntil(() -> fragments.findFragmentByTag("LevelPagerFragment") != null);
        // The first guide is the level chooser, at the super course's level.
        LevelChoiceFragment chooser = (LevelChoiceFragment) fragments.findFragmentByTag("LevelPagerFragment");
        assertEquals("L1XX", chooser.getArguments().getString("server_lv"));
        assertEquals("MSK002", GuideMaskManager.getInstance().getHomeLevelPagerMask());
        // Home reloads on each return to it; while the chooser is up that load brings no guide over it.
        ViewGroup decor = (ViewGroup) app.get().getWindow().getDecorView();
        app.pause().resume();
        Learner.settle();
        assertEquals(0, guidePicture(decor));

        // Once the chooser is closed, the five-minute tools guide follows. (Home on screen has the
        // window's focus, as on a device; the host reports its tab then.)
        app.windowFocusChanged(true);
        closeOffer();
        OnScreen.tap(chooser.getView().findViewById(R.id.btn_back)); // the chooser shows its back button
        Learner.settleUntil(() -> guidePicture(decor) != 0);
        assertEquals(R.drawable.img_minute_guide, guidePicture(decor));
        assertEquals(View.GONE, app.get().findViewById(R.id.main_activity_mask).getVisibility());

        tapMask(decor);
        Learner.settleUntil(() -> guidePicture(decor) != 0);
        assertEquals(R.drawable.img_banner_guide, guidePicture(decor));
        tapMask(decor);
        assertEquals(0, guidePicture(decor));
        assertEquals(GuideMaskManager.MASK_CODE_0, GuideMaskManager.getInstance().getHomeLevelPagerMask());

        // The next load of home (which fills the card again) brings no guide back.
        TextView card = app.get().findViewById(R.id.card_b_level);
        card.setText("");
        app.pause().resume();
        Learner.settleUntil(() -> card.getText().length() > 0);
        Learner.settle();
        assertEquals("MC level 1", OnScreen.text(card));
        assertEquals(0, guidePicture(decor));
        assertEquals(GuideMaskManager.MASK_CODE_0, GuideMaskManager.getInstance().getHomeLevelPagerMask());
    }

    /**
     * A tap on the view a home guide lights up is that view's, not the game's: on the course card it opens the
     * card's road; on the five-minute tiles (which one is under the finger the guide can't tell) it moves on.
     */
    @Test
    public void aTapOnTheLitViewIsThatViewsNotTheGames() {
        Learner.signIn("nias-parent", "Nia", 1588291200000L);
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_4); // the course card's guide is due
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Learner.settle();
        app.windowFocusChanged(true);
        closeOffer();
        ViewGroup decor = (ViewGroup) app.get().getWindow().getDecorView();
        Learner.settleUntil(() -> guidePicture(decor) != 0);
        assertEquals(R.drawable.img_card_guide_gua, guidePicture(decor));
        tapLit(decor, app.get().findViewById(R.id.card_b_bg));
        assertEquals(0, guidePicture(decor));
        assertEquals(NewRoadMapActivity.class.getName(), Learner.started().getComponent().getClassName());

        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_2); // the tiles' guide is due
        app.pause().resume();
        Learner.settleUntil(() -> guidePicture(decor) != 0);
        assertEquals(R.drawable.img_minute_guide, guidePicture(decor));
        tapLit(decor, app.get().findViewById(R.id.main_5_minutes_container));
        Learner.settleUntil(() -> guidePicture(decor) != R.drawable.img_minute_guide);
        assertEquals(R.drawable.img_banner_guide, guidePicture(decor));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The super course's tab shows its card, which opens the super road at the baby's level, in its trial class. */
    @Test
    public void superCourseCardOpensTheSuperRoad() {
        Learner.signIn("maxs-parent", "Max", 1588291200000L);
        // This learner has been through the first-use guides.
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        MainActivity main = Launcher.launch();
        closeOffer();
        View home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        TextView level = home.findViewById(R.id.card_b_level);
        Learner.settleUntil(() -> level.getText().length() > 0);

        tapTab(home, main.getString(R.string.gua_course));
        assertEquals(R.drawable.img_xx_lower, shadowOf(((ImageView) home.findViewById(R.id.card_b_bg)).getDrawable()).getCreatedFromResId());
        assertEquals("MC level 1", OnScreen.text((TextView) home.findViewById(R.id.card_b_ttl)));

        OnScreen.tap(home.findViewById(R.id.card_b_container));
        Intent road = shadowOf(main).getNextStartedActivity();
        assertEquals(SuperRoadMapActivity.class.getName(), road.getComponent().getClassName());
        assertEquals("SUPER", road.getStringExtra("type"));
        assertEquals("L1XX", road.getStringExtra("server_lv"));
        assertTrue(road.getBooleanExtra("is_preview", false));
        // The road opens on its trial class.
        SuperRoadMapActivity superRoad = Learner.open(road);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(Learner.shows(superRoad.getSupportFragmentManager().findFragmentByTag("PreviewCourseDetailFragment").getView(), "Trial class"));
    }

    /** Home, Mine, then Home again: the tab host makes the page a new view, which shows the card, and it opens the road; the banner opens its road before and after. */
    @Test
    public void homeAgainShowsTheCard() {
        Learner.signIn("lus-parent", "Lu", 1588291200000L);
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        MainActivity main = Launcher.launch();
        closeOffer();
        TextView level = main.findViewById(R.id.card_b_level);
        Learner.settleUntil(() -> level.getText().length() > 0);
        tapBanner(main.getSupportFragmentManager().findFragmentByTag("0").getView());
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        OnScreen.tap(tabs.getTabWidget().getChildTabViewAt(2));
        Learner.settle();
        OnScreen.tap(tabs.getTabWidget().getChildTabViewAt(0));
        Learner.settle();

        View home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        OnScreen.tap(OnScreen.shown(home.findViewById(R.id.card_b_container)));
        Intent road = Learner.started();
        assertEquals(com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity.class.getName(), road.getComponent().getClassName());
        assertEquals("MC", road.getStringExtra("type"));
        tapBanner(home);
    }

    /** The globe names the user's one-to-one role, buy: Home's 1V1 tile opens the one-to-one purchase page, also after Home, Mine, Home. */
    @Test
    public void oneVOneTileOpensTheOneToOnePurchasePage() {
        Learner.signIn("vis-parent", "Vi", 1588291200000L);
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        MainActivity main = Launcher.launch();
        closeOffer();
        tapOneVOne(main);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        OnScreen.tap(tabs.getTabWidget().getChildTabViewAt(2));
        Learner.settle();
        OnScreen.tap(tabs.getTabWidget().getChildTabViewAt(0));
        Learner.settle();
        tapOneVOne(main);
    }

    /** Taps home's 1V1 tile; checks the page it opens. */
    private static void tapOneVOne(MainActivity main) {
        OnScreen.tap(main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.one_v_one_container));
        Intent page = Learner.started();
        assertEquals(OneVOnePurchaseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ShareUrls.BASE_URL + "onlinecourse-purchase.html?source=Home&bid="
                + UserManager.getInstance().getCurrentBabyId() + "&canconsultation=false", page.getStringExtra("key_url"));
    }

    /** A tap on the middle of the banner's picture shown, as a person taps it; reads the screen its link opens. */
    private static void tapBanner(View home) {
        ViewPager pictures = OnScreen.shown(home.findViewById(R.id.multi_looper_vp));
        for (int i = 0; i < pictures.getChildCount(); i++) {
            View page = pictures.getChildAt(i);
            if (page.getLeft() == pictures.getScrollX()) {
                OnScreen.shown(page);
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    pictures.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, page.getWidth() / 2, page.getHeight() / 2, 0));
                }
            }
        }
        NewRoadMapActivity road = Learner.open(Learner.started());
        assertEquals("/3课", OnScreen.text(road.findViewById(R.id.total_course)));
        Learner.sleep(600); // the road ignores back for its first 600 ms (wall clock), as a person looks first
        road.onBackPressed();
        Learner.settle();
    }

    /** Taps the home tab that reads name. */
    private static void tapTab(View home, String name) {
        ViewGroup tabs = home.findViewById(R.id.tabs_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
            if (tab.getText().toString().equals(name)) {
                OnScreen.tap(tab);
            }
        }
    }

    /** The parent closes the coupon offered over home at the start with the back key. */
    private static void closeOffer() {
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.onBackPressed();
        Learner.settle();
    }

    /** The picture of the guide over the window, or 0 when none is shown. */
    private static int guidePicture(ViewGroup decor) {
        View top = decor.getChildAt(decor.getChildCount() - 1);
        if (!top.getClass().getName().startsWith(Guide.class.getName())) {
            return 0;
        }
        return shadowOf(((ImageView) ((ViewGroup) top).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    /** A tap on the dimmed part of the guide, away from the highlighted view. */
    private static void tapMask(ViewGroup decor) {
        View mask = decor.getChildAt(decor.getChildCount() - 1);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mask.getWidth() - 1, mask.getHeight() - 1, 0));
        }
    }

    /** A tap on the middle of the view the guide lights up, which the guide's mask takes. */
    private static void tapLit(ViewGroup decor, View lit) {
        View mask = decor.getChildAt(decor.getChildCount() - 1);
        int[] at = new int[2];
        lit.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + lit.getWidth() / 2, at[1] + lit.getHeight() / 2, 0));
        }
        Learner.settle();
    }

    /** After the baby switched to the B1 road, home's MC card is that level's and opens its road. */
    @Test
    public void homeMcCardFollowsTheSwitchedLevel() {
        Learner.signIn("bos-parent", "Bo", 1588291200000L);
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        com.alvetro.niuwa.logic.network.ApiClient.getInstance().getApiService().switchLessonRoadmap(
                com.alvetro.niuwa.logic.network.request.RequestBodies.createJsonBody("{\"bid\":\""
                        + com.alvetro.niuwa.logic.login.UserManager.getInstance().getCurrentBabyId() + "\",\"lv\":\"B1MC\"}"))
                .toBlocking().first();
        MainActivity main = Launcher.launch();
        closeOffer();
        View home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        TextView level = home.findViewById(R.id.card_b_level);
        Learner.settleUntil(() -> level.getText().length() > 0);

        tapTab(home, main.getString(R.string.mc_course));
        assertEquals("MC seed level (0-1)", OnScreen.text((TextView) home.findViewById(R.id.card_b_ttl)));
        OnScreen.tap(home.findViewById(R.id.card_b_container));
        assertEquals(com.alvetro.niuwa.module.NewRoadMap.BabyRoadMapActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home's recommended rows are the seed's categories: scrolled down to, the first reads its title and its course opens the course. */
    @Test
    public void homeRecommendedCourseOpens() {
        Learner.signIn("raes-parent", "Rae", 1588291200000L);
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        MainActivity main = Launcher.launch();
        closeOffer();
        TextView level = main.findViewById(R.id.card_b_level);
        Learner.settleUntil(() -> level.getText().length() > 0);
        android.widget.ListView list = main.findViewById(R.id.listview);
        // The parent scrolls down the page to its end, where the recommended rows are.
        for (int i = 0; i < 20 && list.canScrollList(1); i++) {
            list.scrollListBy(300);
            Learner.settle();
        }
        TextView name = (TextView) Learner.find(list, R.id.category_name, null);
        assertEquals("Songs", OnScreen.text(name));
        View row = (View) name.getParent().getParent();
        View first = ((ViewGroup) row.findViewById(R.id.course_container)).getChildAt(0);
        assertEquals("Greetings", OnScreen.text((TextView) first.findViewById(R.id.title)));
        OnScreen.tap(first);
        Intent course = Learner.started();
        assertEquals(com.alvetro.niuwa.module.course.main.CoursePeekerActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("u1-c1", course.getStringExtra("KEY_COURSE_ID"));
    }
}
