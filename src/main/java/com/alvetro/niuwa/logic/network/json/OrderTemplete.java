/*
 * Holds an order detail response: a code and Data wrapping one Order, whose fields follow the
 * sketch below. Order nests a Receiver for delivery and Item records both for the purchased
 * product and for discountvec, so a discount line reuses the product shape. Prices, sums and
 * totals are all strings, not numbers. Keys in the sketch such as zip, cts and tags have no field
 * here.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.List;

public class OrderTemplete {
    //    data:{
    //        order:{
    //            oid:
    //            zip:
    //            receiver:{
    //                addr:
    //                name:
    //                tel:
    //            }
    //            cts:
    //            discountttl:
    //            discountvec:[]
    //            discountprice:
    //            item:{
    //                price:
    //                ttl:
    //                thmb:
    //                desc:[]
    //            }
    //            button:
    //            comment:
    //            price:
    //            overview:
    //            shipping:
    //            tags:
    //            sum:
    //            payresult:
    //            originprice:
    //        }
    //    }


    public int code;
    public Data data;

    public static class Data {
        public Order order;

        /**
         * Serializable with a fixed serialVersionUID; RealObjectTemplate reuses this type as its
         * whole payload.
         */
        public static class Order implements Serializable {
            private static final long serialVersionUID = -3069454864544824090L;

            public String price;
            public String button;
            public String sum;
            public String shipping;
            public String total;
            public String comment;
            public String oid;
            public Receiver receiver;
            public String discountttl;
            public List<Item> discountvec;
            public String discountprice;
            public Item item;


            public static class Receiver implements Serializable {
                private static final long serialVersionUID = -5555291260023695031L;
                public String name;
                /**
                 * region is declared here although the sketch above lists only addr, name and tel
                 * under receiver.
                 */
                public String region;
                public String addr;
                public String tel;
            }

            public static class Item implements Serializable {
                private static final long serialVersionUID = 9100799687651160935L;
                public String ttl;
                public List<String> desc;
                public String thmb;
                /**
                 * quantity is the only numeric Item field; price stays a string.
                 */
                public int quantity;
                public String price;
            }

        }
    }
}
