/*
 * Holds an order list response: a code and a list of DataBean orders, each with an order id, a
 * creation-time string and an ItemBean for the product. Fields are private and reached through
 * getters and setters, unlike most templates in this package. hasData is the check to call before
 * iterating getData, because getData returns the list as parsed and may return null.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.util.List;

public class OrderListTemplate {

    /**
     * data : [{"item":{"price":"2199.00","ttl":"点读笔 啊啦点读笔 智能语音笔 中文老师","_id":"352b8d70-5ab3-11e6-b8ca-499e5e5c5d98"},"oid":"baae27a0-5ba4-11e6-9a9b-ad9acf45c1b3","cts":"2016-6-12 18:5:1"}]
     * code : 200
     */

    private int code;
    private List<DataBean> data;

    /**
     * Negates CollectionUtils.isEmpty on the order list; getData does no such check itself.
     */
    public boolean hasData(){
        return !CollectionUtils.isEmpty(data);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * item : {"price":"2199.00","ttl":"点读笔 啊啦点读笔 智能语音笔 中文老师","_id":"352b8d70-5ab3-11e6-b8ca-499e5e5c5d98"}
         * oid : baae27a0-5ba4-11e6-9a9b-ad9acf45c1b3
         * cts : 2016-6-12 18:5:1
         */

        private ItemBean item;
        private String oid;
        /**
         * cts is kept as the server's raw string with unpadded month, minute and second fields, as
         * the sample shows, so comparing it as text does not give time order.
         */
        private String cts;

        public ItemBean getItem() {
            return item;
        }

        public void setItem(ItemBean item) {
            this.item = item;
        }

        public String getOid() {
            return oid;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }

        public String getCts() {
            return cts;
        }

        public void setCts(String cts) {
            this.cts = cts;
        }

        public static class ItemBean {
            /**
             * price : 2199.00
             * ttl : 点读笔 啊啦点读笔 智能语音笔 中文老师
             * _id : 352b8d70-5ab3-11e6-b8ca-499e5e5c5d98
             */

            private String price;
            /**
             * thmb is absent from the sample above but is still filled when the response carries
             * it.
             */
            private String thmb;
            private String ttl;
            private String _id;

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getThmb() {
                return thmb;
            }

            public void setThmb(String thmb) {
                this.thmb = thmb;
            }

            public String getTtl() {
                return ttl;
            }

            public void setTtl(String ttl) {
                this.ttl = ttl;
            }

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }
        }
    }
}
