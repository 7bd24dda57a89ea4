/*
 * Holds one course as parsed from the network and lets it travel between Android components as a
 * Parcelable, together with its list of SubPart entries, each of which may carry a ResPart, and an
 * optional user record. Each Parcelable here writes its fields in a fixed order in writeToParcel
 * and reads them back in the same order in its Parcel constructor, so the two sides must always
 * change together. The only constructors declared take a Parcel, and the CREATOR objects are the
 * framework's way to reach them.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CourseTemplate implements Parcelable{
    public String _id;
    public int donebaby;
    public int cur;
    public String bgcolor;
    public String ts;
    public String ttl;
    public String cttl;
    public String link;
    public int tot;
    public String thmb;
    public int alldone;
    public String bg;
    public String desc;
    public long cd;
    /**
     * Created by the field initializer before the Parcel constructor body runs, so readTypedList
     * below has a list to fill.
     */
    public ArrayList<SubPart> subs = new ArrayList<SubPart>();
    public UserInfoTemplate.UserData user;
    public int minage;
    public int maxage;
    public String cat;

    /**
     * One entry of a course; its Parcel layout is _id, courseid, done, desc, pic, typ, then
     * resource, matching writeToParcel.
     */
    public static class SubPart implements Parcelable {
        public String courseid;
        public int done;
        public String _id;
        public String typ;
        public String pic;
        public String desc;
        public ResPart resource;

        private SubPart(Parcel in) {
            _id = in.readString();
            courseid = in.readString();
            done = in.readInt();
            desc = in.readString();
            pic = in.readString();
            typ = in.readString();
            // Reads the nested ResPart written by writeParcelable together with its class name; a
            // resource written as null comes back as null.
            resource = in.readParcelable(ResPart.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "SubPart{" +
                    "courseid='" + courseid + '\'' +
                    ", done=" + done +
                    ", _id='" + _id + '\'' +
                    ", typ='" + typ + '\'' +
                    ", pic='" + pic + '\'' +
                    ", desc='" + desc + '\'' +
                    ", resource=" + resource +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(courseid);
            dest.writeInt(done);
            dest.writeString(desc);
            dest.writeString(pic);
            dest.writeString(typ);
            // Must stay last to mirror the read order in the Parcel constructor.
            dest.writeParcelable(resource,flags);
        }

        /**
         * Zero means the parcel holds no file descriptors; the other describeContents methods in
         * this file follow the same rule.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds a SubPart through the private Parcel constructor; newArray lets the framework
         * allocate typed arrays.
         */
        public static final Creator<SubPart> CREATOR = new Creator<SubPart>() {
            @Override
            public SubPart createFromParcel(Parcel in) {
                return new SubPart(in);
            }

            @Override
            public SubPart[] newArray(int size) {
                return new SubPart[size];
            }
        };
    }

    /**
     * Resource reference of a SubPart, parceled as _id then typ.
     */
    public static class ResPart implements Parcelable {
        public String _id;
        public String typ;

        private ResPart(Parcel in) {
            _id = in.readString();
            typ = in.readString();
        }

        @Override
        public String toString() {
            return "ResPart{" +
                    "id='" + _id + '\'' +
                    ", typ='" + typ + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(typ);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ResPart> CREATOR = new Creator<ResPart>() {
            @Override
            public ResPart createFromParcel(Parcel in) {
                return new ResPart(in);
            }

            @Override
            public ResPart[] newArray(int size) {
                return new ResPart[size];
            }
        };
    }

    protected CourseTemplate(Parcel in) {
        _id = in.readString();
        donebaby = in.readInt();
        cur = in.readInt();
        bgcolor = in.readString();
        ts = in.readString();
        ttl = in.readString();
        cttl = in.readString();
        link = in.readString();
        tot = in.readInt();
        thmb = in.readString();
        alldone = in.readInt();
        bg = in.readString();
        desc = in.readString();
        cd = in.readLong();
        // Fills the list created by the field initializer using SubPart.CREATOR; it pairs with
        // writeTypedList in writeToParcel, which writes the count and then each element.
        in.readTypedList(subs, SubPart.CREATOR);
        // The user record is read with its own class loader so the nested Parcelable type can be
        // resolved.
        user = in.readParcelable(UserInfoTemplate.UserData.class.getClassLoader());
        this.minage = in.readInt();
        this.maxage = in.readInt();
        this.cat = in.readString();
    }

    public static final Creator<CourseTemplate> CREATOR = new Creator<CourseTemplate>() {
        @Override
        public CourseTemplate createFromParcel(Parcel in) {
            return new CourseTemplate(in);
        }

        @Override
        public CourseTemplate[] newArray(int size) {
            return new CourseTemplate[size];
        }
    };

    /**
     * Write order here is the parcel format: any field added, removed or moved must be mirrored at
     * the same position in the Parcel constructor, or every later read shifts onto the wrong
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeInt(donebaby);
        dest.writeInt(cur);
        dest.writeString(bgcolor);
        dest.writeString(ts);
        dest.writeString(ttl);
        dest.writeString(cttl);
        dest.writeString(link);
        dest.writeInt(tot);
        dest.writeString(thmb);
        dest.writeInt(alldone);
        dest.writeString(bg);
        dest.writeString(desc);
        dest.writeLong(cd);
        dest.writeTypedList(subs);
        dest.writeParcelable(user,flags);
        dest.writeInt(minage);
        dest.writeInt(maxage);
        dest.writeString(cat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints the fields from _id through user; minage, maxage and cat are not included in the
     * text.
     */
    @Override
    public String toString() {
        return "CourseTemplate{" +
                "_id='" + _id + '\'' +
                ", donebaby=" + donebaby +
                ", cur=" + cur +
                ", bgcolor='" + bgcolor + '\'' +
                ", ts='" + ts + '\'' +
                ", ttl='" + ttl + '\'' +
                ", cttl='" + cttl + '\'' +
                ", link='" + link + '\'' +
                ", tot=" + tot +
                ", thmb='" + thmb + '\'' +
                ", alldone=" + alldone +
                ", bg='" + bg + '\'' +
                ", desc='" + desc + '\'' +
                ", cd=" + cd +
                ", subs=" + subs +
                ", user=" + user +
                '}';
    }
}
