/*
 * Stand-in for the app's server: goods, charges, orders and coupons. Payment never completes
 * here: every order stays unpaid, whatever the client reports.
 */
package com.alvetro.niuwa.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class OrderRoutes implements Backend.RouteSet {

    @Override
    public void register(Backend b) {
        b.on("GET", "/api/pingpp/charge", c -> c.ok(charge(c, c.q("itemid"), c.q("channel"), c.q("couponid"))));
        b.on("POST", "/api/pingpp/charge", c -> c.ok(charge(c, c.b("itemid"), c.b("channel"), c.b("couponid"))));
        b.on("POST", "/api/pingpp/wechat/charge", c -> c.ok(charge(c, c.b("itemid"), "wx", null)));
        b.on("PUT", "/api/pingpp/storylesson/order", c -> c.ok(orderData(c, charge(c, c.b("itemid"), null, null))));
        // The demo charge address of PayDialogPresenter: answers a charge object as text.
        b.on("POST", "/demo/charge", c -> {
            JsonObject charge = charge(c, c.b("itemid"), c.b("channel"), null);
            c.raw(200, "application/json; charset=utf-8", charge.toString().getBytes(StandardCharsets.UTF_8));
        });
        b.on("GET", "/api/pingpp/order", this::payResult);
        b.on("GET", "/api/pingpp/storylesson/order", c -> c.ok(orderData(c, order(c, c.q("oid")))));
        b.on("POST", "/api/pingpp/charge/result", this::chargeResult);
        b.on("GET", "/api/pingpp/order/list", this::orderList);
        b.on("GET", "/api/pingpp/order/detail", c -> c.ok(orderData(c, order(c, c.q("oid"))).getAsJsonObject("order")));
        b.on("GET", "/api/pingpp/order/logistics", this::logistics);
        b.on("GET", "/api/coupon/list", this::coupons);
        b.on("GET", "/api/pingpp/coupon", this::coupons);
        // No coins are ever bought here, so the state and the record both hold a zero balance.
        for (String path : new String[] {"/api/guadou/state", "/api/guadou/record"}) {
            b.on("GET", path, c -> {
                JsonObject data = new JsonObject();
                data.addProperty("balance", 0);
                c.ok(data);
            });
        }
        b.on("GET", "/api/item/intro", c -> {
            JsonObject item = item(c, c.q("itemid"));
            JsonObject data = new JsonObject();
            data.add("bundle", ContentRoutes.bundle(item));
            data.addProperty("paid", c.store.paid(c.user(), item.get("itemid").getAsString()));
            // the item's sales page (InteractLessonDetailFragment): head, intro and the amount to pay, in yuan
            int price = item.get("price").getAsInt();
            JsonObject head = new JsonObject();
            head.add("ttl", item.get("ttl"));
            head.add("desc", item.get("desc"));
            head.addProperty("price", "¥" + yuan(price));
            head.addProperty("oriprice", "¥" + yuan(item.has("oriprice") ? item.get("oriprice").getAsInt() : price));
            int buyers = 0;
            for (JsonObject o : c.store.orders) {
                buyers += item.get("itemid").equals(o.get("itemid")) && "paid".equals(o.get("status").getAsString()) ? 1 : 0;
            }
            head.addProperty("doneusers", String.valueOf(buyers));
            data.add("head", head);
            JsonObject intro = new JsonObject();
            intro.add("image", item.get("thmb"));
            intro.add("video", item.get("video"));
            data.add("intro", intro);
            data.addProperty("shouldpay", yuan(price));
            c.ok(data);
        });
        b.on("GET", "/api/bundle/generic", c -> c.ok(salesBundle(c, item(c, c.q("id")))));
        b.on("GET", "/api/lottery", c -> {
            JsonObject data = new JsonObject();
            data.addProperty("target", c.store.baseUrl + "/media/coins-mall.html");
            c.ok(data);
        });
        b.on("GET", "/api/es/url", c -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", c.store.baseUrl + "/media/shop.html");
            c.ok(data);
        });
        b.on("GET", "/api/youzan/accesstoken", c -> {
            Store.Account a = c.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("access_token", a.token);
            data.addProperty("cookie_key", "shop_user");
            data.addProperty("cookie_value", a.id);
            c.ok(data);
        });
        // No redeem code is ever valid here.
        b.on("POST", "/api/lesson/redeem", c -> {
            throw new Backend.Refusal(400, 128, "兑换码无效");
        });
        b.on("POST", "/api/users/address", c -> {
            Store.Account a = c.requireUser();
            for (String field : new String[] {"name", "tel", "region", "addr", "zip", "wechatid"}) {
                if (c.b(field) != null) {
                    a.address.addProperty(field, c.b(field));
                }
            }
            c.ok();
        });
        // the delivery address of one order's goods, kept with the order
        b.on("POST", "/api/pingpp/realobject/address", c -> {
            JsonObject order = order(c, c.b("oid"));
            JsonObject receiver = new JsonObject();
            for (String field : new String[] {"name", "tel", "region", "addr", "zip"}) {
                receiver.addProperty(field, c.b(field) == null ? "" : c.b(field));
            }
            order.add("receiver", receiver);
            c.ok();
        });
    }

    private static JsonObject item(Call c, String itemId) {
        JsonObject item = itemId == null ? null : c.store.find("items", "itemid", itemId);
        if (item == null) {
            throw new Backend.Refusal(404, 404, "没有这个商品");
        }
        return item;
    }

    /**
     * The bundle sales page of an item: its lessons and the unit courses that name it (itemid), price
     * (yuan) and how many the user owns (those of a paid order). A lesson of an unpaid bundle is sold
     * with the bundle only ("buybundle"), unless it is open anyway ("free"); a lesson opens by its id,
     * a unit course by its course link.
     */
    private static JsonObject salesBundle(Call c, JsonObject item) {
        Store.Account me = c.requireUser();
        String itemId = item.get("itemid").getAsString();
        boolean paid = c.store.paid(me, itemId);
        String price = yuan(item.get("price").getAsInt());
        JsonArray rows = new JsonArray();
        for (JsonElement id : item.getAsJsonArray("lessons")) {
            rows.add(c.store.find("lessons", "_id", id.getAsString()));
        }
        for (JsonElement u : c.store.seedArray("units")) {
            for (JsonElement e : u.getAsJsonObject().getAsJsonArray("courses")) {
                if (item.get("itemid").equals(e.getAsJsonObject().get("itemid"))) {
                    rows.add(e);
                }
            }
        }
        JsonArray detail = new JsonArray();
        for (JsonElement r : rows) {
            JsonObject lesson = r.getAsJsonObject();
            String id = lesson.get("_id").getAsString();
            JsonObject d = new JsonObject();
            d.addProperty("_id", id);
            d.addProperty("ttl", lesson.get("ttl").getAsString());
            d.addProperty("thmb", lesson.get("thmb").getAsString());
            d.addProperty("url", (lesson.has("itemid") ? "jlgl://lesson?id=" : "jlgl://singlelesson?lessonid=") + id);
            d.addProperty("paid", paid);
            d.addProperty("status", paid ? "paid" : c.store.open(me, id) ? "free" : "buybundle");
            detail.add(d);
        }
        JsonObject data = new JsonObject();
        data.addProperty("_id", itemId);
        data.addProperty("itemid", itemId);
        data.addProperty("toptitle", item.get("ttl").getAsString());
        data.addProperty("ttl", item.get("ttl").getAsString());
        // the description and header video, as the item's own page has them; none where the seed gives none
        for (String field : new String[] {"desc", "video"}) {
            if (item.has(field)) {
                data.add(field, item.get(field));
            }
        }
        data.addProperty("image", item.get("thmb").getAsString());
        data.addProperty("totalprice", price);
        data.addProperty("oritotalprice", item.has("oriprice") ? yuan(item.get("oriprice").getAsInt()) : price);
        data.addProperty("amount", item.get("price").getAsInt());
        data.addProperty("totalcount", String.valueOf(detail.size()));
        data.addProperty("hascount", String.valueOf(paid ? detail.size() : 0));
        data.addProperty("hint", "已购买");
        data.addProperty("target", detail.size() == 0 ? null : detail.get(0).getAsJsonObject().get("url").getAsString());
        data.add("detail", detail);
        return data;
    }

    /** A sum in cents as yuan with two decimals. */
    private static String yuan(int cents) {
        return String.format(java.util.Locale.US, "%.2f", cents / 100.0);
    }

    /** Creates an unpaid order for the item and answers its charge object. */
    private static JsonObject charge(Call c, String itemId, String channel, String couponId) {
        Store.Account me = c.requireUser();
        JsonObject item = item(c, itemId);
        int amount = item.get("price").getAsInt();
        if (couponId != null && c.store.find("coupons", "_id", couponId) != null) {
            amount = Math.max(0, amount - c.store.find("coupons", "_id", couponId).get("amount").getAsInt());
        }
        JsonObject order = new JsonObject();
        order.addProperty("oid", c.store.newId("o"));
        order.addProperty("uid", me.id);
        order.addProperty("itemid", itemId);
        order.addProperty("ttl", item.get("ttl").getAsString());
        order.addProperty("thmb", item.get("thmb").getAsString());
        order.addProperty("amount", amount);
        order.addProperty("channel", channel == null ? "" : channel);
        order.addProperty("status", "unpaid");
        order.addProperty("cts", Store.iso(System.currentTimeMillis()));
        c.store.orders.add(order);
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + order.get("oid").getAsString());
        charge.addProperty("object", "charge");
        charge.addProperty("paid", "false");
        charge.addProperty("channel", order.get("channel").getAsString());
        charge.addProperty("order_no", order.get("oid").getAsString());
        charge.addProperty("oid", order.get("oid").getAsString());
        charge.addProperty("amount", String.valueOf(amount));
        charge.addProperty("currency", "cny");
        charge.addProperty("subject", item.get("ttl").getAsString());
        charge.addProperty("body", item.get("ttl").getAsString());
        return charge;
    }

    private static JsonObject order(Call c, String oid) {
        Store.Account me = c.requireUser();
        for (JsonObject o : c.store.orders) {
            if (o.get("oid").getAsString().equals(oid) && o.get("uid").getAsString().equals(me.id)) {
                return o;
            }
        }
        throw new Backend.Refusal(404, 404, "订单不存在");
    }

    /** {order: ...} as the order screens read it. */
    private static JsonObject orderData(Call c, JsonObject orderOrCharge) {
        JsonObject o = orderOrCharge.has("uid") ? orderOrCharge : order(c, orderOrCharge.get("oid").getAsString());
        JsonObject order = new JsonObject();
        order.addProperty("oid", o.get("oid").getAsString());
        order.addProperty("price", yuan(o.get("amount").getAsInt()));
        order.addProperty("total", yuan(o.get("amount").getAsInt()));
        order.addProperty("sum", order.get("total").getAsString());
        order.addProperty("shipping", yuan(0));
        order.addProperty("cts", o.get("cts").getAsString());
        order.addProperty("comment", o.has("comment") ? o.get("comment").getAsString() : "");
        order.addProperty("status", o.get("status").getAsString());
        order.add("receiver", o.has("receiver") ? o.get("receiver").deepCopy() : c.requireUser().address.deepCopy());
        JsonObject item = new JsonObject();
        item.addProperty("_id", o.get("itemid").getAsString());
        item.addProperty("ttl", o.get("ttl").getAsString());
        item.addProperty("thmb", o.get("thmb").getAsString());
        item.addProperty("price", order.get("price").getAsString());
        item.addProperty("quantity", "1");
        order.add("item", item);
        JsonObject data = new JsonObject();
        data.add("order", order);
        return data;
    }

    /** Always unpaid: the payment service is not rebuilt. */
    private void payResult(Call c) throws IOException {
        JsonObject o = order(c, c.q("oid"));
        JsonObject data = new JsonObject();
        data.addProperty("status", o.get("status").getAsString());
        data.addProperty("content", "订单未支付");
        data.addProperty("button", "返回");
        c.ok(data);
    }

    /** The order's tracking: nothing is shipped before the order is paid, so its trace is the order's own steps. */
    private void logistics(Call c) throws IOException {
        JsonObject o = order(c, c.q("oid"));
        boolean paid = "paid".equals(o.get("status").getAsString());
        JsonArray traces = new JsonArray();
        JsonObject placed = new JsonObject();
        placed.addProperty("AcceptTime", o.get("cts").getAsString());
        placed.addProperty("AcceptStation", "订单已提交");
        traces.add(placed);
        if (paid) {
            JsonObject waiting = new JsonObject();
            waiting.addProperty("AcceptTime", o.get("cts").getAsString());
            waiting.addProperty("AcceptStation", o.has("receiver") ? "已付款，等待发货到 " + o.getAsJsonObject("receiver").get("addr").getAsString() : "已付款，请填写收货地址");
            traces.add(waiting);
        }
        JsonObject data = new JsonObject();
        data.addProperty("hint", paid ? "等待发货" : "订单未支付，尚未发货");
        data.addProperty("cts", o.get("cts").getAsString());
        data.add("traces", traces);
        c.ok(data);
    }

    private void chargeResult(Call c) throws IOException {
        String oid = c.b("oid") != null ? c.b("oid") : c.b("order_no");
        if (oid != null) {
            order(c, oid);
        }
        c.store.log("payment result reported by the app for " + oid + ": " + c.body() + " (the order stays unpaid)");
        c.ok();
    }

    private void orderList(Call c) throws IOException {
        Store.Account me = c.requireUser();
        JsonArray list = new JsonArray();
        if (c.qInt("page", 0) == 0) {
            for (int i = c.store.orders.size() - 1; i >= 0; i--) {
                JsonObject o = c.store.orders.get(i);
                if (o.get("uid").getAsString().equals(me.id)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("oid", o.get("oid").getAsString());
                    entry.addProperty("cts", o.get("cts").getAsString());
                    entry.add("item", orderData(c, o).getAsJsonObject("order").get("item"));
                    entry.getAsJsonObject("item").addProperty("price", yuan(o.get("amount").getAsInt()));
                    list.add(entry);
                }
            }
        }
        c.ok(list);
    }

    private void coupons(Call c) throws IOException {
        c.requireUser();
        String status = c.q("status");
        // For an item (the pay dialog): the available coupons whose threshold its price reaches.
        int price = c.q("itemid") == null ? Integer.MAX_VALUE : item(c, c.q("itemid")).get("price").getAsInt();
        if (c.q("itemid") != null) {
            status = "available";
        }
        JsonArray list = new JsonArray();
        if (c.qInt("page", 0) <= 1) {
            for (JsonElement e : c.store.seedArray("coupons")) {
                if ((status == null || status.equals(e.getAsJsonObject().get("status").getAsString()))
                        && e.getAsJsonObject().get("threshold").getAsInt() <= price) {
                    list.add(e);
                }
            }
        }
        c.ok(list);
    }
}
