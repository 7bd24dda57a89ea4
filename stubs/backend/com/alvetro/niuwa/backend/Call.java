/*
 * Stand-in for the app's server: one request as the route sees it, and its answer.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Call {

    final HttpExchange exchange;
    final Store store;
    private final Map<String, String> query = new HashMap<>();
    private byte[] rawBody;
    private JsonElement body;

    Call(HttpExchange exchange, Store store) {
        this.exchange = exchange;
        this.store = store;
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (IOException e) {
                    query.put(k, v);
                }
            }
        }
    }

    /** A query parameter, or null. */
    String q(String name) {
        String v = query.get(name);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    int qInt(String name, int fallback) {
        String v = q(name);
        try {
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    byte[] bytes() throws IOException {
        if (rawBody == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            rawBody = out.toByteArray();
        }
        return rawBody;
    }

    /** The JSON body (an empty object when there is none or it is not an object). */
    JsonObject body() throws IOException {
        if (body == null) {
            String text = new String(bytes(), StandardCharsets.UTF_8).trim();
            try {
                body = text.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(text);
            } catch (RuntimeException e) {
                body = JsonNull.INSTANCE;
            }
        }
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** A string field of the JSON body, or null. */
    String b(String name) throws IOException {
        JsonElement e = body().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The signed-in account from the authorization header; null without one; refused when it is stale. */
    Store.Account user() {
        String auth = exchange.getRequestHeaders().getFirst("authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        Store.Account account = colon < 0 ? null : store.accounts.get(pair.substring(0, colon));
        if (account == null || !pair.substring(colon + 1).equals(account.token)) {
            throw new Backend.Refusal(401, 103, "登录已过期，请重新登录");
        }
        // The app names its device in X-App-Params (deviceId=...&deviceType=...): a signed-in device.
        String params = exchange.getRequestHeaders().getFirst("X-App-Params");
        if (params != null && params.startsWith("deviceId=")) {
            int end = params.indexOf('&');
            String device = params.substring("deviceId=".length(), end < 0 ? params.length() : end);
            String name = end < 0 || !params.startsWith("deviceType=", end + 1) ? null : params.substring(end + 12);
            if (!device.isEmpty()) {
                try {
                    account.devices.put(URLDecoder.decode(device, "UTF-8"), name);
                } catch (IOException e) {
                    account.devices.put(device, name);
                }
            }
        }
        return account;
    }

    Store.Account requireUser() {
        Store.Account account = user();
        if (account == null) {
            throw new Backend.Refusal(401, 103, "请先登录");
        }
        return account;
    }

    /** Answers {"code":0,"data":data}, signed. */
    void ok(JsonElement data) throws IOException {
        JsonObject whole = new JsonObject();
        whole.addProperty("code", 0);
        whole.add("data", data == null ? JsonNull.INSTANCE : data);
        send(200, whole.toString());
    }

    void ok() throws IOException {
        ok(null);
    }

    /** Sends a JSON text with its "result" signature header. */
    void send(int status, String json) throws IOException {
        boolean wrong = store.signNextWrongly;
        store.signNextWrongly = false;
        exchange.getResponseHeaders().set("result", Signature.header(wrong ? json + " " : json));
        raw(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    void raw(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, bytes.length == 0 || head ? -1 : bytes.length);
        if (bytes.length > 0 && !head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
