package com.alvetro.niuwa.module.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.EntranceTestProgress;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceTestTemplate;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The entrance test from its deep link; a finished test's answers make the report the screen then opens. */
@RunWith(RobolectricTestRunner.class)
public class EntranceTestActivityTest {

    private String bid;

    @Before
    public void signIn() {
        bid = Learner.signIn();
    }

    @Test
    public void linkOpensTheTestAndAfterItTheReportOfItsAnswers() throws Exception {
        EntranceTestActivity screen = Learner.open(Learner.route("jlgl://entrance-test"));

        assertFalse(screen.isFinishing());
        OnScreen.shown(screen.findViewById(R.id.start_test));

        // the test's answers, posted as the test's game posts them: a mean of 80 recommends level 2
        EntranceTestTemplate[] report = {null};
        SendLessonProgressManager manager = new SendLessonProgressManager();
        manager.setCallBack(new SendLessonProgressManager.CallBack() {
            public void onSendProgressSuccess(LessonProgressTemplate t) {
            }

            public void onSendProgressFail() {
            }

            public void onReceiveEntranceTestReport(EntranceTestTemplate t) {
                report[0] = t;
            }
        });
        EntranceTestProgress answers = JsonUtil.fromJson3("{\"lessonid\":\"entrance\",\"sublessonid\":\"entrance-1\","
                + "\"units\":[{\"sectionid\":\"s1\",\"score\":90},{\"sectionid\":\"s2\",\"score\":70}]}", EntranceTestProgress.class);
        answers.setBid(bid);
        manager.sendProgress(answers);
        Learner.settle();

        Learner.open(Learner.route("jlgl://entrance-test"));
        Intent page = Learner.started();
        assertEquals(EntranceReportWebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("key_url");
        assertTrue(url, url.contains("exam-report.html?rid=" + report[0].getReportId() + "&"));
        try (InputStream in = new URL(url).openStream()) {
            String text = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(text, text.contains("score 80, level L2"));
        }
    }
}
