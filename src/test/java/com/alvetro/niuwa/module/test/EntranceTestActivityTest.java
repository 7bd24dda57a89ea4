package com.alvetro.niuwa.module.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.EntranceTestProgress;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapActivity;
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceTestTemplate;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.write.jsscope.OriginalJsScope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The entrance test from its deep link shows how many took it; starting it asks first, then opens the test; the answers
 * posted make the report the screen then opens. */
@RunWith(RobolectricTestRunner.class)
public class EntranceTestActivityTest {

    /**
     * Learner id from sign-in; postAnswers sets it on the answers so the report belongs to this
     * learner.
     */
    private String bid;

    @Before
    public void signIn() {
        bid = Learner.signIn();
    }

    @Test
    public void linkOpensTheTestAndAfterItTheReportOfItsAnswers() throws Exception {
        EntranceTestActivity screen = Learner.open(Learner.route("jlgl://entrance-test"));
        Learner.settle();

        assertFalse(screen.isFinishing());
        // Before any answers are posted, the count reads zero.
        assertEquals("0 children took the entrance test", OnScreen.text(screen.findViewById(R.id.test_amount)));
        OnScreen.tap(screen.findViewById(R.id.start_test));
        // The tap adds the confirm dialog through a fragment transaction, and executing pending
        // transactions makes it findable by tag.
        screen.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();
        View ask = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ConfirmFragment"))
                .getDialog().getWindow().getDecorView();
        OnScreen.tap(ask.findViewById(R.id.confirm));
        Learner.settle();
        // The confirm tap, not the start tap, is followed by the started test page.
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(InternalWebActivity.class.getName(), test.getComponent().getClassName());
        // The page URL is the backend's app base plus /media/entrance-test.html, passed in the
        // key_url extra.
        assertEquals(Backend.startForApp() + "/media/entrance-test.html", test.getStringExtra("key_url"));

        // Posting answers changes what the same link opens the next time.
        EntranceTestTemplate report = postAnswers();

        Learner.open(Learner.route("jlgl://entrance-test"));
        // With a report on file, the link opens EntranceReportWebActivity, taken as the next
        // started activity.
        Intent page = Learner.started();
        assertEquals(EntranceReportWebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("key_url");
        // The trailing & makes the report id match as a whole parameter value, so an id that is a
        // prefix of a longer one cannot pass.
        assertTrue(url, url.contains("exam-report.html?rid=" + report.getReportId() + "&"));
        String text = Learner.page(url);
        // The page served at that URL must show the score and level the posted answers earned.
        assertTrue(text, text.contains("score 80, level L2"));
    }

    /** The report page that the test screen opened leads to the level it chose: that level's road opens and the test closes. */
    @Test
    public void reportsGoToLessonOpensTheChosenLevelsRoadAndClosesTheTest() {
        postAnswers();
        EntranceTestActivity screen = Learner.open(Learner.route("jlgl://entrance-test"));
        // The test screen starts the report page by itself, and that started intent is built into
        // an activity.
        EntranceReportWebActivity page = Learner.open(Learner.started());

        // Calls the bridge method the report page's script uses, passing the level code to open.
        OriginalJsScope.goToLessonFromEntranceTest(Learner.webView(page.getWindow().getDecorView()), "L2XX");
        Learner.settle();

        Intent road = Learner.started();
        assertEquals(SuperRoadMapActivity.class.getName(), road.getComponent().getClassName());
        assertEquals("L2XX", road.getStringExtra("server_lv"));
        // Going to the level also finishes the test screen built above.
        assertTrue(screen.isFinishing());
    }

    /** The test's answers, posted as the test's game posts them: a mean of 80 recommends level 2; returns the report. */
    private EntranceTestTemplate postAnswers() {
        // A one-element array lets the anonymous callback store the report, because a local it
        // captures must be effectively final.
        EntranceTestTemplate[] report = {null};
        SendLessonProgressManager manager = new SendLessonProgressManager();
        // Only the entrance-report callback records anything; the progress callbacks are left
        // empty.
        manager.setCallBack(new SendLessonProgressManager.CallBack() {
            public void onSendProgressSuccess(LessonProgressTemplate t) {
            }

            public void onSendProgressFail() {
            }

            public void onReceiveEntranceTestReport(EntranceTestTemplate t) {
                report[0] = t;
            }
        });
        // Two units scored 90 and 70 average 80, the score the first test expects the report page
        // to show with level L2.
        EntranceTestProgress answers = JsonUtil.fromJson("{\"lessonid\":\"entrance\",\"sublessonid\":\"entrance-1\","
                + "\"units\":[{\"sectionid\":\"s1\",\"score\":90},{\"sectionid\":\"s2\",\"score\":70}]}", EntranceTestProgress.class);
        answers.setBid(bid);
        manager.sendProgress(answers);
        Learner.settle();
        // This is null if the report callback has not run by the time settle returns.
        return report[0];
    }
}
