package com.alvetro.niuwa.module.SuperRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.databinding.FragmentUnitReviewBinding;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.DetailBeanTemplete;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.PlayerFixture;
import com.alvetro.niuwa.module.NewRoadMap.GuaClassPurchaseActivity;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.PreviewCourseDetailFragment;
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.SuperCourseDetailFragment;
import com.alvetro.niuwa.module.SuperRoadMap.unitreview.UnitReviewFragment;
import com.alvetro.niuwa.module.interact.course.InteractLessonActivity;
import com.alvetro.niuwa.module.mcphonics.detail.CourseFinishReceiver;
import com.alvetro.niuwa.module.mcphonics.detail.NewMcPcLessonSharePageActivity;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.speak.ParentSpeakActivity;
import com.alvetro.niuwa.module.speak.SpeakActivityTest;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The super-course roadmap from its deep link: a lesson, the trial class, the course plan, a unit review and the certificate, as the child reaches them. */
@RunWith(RobolectricTestRunner.class)
// Text measured as a device measures it: the default fake measure wraps a course-plan unit's texts onto more lines
// and pushes its lessons below the bottom of the card.
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SuperRoadMapActivityTest {

    private String baby;

    @Before
    public void signIn() {
        // Frames come at the clock's pace, as on a device, so the road's and the lesson's endless animations end no idle.
        ShadowChoreographer.setPaused(true);
        baby = Learner.signIn();
    }

    private static SuperRoadMapActivity openRoad() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "jlgl://guaclassroadmap?levelid=L1XX");
        SuperRoadMapActivity road = Learner.open(Learner.started());
        return road;
    }

    /** The road row (adapter position) of a lesson, or -1. */
    private static int row(SuperRoadMapActivity road, String id) {
        for (int i = 0; i < road.mData.size(); i++) {
            MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> item = road.mData.get(i);
            if (item.getContent() != null && id.equals(item.getContent().id)) {
                return i + road.mRoadMapAdapter.getHeaderLayoutCount();
            }
        }
        return -1;
    }

    /** Taps a road row as the child does, and lets the screen it opens load. */
    private static void tap(SuperRoadMapActivity road, int row, int id) {
        road.mRecyclerView.scrollToPosition(row);
        Learner.settle();
        RecyclerView.ViewHolder holder = road.mRecyclerView.findViewHolderForAdapterPosition(row);
        OnScreen.tap(holder.itemView.findViewById(id));
        road.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();
    }

    /** The baby finishes lessons (skips them, as the lesson screen's skip button does). */
    private void finish(String... lessons) {
        for (String lesson : lessons) {
            ApiClient.getInstance().getApiService().skipSuperLesson(RequestBodies.createJsonBody(
                    "{\"bid\":\"" + baby + "\",\"lid\":\"" + lesson + "\"}")).toBlocking().first();
        }
    }

    @Test
    public void roadmapLinkShowsLessonsAndOpensOne() {
        SuperRoadMapActivity road = openRoad();
        int lesson = row(road, "mc-l1");
        assertTrue("lesson mc-l1 on the road", lesson >= 0);
        tap(road, lesson, R.id.item_bg);

        SuperCourseDetailFragment detail = (SuperCourseDetailFragment) road.getSupportFragmentManager()
                .findFragmentByTag(SuperCourseDetailFragment.FRAGMENT_TAG);
        assertTrue(detail.isVisible());
        assertTrue(Learner.shows(detail.getView(), "Hello!"));

        RecyclerView subs = detail.getView().findViewById(R.id.recycler_view);
        View card = subs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.background);
        // The current card breathes (grows a little and back): tapped when it is at its own size.
        for (int i = 0; i < 2000 && card.getScaleX() != 1f; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
        OnScreen.tap(card);
        Intent player = shadowOf(road).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("mc-v1", player.getStringExtra("rid"));
        assertFalse(road.isFinishing());
    }

    @Test
    public void anInteractiveSubLessonFetchesItsPackageAndOpensTheLesson() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaTestSupport.onWifi(true);
        SuperRoadMapActivity road = openRoad();
        tap(road, row(road, "mc-l2"), R.id.item_bg);
        SuperCourseDetailFragment detail = (SuperCourseDetailFragment) road.getSupportFragmentManager()
                .findFragmentByTag(SuperCourseDetailFragment.FRAGMENT_TAG);
        RecyclerView subs = detail.getView().findViewById(R.id.recycler_view);
        OnScreen.tap(subs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.background));
        PlayerFixture.runDownloads();
        Learner.settleUntil(() -> shadowOf(road).peekNextStartedActivity() != null);

        Intent lesson = shadowOf(road).getNextStartedActivity();
        assertEquals(InteractLessonActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("mc-l2-i", lesson.getStringExtra("ACTION_SCRIPT_ID"));
    }

    @Test
    public void trialClassLeadsTheRoadAndOpensItsLessons() {
        SuperRoadMapActivity road = openRoad();
        int trial = row(road, "preview");
        assertEquals("the trial class leads the road", road.mRoadMapAdapter.getHeaderLayoutCount(), trial);
        tap(road, trial, R.id.item_bg);
        // The first answer is shown a second after it comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        PreviewCourseDetailFragment preview = (PreviewCourseDetailFragment) road.getSupportFragmentManager()
                .findFragmentByTag("PreviewCourseDetailFragment");
        assertTrue(Learner.shows(preview.getView(), "Trial class"));
        RecyclerView lessons = preview.getView().findViewById(R.id.list_courses);
        // the introduction's header, then the lessons
        assertEquals(3, lessons.getAdapter().getItemCount());
        View first = lessons.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Lesson 1: Hello!", OnScreen.text(first.findViewById(R.id.title)));

        RecyclerView subs = first.findViewById(R.id.list_lessons);
        OnScreen.tap(subs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.background));
        Intent player = shadowOf(road).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("mc-v1", player.getStringExtra("rid"));
        assertTrue(((McPcSubTaskTicket) player.getSerializableExtra("mc_pc_sub_task_ticket")).isPreview);

        OnScreen.tap(preview.getView().findViewById(R.id.btn_purchase));
        Intent purchase = shadowOf(road).getNextStartedActivity();
        assertEquals(GuaClassPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("L1XX", purchase.getStringExtra("LESSON TYPE"));
    }

    /** A trial lesson finished by its last sub-lesson, the speaking card, opens its report page: the stand-in serves it with the takes' score. */
    @Test
    public void aFinishedTrialLessonsReportPageShowsItsScores() throws Exception {
        sent("mc-l1-video");
        // a device with a microphone someone speaks into, free space, and a player that knows each card's sound lasts a second
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(r -> new SpeakActivityTest.Voice());
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SuperRoadMapActivity road = openRoad();
        tap(road, row(road, "preview"), R.id.item_bg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        PreviewCourseDetailFragment preview = (PreviewCourseDetailFragment) road.getSupportFragmentManager()
                .findFragmentByTag("PreviewCourseDetailFragment");
        RecyclerView lessons = preview.getView().findViewById(R.id.list_courses);
        RecyclerView subs = lessons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_lessons);
        // the lesson's last sub-lesson, the lessons swiped until its card is wholly in
        View last = subs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.background);
        int[] at = new int[2];
        last.getLocationOnScreen(at);
        lessons.scrollBy(at[0] + last.getWidth() - last.getRootView().getWidth(), 0);
        Learner.settle();
        OnScreen.tap(last);

        // each card plays and recording starts by itself; the child says it, taps the microphone, sees the take's score
        // and goes on, on the last card with 完成啦
        ActivityController<ParentSpeakActivity> shown = Robolectric.buildActivity(ParentSpeakActivity.class, shadowOf(road).getNextStartedActivity()).setup();
        Learner.settle();
        ParentSpeakActivity speak = shown.windowFocusChanged(true).get();
        int sum = 0;
        TextView page = speak.findViewById(R.id.pageNum);
        for (int i = 1; i <= 2; i++) {
            String card = i + "/2";
            Learner.settleUntil(20, () -> card.equals(page.getText().toString()) && speak.findViewById(R.id.interact_speak_record) != null
                    && speak.findViewById(R.id.interact_speak_record).isSelected());
            for (int t = 0; t < 50; t++) { // the child says the card for a second, and taps the microphone
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            OnScreen.tap(speak.findViewById(R.id.interact_speak_record));
            Learner.settleUntil(20, () -> speak.findViewById(R.id.next_step_tv).isShown());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(card, OnScreen.text(page));
            sum += Integer.parseInt(OnScreen.text(speak.findViewById(R.id.score_text)));
            assertEquals(i == 2 ? "完成啦" : "下一步", OnScreen.text(speak.findViewById(R.id.next_step_tv)));
            OnScreen.tap(speak.findViewById(R.id.next_step_tv));
        }
        // the takes are sent; after the finish animation the card closes and the trial class is told it is done
        Learner.settleUntil(20, speak::isFinishing);
        Learner.settle();
        Intent report = shadowOf(road).getNextStartedActivity();
        assertEquals(InterwebLandscapeActivity.class.getName(), report.getComponent().getClassName());
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(2);
        ApiClient.getInstance().get(report.getStringExtra("key_url"), null, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.add(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answer.add(response.code());
                answer.add(response.body().string());
            }
        });
        assertEquals(200, answer.poll(10, TimeUnit.SECONDS));
        assertTrue(((String) answer.poll(10, TimeUnit.SECONDS)).contains("Say it: " + sum / 2 + "分"));
    }

    /** The trial class's first lesson, finished from its own page by its speaking card's score, is praised for it by name. */
    @Test
    public void aLessonFinishedFromItsPageIsPraisedForItsScore() {
        sent("mc-l1-video");
        SuperRoadMapActivity road = openRoad();
        tap(road, row(road, "mc-l1"), R.id.item_bg);
        RecyclerView subs = road.getSupportFragmentManager().findFragmentByTag(SuperCourseDetailFragment.FRAGMENT_TAG)
                .getView().findViewById(R.id.recycler_view);
        View card = subs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.background);
        for (int i = 0; i < 2000 && card.getScaleX() != 1f; i++) { // the current card breathes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
        OnScreen.tap(card);
        Intent player = Learner.started();
        assertEquals(ParentSpeakActivity.class.getName(), player.getComponent().getClassName());

        // the speaking card's part: its take posted with a score of 75, then the card tells it is done
        sent("mc-l1-speak", 75);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CourseFinishReceiver.ACTION_COURSE_FINISH)
                .putExtra("mc_pc_sub_task_ticket", player.getSerializableExtra("mc_pc_sub_task_ticket")));
        Learner.settle();
        NewMcPcLessonSharePageActivity praise = Learner.open(Learner.started());
        assertEquals("Very Good", OnScreen.text(praise.findViewById(R.id.score_text)));
        assertEquals("学完了「Hello!」，得了75分", OnScreen.text(praise.findViewById(R.id.share_desc)));
    }

    /** A finished sub-lesson's card shows the stars its score earns (the praise's bands): 75 two, 30 one. */
    @Test
    public void aFinishedSubLessonsCardShowsTheStarsItsScoreEarns() {
        sent("mc-l1-video");
        sent("mc-l1-speak", 75);
        assertEquals(R.drawable.sublesson_star2, stars(openRoad(), 1));
        sent("mc-l1-speak", 30);
        assertEquals(R.drawable.sublesson_star1, stars(openRoad(), 1));
    }

    /** The stars a sub-lesson card of the first lesson shows, its page opened from the road. */
    private static int stars(SuperRoadMapActivity road, int sub) {
        tap(road, row(road, "mc-l1"), R.id.item_bg);
        RecyclerView subs = road.getSupportFragmentManager().findFragmentByTag(SuperCourseDetailFragment.FRAGMENT_TAG)
                .getView().findViewById(R.id.recycler_view);
        ImageView rating = subs.findViewHolderForAdapterPosition(sub).itemView.findViewById(R.id.ratingBar);
        // the cards swiped until the stars, at the card's right, are wholly in
        int[] at = new int[2];
        rating.getLocationOnScreen(at);
        subs.scrollBy(Math.max(0, at[0] + rating.getWidth() - rating.getRootView().getWidth()), 0);
        Learner.settle();
        return shadowOf(OnScreen.shown(rating).getDrawable()).getCreatedFromResId();
    }

    /** A sub-lesson of the trial class's first lesson done (with its take's score), sent as the players send it with the trial's ticket. */
    private void sent(String sub, int... score) {
        ProgressTemplete progress = new ProgressTemplete();
        progress.bid = baby;
        progress.lid = "mc-l1";
        progress.subtaskid = sub;
        progress.detail = new ArrayList<>();
        for (int s : score) {
            DetailBeanTemplete take = new DetailBeanTemplete();
            take.score = s;
            progress.detail.add(take);
        }
        SendLessonProgressManager sender = new SendLessonProgressManager();
        sender.setLessonType("SUPER");
        sender.sendProgress(progress);
        Learner.settle();
    }

    /** Past the trial class, a lesson of a level not bought asks for the level's purchase. */
    @Test
    public void aLessonPastTheTrialClassAsksForTheLevelsPurchase() {
        SuperRoadMapActivity road = openRoad();
        tap(road, row(road, "mc-l3"), R.id.item_bg);
        assertEquals("需要购买才可以解锁课程哦", ShadowToast.getTextOfLatestToast());
        Intent purchase = Learner.started();
        assertEquals(GuaClassPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("L1XX", purchase.getStringExtra("LESSON TYPE"));
    }

    @Test
    public void coursePlanShowsTheUnitsAndOpensALesson() {
        SuperRoadMapActivity road = openRoad();
        // The label is not clickable: a tap on it goes to its container.
        OnScreen.tap((View) road.findViewById(R.id.course_plan_btn).getParent());
        CoursePlanActivity plan = Learner.open(shadowOf(road).getNextStartedActivity());

        assertTrue(Learner.shows(plan.getWindow().getDecorView(), "学习进度: 0/3"));
        RecyclerView units = plan.findViewById(R.id.recyclerView);
        assertEquals(3, units.getAdapter().getItemCount());
        View unit = units.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(Learner.shows(unit, "My Family"));
        GridView lessons = unit.findViewById(R.id.icon_container);
        assertTrue(Learner.shows(lessons, "My Family"));
        OnScreen.tap(lessons.getChildAt(0));
        plan.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();

        SuperCourseDetailFragment detail = (SuperCourseDetailFragment) plan.getSupportFragmentManager()
                .findFragmentByTag(SuperCourseDetailFragment.FRAGMENT_TAG);
        assertEquals("mc-l2", detail.mLessonBean.id);
        assertTrue(detail.isVisible());
    }

    @Test
    public void certificateStaysShutUntilTheLevelIsDone() {
        SuperRoadMapActivity road = openRoad();
        int certificate = road.mData.size() - 1 + road.mRoadMapAdapter.getHeaderLayoutCount();
        tap(road, certificate, R.id.lottie_view);
        assertEquals("需要完成期末考试才可以领取结业证书哦", ShadowToast.getTextOfLatestToast());
        assertNull(road.getSupportFragmentManager().findFragmentByTag("CertificateFragment"));

        finish("mc-l1", "mc-l2", "mc-l3");
        road = openRoad();
        tap(road, certificate, R.id.lottie_view);
        View shown = road.getSupportFragmentManager().findFragmentByTag("CertificateFragment").getView();
        assertTrue(Learner.shows(shown, "Mia"));
        assertTrue(Learner.shows(shown, "has finished every lesson of Level 1"));

        OnScreen.tap(shown.findViewById(R.id.btn_upgrade));
        assertTrue(road.isFinishing());
        Intent next = Learner.started();
        assertEquals(SuperRoadMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("L2XX", next.getStringExtra("server_lv"));
    }

    @Test
    public void unitReviewOpensOnceItsUnitIsDoneAndStartsItsTest() {
        SuperRoadMapActivity road = openRoad();
        int review = 0;
        while (road.mData.get(review).getItemType() != 7) {
            review++;
        }
        review += road.mRoadMapAdapter.getHeaderLayoutCount();
        tap(road, review, R.id.review_icon);
        assertEquals("学完本单元课程才可以进行测试哦", Learner.lastMessage());
        assertNull(road.getSupportFragmentManager().findFragmentByTag(UnitReviewFragment.Companion.getTAG()));

        finish("mc-l1");
        road = openRoad();
        tap(road, review, R.id.review_icon);
        View shown = road.getSupportFragmentManager().findFragmentByTag(UnitReviewFragment.Companion.getTAG()).getView();
        assertTrue(Learner.shows(shown, "Unit 1 review"));
        FragmentUnitReviewBinding binding = DataBindingUtil.getBinding(shown);
        OnScreen.tap(binding.testImage);
        Intent test = shadowOf(road).getNextStartedActivity();
        assertEquals(InterwebLandscapeActivity.class.getName(), test.getComponent().getClassName());
        assertTrue(test.getStringExtra("key_url").endsWith("/media/review-u1-test.html"));
    }
}
