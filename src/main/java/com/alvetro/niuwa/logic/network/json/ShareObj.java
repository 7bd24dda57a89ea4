/*
 * Plain holder of share settings: texts, image and link URLs, a lesson id, target channels and an
 * Options block.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.Arrays;

public class ShareObj {
    public String title;
    public String content;
    public String imageurl;
    public String circleImg;
    
    public String linkurl;
    
    public String lessonId;
    
    public String qrcodeInner;
    public String[] channels;
    public Options options;
    public String contentType;
    public String source;
    
    /**
     * Prints only title, content, imageurl, linkurl and channels; the other fields are left out of
     * the log text.
     */
    @Override
    public String toString() {
        return "ShareObj{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", linkurl='" + linkurl + '\'' +
                ", channels=" + Arrays.toString(channels) +
                '}';
    }
    
    public static class Options {
        public String unit;
        public String activity_id;
        public String success;
        public String fail;
        public String checkInButton;
    }
}
