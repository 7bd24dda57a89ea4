/*
 * Holds a roadmap response parsed from JSON, made of a code and a DataBean payload, and wraps that
 * payload in null-guarded queries so callers never walk data themselves. Each query checks data
 * and every nested object it touches, and returns false, null or zero when any of them is absent,
 * so a response missing a section reads as "nothing there" rather than failing. The nested types
 * follow the JSON shape: DataBean holds lesson lists, gifts, signposts and meta counts;
 * RoadmapBean carries per-lesson status strings and layout ratios; Target, Gift, MetricBean and
 * StatusBean are leaf records. Several private DataBean fields take their JSON keys from Gson's
 * @SerializedName.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.module.NewRoadMap.Group;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapItem;

import java.io.Serializable;
import java.util.List;

public class McTemplete implements Serializable {
    private static final long serialVersionUID = -889982421276121040L;
    /**
     * code is the response status carried beside data; none of the queries below read it, so each
     * one depends only on data.
     */
    public int code;
    public DataBean data;

    /**
     * 完成上课功能
     */
    public boolean hasLessonFinished() {
        // Only the first roadmap entry is checked: the result is true when index 0 has status
        // "completed" in any case, and false for a null or empty list even if later entries are
        // completed.
        if (data == null || data.roadmap == null || data.roadmap.size()<=0) return false;
        return data.roadmap.get(0).isCompleted();
    }

    /**
     * 是否需要显示礼物
     * 有礼物，显示礼物
     */
    public boolean hasGift() {
        // A present but empty gift list counts as no gift.
        return data != null && data.roadmapGifts != null && data.roadmapGifts.size() > 0;
    }

    /**
     * 方案A
     */
    public boolean isPlanA() {
        // Ignores case, so "a" also matches; DataBean.isPlanA compares case-sensitively, so the
        // two give different answers for "a".
        return data != null && data.plan != null && data.plan.equalsIgnoreCase("A");
    }

    /**
     * 是否有路标
     */
    public boolean hasRoadsign() {
        // Only presence is tested; an empty roadsign string still returns true.
        return data != null && data.roadsign != null;
    }

    /**
     * 上一个路标Target
     */
    public String getPreRoadTarget() {
        // Returns the tgt value of the JSON "prev" object, or null when data or that object is
        // absent, so callers must handle null.
        return (data != null && data.preRoadSign != null) ? data.preRoadSign.target : null;
    }

    /**
     * 下一个路标Target
     */
    public String getNextRoadTarget() {
        // Same as getPreRoadTarget but for the JSON "next" object.
        return (data != null && data.nextRoadSign != null) ? data.nextRoadSign.target : null;
    }

    /**
     * 呱美课程
     */
    public Target getGuaMeiCourseTarget() {
        // Returns the whole Target parsed from the JSON key "xxCourseButton", or null when data is
        // absent.
        return data != null ? data.gauMeiCourseButton : null;
    }

    /**
     * 家长课程
     */
    public Target getParentCourseTarget() {
        // Returns the Target parsed from the JSON key "wechatCourseButton", or null when data is
        // absent.
        return data != null ? data.parentCourseButton : null;
    }

    /**
     * 当前课数
     */
    public float getCurCourseNum() {
        // Widens the int cur to float; a missing data, meta or status also yields 0, so a caller
        // cannot tell absence from a real 0 by this value alone.
        return (data != null && data.meta != null && data.meta.status != null) ? data.meta.status.cur : 0;
    }

    /**
     * 总课数
     */
    public float getCurTotalNum() {
        // Same fallback as getCurCourseNum: a missing chain and a parsed total of 0 both give 0.
        return (data != null && data.meta != null && data.meta.status != null) ? data.meta.status.total : 0;
    }

    /**
     * 当前课数
     */
    public boolean hasCurCourseNum() {
        // True only for a positive cur; a parsed 0 or negative value reads the same as a missing
        // status.
        return data != null && data.meta != null && data.meta.status != null && data.meta.status.cur > 0;
    }

    /**
     * 总课数
     */
    public boolean hasTotalCourseNum() {
        return data != null && data.meta != null && data.meta.status != null && data.meta.status.total > 0;
    }

    /**
     * 是否有单词
     */
    public boolean hasWord() {
        // Tests only that words is non-null; an empty string still counts as having words, and the
        // same holds for the two tests below.
        return data != null && data.meta != null && data.meta.metric != null && data.meta.metric.words != null;
    }

    /**
     * 是否有口语
     */
    public boolean hasSpeak() {
        return data != null && data.meta != null && data.meta.metric != null && data.meta.metric.sentences != null;
    }

    /**
     * 是否有自然拼读
     */
    public boolean hasPhonics() {
        return data != null && data.meta != null && data.meta.metric != null && data.meta.metric.phonics != null;
    }

    /**
     * roadMap数据
     */
    public List<RoadmapBean> getRoadMapData() {
        // Returns null when data is absent, otherwise the raw list, which may itself be null or
        // empty; hasRoadMapData answers presence in one call.
        if (data == null) return null;
        return data.roadmap;
    }


    public List<Gift> getGifts() {
        if (data == null) return null;
        return data.roadmapGifts;
    }

    public List<DataBean.UnitRoadMap> getUnitRoadMap() {
        if (data == null) return null;
        return data.unitroadmap;
    }

    /**
     * 判断RoadMap的数据
     */
    public boolean hasRoadMapData() {
        // Returns false on a null data before the list is touched, then negates
        // CollectionUtils.isEmpty on the roadmap list.
        if (data == null) return false;
        return !CollectionUtils.isEmpty(data.roadmap);
    }

    public boolean hasUnitRoadMapData() {
        if (data == null) return false;
        return !CollectionUtils.isEmpty(data.unitroadmap);
    }

    public boolean hasBranch() {
        return data != null && data.branch != null;
    }

    /**
     * 模拟考出现标志
     */
    public boolean hasEntranceTestBtn() {
        return data != null && data.entranceTestBtn != null;
    }


    /**
     * Linear search: compares bean.prt with each unit's _id using equals and returns the first
     * match, or null when none matches. For prt "u2" and units with _id "u1", "u2", the second
     * unit is returned. bean.prt is the receiver of equals, so it must be non-null.
     */
    public DataBean.UnitRoadMap getUnitRoadMapById(RoadmapBean bean) {
        for (DataBean.UnitRoadMap unit : getUnitRoadMap()) {
            if (bean.prt.equals(unit._id)) {
                return unit;
            }
        }
        return null;
    }

