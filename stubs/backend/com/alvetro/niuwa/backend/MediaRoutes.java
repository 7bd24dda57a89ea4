/*
 * Stand-in for the app's server: audio and video channels and items, favourites, flash cards,
 * story books, search, and the media files it makes (pictures, silent sound, songs' LRC lyrics, blank
 * videos, packages (an interactive lesson's with its clips and pictures), blank pages).
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class MediaRoutes implements Backend.RouteSet {

    /** The channel id the app asks for to get its favourites. */
    static final String FAVOURITES = "1000";

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/audios/channel", c -> c.ok(channels(c, "audio")));
        b.on("GET", "/api/videos/channel", c -> c.ok(channels(c, "video")));
        b.on("GET", "/api/audios", c -> items(c, "audio"));
        b.on("GET", "/api/audios/anonymous", c -> items(c, "audio"));
        b.on("GET", "/api/audios/list", c -> items(c, "audio"));
        b.on("GET", "/api/videos", this::nextVideo);
        b.on("GET", "/api/videos/anonymous", this::nextVideo);
        b.on("GET", "/api/videos/list", c -> items(c, "video"));
        b.on("PUT", "/api/audios/fav", c -> fav(c, "audio", true));
        b.on("PUT", "/api/audios/unfav", c -> fav(c, "audio", false));
        b.on("PUT", "/api/videos/fav", c -> fav(c, "video", true));
        b.on("PUT", "/api/videos/unfav", c -> fav(c, "video", false));
        b.on("GET", "/api/flashcards/anonymous", this::flashCards);
        b.on("GET", "/api/flashcards/channel", this::flashCardChannels);
        b.on("GET", "/api/stories/list", this::shelf);
        for (String type : new String[] {"audios", "videos", "forums"}) {
            b.on("GET", "/api/" + type + "/search", c -> search(c, type));
        }
        b.on("GET", "/media/", this::media);
    }

    private static String seedName(String kind) {
        return "audio".equals(kind) ? "audioChannels" : "videoChannels";
    }

    /** The owner of favourites: the baby when given, else the signed-in user. */
    private static String owner(Call c, String bid) {
        if (bid != null) {
            return bid;
        }
        Store.Account a = c.user();
        return a == null ? "anonymous" : a.id;
    }

    private static JsonObject item(Call c, String kind, JsonObject channel, JsonObject seed, Set<String> favs) {
        JsonObject item = new JsonObject();
        String id = seed.get("_id").getAsString();
        item.addProperty("_id", id);
        item.addProperty("channel", channel.get("_id").getAsString());
        item.addProperty("channel_name", channel.get("ttl").getAsString());
        JsonObject res = new JsonObject();
        res.addProperty("url", seed.get("url").getAsString());
        // the audio player plays res.link, the video player tries res.links in turn
        res.addProperty("link", seed.get("url").getAsString());
        JsonArray links = new JsonArray();
        links.add(seed.get("url").getAsString());
        res.add("links", links);
        // a song with lyrics names its LRC file, which /media/ serves from the seed
        res.addProperty("lrc", seed.has("lrc") ? c.store.baseUrl + "/media/" + id + ".lrc" : "");
        JsonArray resList = new JsonArray();
        resList.add(res);
        item.add("res", resList);
        JsonObject meta = new JsonObject();
        meta.addProperty("ttl", seed.get("ttl").getAsString());
        meta.addProperty("img", seed.get("thmb").getAsString());
        meta.add("art", seed.get("art"));
        meta.addProperty("album", channel.get("ttl").getAsString());
        meta.addProperty("cat", kind);
        meta.addProperty("fav", favs.contains(id));
        meta.addProperty("vcnt", c.store.plays.getOrDefault(id, 0));
        item.add("meta", meta);
        return item;
    }

    /** The items of a channel (all channels when null; favourites for "1000"). */
    private static JsonArray channelItems(Call c, String kind, String channelId) {
        Set<String> favs = c.store.favs(owner(c, c.q("bid")), kind);
        JsonArray list = new JsonArray();
        for (JsonElement ch : c.store.seedArray(seedName(kind))) {
            JsonObject channel = ch.getAsJsonObject();
            for (JsonElement e : channel.getAsJsonArray("items")) {
                String id = e.getAsJsonObject().get("_id").getAsString();
                if (channelId == null || channelId.equals(channel.get("_id").getAsString())
                        || (FAVOURITES.equals(channelId) && favs.contains(id))) {
                    list.add(item(c, kind, channel, e.getAsJsonObject(), favs));
                }
            }
        }
        return list;
    }

    private static JsonArray channels(Call c, String kind) {
        JsonArray list = new JsonArray();
        for (JsonElement ch : c.store.seedArray(seedName(kind))) {
            JsonObject seed = ch.getAsJsonObject();
            JsonObject channel = new JsonObject();
            channel.addProperty("channel", seed.get("_id").getAsString());
            channel.addProperty("ttl", seed.get("ttl").getAsString());
            channel.addProperty("thmb", seed.get("thmb").getAsString());
            if ("audio".equals(kind)) {
                channel.add("content", channelItems(c, kind, seed.get("_id").getAsString()));
            }
            list.add(channel);
        }
        return list;
    }

    /** With rid: that item (or a lesson's resource of that kind); without: the items of the channel. */
    private void items(Call c, String kind) throws IOException {
        JsonArray list = channelItems(c, kind, c.q("rid") == null ? c.q("channel") : null);
        if (c.q("rid") == null) {
            c.ok(list);
            return;
        }
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(c.q("rid"))) {
                c.ok(e);
                return;
            }
        }
        // a lesson's sub-lesson asks for its resource: the lesson's title, the sub-lesson's picture, the resource's url;
        // refused while the lesson is open neither to the user nor to the baby's parent
        for (JsonElement l : c.store.seedArray("lessons")) {
            for (JsonElement s : l.getAsJsonObject().getAsJsonArray("subs")) {
                JsonObject res = s.getAsJsonObject().getAsJsonObject("resource");
                if (res.get("_id").getAsString().equals(c.q("rid")) && kind.equals(res.get("typ").getAsString())) {
                    String lid = l.getAsJsonObject().get("_id").getAsString();
                    requireOpen(c, lid);
                    JsonObject seed = res.deepCopy();
                    seed.add("url", res.get("tgt"));
                    seed.add("ttl", l.getAsJsonObject().get("ttl"));
                    seed.add("thmb", s.getAsJsonObject().get("thmb"));
                    c.ok(item(c, kind, l.getAsJsonObject(), seed, c.store.favs(owner(c, c.q("bid")), kind)));
                    return;
                }
            }
        }
        throw new Backend.Refusal(404, 404, "没有这个资源");
    }

    /** Refused while the lesson is open neither to the user nor to the baby's parent. */
    static void requireOpen(Call c, String lid) {
        if (!c.store.open(c.user(), lid) && !c.store.open(c.store.parentOf(c.q("bid")), lid)) {
            throw new Backend.Refusal(403, 403, "请先购买课程");
        }
    }

    /** Per owner and channel, the number of videos already handed out. */
    private final Map<String, Integer> videoCursors = new HashMap<>();

    /**
     * With rid: that video, after which the channel goes on; without: the channel's video after the
     * last one this owner asked for or was handed, round the channel.
     */
    private void nextVideo(Call c) throws IOException {
        JsonArray list = channelItems(c, "video", c.q("channel"));
        String key = owner(c, c.q("bid")) + "/" + c.q("channel");
        if (c.q("rid") != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsJsonObject().get("_id").getAsString().equals(c.q("rid"))) {
                    videoCursors.put(key, i + 1);
                }
            }
            items(c, "video");
            return;
        }
        if (list.size() == 0) {
            throw new Backend.Refusal(404, 404, "没有这个频道");
        }
        int served = videoCursors.getOrDefault(key, 0);
        videoCursors.put(key, served + 1);
        c.ok(list.get(served % list.size()));
    }

    /** {_id, bid}: adds or removes a favourite. */
    private void fav(Call c, String kind, boolean add) throws IOException {
        String id = c.b("_id");
        if (id == null) {
            throw new Backend.Refusal(400, 121, "缺少资源");
        }
        Set<String> favs = c.store.favs(owner(c, c.b("bid")), kind);
        if (add) {
            favs.add(id);
        } else {
            favs.remove(id);
        }
        c.ok();
    }

    private void flashCards(Call c) throws IOException {
        JsonObject set = c.store.find("flashcards", "rid", String.valueOf(c.q("rid")));
        if (set == null) {
            throw new Backend.Refusal(404, 404, "没有这组卡片");
        }
        // refused, as its course's videos are, while the course or lesson of the set ("fc-<course>") is not open
        requireOpen(c, set.get("rid").getAsString().substring("fc-".length()));
        c.ok(set);
    }

    private void flashCardChannels(Call c) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : c.store.seedArray("flashcards")) {
            JsonObject set = e.getAsJsonObject();
            JsonObject ch = new JsonObject();
            ch.addProperty("channel", set.get("rid").getAsString());
            ch.addProperty("ttl", set.get("ttl").getAsString());
            ch.addProperty("thmb", set.getAsJsonArray("cards").get(0).getAsJsonObject().get("pic").getAsString());
            list.add(ch);
        }
        c.ok(list);
    }

    private void shelf(Call c) throws IOException {
        JsonArray list = new JsonArray();
        if (c.qInt("page", 0) == 0) {
            for (JsonElement e : c.store.seedArray("stories")) {
                JsonObject story = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("_id", story.get("_id").getAsString());
                item.addProperty("title", story.get("ttl").getAsString());
                item.addProperty("ctitle", story.get("cttl").getAsString());
                item.addProperty("img", story.get("img").getAsString());
                item.addProperty("level", story.get("level").getAsString());
                list.add(item);
            }
        }
        c.ok(list);
    }

    /** The page of two hits after the one the cursor (_id) names, as the message centre pages. */
    static JsonArray after(JsonArray hits, String cursor) {
        int after = 0;
        for (int i = 0; i < hits.size(); i++) {
            after = hits.get(i).getAsJsonObject().get("_id").getAsString().equals(cursor) ? i + 1 : after;
        }
        JsonArray page = new JsonArray();
        for (int i = after; i < Math.min(hits.size(), after + 2); i++) {
            page.add(hits.get(i));
        }
        return page;
    }

    /** The raw JSON list of items whose title holds the key, a page after the _id cursor. */
    private void search(Call c, String type) throws IOException {
        String key = c.q("key") == null ? "" : c.q("key").toLowerCase();
        JsonArray hits = new JsonArray();
        if ("forums".equals(type)) {
            for (JsonObject post : c.store.posts) {
                if (post.get("ttl").getAsString().toLowerCase().contains(key)) {
                    hits.add(CommunityRoutes.forum(c, post, 0));
                }
            }
        } else {
            for (JsonElement e : channelItems(c, "audios".equals(type) ? "audio" : "video", null)) {
                if (e.getAsJsonObject().getAsJsonObject("meta").get("ttl").getAsString().toLowerCase().contains(key)) {
                    hits.add(e);
                }
            }
        }
        c.ok(after(hits, c.q("_id")));
    }

    /** Placeholder media: a solid picture, one second of silence, an empty package (also as an apk), or nothing. */
    private void media(Call c) throws IOException {
        String name = c.exchange.getRequestURI().getPath();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            c.raw(200, "image/png", picture(name));
        } else if (name.endsWith(".mp3") || name.endsWith(".wav")) {
            int samples = 8000;
            ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                    .putShort((short) 8).put("data".getBytes()).putInt(samples);
            for (int i = 0; i < samples; i++) {
                wav.put((byte) 0x80);
            }
            c.raw(200, "audio/wav", wav.array());
        } else if (name.endsWith(".zip") || name.endsWith(".apk")) {
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new java.util.zip.ZipEntry("placeholder.txt"));
            // an interactive lesson's package holds the clips and pictures its lesson names
            String rid = name.substring(name.lastIndexOf('/') + 1, name.length() - ".zip".length());
            if (rid.startsWith("interact-")) {
                for (String file : PracticeRoutes.interactFiles(c, rid.substring("interact-".length()))) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(file));
                    zip.write(file.endsWith(".png") ? picture(file) : new byte[VIDEO_BYTES]);
                }
            }
            zip.close();
            c.raw(200, "application/zip", out.toByteArray());
        } else if (name.endsWith(".lrc")) {
            String id = name.substring(name.lastIndexOf('/') + 1, name.length() - ".lrc".length());
            for (JsonElement ch : c.store.seedArray("audioChannels")) {
                for (JsonElement e : ch.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject song = e.getAsJsonObject();
                    if (song.get("_id").getAsString().equals(id) && song.has("lrc")) {
                        c.raw(200, "text/plain; charset=utf-8", song.get("lrc").getAsString().getBytes("UTF-8"));
                        return;
                    }
                }
            }
            c.raw(404, "text/plain", new byte[0]);
        } else if (name.endsWith(".html")) {
            c.raw(200, "text/html; charset=utf-8", ("<html><body>" + name + " (placeholder page)</body></html>").getBytes("UTF-8"));
        } else if (name.endsWith(".mp4")) {
            // a blank video file, of a size the players take for a whole download (over 1 KB)
            c.raw(200, "video/mp4", new byte[VIDEO_BYTES]);
        } else {
            c.raw(200, "application/octet-stream", new byte[0]);
        }
    }

    /** The size of a placeholder video. */
    private static final int VIDEO_BYTES = 4096;

    /** The colour words a picture may be named for (as card-red.png), each with the colour it shows. */
    private static final String[] COLOURS = {"red", "E53935", "orange", "FB8C00", "yellow", "FDD835", "green", "43A047",
            "blue", "1E88E5", "purple", "8E24AA", "pink", "F48FB1", "brown", "6D4C41", "black", "000000", "white", "FFFFFF"};

    /**
     * A solid 64x64 picture: the colour its name's last word names, else a pale one taken from its name; a button's
     * (named as button-buy.png) is orange and carries its word.
     */
    private static byte[] picture(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.util.regex.Matcher button = java.util.regex.Pattern.compile("button-(\\w+)\\.png$").matcher(name);
        if (button.find()) {
            BufferedImage face = new BufferedImage(112, 80, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = face.createGraphics();
            g.setColor(new Color(0xFB8C00));
            g.fillRect(0, 0, 112, 80);
            g.setColor(Color.WHITE);
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 28));
            String word = Character.toUpperCase(button.group(1).charAt(0)) + button.group(1).substring(1);
            g.drawString(word, (112 - g.getFontMetrics().stringWidth(word)) / 2, 50);
            g.dispose();
            ImageIO.write(face, "png", out);
            return out.toByteArray();
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.95f);
        String word = name.toLowerCase().replaceAll("^.*[-_/]|\\.\\w+$", "");
        for (int i = 0; i < COLOURS.length; i += 2) {
            colour = COLOURS[i].equals(word) ? new Color(Integer.parseInt(COLOURS[i + 1], 16)) : colour;
        }
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
