/*
 * Holds an int code and a list of Data entries with three strings and two int counts, all
 * Serializable.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.List;

public class SystemCourseTemplate implements Serializable {
    public int code;
    public List<Data> data;

    public static class Data implements Serializable {
        public String id;
        public String target;
        public String ttl;
        public int all;
        public int has;
    }
}
