package com.alvetro.niuwa.module.speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.VoiceEvaluationWrapper;
import com.alvetro.niuwa.services.DownloadService;
import com.google.gson.Gson;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/** Speaking practice from a lesson, the parent-child speaking cards from their link, and the score when the scorer fails. */
@RunWith(RobolectricTestRunner.class)
public class SpeakActivityTest {

    /** The cards' restarting animation would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @Test
    public void lessonSpeakingCardsShowTheSentencesToSay() throws Exception {
        Learner.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(r -> new Voice());
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        UnitDataTemplate.SubData sub = new Gson().fromJson(
                "{\"_id\":\"u1-c1-speak\",\"status\":\"unlocked\",\"typ\":\"speakcard\",\"resource\":{\"_id\":\"u1-c1-s\",\"typ\":\"speakcard\"}}", UnitDataTemplate.SubData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakActivity.class);
        intent.putExtra("PARAM_COURSE_TICKET", new SubCourseTicket().setResourceId("u1-c1-s")
                .setCourseId("u1-c1").setTaskId("u1-c1-speak").setTaskPostion(2).setTaskType("speakcard"));
        intent.putExtra("from_practise", true);
        intent.putExtra("courseId", "u1-c1");
        intent.putExtra("rid", "u1-c1-s");
        intent.putExtra("sub_res_type", "speakcard");
        intent.putExtra("sub", (java.io.Serializable) sub);
        // the device gives the shown window focus: the player starts the cards only once it has it
        SpeakActivity activity = Robolectric.buildActivity(SpeakActivity.class, intent).setup().windowFocusChanged(true).get();
        TextView page = activity.findViewById(R.id.pageNum);
        Learner.settleUntil(20, () -> page.getText().toString().endsWith("/2"));
        // the countdown, then the first card plays
        Learner.settleUntil(20, () -> activity.findViewById(R.id.roadmap_speak_record) != null);
        View record = activity.findViewById(R.id.roadmap_speak_record);
        for (int i = 0; i < 250; i++) { // the countdown and the card's sound run their time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("1/2", OnScreen.text(page));
        Thread.sleep(1200);
        OnScreen.tap(record);
        View next = activity.findViewById(R.id.fade_in_fade_out_btn);
        Learner.settleUntil(20, next::isShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        OnScreen.tap(next);
        Learner.settleUntil(20, () -> page.getText().toString().equals("2/2"));
        assertEquals("2/2", OnScreen.text(page));
    }

    @Test
    public void aCoursesSpeakCardFetchesTheVideoOfItsSentences() throws Exception {
        Learner.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(r -> new Voice());
        MediaTestSupport.onWifi(true);
        Learner.tapCard(Learner.courseCards(0), 2);
        SpeakActivity activity = Learner.open(Learner.started());
        Intent[] video = {null};
        Learner.settleUntil(20, () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                video[0] = DownloadService.class.getName().equals(i.getComponent().getClassName()) ? i : video[0];
            }
            return video[0] != null;
        });
        assertEquals(Backend.start() + "/media/u1-c1-s.mp4", video[0].getStringExtra("url"));
        // the device downloads the video: the sentences' page shows, not the error page
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        Robolectric.buildService(DownloadService.class, video[0]).create().startCommand(0, 1);
        TextView page = activity.findViewById(R.id.pageNum);
        Learner.settleUntil(20, () -> page.isShown());
        assertEquals("1/2", OnScreen.text(page));
        OnScreen.shown(activity.findViewById(R.id.video_play_pause_btn));
        assertFalse(activity.findViewById(R.id.super_view_error).isShown());
    }

    @Test
    public void aParentRecordsACardAndItsScoreLeadsToTheNext() throws Exception {
        Learner.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(r -> new Voice());
        // a device with free space, whose player knows each file's length: the cards' sounds last a second
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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
