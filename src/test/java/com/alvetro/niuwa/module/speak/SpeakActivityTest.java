package com.alvetro.niuwa.module.speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.Learner;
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

/** Speaking practice from a lesson, the parent-child speaking cards from their link, and the score without a scorer. */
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
        Learner.settleUntil(() -> page.getText().toString().endsWith("/2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("1/2", OnScreen.text(page));
        OnScreen.shown(activity.findViewById(R.id.roadmap_speak_record));
    }

    @Test
    public void aCoursesSpeakCardFetchesTheVideoOfItsSentences() throws Exception {
        Learner.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaTestSupport.onWifi(true);
        Learner.tapCard(Learner.courseCards(0), 2);
        Learner.open(Learner.started());
        String[] video = {null};
        Learner.settleUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                video[0] = DownloadService.class.getName().equals(i.getComponent().getClassName()) ? i.getStringExtra("url") : video[0];
            }
            return video[0] != null;
        });
        assertEquals(Backend.start() + "/media/u1-c1-s.mp4", video[0]);
    }

    @Test
    public void speakCardLinkShowsTheParentChildCards() throws Exception {
        Learner.signIn();
        Intent started = Learner.route(UrlRouter.SPEAK_CARD_URL + "?rid=fc-u1-c1");
        assertEquals(ParentSpeakActivity.class.getName(), started.getComponent().getClassName());
        // the device gives the shown window focus: the player starts the cards only once it has it
        ParentSpeakActivity activity = Robolectric.buildActivity(ParentSpeakActivity.class, started).setup().windowFocusChanged(true).get();
        TextView page = activity.findViewById(R.id.pageNum);
        Learner.settleUntil(() -> page.getText().toString().endsWith("/2"));
        // the three-second countdown, then the first card plays and the record button comes up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("1/2", OnScreen.text(page));
        OnScreen.shown(activity.findViewById(R.id.container_fragments));
        OnScreen.shown(activity.findViewById(R.id.interact_speak_record));
    }

    @Test
    public void withoutAScorerATakeGetsTheAppsOwnDefaultScoreForEachWord() throws Exception {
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
        Learner.settleUntil(() -> !results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(1, results.size());
        JsonObject take = new JsonParser().parse(results.get(0)).getAsJsonObject();
        assertTrue(take.get("amplitudeDefaultScore").getAsBoolean());
        int overall = take.getAsJsonObject("result").get("overall").getAsInt();
        assertTrue(overall >= 50 && overall <= 60);
        assertEquals(2, take.getAsJsonObject("result").getAsJsonArray("details").size());
    }
}
