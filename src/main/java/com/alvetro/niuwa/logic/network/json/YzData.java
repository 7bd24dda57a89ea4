package com.alvetro.niuwa.logic.network.json;

/**
 * The shop page to open for a request of getYzData: its signed address.
 */
public class YzData {

    public Data data;

    public static class Data {
        public String url;
    }
}
