package com.alvetro.niuwa.module.NewRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.mcphonics.detail.CourseFinishReceiver;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailFragment;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mcphonics.detail.NewMcPcLessonSharePageActivity;
import com.alvetro.niuwa.module.mcphonics.detail.PortraitNewMcPcLessonSharePageActivity;
import com.alvetro.niuwa.module.mcphonics.parentcourse.ParentCourseDetailActivity;
import com.alvetro.niuwa.module.mcphonics.report.ReportH5Activity;
import com.alvetro.niuwa.module.mcphonics.review.ReviewFragment;
import com.alvetro.niuwa.module.speak.ParentSpeakActivity;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The MC roadmap from its deep link shows the level's lessons, and a tap opens the lesson; the lesson's sub-tasks, praise page, review and parent course. */
@RunWith(RobolectricTestRunner.class)
public class NewRoadMapActivityTest {

    private String bid;

    @Before
    public void signIn() {
        // Frames at the clock's pace: the road's lesson breathes without end, which would keep an idle going.
        ShadowChoreographer.setPaused(true);
        bid = Learner.signIn();
    }

    @Test
    public void lessonListLinkShowsTheRoadAndOpensALesson() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "JLGL://lesson-list?lv=L1MC");
        NewRoadMapActivity road = Learner.open(Learner.started());

        assertEquals("/3课", OnScreen.text(road.findViewById(R.id.total_course)));
        OnScreen.tap(lesson(road, current(road)));
        road.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(road.getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG));
    }

    /** Past the trial class, the current lesson of a level not bought opens the level's purchase page. */
    @Test
    public void aLessonNotBoughtOpensThePurchasePage() {
        for (String lesson : new String[] {"mc-l1", "mc-l2"}) {
            ApiClient.getInstance().getApiService().skipSuperLesson(RequestBodies.createJsonBody(
                    "{\"bid\":\"" + bid + "\",\"lid\":\"" + lesson + "\"}")).toBlocking().first();
        }
        UrlRouter.route(RuntimeEnvironment.getApplication(), "JLGL://lesson-list?lv=L1MC");
        NewRoadMapActivity road = Learner.open(Learner.started());
        OnScreen.tap(lesson(road, current(road)));

        Intent purchase = Learner.started();
        assertEquals(InterwebLandscapeActivity.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getStringExtra("key_url"), purchase.getStringExtra("key_url").contains("lesson-purchase.html?baby_id=" + bid + "&type=L1&lid=mc-l3&plan=A"));
        assertNull(road.getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG));
    }

    /** A sub-task of the opened lesson starts its player from the lesson's road; the next follows it. */
    @Test
    public void aSubTaskStartsFromTheLessonDetail() {
        MCPhonicsDetailFragment detail = detail();
        RecyclerView list = detail.getView().findViewById(R.id.course_list);

        OnScreen.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.outer_back_ground));

        Intent player = Learner.started();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("mc-v1", player.getStringExtra("rid"));

        // when it ends (its player stores the progress and says so), the next one starts by itself
        finish("mc-l1-video");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CourseFinishReceiver.ACTION_COURSE_FINISH)
                .putExtra("mc_pc_sub_task_ticket", player.getSerializableExtra("mc_pc_sub_task_ticket")));
        Learner.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("完成 1/2", OnScreen.text(detail.getView().findViewById(R.id.progress_title)));
        Intent next = Learner.started();
        assertEquals(ParentSpeakActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mc-l1-speak", next.getStringExtra("subtask_id"));
        // the speaking sub-task shows its cards (the device gives the shown screen the window's focus)
        ActivityController<ParentSpeakActivity> shown = Robolectric.buildActivity(ParentSpeakActivity.class, next).setup();
        Learner.settle();
        ParentSpeakActivity speak = shown.windowFocusChanged(true).get();
        TextView page = speak.findViewById(R.id.pageNum);
        // shown once the count-down before the first card has run
        Learner.settleUntil(() -> page.isShown() && page.getText().toString().endsWith("/2"));
        Learner.settle();
        assertEquals("1/2", OnScreen.text(page));

        // leaving the unfinished sub-task asks first; "Leave" closes it
        speak.onBackPressed();
        speak.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();
        View ask = ((DialogFragment) speak.getSupportFragmentManager()
                .findFragmentByTag(OnCourseExitFragment.class.getCanonicalName())).getDialog().getWindow().getDecorView();
        assertEquals("Leave the lesson now? What you have not finished will not be kept.", OnScreen.text(ask.findViewById(R.id.alert_text)));
        OnScreen.tap(ask.findViewById(R.id.confirm));
        assertTrue(speak.isFinishing());
        shown.pause().stop().destroy(); // the host closes it, which ends the take it was recording
    }

    /**
     * When the lesson's last sub-task ends (its player stores the progress and says so), the
     * lesson reads as done and the praise page opens with the baby's praise and the server's report; the lesson,
     * opened again, shows its scored card's stars.
     */
    @Test
    public void finishingTheLastSubTaskOpensThePraisePage() {
        finish("mc-l1-video");
        MCPhonicsDetailFragment detail = detail();
        assertEquals("完成 1/2", OnScreen.text(detail.getView().findViewById(R.id.progress_title)));
        // the babies that finished the lesson (those of this class's earlier tests too); this one adds itself below
        int others = Integer.parseInt(OnScreen.text(detail.getView().findViewById(R.id.finish_count)).replace("人完成", ""));
        RecyclerView list = detail.getView().findViewById(R.id.course_list);
        OnScreen.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.outer_back_ground));
        Intent player = Learner.started();
        assertEquals(ParentSpeakActivity.class.getName(), player.getComponent().getClassName());

        finish("mc-l1-speak", 75);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CourseFinishReceiver.ACTION_COURSE_FINISH)
                .putExtra("mc_pc_sub_task_ticket", player.getSerializableExtra("mc_pc_sub_task_ticket")));
        Learner.settle();

        assertEquals("完成 2/2", OnScreen.text(detail.getView().findViewById(R.id.progress_title)));
        Intent praised = Learner.started();
        ActivityController<NewMcPcLessonSharePageActivity> praiseScreen =
                Robolectric.buildActivity(NewMcPcLessonSharePageActivity.class, praised).setup();
        Learner.settle();
        NewMcPcLessonSharePageActivity praise = praiseScreen.get();
        assertEquals("Mia，太棒了！", OnScreen.text(praise.findViewById(R.id.share_txt)));
        assertEquals("分享获呱呱食物哦", OnScreen.text(praise.findViewById(R.id.share_hint)));
        OnScreen.tap(praise.findViewById(R.id.share_to_pengyouquan));
        assertEquals("分享失败，请先安装微信客户端", Learner.lastMessage());
        Learner.settle();

        // leaving the praise page closes the finished lesson, back to the road
        OnScreen.tap(praise.findViewById(R.id.back_icon));
        assertEquals(Activity.RESULT_OK, shadowOf(praise).getResultCode());
        praiseScreen.pause().stop().destroy();
        NewRoadMapActivity road = (NewRoadMapActivity) detail.getActivity();
        shadowOf(road).receiveResult(praised, Activity.RESULT_OK, null);
        road.getSupportFragmentManager().executePendingTransactions();
        assertFalse(detail.isAdded());

        // the finished lesson, opened again from the road, shows 2 stars for the speaking's 75 (none for the unscored
        // video) and offers its report
        Learner.settle();
        OnScreen.tap(lesson(road, 0));
        road.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();
        View again = road.getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG).getView();
        assertEquals(others + 1 + "人完成", OnScreen.text(again.findViewById(R.id.finish_count)));
        list = again.findViewById(R.id.course_list);
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ratingBar).isShown());
        assertEquals(2, ((RatingBar) OnScreen.shown(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ratingBar))).getRating(), 0);
        OnScreen.tap(again.findViewById(R.id.report));
        assertEquals(ReportH5Activity.class.getName(), Learner.started().getComponent().getClassName());
    }

    /** The level review from the road offers a finished lesson again and starts it. */
    @Test
    public void theReviewStartsAFinishedLesson() {
        finish("mc-l1-video");
        finish("mc-l1-speak");
        UrlRouter.route(RuntimeEnvironment.getApplication(), "JLGL://lesson-list?lv=L1MC");
        NewRoadMapActivity road = Learner.open(Learner.started());
        OnScreen.tap(road.findViewById(R.id.review_tv));
        road.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();
        View review = road.getSupportFragmentManager().findFragmentByTag(ReviewFragment.FRAGMENT_TAG).getView();

        assertEquals("Hello!", OnScreen.text(review.findViewById(R.id.course_title)));
        assertEquals("2/3", OnScreen.text(review.findViewById(R.id.progess_txt)));
        OnScreen.tap(review.findViewById(R.id.action_start_review));
        Learner.settle(); // ButterKnife's taps are taken again once the main looper runs
        Intent player = Learner.started();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("mc-v1", player.getStringExtra("rid"));
    }

    /**
     * A lesson of the B1 road opens as a parent course that lists its sub-courses and starts
     * one; when its player reports the last one done, the course praises the finished lesson.
     */
    @Test
    public void theParentCourseStartsASubCourseAndPraisesTheFinishedLesson() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "JLGL://lesson-list?lv=B1MC");
        BabyRoadMapActivity road = Learner.open(Learner.started());
        OnScreen.tap(lesson(road, current(road)));
        ParentCourseDetailActivity course = Learner.open(Learner.started());

        assertEquals("Reading together", OnScreen.text(course.findViewById(R.id.course_name)));
        ListView list = course.findViewById(R.id.recycle_view);
        OnScreen.tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
        Intent player = Learner.started();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("parenting-v1", player.getStringExtra("rid"));

        finish("parenting-l1-songtouch");
        finish("parenting-l1-word");
        EventBus.getInstance().post(new EventMessage(4131, (McPcSubTaskTicket) player.getSerializableExtra("mc_pc_sub_task_ticket")));
        Learner.settle();
        PortraitNewMcPcLessonSharePageActivity praise = Learner.open(Learner.started());
        assertEquals(View.GONE, praise.findViewById(R.id.share_txt).getVisibility()); // the parent's page praises no child
    }

    /** A player's part: the sub-task's progress sent as the players send it, with its section's score if given. */
    private void finish(String sub, int... score) {
        SendLessonProgressManager sender = new SendLessonProgressManager();
        sender.setLessonType("MC");
        ProgressTemplete progress = new ProgressTemplete();
        progress.bid = bid;
        progress.lid = "mc-l1";
        progress.subtaskid = sub;
        for (int sc : score) {
            com.alvetro.niuwa.logic.network.json.DetailBeanTemplete section = new com.alvetro.niuwa.logic.network.json.DetailBeanTemplete();
            section.score = sc;
            progress.detail = java.util.Collections.singletonList(section);
        }
        sender.sendProgress(progress);
        Learner.settle();
    }

    /** The current lesson of the L1 MC road, opened; its sub-tasks laid out. */
    private static MCPhonicsDetailFragment detail() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "JLGL://lesson-list?lv=L1MC");
        NewRoadMapActivity road = Learner.open(Learner.started());
        OnScreen.tap(lesson(road, current(road)));
        road.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();
        return (MCPhonicsDetailFragment) road.getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG);
    }

    /** The seed road (B1MC) from its link shows its lessons; a tap on the current one opens its parent course, on a locked one says to finish the ones before. */
    @Test
    public void babyRoadShowsItsLessonsAndOpensTheParentCourse() {
        BabyRoadMapActivity road = Learner.open(Learner.route("JLGL://lesson-list?lv=B1MC"));
        assertEquals("/2课", OnScreen.text(road.findViewById(R.id.total_course)));
        View title = title(road.getWindow().getDecorView(), "Reading together");
        assertNotNull(title);

        OnScreen.tap(((View) title.getParent()).findViewById(R.id.item_bg));
        Intent next = shadowOf(road).getNextStartedActivity();
        assertEquals(ParentCourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("parenting-l1", next.getStringExtra("id"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the road drops a tap within a second of the last
        OnScreen.tap(lesson(road, current(road) + 1));
        assertEquals("学完前面的课程才可以学习哦～", Learner.lastMessage());
        assertNull(shadowOf(road).getNextStartedActivity());
    }

    /** A new learner's parenting road shows the teacher guide on the current lesson once; tapping the lesson hides it. */
    @Test
    public void parentingRoadShowsTheTeacherGuideOnlyTheFirstTime() {
        ParentingRoadMapActivity road = Learner.open(Learner.route("JLGL://lesson-list?lv=B2MC"));
        Learner.settle();
        View teacher = shown(road.getWindow().getDecorView());
        assertNotNull(teacher);

        OnScreen.shown(teacher);
        OnScreen.tap(((View) teacher.getParent()).findViewById(R.id.item_bg));
        assertEquals(View.GONE, teacher.getVisibility());

        ParentingRoadMapActivity again = Learner.open(Learner.route("JLGL://lesson-list?lv=B2MC"));
        Learner.settle();
        assertNull(shown(again.getWindow().getDecorView()));

        // Signing out clears the flag, so the next account's learner is guided again.
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        Learner.signIn();
        ParentingRoadMapActivity next = Learner.open(Learner.route("JLGL://lesson-list?lv=B2MC"));
        Learner.settle();
        assertNotNull(shown(next.getWindow().getDecorView()));
    }

    /** The teacher guide's picture, where one is shown under root. */
    private static View shown(View root) {
        if (root.getId() == R.id.img_gua_teacher && root.isShown() && ((ImageView) root).getDrawable() != null) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = shown(((ViewGroup) root).getChildAt(i));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The shown lesson title under root that reads text. */
    private static View title(View root, String text) {
        if (root.getId() == R.id.txt && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = title(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The picture a child taps of the road's lesson at position (of the road's data). */
    private static View lesson(NewRoadMapActivity road, int position) {
        RecyclerView list = road.findViewById(R.id.roadmap_recycler_view);
        int row = position + road.mRoadMapAdapter.getHeaderLayoutCount();
        list.scrollToPosition(row);
        Learner.settle();
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_bg);
    }

    private static int current(NewRoadMapActivity road) {
        for (int i = 0; i < road.mData.size(); i++) {
            if (road.mData.get(i).getContent() != null && road.mData.get(i).getContent().isCurrent()) {
                return i;
            }
        }
        throw new AssertionError("no current lesson on the road");
    }

    /** On the parenting road, the current lesson, sold and not bought, opens the parenting purchase page. */
    @Test
    public void aParentingLessonNotBoughtOpensTheParentingPurchasePage() {
        ApiClient.getInstance().getApiService().skipSuperLesson(RequestBodies.createJsonBody(
                "{\"bid\":\"" + bid + "\",\"lid\":\"parenting-l1\"}")).toBlocking().first();
        ParentingRoadMapActivity road = Learner.open(Learner.route("JLGL://lesson-list?lv=B2MC"));
        Learner.settle();
        View title = title(road.getWindow().getDecorView(), "Songs at bedtime");

        OnScreen.tap(((View) title.getParent()).findViewById(R.id.item_bg));
        Intent purchase = Learner.started();
        assertEquals(InterwebLandscapeActivity.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getStringExtra("key_url"), purchase.getStringExtra("key_url")
                .contains("parenting-purchase.html?baby_id=" + bid + "&type=B2&lid=parenting-l2&plan=A"));
    }

    /** The B1 road's parent course names its parts by their kind. */
    @Test
    public void parentCourseRowsNameTheirParts() {
        BabyRoadMapActivity road = Learner.open(Learner.route("JLGL://lesson-list?lv=B1MC"));
        OnScreen.tap(((View) title(road.getWindow().getDecorView(), "Reading together").getParent()).findViewById(R.id.item_bg));
        ParentCourseDetailActivity course = Learner.open(shadowOf(road).getNextStartedActivity());

        ListView list = course.findViewById(R.id.recycle_view);
        OnScreen.shown(list);
        View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("儿歌抚触", OnScreen.text(first.findViewById(R.id.sub_course_name)));
    }

    /** The praise page, as a finished lesson opens it, names the lesson and the score its speaking was posted with. */
    @Test
    public void praisePageNamesTheLessonAndItsScore() {
        ProgressTemplete progress = new ProgressTemplete();
        progress.bid = bid;
        progress.lid = "mc-l1";
        progress.subtaskid = "mc-l1-speak";
        com.alvetro.niuwa.logic.network.json.DetailBeanTemplete section = new com.alvetro.niuwa.logic.network.json.DetailBeanTemplete();
        section.score = 80;
        progress.detail = java.util.Collections.singletonList(section);
        SendLessonProgressManager sender = new SendLessonProgressManager();
        sender.setLessonType("MC");
        sender.sendProgress(progress);
        Learner.settle();

        NewMcPcLessonSharePageActivity praise = Learner.open(new Intent(RuntimeEnvironment.getApplication(), NewMcPcLessonSharePageActivity.class)
                .putExtra("id", "mc-l1").putExtra("title", "Hello!").putExtra("subtask_id", "mc-l1-speak"));
        assertEquals("学完了「Hello!」，得了80分", OnScreen.text(praise.findViewById(R.id.share_desc)));
    }

    /** With WeChat on the device, the praise page's Moments share hands WeChat Moments the lesson's share page as its link. */
    @Test
    public void praisePageSharesItsPageToMoments() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        NewMcPcLessonSharePageActivity praise = Learner.open(new Intent(RuntimeEnvironment.getApplication(), NewMcPcLessonSharePageActivity.class)
                .putExtra("id", "mc-l1").putExtra("title", "Hello!").putExtra("subtask_id", "mc-l1-speak"));
        OnScreen.tap(praise.findViewById(R.id.share_to_pengyouquan));
        Learner.settleUntil(() -> !ShadowLog.getLogsForTag("ShareSDK").isEmpty());
        assertEquals("WechatMoments shares type 4 " + ShareUrls.BASE_URL + "lesson-share.html?lid=mc-l1&bid=" + bid + "&plan=B",
                ShadowLog.getLogsForTag("ShareSDK").get(0).msg);
    }
}
