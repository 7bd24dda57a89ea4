/*
 * Holds a picture book response: Data with a cover, pages of sentences, package URLs and mode
 * strings that select how the book is played. The helpers compare type case-sensitively and mode
 * and guidemode ignoring case, always with the constant as receiver, so a null field gives false.
 * Page also holds fields under an Extra marker for a current sentence index and a selected
 * sentence, and Sentence holds failed words and a BabyPicBookRecord alongside its parsed text,
 * audio and guides.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecord;

import java.util.List;

public class PicBookTemplate {

    public int code;
    public Data data;

    public static class Data {

        public String _id;
        public String type;
        public Cover cover;
        public List<Page> pages;
        /**
         * Gson reads the JSON key "packages" into packageUrl.
         */
        @SerializedName("packages")
        public List<String> packageUrl;

        public String mode;
        public String guidemode;
        public String style;

        /**
         * These constants are public static and not final, so reassigning one changes what
         * isChoseMode and isIndependentMode match; MODE_DEPENDANT has no helper method.
         */
        public static String MODE_CHOOSE = "Choose";
        public static String MODE_DEPENDANT = "Dependent";
        public static String MODE_INDEPENDANT = "Independent";

        public static String GUIDE_MODE_TIMESTAMP = "timestamp";

        /**
         * Ignores case, so "Timestamp" also matches.
         */
        public boolean isTimeStamp() {
            return GUIDE_MODE_TIMESTAMP.equalsIgnoreCase(guidemode);
        }

        public boolean isChoseMode() {
            return MODE_CHOOSE.equalsIgnoreCase(mode);
        }

        public boolean isIndependentMode() {
            return MODE_INDEPENDANT.equalsIgnoreCase(mode);
        }

        /**
         * Exact-case match on type, so "Listen" returns false.
         */
        public boolean isListen() {
            return "listen".equals(type);
        }

        public boolean isRead() {
            return "read".equals(type);
        }

        public boolean isPoint() {
            return "point".equals(type);
        }

        public static class Cover {
            public String cover;
            public boolean showChoose;
            public String bg;
            public String audio;
            public String desc;
            public String title;
        }

        public static class Page {

            public List<Sentence> sentences;
            public String pageid;
            public String image;
            public String pType;

            // ------------Extra--------------
            public int sentenceIndex = 0;

            public Sentence sentence;

            public static class Sentence {

                public String sentenseid;
                public String audio;
                public String text;
                public List<Guide> guides;
                public List<Word> words;

                public List<Word> failedWords;

                public static class Guide {
                    public String timestamp;
                    public String audio;
                    public int start;
                    public int length;
                }

                public static class Word {
                    @SerializedName("text")
                    public String text;
                    public String audio;
                    @SerializedName("guides")
                    public List<Guide> guides;
                }

                //                 个人绘本语句记录
                public BabyPicBookRecord lRecord;
            }
        }
    }
}
