/*
 * Models a paid-course response: a Data block with a list of courses and an IxBundle banner.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.util.ArrayList;

public class InteractPaidTemplate {

    public Data data;

    public static class Data {

        public ArrayList<Course> list;

        public IxBundle ixbundle;

        /**
         * False when list is null or empty.
         */
        public boolean hasData() {
            return !CollectionUtils.isEmpty(list);
        }
    }

    /**
     * Adds no fields; it reuses every field of RecommendCourseTemplete.Course under a separate
     * type.
     */
    public static class Course extends RecommendCourseTemplete.Course {

    }
}
