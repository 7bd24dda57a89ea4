/*
 * One entry in a group's record lists, holding a user, a done flag, a text and a url. It is passed
 * between components as a Parcel in the order user, flag, text, url, and both directions must keep
 * that order.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群推荐
 *
 */
@SuppressWarnings("unused")
public class GroupRecTemplate implements Parcelable {
    public UserInfoTemplate.UserData user;
    /**
     * Defaults to true, so a newly built instance counts as done until it is set otherwise.
     */
    public boolean done = true;
    public String text;
    public String url;

    public GroupRecTemplate() {}

    protected GroupRecTemplate(Parcel in) {
        user = in.readParcelable(UserInfoTemplate.UserData.class.getClassLoader());
        // The flag travels as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        done = in.readByte() != 0;
        text = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeByte((byte) (done ? 1 : 0));
        dest.writeString(text);
        dest.writeString(url);
    }

    public static final Creator<GroupRecTemplate> CREATOR = new Creator<GroupRecTemplate>() {
        @Override
        public GroupRecTemplate createFromParcel(Parcel in) {
            return new GroupRecTemplate(in);
        }

        @Override
        public GroupRecTemplate[] newArray(int size) {
            return new GroupRecTemplate[size];
        }
    };
}
