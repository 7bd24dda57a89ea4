/*
 * DataBean reuses element types from other responses: middle holds HomeTemplate course entries,
 * and others holds the same category type as the course entrance, so that type's isLesson and
 * isStoryLesson checks apply here too. The getters return the parsed fields without copying or
 * checking them, so a list missing from the JSON comes back as null.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Response wrapper of the curated courses: banners, course groups (middle) and other categories.
 */
public class CourseRecommendTemplate {
    public int code;
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public List<BannerBean> banner;
        public List<HomeTemplate.DataBean.CourseList.CourseData> middle;
        public ArrayList<CourseEntranceTemplete.CourseCat> others;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<HomeTemplate.DataBean.CourseList.CourseData> getMiddle() {
            return middle;
        }

        public ArrayList<CourseEntranceTemplete.CourseCat> getOthers() {
            return others;
        }
    }

    public static class BannerBean {
        public String id;
        public String thmb;
        public String target;
        /**
         * BannerBean has both pos and position, but only pos has a getter and setter, so code that
         * uses getPos or setPos reads and writes pos and never position.
         */
        public int pos;
        public int position;

        public String getThmb() {
            return thmb;
        }

        public String getTarget() {
            return target;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }

    public static class MiddleBean {
        public String ttl;
        public List<CoursesBean> courses;

        /**
         * A course of a group; status is "play", "lock" or "rmb" (to be bought).
         */
        public static class CoursesBean {
            public String _id;
            public String cat;
            public String status;
            /**
             * position has no getter. The status checks compare exactly, so an unknown or null
             * status makes isPlay, isLock and isRmb all false.
             */
            public int position;

            public String get_id() {
                return _id;
            }

            public String getCat() {
                return cat;
            }

            public boolean isPlay() {
                return "play".equals(status);
            }

            public boolean isLock() {
                return "lock".equals(status);
            }

            public boolean isRmb() {
                return "rmb".equals(status);
            }
        }
    }
}
