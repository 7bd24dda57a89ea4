/*
 * Models a lesson report response: a code plus a DataBean that groups learning totals
 * (MetricBean), activity counts (RecordBean), phonics and course progress (PhBean, McBean), a
 * notification prompt with popup texts, a check-in record and a gift. All fields are public and
 * filled from JSON keys of the same names.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * <p/>
 * LessonReport
 */
public class LessonReportTemplate {

    public DataBean data;

    public int code;

    public static class DataBean {

        public MetricBean metric;

        public RecordBean record;

        public PhBean ph;

        public McBean mc;

        public Wechatnotif wechatnotif;

        public Clockin clockin;

        public Gift gift;

        public static class Gift {

            public String icon;

            public String tgt;
        }

        public static class Clockin {

            public String status;

            public String url;

            public int continuousprogress;

            public boolean notif;

            public int totalprogress;

            /**
             * A check-in counts as done only when status is exactly "done"; null or any other
             * value gives false.
             */
            public boolean isClockin() {
                return "done".equals(status);
            }

        }

        public static class Wechatnotif {

            public String content;

            public String button;

            public String title;

            public String url;

            public String popuptitle;

            public String popupcontent;

            public String popupbutton;

            public String popupimg;

        }

        /**
         * Four activity counts; a key missing from the response leaves its count at 0.
         */
        public static class RecordBean {

            public int story;

            public int listen;

            public int watch;

            public int flashcard;

        }

        /**
         * Phonics progress: a target link, a level string, and current and total counts alongside
         * phonics totals.
         */
        public static class PhBean {

            public String target;

            public String lv;

            public int phonics;

            public int cur;

            public int allphonics;

            public int total;

        }

        /**
         * Course progress with a target link, a level string and paired done versus total counts
         * for words, sentences and songs.
         */
        public static class McBean {

            public String target;

            public String lv;

            public int words;// 单词量

            public int allwords;//全部单词

            public int sentences;//句子

            public int allsentences;//全部句子

            public int songs;//歌谣

            public int allsongs;//全部歌谣

            public int total;

            public int cur;// 当前进度

        }

        public static class MetricBean {

            public int phonics;

            public int sentences;

            public int songs;

            public int words;

        }
    }
}
