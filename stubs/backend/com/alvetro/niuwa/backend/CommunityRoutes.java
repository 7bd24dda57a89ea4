/*
 * Stand-in for the app's server: forum boards, posts, replies, likes and favourites, a user's
 * posts, the discovery lists and the message centre.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class CommunityRoutes implements Backend.RouteSet {

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/forums/boardlist", c -> c.ok(c.store.seedArray("boards")));
        b.on("GET", "/api/forums/boards", this::board);
        b.on("GET", "/api/forums/advposts", this::thread);
        b.on("PUT", "/api/forums/posts", this::newPost);
        b.on("PUT", "/api/forums/reply", this::reply);
        b.on("DELETE", "/api/forums/posts", this::deletePost);
        b.on("PUT", "/api/forums/love", c -> mark(c, "loves"));
        b.on("PUT", "/api/forums/fav", this::favPost);
        b.on("GET", "/api/users/posts", this::userPosts);
        b.on("GET", "/api/discover", this::daily);
        b.on("GET", "/api/discover/channellist", this::subjects);
        b.on("GET", "/api/discover/channel", c -> c.ok(c.qInt("page", 0) > 0 ? new JsonArray()
                : posts(c, c.q("channel") == null ? null : c.qInt("channel", 0), c.q("uid"))));
        b.on("GET", "/api/notifications", this::messages);
    }

    private static String text(JsonObject post) {
        return post.has("content") ? post.get("content").getAsString() : "";
    }

    /**
     * The body the post's page renders: its text as a text-content paragraph with a font size, then
     * each of its (square) pictures inside a jlgl://image link that opens it in the viewer.
     */
    private static String html(JsonObject post, JsonArray pictures) {
        StringBuilder html = new StringBuilder("<p class=\"text-content\" style=\"font-size:16px;margin:0 12px\">")
                .append(text(post).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>");
        for (JsonElement p : pictures) {
            String url = p.getAsString().replace("&", "&amp;").replace("\"", "&quot;");
            try {
                html.append("<a href=\"jlgl://image?url=").append(java.net.URLEncoder.encode(p.getAsString(), "UTF-8"))
                        .append("\"><img src=\"").append(url).append("\" width=\"64\" height=\"64\"/></a>");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return html.toString();
    }

    /** A post or reply as the app reads it (res and meta parts); flr 0 is the post itself. */
    static JsonObject forum(Call c, JsonObject post, int flr) {
        Store.Account me = c.user();
        String uid = me == null ? "" : me.id;
        JsonObject res = new JsonObject();
        res.addProperty("ttl", post.has("ttl") ? post.get("ttl").getAsString() : "");
        res.addProperty("abst", text(post));
        JsonArray thmb = post.has("thmb") ? post.getAsJsonArray("thmb") : new JsonArray();
        res.addProperty("html", html(post, thmb));
        res.addProperty("thmb", thmb.size() > 0 ? thmb.get(0).getAsString() : "");
        res.addProperty("nick", post.get("nick").getAsString());
        res.addProperty("ava", post.has("ava") ? post.get("ava").getAsString() : "");
        res.addProperty("tag", post.has("tag") ? post.get("tag").getAsString() : "");
        String when = Store.iso(post.get("ts").getAsLong());
        res.addProperty("cts", when);
        res.addProperty("rts", when);
        res.addProperty("sortts", String.valueOf(post.get("ts").getAsLong()));
        res.addProperty("flr", flr);
        res.addProperty("rply", post.has("replies") ? post.getAsJsonArray("replies").size() : 0);
        res.addProperty("rootuid", post.get("uid").getAsString());
        if (flr == 0) {
            res.addProperty("tgt", "jlgl://forum?pid=" + post.get("_id").getAsString() + "&flr=0");
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("boid", post.has("boid") ? post.get("boid").getAsInt() : 0);
        meta.addProperty("uid", post.get("uid").getAsString());
        JsonArray loves = post.has("loves") ? post.getAsJsonArray("loves") : new JsonArray();
        meta.addProperty("zancnt", loves.size());
        meta.addProperty("zan", loves.contains(new com.google.gson.JsonPrimitive(uid)));
        meta.addProperty("fav", c.store.favs(uid, "forum").contains(post.get("_id").getAsString()));
        meta.addProperty("top", post.has("top") && post.get("top").getAsBoolean());
        meta.addProperty("sel", post.has("sel") && post.get("sel").getAsBoolean());
        meta.addProperty("vcnt", c.store.plays.getOrDefault(post.get("_id").getAsString(), 0));
        meta.addProperty("lock", false);
        meta.addProperty("del", false);
        JsonObject forum = new JsonObject();
        forum.addProperty("_id", post.get("_id").getAsString());
        forum.add("res", res);
        forum.add("meta", meta);
        return forum;
    }

    private static JsonObject post(Call c, String id) {
        for (JsonObject p : c.store.posts) {
            if (p.get("_id").getAsString().equals(id)) {
                return p;
            }
        }
        throw new Backend.Refusal(404, 404, "帖子不存在");
    }

    /** Posts, pinned first then newest first, older than the ts cursor, of one board or author (all when null). */
    private static JsonArray posts(Call c, Integer boid, String uid) {
        long before = c.q("ts") == null ? Long.MAX_VALUE : (long) Double.parseDouble(c.q("ts"));
        List<JsonObject> list = new ArrayList<>(c.store.posts);
        list.sort((a, b) -> {
            int top = Boolean.compare(b.get("top").getAsBoolean(), a.get("top").getAsBoolean());
            return top != 0 ? top : Long.compare(b.get("ts").getAsLong(), a.get("ts").getAsLong());
        });
        JsonArray out = new JsonArray();
        for (JsonObject p : list) {
            if ((boid == null || boid == p.get("boid").getAsInt()) && p.get("ts").getAsLong() < before
                    && (uid == null || uid.equals(p.get("uid").getAsString()))) {
                out.add(forum(c, p, 0));
            }
        }
        return out;
    }

    private void board(Call c) throws IOException {
        c.ok(posts(c, c.q("boid") == null ? null : c.qInt("boid", 0), c.q("uid")));
    }

    private void userPosts(Call c) throws IOException {
        // Without a uid the list is the signed-in user's own.
        c.ok(posts(c, null, c.q("uid") == null ? c.requireUser().id : c.q("uid")));
    }

    /** A thread's posts carry their tag as a list of tag pictures (empty when the post has none). */
    private static JsonObject tagList(JsonObject forum) {
        JsonObject res = forum.getAsJsonObject("res");
        String tag = res.get("tag").getAsString();
        JsonArray tags = new JsonArray();
        if (!tag.isEmpty()) {
            tags.add(tag);
        }
        res.add("tag", tags);
        return forum;
    }

    /** The post (root) and its replies from floor flr on. */
    private void thread(Call c) throws IOException {
        JsonObject post = post(c, c.q("_id"));
        c.store.plays.merge(post.get("_id").getAsString(), 1, Integer::sum);
        // From floor flr on (descending: down from it, -1 the last), the floor itself unless inclusive=0.
        boolean desc = "desc".equals(c.q("sort"));
        int flr = c.qInt("flr", 1);
        int skip = c.qInt("inclusive", 1) == 0 ? 1 : 0;
        JsonArray replies = new JsonArray();
        JsonArray all = post.getAsJsonArray("replies");
        for (int i = 0; i < all.size(); i++) {
            if (desc ? flr < 0 || i + 1 <= flr - skip : i + 1 >= flr + skip) {
                replies.add(tagList(forum(c, all.get(i).getAsJsonObject(), i + 1)));
            }
        }
        if (desc) {
            JsonArray reversed = new JsonArray();
            for (int i = replies.size() - 1; i >= 0; i--) {
                reversed.add(replies.get(i));
            }
            replies = reversed;
        }
        JsonObject data = new JsonObject();
        data.add("root", tagList(forum(c, post, 0)));
        data.add("posts", replies);
        c.ok(data);
    }

    /** The text of a post body: its res.content text sections, pictures as their URLs. */
    private static void fill(JsonObject entry, JsonObject body, Store.Account author) {
        JsonObject res = body.has("res") ? body.getAsJsonObject("res") : new JsonObject();
        StringBuilder text = new StringBuilder();
        JsonArray thmb = new JsonArray();
        if (res.has("content") && res.getAsJsonObject("content").has("sct")) {
            for (JsonElement s : res.getAsJsonObject("content").getAsJsonArray("sct")) {
                JsonObject sct = s.getAsJsonObject();
                String data = sct.has("data") ? sct.get("data").getAsString() : "";
                if ("img-over".equals(sct.get("typ").getAsString())) {
                    thmb.add(data.replace("JLImage://", ""));
                } else if ("text-content".equals(sct.get("typ").getAsString())) {
                    text.append(data);
                }
            }
        }
        entry.addProperty("ttl", res.has("ttl") && !res.get("ttl").isJsonNull() ? res.get("ttl").getAsString() : "");
        entry.addProperty("content", text.toString());
        entry.add("thmb", thmb);
        entry.addProperty("uid", author.id);
        entry.addProperty("nick", author.nick == null ? "" : author.nick);
        entry.addProperty("ava", author.ava == null ? "" : author.ava);
        entry.addProperty("ts", System.currentTimeMillis());
        entry.addProperty("top", false);
        entry.addProperty("sel", false);
        entry.add("replies", new JsonArray());
        entry.add("loves", new JsonArray());
    }

    private void newPost(Call c) throws IOException {
        Store.Account me = c.requireUser();
        JsonObject post = new JsonObject();
        post.addProperty("_id", c.store.newId("p"));
        JsonObject meta = c.body().has("meta") ? c.body().getAsJsonObject("meta") : new JsonObject();
        post.addProperty("boid", meta.has("boid") ? meta.get("boid").getAsInt() : 1);
        fill(post, c.body(), me);
        if (post.get("content").getAsString().isEmpty() && post.get("ttl").getAsString().isEmpty()) {
            throw new Backend.Refusal(400, 123, "内容不能为空");
        }
        c.store.posts.add(post);
        c.ok(forum(c, post, 0));
    }

    private void reply(Call c) throws IOException {
        Store.Account me = c.requireUser();
        JsonObject meta = c.body().has("meta") ? c.body().getAsJsonObject("meta") : new JsonObject();
        JsonObject post = post(c, meta.has("rid") ? meta.get("rid").getAsString() : null);
        JsonObject reply = new JsonObject();
        reply.addProperty("_id", c.store.newId("r"));
        reply.addProperty("boid", post.get("boid").getAsInt());
        fill(reply, c.body(), me);
        if (reply.get("content").getAsString().isEmpty() && reply.getAsJsonArray("thmb").size() == 0) {
            throw new Backend.Refusal(400, 123, "内容不能为空");
        }
        post.getAsJsonArray("replies").add(reply);
        c.ok(forum(c, reply, post.getAsJsonArray("replies").size()));
    }

    private void deletePost(Call c) throws IOException {
        Store.Account me = c.requireUser();
        JsonObject post = post(c, c.q("_id"));
        if (!me.id.equals(post.get("uid").getAsString())) {
            throw new Backend.Refusal(403, 124, "只能删除自己的帖子");
        }
        c.store.posts.remove(post);
        c.ok();
    }

    /** {_id}: toggles the user's like of a post. */
    private void mark(Call c, String list) throws IOException {
        Store.Account me = c.requireUser();
        JsonArray marks = post(c, c.b("_id")).getAsJsonArray(list);
        com.google.gson.JsonPrimitive uid = new com.google.gson.JsonPrimitive(me.id);
        if (!marks.remove(uid)) {
            marks.add(uid);
        }
        c.ok();
    }

    /** {_id}: toggles the post among the user's favourites. */
    private void favPost(Call c) throws IOException {
        Store.Account me = c.requireUser();
        String id = post(c, c.b("_id")).get("_id").getAsString();
        if (!c.store.favs(me.id, "forum").remove(id)) {
            c.store.favs(me.id, "forum").add(id);
        }
        c.ok();
    }

    private void daily(Call c) throws IOException {
        JsonObject data = new JsonObject();
        data.add("banner", c.store.seed.getAsJsonObject("home").getAsJsonObject("courselist").getAsJsonArray("banner").deepCopy());
        // the daily list reads the banner's link as url
        for (JsonElement e : data.getAsJsonArray("banner")) {
            e.getAsJsonObject().add("url", e.getAsJsonObject().get("tgt"));
        }
        data.add("posts", posts(c, null, c.q("uid")));
        c.ok(data);
    }

    /** The hot subjects: one per board, titled with its name and number of posts, in its icon and colour. */
    private void subjects(Call c) throws IOException {
        JsonArray list = new JsonArray();
        if (c.qInt("page", 0) == 0) {
            for (JsonElement e : c.store.seedArray("boards")) {
                JsonObject board = e.getAsJsonObject();
                JsonObject subject = new JsonObject();
                subject.addProperty("channel", board.get("boid").getAsString());
                subject.addProperty("title", board.get("ttl").getAsString());
                int n = posts(c, board.get("boid").getAsInt(), null).size();
                subject.addProperty("outtitle", board.get("ttl").getAsString() + " (" + n + (n == 1 ? " post)" : " posts)"));
                subject.addProperty("icon", board.get("icon").getAsString());
                subject.addProperty("color", board.get("color").getAsString());
                list.add(subject);
            }
        }
        c.ok(list);
    }

    /**
     * The message centre: a page of messages, newest first, after the one the cursor (_id) names
     * ("0": the newest page); each with its sender (from), content (res) and state (meta: new until
     * the account has been sent it once).
     */
    private void messages(Call c) throws IOException {
        Store.Account me = c.user();
        List<JsonObject> all = new ArrayList<>();
        c.store.seedArray("notifications").forEach(e -> all.add(e.getAsJsonObject()));
        all.sort((a, b) -> Long.compare(b.get("ts").getAsLong(), a.get("ts").getAsLong()));
        int after = 0;
        for (int i = 0; i < all.size(); i++) {
            after = all.get(i).get("_id").getAsString().equals(c.q("_id")) ? i + 1 : after;
        }
        JsonArray list = new JsonArray();
        for (JsonObject seed : all.subList(after, Math.min(all.size(), after + 2))) {
            JsonObject from = new JsonObject();
            from.addProperty("_id", "staff");
            from.addProperty("nick", "Niuwa");
            JsonObject ctx = new JsonObject();
            ctx.addProperty("typ", "text");
            ctx.addProperty("data", seed.get("content").getAsString());
            JsonObject res = new JsonObject();
            res.addProperty("ttl", seed.get("ttl").getAsString());
            res.addProperty("tgt", seed.get("tgt").getAsString());
            res.addProperty("cts", Store.iso(seed.get("ts").getAsLong()));
            res.add("ctx", ctx);
            JsonObject meta = new JsonObject();
            meta.addProperty("isNew", me != null && me.messagesSent.add(seed.get("_id").getAsString()));
            JsonObject message = new JsonObject();
            message.addProperty("_id", seed.get("_id").getAsString());
            message.add("from", from);
            message.add("res", res);
            message.add("meta", meta);
            list.add(message);
        }
        c.ok(list);
    }
}
