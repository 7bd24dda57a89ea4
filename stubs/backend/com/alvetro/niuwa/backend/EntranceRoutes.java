/*
 * Stand-in for the app's server: the super course's entrance test (its home, a baby's reports, a
 * finished test's report computed from the posted answers, the report page) and the plain pages
 * the app opens on the server's address for a coupon, a purchase, a share or help (nothing can be paid there).
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class EntranceRoutes implements Backend.RouteSet {

    /** A report stays valid (the test home shows it instead of a new test) this long. */
    private static final long VALID_MILLIS = 30L * 24 * 3600 * 1000;

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/super/admission/home", this::home);
        b.on("GET", "/api/super/admission/reports/list", this::list);
        b.on("POST", "/api/super/admission/reports", this::report);
        b.on("GET", "/exam-report.html", this::reportPage);
        b.on("GET", "/ticket-tearing.html", c -> page(c, "优惠券", "coupon " + c.q("couponid") + ", item " + c.q("itemid")));
        b.on("GET", "/xxcourse-purchase.html", c -> page(c, "购买课程", "level " + c.q("type") + ": 此处不能支付"));
        // the roads' purchase pages (NewRoadMapActivity's lesson road, the parenting and baby roads)
        b.on("GET", "/lesson-purchase.html", c -> page(c, "购买课程", "level " + c.q("type") + ", lesson " + c.q("lid") + ", plan " + c.q("plan") + ": 此处不能支付"));
        b.on("GET", "/parenting-purchase.html", c -> page(c, "购买家长课程", "level " + c.q("type") + ", lesson " + c.q("lid") + ", plan " + c.q("plan") + ": 此处不能支付"));
        b.on("GET", "/onlinecourse-purchase.html", c -> page(c, "购买在线课程", "from " + c.q("source") + ": 此处不能支付"));
        b.on("GET", "/member-renewal.html", c -> page(c, "会员续费", "canconsultation " + c.q("canconsultation") + ": 此处不能支付"));
        b.on("GET", "/app-faq.html", c -> page(c, "帮助与反馈", "常见问题"));
        b.on("GET", "/checkin-faq.html", c -> page(c, "打卡常见问题", "打卡规则"));
        b.on("GET", "/newphoni-purchase.html", c -> page(c, "购买新自然拼读", "consultation " + c.q("canconsultation") + ": 此处不能支付"));
        b.on("GET", "/app/typec-purchase.html", c -> page(c, "购买专辑课程",
                "lesson " + c.q("lesson_id") + ", album " + c.q("album_id") + ": 此处不能支付"));
        b.on("GET", "/disneystar/share.html", c -> page(c, "分享", "lesson " + c.q("lid") + ", baby " + c.q("bid")));
    }

    private static List<JsonObject> reportsOf(Call c, String bid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : c.store.admissions) {
            if (r.get("bid").getAsString().equals(bid)) {
                list.add(r);
            }
        }
        return list;
    }

    /** How many babies took the test; the baby's last report while it is still valid. */
    private void home(Call c) throws IOException {
        List<JsonObject> mine = reportsOf(c, String.valueOf(c.q("bid")));
        JsonObject last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
        boolean valid = last != null && System.currentTimeMillis() - last.get("at").getAsLong() < VALID_MILLIS;
        JsonObject data = new JsonObject();
        data.addProperty("amount", c.store.admissions.stream().map(r -> r.get("bid").getAsString()).distinct().count());
        data.addProperty("hasReport", last != null);
        data.addProperty("isValidPeriod", valid);
        if (valid) {
            data.addProperty("reportId", last.get("id").getAsInt());
        }
        data.addProperty("target", c.store.baseUrl + "/media/entrance-test.html");
        c.ok(data);
    }

    private void list(Call c) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject r : reportsOf(c, String.valueOf(c.q("bid")))) {
            JsonObject item = new JsonObject();
            item.add("id", r.get("id"));
            item.addProperty("createAtTime", Store.iso(r.get("at").getAsLong()));
            item.add("recommendLevel", r.get("level"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", list.size());
        data.add("reports", list);
        c.ok(data);
    }

    /** {bid, lessonid, sublessonid, units: [{sectionid, score}]}: the mean score picks the level (below 60 L1, below 85 L2, else L3). */
    private void report(Call c) throws IOException {
        String bid = c.b("bid");
        c.store.babyOf(c.requireUser(), bid);
        JsonArray units = c.body().has("units") && c.body().get("units").isJsonArray()
                ? c.body().getAsJsonArray("units") : new JsonArray();
        if (units.size() == 0) {
            throw new Backend.Refusal(400, 400, "没有答题");
        }
        int sum = 0;
        for (JsonElement u : units) {
            JsonElement score = u.getAsJsonObject().get("score");
            sum += score == null || score.isJsonNull() ? 0 : score.getAsInt();
        }
        int mean = sum / units.size();
        JsonObject r = new JsonObject();
        r.addProperty("id", c.store.admissions.size() + 1);
        r.addProperty("bid", bid);
        r.addProperty("at", System.currentTimeMillis());
        r.addProperty("score", mean);
        r.addProperty("level", mean < 60 ? "L1" : mean < 85 ? "L2" : "L3");
        c.store.admissions.add(r);
        JsonObject data = new JsonObject();
        data.add("reportId", r.get("id"));
        c.ok(data);
    }

    private void reportPage(Call c) throws IOException {
        int id = c.qInt("rid", 0);
        if (id < 1 || id > c.store.admissions.size()) {
            throw new Backend.Refusal(404, 404, "没有这份报告");
        }
        JsonObject r = c.store.admissions.get(id - 1);
        page(c, "入学测试报告", "score " + r.get("score").getAsInt() + ", level " + r.get("level").getAsString());
    }

    /** A plain page: its title, what it was asked for, and back through the app's JS bridge. */
    private static void page(Call c, String title, String text) throws IOException {
        c.raw(200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1><p>" + text
                + "</p><button onclick=\"JLGL.goBack()\">返回</button></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