//---------------------------------------------内部Bean-----------------------------

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = -6912027368324251870L;

        public String lv;
        public Branch branch;
        public String plan;
        public Button button;

        public String buy;
        public String buyicon;
        public String buywechatclass;
        public String videointro;

        public String audiochannel;
        public boolean show;
        public boolean paidL4PH;
        public boolean autopay;
        public boolean practice;

        /**
         * Gson fills this from the key "admissionBtn"; hasEntranceTestBtn tests only that it is
         * non-null.
         */
        @SerializedName("admissionBtn")
        private SuperRoadMapItem.DataBean.EntranceTestButton entranceTestBtn;

        /**
         * These four fields read JSON keys that differ from their names; renaming a field keeps
         * parsing intact, but changing an annotation value changes which key is read.
         */
        @SerializedName("next")
        private Target nextRoadSign;

        @SerializedName("prev")
        private Target preRoadSign;

        @SerializedName("xxCourseButton")
        private Target gauMeiCourseButton;

        @SerializedName("wechatCourseButton")
        private Target parentCourseButton;

        //NewRoadMap Base
        public MetaBean meta;
        /**
         * roadmap feeds hasLessonFinished, which reads only its first entry, and hasRoadMapData;
         * unitroadmap holds the units that getUnitRoadMapById matches against RoadmapBean.prt.
         */
        public List<RoadmapBean> roadmap;
        public List<UnitRoadMap> unitroadmap;
        public List<Gift> roadmapGifts;
        public DynamicButton dynamicButton;
        public String roadsign;

        /**
         * Exact, case-sensitive match on "normal"; a null buyicon gives false because the literal
         * is the receiver.
         */
        public boolean isnNomalBuyIcon() {
            return "normal".equals(buyicon);
        }

        public boolean isBundleBuyIcon() {
            return "bundle".equals(buyicon);
        }

        /**
         * Ignores case, so "Buy1V1" also matches; a null buy gives false.
         */
        public boolean isBuy1V1() {
            return "buy1v1".equalsIgnoreCase(buy);
        }

        public boolean isBuyRoadMap() {
            return "buyroadmap".equalsIgnoreCase(buy);
        }

        /**
         * Case-sensitive, unlike McTemplete.isPlanA.
         */
        public boolean isPlanA() {
            return "A".equals(plan);
        }

        public static class Branch implements Serializable {
            public String ttl;
            public String thmb;
            public String tgt;
        }

        public static class Button implements Serializable {
            public String url;
            public String button;
        }

        public static class MetaBean implements Serializable {
            private static final long serialVersionUID = 1722167696742583719L;
            public MetricBean metric;
            public StatusBean status;

        }

        /**
         * Adds no fields, so a unit parses exactly like a roadmap entry, and its _id is the value
         * getUnitRoadMapById compares with prt.
         */
        public static class UnitRoadMap extends RoadmapBean {

        }

        public static class DynamicButton implements Serializable{
            public String target;
            public String icon;
        }
    }

    /**
     * One roadmap entry; status, progress and tag are free strings read by the is* methods, and a
     * null in any of them makes every test on that string false.
     */
    public static class RoadmapBean implements Serializable {
        private static final long serialVersionUID = -3836667062527348535L;

        /**
         * Layout constants kept with the entry type; nothing in this class reads them.
         */
        public static final int leftDotContainerWidth = 42;
        public static final int rightDotContainerWidth = 36;

        public static final float StickViewItemRatio = 0.42F;

        //分割线的高度/item的高度
        public static final float DividerItemRatio = 0.28F;

        public static final float CurrentItemRatio = 0.28F;
        public static final float giftRatio = 0.1F;
        /**
         * Evaluated as float division, giving 0.24F.
         */
        public static final float NormalItemRatio = 3f/12.5f;

        public String _id;
        public String status;
        public String ttl;
        public String tag;
        public String thmb;
        public Gift gift;
        public String prt;
        public Group group;
        public String progress;
        public boolean pay;
        /**
         * Tag tests are case-sensitive, unlike the status tests below.
         */
        public boolean isGroupHeader() {
            return "header".equals(tag);
        }

        public boolean isGroupFooter() {
            return "footer".equals(tag);
        }

        /**
         * The only setter; rewriting tag after parsing changes what isGroupHeader and
         * isGroupFooter report.
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Status tests ignore case, so "Current" and "CURRENT" both match, and a given status
         * matches at most one of them.
         */
        public boolean isCurrent() {
            return "current".equalsIgnoreCase(status);
        }

        public boolean isLocked() {
            return "locked".equalsIgnoreCase(status);
        }

        public boolean isOneVOne() {
            return "oneVone".equalsIgnoreCase(status);
        }

        public boolean isCompleted() {
            return "completed".equalsIgnoreCase(status);
        }

        public boolean isStop() {
            return "stop".equalsIgnoreCase(status);
        }

        public boolean enablePay() {
            return pay;
        }

        public boolean isPerfectStatus() {
            return "perfect".equalsIgnoreCase(progress);
        }

        public boolean isNormalStatus() {
            return "normal".equalsIgnoreCase(progress);
        }

        /**
         * Compares status, not progress, against the static Gift.Complete_Gift; because that field
         * is not final, reassigning it changes this result for every entry.
         */
        public boolean isGiftComplete() {
            return Gift.Complete_Gift.equalsIgnoreCase(status);
        }
    }

    public static class MetricBean implements Serializable {
        private static final long serialVersionUID = 8363540314156418708L;

        public String phonics;
        public String sentences;
        public String words;

    }

    public static class StatusBean implements Serializable {
        private static final long serialVersionUID = 4191151600504528997L;

        /**
         * Stored as ints; McTemplete's getters widen them to float.
         */
        public int total;
        public int cur;
    }

    public static class Target implements Serializable {
        private static final long serialVersionUID = -4078247757260667298L;

        /**
         * Gson maps "thmb" and "tgt" onto these names; getPreRoadTarget and getNextRoadTarget
         * return target.
         */
        @SerializedName("thmb")
        public String thumbnail;

        @SerializedName("tgt")
        public String target;
    }

    public static class Gift implements Serializable {
        /**
         * Public, static and non-final, so it is one shared mutable value, read by
         * RoadmapBean.isGiftComplete.
         */
        public static String Complete_Gift = "giftComplete";

        public String audio;
        public String id;
        public String lesson;
        public int index;
        public String giftImg;
    }
}
