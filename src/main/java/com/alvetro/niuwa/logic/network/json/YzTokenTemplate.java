package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of the shop (Youzan) sign-in: token and the cookie to set.
 */
public class YzTokenTemplate {
    public int code;
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String access_token;
        public String cookie_key;
        public String cookie_value;
    }
}
