package com.alvetro.niuwa.logic.network.json;

/**
 * Response wrapper of a handwriting exercise: its target.
 */
public class WriteTemplete {
    public int code;
    public Data data;

    public static class Data {
        public String target;
    }
}
