/*
 * Models the road map response, which Gson fills through its SerializedName keys. It holds a code
 * and a data block with lessons, units, reviews, buttons, a chat group and assorted metadata, and
 * every class is Serializable. Lessons and reviews turn their status and pop strings into boolean
 * checks and state labels, and lessons also map scores to grade bands and build thumbnail names.
 * The top-level checks guard against a missing data block before reading its parts. getLessonData
 * has no such guard and needs data to be non-null.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuperRoadMapItem implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    /**
     * Fields without a SerializedName annotation, such as mask, preview, alertMeta and paidCurLv,
     * use their Java names as JSON keys under Gson's default naming.
     */
    public static class DataBean implements Serializable {
        @SerializedName("parentCourse")
        public ParentCourse parentCourse;

        @SerializedName("planner")
        public Planner planner;

        @SerializedName("meta")
        public MetaBean meta;
        @SerializedName("lessons")
        public List<LessonsBean> lessons;
        @SerializedName("button")
        public ButtonBean button;

        /**
         * EntranceTest button
         */
        @SerializedName("admissionBtn")
        private EntranceTestButton entranceTestBtn;

        /**
         * 课程单元
         */
        @SerializedName("units")
        public List<UnitsBean> units;

        /**
         * 微信群
         */
        @SerializedName("wechatgroup")
        public WechatGroup wechatGroup;

        public String mask;

        public LessonsBean preview;

        public AlertMeta alertMeta;

        @SerializedName(value = "reviews")
        public List<Review> reviews;

        /**
         * Read only through hasRoadSign, which tests it for null, so an empty string still counts
         * as present.
         */
        @SerializedName("roadsign")
        private String roadSign;

        /**
         * The JSON key contains a hyphen, which cannot be a Java identifier, so the annotation
         * supplies it.
         */
        @SerializedName(value = "check-state")
        public String checkState;

        /**
         * Exposed through isPaidCurLv. When the key is absent from the JSON it stays false.
         */
        private boolean paidCurLv;

        /**
         * Returns the ids in the same order as units. A null units list gives an empty list rather
         * than null.
         */
        public List<String> getUnitIdList() {
            List<String> ids = new ArrayList<>();
            if (units == null) {
                return ids;
            }
            for (UnitsBean unit : units) {
                ids.add(unit.id);
            }
            return ids;
        }


        public static class UnitsBean implements Serializable {

            @SerializedName("_id") //单元编号
            public String id;
            @SerializedName("name")  //单元名称
            public String name;
            @SerializedName("ttl")
            public String ttl;
            @SerializedName("desc") //课程描述
            public String desc;

            @SerializedName("weekDesc")
            public String weekDesc;

            public String unitIndex;
        }


        public static class LessonsBean implements Serializable {

            public String initStatus;
            /**
             * Turned into a day label by getTypeByPos.
             */
            public int count;
            @SerializedName("_id")
            public String id;  //唯一编号
            @SerializedName("unit")
            public String unit;
            @SerializedName("score")
            public int score;
            @SerializedName("ttl")
            public String ttl;
            @SerializedName("current")
            public boolean current;

            @SerializedName("pop")
            public String pop;

            @SerializedName("status")
            public String status;
            @SerializedName("thmb")
            public String thmb;
            @SerializedName(value = "date")
            public String date;

            @SerializedName("preview")
            private boolean preview;

            /**
             * Read by isNeedAlert. The presenter's playSound checks it to decide whether a
             * not-ready lesson stays silent.
             */
            private boolean alert;

            public boolean isNeedAlert() {
                return alert;
            }

            public boolean isCurrent() {
                // Equivalent to returning current itself.
                return true == current;
            }

            public boolean isLessonComplete() {
                // Status checks here ignore case, unlike Review's, and a null status gives false.
                return "completed".equalsIgnoreCase(status);
            }

            public boolean isLessonAbsent() {
                return "absent".equalsIgnoreCase(status);
            }

            public boolean isLessonLocked() {
                return "locked".equalsIgnoreCase(status);
            }

            public boolean isPreview() {
                return preview;
            }

            public void setPreview(boolean preview) {
                this.preview = preview;
            }

            public boolean isGood() {
                // Score bands: 0 to 45 is good, 46 to 79 very good, and 80 or more excellent; a
                // negative score matches none. For example, 45 is good, 46 is very good and 80 is
                // excellent.
                return score >= 0 && score < 46;
            }

            public boolean isVeryGood() {
                return score >= 46 && score < 80;
            }

            public boolean isExcellent() {
                return score >= 80;
            }

            public String getThumbnail() {
                // Appends _comp.png to a completed lesson's thmb and .png otherwise, so thmb "a"
                // gives "a_comp.png" or "a.png".
                return thmb + (isLessonComplete() ? "_comp.png" : ".png");
            }

            public boolean isNotReady() {
                // Calling equals on the constant keeps a null pop from throwing and simply gives
                // false.
                return NOT_READY.equals(pop);
            }

            public boolean isNeedBuy() {
                return NEED_BUY.equals(pop);
            }

            public boolean isNeedSignUp() {
                return NEED_SIGNUP.equals(pop);
            }

            public boolean unOpened() {
                return UNOPENED.equals(pop);
            }

            public boolean isNeedCompleted() {
                return UNCOMPLETED.equals(pop);
            }

            public String getPopDesc() {
                // Picks a message by pop in the order not ready, buy, uncompleted, unopened. Any
                // other pop, including needsignup or null, falls through to the last message.
                return isNotReady() ? "学完前面的课程才可以进入哦"
                        : (isNeedBuy() ? "需要购买才可以解锁课程哦"
                        : (isNeedCompleted() ? "需要完成期末考试才可以领取结业证书哦"
                        : unOpened() ? "课程暂未开放哦" : "重新报名才可以解锁课程哦"));
            }

            /**
             * The pop values compared by the checks above. Matching is exact and case-sensitive.
             */
            public static final String NOT_READY = "notready";
            public static final String NEED_BUY = "needbuy";
            public static final String NEED_SIGNUP = "needsignup";
            public static final String UNCOMPLETED = "uncompleted";
            public static final String UNOPENED = "unopened";

            public String getState(){
                // Completed status maps to Completed, absent to Uncompleted and locked to Locked;
                // any other status, or null, maps to an empty string.
                return isLessonComplete() ? "Completed" : (isLessonAbsent() ? "Uncompleted" : (isLessonLocked() ? "Locked" : ""));
            }

            public String getTypeByPos(){
                // Pads counts 1 to 9 to two digits: count 3 gives day03 and count 12 gives day12.
                // Zero and negative values are not padded, so 0 gives day0.
                if(count >=1 && count <=9) return "day0" + count;
                return "day" + count;
            }
        }


        public static class MetaBean implements Serializable {
            @SerializedName("all")
            public int all;
            @SerializedName("cur")
            public int cur;
            public long diplomaCompleteTime;
        }

        public static class ButtonBean implements Serializable {
            @SerializedName("button")
            public String button;
            @SerializedName("url")
            public String url;
            @SerializedName("id")
            public String id;
        }

        public static class EntranceTestButton implements Serializable {

        }

        public static class WechatGroup implements Serializable {
            @SerializedName("url")
            public String url;
            @SerializedName("button")
            public String button;
            @SerializedName("reply1")
            public String reply1;
        }

        public static class Review implements Serializable {
            @SerializedName("_id")
            public String id;
            public String unit;
            public String status;

            public boolean isLocked() {
                return "locked".equals(this.status);
            }

            public boolean isAbsent() {
                return "absent".equals(this.status);
            }

            public boolean isCompleted() {
                return "completed".equals(this.status);
            }

            /**
             * Gives the same labels as LessonsBean.getState, but matching is case-sensitive, so a
             * status of "Completed" yields an empty string here.
             */
            public String getAmplitudeState() {
                String state =  "";
                if (isCompleted()) {
                    state = "Completed";
                } else if (isAbsent()) {
                    state = "Uncompleted";
                } else if (isLocked()) {
                    state = "Locked";
                }
                return state;
            }
        }

        public static class Planner implements Serializable  {
            public String tgt;
        }

        public static class ParentCourse implements Serializable {
            public String tgt;
        }

        public static class AlertMeta implements Serializable {
            public String url;
            public long countDown;
        }

    }


    public List<DataBean.LessonsBean> getLessonData() {
        // Reads data with no null check. Call it after hasLessons has returned true.
        return data.lessons;
    }

    public boolean hasLessons() {
        // True only when data is present and CollectionUtils.isEmpty reports lessons as non-empty.
        // The presenter uses this to decide whether to notify the UI.
        return null != data && !CollectionUtils.isEmpty(data.lessons);
    }

    public boolean hasBtn() {
        return null != data && null != data.button;
    }

    boolean hasEntranceTestBtn() {
        return null != data && null != data.entranceTestBtn;
    }

    public boolean isBuyGuaGuaAmericanEnglish() {
        // Compares the button id exactly. It is false when there is no data or no button;
        // isEnrollGuaGuaAmericanEnglish applies the same guard for wechathome.
        return hasBtn() && "wechatpurchase".equals(data.button.id);
    }

    public boolean isEnrollGuaGuaAmericanEnglish() {
        return hasBtn() && "wechathome".equals(data.button.id);
    }


    public boolean hasWechatGroup() {
        // Requires non-empty button text, not just a group object; TextUtils.isEmpty treats both
        // null and empty as missing. hasReply1 applies the same test to reply1.
        return null != data && null != data.wechatGroup && !TextUtils.isEmpty(data.wechatGroup.button);
    }

    public boolean hasReply1() {
        return null != data && null != data.wechatGroup && !TextUtils.isEmpty(data.wechatGroup.reply1);
    }

    public boolean hasRoadSign() {
        return null != data && null != data.roadSign;
    }

    public boolean isPaidCurLv() {
        // False when data is missing, otherwise the parsed flag, which defaults to false.
        return null != data && data.paidCurLv;
    }
}
