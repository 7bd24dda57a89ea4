/*
 * Maps the message-centre reply into nested plain classes: each DataPart joins a sender, a content
 * part and a meta part with two flags.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of the message centre: messages with sender (from), content (res) and state (meta).
 */
public class NotificationMessageTemplate {
    public int code;
    public ArrayList<DataPart> data;

    public static class DataPart {
        public String _id;
        public FromPart from;
        public ResPart res;
        public MetaPart meta;
    }

    public static class FromPart {
        public String _id;
        public String nick;
        public String ava;
    }

    public static class ResPart {
        public String ttl;
        public String tgt;
        public String cts;
        /**
         * ctx pairs a type tag with its payload as a plain string, which callers read according to
         * typ.
         */
        public CtxPart ctx;
    }

    public static class CtxPart {
        public String typ;
        public String data;
    }

    public static class MetaPart {
        public boolean hl;
        /**
         * Both flags are booleans, so they read false when nothing fills them.
         */
        public boolean isNew;
    }
}
