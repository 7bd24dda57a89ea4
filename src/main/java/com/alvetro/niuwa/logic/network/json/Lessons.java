/*
 * Models one lesson unit as returned by the server: its title, audio, status, purchase flags,
 * optional storybook, skip button and parent course, and an ordered list of SubsBean steps. The
 * unit-level queries (current position, exam, practice) scan subs in order, and SubsBean answers
 * what kind of step each entry is. Some SubsBean checks read its own typ while others read
 * resource.typ, so the same name can be tested on either field. The static canHasScore tells, from
 * a type string, whether a step of that type can be scored.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvetro.niuwa.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lessons
 */
public class Lessons implements Serializable {

    private static final long serialVersionUID = 2911647439319989315L;
    public String thmb; // unit图标
    public String audio; // unit 读音播放
    public String _id;
    public String unit;
    public int doneusers; // 完成总数
    public String ttl; // unit Title
    public String desc; // unit 描述

    @SerializedName("skipButton")
    public SkipButton skipButton;

    @SerializedName("current")
    public boolean current;

    public String status; // 完成状态
    public ArrayList<String> packages;

    public StoryBook storybook;
    public List<SubsBean> subs;
    public boolean pay;
    public String buy;
    private ParentCourse parentCourse;
    /**
     * Starts at -1 so a response without a score keeps -1, which reads as no score rather than
     * zero.
     */
    public float score = -1;

    /**
     * True for the eleven listed type strings and false for any other. typ must not be null: a
     * switch on a null String throws NullPointerException.
     */
    public static boolean canHasScore(String typ) {
        switch (typ) {
            case "alphabet":
            case "tap":
            case "drag":
            case "hit":
            case "talk":
            case "read":
            case "point":
            case "practicechoose":
            case "practicetalk":
            case "tbl":
            case "assessment":
                return true;
        }

        return false;
    }

    /**
     * Returns the index of the first sub whose status is "current". With statuses [completed,
     * completed, current] it returns 2. If no sub is current the loop runs to the end and returns
     * subs.size(), so three subs with none current give 3. Null subs give 0.
     */
    public int getCurrentPosition() {
        if (subs != null) {
            int pos = 0;
            for (SubsBean subsBean : subs) {
                if (subsBean.isCurrent()) {
                    break;
                }
                pos++;
            }

            return pos;
        }
        return 0;
    }

