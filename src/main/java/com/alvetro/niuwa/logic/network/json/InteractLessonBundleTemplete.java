/*
 * Models the JSON response for an interactive lesson bundle: a status code plus a Data block
 * holding the bundle's text, pricing, banner, a list of Detail lessons and a list of Introduction
 * images. Callers should check hasData or hasDetail before reading data or its lesson list. Each
 * Detail turns its status string into boolean checks, and Data turns its remaining-time string
 * into a number. The nested classes are non-static inner classes, so Java serialization of any of
 * them also writes the enclosing template, which is Serializable too.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.List;

/**
 * <p/>
 * 交互课程
 */
public class InteractLessonBundleTemplete implements Serializable {

    /**
     * Log tag used only when getLeftTime fails to parse delta.
     */
    private static final String TAG = "InteractLessonBundleTemplete";
    private static final long serialVersionUID = 8872856420570439006L;
    public int code;
    public Data data;

    public boolean hasData() {
        return data != null;
    }

    /**
     * True only when data exists and its detail list is non-empty, so a caller may then index
     * data.detail without further null checks.
     */
    public boolean hasDetail() {
        return data != null && !CollectionUtils.isEmpty(data.detail);
    }

    /**
     * One introduction image from the detailimage array, with its height and width.
     */
    public class Introduction implements Serializable {

        private static final long serialVersionUID = 8601745264346428031L;

        public String img;
        public int height;
        public int width;

        @Override
        public String toString() {
            return "Introduction{"
                    + "img='" + img + '\''
                    + ", height=" + height
                    + ", width=" + width
                    + '}';
        }
    }

    public class Detail implements Serializable {

        private static final long serialVersionUID = -6414383296854138983L;

        public String _id;

        public String thmb;

        public boolean paid;

        public String cttl;

        public String url;

        public String ttl;
        // free, paid, canbuy, buybundle
        public String status;

        public String price;

        public String oriprice;

        private String lessonType;

        /**
         * The only constructor takes the lesson type and url; every other field is filled from the
         * response.
         */
        public Detail(String lessonType, String url) {
            this.lessonType = lessonType;
            this.url = url;
        }

        /**
         * A null lesson type is replaced by "lesson_list" and stored, so later calls return the
         * same value without checking again.
         */
        public String getLessonType() {
            if (lessonType == null) {
                lessonType = "lesson_list";
            }
            return lessonType;
        }

        public void setLessonType(String lessonType) {
            this.lessonType = lessonType;
        }

        /**
         * Each status check compares the exact lowercase string, so a null or unknown status makes
         * all four checks return false.
         */
        public boolean isFree() {
            return "free".equals(status);
        }

        public boolean isPaid() {
            return "paid".equals(status);
        }

        public boolean isBuyBundle() {
            return "buybundle".equals(status);
        }

        public boolean isCanbuy() {
            return "canbuy".equals(status);
        }
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = -986626223074233369L;

        public String video;

        public String _id;

        public String toptitle;

        public String ttl;

        public String desc;

        public String totalprice;

        public String banner;

        public String itemid;

        public String target;

        public String oritotalprice;

        public String image;

        public String typ;

        public int amount;

        public int oriamount;

        public String totalcount;

        public List<Detail> detail;

        public String discount;

        public String coupon;

        public String hascount;

        /**
         * Filled from the detailimage key and read only through getIntroductions.
         */
        @SerializedName("detailimage")
        private List<Introduction> introductions;

        public String delta;

        public String hint;

        public String shouldpay;

        /**
         * Returns -1 when delta is null or empty, and the parsed value when it is numeric ("3600"
         * gives 3600). A non-numeric value such as "abc" is logged and gives 0, so a caller can
         * tell a missing delta (-1) from a malformed one (0).
         */
        public long getLeftTime() {
            long delt = -1;
            if (!TextUtils.isEmpty(delta)) {
                try {
                    delt = Long.parseLong(delta);
                } catch (NumberFormatException e) {
                    JlglLog.logErrorWithThrowable(TAG, "fail to convert String to long", e);
                    delt = 0;
                }
            }
            return delt;
        }

        public List<Introduction> getIntroductions() {
            return introductions;
        }

    }

}
