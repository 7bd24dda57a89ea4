/*
 * Models a response carrying a status code and a list of cards, each with image, content, title
 * and link.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.List;

public class LessonPaidTemplate {

    public List<Data> data;
    public int code;

    public static class Data {
        public String img;
        public String content;
        public String title;
        public String url;
    }

}
