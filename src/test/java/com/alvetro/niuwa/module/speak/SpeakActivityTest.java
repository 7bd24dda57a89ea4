package com.alvetro.niuwa.module.speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.PlayerFixture;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.interact.course.InteractLessonActivityTest;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.VoiceEvaluationWrapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

/** Speaking practice from a lesson's card, the parent-child speaking cards from their link, and the score when the scorer fails. */
@RunWith(RobolectricTestRunner.class)
// the device's video surface and player, as the interactive lesson's test has them: the player tells the video's size
@Config(shadows = {InteractLessonActivityTest.VideoSurface.class, InteractLessonActivityTest.VideoPlayer.class})
public class SpeakActivityTest {

    /** The cards' restarting animation would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @Test
    public void aCoursesSpeakCardIsSaidScoredAndPostedDone() throws Exception {
        Learner.signIn();
        SpeakActivity activity = openTheFirstCoursesSpeakCards();
        TextView page = activity.findViewById(R.id.pageNum);
        for (String card : new String[] {"1/2", "2/2"}) {
            // the card's stretch of the video plays, then recording starts by itself
            Learner.settleUntil(20, () -> activity.findViewById(R.id.roadmap_speak_record) != null
                    && activity.findViewById(R.id.roadmap_speak_record).isSelected());
            assertEquals(card, OnScreen.text(page));
            for (int i = 0; i < 50; i++) { // the child speaks for a second
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            OnScreen.tap(activity.findViewById(R.id.roadmap_speak_record));
            // the take is scored: the bar fills to the score and the next (on the last card: done) button shows
            View next = activity.findViewById(R.id.fade_in_fade_out_btn);
            Learner.settleUntil(20, next::isShown);
            assertEquals("100", OnScreen.text(activity.findViewById(R.id.score_text)));
            OnScreen.tap(next);
        }
        // the takes are uploaded and the task posted done: after the course's finish animation the screen closes, with no failure told
        Learner.settleUntil(20, activity::isFinishing);
        assertNull(Learner.lastMessage());
    }

    /** Opens the first course's speaking cards (its exercise video on Wi-Fi, the microphone allowed) as a tap does. */
    private static SpeakActivity openTheFirstCoursesSpeakCards() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(r -> new Voice());
        // the exercise's video on the device's player: a two-second stretch of it per card
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        MediaTestSupport.onWifi(true);
        Learner.tapCard(Learner.courseCards(0), 2);
        SpeakActivity activity = Robolectric.buildActivity(SpeakActivity.class, Learner.started()).setup().windowFocusChanged(true).get();
        // the device downloads the video and makes its surface; its player tells the video's size
        PlayerFixture.runDownloads();
        SurfaceView surface = activity.findViewById(R.id.video_surface);
        for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        TextView page = activity.findViewById(R.id.pageNum);
        Learner.settleUntil(20, page::isShown);
        return activity;
    }

    @Test
    public void aParentRecordsACardAndItsScoreLeadsToTheNext() throws Exception {
        Learner.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(r -> new Voice());
        // a device with free space, whose player knows each file's length: the cards' sounds last a second
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the links to a sold lesson's card (mc-2-2's, sold by item-mc-2) and to a sold unit course's set (u2-c3's, sold
        // by item-u2-c3) open no cards for a parent who has not paid
        for (String rid : new String[] {"mc-s-2-2", "fc-u2-c3"}) {
            ParentSpeakActivity sold = Robolectric.buildActivity(ParentSpeakActivity.class,
                    Learner.route(UrlRouter.SPEAK_CARD_URL + "?rid=" + rid)).setup().windowFocusChanged(true).get();
            // past the countdown after which the cards would play: no page of cards shows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Learner.settle();
            assertFalse(sold.findViewById(R.id.pageNum).isShown());
        }
        Intent started = Learner.route(UrlRouter.SPEAK_CARD_URL + "?rid=fc-u1-c2");
        assertEquals(ParentSpeakActivity.class.getName(), started.getComponent().getClassName());
        // the device gives the shown window focus: the player starts the cards only once it has it
        ParentSpeakActivity activity = Robolectric.buildActivity(ParentSpeakActivity.class, started).setup().windowFocusChanged(true).get();
        TextView page = activity.findViewById(R.id.pageNum);
        Learner.settleUntil(20, () -> page.getText().toString().endsWith("/2"));
        // the three-second countdown, then the first card plays and recording starts by itself
        Learner.settleUntil(20, () -> activity.findViewById(R.id.interact_speak_record) != null);
        Learner.settleUntil(20, () -> activity.findViewById(R.id.interact_speak_record).isSelected());
        // the parent and child say the card; the take ends by itself and is scored
        assertEquals("1/2", OnScreen.text(page));
        View next = activity.findViewById(R.id.next_step_tv);
        Learner.settleUntil(20, () -> next.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(new File(VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH, "u1-c2-goodbye.mp3").exists());
        // the back button stays above the score: it asks before leaving, and the parent stays
        OnScreen.tap(activity.findViewById(R.id.top_back_btn));
        shadowOf(Looper.getMainLooper()).idle();
        OnScreen.tap(OnCourseExitFragment.findOrCreateFragment(activity.getSupportFragmentManager()).getView().findViewById(R.id.cancel));
        OnScreen.tap(next);
        Learner.settleUntil(20, () -> page.getText().toString().equals("2/2"));
        assertEquals("2/2", OnScreen.text(page));
    }

    @Test
    public void aCoursesSpeakCardsArePostedDoneThoughTheFirstTakeIsGone() throws Exception {
        String bid = Learner.signIn();
        SpeakActivity activity = openTheFirstCoursesSpeakCards();
        TextView page = activity.findViewById(R.id.pageNum);
        for (String card : new String[] {"1/2", "2/2"}) {
            Learner.settleUntil(20, () -> activity.findViewById(R.id.roadmap_speak_record) != null
                    && activity.findViewById(R.id.roadmap_speak_record).isSelected());
            assertEquals(card, OnScreen.text(page));
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            OnScreen.tap(activity.findViewById(R.id.roadmap_speak_record));
            View next = activity.findViewById(R.id.fade_in_fade_out_btn);
            Learner.settleUntil(20, next::isShown);
            // the phone's cleaner removes the first card's take before the second is said
            for (File take : card.equals("1/2") ? new File(VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH).listFiles() : new File[0]) {
                take.delete();
            }
            OnScreen.tap(next);
        }
        // the take left is uploaded and the task posted done with it: the baby's works hold it
        Learner.settleUntil(20, () -> ApiClient.getInstance().getApiService().getAchievement(bid).toBlocking().first()
                .data.getBooksWorks().getTotal() == 1);
    }

    @Test
    public void theParentsCardsShowAgainWhenTheSystemRecreatesTheScreen() {
        Learner.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<ParentSpeakActivity> screen = Robolectric.buildActivity(ParentSpeakActivity.class,
                Learner.route(UrlRouter.SPEAK_CARD_URL + "?rid=fc-u1-c2")).setup().windowFocusChanged(true);
        Learner.settleUntil(20, () -> ((TextView) screen.get().findViewById(R.id.pageNum)).getText().toString().endsWith("/2"));
        // the system recreates the screen (a configuration change, or the app's process is ended and comes back)
        screen.recreate().windowFocusChanged(true);
        Learner.settleUntil(20, () -> screen.get().findViewById(R.id.pageNum) != null
                && screen.get().findViewById(R.id.pageNum).isShown());
        assertEquals("1/2", OnScreen.text(screen.get().findViewById(R.id.pageNum)));
    }

    /** The microphone of a device while someone speaks: a loud tone, delivered in real time (16 kHz, 16 bits). */
    public static class Voice implements ShadowAudioRecord.AudioRecordSource {
        private int at;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i + 1 < size; i += 2, at++) {
                short s = (short) (8000 * Math.sin(at * 2 * Math.PI * 440 / 16000));
                data[offset + i] = (byte) s;
                data[offset + i + 1] = (byte) (s >> 8);
            }
            try {
                Thread.sleep(size / 32);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    @Test
    public void aTakeTheScorerFailsOnGetsTheAppsOwnDefaultScoreForEachWord() throws Exception {
        // the microphone fails while the take is read
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        final List<String> results = new ArrayList<>();
        VoiceEvaluationWrapper scorer = new VoiceEvaluationWrapper(RuntimeEnvironment.getApplication());
        scorer.setCallBack(new VoiceEvaluationWrapper.CallBack() {
            public void onStarted() { }
            public void onStopped() { }
            public void onError(String error) { }
            public void onInitFailed() { }
            public void onRun(String json) {
                results.add(json);
            }
            public void onData(byte[] data, int length) { }
        });
        scorer.startRecord("Hello, Niuniu", new File(RuntimeEnvironment.getApplication().getFilesDir(), "take.wav").getPath());
        Thread.sleep(200);
        scorer.stopRecord();
        Learner.settleUntil(20, () -> !results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(1, results.size());
        JsonObject take = new JsonParser().parse(results.get(0)).getAsJsonObject();
        assertTrue(take.get("amplitudeDefaultScore").getAsBoolean());
        int overall = take.getAsJsonObject("result").get("overall").getAsInt();
        assertTrue(overall >= 50 && overall <= 60);
        assertEquals(2, take.getAsJsonObject("result").getAsJsonArray("details").size());
    }
}
