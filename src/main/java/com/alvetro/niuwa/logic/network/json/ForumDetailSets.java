/*
 * The thread response nests the same three-part post shape as ForumSets, but in classes of its
 * own. The one difference is ForumResPart.tag: here it is a list of strings, while in ForumSets it
 * is a single string, so the two sets of types cannot stand in for each other when a response is
 * parsed.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of one forum thread: the root post and the replies (posts).
 */
public class ForumDetailSets {
    public int code;
    public Data data;

    public static class Data {
        public SingleForum root;
        public ArrayList<SingleForum> posts;
    }

    public static class SingleForum {
        public String _id;
        public ForumResPart res;
        public ForumMetaPart meta;
    }

    public static class ForumResPart {
        public String ttl;
        public String abst;
        public String html;
        public String thmb;
        public String nick;
        public String ava;
        public String city;
        /**
         * Parsed as a list of strings, so the thread response must send tag as a JSON array.
         */
        public ArrayList<String> tag;
        public String tgt;
        public String cts;
        public String rts;
        public String sortts;
        public String rootuid;
        public int flr;
        public int rply;
    }

    public static class ForumMetaPart {
        public int boid;
        public String uid;
        public String abst;
        public boolean zan;
        public int zancnt;
        public boolean fav;
        public boolean top;
        public boolean sel;
        public boolean isnew;
        public boolean lock;
        public boolean del;
        public int vcnt;
    }
}
