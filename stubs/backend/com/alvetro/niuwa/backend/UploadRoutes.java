/*
 * Stand-in for the app's server and its file storage: upload tokens, uploads (sent by the Qiniu
 * SDK stand-in as POST /upload?key=...&token=... with the file as the body) and the stored files
 * (GET /files/<key>), plus the placeholder page of the LAN game host.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

final class UploadRoutes implements Backend.RouteSet {

    private final Set<String> tokens = new HashSet<>();

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/qiniu/token", c -> {
            c.requireUser();
            if (c.q("key") == null) {
                throw new Backend.Refusal(400, 125, "缺少文件名");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token + "/" + c.q("key"));
            JsonObject data = new JsonObject();
            data.addProperty("tok", token);
            c.ok(data);
        });
        b.on("POST", "/upload", c -> {
            String key = c.q("key");
            if (key == null || !tokens.remove(c.q("token") + "/" + key)) {
                throw new Backend.Refusal(401, 126, "上传凭证无效");
            }
            c.store.uploads.put(key, c.bytes());
            c.store.log("stored upload " + key + " (" + c.bytes().length + " bytes)");
            JsonObject ret = new JsonObject();
            ret.addProperty("key", key);
            ret.addProperty("url", c.store.baseUrl + "/files/" + key);
            c.send(200, ret.toString());
        });
        b.on("GET", "/files/", c -> {
            byte[] file = c.store.uploads.get(c.exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file == null) {
                throw new Backend.Refusal(404, 404, "no such file");
            }
            c.raw(200, "application/octet-stream", file);
        });
        b.on("GET", "/web-mobile/", c -> c.raw(200, "text/html; charset=utf-8",
                "<html><body>game placeholder</body></html>".getBytes(StandardCharsets.UTF_8)));
    }
}
