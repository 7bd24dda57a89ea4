/*
 * Stand-in for the app's server: lesson and unit progress posted by the players (read back by
 * roadmaps, units and reports), the lesson report pages, play events, check-ins, the study calendar, the
 * achievement report and entrance-test reports.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class ProgressRoutes implements Backend.RouteSet {

    @Override
    public void register(Backend b) {
        b.on("POST", "/api/lesson/progress", c -> lessonProgress(c, c.b("lid"), c.b("subtaskid")));
        b.on("POST", "/api/lesson/singlelessonprogress", c -> lessonProgress(c, c.b("lid"), c.b("subtaskid")));
        b.on("POST", "/api/super/lessonprogress", c -> lessonProgress(c, c.b("lessonid"), c.b("sublessonid")));
        b.on("POST", "/api/roadmap/unit/progress", this::unitProgress);
        b.on("POST", "/api/roadmap/weikestatus", this::unitProgress);
        b.on("GET", "/api/lesson/newreport", c -> {
            // the lesson's title and the score its progress was posted with; whether a share now earns the avatar's food
            JsonObject lesson = ContentRoutes.lesson(c.store, c.q("bid"), c.q("lid"));
            int score = c.q("subtaskid") != null && c.store.scores.containsKey(c.q("bid") + "/" + c.q("subtaskid"))
                    ? c.store.scores.get(c.q("bid") + "/" + c.q("subtaskid")) : ContentRoutes.score(c.store, c.q("bid"), lesson);
            JsonObject data = new JsonObject();
            data.addProperty("content", "学完了「" + lesson.get("ttl").getAsString() + "」，得了" + score + "分");
            data.addProperty("eligibleforfood", firstShare(c.store, c.q("bid"), c.q("lid")));
            c.ok(data);
        });
        b.on("POST", "/api/lesson/newreport", c -> {
            // {bid, lid, subtaskid}: the avatar's praise for the baby's first share of a lesson it finished; none for a
            // repeat, an unfinished or unknown lesson
            JsonObject lesson = c.store.find("lessons", "_id", c.b("lid"));
            c.ok(firstShare(c.store, c.b("bid"), c.b("lid")) && c.store.doneBy(c.b("bid")).add("share:" + c.b("lid")) ? reward(c.store, lesson.get("ttl").getAsString(), c.b("lid")) : new JsonObject());
        });
        b.on("GET", "/api/lesson/achievement", this::achievement);
        b.on("GET", "/api/progress", this::calendar);
        b.on("POST", "/api/clockin/record", this::checkIn);
        // The check-in challenge page (JLGL://check): the baby's days of study, and back through the page's JS bridge.
        b.on("GET", "/checkin-challenge.html", c -> c.raw(200, "text/html; charset=utf-8", ("<html><body><p>已学习 "
                + c.store.studyDays.getOrDefault(c.q("bid"), new TreeMap<>()).size()
                + " 天</p><button onclick=\"JLGL.goBack()\">返回</button></body></html>").getBytes("UTF-8")));
        // The lesson report pages: the trial class's and super course's lesson (xxcourse-, course-report, also a unit
        // review's) and an MC or Phonics lesson's (lesson-report).
        b.on("GET", "/xxcourse-report.html", c -> reportPage(c, c.q("bid"), c.q("lessonid")));
        b.on("GET", "/course-report.html", c -> reportPage(c, c.q("bid"), c.q("lessonid")));
        b.on("GET", "/lesson-report.html", c -> reportPage(c, c.q("baby_id"), c.q("lid")));
        // A unit course's report page (course-preview) and a roadmap unit's (unit-preview, asked with uid and bid).
        b.on("GET", "/course-preview.html", c -> previewPage(c, c.q("baby_id"), c.q("rid"), null));
        b.on("GET", "/unit-preview.html", c -> previewPage(c, c.q("bid"), null, c.q("unitid")));
        b.on("PUT", "/api/events", c -> {
            event(c.store, c.body());
            c.ok();
        });
        // the events the app kept while offline: {data: [{bid, rid, typ, dur, ts}]}
        b.on("PUT", "/api/events/bulk", c -> {
            for (JsonElement e : c.body().has("data") ? c.body().getAsJsonArray("data") : new JsonArray()) {
                event(c.store, e.getAsJsonObject());
            }
            c.ok();
        });
        for (String path : new String[] {"/api/share/result", "/api/lesson/couponshare", "/api/lotteryshare"}) {
            b.on("POST", path, Call::ok);
        }
        b.on("POST", "/api/global/log", c -> {
            c.store.log("app log: " + c.body());
            c.ok();
        });
    }

    /** Whether a share of the lesson is the baby's first of it finished (kept as share:<lid> in its done set). */
    private static boolean firstShare(Store store, String bid, String lid) {
        JsonObject lesson = store.find("lessons", "_id", lid);
        return lesson != null && "completed".equals(ContentRoutes.progress(store, bid, lesson).get("status").getAsString())
                && !store.doneBy(bid).contains("share:" + lid);
    }

    /** The avatar's praise for what the baby finished (its title and id), with its food. */
    private static JsonObject reward(Store store, String ttl, String id) {
        JsonObject gift = new JsonObject();
        gift.addProperty("ttl", "Great job: " + ttl + "!");
        gift.addProperty("thmb", store.baseUrl + "/media/gift-" + id + ".png");
        JsonObject guavatar = new JsonObject();
        guavatar.addProperty("source", "");
        guavatar.add("gift", gift);
        JsonObject data = new JsonObject();
        data.add("guavatar", guavatar);
        return data;
    }

    /** A lesson's (or unit review's) report page: its title and the baby's finished sub-lessons of it, each with the score its progress was posted with; once loaded it asks the app for its bottom buttons. */
    private static void reportPage(Call c, String bid, String lid) throws IOException {
        if (c.store.parentOf(bid) == null) {
            throw new Backend.Refusal(404, 404, "没有这个宝宝");
        }
        JsonObject lesson = c.store.find("lessons", "_id", lid);
        for (JsonElement lv : ContentRoutes.level(c.store, "mc")) {
            for (JsonElement r : lv.getAsJsonObject().has("reviews") ? lv.getAsJsonObject().getAsJsonArray("reviews") : new JsonArray()) {
                lesson = lesson == null && r.getAsJsonObject().get("_id").getAsString().equals(lid) ? r.getAsJsonObject() : lesson;
            }
        }
        if (lesson == null) {
            throw new Backend.Refusal(404, 404, "没有这节课");
        }
        StringBuilder subs = new StringBuilder();
        for (JsonElement s : lesson.getAsJsonArray("subs")) {
            String id = s.getAsJsonObject().get("_id").getAsString();
            if (c.store.doneBy(bid).contains(id)) {
                Integer score = c.store.scores.get(bid + "/" + id);
                subs.append("<li>").append(s.getAsJsonObject().get("desc").getAsString()).append(score == null ? "" : ": " + score + "分").append("</li>");
            }
        }
        c.raw(200, "text/html; charset=utf-8", ("<html><body onload=\"JLGL.toggleBottomButtonShow(true)\"><h1>" + lesson.get("ttl").getAsString() + "</h1><ul>" + subs
                + "</ul><button onclick=\"JLGL.goBack()\">返回</button></body></html>").getBytes("UTF-8"));
    }

    /**
     * A unit course's report page (its title and the baby's finished parts of it, each with the score it was posted
     * with) or a unit's (its title and its courses, each done or not yet); an unknown baby or id refused as reportPage does.
     * Its share button hands the app (JLGL.share) the report's title, what it lists, its own address and the course's or
     * unit's picture.
     */
    private static void previewPage(Call c, String bid, String courseId, String unitId) throws IOException {
        if (c.store.parentOf(bid) == null) {
            throw new Backend.Refusal(404, 404, "没有这个宝宝");
        }
        String title = null;
        String picture = null;
        StringBuilder items = new StringBuilder();
        for (JsonElement u : c.store.seedArray("units")) {
            title = u.getAsJsonObject().get("_id").getAsString().equals(unitId) ? u.getAsJsonObject().get("title").getAsString() : title;
            picture = u.getAsJsonObject().get("_id").getAsString().equals(unitId) ? u.getAsJsonObject().get("icon").getAsString() : picture;
            for (JsonElement e : u.getAsJsonObject().getAsJsonArray("courses")) {
                JsonObject course = ContentRoutes.course(c.store, bid, e.getAsJsonObject());
                if (u.getAsJsonObject().get("_id").getAsString().equals(unitId)) {
                    items.append("<li>").append(course.get("ttl").getAsString()).append(": ")
                            .append("completed".equals(course.get("status").getAsString()) ? "已完成" : "未完成").append("</li>");
                } else if (course.get("_id").getAsString().equals(courseId)) {
                    title = course.get("ttl").getAsString();
                    picture = course.get("thmb").getAsString();
                    for (JsonElement s : course.getAsJsonArray("subs")) {
                        Integer score = c.store.scores.get(bid + "/" + s.getAsJsonObject().get("_id").getAsString());
                        items.append("completed".equals(s.getAsJsonObject().get("status").getAsString()) ? "<li>" + s.getAsJsonObject().get("typ").getAsString()
                                + (score == null ? "" : ": " + score + "分") + "</li>" : "");
                    }
                }
            }
        }
        if (title == null) {
            throw new Backend.Refusal(404, 404, courseId != null ? "没有这个课程" : "没有这个单元");
        }
        // the share as the app's ShareObj reads it, handed over as JSON text: what the page lists, the address it was asked
        // at, and WeChat (Friend) as the one channel, so the button shares there
        JsonObject share = new JsonObject();
        share.addProperty("title", title);
        share.addProperty("content", items.toString().replace("</li><li>", "，").replaceAll("</?li>", ""));
        share.addProperty("linkurl", c.store.baseUrl + c.exchange.getRequestURI());
        share.addProperty("imageurl", picture);
        JsonArray channels = new JsonArray();
        channels.add("Friend");
        share.add("channels", channels);
        String call = "JLGL.share(" + new JsonPrimitive(share.toString()) + ")";
        c.raw(200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1><ul>" + items
                + "</ul><button onclick=\"" + call.replace("&", "&amp;").replace("\"", "&quot;") + "\">分享</button>"
                + "<button onclick=\"JLGL.goBack()\">返回</button></body></html>").getBytes("UTF-8"));
    }

    /** Marks the sub-task (or, without one, the lesson) finished for the baby. */
    private void lessonProgress(Call c, String lessonId, String subId) throws IOException {
        String bid = c.b("bid");
        if (bid == null || (lessonId == null && subId == null)) {
            throw new Backend.Refusal(400, 120, "进度缺少宝宝或课程");
        }
        // a coin the first time the sub-task is finished; none for a repeat
        boolean again = c.store.doneBy(bid).contains(subId == null ? lessonId : subId);
        c.store.markDone(bid, subId == null ? lessonId : subId);
        // the sections the app scored ("units" of a super lesson, "detail" of the others)
        JsonElement sections = c.body().has("units") ? c.body().get("units") : c.body().get("detail");
        if (sections != null && sections.isJsonArray() && sections.getAsJsonArray().size() > 0) {
            int sum = 0;
            for (JsonElement s : sections.getAsJsonArray()) {
                sum += s.isJsonObject() && s.getAsJsonObject().has("score") ? s.getAsJsonObject().get("score").getAsInt() : 0;
            }
            c.store.scores.put(bid + "/" + (subId == null ? lessonId : subId), sum / sections.getAsJsonArray().size());
        }
        JsonObject data = new JsonObject();
        JsonObject coins = new JsonObject();
        coins.addProperty("num", again ? 0 : 1);
        coins.addProperty("reachLimit", again);
        data.add("guavatar_coins", coins);
        c.ok(data);
    }

    /** {bid, courseid, subtaskid}: marks the sub-task finished and answers the course's unit. */
    private void unitProgress(Call c) throws IOException {
        String bid = c.b("bid");
        String courseId = c.b("courseid");
        if (courseId == null && c.b("lid") != null) {
            // a lesson's speaking sub-task (ParentSpeakPresenter): {bid, lid, subtaskid, detail}
            lessonProgress(c, c.b("lid"), c.b("subtaskid"));
            return;
        }
        if (bid == null || courseId == null) {
            throw new Backend.Refusal(400, 120, "进度缺少宝宝或课程");
        }
        c.store.markDone(bid, c.b("subtaskid"));
        JsonElement takes = c.body().get("speakurl");
        JsonObject work = null;
        if (takes != null && takes.isJsonArray() && takes.getAsJsonArray().size() > 0) {
            work = new JsonObject();
            JsonArray audio = new JsonArray();
            int score = 0;
            for (JsonElement take : takes.getAsJsonArray()) {
                audio.add(take.getAsJsonObject().get("url"));
                score += take.getAsJsonObject().has("score") ? take.getAsJsonObject().get("score").getAsInt() : 0;
            }
            // the mean of the scores its takes were posted with
            work.addProperty("score", score / takes.getAsJsonArray().size());
            // the sub-task's score, as a lesson's progress posts its sections' (the abilities of the achievement report read it)
            c.store.scores.put(bid + "/" + c.b("subtaskid"), score / takes.getAsJsonArray().size());
            work.addProperty("typ", "read");
            work.add("audio", audio);
            work.addProperty("sublessonid", c.b("subtaskid"));
            c.store.works.computeIfAbsent(bid, k -> new ArrayList<>()).add(0, work);
        }
        for (JsonElement u : c.store.seedArray("units")) {
            for (JsonElement course : u.getAsJsonObject().getAsJsonArray("courses")) {
                if (course.getAsJsonObject().get("_id").getAsString().equals(courseId)) {
                    if (work != null) {
                        // the work shows under its course's title and picture
                        work.add("title", course.getAsJsonObject().get("ttl"));
                        work.add("cover", course.getAsJsonObject().get("thmb"));
                    }
                    JsonObject unit = ContentRoutes.unit(c.store, bid, u.getAsJsonObject().get("_id").getAsString());
                    // the avatar's praise for the finished sub-task, with its food
                    unit.add("guavatar", reward(c.store, course.getAsJsonObject().get("ttl").getAsString(), c.b("subtaskid")).get("guavatar"));
                    c.ok(unit);
                    return;
                }
            }
        }
        throw new Backend.Refusal(404, 404, "没有这个课程");
    }

    /** The achievement report: the baby's finished lessons of its current level and of the seed's lessons, its play figure (its finished lesson sub-tasks other than videos), its seconds of video and audio played (watch, listen), its stories finished (read), its finished sub-tasks by ability, and its works. */
    private void achievement(Call c) throws IOException {
        Set<String> done = c.store.doneBy(c.q("bid"));
        int lessons = 0;
        int words = 0;
        int sentences = 0;
        JsonObject metric = new JsonObject();
        metric.addProperty("play", 0);
        JsonArray all = c.store.seedArray("lessons");
        for (JsonElement e : all) {
            JsonObject lesson = e.getAsJsonObject();
            boolean finished = true;
            for (JsonElement s : lesson.getAsJsonArray("subs")) {
                JsonObject sub = s.getAsJsonObject();
                if (done.contains(sub.get("_id").getAsString())) {
                    String kind = kindOf(sub.get("typ").getAsString());
                    if (kind != null) {
                        metric.addProperty(kind, metric.get(kind).getAsInt() + 1);
                    }
                } else {
                    finished = false;
                }
            }
            if (finished || done.contains(lesson.get("_id").getAsString())) {
                lessons++;
                words += lesson.has("words") ? lesson.getAsJsonArray("words").size() : 0;
                sentences += lesson.has("sentences") ? lesson.getAsJsonArray("sentences").size() : 0;
            }
        }
        // the current level: the super course the baby follows (home's xx), and how many of its lessons are done
        JsonObject current = ContentRoutes.superLevel(c.store, c.q("bid"), null);
        int finished = ContentRoutes.done(c.store, c.q("bid"), current);
        JsonObject level = new JsonObject();
        level.addProperty("babyCourse", false);
        level.addProperty("percent", (float) finished / current.getAsJsonArray("lessons").size());
        level.addProperty("completedNumber", finished);
        level.addProperty("vocabVisible", true);
        level.addProperty("averageScore", averageScore(c.store, c.q("bid")));
        level.addProperty("entranceTestType", c.store.admissions.stream().anyMatch(r -> r.get("bid").getAsString().equals(c.q("bid"))) ? 2 : 1);
        JsonObject total = new JsonObject();
        total.addProperty("lessons", lessons);
        total.addProperty("vocabs", words);
        total.addProperty("sentences", sentences);
        total.addProperty("songs", c.store.plays.getOrDefault(c.q("bid") + "/audios", 0));
        // watch and listen: the seconds of video and audio the baby's play events reported, as the lesson report's record
        metric.addProperty("watch", c.store.durations.getOrDefault(c.q("bid") + "/videos", 0));
        metric.addProperty("listen", c.store.durations.getOrDefault(c.q("bid") + "/audios", 0));
        // read: the stories the baby finished, as the story reader's play events reported them
        metric.addProperty("read", c.store.plays.getOrDefault(c.q("bid") + "/stories", 0));
        JsonObject data = new JsonObject();
        data.add("currentLevel", level);
        data.add("metric", metric);
        data.add("total", total);
        data.add("delta", total.deepCopy());
        data.add("ability", ability(c.store, c.q("bid"), done));
        // the works: how many, and the latest two (the page shows two, and links the rest past that)
        List<JsonObject> works = c.store.works.getOrDefault(c.q("bid"), new ArrayList<>());
        JsonObject booksWorks = new JsonObject();
        booksWorks.addProperty("total", works.size());
        JsonArray books = new JsonArray();
        works.stream().limit(2).forEach(books::add);
        booksWorks.add("books", books);
        data.add("booksWorks", booksWorks);
        c.ok(data);
    }

    /**
     * Listening, speaking, reading and writing: how many of the seed's lesson and course sub-tasks practising
     * each the baby finished ({@link #abilityOf}), and the mean of the scores their progress was posted with.
     */
    private static JsonObject ability(Store store, String bid, Set<String> done) {
        List<JsonElement> subs = new ArrayList<>();
        for (JsonElement lesson : store.seedArray("lessons")) {
            lesson.getAsJsonObject().getAsJsonArray("subs").forEach(subs::add);
        }
        for (JsonElement u : store.seedArray("units")) {
            for (JsonElement course : u.getAsJsonObject().getAsJsonArray("courses")) {
                course.getAsJsonObject().getAsJsonArray("subs").forEach(subs::add);
            }
        }
        JsonObject ability = new JsonObject();
        for (String kind : new String[] {"listen", "speak", "read", "write"}) {
            int times = 0;
            int sum = 0;
            int scored = 0;
            for (JsonElement s : subs) {
                String id = s.getAsJsonObject().get("_id").getAsString();
                if (done.contains(id) && kind.equals(abilityOf(s.getAsJsonObject().get("typ").getAsString()))) {
                    times++;
                    Integer score = store.scores.get(bid + "/" + id);
                    sum += score == null ? 0 : score;
                    scored += score == null ? 0 : 1;
                }
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("score", scored == 0 ? 0 : (float) sum / scored);
            sub.addProperty("times", times);
            ability.add(kind, sub);
        }
        return ability;
    }

    /** The ability a seed sub-task type practises: videos and songs listening, talks speaking, cards and words reading; others none. */
    private static String abilityOf(String typ) {
        switch (typ) {
            case "video":
            case "watch":
            case "song":
                return "listen";
            case "speak":
            case "talk":
                return "speak";
            case "card":
            case "word":
                return "read";
            case "write":
                return "write";
            default:
                return null;
        }
    }

    /** The mean of the scores the baby's progress was posted with (0 before any). */
    private static float averageScore(Store store, String bid) {
        int sum = 0;
        int n = 0;
        for (java.util.Map.Entry<String, Integer> e : store.scores.entrySet()) {
            if (e.getKey().startsWith(bid + "/")) {
                sum += e.getValue();
                n++;
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    /** The report's kind of a seed sub-task type: none for videos (watch, whose figure comes from the baby's play events), play for the rest. */
    private static String kindOf(String typ) {
        return "watch".equals(typ) ? null : "play";
    }

    /** For each day from start to end (millis, end excluded): what the baby finished that day. */
    private void calendar(Call c) throws IOException {
        TreeMap<LocalDate, Set<String>> days = c.store.studyDays.getOrDefault(c.q("bid"), new TreeMap<>());
        long now = System.currentTimeMillis();
        long start = c.q("start") == null ? now : (long) Double.parseDouble(c.q("start"));
        long end = c.q("end") == null ? now + 1 : (long) Double.parseDouble(c.q("end"));
        LocalDate first = Instant.ofEpochMilli(start).atZone(ZoneOffset.UTC).toLocalDate();
        LocalDate last = Instant.ofEpochMilli(end - 1).atZone(ZoneOffset.UTC).toLocalDate();
        JsonArray month = new JsonArray();
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            JsonArray detail = new JsonArray();
            for (String id : days.getOrDefault(d, new LinkedHashSet<>())) {
                JsonObject item = new JsonObject();
                item.addProperty("_id", id);
                String ttl = title(c.store.seed, id, null);
                item.addProperty("ttl", ttl == null ? id : ttl);
                item.addProperty("typ", "done");
                detail.add(item);
            }
            JsonObject day = new JsonObject();
            day.addProperty("day", d.getDayOfMonth());
            day.add("detail", detail);
            month.add(day);
        }
        JsonObject data = new JsonObject();
        data.addProperty("start", start);
        data.addProperty("end", end);
        data.add("month", month);
        data.addProperty("audios_target", 0);
        data.addProperty("videos_target", 0);
        c.ok(data);
    }

    /** The seed title of what has the id: its own ttl, else that of the lesson or course holding it; null when none. */
    private static String title(JsonElement e, String id, String outer) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            String own = o.has("ttl") ? o.get("ttl").getAsString() : outer;
            if (o.has("_id") && o.get("_id").getAsString().equals(id)) {
                return own;
            }
            for (java.util.Map.Entry<String, JsonElement> field : o.entrySet()) {
                String t = title(field.getValue(), id, own);
                if (t != null) {
                    return t;
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                String t = title(child, id, outer);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Checks the user in for today (once a day) and answers the check-in record. */
    private void checkIn(Call c) throws IOException {
        Store.Account a = c.requireUser();
        TreeSet<LocalDate> days = c.store.checkIns.computeIfAbsent(a.id, k -> new TreeSet<>());
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        days.add(today);
        int run = 0;
        for (LocalDate d = today; days.contains(d); d = d.minusDays(1)) {
            run++;
        }
        JsonArray record = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            JsonObject r = new JsonObject();
            r.addProperty("date", today.minusDays(i).toString());
            r.addProperty("status", days.contains(today.minusDays(i)) ? "done" : "undone");
            record.add(r);
        }
        JsonObject top = new JsonObject();
        top.addProperty("rawstatus", "success");
        top.addProperty("status", "已打卡");
        top.addProperty("hint", "今日打卡成功");
        top.addProperty("text", "连续打卡" + run + "天");
        JsonObject divider = new JsonObject();
        divider.addProperty("progress", days.size() + "天");
        divider.addProperty("slogan", "坚持每天学习");
        JsonObject share = new JsonObject();
        share.addProperty("totalprogress", days.size());
        JsonObject data = new JsonObject();
        data.add("top", top);
        data.add("divider", divider);
        data.add("record", record);
        data.add("share", share);
        c.ok(data);
    }

    /** {bid, rid, typ, dur}: counts a play of the item and of its kind for the baby, and adds its dur to the kind's. */
    private static void event(Store store, JsonObject e) {
        if (e.has("rid") && e.has("bid")) {
            String kind = e.get("bid").getAsString() + "/" + e.get("typ").getAsString();
            store.plays.merge(e.get("rid").getAsString(), 1, Integer::sum);
            store.plays.merge(kind, 1, Integer::sum);
            store.durations.merge(kind, e.has("dur") ? e.get("dur").getAsInt() : 0, Integer::sum);
        }
    }
}
