/*
 * Home-page response holding a code and a DataPart. The DataPart carries learning entries,
 * banners, a course, video and audio counts with their targets, and promotion triggers. Every
 * nested class implements Serializable, as the outer class does. Banners and resource items define
 * equals and hashCode over all their fields, so they compare by content.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 首页数据结构
 *
 */
@SuppressWarnings({"unused"})
public class HomeInfoTemplate implements Serializable {
    public int code;
    public DataPart data;

    public static class LearnPart implements Serializable {
        public String url;
        public String content;
    }

    public static class LearnPart2ResItem implements Serializable {
        public String thmb;
        public String typ;
        public String url;
        public String clr;

        /**
         * Hashes all four fields in the order thmb, typ, url, clr. With all four null the result
         * is 17 * 31^4 = 15,699,857.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31)
                    .append(thmb)
                    .append(typ)
                    .append(url)
                    .append(clr)
                    .toHashCode();
        }

        /**
         * Items are equal when all four strings match, nulls counting as equal, so two resources
         * with the same thmb, typ, url and clr are treated as one by equals-based lookups such as
         * List.contains.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof LearnPart2ResItem)) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            LearnPart2ResItem rhs = (LearnPart2ResItem) obj;
            return new EqualsBuilder()
                    .append(this.thmb, rhs.thmb)
                    .append(this.typ, rhs.typ)
                    .append(this.url, rhs.url)
                    .append(this.clr, rhs.clr)
                    .isEquals();
        }
    }

    public static class LearnPart2 implements Serializable {
        public String bg;
        public String content;
        /**
         * Starts as an empty list, so an instance made with the default constructor never holds a
         * null list until something assigns one.
         */
        public ArrayList<LearnPart2ResItem> resources = new ArrayList<>();
        public String url;
    }

    public static class TgtPart implements Serializable {
        public String learn;
    }

    public static class BannerData implements Serializable {
        public String ttl;
        public String img;
        public String desc;
        public String url;
        public String text;

        /**
         * Hashes all five fields, matching the fields that equals compares.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31)
                    .append(ttl)
                    .append(img)
                    .append(desc)
                    .append(url)
                    .append(text)
                    .toHashCode();
        }

        /**
         * Banners are equal only when ttl, img, desc, url and text all match, with nulls matching
         * nulls.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BannerData)) {
                return false;
            }
            if (obj == this) {
                return true;
            }

            BannerData rhs = (BannerData) obj;
            return new EqualsBuilder()
                    .append(this.ttl, rhs.ttl)
                    .append(this.img, rhs.img)
                    .append(this.desc, rhs.desc)
                    .append(this.url, rhs.url)
                    .append(this.text, rhs.text)
                    .isEquals();
        }
    }

    public static class PromoteData implements Serializable {
        public String url;
        public String desc;
        public String btntitle;
        public int dur;
        public String mod;
        public String sharetitle;
    }

    public static class TriggerData implements Serializable {
        public PromoteData promote;
        public PromoteData localpromote;
    }

    public static class DataPart implements Serializable {
        public LearnPart learn;
        public ArrayList<BannerData> banner = new ArrayList<>();
        public CourseTemplate course;
        /**
         * The JSON key contains a hyphen, which a Java identifier cannot, so Gson maps it to this
         * field through SerializedName.
         */
        @SerializedName("videos-target")
        public int videos_target;
        /**
         * Same hyphenated-key mapping, for the audio target.
         */
        @SerializedName("audios-target")
        public int audios_target;
        public int videos;
        public int audios;
        public LearnPart2 learn2;
        public TgtPart tgt;
        public TriggerData trigger;
    }
}
