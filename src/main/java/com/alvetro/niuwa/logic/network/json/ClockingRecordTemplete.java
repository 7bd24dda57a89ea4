package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of the daily check-in: the result of today (top), the run so far (divider), the days (record) and what a share tells (share).
 */
public class ClockingRecordTemplete {
    public int code;
    public Data data;

    public boolean hasTop() {
        return data != null && data.top != null;
    }

    public boolean hasDivider() {
        return data != null && data.divider != null;
    }

    public boolean hasRecord() {
        return data != null && data.record != null && !data.record.isEmpty();
    }

    public boolean hasShare() {
        return data != null && data.share != null;
    }

    public static class Data {
        public Top top;
        public Divider divider;
        public ArrayList<Record> record;
        public Share share;
    }

    /**
     * Today's check-in; rawstatus is "success" or "fail".
     */
    public static class Top {
        public String rawstatus;
        public String status;
        public String hint;
        public String text;

        public boolean registerSuccess() {
            return "success".equals(rawstatus);
        }

        public boolean registerFail() {
            return "fail".equals(rawstatus);
        }
    }

    public static class Divider {
        public String progress;
        public String slogan;
    }

    /**
     * One day; status is "done", "undone" or "unavailable", with an optional gift.
     */
    public static class Record {
        public String date;
        public String status;
        public Gift gift;

        public boolean hasGift() {
            return gift != null;
        }

        public boolean isDone() {
            return "done".equals(status);
        }

        public boolean isUnDone() {
            return "undone".equals(status);
        }

        public boolean isUnAvailable() {
            return "unavailable".equals(status);
        }
    }

    public static class Gift {
        public String ttl;
        public String desc;
    }

    public static class Share {
        public int totalprogress;
    }
}
