/*
 * Stand-in for the app's server: album lessons (the album list, an album, its lessons and their
 * reports), built from the seed's albums and lessons and the baby's stored progress.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Set;

final class AlbumRoutes implements Backend.RouteSet {

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/sc/album/list", this::list);
        b.on("GET", "/api/sc/album", c -> c.ok(album(c, album(c, c.q("albumId")))));
        b.on("GET", "/api/sc/lesson", this::lesson);
        b.on("GET", "/api/sc/lesson/progress", this::report);
    }

    private static JsonObject album(Call c, String id) {
        JsonObject a = id == null ? null : c.store.find("albums", "_id", id);
        if (a == null) {
            throw new Backend.Refusal(404, 404, "专辑不存在");
        }
        return a;
    }

    /** Whether the signed-in user owns the album: no item sells its lessons, or a paid order of that item is held. */
    private static boolean owned(Call c, JsonObject album) {
        return ContentRoutes.levelPaid(c.store, c.user(), album);
    }

    /** Ten albums a page, from page 0, with the number of babies who finished a lesson of it. */
    private void list(Call c) throws IOException {
        JsonArray albums = new JsonArray();
        int page = c.qInt("page", 0);
        JsonArray seed = c.store.seedArray("albums");
        for (int i = page * 10; i >= 0 && i < Math.min(seed.size(), (page + 1) * 10); i++) {
            JsonObject a = seed.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("_id", a.get("_id"));
            o.add("ttl", a.get("ttl"));
            o.add("desc", a.get("desc"));
            o.add("thmb", a.getAsJsonObject("appearance").get("icon"));
            int all = a.getAsJsonArray("lessons").size();
            o.addProperty("all", all);
            o.addProperty("has", owned(c, a) ? all : 0);
            int learners = 0;
            for (Store.Account u : c.store.accounts.values()) {
                for (String bid : u.babies.keySet()) {
                    learners += ContentRoutes.done(c.store, bid, a) > 0 ? 1 : 0;
                }
            }
            o.addProperty("completedCnt", learners);
            o.addProperty("target", "jlgl://album-c?albumid=" + a.get("_id").getAsString());
            albums.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("albums", albums);
        c.ok(data);
    }

    /**
     * The Album answer: title, lesson counts (all, and those owned), its lessons (title, and state as the lesson
     * answer gives it: locked unless the album is owned, else completed once each sub lesson is done), colours,
     * introduction and purchase button.
     */
    private static JsonObject album(Call c, JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("id", a.get("_id"));
        o.add("title", a.get("ttl"));
        int all = a.getAsJsonArray("lessons").size();
        o.addProperty("all", all);
        o.addProperty("has", owned(c, a) ? all : 0);
        Set<String> done = c.store.doneBy(c.q("bid"));
        JsonArray lessons = new JsonArray();
        for (JsonElement id : a.getAsJsonArray("lessons")) {
            JsonObject seed = c.store.find("lessons", "_id", id.getAsString());
            boolean completed = true;
            for (JsonElement s : seed.getAsJsonArray("subs")) {
                completed &= done.contains(s.getAsJsonObject().get("_id").getAsString());
            }
            JsonObject l = new JsonObject();
            l.add("id", id);
            l.add("title", seed.get("ttl"));
            l.addProperty("state", !owned(c, a) ? "locked" : completed ? "completed" : "available");
            lessons.add(l);
        }
        o.add("lessons", lessons);
        o.add("appearance", a.get("appearance"));
        o.add("introduction", a.get("introduction"));
        o.add("purchaseButton", a.get("purchaseButton"));
        return o;
    }

    /** A lesson of the album (source = album id): one group of its sub lessons, done ones marked, locked unless the album is owned. */
    private void lesson(Call c) throws IOException {
        String bid = c.q("bid");
        JsonObject a = album(c, c.q("source"));
        String lessonId = c.q("lessonId");
        JsonObject lesson = lessonId == null ? null : c.store.find("lessons", "_id", lessonId);
        if (lesson == null || !a.getAsJsonArray("lessons").toString().contains("\"" + lessonId + "\"")) {
            throw new Backend.Refusal(404, 404, "课程不存在");
        }
        Set<String> done = c.store.doneBy(bid);
        boolean owned = owned(c, a);
        JsonArray subs = new JsonArray();
        boolean current = false;
        for (JsonElement e : lesson.getAsJsonArray("subs")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            String id = s.get("_id").getAsString();
            o.addProperty("id", id);
            o.add("name", s.get("desc"));
            o.add("type", s.get("typ"));
            o.add("thumbnail", s.get("thmb"));
            boolean isDone = done.contains(id);
            o.addProperty("isCompleted", isDone);
            o.addProperty("status", isDone ? "completed" : "available");
            o.addProperty("isLocked", !owned);
            o.addProperty("current", !isDone && !current);
            current |= !isDone;
            JsonObject r = s.getAsJsonObject("resource");
            JsonObject res = new JsonObject();
            res.add("id", r.get("_id"));
            res.add("type", r.get("typ"));
            res.add("packages", r.get("packages"));
            o.add("resource", res);
            subs.add(o);
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", lessonId + "-g1");
        group.add("name", lesson.get("ttl"));
        group.add("desc", lesson.get("desc"));
        group.addProperty("isRequired", true);
        group.add("subs", subs);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject detail = new JsonObject();
        detail.add("title", lesson.get("ttl"));
        detail.add("desc", lesson.get("desc"));
        JsonObject o = new JsonObject();
        o.add("title", lesson.get("ttl"));
        o.add("copyright", a.get("copyright"));
        o.addProperty("hasCurLesson", owned);
        o.addProperty("isCompleted", !current);
        o.add("detail", detail);
        o.add("album", album(c, a));
        o.add("purchaseButton", a.get("purchaseButton"));
        o.add("groupList", groups);
        // a lesson the seed gives a star (the app shows no lesson report for it) carries the star and, for its
        // "More lessons", the album's page; every lesson's "My work" opens the works page
        JsonObject star = lesson.getAsJsonObject("star");
        if (star != null) {
            JsonObject more = new JsonObject();
            more.addProperty("target", "jlgl://album-c?albumid=" + a.get("_id").getAsString());
            JsonObject meta = new JsonObject();
            meta.add("starName", star.get("name"));
            meta.add("starImg", star.get("img"));
            meta.add("moreLesson", more);
            o.add("starMeta", meta);
        }
        JsonObject works = new JsonObject();
        works.addProperty("tgt", "jlgl://mystorybookworks?lessonid=" + lessonId);
        o.add("storybook", works);
        c.ok(o);
    }

    /** The report of a finished sub lesson: its posted score, the lesson's words and sentences, each said once. */
    private void report(Call c) throws IOException {
        String lessonId = c.q("lessonId");
        JsonObject lesson = lessonId == null ? null : c.store.find("lessons", "_id", lessonId);
        if (lesson == null || !c.store.doneBy(c.q("bid")).contains(c.q("subLessonId"))) {
            throw new Backend.Refusal(404, 404, "还没有报告");
        }
        int words = lesson.getAsJsonArray("words").size();
        int sentences = lesson.getAsJsonArray("sentences").size();
        JsonObject o = new JsonObject();
        o.addProperty("score", c.store.scores.getOrDefault(c.q("bid") + "/" + c.q("subLessonId"), 0));
        o.addProperty("word", words);
        o.addProperty("sentence", sentences);
        o.addProperty("oral", words + sentences);
        c.ok(o);
    }
}
