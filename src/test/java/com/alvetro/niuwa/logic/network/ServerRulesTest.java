package com.alvetro.niuwa.logic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.google.gson.JsonObject;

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
        call(api().querySmsStatus(phone));
        call(api().sendSms(new VerifyCodeEntity(phone, codeSentTo(phone), "secret1")));

        assertEquals(110, refusalCode(api().getUserTokens(phone, "secret2", "mobile")));
        UserInfoTemplate user = call(api().getUserTokens(phone, "secret1", "mobile"));
        assertEquals(phone, user.data.mobile);
    }

    @Test
    public void aWrongVerificationCodeIsRefused() {
        String phone = "13900000002";
        call(api().querySmsStatus(phone));
        String wrong = codeSentTo(phone).equals("000000") ? "111111" : "000000";

        assertEquals(112, refusalCode(api().sendSms(new VerifyCodeEntity(phone, wrong, null))));
    }

    @Test
    public void aStaleTokenIsRefused() {
        UserInfoTemplate valid = call(api().putGuestUser());
        UserInfoTemplate stale = call(api().putGuestUser());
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

    /** Signs a new guest with a baby in; returns the baby's id. */
    private static String newGuestsBaby() {
        UserInfoTemplate guest = call(api().putGuestUser());
        UserManager.getInstance().onLoginSuccess(guest);
        UserInfoTemplate.BabyInfoDataTmp baby = call(api().putBaby(RequestBodies.createJsonBody(
                JsonUtil.toJson2(new NewBabyInfoTemplate.PutBabyInfoTemplate("Niuniu", 1500000000000L, null, null)))));
        return baby.data._id;
    }

    @Test
    public void aLessonSoldByAnItemAsksForItsPurchaseUntilATestMakesItsOrderPaid() {
        String bid = newGuestsBaby();
        McTemplete road = call(api().getLessonRoadmap(bid, "mc", "L1MC"));
        assertFalse("a lesson of the trial class is open", road.data.roadmap.get(0).enablePay());
        assertTrue(road.data.roadmap.get(2).enablePay());
        assertEquals("A", road.data.plan);
        assertFalse(call(api().getHome(bid)).data.xx.isPaid);
        // an order placed through the app stays unpaid
        call(api().getPingPPCharge("alipay", "item-mc", null, null, 0));
        assertTrue(call(api().getLessonRoadmap(bid, "mc", "L1MC")).data.roadmap.get(2).enablePay());
        assertEquals(0, call(api().getLessonPaid(bid)).data.size());

        // a paid order, as only a test may make one
        JsonObject order = new JsonObject();
        order.addProperty("uid", UserManager.getInstance().getUserId());
        order.addProperty("itemid", "item-mc");
        order.addProperty("status", "paid");
        Backend.store().orders.add(order);
        road = call(api().getLessonRoadmap(bid, "mc", "L1MC"));
        assertFalse(road.data.roadmap.get(2).enablePay());
        assertNull(road.data.plan);
        assertTrue(call(api().getHome(bid)).data.xx.isPaid);
        assertEquals("jlgl://bundle?id=item-mc", call(api().getLessonPaid(bid)).data.get(0).url);
        assertEquals("item-mc", call(api().getSystemCourses(0, "newacademy")).data.get(0).id);
    }

    @Test
    public void answersReadWhatTheAppPostedAndChose() {
        String bid = newGuestsBaby();
        call(api().postScLessonProgress(RequestBodies.createJsonBody("{\"bid\":\"" + bid
                + "\",\"lessonid\":\"mc-l1\",\"sublessonid\":\"mc-l1-video\",\"units\":[{\"score\":80},{\"score\":60}]}")));
        assertEquals(70, call(api().getSuperLessonProgress(bid, "mc-l1", "mc-l1-video")).data.score);
        // a speaking exercise's sentences carry the score posted for its sub-task
        call(api().postScLessonProgress(RequestBodies.createJsonBody("{\"bid\":\"" + bid
                + "\",\"lessonid\":\"u1-c1\",\"sublessonid\":\"u1-c1-speak\",\"units\":[{\"score\":90},{\"score\":70}]}")));
        assertEquals("80", call(api().getSpeak("u1-c1-s", "u1-c1", bid)).data.sentences.get(0).score);

        assertEquals("L1", call(api().getLessonRoadmap(bid, "mc", null)).data.lv);
        call(api().switchLessonRoadmap(RequestBodies.createJsonBody("{\"bid\":\"" + bid + "\",\"lv\":\"B1MC\"}")));
        assertEquals("B1", call(api().getLessonRoadmap(bid, "mc", null)).data.lv);
        assertEquals(404, refusalCode(api().getSuperRoadmap(bid, "L9XX")));
        call(api().switchRoadmap(RequestBodies.createJsonBody("{\"bid\":\"" + bid + "\",\"age_type\":\"2\"}")));
        BabyIntiationTemplete.Data road = call(api().getRoadmap(bid)).data;
        assertEquals("2 after 1, before 3", road._id + " after " + road.header + ", before " + road.footer);

        assertEquals("jlgl://bundle?id=item-mc", call(api().getSmartCoupon(bid)).data.target);
    }

    @Test
    public void progressPostedIsReadBackInTheUnit() {
        String bid = newGuestsBaby();

        CourseProgressTemplate progress = new CourseProgressTemplate();
        progress.bid = bid;
        progress.courseid = "u1-c1";
        progress.subtaskid = "u1-c1-video";
        call(api().postUnitProgress(RequestBodies.createJsonBody(JsonUtil.toJson2(progress))));

        UnitDataTemplate unit = call(api().getRoadmapUnit(bid, "unit1", null, null));
        UnitDataTemplate.CourseData course = unit.data.courses.get(0);
        assertTrue(course.subs.get(0).isCompleted());
        assertEquals("unlocked", course.subs.get(1).status);
    }

    @Test
    public void anEntranceTestReportNeedsAnswersAndTheUsersOwnBaby() {
        UserInfoTemplate guest = call(api().putGuestUser());
        UserManager.getInstance().onLoginSuccess(guest);
        String bid = call(api().putBaby(RequestBodies.createJsonBody(
                JsonUtil.toJson2(new NewBabyInfoTemplate.PutBabyInfoTemplate("Niuniu", 1500000000000L, null, null))))).data._id;

        assertEquals(400, refusalCode(api().postAdmissionReport(RequestBodies.createJsonBody(
                "{\"bid\":\"" + bid + "\",\"units\":[]}"))));
        assertEquals(404, refusalCode(api().postAdmissionReport(RequestBodies.createJsonBody(
                "{\"bid\":\"someone-else\",\"units\":[{\"sectionid\":\"s1\",\"score\":90}]}"))));
        assertEquals(0, call(api().getAdmissionReports(bid)).getData().total);
    }
}
