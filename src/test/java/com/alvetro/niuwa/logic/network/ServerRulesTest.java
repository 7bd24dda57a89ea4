package com.alvetro.niuwa.logic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import rx.Observable;

/**
 * The server-side rules the jobs rest on, through ApiClient as the app calls it, against the
 * backend stand-in: a wrong password or code is refused, a stale token is refused, an answer whose
 * checksum fails is refused by the app, progress posted is read back, an entrance test's report needs
 * answers and the user's own baby.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    @BeforeClass
    public static void pointTheAppAtTheStandIn() {
        Backend.startForApp();
    }

    private static ApiService api() {
        return ApiClient.getInstance().getApiService();
    }

    private static <T> T call(Observable<T> request) {
        return request.toBlocking().firstOrDefault(null);
    }

    private static int refusalCode(Observable<?> request) {
        try {
            call(request);
        } catch (RetrofitException e) {
            return ApiClient.getInstance().toServerErrorEntity(e).code;
        }
        fail("the request was not refused");
        return 0;
    }

    /** The code the stand-in "sent" to the phone: the last one in its log. */
    private static String codeSentTo(String phone) {
        List<String> log = Backend.store().logLines();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).contains(" to " + phone + ": ")) {
                return log.get(i).substring(log.get(i).length() - 6);
            }
        }
        throw new AssertionError("no code sent to " + phone);
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() {
        String phone = "13900000001";
        call(api().requestVerifyCode(phone));
        call(api().validateVerifyCode(new VerifyCodeEntity(phone, codeSentTo(phone), "secret1")));

        assertEquals(110, refusalCode(api().signIn(phone, "secret2", "mobile")));
        UserInfoTemplate user = call(api().signIn(phone, "secret1", "mobile"));
        assertEquals(phone, user.data.mobile);
    }

    @Test
    public void aWrongVerificationCodeIsRefused() {
        String phone = "13900000002";
        call(api().requestVerifyCode(phone));
        String wrong = codeSentTo(phone).equals("000000") ? "111111" : "000000";

        assertEquals(112, refusalCode(api().validateVerifyCode(new VerifyCodeEntity(phone, wrong, null))));
    }

    @Test
    public void aStaleTokenIsRefused() {
        UserInfoTemplate valid = call(api().createGuestUser());
        UserInfoTemplate stale = call(api().createGuestUser());
        stale.data.tok = "stale";
        UserManager.getInstance().onLoginSuccess(stale);
        try {
            assertEquals(103, refusalCode(api().fetchUserInfo()));
        } finally {
            UserManager.getInstance().onLoginSuccess(valid);
        }
    }

    @Test
    public void anAnswerWhoseChecksumFailsIsRefusedByTheApp() {
        McTemplete signed = call(api().getLessonRoadmap(null, "mc", null));
        assertEquals(3, signed.data.roadmap.size());

        Backend.store().signNextWrongly = true;
        assertEquals(ErrorHandlingCallAdapterFactory.UNKNOWN_ERROR_CODE, refusalCode(api().getLessonRoadmap(null, "mc", null)));
    }

    @Test
    public void progressPostedIsReadBackInTheUnit() {
        UserInfoTemplate guest = call(api().createGuestUser());
        UserManager.getInstance().onLoginSuccess(guest);
        UserInfoTemplate.BabyInfoDataTmp baby = call(api().addBaby(RequestBodies.createJsonBody(
                JsonUtil.toJson2(new NewBabyInfoTemplate.PutBabyInfoTemplate("Niuniu", 1500000000000L, null, null)))));
        String bid = baby.data._id;

        CourseProgressTemplate progress = new CourseProgressTemplate();
        progress.bid = bid;
        progress.courseid = "u1-c1";
        progress.subtaskid = "u1-c1-video";
        call(api().postCourseProgress(RequestBodies.createJsonBody(JsonUtil.toJson2(progress))));

        UnitDataTemplate unit = call(api().getUnitData(bid, "unit1", null, null));
        UnitDataTemplate.CourseData course = unit.data.courses.get(0);
        assertTrue(course.subs.get(0).isCompleted());
        assertEquals("unlocked", course.subs.get(1).status);
    }

    @Test
    public void anEntranceTestReportNeedsAnswersAndTheUsersOwnBaby() {
        UserInfoTemplate guest = call(api().createGuestUser());
        UserManager.getInstance().onLoginSuccess(guest);
        String bid = call(api().addBaby(RequestBodies.createJsonBody(
                JsonUtil.toJson2(new NewBabyInfoTemplate.PutBabyInfoTemplate("Niuniu", 1500000000000L, null, null))))).data._id;

        assertEquals(400, refusalCode(api().postEntranceTestProgress(RequestBodies.createJsonBody(
                "{\"bid\":\"" + bid + "\",\"units\":[]}"))));
        assertEquals(404, refusalCode(api().postEntranceTestProgress(RequestBodies.createJsonBody(
                "{\"bid\":\"someone-else\",\"units\":[{\"sectionid\":\"s1\",\"score\":90}]}"))));
        assertEquals(0, call(api().getEntranceReports(bid)).getData().total);
    }
}
