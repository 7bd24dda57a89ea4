/*
 * Models a unit response as a tree: the top holder carries an int code and one UnitData, which
 * lists CourseData entries, each listing SubData entries with a ResourseData, plus an optional
 * WeiKe. Each Parcelable class writes its fields in writeToParcel and reads them back in its
 * protected Parcel constructor in the same order, so the two must change together; a mismatch
 * shifts every later field. WeiKe travels through Java serialization rather than Parcelable.
 * Status helpers compare status strings against fixed words, some case-sensitively and some not.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitDataTemplate implements Parcelable {
    public int code;
    public UnitData data;

    /**
     * Reads code then data in the order writeToParcel writes them; the UnitData class loader lets
     * the Parcel load the nested class named in the stream.
     */
    protected UnitDataTemplate(Parcel in) {
        code = in.readInt();
        data = in.readParcelable(UnitData.class.getClassLoader());
    }

    /**
     * Only data is printed; code is left out of the text.
     */
    @Override
    public String toString() {
        return "UnitDataTemplate{" +
                "data=" + data +
                '}';
    }

    /**
     * Parcel rebuilds instances through this CREATOR, which hands the parcel to the protected
     * constructor; newArray backs typed array creation.
     */
    public static final Creator<UnitDataTemplate> CREATOR = new Creator<UnitDataTemplate>() {
        @Override
        public UnitDataTemplate createFromParcel(Parcel in) {
            return new UnitDataTemplate(in);
        }

        @Override
        public UnitDataTemplate[] newArray(int size) {
            return new UnitDataTemplate[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeInt(code);
        // writeParcelable records the class name before the contents, so a null data is written as
        // null and read back as null.
        parcel.writeParcelable(data, i);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are packed in the parcel; every class here returns the
        // same.
        return 0;
    }

    /**
     * One entry under a course; it implements both interfaces, so it can be parceled or
     * Java-serialized, and the Java route works because ResourseData is Serializable too.
     */
    public static class SubData implements Parcelable , Serializable {
        public String status;
        public String _id;
        public String typ;
        public String pic;
        public ResourseData resource;

        /**
         * Field order mirrors writeToParcel: status, _id, typ, pic, then the nested resource.
         */
        protected SubData(Parcel in) {
            status = in.readString();
            _id = in.readString();
            typ = in.readString();
            pic = in.readString();
            resource = in.readParcelable(ResourseData.class.getClassLoader());
        }

        public static final Creator<SubData> CREATOR = new Creator<SubData>() {
            @Override
            public SubData createFromParcel(Parcel in) {
                return new SubData(in);
            }

            @Override
            public SubData[] newArray(int size) {
                return new SubData[size];
            }
        };

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int i) {
            parcel.writeString(status);
            parcel.writeString(_id);
            parcel.writeString(typ);
            parcel.writeString(pic);
            parcel.writeParcelable(resource, i);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Exact, case-sensitive match on "locked"; a null status throws NullPointerException, so
         * status must be set before calling.
         */
        public boolean isLocked() {
            return status.equals("locked");
        }


        /**
         * Unlike isLocked this ignores case, so "Completed" and "COMPLETED" both count.
         */
        public boolean isCompleted() {
            return status.equalsIgnoreCase("completed");
        }

        /**
         * Pins the serialization id so serialized forms keep matching instead of relying on an id
         * computed from the class shape.
         */
        private static final long serialVersionUID = 1526772286645796288L;
    }

    /**
     * Leaf of the tree holding two strings; SubData writes it with writeParcelable and reads it
     * back with this constructor.
     */
    public static class ResourseData implements Parcelable, Serializable {
        public String _id;
        public String typ;

        protected ResourseData(Parcel in) {
            _id = in.readString();
            typ = in.readString();
        }

        public static final Creator<ResourseData> CREATOR = new Creator<ResourseData>() {
            @Override
            public ResourseData createFromParcel(Parcel in) {
                return new ResourseData(in);
            }

            @Override
            public ResourseData[] newArray(int size) {
                return new ResourseData[size];
            }
        };

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int i) {
            parcel.writeString(_id);
            parcel.writeString(typ);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A course inside a unit: status and display strings, its SubData list and an optional WeiKe,
     * plus status checks built on those values.
     */
    public static class CourseData implements Parcelable {
        public String status;
        public String _id;
        public String hint;
        public boolean preview;
        public String ttl;
        /**
         * Starts empty so hasSub works on an instance whose list was never filled; the Parcel
         * constructor replaces it with the list read back.
         */
        public ArrayList<SubData> subs = new ArrayList<>();
        public String progress;
        public String cttl;
        public int doneusers;
        public String thmb;
        public String desc;
        public String cat;
        public String itemid;
        public boolean shareable;
        public String wechatcode;
        public WeiKe weike;
        public boolean wechatget;

        /**
         * Reads in exactly the write order of writeToParcel; booleans come back from ints where 1
         * means true and any other value false.
         */
        protected CourseData(Parcel in) {
            status = in.readString();
            _id = in.readString();
            hint = in.readString();
            preview = in.readInt() == 1;
            ttl = in.readString();
            // Each element was written by writeList in writeToParcel and is rebuilt here using the
            // SubData class loader.
            subs = in.readArrayList(SubData.class.getClassLoader());
            progress = in.readString();
            cttl = in.readString();
            doneusers = in.readInt();
            thmb = in.readString();
            desc = in.readString();
            cat = in.readString();
            itemid = in.readString();
            // WeiKe is not Parcelable, so it goes through Java serialization; a null weike is
            // written as null and read back as null.
            weike = (WeiKe) in.readSerializable();
            wechatcode = in.readString();
            shareable = in.readInt() == 1;
            wechatget = in.readInt() == 1;
        }

        public static final Creator<CourseData> CREATOR = new Creator<CourseData>() {
            @Override
            public CourseData createFromParcel(Parcel in) {
                return new CourseData(in);
            }

            @Override
            public CourseData[] newArray(int size) {
                return new CourseData[size];
            }
        };

        /**
         * True when CollectionUtils.isEmpty reports that subs has entries.
         */
        public boolean hasSub() {
            return !CollectionUtils.isEmpty(subs);
        }

        public boolean hasWeiKe() {
            return weike != null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeString(_id);
            dest.writeString(hint);
            // true is stored as 1 and false as 0, matching the == 1 checks in the constructor.
            dest.writeInt(preview ? 1 : 0);
            dest.writeString(ttl);
            dest.writeList(subs);
            dest.writeString(progress);
            dest.writeString(cttl);
            dest.writeInt(doneusers);
            dest.writeString(thmb);
            dest.writeString(desc);
            dest.writeString(cat);
            dest.writeString(itemid);
            // Must stay between itemid and wechatcode, since the constructor reads it at that
            // position.
            dest.writeSerializable(weike);
            dest.writeString(wechatcode);
            dest.writeInt(shareable ? 1 : 0);
            dest.writeInt(wechatget ? 1 : 0);

        }

        public boolean isShareable() {
            return shareable;
        }

        public boolean isUnAvailable() {
            // Case-insensitive test for "unavailable"; like the other status checks of this class
            // it needs a non-null status.
            return status.equalsIgnoreCase("unavailable");
        }

        public boolean isCompleted() {
            return status.equalsIgnoreCase("completed");
        }

        public boolean isCurrent() {
            // True for both "available" and "unavailable" in exact case, so it overlaps
            // isAvailable and isUnAvailable; "locked", "unlocked" or "completed" give false.
            return status.equals("available") ||
                    status.equals("unavailable");
        }

        public boolean isWeiKe() {
            // Same two words as isCurrent but tested on weike.status; unlike the interaction
            // checks below, weike and its status must be non-null here.
            return weike.status.equals("available") ||
                    weike.status.equals("unavailable");
        }

        public boolean isInteractCourse() {
            // Guards null weike and null status, then accepts either interaction word, so it
            // equals hasInteractCoursePay() || needInteractCoursePay().
            if (weike == null) return false;
            if (weike.status == null) return false;
            return weike.status.equals("interactionunavailable")
                    || weike.status.equals("interactionavailable");
        }

        public boolean hasInteractCoursePay() {
            if (weike == null) return false;
            if (weike.status == null) return false;
            // Only "interactionavailable" counts; a null weike or status gives false.
            return weike.status.equals("interactionavailable");
        }

        public boolean needInteractCoursePay() {
            if (weike == null) return false;
            if (weike.status == null) return false;
            // Only "interactionunavailable" counts, the other half of isInteractCourse.
            return weike.status.equals("interactionunavailable");
        }

        public boolean isWeiChatUnlockCourse() {
            // TextUtils.isEmpty covers both null and empty status; the comparison ignores case, so
            // any casing of the same word matches.
            if (weike == null || TextUtils.isEmpty(weike.status)) {
                return false;
            }
            return weike.status.equalsIgnoreCase("wechat");
        }

        public boolean isLocked() {
            // Case-sensitive, unlike isUnAvailable and isCompleted, so "Locked" gives false.
            return status.equals("locked");
        }

        public boolean isUnLocked() {
            return status.equals("unlocked");
        }

        public boolean isAvailable() {
            return status.equals("available");
        }
    }

    /**
     * Serializable only, so CourseData carries it with writeSerializable; all its fields, the
     * packages list included, go through default Java serialization.
     */
    public static class WeiKe implements Serializable {
        public String status;
        public String ttl;
        public String icon;
        public String url;
        public String postera;
        public String posterb;
        public ArrayList<String> packages;

        private static final long serialVersionUID = 1181507348684655717L;

        public boolean isUnAvailable() {
            // Case-sensitive and needs a non-null status, whereas CourseData.isUnAvailable ignores
            // case.
            return status.equals("unavailable");
        }

    }

    /**
     * Root of a unit: counters, its CourseData list, title strings, status, typ and a Guavatar,
     * parceled in a fixed order independent of field declaration order.
     */
    public static class UnitData implements Parcelable {
        public String _id;
        public int coursecount;
        public int unit;

        public int courseindex;

        protected UnitData(Parcel in) {
            _id = in.readString();
            coursecount = in.readInt();
            unit = in.readInt();
            courseindex = in.readInt();
            // courses is read fifth, after the three ints, although the field is declared further
            // down; the order follows writeToParcel, not the declarations.
            courses = in.readArrayList(CourseData.class.getClassLoader());
            icon = in.readString();
            title = in.readString();
            ctitle = in.readString();
            status = in.readString();
            intro = in.readString();
            discuss = in.readString();
            typ = in.readString();
            // Guavatar is read last with its own class loader, matching the final writeParcelable.
            guavatar = in.readParcelable(Guavatar.class.getClassLoader());
        }

        public static final Creator<UnitData> CREATOR = new Creator<UnitData>() {
            @Override
            public UnitData createFromParcel(Parcel in) {
                return new UnitData(in);
            }

            @Override
            public UnitData[] newArray(int size) {
                return new UnitData[size];
            }
        };

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int i) {
            parcel.writeString(_id);
            parcel.writeInt(coursecount);
            parcel.writeInt(unit);
            parcel.writeInt(courseindex);
            parcel.writeList(courses);
            parcel.writeString(icon);
            parcel.writeString(title);
            parcel.writeString(ctitle);
            parcel.writeString(status);
            parcel.writeString(intro);
            parcel.writeString(discuss);
            parcel.writeString(typ);
            parcel.writeParcelable(guavatar, i);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Starts empty so hasCourse works on instances whose list was never filled; the Parcel
         * constructor replaces it with the list read back.
         */
        public ArrayList<CourseData> courses = new ArrayList<>();

        public String icon;
        public String title;
        public String ctitle;

        public String status;

        public String intro;
        public String discuss;
        public String typ;
        public Guavatar guavatar;

        @Override
        public String toString() {
            // Prints identity, counters, status, titles and typ only; courses, icon, intro,
            // discuss and guavatar are left out.
            return "_id='" + _id + '\'' +
                    ", unit=" + unit +
                    ", courseindex=" + courseindex +
                    ", coursecount=" + coursecount +
                    ", status='" + status + '\'' +
                    ", title='" + title + '\'' +
                    ", ctitle='" + ctitle + '\'' +
                    ", typ='" + typ + '\'';
        }

        public boolean isSingle() {
            // Null or empty typ gives false; otherwise "single" in any case matches.
            if (TextUtils.isEmpty(typ)) return false;
            return typ.equalsIgnoreCase("single");
        }

        public boolean isRoadMap() {
            // Works like isSingle but for "roadmap"; since typ holds one value, a unit satisfies
            // at most one of the two.
            if (TextUtils.isEmpty(typ)) return false;
            return typ.equalsIgnoreCase("roadmap");
        }

        public boolean hasCourse() {
            // True when CollectionUtils.isEmpty reports that courses has entries.
            return !CollectionUtils.isEmpty(courses);
        }
    }
}
