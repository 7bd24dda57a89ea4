package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of a shop (Youzan) page address.
 */
public class YzData {
    public int code;
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String url;
    }
}
