/*
 * Describes one group member by id, nickname, avatar, city, a share flag and a list of tags. A
 * member is built either directly from an id, name and avatar or rebuilt from a Parcel. It
 * compares and hashes by id, nick, avatar and city only.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 群成员
 *
 */
@SuppressWarnings("unused")
public class GroupMemberTemplate implements Parcelable {
    public boolean grpshare;
    public String _id;
    public String nick;
    public String ava;
    public String city;
    public ArrayList<String> tag = new ArrayList<>();

    /**
     * Must mirror writeToParcel: the share flag as an int, then four strings, then the tags read
     * into the list created by the field initializer.
     */
    protected GroupMemberTemplate(Parcel in) {
        grpshare = in.readInt() == 1;
        _id = in.readString();
        nick = in.readString();
        ava = in.readString();
        city = in.readString();
        in.readStringList(tag);
    }

    /**
     * Sets only id, nickname and avatar; city stays null, grpshare false and tag empty.
     */
    public GroupMemberTemplate(String uid, String name, String avatar) {
        this._id = uid;
        this.nick = name;
        this.ava = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(grpshare ? 1 : 0);
        dest.writeString(_id);
        dest.writeString(nick);
        dest.writeString(ava);
        dest.writeString(city);
        dest.writeStringList(tag);
    }

    public static final Creator<GroupMemberTemplate> CREATOR = new Creator<GroupMemberTemplate>() {
        @Override
        public GroupMemberTemplate createFromParcel(Parcel in) {
            return new GroupMemberTemplate(in);
        }

        @Override
        public GroupMemberTemplate[] newArray(int size) {
            return new GroupMemberTemplate[size];
        }
    };

    /**
     * Combines the same four fields that equals checks, so equal members hash alike; grpshare and
     * tag are left out of both methods.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).
                append(_id).
                append(nick).
                append(ava).
                append(city).
                toHashCode();
    }

    /**
     * Members match when _id, nick, ava and city all match, with nulls matching nulls. A different
     * share flag or tag list still counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GroupMemberTemplate)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        GroupMemberTemplate rhs = (GroupMemberTemplate) obj;
        return new EqualsBuilder().
                append(this._id, rhs._id).
                append(this.nick, rhs.nick).
                append(this.ava, rhs.ava).
                append(this.city, rhs.city).
                isEquals();
    }
}
