/*
 * Maps a story-lesson order reply. Each has-method of Data checks order for null first, then the
 * one part it guards, so callers can test a single part without null checks of their own.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

/**
 * Response wrapper of a story-lesson order: item, receiver and amounts.
 */
public class StoryOrderTemplete {
    public int code;
    public Data data;

    public static class Data {
        public Order order;

        /**
         * TextUtils.isEmpty treats null and "" alike, so an empty oid counts as missing; the same
         * holds for total, shipping and sum below.
         */
        public boolean hasOrderId() {
            return order != null && !TextUtils.isEmpty(order.oid);
        }

        /**
         * Item and receiver are only checked for null; their own fields may still be empty.
         */
        public boolean hasItem() {
            return order != null && order.item != null;
        }

        public boolean hasReceiver() {
            return order != null && order.receiver != null;
        }

        public boolean hasPayMoney() {
            return order != null && !TextUtils.isEmpty(order.total);
        }

        public boolean hasShipping() {
            return order != null && !TextUtils.isEmpty(order.shipping);
        }

        public boolean hasSum() {
            return order != null && !TextUtils.isEmpty(order.sum);
        }
    }

    public static class Order {
        public String oid;
        public Item item;
        public Receiver receiver;
        public String total;
        public String shipping;
        public String sum;
    }
}
