package com.alvetro.niuwa.module.babyintiation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.PlayerFixture;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.interact.course.InteractLessonActivity;
import com.alvetro.niuwa.module.interact.course.InteractLessonActivityTest;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The age-based study roadmap from its deep link lists units; a unit opens on its course's sub-task cards, a later unit only once the baby reaches it;
 * the unit's last task done, the unit shows the course's report and then the pop of the next course. */
@RunWith(RobolectricTestRunner.class)
public class StudyCourseActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    private StudyCourseActivity roadmap;
    private ListView units;

    /** Opens the roadmap from its link; returns its first unit's row. */
    private View openRoadmap() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "jlgl://roadmap");
        roadmap = Learner.open(Learner.started());
        units = roadmap.findViewById(android.R.id.list);
        return units.getChildAt(units.getHeaderViewsCount() - units.getFirstVisiblePosition());
    }

    @Test
    public void roadmapLinkOpensAUnitWithItsCourses() {
        View firstUnit = openRoadmap();

        OnScreen.tap(firstUnit.findViewById(R.id.road_map_container));
        roadmap.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();

        Fragment unit = roadmap.getSupportFragmentManager().findFragmentByTag(UnitFragment.FRAGMENT_TAG);
        assertTrue(unit.isVisible());
        assertNotNull(unit.getArguments().getSerializable("UNIT_OBJ"));
        // the unit's current course shows its progress and its sub-task cards
        assertEquals("0/3", OnScreen.text(unit.getView().findViewById(R.id.progress)));
        ViewPager cards = unit.getView().findViewById(R.id.course_pager);
        assertEquals(3, cards.getAdapter().getCount());
        OnScreen.shown(cards.getChildAt(0).findViewById(R.id.course_container));
    }

    @Test
    public void onlyTheUnitReachedIsOpen() {
        View firstUnit = openRoadmap();
        View secondUnit = units.getChildAt(units.getHeaderViewsCount() + 1 - units.getFirstVisiblePosition());

        // the baby's unit says its day is open; the next one, not reached, says nothing and takes no tap
        assertTrue(Learner.shows(firstUnit, "Day 1"));
        assertTrue(Learner.shows(firstUnit, "开课咯！"));
        assertTrue(Learner.shows(secondUnit, "Unit 2"));
        assertFalse(secondUnit.findViewById(R.id.dialog).isShown());
        assertFalse(secondUnit.findViewById(R.id.road_map_container).isClickable());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {InteractLessonActivityTest.VideoSurface.class, InteractLessonActivityTest.VideoPlayer.class})
    public void finishingTheUnitsLastDayShowsItsReportThenTheNextCourse() {
        String bid = com.alvetro.niuwa.logic.login.UserManager.getInstance().getCurrentBabyId();
        // the unit's other days and its last day's other tasks were done before: the lesson is the unit's last task
        Backend.store().doneBy(bid).addAll(java.util.Arrays.asList("u1-c1-video", "u1-c1-flashcard", "u1-c1-speak",
                "u1-c2-video", "u1-c2-flashcard", "u1-c2-speak", "u1-c3-exam", "u1-c3-write"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaTestSupport.onWifi(true);
        Learner.tapCard(Learner.courseCards(2), 0);
        PlayerFixture.runDownloads();
        Learner.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        InteractLessonActivity lesson = Robolectric.buildActivity(InteractLessonActivity.class, Learner.started())
                .setup().windowFocusChanged(true).get();
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder)
                ((android.view.SurfaceView) lesson.findViewById(R.id.surface)).getHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        for (String card : new String[] {"u1-c3-red", "u1-c3-blue"}) {
            Learner.settleUntil(() -> Learner.find(lesson.getWindow().getDecorView(), View.NO_ID, card) != null);
            OnScreen.tap(Learner.find(lesson.getWindow().getDecorView(), View.NO_ID, card));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        // a tap on the praise closes it and the lesson, and the unit opens the course's report
        Learner.settleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null && ShadowDialog.getLatestDialog().isShowing());
        OnScreen.tap(((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0));
        Learner.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent report = Learner.started();
        assertEquals(InternalWebActivity.class.getName(), report.getComponent().getClassName());
        InternalWebActivity page = Learner.open(report);
        // the page is answered with the course's title and its parts finished (none posted with a score)
        android.webkit.WebView web = Learner.webView(page.getWindow().getDecorView());
        String text = Learner.page(shadowOf(web).getLastLoadedUrl());
        assertTrue(text, text.contains("<h1>Colours</h1><ul><li>interaction</li><li>exam</li><li>write</li></ul>"));
        // its share button hands the share to the app's bridge as the page's script calls it (JLGL.share, with its
        // argument as the page writes it); with WeChat on the device, it reaches WeChat with the page's own address as link
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        assertTrue(text, text.contains("JLGL.share("));
        String call = text.substring(text.indexOf("JLGL.share(") + "JLGL.share(".length(), text.indexOf(")\"", text.indexOf("JLGL.share(")));
        com.alvetro.niuwa.module.write.jsscope.OriginalJsScope.share(web,
                new com.google.gson.JsonParser().parse(call.replace("&quot;", "\"").replace("&amp;", "&")).getAsString());
        Learner.settleUntil(() -> !org.robolectric.shadows.ShadowLog.getLogsForTag("ShareSDK").isEmpty());
        assertEquals("Wechat shares type 4 " + shadowOf(web).getLastLoadedUrl(), org.robolectric.shadows.ShadowLog.getLogsForTag("ShareSDK").get(0).msg);
        page.onBackPressed();
        Learner.settleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.continue_study_btn) != null && ShadowDialog.getLatestDialog().isShowing());
        // the pop recommends the next course not done, and its button opens it
        assertEquals("Farm animals", OnScreen.text(ShadowDialog.getLatestDialog().findViewById(R.id.txt)));
        assertEquals("继续学习", OnScreen.text(ShadowDialog.getLatestDialog().findViewById(R.id.continue_study_btn)));
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.continue_study_btn));
        Intent course = Learner.started();
        assertEquals(CoursePeekerActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("u2-c1", course.getStringExtra("KEY_COURSE_ID"));
    }

    @Test
    public void theUnitsShareOnItsLastDayDoneOpensTheUnitsReport() {
        // the unit's last day was done before its second day
        Backend.store().doneBy(com.alvetro.niuwa.logic.login.UserManager.getInstance().getCurrentBabyId()).addAll(java.util.Arrays.asList("u1-c1-video", "u1-c1-flashcard", "u1-c1-speak",
                "u1-c3-interaction", "u1-c3-exam", "u1-c3-write"));
        OnScreen.tap(Learner.courseCards(2).getRootView().findViewById(R.id.share_tv));
        Learner.settle();
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_course_report));
        // the unit's report names its courses, each done or not yet
        InternalWebActivity page = Learner.open(Learner.started());
        String text = Learner.page(shadowOf(Learner.webView(page.getWindow().getDecorView())).getLastLoadedUrl());
        assertTrue(text, text.contains("<h1>Hello</h1><ul><li>Greetings: 已完成</li><li>Goodbye: 未完成</li><li>Colours: 已完成</li>"));
    }
}
