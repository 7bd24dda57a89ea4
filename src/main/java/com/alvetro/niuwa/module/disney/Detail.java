package com.alvetro.niuwa.module.disney;

/**
 * Header of a CLesson (bound by item_disney_header); imgStar is copied from the lesson's starMeta.
 */
public class Detail {
    public String title;
    public String desc;
    public String imgStar;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
