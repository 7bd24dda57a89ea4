package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of the hot-subject (forum channel) list.
 */
public class HotSubjectTemplete {
    public int code;
    public ArrayList<Data> data;

    public static class Data {
        public String channel;
        public String title;
        public String outtitle;
        public String icon;
        public String color;
    }
}
