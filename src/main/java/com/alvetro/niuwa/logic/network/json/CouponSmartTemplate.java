/*
 * A response model with a code and a Data object holding an img, a target and a button label.
 */
package com.alvetro.niuwa.logic.network.json;

public class CouponSmartTemplate {

    public int code;
    public Data data;

    public static class Data {
        public String img;
        public String target;
        public String button; //立即使用/重新学习/查看详情
    }
}
