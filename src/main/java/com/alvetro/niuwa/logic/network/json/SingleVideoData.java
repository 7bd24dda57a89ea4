/*
 * Parcelable video resource built on AbstractResData, made of a list of ResPart entries, a
 * MetaPart and two channel strings. writeToParcel puts the base-class fields first, then res,
 * meta, channel and channel_name, and the private Parcel constructor reads them in the same order.
 * ResPart frames its links array with a length so the reader can size it, and MetaPart stores its
 * boolean as a byte.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class SingleVideoData extends AbstractResData {
    public static final Creator<SingleVideoData> CREATOR = new Creator<SingleVideoData>() {
        @Override
        public SingleVideoData createFromParcel(Parcel src) {
            return new SingleVideoData(src);
        }

        @Override
        public SingleVideoData[] newArray(int size) {
            return new SingleVideoData[size];
        }
    };

    public ArrayList<ResPart> res;
    public MetaPart meta;
    public String channel;
    public String channel_name;

    /**
     * Base-class fields come first to match writeToParcel; res starts empty so that readTypedList
     * can fill it with ResPart entries.
     */
    private SingleVideoData(Parcel src) {
        super.readParcel(src);
        res = new ArrayList<>();
        src.readTypedList(res, ResPart.CREATOR);
        meta = src.readParcelable(MetaPart.class.getClassLoader());
        channel = src.readString();
        channel_name = src.readString();
    }

    /**
     * Leaves out the base-class fields and shows only res, meta and the channel strings.
     */
    @Override
    public String toString() {
        return "SingleVideoData{" +
                "res=" + res +
                ", meta=" + meta +
                ", channel='" + channel + '\'' +
                ", channel_name='" + channel_name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The order here must match the Parcel constructor: base fields, res, meta, channel,
        // channel_name.
        super.writeParcel(dest);
        dest.writeTypedList(res);
        dest.writeParcelable(meta, flag);
        dest.writeString(channel);
        dest.writeString(channel_name);
    }

    public static class ResPart implements Parcelable, Serializable {

        public static final Creator<ResPart> CREATOR = new Creator<ResPart>() {
            @Override
            public ResPart createFromParcel(Parcel src) {
                return new ResPart(src);
            }

            @Override
            public ResPart[] newArray(int size) {
                return new ResPart[size];
            }
        };
        public String url;
        public String mod;
        public String[] links;
        public String cookie;

        /**
         * The length is read first so that an array of that size exists before readStringArray
         * fills it; writeToParcel puts the length ahead of the array in both of its branches.
         */
        private ResPart(Parcel src) {
            int length = src.readInt();
            links = new String[length];
            src.readStringArray(links);
            url = src.readString();
            mod = src.readString();
            cookie = src.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null links is replaced by an empty array on this object before writing, so the
            // reader receives a length of 0. After this call links is no longer null.
            if (links != null) {
                dest.writeInt(links.length);
                dest.writeStringArray(links);
            } else {
                links = new String[0];
                dest.writeInt(links.length);
                dest.writeStringArray(links);
            }

            dest.writeString(url);
            dest.writeString(mod);
            dest.writeString(cookie);
        }

        @Override
        public String toString() {
            return "ResPart{" +
                    "url='" + url + '\'' +
                    ", mod='" + mod + '\'' +
                    ", links=" + Arrays.toString(links) +
                    ", cookie='" + cookie + '\'' +
                    '}';
        }
    }

    public static class MetaPart implements Parcelable, Serializable {
        public static final Creator<MetaPart> CREATOR = new Creator<MetaPart>() {
            @Override
            public MetaPart createFromParcel(Parcel src) {
                return new MetaPart(src);
            }

            @Override
            public MetaPart[] newArray(int size) {
                return new MetaPart[size];
            }
        };

        public String cat;
        public String art;
        public String ttl;
        public String img;
        public boolean fav;

        /**
         * Reads four strings and then the fav byte, in the order writeToParcel writes them.
         */
        private MetaPart(Parcel src) {
            cat = src.readString();
            art = src.readString();
            ttl = src.readString();
            img = src.readString();
            // Any non-zero byte reads as true; the writer sends 1 for true and 0 for false.
            fav = src.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cat);
            dest.writeString(art);
            dest.writeString(ttl);
            dest.writeString(img);
            dest.writeByte((byte) (fav ? 1 : 0));
        }

        @Override
        public String toString() {
            return "MetaPart{" +
                    "cat='" + cat + '\'' +
                    ", art='" + art + '\'' +
                    ", ttl='" + ttl + '\'' +
                    ", img='" + img + '\'' +
                    ", fav=" + fav +
                    '}';
        }
    }
}
