package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of the monthly study calendar: for each day of [start, end) what was studied, and the audio and video targets of the month.
 */
public class MonthlyProgressTemplate {
    public int code;
    public Data data;

    public static class Data {
        public long start;
        public long end;
        public ArrayList<DailyModel> month;
        public int audios_target;
        public int videos_target;
    }

    public static class DailyModel {
        public int day;
        public ArrayList<DetailModel> detail;
    }

    /**
     * One entry of a day; typ "done" or "alldone" marks finished study.
     */
    public static class DetailModel {
        public String _id;
        public String ttl;
        public String typ;
    }
}
