/*
 * Robolectric tests that send a sub-lesson's progress through SendLessonProgressManager against
 * the test backend, logging each callback as a string. A learner signs in before each test. Every
 * send builds a new manager, so only what the backend stored carries over from one send to the
 * next. The checks cover the coin reward, the repeat with no reward, the stored done list and the
 * failure path.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceTestTemplate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A finished sub-lesson's progress reaches the server in the background, earning a coin the first time; a refused one is retried once. */
@RunWith(RobolectricTestRunner.class)
public class SendLessonProgressManagerTest {

    /**
     * One log for both sends of a test, so a second result is appended after the first.
     */
    private final List<String> calls = new ArrayList<>();
    private String bid;

    @Before
    public void signIn() {
        // The signed-in learner's id, passed as the progress bid.
        bid = Learner.signIn();
    }

    private void send(String bid, String lid, String sub) {
        SendLessonProgressManager manager = new SendLessonProgressManager();
        manager.setLessonType("MC");
        manager.setCallBack(new SendLessonProgressManager.CallBack() {
            // Adds limit when reachLimit is set, so an unrewarded repeat logs success +0 limit.
            public void onSendProgressSuccess(LessonProgressTemplate t) {
                // the coins the lesson's reward dialog shows
                calls.add("success +" + t.data.currency.num + (t.data.currency.reachLimit ? " limit" : ""));
            }

            public void onSendProgressFail() {
                calls.add("fail");
            }

            public void onReceiveEntranceTestReport(EntranceTestTemplate t) {
                calls.add("report");
            }
        });
        // Only bid, lid and subtaskid are filled, with no takes or scores.
        ProgressTemplete progress = new ProgressTemplete();
        progress.bid = bid;
        progress.lid = lid;
        progress.subtaskid = sub;
        manager.sendProgress(progress);
        // Settled twice so that work queued during the first settle, such as the retry of a
        // refused send, also finishes before the log is read.
        Learner.settle();
        Learner.settle();
    }

    @Test
    public void progressIsStoredAndReported() {
        send(bid, "mc-l1", "mc-l1-video");

        assertEquals("[success +1]", calls.toString());
        // The backend's list of the learner's finished sub-lessons now holds this one.
        assertTrue(Backend.store().doneBy(bid).contains("mc-l1-video"));
        // done again, it earns no more
        send(bid, "mc-l1", "mc-l1-video");
        assertEquals("[success +1, success +0 limit]", calls.toString());
    }

    @Test
    public void refusedProgressIsRetriedOnceThenFails() {
        // A null bid is refused; the log then holds a single fail and no success.
        send(null, "mc-l1", "mc-l1-video");

        assertEquals("[fail]", calls.toString());
    }
}
