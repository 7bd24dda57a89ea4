/*
 * Holds an age band from minage to maxage, together with a title, a thumbnail and a channel
 * string, and moves it between Android components as a Parcel. Instances come only from the Parcel
 * constructor through CREATOR, so writeToParcel and that constructor must keep one field order.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * 群年龄template
 *
 */
@SuppressWarnings("unused")
public class GroupAgeTemplate implements Parcelable {
    public int minage;
    public int maxage;
    public String channel;
    public String ttl;
    public String thmb;

    /**
     * Reads the fields in the exact order writeToParcel writes them: three strings, then the two
     * ints. Reordering either side shifts every later value into the wrong field.
     */
    protected GroupAgeTemplate(Parcel in) {
        ttl = in.readString();
        thmb = in.readString();
        channel = in.readString();
        minage = in.readInt();
        maxage = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(ttl);
        dest.writeString(thmb);
        dest.writeString(channel);
        dest.writeInt(minage);
        dest.writeInt(maxage);
    }

    public static final Creator<GroupAgeTemplate> CREATOR = new Creator<GroupAgeTemplate>() {
        @Override
        public GroupAgeTemplate createFromParcel(Parcel in) {
            return new GroupAgeTemplate(in);
        }

        @Override
        public GroupAgeTemplate[] newArray(int size) {
            return new GroupAgeTemplate[size];
        }
    };
}
