/*
 * Guavatar pairs a source string with a Gift, and both classes implement Parcelable so they can be
 * passed between Android components. Each class's writeToParcel and Parcel constructor must keep
 * the same field order. Guavatar hands the gift to Gift's own parcel code through writeParcelable
 * and readParcelable.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

@SuppressWarnings("unused")
public class Guavatar implements Parcelable {
    public String source;
    public Gift gift;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before Gift's own fields, so readParcelable can
        // find Gift's CREATOR. A null gift is written as null and reads back as null.
        dest.writeParcelable(this.gift, flags);
    }

    public Guavatar() {
    }

    protected Guavatar(Parcel in) {
        // Passes Gift's class loader so the nested class can be resolved while unparceling.
        this.gift = in.readParcelable(Gift.class.getClassLoader());
    }

    public static final Creator<Guavatar> CREATOR = new Creator<Guavatar>() {
        @Override
        public Guavatar createFromParcel(Parcel source) {
            return new Guavatar(source);
        }

        @Override
        public Guavatar[] newArray(int size) {
            return new Guavatar[size];
        }
    };

    /**
     * Holds the counts has, limit and canget as plain ints; no code here checks them against each
     * other.
     */
    public static class Gift implements Parcelable {
        public List<String> thmbvec;
        public int has;
        public int limit;
        public int canget;
        public String thmb;
        public String ttl;
        public String taskid;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes three ints and then three strings; the Parcel constructor below reads them
            // back in this exact order.
            dest.writeInt(this.has);
            dest.writeInt(this.limit);
            dest.writeInt(this.canget);
            dest.writeString(this.thmb);
            dest.writeString(this.ttl);
            dest.writeString(this.taskid);
        }

        public Gift() {
        }

        protected Gift(Parcel in) {
            this.has = in.readInt();
            this.limit = in.readInt();
            this.canget = in.readInt();
            this.thmb = in.readString();
            this.ttl = in.readString();
            this.taskid = in.readString();
        }

        public static final Creator<Gift> CREATOR = new Creator<Gift>() {
            @Override
            public Gift createFromParcel(Parcel source) {
                return new Gift(source);
            }

            @Override
            public Gift[] newArray(int size) {
                return new Gift[size];
            }
        };
    }
}
