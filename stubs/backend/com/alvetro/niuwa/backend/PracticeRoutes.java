/*
 * Stand-in for the app's server: the practice content of a course (speaking cards, handwriting,
 * matching game, interactive lesson, games, picture books, recorded works), built from the words
 * of the seed's courses, and the super roadmap's level switch.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class PracticeRoutes implements Backend.RouteSet {

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/speak", this::speakCards);
        b.on("GET", "/api/speak/card", this::speakCards);
        b.on("GET", "/api/pronounce", this::speakCards);
        b.on("GET", "/api/write", c -> {
            JsonObject data = new JsonObject();
            // the handwriting page of the exercise's first word, loaded by the app's web view
            String word = words(c, c.q("rid")).get(0).getAsJsonObject().get("word").getAsString();
            data.addProperty("target", c.store.baseUrl + "/media/write-" + word + ".html");
            c.ok(data);
        });
        b.on("GET", "/api/exam", this::matchGame);
        b.on("GET", "/api/interaction", this::interaction);
        for (String path : new String[] {"/api/game", "/api/game/native", "/api/guavatar/package"}) {
            b.on("GET", path, this::game);
        }
        b.on("GET", "/api/lesson/achievement/storybook", c -> {
            JsonArray works = new JsonArray();
            if (c.qInt("page", 0) == 0) {
                c.store.works.getOrDefault(String.valueOf(c.q("bid")), new java.util.ArrayList<>()).forEach(works::add);
            }
            c.ok(works);
        });
        b.on("GET", "/api/lesson/reviews", this::review);
    }

    /**
     * The cards of the course a practice resource belongs to ("<course>-s", "fc-<course>", ...);
     * refused, as the set's flash cards are, while that course or lesson is not open.
     */
    private static JsonArray words(Call c, String rid) {
        JsonObject set = cardSet(c.store, rid);
        MediaRoutes.requireOpen(c, set.get("rid").getAsString().substring("fc-".length()));
        return set.getAsJsonArray("cards");
    }

    /** The set of cards ("fc-<course>") of the course a practice resource belongs to. */
    private static JsonObject cardSet(Store store, String rid) {
        for (JsonElement e : store.seedArray("flashcards")) {
            JsonObject set = e.getAsJsonObject();
            String course = set.get("rid").getAsString().substring("fc-".length());
            if (rid != null && (rid.equals(set.get("rid").getAsString()) || rid.startsWith(course))) {
                return set;
            }
        }
        throw new Backend.Refusal(404, 404, "没有这个练习");
    }

    /** The score the app posted for the sub-task (of a unit's course or a lesson) that practises resource rid. */
    private static int postedScore(Call c, String rid) {
        List<JsonElement> holders = new ArrayList<>();
        c.store.seedArray("lessons").forEach(holders::add);
        for (JsonElement u : c.store.seedArray("units")) {
            u.getAsJsonObject().getAsJsonArray("courses").forEach(holders::add);
        }
        for (JsonElement h : holders) {
            for (JsonElement s : h.getAsJsonObject().getAsJsonArray("subs")) {
                JsonObject res = s.getAsJsonObject().getAsJsonObject("resource");
                if (res != null && res.get("_id").getAsString().equals(rid)) {
                    return c.store.scores.getOrDefault(c.q("bid") + "/" + s.getAsJsonObject().get("_id").getAsString(), 0);
                }
            }
        }
        return 0;
    }

    /** The cards to say; in video mode each card is a two-second stretch of the exercise's video, in order. */
    private void speakCards(Call c) throws IOException {
        // refused, as the lesson's video is, while the lesson that practises the cards is not open
        for (JsonElement l : c.store.seedArray("lessons")) {
            for (JsonElement s : l.getAsJsonObject().getAsJsonArray("subs")) {
                if (s.getAsJsonObject().getAsJsonObject("resource").get("_id").getAsString().equals(c.q("rid"))) {
                    MediaRoutes.requireOpen(c, l.getAsJsonObject().get("_id").getAsString());
                }
            }
        }
        int score = postedScore(c, c.q("rid"));
        JsonArray takes = postedTakes(c, c.q("rid"));
        JsonArray sentences = new JsonArray();
        for (JsonElement e : words(c, c.q("rid"))) {
            JsonObject card = e.getAsJsonObject();
            JsonObject sentence = card.deepCopy();
            // the baby's take of the card, once the task was posted with one
            if (sentences.size() < takes.size()) {
                sentence.add("audiourl", takes.get(sentences.size()));
            }
            sentence.addProperty("score", score);
            sentence.addProperty("start", sentences.size() * 2000);
            sentence.addProperty("end", sentences.size() * 2000 + 2000);
            sentence.addProperty("et", card.get("word").getAsString());
            sentence.addProperty("ct", card.get("cword").getAsString());
            sentences.add(sentence);
        }
        JsonObject data = new JsonObject();
        data.addProperty("_id", c.q("rid"));
        data.addProperty("videourl", c.store.baseUrl + "/media/" + c.q("rid") + ".mp4");
        data.add("sentences", sentences);
        c.ok(data);
    }

    /** The takes of the baby's latest work recorded in the sub-task that practises resource rid (none when there is none). */
    private static JsonArray postedTakes(Call c, String rid) {
        List<JsonElement> holders = new ArrayList<>();
        c.store.seedArray("lessons").forEach(holders::add);
        for (JsonElement u : c.store.seedArray("units")) {
            u.getAsJsonObject().getAsJsonArray("courses").forEach(holders::add);
        }
        for (JsonObject work : c.store.works.getOrDefault(String.valueOf(c.q("bid")), new ArrayList<>())) {
            for (JsonElement h : holders) {
                for (JsonElement s : h.getAsJsonObject().getAsJsonArray("subs")) {
                    JsonObject res = s.getAsJsonObject().getAsJsonObject("resource");
                    if (res != null && res.get("_id").getAsString().equals(rid)
                            && s.getAsJsonObject().get("_id").getAsString().equals(work.get("sublessonid").getAsString())) {
                        return work.getAsJsonArray("audio");
                    }
                }
            }
        }
        return new JsonArray();
    }

    /** One question per card (its English and Chinese word): pick it among all the course's cards. */
    private void matchGame(Call c) throws IOException {
        JsonArray cards = words(c, c.q("rid"));
        JsonArray questions = new JsonArray();
        for (JsonElement card : cards) {
            JsonObject q = new JsonObject();
            q.add("answers", cards);
            q.add("correct", card);
            q.addProperty("eq", card.getAsJsonObject().get("word").getAsString());
            q.addProperty("cq", card.getAsJsonObject().get("cword").getAsString());
            questions.add(q);
        }
        JsonObject data = new JsonObject();
        data.add("questions", questions);
        c.ok(data);
    }

    /** An interactive lesson of one tap widget per card: tap the card the video names. */
    private void interaction(Call c) throws IOException {
        JsonArray cards = words(c, c.q("_id"));
        JsonObject widgets = new JsonObject();
        JsonObject jumps = new JsonObject();
        for (int i = 0; i < cards.size(); i++) {
            JsonObject card = cards.get(i).getAsJsonObject();
            String id = "w" + (i + 1);
            JsonObject widget = new JsonObject();
            widget.addProperty("type", "tap");
            widget.addProperty("id", id);
            widget.addProperty("widgetType", "tap");
            // clips and pictures are files of the lesson's package (interactFiles), named as the app reads them
            widget.addProperty("videoSrc", card.get("_id").getAsString() + ".mp4");
            widget.addProperty("interactMaxDur", 10000);
            JsonArray items = new JsonArray();
            for (JsonElement e : cards) {
                JsonObject item = new JsonObject();
                item.addProperty("id", e.getAsJsonObject().get("_id").getAsString());
                // the cards side by side across the middle of the video (fractions of its size)
                item.addProperty("X", (items.size() + 0.1f) / cards.size());
                item.addProperty("Y", 0.35f);
                item.addProperty("width", 0.8f / cards.size());
                item.addProperty("height", 0.3f);
                item.addProperty("thumbNormal", e.getAsJsonObject().get("_id").getAsString() + ".png");
                item.addProperty("thumbSelected", e.getAsJsonObject().get("_id").getAsString() + ".png");
                items.add(item);
            }
            widget.add("items", items);
            JsonArray correct = new JsonArray();
            correct.add(card.get("_id").getAsString());
            widget.add("correctAnswers", correct);
            // the tap widget reports the jump id whose item set was picked, "default" for any other
            JsonObject mapping = new JsonObject();
            mapping.add("right", correct);
            widget.add("resultMapping", mapping);
            widget.add("resultSrc", new JsonObject());
            widget.addProperty("resultCount", 1);
            widget.addProperty("resultItemNum", 1);
            widgets.add(id, widget);
            JsonObject jump = new JsonObject();
            jump.addProperty("right", i + 1 < cards.size() ? "w" + (i + 2) : "end");
            jump.addProperty("default", id);
            jump.addProperty("timeout", id);
            jumps.add(id, jump);
        }
        JsonObject data = new JsonObject();
        data.addProperty("_id", c.q("_id"));
        data.addProperty("entry", "w1");
        data.add("packages", new JsonArray());
        data.add("widget_dict", widgets);
        data.add("jump_dict", jumps);
        c.ok(data);
    }

    /** An interactive lesson's package: a small zip the stand-in makes (MediaRoutes' placeholder media). */
    static JsonArray interactPackages(Store store, String rid) {
        JsonArray packages = new JsonArray();
        packages.add(store.baseUrl + "/media/interact-" + rid + ".zip");
        return packages;
    }

    /** The files of an interactive lesson's package: each card's clip and picture. */
    static List<String> interactFiles(Call c, String rid) {
        List<String> files = new ArrayList<>();
        for (JsonElement card : cardSet(c.store, rid).getAsJsonArray("cards")) {
            files.add(card.getAsJsonObject().get("_id").getAsString() + ".mp4");
            files.add(card.getAsJsonObject().get("_id").getAsString() + ".png");
        }
        return files;
    }

    /** A game is a package (an empty placeholder zip) the game engine stand-in opens. */
    private void game(Call c) throws IOException {
        String id = c.q("id") == null ? "guavatar" : c.q("id");
        JsonObject data = new JsonObject();
        data.addProperty("key", id);
        data.addProperty("url", c.store.baseUrl + "/web-mobile/index.html");
        JsonArray packages = new JsonArray();
        packages.add(c.store.baseUrl + "/media/game-" + id + ".zip");
        data.add("packages", packages);
        // the loading tips the game shows while its package downloads
        JsonObject tips = new JsonObject();
        for (String kind : new String[] {"native", "cocos"}) {
            JsonArray list = new JsonArray();
            list.add("Get ready to play " + id + "!");
            tips.add(kind, list);
        }
        data.add("tips", tips);
        c.ok(data);
    }

    /** The review of the MC level the road names ("L1"), picked as the road picks it: its finished lessons, and the first one to review. */
    private void review(Call c) throws IOException {
        JsonObject lv = ContentRoutes.levelOf(c.store, "mc", c.q("bid"), c.q("lv") == null ? null : c.q("lv") + "MC");
        int cur = 0;
        JsonObject first = null;
        for (JsonElement id : lv.getAsJsonArray("lessons")) {
            JsonObject lesson = ContentRoutes.lesson(c.store, c.q("bid"), id.getAsString());
            if ("completed".equals(lesson.get("status").getAsString())) {
                cur++;
                first = first == null ? lesson : first;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("_id", lv.get("lv").getAsString());
        data.addProperty("ttl", lv.get("ttl").getAsString());
        data.addProperty("cur", cur);
        data.addProperty("total", lv.getAsJsonArray("lessons").size());
        if (first != null) {
            JsonObject sub = first.getAsJsonArray("subs").get(0).getAsJsonObject();
            JsonObject review = sub.deepCopy();
            JsonObject lesson = new JsonObject();
            lesson.addProperty("_id", first.get("_id").getAsString());
            lesson.addProperty("ttl", first.get("ttl").getAsString());
            lesson.addProperty("thmb", first.get("thmb").getAsString());
            lesson.add("review", review);
            data.add("lesson", lesson);
        }
        c.ok(data);
    }
}
