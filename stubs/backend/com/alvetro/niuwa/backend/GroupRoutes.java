/*
 * Stand-in for the app's server: parent groups (create, change, look up, remove a member) and
 * their age channels from stubs/backend/seed.json. The group chat itself is the IM SDK's stand-in.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class GroupRoutes implements Backend.RouteSet {

    private final Map<String, JsonObject> groups = new LinkedHashMap<>();

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/groups/agechannels", c -> c.ok(c.store.seedArray("groupAges")));
        b.on("PUT", "/api/groups", this::create);
        b.on("PATCH", "/api/groups", this::modify);
        b.on("GET", "/api/groups", c -> c.ok(answer(c, group(c, c.q("_id")))));
        b.on("POST", "/api/groups/members/remove", this::removeMember);
        b.on("GET", "/api/groups/search", this::search);
    }

    private JsonObject group(Call c, String id) {
        JsonObject group = id == null ? null : groups.get(id);
        if (group == null) {
            throw new Backend.Refusal(404, 404, "群组不存在");
        }
        return group;
    }

    /** The group as the app reads it (GroupInfoTemplate.GroupData). */
    private static JsonObject answer(Call c, JsonObject group) {
        JsonObject data = group.deepCopy();
        // the members as the app reads them (GroupMemberTemplate)
        JsonArray members = new JsonArray();
        for (JsonElement uid : group.getAsJsonArray("members")) {
            Store.Account a = c.store.accounts.get(uid.getAsString());
            JsonObject member = new JsonObject();
            member.addProperty("_id", uid.getAsString());
            member.addProperty("nick", a == null ? "" : a.nick);
            member.addProperty("ava", a == null ? "" : a.ava);
            member.addProperty("city", a == null ? "" : a.city);
            members.add(member);
        }
        data.add("members", members);
        data.addProperty("memberscount", group.getAsJsonArray("members").size());
        data.addProperty("full", group.getAsJsonArray("members").size() >= group.get("max").getAsInt());
        Store.Account owner = c.store.accounts.get(group.get("uid").getAsString());
        if (owner != null) {
            JsonObject o = owner.json(c.store);
            o.remove("tok");
            o.remove("access_token");
            data.add("owner", o);
        }
        return data;
    }

    private static void fill(Call c, JsonObject group) throws IOException {
        for (String field : new String[] {"title", "desc", "ava"}) {
            if (c.b(field) != null) {
                group.addProperty(field, c.b(field));
            }
        }
        if (c.b("agech") != null) {
            JsonObject age = c.store.find("groupAges", "channel", c.b("agech"));
            if (age == null) {
                throw new Backend.Refusal(400, 131, "没有这个年龄段");
            }
            group.addProperty("agech", c.b("agech"));
            group.addProperty("minage", age.get("minage").getAsInt());
            group.addProperty("maxage", age.get("maxage").getAsInt());
            group.add("age", age.deepCopy());
        }
    }

    private void create(Call c) throws IOException {
        Store.Account me = c.requireUser();
        if (c.b("title") == null) {
            throw new Backend.Refusal(400, 132, "请输入群名称");
        }
        JsonObject group = new JsonObject();
        String id = c.store.newId("g");
        group.addProperty("_id", id);
        group.addProperty("uid", me.id);
        group.addProperty("max", c.b("max") == null || "0".equals(c.b("max")) ? 500 : (int) Double.parseDouble(c.b("max")));
        group.addProperty("verifycode", false);
        group.addProperty("cts", Store.iso(System.currentTimeMillis()));
        JsonArray members = new JsonArray();
        members.add(me.id);
        group.add("members", members);
        fill(c, group);
        groups.put(id, group);
        c.ok(answer(c, group));
    }

    private void modify(Call c) throws IOException {
        Store.Account me = c.requireUser();
        JsonObject group = group(c, c.b("_id"));
        if (!me.id.equals(group.get("uid").getAsString())) {
            throw new Backend.Refusal(403, 133, "只有群主可以修改");
        }
        fill(c, group);
        group.addProperty("verifycode", "true".equals(c.b("verifycode")));
        c.ok(answer(c, group));
    }

    /** The groups whose title holds the key, a page after the _id cursor. */
    private void search(Call c) throws IOException {
        String key = c.q("key") == null ? "" : c.q("key").toLowerCase();
        JsonArray hits = new JsonArray();
        for (JsonObject group : groups.values()) {
            if (group.has("title") && group.get("title").getAsString().toLowerCase().contains(key)) {
                hits.add(answer(c, group));
            }
        }
        c.ok(MediaRoutes.after(hits, c.q("_id")));
    }

    private void removeMember(Call c) throws IOException {
        Store.Account me = c.requireUser();
        JsonObject group = group(c, c.b("_id"));
        if (!me.id.equals(group.get("uid").getAsString())) {
            throw new Backend.Refusal(403, 133, "只有群主可以移除成员");
        }
        JsonArray members = group.getAsJsonArray("members");
        for (JsonElement m : members) {
            if (m.getAsString().equals(c.b("uid"))) {
                members.remove(m);
                break;
            }
        }
        c.ok();
    }
}
