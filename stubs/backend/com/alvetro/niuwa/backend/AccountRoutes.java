/*
 * Stand-in for the app's server: accounts (guest, phone + verification code + password, WeChat
 * code), tokens, babies, the globe (start-up) data and devices.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class AccountRoutes implements Backend.RouteSet {

    @Override
    public void register(Backend b) {
        b.on("PUT", "/api/users/guest", c -> c.ok(c.store.newAccount("guest").json(c.store)));
        b.on("GET", "/api/users/tokens", this::signIn);
        b.on("GET", "/api/sms", c -> sendCode(c, "SMS", false));
        b.on("GET", "/api/voice/sms", c -> sendCode(c, "voice call", false));
        b.on("GET", "/api/sms/password", c -> sendCode(c, "SMS", true));
        b.on("POST", "/api/sms", this::verifyCode);
        b.on("POST", "/api/sms/password", this::resetPassword);
        b.on("PATCH", "/api/users/password", this::password);
        b.on("GET", "/api/users", this::user);
        b.on("PATCH", "/api/users", this::updateUser);
        b.on("PUT", "/api/babies", this::addBaby);
        b.on("PATCH", "/api/babies", this::updateBaby);
        b.on("DELETE", "/api/babies", this::deleteBaby);
        b.on("POST", "/api/wechat/bind", this::bindWeChat);
        b.on("POST", "/api/wechat/unbind", this::unbindWeChat);
        b.on("POST", "/api/users/guest/upgrade", this::upgrade);
        // One-tap login is a carrier service that is not rebuilt: it is never available here.
        b.on("POST", "/api/shanyan/login", c -> {
            throw new Backend.Refusal(400, 116, "一键登录不可用");
        });
        b.on("GET", "/api/wechat/qrcode", this::qrCode);
        // {openid, sceneid}: the WeChat message scene the user subscribed to, kept with the account
        b.on("POST", "/api/wechat/subscribe/msg", c -> {
            Store.Account a = c.requireUser();
            if (c.b("sceneid") == null) {
                throw new Backend.Refusal(400, 400, "缺少订阅场景");
            }
            a.subscriptions.put(c.b("sceneid"), c.b("openid") == null ? "" : c.b("openid"));
            JsonObject data = new JsonObject();
            data.addProperty("openid", a.subscriptions.get(c.b("sceneid")));
            data.addProperty("sceneid", c.b("sceneid"));
            c.ok(data);
        });
        // Signing in a TV by code is a service that is not rebuilt.
        b.on("GET", "/api/tvlogin/mobile", c -> {
            throw new Backend.Refusal(400, 129, "电视登录不可用");
        });
        b.on("GET", "/api/globe", this::globe);
        b.on("GET", "/api/globe/anonymous", this::globe);
        b.on("GET", "/api/users/devices", this::devices);
        b.on("DELETE", "/api/users/devices", this::removeDevice);
        b.on("POST", "/api/devices", c -> {
            Store.Account a = c.user();
            if (a != null && c.b("_id") != null) {
                a.devices.putIfAbsent(c.b("_id"), null);
            }
            c.ok();
        });
    }

    private static Store.Account signedIn(Call c, Store.Account a) throws IOException {
        a.isNew = false;
        c.ok(a.json(c.store));
        return a;
    }

    /** GET api/users/tokens?u&p&typ: password, phone code, WeChat code, or token (re-auth). */
    private void signIn(Call c) throws IOException {
        String u = c.q("u");
        String p = c.q("p");
        String typ = c.q("typ") == null ? "mobile" : c.q("typ");
        Store.Account a;
        switch (typ) {
            case "mobilecode":
                checkCode(c, u, p);
                a = c.store.byLogin("mobile", u);
                if (a == null) {
                    a = c.store.newAccount("mobile");
                    a.mobile = u;
                }
                break;
            case "wechatcode":
                a = weChatAccount(c, p);
                break;
            case "wechattoken":
            case "token":
                a = null;
                for (Store.Account each : c.store.accounts.values()) {
                    if (p != null && p.equals(each.token) && ("wechattoken".equals(typ) || u == null || u.equals(each.mobile))) {
                        a = each;
                    }
                }
                if (a == null) {
                    throw new Backend.Refusal(401, 103, "登录已过期，请重新登录");
                }
                break;
            default:
                a = c.store.byLogin(u != null && u.contains("@") ? "email" : "mobile", u);
                if (a == null) {
                    throw new Backend.Refusal(404, 111, "账号不存在");
                }
                if (a.pwd == null || !a.pwd.equals(p)) {
                    throw new Backend.Refusal(400, 110, "密码错误");
                }
        }
        signedIn(c, a);
    }

    private static Store.Account weChatAccount(Call c, String code) {
        if (code == null) {
            throw new Backend.Refusal(400, 117, "微信授权失败");
        }
        // The WeChat service is not rebuilt: an authorisation code stands for the WeChat user "wx-<code>".
        String openId = "wx-" + code;
        Store.Account a = c.store.byLogin("wechat", openId);
        if (a == null) {
            a = c.store.newAccount("wechat");
            a.wechat = openId;
        }
        return a;
    }

    private void sendCode(Call c, String how, boolean forPassword) throws IOException {
        String target = c.q("target");
        if (target == null) {
            throw new Backend.Refusal(400, 118, "请输入手机号");
        }
        if (forPassword && c.store.byLogin("mobile", target) == null) {
            throw new Backend.Refusal(404, 111, "账号不存在");
        }
        String code = c.store.newCode();
        c.store.smsCodes.put(target, code);
        c.store.log(how + " to " + target + ": verification code " + code);
        c.ok();
    }

    private static void checkCode(Call c, String target, String code) {
        if (target == null || code == null || !code.equals(c.store.smsCodes.get(target))) {
            throw new Backend.Refusal(400, 112, "验证码错误");
        }
        c.store.smsCodes.remove(target);
    }

    /** POST api/sms {target, code, pwd}: binds the phone to the signed-in account, or signs in by phone. */
    private void verifyCode(Call c) throws IOException {
        String target = c.b("target");
        checkCode(c, target, c.b("code"));
        Store.Account me = c.user();
        Store.Account owner = c.store.byLogin("mobile", target);
        if (me == null) {
            me = owner != null ? owner : c.store.newAccount("mobile");
        } else if (owner != null && owner != me) {
            throw new Backend.Refusal(400, 113, "手机号已被绑定");
        }
        me.mobile = target;
        if ("guest".equals(me.typ)) {
            me.typ = "mobile";
        }
        if (c.b("pwd") != null) {
            me.pwd = c.b("pwd");
        }
        c.ok(me.json(c.store));
    }

    private void resetPassword(Call c) throws IOException {
        String target = c.b("target");
        checkCode(c, target, c.b("code"));
        Store.Account a = c.store.byLogin("mobile", target);
        if (a == null) {
            throw new Backend.Refusal(404, 111, "账号不存在");
        }
        if (c.b("pwd") != null) {
            a.pwd = c.b("pwd");
        }
        c.ok(a.json(c.store));
    }

    /** PATCH api/users/password: {pwd} sets the signed-in user's password; {target} asks for a reset code. */
    private void password(Call c) throws IOException {
        if (c.b("pwd") == null && c.b("target") != null) {
            String target = c.b("target");
            Store.Account a = c.store.byLogin(target.contains("@") ? "email" : "mobile", target);
            if (a == null) {
                throw new Backend.Refusal(404, 111, "账号不存在");
            }
            String code = c.store.newCode();
            c.store.smsCodes.put(target, code);
            c.store.log((target.contains("@") ? "mail" : "SMS") + " to " + target + ": password reset code " + code);
            c.ok();
            return;
        }
        Store.Account a = c.requireUser();
        if (c.b("pwd") == null) {
            throw new Backend.Refusal(400, 119, "请输入密码");
        }
        a.pwd = c.b("pwd");
        c.ok(a.json(c.store));
    }

    private void user(Call c) throws IOException {
        Store.Account me = c.requireUser();
        String id = c.q("_id");
        Store.Account a = id == null ? me : c.store.accounts.get(id);
        if (a == null) {
            throw new Backend.Refusal(404, 111, "账号不存在");
        }
        JsonObject json = a.json(c.store);
        if (a != me) {
            json.remove("tok");
            json.remove("access_token");
            json.remove("mobile");
        }
        c.ok(json);
    }

    private void updateUser(Call c) throws IOException {
        Store.Account a = c.requireUser();
        if (c.b("nick") != null) a.nick = c.b("nick");
        if (c.b("ava") != null) a.ava = c.b("ava");
        if (c.b("city") != null) a.city = c.b("city");
        if (c.b("bg") != null) a.bg = c.b("bg");
        if (c.b("desc") != null) a.desc = c.b("desc");
        if (c.b("pwd") != null) a.pwd = c.b("pwd");
        a.isNew = false;
        c.ok(a.json(c.store));
    }

    private static void fillBaby(Call c, Store.Baby baby) throws IOException {
        if (c.b("nick") != null) baby.nick = c.b("nick");
        if (c.b("gender") != null) baby.gender = c.b("gender");
        if (c.b("ava") != null) baby.ava = c.b("ava");
        if (c.b("bd") != null && !"0".equals(c.b("bd"))) {
            baby.bd = Store.iso((long) Double.parseDouble(c.b("bd")));
        }
    }

    private void addBaby(Call c) throws IOException {
        Store.Account a = c.requireUser();
        Store.Baby baby = new Store.Baby();
        baby.id = c.store.newId("b");
        baby.prt = a.id;
        baby.nick = "";
        fillBaby(c, baby);
        a.babies.put(baby.id, baby);
        c.ok(baby.json());
    }

    private void updateBaby(Call c) throws IOException {
        Store.Baby baby = c.store.babyOf(c.requireUser(), c.b("_id"));
        fillBaby(c, baby);
        c.ok(baby.json());
    }

    private void deleteBaby(Call c) throws IOException {
        Store.Account a = c.requireUser();
        c.store.babyOf(a, c.q("_id"));
        a.babies.remove(c.q("_id"));
        c.ok(a.json(c.store));
    }

    private void bindWeChat(Call c) throws IOException {
        Store.Account a = c.requireUser();
        String openId = "wx-" + c.b("code");
        Store.Account owner = c.store.byLogin("wechat", openId);
        if (c.b("code") == null || (owner != null && owner != a)) {
            throw new Backend.Refusal(400, 114, "该微信已绑定其他账号");
        }
        a.wechat = openId;
        c.ok();
    }

    private void unbindWeChat(Call c) throws IOException {
        Store.Account a = c.requireUser();
        if (a.mobile == null) {
            throw new Backend.Refusal(400, 115, "请先绑定手机号");
        }
        a.wechat = null;
        if ("wechat".equals(a.typ)) {
            a.typ = "mobile";
        }
        c.ok();
    }

    /** POST /api/users/guest/upgrade {code, typ}: "signin" signs in as that WeChat user; "upgrade" turns the guest into it. */
    private void upgrade(Call c) throws IOException {
        if (!"upgrade".equals(c.b("typ"))) {
            signedIn(c, weChatAccount(c, c.b("code")));
            return;
        }
        Store.Account a = c.requireUser();
        String openId = "wx-" + c.b("code");
        Store.Account owner = c.store.byLogin("wechat", openId);
        if (c.b("code") == null || (owner != null && owner != a)) {
            throw new Backend.Refusal(400, 114, "该微信已绑定其他账号");
        }
        a.wechat = openId;
        a.typ = "wechat";
        c.ok(a.json(c.store));
    }

    private void globe(Call c) throws IOException {
        JsonObject globe = c.store.seed.getAsJsonObject("globe").deepCopy();
        Store.Account a = c.user();
        if (a != null) {
            globe.add("user", a.json(c.store));
            // Home's 1V1 tile: the store holds no one-to-one class, so no user teaches or attends
            // one (roles teacher, student) and each is offered to buy one.
            globe.addProperty("classicon", "buy");
        }
        c.ok(globe);
    }

    private void devices(Call c) throws IOException {
        Store.Account a = c.requireUser();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> device : a.devices.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("_id", device.getKey());
            d.addProperty("deviceType", device.getValue() == null ? "Android" : device.getValue());
            list.add(d);
        }
        JsonObject data = new JsonObject();
        data.add("devices", list);
        data.addProperty("remainRemoveChance", Math.max(0, 3 - a.devicesRemoved));
        c.ok(data);
    }

    private void removeDevice(Call c) throws IOException {
        Store.Account a = c.requireUser();
        if (a.devicesRemoved >= 3) {
            throw new Backend.Refusal(400, 130, "移除次数已用完");
        }
        boolean signedIn = a.devices.containsKey(c.q("deviceId"));
        String name = a.devices.remove(c.q("deviceId"));
        if (signedIn) {
            a.devicesRemoved++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("_id", c.q("deviceId"));
        d.addProperty("deviceType", name == null ? "Android" : name);
        c.ok(d);
    }

    private void qrCode(Call c) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("qr_url", c.store.baseUrl + "/media/wechat-qr.png");
        c.ok(data);
    }
}
