/*
 * Stand-in for the app's server: home, roadmaps, units, lessons, course lists and reports, built
 * from stubs/backend/seed.json and the progress each baby has posted.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

final class ContentRoutes implements Backend.RouteSet {

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/home", this::home);
        b.on("GET", "/api/roadmap", c -> c.ok(roadmap(c.store, c.q("bid"))));
        b.on("GET", "/api/roadmap/unit", c -> c.ok(c.q("unitid") == null && c.q("courseid") != null
                ? single(c.store, c.q("bid"), c.q("courseid")) : unit(c.store, c.q("bid"), c.q("unitid"))));
        b.on("GET", "/api/lesson/roadmap", this::lessonRoadmap);
        b.on("GET", "/api/lessons", c -> c.ok(lesson(c.store, c.q("bid"), c.q("lid"))));
        b.on("GET", "/api/super/lessondetail", c -> c.ok(lesson(c.store, c.q("bid"), c.q("lid"))));
        b.on("GET", "/api/super/roadmap", this::superRoadmap);
        b.on("GET", "/api/course/entry", this::courseEntry);
        b.on("GET", "/api/course/entry/cat", this::courseCategory);
        b.on("GET", "/api/course/curated", this::curated);
        b.on("GET", "/api/course/paidlist", this::paidList);
        b.on("GET", "/api/course/showbundle", this::showBundle);
        b.on("GET", "/api/lessonreport", this::report);
        b.on("GET", "/api/lessonreport/detail", this::reportDetail);
        // Home's announcement: the seed's; none when the seed has none.
        b.on("GET", "/api/users/homeannounce", c -> c.ok(c.store.seed.get("announce")));
        b.on("GET", "/api/users/courseannounce", c -> c.ok(courseAnnounce(c.store, c.q("bid"))));
        b.on("GET", "/api/coupon/smart", this::couponSmart);
    }

    /** The course recommended to the baby: the first seed course it has not done, to be opened by its link; none when it has done all. */
    static JsonObject courseAnnounce(Store store, String bid) {
        for (JsonElement u : store.seedArray("units")) {
            for (JsonElement e : u.getAsJsonObject().getAsJsonArray("courses")) {
                JsonObject course = course(store, bid, e.getAsJsonObject());
                if (!"completed".equals(course.get("status").getAsString())) {
                    JsonObject pop = new JsonObject();
                    pop.add("uuid", course.get("_id"));
                    pop.add("img", course.get("thmb"));
                    pop.add("text", course.get("ttl"));
                    pop.addProperty("button", "继续学习");
                    pop.addProperty("target", "jlgl://lesson?id=" + course.get("_id").getAsString());
                    return pop;
                }
            }
        }
        return null;
    }

    static String status(boolean completed) {
        return completed ? "completed" : "unlocked";
    }

    /** How many babies finished the lesson or course: its id, or every one of its sub-tasks, is in their done set. */
    static int doneUsers(Store store, JsonObject seed) {
        int n = 0;
        for (Set<String> done : store.done.values()) {
            boolean all = true;
            for (JsonElement s : seed.getAsJsonArray("subs")) {
                all &= done.contains(s.getAsJsonObject().get("_id").getAsString());
            }
            n += all || done.contains(seed.get("_id").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** A seed lesson with each sub-task's status for the baby; completed when every sub-task is. */
    static JsonObject lesson(Store store, String bid, String lid) {
        JsonObject seed = store.find("lessons", "_id", lid);
        if (seed == null) {
            throw new Backend.Refusal(404, 404, "没有这节课");
        }
        return progress(store, bid, seed);
    }

    /** A copy of seed lesson-like data with the baby's statuses, as {@link #lesson} gives them. */
    static JsonObject progress(Store store, String bid, JsonObject seed) {
        String lid = seed.get("_id").getAsString();
        JsonObject lesson = seed.deepCopy();
        Set<String> done = store.doneBy(bid);
        // to be bought while an item sells it and the baby's parent holds no paid order of it
        boolean pay = !store.open(store.parentOf(bid), lid);
        boolean all = true;
        boolean scored = store.scores.containsKey(bid + "/" + lid);
        for (JsonElement s : lesson.getAsJsonArray("subs")) {
            boolean subDone = done.contains(s.getAsJsonObject().get("_id").getAsString());
            // the first sub-task not done is the current one; those not done stay locked while the lesson is to be bought
            s.getAsJsonObject().addProperty("status", subDone ? "completed" : pay ? "locked" : all ? "current" : "unlocked");
            all &= subDone;
            // the score its progress was posted with, and the rating the app draws stars from it; -1 (the app's none) while none is stored
            Integer score = store.scores.get(bid + "/" + s.getAsJsonObject().get("_id").getAsString());
            s.getAsJsonObject().addProperty("score", score == null ? -1 : score);
            s.getAsJsonObject().addProperty("rating", score == null ? -1 : score);
            scored |= score != null;
        }
        lesson.addProperty("status", status(all || done.contains(lid)));
        lesson.addProperty("score", scored ? score(store, bid, lesson) : -1);
        lesson.addProperty("pay", pay);
        lesson.addProperty("doneusers", doneUsers(store, seed));
        return lesson;
    }

    static JsonObject course(Store store, String bid, JsonObject seedCourse) {
        JsonObject course = seedCourse.deepCopy();
        Set<String> done = store.doneBy(bid);
        int finished = 0;
        JsonArray subs = course.getAsJsonArray("subs");
        for (JsonElement s : subs) {
            boolean subDone = done.contains(s.getAsJsonObject().get("_id").getAsString());
            s.getAsJsonObject().addProperty("status", status(subDone));
            finished += subDone ? 1 : 0;
        }
        course.addProperty("status", status(finished == subs.size() || done.contains(course.get("_id").getAsString())));
        course.addProperty("progress", finished + "/" + subs.size());
        course.addProperty("doneusers", doneUsers(store, seedCourse));
        // The course's interactive part as UnitDataTemplate reads it (weike): a course with an
        // interaction sub-task is an interactive course, with the package of its interactive lesson,
        // to be bought while the seed item it names (itemid) is not paid; any other course has none.
        JsonObject weike = new JsonObject();
        JsonObject first = subs.size() == 0 ? null : subs.get(0).getAsJsonObject();
        boolean interactive = first != null && "interaction".equals(first.get("typ").getAsString());
        boolean sold = course.has("itemid") && !store.paid(store.parentOf(bid), course.get("itemid").getAsString());
        weike.addProperty("status", !interactive ? "none" : sold ? "interactionunavailable" : "interactionavailable");
        if (interactive) {
            weike.add("packages", PracticeRoutes.interactPackages(store, first.getAsJsonObject("resource").get("_id").getAsString()));
            // the course's report page, which the unit opens once the course is done, as the app builds a course's
            Store.Account parent = store.parentOf(bid);
            weike.addProperty("url", store.baseUrl + "/course-preview.html?rid=" + course.get("_id").getAsString() + "&user_id="
                    + (parent == null ? "" : parent.id) + "&baby_id=" + bid + "&isfromapp=true");
        }
        course.add("weike", weike);
        return course;
    }

    /** A unit with its courses' progress (UnitDataTemplate data). */
    static JsonObject unit(Store store, String bid, String unitId) {
        JsonObject seed = unitId == null ? null : store.find("units", "_id", unitId);
        if (seed == null) {
            throw new Backend.Refusal(404, 404, "没有这个单元");
        }
        JsonObject unit = seed.deepCopy();
        JsonArray courses = new JsonArray();
        int index = -1;
        for (JsonElement c : seed.getAsJsonArray("courses")) {
            JsonObject course = course(store, bid, c.getAsJsonObject());
            if (index < 0 && !"completed".equals(course.get("status").getAsString())) {
                index = courses.size();
            }
            courses.add(course);
        }
        unit.add("courses", courses);
        unit.addProperty("coursecount", courses.size());
        // a completed unit stays on its last day (its report and the next-course pop read that day)
        unit.addProperty("courseindex", index < 0 ? courses.size() - 1 : index);
        unit.addProperty("status", status(index < 0));
        return unit;
    }

    /** A course opened by its id alone (no unit): a "single" unit of just that course. */
    static JsonObject single(Store store, String bid, String courseId) {
        for (JsonElement u : store.seedArray("units")) {
            JsonObject unit = unit(store, bid, u.getAsJsonObject().get("_id").getAsString());
            for (JsonElement course : unit.getAsJsonArray("courses")) {
                if (course.getAsJsonObject().get("_id").getAsString().equals(courseId)) {
                    JsonArray one = new JsonArray();
                    one.add(course);
                    unit.add("courses", one);
                    unit.addProperty("typ", "single");
                    unit.addProperty("coursecount", 1);
                    unit.addProperty("courseindex", 0);
                    unit.add("status", course.getAsJsonObject().get("status"));
                    return unit;
                }
            }
        }
        throw new Backend.Refusal(404, 404, "没有这个课程");
    }

    /**
     * The study roadmap of the baby's age group ("0" for 0-1 years to "4" for 4-5): the one it switched
     * to, else the one its birthday gives; header and footer name the groups before and after it.
     * Only the unit the baby has reached (the first not completed) has a current course.
     */
    private static JsonObject roadmap(Store store, String bid) {
        String age = store.chosen.get(bid + "/age");
        Store.Account parent = store.parentOf(bid);
        if (age == null && parent != null && parent.babies.get(bid).bd != null) {
            long years = java.time.temporal.ChronoUnit.YEARS.between(java.time.Instant.parse(parent.babies.get(bid).bd)
                    .atZone(ZoneOffset.UTC).toLocalDate(), java.time.LocalDate.now(ZoneOffset.UTC));
            age = String.valueOf(Math.max(0, Math.min(4, years)));
        }
        int group = age == null || !age.matches("[0-4]") ? 0 : Integer.parseInt(age);
        JsonObject map = new JsonObject();
        map.addProperty("_id", String.valueOf(group));
        map.addProperty("header", group > 0 ? String.valueOf(group - 1) : "");
        map.addProperty("footer", group < 4 ? String.valueOf(group + 1) : "");
        JsonArray units = new JsonArray();
        boolean reached = false;
        for (JsonElement u : store.seedArray("units")) {
            JsonObject unit = unit(store, bid, u.getAsJsonObject().get("_id").getAsString());
            if (!reached && !"completed".equals(unit.get("status").getAsString())) {
                reached = true;
                JsonObject cur = new JsonObject();
                int i = unit.get("courseindex").getAsInt();
                JsonObject course = unit.getAsJsonArray("courses").get(i).getAsJsonObject();
                cur.addProperty("_id", course.get("_id").getAsString());
                // its current course is open now (the app's "available"; nothing waits for another day)
                cur.addProperty("status", "available");
                cur.addProperty("index", i);
                unit.add("curcourse", cur);
            }
            units.add(unit);
        }
        map.add("units", units);
        map.add("lessons", new JsonArray());
        return map;
    }

    static JsonArray level(Store store, String typ) {
        JsonArray levels = store.seed.getAsJsonObject("levels").getAsJsonArray(typ == null ? "mc" : typ.toLowerCase());
        if (levels == null) {
            throw new Backend.Refusal(404, 404, "没有这个路线");
        }
        return levels;
    }

    /**
     * The type's level the app asks for by its code ("B1MC": the seed's "B1" of "mc"), else the one
     * the baby switched to, else the type's first; a code asked for that no level has is refused.
     */
    static JsonObject levelOf(Store store, String typ, String bid, String code) {
        String id = code != null ? code : store.chosen.get(bid + "/" + String.valueOf(typ).toLowerCase());
        for (JsonElement e : level(store, typ)) {
            if ((e.getAsJsonObject().get("lv").getAsString() + typ).equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        if (code != null) {
            throw new Backend.Refusal(404, 404, "没有这个级别");
        }
        return level(store, typ).get(0).getAsJsonObject();
    }

    /**
     * The road of the level {@link #levelOf} picks.
     */
    private void lessonRoadmap(Call c) throws IOException {
        JsonObject lv = levelOf(c.store, c.q("typ"), c.q("bid"), c.q("id"));
        Store.Account me = c.user();
        String plan = null;
        JsonArray road = new JsonArray();
        int cur = 0;
        int words = 0;
        int sentences = 0;
        for (JsonElement id : lv.getAsJsonArray("lessons")) {
            JsonObject lesson = lesson(c.store, c.q("bid"), id.getAsString());
            boolean completed = "completed".equals(lesson.get("status").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("_id", id.getAsString());
            item.addProperty("ttl", lesson.get("ttl").getAsString());
            item.addProperty("thmb", lesson.get("thmb").getAsString());
            // The road's statuses: done lessons, the first one not done, and the locked ones after it.
            item.addProperty("status", completed ? "completed" : road.size() == cur ? "current" : "locked");
            item.addProperty("tag", lv.get("lv").getAsString());
            // a lesson not open to the user asks for a purchase; a road with one is on plan A (its lessons show the buy sign)
            boolean pay = !c.store.open(me, id.getAsString());
            item.addProperty("pay", pay);
            plan = pay ? "A" : plan;
            road.add(item);
            if (completed) {
                cur++;
                words += lesson.getAsJsonArray("words").size();
                sentences += lesson.getAsJsonArray("sentences").size();
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("lv", lv.get("lv").getAsString());
        data.addProperty("show", true);
        data.addProperty("plan", plan);
        // The level's review is offered once a lesson of it is done (it reviews the finished lessons).
        data.addProperty("practice", cur > 0);
        // The seed names the key a level's road goes under (the baby road reads "unitroadmap").
        data.add(lv.has("road") ? lv.get("road").getAsString() : "roadmap", road);
        JsonObject meta = new JsonObject();
        JsonObject metric = new JsonObject();
        metric.addProperty("words", String.valueOf(words));
        metric.addProperty("sentences", String.valueOf(sentences));
        metric.addProperty("phonics", "ph".equals(c.q("typ")) ? String.valueOf(cur) : "0");
        meta.add("metric", metric);
        JsonObject status = new JsonObject();
        status.addProperty("total", road.size());
        status.addProperty("cur", cur);
        meta.add("status", status);
        data.add("meta", meta);
        c.ok(data);
    }

    /**
     * The super-course level the app asks for by its code ("L1XX": the seed's "L1" of "mc"), else
     * the first (the app opens each other level by its code); a code asked for that no level has is refused.
     */
    static JsonObject superLevel(Store store, String bid, String id) {
        for (JsonElement e : level(store, "mc")) {
            if ((e.getAsJsonObject().get("lv").getAsString() + "XX").equalsIgnoreCase(id) && e.getAsJsonObject().has("preview")) {
                return e.getAsJsonObject();
            }
        }
        if (id != null) {
            throw new Backend.Refusal(404, 404, "没有这个级别");
        }
        return level(store, "mc").get(0).getAsJsonObject();
    }

    /** Whether the level (or album) is the user's: no item sells its lessons, or the user holds a paid order of the one that does. */
    static boolean levelPaid(Store store, Store.Account user, JsonObject lv) {
        JsonObject item = store.itemOf(lv.getAsJsonArray("lessons").get(0).getAsString());
        return item == null || store.paid(user, item.get("itemid").getAsString());
    }

    /** How many of the level's lessons the baby has finished. */
    static int done(Store store, String bid, JsonObject lv) {
        int cur = 0;
        for (JsonElement id : lv.getAsJsonArray("lessons")) {
            cur += "completed".equals(lesson(store, bid, id.getAsString()).get("status").getAsString()) ? 1 : 0;
        }
        return cur;
    }

    private void superRoadmap(Call c) throws IOException {
        JsonObject lv = superLevel(c.store, c.q("bid"), c.q("id"));
        String code = lv.get("lv").getAsString() + "XX";
        // Past the trial class, a lesson of a level the user has not bought asks for its purchase.
        boolean paid = levelPaid(c.store, c.user(), lv);
        JsonArray trialLessons = lv.getAsJsonObject("preview").getAsJsonArray("lessons");
        JsonArray lessons = new JsonArray();
        int cur = 0;
        boolean currentSet = false;
        Set<String> ids = new HashSet<>();
        Set<String> unitsLeft = new HashSet<>();
        for (JsonElement id : lv.getAsJsonArray("lessons")) {
            JsonObject lesson = lesson(c.store, c.q("bid"), id.getAsString());
            boolean completed = "completed".equals(lesson.get("status").getAsString());
            if (!completed) {
                unitsLeft.add(lesson.get("unit").getAsString());
            }
            ids.add(id.getAsString());
            lesson.remove("subs").getAsJsonArray().forEach(s -> ids.add(s.getAsJsonObject().get("_id").getAsString()));
            lesson.addProperty("current", !completed && !currentSet);
            if (!paid && !trialLessons.contains(id)) {
                lesson.addProperty("pop", "needbuy");
            }
            currentSet |= !completed;
            cur += completed ? 1 : 0;
            lessons.add(lesson);
        }
        JsonObject data = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("all", lessons.size());
        meta.addProperty("cur", cur);
        // The certificate's date: the day the baby last finished a part of the level, once all of it is done.
        if (cur == lessons.size()) {
            c.store.studyDays.getOrDefault(c.q("bid"), new TreeMap<>()).forEach((day, done) -> {
                if (!Collections.disjoint(done, ids)) {
                    meta.addProperty("diplomaCompleteTime", day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
                }
            });
        }
        data.add("meta", meta);
        data.addProperty("paidCurLv", paid);
        if (!paid) {
            JsonObject button = new JsonObject();
            button.addProperty("button", lv.getAsJsonObject("preview").get("button").getAsString());
            button.addProperty("url", "jlgl://xxcourse-purchase?type=" + code);
            data.add("button", button);
        }
        data.add("lessons", lessons);
        data.add("units", lv.getAsJsonArray("units"));
        // A unit's review opens once the unit's lessons are done.
        JsonArray reviews = new JsonArray();
        for (JsonElement e : lv.getAsJsonArray("reviews")) {
            JsonObject review = progress(c.store, c.q("bid"), e.getAsJsonObject());
            review.remove("subs");
            if (unitsLeft.contains(review.get("unit").getAsString())) {
                review.addProperty("status", "locked");
            } else if (!"completed".equals(review.get("status").getAsString())) {
                review.addProperty("status", "absent");
            }
            reviews.add(review);
        }
        data.add("reviews", reviews);
        // The trial class's node on the road: done once all its lessons are.
        JsonObject trial = LearningRoutes.preview(c.store, c.q("bid"), code);
        JsonObject preview = new JsonObject();
        preview.addProperty("_id", "preview");
        preview.addProperty("ttl", trial.get("title").getAsString());
        preview.addProperty("thmb", lv.getAsJsonObject("preview").get("thmb").getAsString());
        preview.addProperty("status", "Completed".equals(trial.get("state").getAsString()) ? "completed" : "absent");
        data.add("preview", preview);
        c.ok(data);
    }

    private static JsonObject category(JsonObject seed) {
        JsonObject cat = seed.deepCopy();
        cat.remove("courses");
        return cat;
    }

    /** The categories in pages of eight, one grid page each. */
    private void courseEntry(Call c) throws IOException {
        JsonArray pages = new JsonArray();
        for (JsonElement e : c.store.seedArray("categories")) {
            if (pages.size() == 0 || pages.get(pages.size() - 1).getAsJsonArray().size() == 8) {
                pages.add(new JsonArray());
            }
            pages.get(pages.size() - 1).getAsJsonArray().add(category(e.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("course_cat", pages);
        c.ok(data);
    }

    /** The courses of a category as course-list items. */
    private static JsonArray courses(Call c, JsonObject category) {
        JsonArray list = new JsonArray();
        for (JsonElement id : category.getAsJsonArray("courses")) {
            for (JsonElement u : c.store.seedArray("units")) {
                for (JsonElement e : u.getAsJsonObject().getAsJsonArray("courses")) {
                    JsonObject seed = e.getAsJsonObject();
                    if (seed.get("_id").getAsString().equals(id.getAsString())) {
                        JsonObject course = course(c.store, c.q("bid"), seed);
                        course.remove("subs");
                        course.addProperty("cat", category.get("cat").getAsString());
                        course.addProperty("tgt", "jlgl://lesson?id=" + id.getAsString());
                        course.addProperty("done", course.get("status").getAsString());
                        list.add(course);
                    }
                }
            }
        }
        return list;
    }

    private void courseCategory(Call c) throws IOException {
        JsonObject cat = c.q("cat") == null ? c.store.seedArray("categories").get(0).getAsJsonObject()
                : c.store.find("categories", "cat", c.q("cat"));
        if (cat == null) {
            throw new Backend.Refusal(404, 404, "没有这个分类");
        }
        int page = c.qInt("page", 0);
        JsonObject data = new JsonObject();
        data.addProperty("channel", c.q("channel"));
        data.addProperty("page", page);
        data.addProperty("catid", cat.get("cat").getAsString());
        data.add("cat", category(cat));
        // One page holds the whole category; later pages are empty.
        data.add("courses", page == 0 ? courses(c, cat) : new JsonArray());
        // The Buy bar offers the bundle of the first seed item that sells one of the category's courses and the user has not bought.
        for (JsonElement id : cat.getAsJsonArray("courses")) {
            JsonObject item = c.store.itemOf(id.getAsString());
            if (item != null && !data.has("ixbundle") && !c.store.paid(c.user(), item.get("itemid").getAsString())) {
                data.add("ixbundle", bundle(item));
            }
        }
        c.ok(data);
    }

    private void curated(Call c) throws IOException {
        JsonObject data = new JsonObject();
        data.add("banner", banners(c.store));
        // The category rows; the footer's categories.
        JsonArray others = new JsonArray();
        for (JsonElement e : c.store.seedArray("categories")) {
            others.add(category(e.getAsJsonObject()));
        }
        data.add("middle", categoryRows(c));
        data.add("others", others);
        c.ok(data);
    }

    /**
     * A row of each seed category's courses for the asked baby, its "more" opening the category (the curated
     * page's middle and home's course list): each course's link and learners under the names the rows read.
     */
    private static JsonArray categoryRows(Call c) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : c.store.seedArray("categories")) {
            JsonObject row = new JsonObject();
            row.add("ttl", e.getAsJsonObject().get("ttl"));
            row.addProperty("more", "jlgl://lesson?type=" + e.getAsJsonObject().get("cat").getAsString());
            JsonArray courses = courses(c, e.getAsJsonObject());
            for (JsonElement course : courses) {
                course.getAsJsonObject().add("target", course.getAsJsonObject().get("tgt"));
                course.getAsJsonObject().add("completedCnt", course.getAsJsonObject().get("doneusers"));
            }
            row.add("courses", courses);
            rows.add(row);
        }
        return rows;
    }

    /** home's banners, under the names the pages read */
    static JsonArray banners(Store store) {
        JsonArray banner = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonObject("home").getAsJsonObject("courselist").getAsJsonArray("banner")) {
            JsonObject b = new JsonObject();
            b.add("thmb", e.getAsJsonObject().get("img"));
            b.add("target", e.getAsJsonObject().get("tgt"));
            banner.add(b);
        }
        return banner;
    }

    /**
     * The signed-in user's purchases of the kind asked for: the story lessons (once their item is
     * paid), the course bundles of the paid items, or the interactive courses of the paid items; all on page 0.
     */
    private void paidList(Call c) throws IOException {
        Store.Account me = c.requireUser();
        String typ = c.q("typ");
        if ("storylesson".equals(typ)) {
            JsonObject seed = c.store.seed.getAsJsonObject("storyLessons");
            JsonArray lessons = new JsonArray();
            for (JsonElement e : c.qInt("page", 0) == 0 && c.store.paid(me, seed.get("itemid").getAsString()) ? seed.getAsJsonArray("lessons") : new JsonArray()) {
                JsonObject lesson = e.getAsJsonObject().deepCopy();
                lesson.remove("isbn");
                lesson.addProperty("status", c.store.favs(me.id, "storylesson").contains(lesson.get("_id").getAsString()) ? "done" : "lock");
                lessons.add(lesson);
            }
            JsonObject data = new JsonObject();
            data.add("cat", seed.get("cat"));
            data.add("lessons", lessons);
            c.ok(data);
        } else if (typ == null || "newacademy".equals(typ)) {
            JsonArray list = new JsonArray();
            for (JsonObject item : c.store.paidItems(me)) {
                if (item.getAsJsonArray("lessons").size() == 0 || c.qInt("page", 0) > 0) {
                    continue;
                }
                JsonObject course = new JsonObject();
                course.add("id", item.get("itemid"));
                course.add("ttl", item.get("ttl"));
                course.addProperty("target", "jlgl://bundle?id=" + item.get("itemid").getAsString());
                course.addProperty("all", item.getAsJsonArray("lessons").size());
                course.addProperty("has", item.getAsJsonArray("lessons").size());
                list.add(course);
            }
            c.ok(list);
        } else {
            JsonArray list = new JsonArray();
            for (JsonElement u : c.qInt("page", 0) == 0 ? c.store.seedArray("units") : new JsonArray()) {
                for (JsonElement e : u.getAsJsonObject().getAsJsonArray("courses")) {
                    if (e.getAsJsonObject().has("itemid") && c.store.paid(me, e.getAsJsonObject().get("itemid").getAsString())) {
                        JsonObject course = e.getAsJsonObject().deepCopy();
                        course.addProperty("tgt", "jlgl://lesson?id=" + course.get("_id").getAsString());
                        list.add(course);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            c.ok(data);
        }
    }

    /** The bundle offered on a purchased tab: the first lesson item (of the lessons' type typ, when one is) the user has not bought; none once all are. */
    private void showBundle(Call c) throws IOException {
        Store.Account me = c.user();
        JsonObject offer = null;
        for (boolean ofTyp : new boolean[] {true, false}) {
            for (JsonElement e : c.store.seedArray("items")) {
                JsonObject item = e.getAsJsonObject();
                JsonArray lessons = item.getAsJsonArray("lessons");
                if (offer == null && lessons.size() > 0 && !c.store.paid(me, item.get("itemid").getAsString()) && (!ofTyp
                        || c.store.find("lessons", "_id", lessons.get(0).getAsString()).get("typ").getAsString().equalsIgnoreCase(c.q("typ")))) {
                    offer = item;
                }
            }
        }
        c.ok(offer == null ? null : bundle(offer));
    }

    /**
     * The coupon offered on home: an available coupon whose threshold the price of a lesson item the
     * user has not bought reaches, to spend on that item's page; none when there is no such pair.
     */
    private void couponSmart(Call c) throws IOException {
        Store.Account me = c.user();
        JsonObject offer = new JsonObject();
        for (JsonElement e : c.store.seedArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            for (JsonElement i : c.store.seedArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if (offer.size() == 0 && "available".equals(coupon.get("status").getAsString()) && item.getAsJsonArray("lessons").size() > 0
                        && item.get("price").getAsInt() >= coupon.get("threshold").getAsInt() && !c.store.paid(me, item.get("itemid").getAsString())) {
                    offer.add("img", item.get("thmb"));
                    offer.addProperty("button", "立即使用");
                    offer.addProperty("target", "jlgl://bundle?id=" + item.get("itemid").getAsString());
                }
            }
        }
        c.ok(offer);
    }

    static JsonObject bundle(JsonObject item) {
        JsonObject bundle = new JsonObject();
        bundle.addProperty("title", item.get("ttl").getAsString());
        bundle.addProperty("img", item.get("thmb").getAsString());
        // the bar's text under the title: the item's description, none where the seed gives none
        if (item.has("desc")) {
            bundle.add("content", item.get("desc"));
        }
        bundle.addProperty("button", "购买");
        bundle.addProperty("url", "jlgl://bundle?id=" + item.get("itemid").getAsString());
        return bundle;
    }

    private void home(Call c) throws IOException {
        JsonObject home = c.store.seed.getAsJsonObject("home").deepCopy();
        home.getAsJsonObject("courselist").add("banner", banners(c.store));
        home.getAsJsonObject("courselist").add("data", categoryRows(c));
        String bid = c.q("bid");
        int doneCourses = 0;
        int allCourses = 0;
        for (JsonElement u : c.store.seedArray("units")) {
            for (JsonElement e : u.getAsJsonObject().getAsJsonArray("courses")) {
                allCourses++;
                doneCourses += "completed".equals(course(c.store, bid, e.getAsJsonObject()).get("status").getAsString()) ? 1 : 0;
            }
        }
        JsonObject roadmap = new JsonObject();
        roadmap.addProperty("ttl", "学习路线");
        roadmap.addProperty("cur", doneCourses);
        roadmap.addProperty("total", allCourses);
        roadmap.addProperty("url", "jlgl://roadmap");
        home.add("roadmap", roadmap);
        for (String typ : new String[] {"mc", "ph"}) {
            JsonObject lv = levelOf(c.store, typ, bid, null);
            int cur = done(c.store, bid, lv);
            JsonObject part = new JsonObject();
            part.addProperty("lv", lv.get("lv").getAsString() + typ.toUpperCase());
            part.addProperty("ttl", lv.get("ttl").getAsString());
            part.addProperty("cur", cur);
            part.addProperty("total", lv.getAsJsonArray("lessons").size());
            // the card's picture (Home loads it as an image): the level's first lesson's
            part.add("url", c.store.find("lessons", "_id", lv.getAsJsonArray("lessons").get(0).getAsString()).get("thmb"));
            home.add(typ, part);
            doneCourses += cur;
        }
        // The super course the baby follows: the seed's super-course level (the MC level with the
        // trial class, as /api/super/roadmap gives it) under the app's code for it ("L1XX"), its
        // lessons done, paid once the user holds a paid order of its item,
        // and a trial until its trial class is done.
        JsonObject superLevel = superLevel(c.store, bid, null);
        JsonObject xx = new JsonObject();
        xx.addProperty("lv", superLevel.get("lv").getAsString() + "XX");
        xx.addProperty("ttl", superLevel.get("ttl").getAsString());
        xx.addProperty("cur", done(c.store, bid, superLevel));
        xx.addProperty("url", superLevel.getAsJsonObject("preview").get("thmb").getAsString());
        xx.addProperty("paid", levelPaid(c.store, c.user(), superLevel));
        xx.addProperty("trial", !"Completed".equals(LearningRoutes.preview(c.store, bid, xx.get("lv").getAsString()).get("state").getAsString()));
        home.add("xx", xx);
        home.add("metric", metric(c.store, bid));
        // The game (guavatar) entry: content once the baby has studied today, else hungry.
        JsonObject guavatar = new JsonObject();
        guavatar.addProperty("_id", "guavatar");
        guavatar.addProperty("status", c.store.studyDays.getOrDefault(bid, new TreeMap<>())
                .containsKey(java.time.LocalDate.now(ZoneOffset.UTC)) ? "satisfy" : "hungry");
        home.add("guavatar", guavatar);
        // The first-use guides (masks MSK001 to MSK003) are for a baby who has finished nothing yet.
        home.addProperty("mask", doneCourses == 0 ? "MSK001" : "MSK000");
        c.ok(home);
    }

    /** Words, sentences and phonics learnt: those of the finished lessons. */
    static JsonObject metric(Store store, String bid) {
        int words = 0;
        int sentences = 0;
        int phonics = 0;
        for (JsonElement e : store.seedArray("lessons")) {
            JsonObject seed = e.getAsJsonObject();
            if ("completed".equals(lesson(store, bid, seed.get("_id").getAsString()).get("status").getAsString())) {
                if ("ph".equals(seed.get("typ").getAsString())) {
                    phonics++;
                } else {
                    words += seed.getAsJsonArray("words").size();
                    sentences += seed.getAsJsonArray("sentences").size();
                }
            }
        }
        JsonObject metric = new JsonObject();
        metric.addProperty("words", words);
        metric.addProperty("sentences", sentences);
        metric.addProperty("phonics", phonics);
        metric.addProperty("songs", store.plays.getOrDefault(bid + "/audios", 0));
        return metric;
    }

    private void report(Call c) throws IOException {
        String bid = c.q("bid");
        JsonObject data = new JsonObject();
        JsonObject metric = metric(c.store, bid);
        data.add("metric", metric);
        // the time (seconds of audio and video) and the cards and stories the app's play events reported, by kind
        JsonObject record = new JsonObject();
        String[] kinds = {"stories", "audios", "videos", "flashcards"};
        String[] names = {"story", "listen", "watch", "flashcard"};
        for (int i = 0; i < kinds.length; i++) {
            record.addProperty(names[i], c.store.durations.getOrDefault(bid + "/" + kinds[i], 0));
        }
        data.add("record", record);
        for (String typ : new String[] {"mc", "ph"}) {
            JsonObject lv = levelOf(c.store, typ, bid, c.q(typ));
            int cur = done(c.store, bid, lv);
            JsonObject part = new JsonObject();
            part.addProperty("lv", lv.get("lv").getAsString() + typ.toUpperCase());
            part.addProperty("target", "jlgl://lesson-list?typ=" + typ);
            part.addProperty("cur", cur);
            part.addProperty("total", lv.getAsJsonArray("lessons").size());
            // the words, sentences and phonics (a lesson each) of the level's finished lessons, and of all of them
            int[] sums = new int[4];
            for (JsonElement id : lv.getAsJsonArray("lessons")) {
                JsonObject lesson = lesson(c.store, bid, id.getAsString());
                int n = "completed".equals(lesson.get("status").getAsString()) ? 1 : 0;
                sums[0] += n * lesson.getAsJsonArray("words").size();
                sums[1] += lesson.getAsJsonArray("words").size();
                sums[2] += n * lesson.getAsJsonArray("sentences").size();
                sums[3] += lesson.getAsJsonArray("sentences").size();
            }
            part.addProperty("words", sums[0]);
            part.addProperty("allwords", sums[1]);
            part.addProperty("sentences", sums[2]);
            part.addProperty("allsentences", sums[3]);
            part.addProperty("phonics", cur);
            part.addProperty("allphonics", lv.getAsJsonArray("lessons").size());
            data.add(typ, part);
        }
        JsonObject clockin = new JsonObject();
        clockin.addProperty("totalprogress", c.store.studyDays.getOrDefault(bid, new java.util.TreeMap<>()).size());
        data.add("clockin", clockin);
        c.ok(data);
    }

    /** A lesson's score: the mean of the scores its sub-tasks' progress was posted with, else the lesson's own, else 0. */
    static int score(Store store, String bid, JsonObject lesson) {
        int sum = 0;
        int n = 0;
        for (JsonElement s : lesson.getAsJsonArray("subs")) {
            Integer score = store.scores.get(bid + "/" + s.getAsJsonObject().get("_id").getAsString());
            sum += score == null ? 0 : score;
            n += score == null ? 0 : 1;
        }
        return n > 0 ? sum / n : store.scores.getOrDefault(bid + "/" + lesson.get("_id").getAsString(), 0);
    }

    private void reportDetail(Call c) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement id : levelOf(c.store, c.q("typ"), c.q("bid"), c.q("lv")).getAsJsonArray("lessons")) {
            JsonObject lesson = lesson(c.store, c.q("bid"), id.getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("_id", id.getAsString());
            item.addProperty("ttl", lesson.get("ttl").getAsString());
            item.addProperty("thmb", lesson.get("thmb").getAsString());
            item.addProperty("status", lesson.get("status").getAsString());
            item.addProperty("score", score(c.store, c.q("bid"), lesson));
            JsonObject ext = new JsonObject();
            ext.addProperty("typ", c.q("typ"));
            ext.add("word", lesson.get("words"));
            ext.add("sentence", lesson.get("sentences"));
            item.add("ext", ext);
            list.add(item);
        }
        c.ok(list);
    }
}
