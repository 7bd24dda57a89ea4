/*
 * Maps one order reply into a DataBean with nested item and receiver beans. Each field is public
 * and also exposed through a getter that returns it unchanged. Amounts, price, quantity and cts
 * are all strings, so any arithmetic on them needs parsing first. No getter checks for null:
 * getData() returns null when data is absent, and calling getItem() on that would throw.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of one order: item, receiver and amounts.
 */
public class OrderDetailTemplate {
    public int code;
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String oid;
        public String cts;
        public String comment;
        public String shipping;
        public String sum;
        public String total;
        public ItemBean item;
        public ReceiverBean receiver;

        public String getOid() {
            return oid;
        }

        public String getCts() {
            return cts;
        }

        public String getComment() {
            return comment;
        }

        public String getShipping() {
            return shipping;
        }

        public String getSum() {
            return sum;
        }

        public String getTotal() {
            return total;
        }

        public ItemBean getItem() {
            return item;
        }

        public ReceiverBean getReceiver() {
            return receiver;
        }

        /**
         * Same fields as Item, but a separate type, so an ItemBean cannot be passed where an Item
         * is expected.
         */
        public static class ItemBean {
            public String ttl;
            public String thmb;
            public String price;
            public String quantity;

            public String getTtl() {
                return ttl;
            }

            public String getThmb() {
                return thmb;
            }

            public String getPrice() {
                return price;
            }

            public String getQuantity() {
                return quantity;
            }
        }

        /**
         * Likewise a separate type with the fields of Receiver.
         */
        public static class ReceiverBean {
            public String name;
            public String tel;
            public String region;
            public String addr;

            public String getName() {
                return name;
            }

            public String getTel() {
                return tel;
            }

            public String getRegion() {
                return region;
            }

            public String getAddr() {
                return addr;
            }
        }
    }
}