    /**
     * True as soon as any sub has typ "assessment"; null or empty subs give false.
     */
    public boolean hasExam() {
        if (subs != null) {
            for (SubsBean subsBean : subs) {
                if (subsBean.isAssessment()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any sub has typ "practicechoose" or "practicetalk".
     */
    public boolean hasPractise() {
        if (subs != null) {
            for (SubsBean subsBean : subs) {
                if (subsBean.isPracticeChoose() || subsBean.isPracticeTalk()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the response carried no parent course.
     */
    public String getParentCourseTarget() {
        return parentCourse != null ? parentCourse.target : null;
    }

    /**
     * Status "available" and "exhausted" map to the two checks; any other value makes both false.
     */
    public static class SkipButton implements Serializable {

        private static final long serialVersionUID = 2456071823227044749L;
        // available or exhausted
        public String status;

        public String tgt;

        @SerializedName("nextLessonId")
        public String nextLessonId;

        public boolean isAvailable() {
            return "available".equals(status);
        }

        public boolean hasExhausted() {
            return "exhausted".equals(status);
        }
    }

    public static class ParentCourse implements Serializable {
        private static final long serialVersionUID = -3400367298044498786L;

        /**
         * Short keys tgt and thmb are bound to the longer field names.
         */
        @SerializedName("tgt")
        public String target;

        @SerializedName("thmb")
        public String thumbnail;
    }

    public boolean hasBook() {
        return storybook != null;
    }

    /**
     * Unlike the status checks, both buy checks ignore case, so "BUY1V1" also matches.
     */
    public boolean isBuy1V1() {
        return "buy1v1".equalsIgnoreCase(buy);
    }

    public boolean isBuyRoadMap() {
        return "buyroadmap".equalsIgnoreCase(buy);
    }

    public boolean hasLessonID() {
        return !TextUtils.isEmpty(_id);
    }

    public boolean isComplete() {
        return "completed".equals(status);
    }

    public static class StoryBook implements Serializable {

        private static final long serialVersionUID = -8220695881476992133L;
        public String tgt;

        public String thmb;
    }

    /**
     * SPECIAL is compared with status, while FOOTER is compared with resource.typ; HEADER is not
     * used by isHeader, which compares the literal directly.
     */
    public static class SubsBean implements Serializable {

        public static final String SPECIAL = "special";

        public static final String HEADER = "header";

        public static final String FOOTER = "footer";

        private static final long serialVersionUID = 9132538088655624435L;

        public String desc;

        public String typ;

        public String _id;

        public String status;

        public int rating;

        public String tgt;

        private String thmb;

        /**
         * Filled from the thmbV8 key; when present and non-empty it takes precedence over thmb in
         * getThumbnail.
         */
        @SerializedName("thmbV8")
        private String thumbnail;

        public float score;

        public ResourceBean resource;

        /**
         * Set only through setAutoPlay, not from a JSON key of this name.
         */
        private boolean isAutoPlay;

        /**
         * A rating absent from the response stays at int default 0, which is not -1, so hasRating
         * returns true; only an explicit -1 means no rating.
         */
        public boolean hasRating() {
            return rating != -1;
        }

        public boolean hasResId() {
            return resource != null && !TextUtils.isEmpty(resource._id);
        }

        /**
         * Needs a resource and a score of 0 or more; a score absent from the response stays 0.0
         * and therefore counts as present.
         */
        public boolean hasScore() {
            return resource != null && score >= 0;
        }

        public boolean isCurrent() {
            return "current".equals(status);
        }

        public boolean isSpecial() {
            return SPECIAL.equals(status);
        }

        public boolean isCompleted() {
            return "completed".equals(status);
        }

        public boolean isLocked() {
            return "locked".equals(status);
        }

        public boolean isTapGame() {
            return "tap".equals(typ);
        }

        public boolean isMcWatch() {
            return "watch".equals(typ);
        }

        public boolean isSongWatch() {
            return "songwatch".equals(typ);
        }

        public boolean isFunWatch() {
            return "funwatch".equals(typ);
        }

        /**
         * Checks based on resource.typ return false when resource is null, whereas checks on typ
         * do not depend on resource.
         */
        public boolean isVideo() {
            return resource != null && "video".equals(resource.typ);
        }

        public boolean isTalkGame() {
            return "talk".equals(typ);
        }

        public boolean isAlphabetGame() {
            return "alphabet".equals(typ);
        }

        public boolean isInteractionGame() {
            return resource != null && "interaction".equals(resource.typ);
        }

        public boolean isDragGame() {
            return "drag".equals(typ);
        }

        public boolean isHitGame() {
            return "hit".equals(typ);
        }

        public boolean isPronounce() {
            return resource != null && "pronounce".equals(resource.typ);
        }

        public boolean isPracticeChoose() {
            return "practicechoose".equals(typ);
        }

        public boolean isPracticeTalk() {
            return "practicetalk".equals(typ);
        }

        public boolean isAssessment() {
            return "assessment".equals(typ);
        }

        public boolean isHeader() {
            return resource != null && "header".equals(resource.typ);
        }

        public boolean isFooter() {
            return resource != null && FOOTER.equals(resource.typ);
        }

        public boolean isNewInteractionGame() {
            return "newinteraction".equals(typ);
        }

        public boolean isNativeGame() {
            return resource != null && "native_game".equals(resource.typ);
        }

        public boolean isListen() {
            return resource != null && "listen".equals(resource.typ);
        }

        public boolean isRead() {
            return resource != null && "read".equals(resource.typ);
        }

        public boolean isPoint() {
            return resource != null && "point".equals(resource.typ);
        }

        /**
         * A book step is one whose resource.typ is listen, read or point.
         */
        public boolean isBook() {
            return isListen() || isRead() || isPoint();
        }

        /**
         * isGame tests the step's own typ, while isH5Game tests resource.typ against the same five
         * names, so the two can disagree when typ and resource.typ differ.
         */
        public boolean isGame() {
            return isTapGame() || isTalkGame() || isAlphabetGame() || isDragGame() || isHitGame();
        }

        //判断是不是单纯的H5Game
        public boolean isH5Game() {
            List<String> h5Games = Arrays.asList("alphabet", "talk", "tap", "drag", "hit");
            return resource != null && h5Games.contains(resource.typ);
        }

        public boolean hasThumbnail() {
            return !StringUtils.isEmpty((CharSequence) thumbnail);
        }

        /**
         * Returns thumbnail when it is non-empty, otherwise thmb, which may itself be null.
         */
        public String getThumbnail() {
            return hasThumbnail() ? thumbnail : thmb;
        }

        public boolean isAutoPlay() {
            return isAutoPlay;
        }

        public void setAutoPlay(boolean autoPlay) {
            isAutoPlay = autoPlay;
        }

        /**
         * Broader than isAssessment: "unittest" also counts as a test.
         */
        public boolean isTest() {
            return "assessment".equals(typ) || "unittest".equals(typ);
        }

        public static class ResourceBean implements Serializable {

            private static final long serialVersionUID = 1686758552010163624L;

            public String tgt;

            public String _id;

            public String typ;

            public ArrayList<String> packages;
        }

    }

}
