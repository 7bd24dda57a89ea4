/*
 * Response wrapper for group details: a numeric code plus a GroupData payload. GroupData bundles
 * the group profile, age range, owner, member list, three record lists and weekly activity
 * figures. It implements Parcelable so it can be passed between Android components, and its nested
 * age, owner, task, member and record objects are written through their own Parcelable code.
 * Equality and hashing use only _id, so two snapshots of the same group with different figures
 * compare equal.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 群信息template
 *
 */
@SuppressWarnings("unused")
public class GroupInfoTemplate {
    /**
     * Parcelable group payload whose write and read methods must list the same fields in the same
     * order.
     */
    public static class GroupData implements Parcelable {
        public int memberscount;
        public boolean verifycode;
        public String code;
        public String learn7txt;
        public String done7txt;
        public boolean full;
        public UserInfoTemplate.UserData owner;
        public String _id;
        public  GroupAgeTemplate age;
        public String desc;
        public String uid;

        public float learn0rate;
        public float active0rate;
        public int done7;
        /**
         * Lists and maps start out empty, so an instance built with the no-argument constructor
         * holds empty collections rather than null, and the Parcel constructor has lists ready to
         * fill.
         */
        public ArrayList<GroupRecTemplate> rec = new ArrayList<>();
        public float active7;
        public HashMap<String, Float> learn7detail = new HashMap<>();
        public CourseTemplate task;
        public String cts;
        public ArrayList<GroupRecTemplate> active0 = new ArrayList<>();
        public String title;
        public int max;
        public String weekts;
        public String ava;
        public HashMap<String, Float> active7detail = new HashMap<>();
        public int maxage;
        public ArrayList<GroupMemberTemplate> members = new ArrayList<>();
        public int minage;
        public String bg;
        public ArrayList<GroupRecTemplate> learn0 = new ArrayList<>();
        public float learn7;
        public HashMap<String, Integer> done7detail = new HashMap<>();
        public String active0txt;
        public String learn0txt;
        public String active7txt;

        public static final Creator<GroupData> CREATOR = new Creator<GroupData>() {
            @Override
            public GroupData createFromParcel(Parcel in) {
                return new GroupData(in);
            }

            @Override
            public GroupData[] newArray(int size) {
                return new GroupData[size];
            }
        };

        /**
         * Builds an instance outside a Parcel; every field keeps its default or initial empty
         * collection.
         */
        public GroupData() {}

        /**
         * Reads every field in exactly the sequence writeToParcel writes them. The Parcel carries
         * no field names, so a field that is added or moved on one side only makes every later
         * value land in the wrong field. Field initializers run before this body, so the lists
         * passed to readTypedList already exist.
         */
        protected GroupData(Parcel in) {
            _id = in.readString();
            age = in.readParcelable(GroupAgeTemplate.class.getClassLoader());
            desc = in.readString();
            uid = in.readString();
            learn0rate = in.readFloat();
            active0rate = in.readFloat();
            done7 = in.readInt();
            in.readTypedList(rec, GroupRecTemplate.CREATOR);
            active7 = in.readFloat();
            // readHashMap returns a new map that replaces the initial empty one. The cast is
            // unchecked, so the values are whatever types were written into the map.
            learn7detail = (HashMap<String, Float>) in.readHashMap(HashMap.class.getClassLoader());
            task = in.readParcelable(CourseTemplate.class.getClassLoader());
            cts = in.readString();
            in.readTypedList(active0, GroupRecTemplate.CREATOR);
            title = in.readString();
            max = in.readInt();
            weekts = in.readString();
            ava = in.readString();
            active7detail = (HashMap<String, Float>) in.readHashMap(HashMap.class.getClassLoader());
            maxage = in.readInt();
            in.readTypedList(members, GroupMemberTemplate.CREATOR);
            minage = in.readInt();
            bg = in.readString();
            in.readTypedList(learn0, GroupRecTemplate.CREATOR);
            learn7 = in.readFloat();
            done7detail = (HashMap<String, Integer>) in.readHashMap(HashMap.class.getClassLoader());
            // Booleans travel as ints, with writeToParcel writing 1 for true and 0 for false, so
            // both this test and the != 0 test for verifycode read them back correctly.
            full = in.readInt() == 1;
            owner = in.readParcelable(UserInfoTemplate.UserData.class.getClassLoader());
            active0txt = in.readString();
            learn0txt = in.readString();
            active7txt = in.readString();
            learn7txt = in.readString();
            done7txt = in.readString();
            verifycode = in.readInt() != 0;
            code = in.readString();
            memberscount = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(_id);
            // The caller's flags are passed down so nested Parcelables are written under the same
            // conditions as this object.
            dest.writeParcelable(age, flags);
            dest.writeString(desc);
            dest.writeString(uid);
            dest.writeFloat(learn0rate);
            dest.writeFloat(active0rate);
            dest.writeInt(done7);
            // writeTypedList stores the list size and then each element, matching readTypedList
            // with GroupRecTemplate.CREATOR on the read side.
            dest.writeTypedList(rec);
            dest.writeFloat(active7);
            dest.writeMap(learn7detail);
            dest.writeParcelable(task, flags);
            dest.writeString(cts);
            dest.writeTypedList(active0);
            dest.writeString(title);
            dest.writeInt(max);
            dest.writeString(weekts);
            dest.writeString(ava);
            dest.writeMap(active7detail);
            dest.writeInt(maxage);
            dest.writeTypedList(members);
            dest.writeInt(minage);
            dest.writeString(bg);
            dest.writeTypedList(learn0);
            dest.writeFloat(learn7);
            dest.writeMap(done7detail);
            dest.writeInt(full ? 1 : 0);
            dest.writeParcelable(owner, flags);
            dest.writeString(active0txt);
            dest.writeString(learn0txt);
            dest.writeString(active7txt);
            dest.writeString(learn7txt);
            dest.writeString(done7txt);
            dest.writeInt(verifycode ? 1 : 0);
            dest.writeString(code);
            dest.writeInt(memberscount);
        }

        /**
         * Hashes only _id, matching equals. With HashCodeBuilder(17, 31), a null _id gives 17 * 31
         * = 527, and any other _id gives 527 plus the id string's hashCode.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31).
                    append(_id).
                    toHashCode();
        }

        /**
         * Two GroupData are equal when their _id values are equal, two null ids counting as equal;
         * every other field is ignored.
         */
        @Override
        public boolean equals(Object obj) {
            // The instanceof test also rejects null before the cast below.
            if (!(obj instanceof GroupData)) {
                return false;
            }
            if (obj == this) {
                return true;
            }

            GroupData rhs = (GroupData) obj;
            return new EqualsBuilder().
                    append(this._id, rhs._id).
                    isEquals();
        }

    }

    /**
     * Status code returned alongside the group payload in data.
     */
    public int code;
    public GroupData data;

}
