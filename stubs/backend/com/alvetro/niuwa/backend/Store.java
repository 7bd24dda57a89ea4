/*
 * Stand-in for the app's server: its state (accounts, babies, codes, progress, favourites, forum,
 * check-ins, orders, uploads) and the content read from stubs/backend/seed.json.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public final class Store {

    final String baseUrl;
    final JsonObject seed;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** Per baby: ids of the lessons, courses and sub-tasks finished. */
    final Map<String, Set<String>> done = new HashMap<>();
    /** Per baby: for each day on which progress was posted, the ids finished that day. */
    final Map<String, TreeMap<LocalDate, Set<String>>> studyDays = new HashMap<>();
    /** Per user: the days checked in. */
    final Map<String, TreeSet<LocalDate>> checkIns = new HashMap<>();
    /** Per user (or baby) and kind ("audio", "video", "forum"): favourite ids in order. */
    final Map<String, Set<String>> favourites = new HashMap<>();
    final Map<String, Integer> plays = new HashMap<>();
    /** Per baby and kind ("bid/audios"): the sum of the dur its play events reported (seconds of audio and video). */
    final Map<String, Integer> durations = new HashMap<>();
    /** Per baby and sub-task ("bid/id"): the mean of the section scores its progress was posted with. */
    final Map<String, Integer> scores = new HashMap<>();
    /** Per baby and road ("bid/mc", "bid/super", "bid/age"): the level or age group it switched to. */
    final Map<String, String> chosen = new HashMap<>();
    /** Per baby: the recorded works (the voice takes a finished task posted with its progress). */
    final Map<String, List<JsonObject>> works = new HashMap<>();
    /** Per baby: the entrance-test reports posted, in order. */
    final List<JsonObject> admissions = new ArrayList<>();
    final List<JsonObject> posts = new ArrayList<>();
    /** The orders placed; only a test may mark one paid. */
    public final List<JsonObject> orders = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Set by a test: the next answer goes out with a signature that does not match its body. */
    public volatile boolean signNextWrongly;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private int serial;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        String file = "stubs/backend/seed.json";
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            seed = new JsonParser().parse(text.replace("{base}", baseUrl)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed data missing: " + file, e);
        }
        for (JsonElement p : seed.getAsJsonArray("posts")) {
            posts.add(p.getAsJsonObject().deepCopy());
        }
    }

    /** The stand-in's log; a verification code is "sent" by writing it here. */
    public void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    public List<String> logLines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    String newId(String prefix) {
        return prefix + Integer.toHexString(++serial) + UUID.randomUUID().toString().substring(0, 8);
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static String today() {
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    /** The server's time format, with milliseconds always written (the app's ISO parsers need them). */
    static String iso(long millis) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .withZone(java.time.ZoneOffset.UTC).format(Instant.ofEpochMilli(millis));
    }

    JsonArray seedArray(String name) {
        return seed.getAsJsonArray(name);
    }

    /** The seed object of the named array whose field key equals value, or null. */
    JsonObject find(String array, String key, String value) {
        for (JsonElement e : seedArray(array)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public Set<String> doneBy(String bid) {
        return done.computeIfAbsent(bid == null ? "" : bid, k -> new LinkedHashSet<>());
    }

    void markDone(String bid, String... ids) {
        Set<String> today = studyDays.computeIfAbsent(bid == null ? "" : bid, k -> new TreeMap<>())
                .computeIfAbsent(LocalDate.now(ZoneOffset.UTC), k -> new LinkedHashSet<>());
        for (String id : ids) {
            if (id != null) {
                doneBy(bid).add(id);
                today.add(id);
            }
        }
    }

    Set<String> favs(String owner, String kind) {
        return favourites.computeIfAbsent(owner + "/" + kind, k -> new LinkedHashSet<>());
    }

    Account byLogin(String field, String value) {
        for (Account a : accounts.values()) {
            if (value != null && value.equals(a.login(field))) {
                return a;
            }
        }
        return null;
    }

    Account newAccount(String typ) {
        Account a = new Account();
        a.id = newId("u");
        a.u = a.id;
        a.typ = typ;
        a.token = UUID.randomUUID().toString();
        a.nick = "";
        // The number the Mine tab shows as the user's ID: accounts are numbered as they are made.
        a.guaid = String.valueOf(100001 + accounts.size());
        accounts.put(a.id, a);
        return a;
    }

    /** Whether the user holds a paid order of the item (only a test marks an order paid). */
    boolean paid(Account user, String itemId) {
        for (JsonObject o : orders) {
            if (user != null && user.id.equals(o.get("uid").getAsString()) && o.get("itemid").getAsString().equals(itemId)
                    && "paid".equals(o.get("status").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The seed items the user holds a paid order of. */
    List<JsonObject> paidItems(Account user) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : seedArray("items")) {
            if (paid(user, e.getAsJsonObject().get("itemid").getAsString())) {
                items.add(e.getAsJsonObject());
            }
        }
        return items;
    }

    /** The seed item that sells the lesson (or the unit course that names it, itemid), or null. */
    JsonObject itemOf(String lessonId) {
        for (JsonElement u : seedArray("units")) {
            for (JsonElement e : u.getAsJsonObject().getAsJsonArray("courses")) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(lessonId) && e.getAsJsonObject().has("itemid")) {
                    return find("items", "itemid", e.getAsJsonObject().get("itemid").getAsString());
                }
            }
        }
        for (JsonElement e : seedArray("items")) {
            if (e.getAsJsonObject().getAsJsonArray("lessons").contains(new JsonPrimitive(lessonId))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Whether the lesson is open to the user: no item sells it, it is free or in a level's trial
     * class, or the user holds a paid order of its item.
     */
    boolean open(Account user, String lessonId) {
        JsonObject item = itemOf(lessonId);
        JsonObject lesson = find("lessons", "_id", lessonId);
        if (item == null || lesson != null && lesson.has("free") && lesson.get("free").getAsBoolean()) {
            return true;
        }
        for (Map.Entry<String, JsonElement> road : seed.getAsJsonObject("levels").entrySet()) {
            for (JsonElement lv : road.getValue().getAsJsonArray()) {
                JsonObject trial = lv.getAsJsonObject().getAsJsonObject("preview");
                if (trial != null && trial.getAsJsonArray("lessons").contains(new JsonPrimitive(lessonId))) {
                    return true;
                }
            }
        }
        return paid(user, item.get("itemid").getAsString());
    }

    /** The account the baby belongs to, or null. */
    Account parentOf(String bid) {
        for (Account a : accounts.values()) {
            if (bid != null && a.babies.containsKey(bid)) {
                return a;
            }
        }
        return null;
    }

    Baby babyOf(Account user, String bid) {
        Baby baby = user == null || bid == null ? null : user.babies.get(bid);
        if (baby == null) {
            throw new Backend.Refusal(404, 404, "没有这个宝宝");
        }
        return baby;
    }

    /** An account of the stand-in. */
    static final class Account {
        String id;
        String guaid;
        String u;
        String token;
        String typ;
        String nick;
        String ava;
        String mobile;
        String email;
        String wechat;
        String pwd;
        String city;
        String bg;
        String desc;
        boolean isNew = true;
        /** The delivery address: name, tel, region, addr, zip, wechatid. */
        final JsonObject address = new JsonObject();
        final Map<String, Baby> babies = new LinkedHashMap<>();
        /** Signed-in devices: id to the name the app gives it (X-App-Params deviceType), null when none came. */
        final Map<String, String> devices = new LinkedHashMap<>();
        /** WeChat message scenes subscribed to: scene id to the WeChat openid that subscribed. */
        final Map<String, String> subscriptions = new LinkedHashMap<>();
        /** The messages the message centre has sent this account (a message is new until then). */
        final Set<String> messagesSent = new LinkedHashSet<>();
        /** Devices this account has signed out; three may be. */
        int devicesRemoved;

        String login(String field) {
            switch (field) {
                case "mobile":
                    return mobile;
                case "email":
                    return email;
                default:
                    return wechat;
            }
        }

        /** The user record as the app reads it (UserInfoTemplate.UserData). */
        JsonObject json(Store store) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", id);
            o.addProperty("u", u);
            o.addProperty("guaid", guaid);
            o.addProperty("tok", token);
            o.addProperty("access_token", token);
            o.addProperty("typ", typ);
            o.addProperty("nick", nick);
            o.addProperty("ava", ava);
            o.addProperty("mobile", mobile);
            o.addProperty("city", city);
            o.addProperty("bg", bg);
            o.addProperty("desc", desc);
            o.addProperty("new", isNew);
            o.addProperty("mask", 0);
            o.addProperty("credits", 0);
            o.addProperty("buystatus", !store.paidItems(this).isEmpty());
            for (Map.Entry<String, JsonElement> field : address.entrySet()) {
                o.add(field.getKey(), field.getValue());
            }
            JsonObject bind = new JsonObject();
            bind.addProperty("wechat", wechat != null);
            bind.addProperty("mobile", mobile != null);
            o.add("bind", bind);
            // no membership object: the stand-in sells no membership, and the app counts any status as one
            JsonObject forum = new JsonObject();
            int threads = 0;
            int replies = 0;
            for (JsonObject p : store.posts) {
                if (id.equals(p.get("uid").getAsString())) {
                    threads++;
                }
                for (JsonElement r : p.getAsJsonArray("replies")) {
                    if (id.equals(r.getAsJsonObject().get("uid").getAsString())) {
                        replies++;
                    }
                }
            }
            forum.addProperty("thread", threads);
            forum.addProperty("reply", replies);
            forum.addProperty("fav", store.favs(id, "forum").size());
            o.add("forum", forum);
            JsonArray b = new JsonArray();
            JsonObject map = new JsonObject();
            for (Baby baby : babies.values()) {
                b.add(baby.json());
                map.add(baby.id, baby.json());
            }
            o.add("b", b);
            o.add("babies", map);
            return o;
        }
    }

    /** A baby of an account. */
    static final class Baby {
        String id;
        String prt;
        String nick;
        String bd;
        String gender;
        String ava;

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("_id", id);
            o.addProperty("prt", prt);
            o.addProperty("nick", nick);
            o.addProperty("bd", bd);
            o.addProperty("gender", gender);
            o.addProperty("ava", ava);
            return o;
        }
    }
}
