/*
 * Holds the data one sub-lesson page needs for display, assembled through the nested Builder. The
 * builder collects the lesson, list positions, resource id, type, day count, state, background
 * color, preview flag and star name, and build() copies them into a new ticket through the private
 * constructor. The section score map and the other public fields start at their defaults and are
 * filled through setSectionScoreMap or direct assignment. getSub resolves the sub at position in
 * the lesson's sub list, and the class is Serializable so a ticket can travel as an Intent extra.
 */
package com.alvetro.niuwa.module.mcphonics.detail.Model;

import com.google.gson.Gson;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.SectionCompleteTemplete;
import com.alvetro.niuwa.logic.network.json.TblTaskTemplate;

import java.io.Serializable;
import java.util.Map;

/**
 * 拿到后台数据记录一些关于这个sub的信息，方便页面展示数据的
 */
public class McPcSubTaskTicket implements Serializable {

    /**
     * Fixed so a ticket serialized into an Intent extra deserializes against this class without a
     * UID mismatch.
     */
    private static final long serialVersionUID = -7761821578551377354L;

    public boolean defaultScore;
    public String albumName;
    public String subSectionCount;
    public Map<String, SectionCompleteTemplete> mSectionScoreMap;
    public String subSection;
    public TblTaskTemplate tblTaskTemplate;

    public Lessons lesson;

    public int parentPosition;
    public int position;
    public String resId;
    public String type;
    public String dayCount;
    public String state;
    public String bgColor;
    public boolean isPreview;
    public String starName;

    public ShareType shareType;

    /**
     * Only Builder.build calls this; it copies the ten builder values and leaves defaultScore,
     * albumName, subSectionCount, mSectionScoreMap, subSection, tblTaskTemplate and shareType at
     * false or null.
     */
    private McPcSubTaskTicket(Builder b){
        lesson = b.lesson;
        parentPosition = b.parentPosition;
        position = b.position;
        resId = b.resId;
        type = b.type;
        dayCount = b.dayCount;
        state = b.state;
        bgColor = b.bgColor;
        isPreview = b.isPreview;
        starName = b.starName;
    }

    public Lessons getLesson() {
        return lesson;
    }

    public int getPosition() {
        return position;
    }

    public String getResId() {
        return resId;
    }

    public Map<String, SectionCompleteTemplete> getSectionScoreMap() {
        return mSectionScoreMap;
    }

    public void setSectionScoreMap(Map<String, SectionCompleteTemplete> map) {
        mSectionScoreMap = map;
    }

    /**
     * True only when a lesson is set and CollectionUtils reports its subs list as non-empty.
     */
    public boolean hasSubs() {
        return lesson != null && !CollectionUtils.isEmpty(lesson.subs);
    }

    /**
     * Any exception is caught and turned into null: a null lesson, null subs, or a position past
     * the end (position 3 with two subs). Callers must null-check, as reportSubLesonComplete does.
     */
    public Lessons.SubsBean getSub() {
        try {
            return lesson.subs.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The constant is compared first, so a null type gives false rather than throwing.
     */
    public boolean isSc() {
        return "SC".equals(type);
    }

    @Override
    public String toString() {
        // Gson walks the fields by reflection, so the output includes the nested lesson and
        // section map; a new Gson is built on each call.
        return new Gson().toJson(this);
    }
    public enum ShareType {
        NONE(0),
        IMAGE(1),
        H5(2);
        private int type;
        ShareType(int t) {
            this.type = t;
        }
    }

    /**
     * Skipped setters leave null, 0 or false. For example, showData sets only the lesson, position
     * 0, resId and type "", so parentPosition stays 0 and state stays null.
     */
    public static class Builder implements Serializable {

        private Lessons lesson = null;
        private int parentPosition;
        private int position;
        private String resId;
        public String type;
        public String dayCount;
        public String state;
        private String bgColor;
        private boolean isPreview;
        private String starName;

        public Builder setType(String type) {
            this.type = type;
            return this;
        }
        public Builder setLessons(Lessons lessons) {
            this.lesson = lessons;
            return this;
        }

        public Builder setParentPosition(int position) {
            this.parentPosition = position;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setResId(String resId) {
            this.resId = resId;
            return this;
        }

        public Builder setDayCount(String dayCount) {
            this.dayCount = dayCount;
            return this;
        }

        public Builder setBgColor(String bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setPreview(boolean preview) {
            isPreview = preview;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setStarName(String starName) {
            this.starName = starName;
            return this;
        }

        public McPcSubTaskTicket build(){
            return new McPcSubTaskTicket(this);
        }
    }
    
}
