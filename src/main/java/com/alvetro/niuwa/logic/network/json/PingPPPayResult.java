/*
 * Holds a payment status response and reads data.status through isPaying and isPaid, which match
 * "paying" and "paid" exactly and return false for a null data or an empty status.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import java.io.Serializable;

public class PingPPPayResult implements Serializable {

    public Data data;
    public int code;

    public boolean isPaying() {
        if (data == null || TextUtils.isEmpty(data.status)) return false;
        return data.status.equals("paying");
    }

    public boolean isPaid() {
        if (data == null || TextUtils.isEmpty(data.status)) return false;
        return data.status.equals("paid");
    }

    /**
     * Data is an inner, non-static class, so each instance belongs to an enclosing
     * PingPPPayResult.
     */
    public class Data implements Serializable {

        public String status;
        public String url;
        public String content;
        public String image;
        public String button;
        public boolean xx;
    }
}
