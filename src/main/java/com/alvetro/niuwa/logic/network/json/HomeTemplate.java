/*
 * Home screen response holding a code and a DataBean. The DataBean holds progress cards (ph, mc,
 * xx, roadmap), a status block named Guavatar, curated entries, a course list, skins, splash
 * screens, notification flags and metrics. Several nested classes turn a status string into
 * boolean checks, and the status block also returns fixed asset image paths. Gson's SerializedName
 * maps JSON keys that differ from the field names.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
public class HomeTemplate {

    public int code;
    public DataBean data;

    public static class DataBean {

        public PhBean ph;
        public McBean mc;
        public Xx xx;
        /**
         * Inside DataBean the name Guavatar resolves to the nested DataBean.Guavatar below, not to
         * the top-level Parcelable Guavatar in this package, so this field holds only _id, tgt and
         * status.
         */
        public Guavatar guavatar;
        public Curatedentry curatedentry;

        public String dailysentence;
        public CourseList courselist;
        public String mask;
        public RoadmapBean roadmap;
        public List<Skin> skin;
        public List<Splash> splash;
        public String GuaClassPurchased;
        public String GuaClassStage;

        public boolean clockinnotif;
        public boolean homenotif;
        public MetricBean metric;

        /**
         * Each isX check compares a constant string to status, so a null or unrecognised status
         * makes every check return false, and at most one check can be true at a time.
         */
        public static class Guavatar {
            public String _id;
            public String tgt;
            public String status;

            public boolean isNecessary(){
                return "necessary".equals(status);
            }

            public boolean isNeed(){
                return "need".equals(status);
            }

            public boolean isSatisfy(){
                return "satisfy".equals(status);
            }

            public boolean isHungry(){
                return "hungry".equals(status);
            }

            public boolean isSleep(){
                return "sleep".equals(status);
            }

            // 需要
            public String getNeedUri(){
                return "assets://apng/icon_home_need.png";
            }
            // 必须
            public String getNecessaryUri(){
                return "assets://apng/icon_home_necessary.png";
            }
            // 满足
            public String getSatisfyUri(){
                return "assets://apng/icon_guavatar_normal.png";
            }
            // 加油
            public String getHungryUri(){
                return "assets://apng/icon_guavatar_hungry.png";
            }
            // 睡眠
            public String getSleepUri(){
                return "assets://apng/icon_guavatar_sleep.png";
            }
        }

        public static class MetricBean {
            public String words;
            public String sentences;
            public String phonics;
        }

        public static class Skin{
            public String url;
            public long startts;
            public long endts;
            public String _id;
            public String squareBg;
            public String xxBg;
            public String phBg;
            public String watchIcon;
            public String readingIcon;
            public String listenIcon;
            public String everyDayIcon;
            public String mcBg;
            public String oldmapBg;
            public String flashIcon;
            public String path;
        }

        public static class Curatedentry {

            public String ttl;
            public List<Content> content;

            public static class Content {
                public String tgt;
                public String ttl;
                public String thmb;
                public String desc;
            }
        }

        /**
         * An empty class at the DataBean level. Within CourseList, the nested
         * CourseList.CourseData shadows it.
         */
        public static class CourseData {}

        public static class CourseList {
            /**
             * The element type here resolves to CourseList.CourseData, with ttl, more and courses,
             * not to the empty DataBean.CourseData.
             */
            @SerializedName("data")
            public List<CourseData> data;
            public List<CourseRecommendTemplate.BannerBean> banner;
            public List<CourseRecommendTemplate.MiddleBean> middle;
            public static class CourseData{
                @SerializedName("ttl")
                public String ttl;
                @SerializedName("more")
                public String more;
                @SerializedName("courses")
                public List<CoursesBean> courses;

                public static class CoursesBean {
                    /**
                     * The JSON key _id is stored in the field id; get_id returns it under that
                     * key's name.
                     */
                    @SerializedName("_id")
                    public String id;
                    @SerializedName("ttl")
                    public String ttl;
                    @SerializedName("thmb")
                    public String thmb;
                    @SerializedName("desc")
                    public String desc;
                    @SerializedName("label")
                    public LabelBean label;
                    @SerializedName("target")
                    public String target;
                    @SerializedName("completedCnt")
                    public int completedCnt;
                    @SerializedName("cat")
                    public String cat;
                    public int position;

                    public String get_id() {
                        return id;
                    }

                    public String getCat() {
                        return cat;
                    }

                    public static class LabelBean {
                        @SerializedName("text")
                        public String text;
                        @SerializedName("bgColor")
                        public String bgColor;

                    }

                }
            }

            /**
             * Returns false both for a null list and for an empty one, so a single call covers
             * both cases.
             */
            public boolean hasBanner() {
                return banner != null && banner.size() > 0;
            }
        }

        /**
         * Splash implements Serializable, while its sibling classes here do not. showTimes,
         * clicked and showcnt are plain fields with no logic attached.
         */
        public static class Splash implements Serializable{
            public String img;
            public String url;
            public String path;
            public int startage;
            public int endage;
            public long startts;
            public long endts;
            public String _id;
            public int showTimes;
            public boolean clicked;
            public int showcnt;
        }

        public static class McBean {

            public String lv;
            public String ttl;
            public int cur;
            public int total;
            public String url;
        }

        public static class PhBean {

            public String lv;
            public String ttl;
            public int cur;
            public int total;
            public String url;
        }

        public static class Xx {
            public String lv;
            public String ttl;
            public int cur;
            public int days;
            public String url;
            public String status;
            /**
             * Gson fills isPaid from the JSON key paid and isPreview from the key trial.
             */
            @SerializedName("paid")
            public boolean isPaid;
            @SerializedName("trial")
            public boolean isPreview;

            /**
             * As with the Guavatar checks, a null status makes both isAvailable and isExpired
             * return false.
             */
            public boolean isAvailable(){
                return "available".equals(status);
            }

            public boolean isExpired(){
                return "expired".equals(status);
            }
        }

        public static class RoadmapBean {

            public String ttl;
            public int cur;
            public int total;
            public String url;
        }
    }
}
