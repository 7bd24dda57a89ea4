/*
 * Stand-in for the app's server: the learning paths' changes of state (level and age switches,
 * skipping a super lesson, taking a roadmap gift), checked against the seed data and the baby, a
 * single lesson opened by its id, a super-course level's trial class and unit reviews, the
 * signed-in user's baby's course contents, and the daily sentence's page.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class LearningRoutes implements Backend.RouteSet {

    @Override
    public void register(Backend b) {
        b.on("POST", "/api/lesson/roadmap/switch", this::switchLevel);
        b.on("POST", "/api/roadmap/switch", this::switchAge);
        b.on("POST", "/api/super/lesson/skip", this::skipLesson);
        b.on("POST", "/api/roadmap/gift", this::takeGift);
        b.on("GET", "/api/lesson/singlelesson", c -> c.ok(ContentRoutes.lesson(c.store, c.q("bid"), c.q("lessonid"))));
        b.on("GET", "/api/super/preview/roadmap", c -> c.ok(preview(c.store, c.q("bid"), c.q("id"))));
        b.on("GET", "/api/super/review/lessondetail", this::unitReview);
        // The baby's course contents (CourseContentsActivity): its super course, MC and Phonics as home's card shows them.
        b.on("GET", "/api/lesson/details", c -> {
            c.store.babyOf(c.requireUser(), c.q("bid"));
            c.ok(contents(c.store, c.q("bid")));
        });
        b.on("GET", "/daily-sentence.html", this::dailySentence);
    }

    /** The levels home's card shows (the super course's and the one the baby follows of MC and of Phonics), each with its road's link. */
    private static JsonObject contents(Store store, String bid) {
        JsonObject data = new JsonObject();
        data.add("xx", course(ContentRoutes.superLevel(store, bid, null), "XX"));
        for (String typ : new String[] {"mc", "ph"}) {
            data.add(typ, course(ContentRoutes.levelOf(store, typ, bid, null), typ.toUpperCase()));
        }
        return data;
    }

    private static JsonObject course(JsonObject lv, String typ) {
        JsonObject course = new JsonObject();
        course.addProperty("ttl", lv.get("ttl").getAsString());
        course.addProperty("tgt", "jlgl://lesson-list?lv=" + lv.get("lv").getAsString() + typ);
        return course;
    }

    /** The plain page of the sentence the link carries (home's "Daily sentence" opens the seed's link), and back through the app's JS bridge. */
    private void dailySentence(Call c) throws IOException {
        String text = c.q("text");
        if (text == null) {
            throw new Backend.Refusal(400, 400, "缺少句子");
        }
        c.raw(200, "text/html; charset=utf-8", ("<html><body><h1>每日一句</h1><p>" + text
                + "</p><button onclick=\"JLGL.goBack()\">返回</button></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A unit's review (its practice and its test) with the baby's progress; the test's report, with its posted score, once it is done. */
    private void unitReview(Call c) throws IOException {
        for (JsonElement e : ContentRoutes.level(c.store, "mc").get(0).getAsJsonObject().getAsJsonArray("reviews")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(c.q("lid"))) {
                JsonObject review = ContentRoutes.progress(c.store, c.q("bid"), e.getAsJsonObject());
                JsonArray subs = review.getAsJsonArray("subs");
                JsonObject test = subs.get(subs.size() - 1).getAsJsonObject();
                if ("completed".equals(test.get("status").getAsString())) {
                    // the test's score as its progress was posted (none when it was skipped)
                    JsonObject report = new JsonObject();
                    report.addProperty("score", c.store.scores.getOrDefault(c.q("bid") + "/" + test.get("_id").getAsString(), 0));
                    review.add("testReport", report);
                }
                c.ok(review);
                return;
            }
        }
        throw new Backend.Refusal(404, 404, "没有这个单元复习");
    }

    /**
     * The trial class of a super-course level (the app's PreviewCourse): its lessons with the baby's
     * progress, the first one not done, its introduction (the header, a link) and the button to buy
     * the level (paid once the baby's parent holds a paid order of the level's item).
     */
    static JsonObject preview(Store store, String bid, String level) {
        JsonObject lv = ContentRoutes.superLevel(store, bid, level);
        JsonObject trial = lv.getAsJsonObject("preview");
        JsonArray lessons = new JsonArray();
        int current = -1;
        for (JsonElement id : trial.getAsJsonArray("lessons")) {
            JsonObject lesson = ContentRoutes.lesson(store, bid, id.getAsString());
            if (current < 0 && !"completed".equals(lesson.get("status").getAsString())) {
                current = lessons.size();
            }
            lessons.add(lesson);
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", trial.get("ttl").getAsString());
        data.addProperty("state", current < 0 ? "Completed" : "Uncompleted");
        data.addProperty("currentPosition", current < 0 ? lessons.size() - 1 : current);
        data.addProperty("paidCurLv", ContentRoutes.levelPaid(store, store.parentOf(bid), lv));
        data.add("lessons", lessons);
        // the introduction the header opens (the app adds its typ and lv): the video the first lesson starts with
        data.add("header", lessons.get(0).getAsJsonObject().getAsJsonArray("subs").get(0).getAsJsonObject().get("tgt"));
        JsonObject button = new JsonObject();
        button.addProperty("imgButton", trial.get("button").getAsString());
        button.addProperty("target", "jlgl://xxcourse-purchase?type=" + lv.get("lv").getAsString() + "XX");
        data.add("purchaseButton", button);
        return data;
    }

    private static String baby(Call c) throws IOException {
        String bid = c.b("bid");
        c.store.babyOf(c.requireUser(), bid);
        return bid;
    }

    /** Levels are named like "L1MC": a level of a roadmap type of the seed. */
    private void switchLevel(Call c) throws IOException {
        String bid = baby(c);
        String lv = c.b("lv");
        if (lv == null || lv.length() < 3 || !knownLevel(c.store, lv.substring(lv.length() - 2), lv.substring(0, lv.length() - 2))) {
            throw new Backend.Refusal(400, 400, "没有这个级别");
        }
        c.store.chosen.put(bid + "/" + lv.substring(lv.length() - 2).toLowerCase(), lv);
        JsonObject data = new JsonObject();
        data.addProperty("lv", lv);
        c.ok(data);
    }

    private static boolean knownLevel(Store store, String typ, String lv) {
        JsonObject all = store.seed.getAsJsonObject("levels");
        if (!all.has(typ.toLowerCase())) {
            return false;
        }
        for (JsonElement e : all.getAsJsonArray(typ.toLowerCase())) {
            if (lv.equals(e.getAsJsonObject().get("lv").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private void switchAge(Call c) throws IOException {
        String bid = baby(c);
        String age = c.b("age_type");
        if (age == null) {
            throw new Backend.Refusal(400, 400, "缺少年龄段");
        }
        c.store.chosen.put(bid + "/age", age);
        c.ok();
    }

    /** A skipped lesson counts as done, with each of its sub-lessons. */
    private void skipLesson(Call c) throws IOException {
        String bid = baby(c);
        JsonObject lesson = c.store.find("lessons", "_id", c.b("lid"));
        if (lesson == null) {
            throw new Backend.Refusal(404, 404, "没有这节课");
        }
        for (JsonElement s : lesson.getAsJsonArray("subs")) {
            c.store.markDone(bid, s.getAsJsonObject().get("_id").getAsString());
        }
        c.store.markDone(bid, c.b("lid"));
        c.ok();
    }

    /** The gifts a baby has taken from its roadmap. */
    private void takeGift(Call c) throws IOException {
        String bid = baby(c);
        String gift = c.b("giftId");
        if (gift == null) {
            throw new Backend.Refusal(400, 400, "缺少礼物");
        }
        c.store.markDone(bid, "gift:" + gift);
        c.ok();
    }
}
