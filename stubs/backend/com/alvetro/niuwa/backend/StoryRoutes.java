/*
 * Stand-in for the app's server: a story book in the reader's own shape, and the story-lesson
 * course (its lessons unpaid until the user holds a paid order of the course's item, which only a
 * test can make, then locked until the code printed in the lesson's book is scanned). Not the
 * real service.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Set;

final class StoryRoutes implements Backend.RouteSet {

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/storylesson/entry", this::entry);
        b.on("POST", "/api/storylesson/scan", this::scan);
        b.on("GET", "/api/stories", this::story);
    }

    /** {_id}: the seed story as the reader reads it: a cover, then one page per seed page. */
    private void story(Call c) throws IOException {
        JsonObject seed = c.store.find("stories", "_id", String.valueOf(c.q("_id")));
        if (seed == null) {
            throw new Backend.Refusal(404, 404, "没有这本书");
        }
        JsonArray seedPages = seed.getAsJsonArray("pages");
        JsonObject story = new JsonObject();
        story.addProperty("_id", seed.get("_id").getAsString());
        story.addProperty("title", seed.get("ttl").getAsString());
        story.addProperty("level", seed.get("level").getAsString());
        story.addProperty("length", seedPages.size() + " pages");
        story.addProperty("author", seed.get("author").getAsString());
        story.addProperty("illustrator", seed.get("illustrator").getAsString());
        JsonObject cover = new JsonObject();
        cover.addProperty("image", seed.get("img").getAsString());
        story.add("cover", cover);
        JsonArray pages = new JsonArray();
        for (int i = 0; i < seedPages.size(); i++) {
            JsonObject seedPage = seedPages.get(i).getAsJsonObject();
            JsonObject page = new JsonObject();
            page.addProperty("_id", seed.get("_id").getAsString() + "-p" + (i + 1));
            page.addProperty("background", seedPage.get("img").getAsString());
            page.addProperty("voice", seedPage.get("audio").getAsString());
            page.addProperty("text", seedPage.get("text").getAsString());
            page.addProperty("chinese", seedPage.has("chinese") ? seedPage.get("chinese").getAsString() : "");
            pages.add(page);
        }
        story.add("pages", pages);
        c.ok(story);
    }

    /** The books unlocked for the signed-in user (or the anonymous user). */
    private static Set<String> unlocked(Call c) {
        Store.Account a = c.user();
        return c.store.favs(a == null ? "anonymous" : a.id, "storylesson");
    }

    /** Whether the signed-in user holds a paid order of the story-lesson course's item. */
    private static boolean paid(Call c) {
        return c.store.paid(c.user(), c.store.seed.getAsJsonObject("storyLessons").get("itemid").getAsString());
    }

    /** {cat, lessons}: a lesson is "rmb" until the course is paid, then "lock" until its book's code was scanned, then "done". */
    private void entry(Call c) throws IOException {
        JsonObject seed = c.store.seed.getAsJsonObject("storyLessons");
        Set<String> open = unlocked(c);
        boolean paid = paid(c);
        JsonArray lessons = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("lessons")) {
            JsonObject lesson = e.getAsJsonObject().deepCopy();
            lesson.remove("isbn");
            lesson.addProperty("status", !paid ? "rmb" : open.contains(lesson.get("_id").getAsString()) ? "done" : "lock");
            lessons.add(lesson);
        }
        JsonObject data = new JsonObject();
        data.add("cat", seed.get("cat"));
        data.add("lessons", lessons);
        c.ok(data);
    }

    /** {bid, lid, isbn}: unlocks the lesson of a paid course when the code is the one printed in its book. */
    private void scan(Call c) throws IOException {
        JsonObject lesson = null;
        for (JsonElement e : c.store.seed.getAsJsonObject("storyLessons").getAsJsonArray("lessons")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(c.b("lid"))) {
                lesson = e.getAsJsonObject();
            }
        }
        if (lesson == null) {
            throw new Backend.Refusal(404, 404, "没有这节课");
        }
        if (!paid(c)) {
            throw new Backend.Refusal(403, 403, "请先购买课程");
        }
        if (!lesson.get("isbn").getAsString().equals(c.b("isbn"))) {
            throw new Backend.Refusal(400, 120, "这本书的码不对");
        }
        unlocked(c).add(lesson.get("_id").getAsString());
        c.ok();
    }
}
