/*
 * Shape of the shelf JSON: a code number plus a list of DataPart entries, each holding the img,
 * _id, title, level and ctitle strings. DataPart is Parcelable, so entries can be written into an
 * Android Parcel and rebuilt from one through CREATOR.
 */
package com.alvetro.niuwa.module.story.data.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Data structure of JSON blob used to store the content of the shelf.
 */
public class ShelfContent {
    public int code;
    /**
     * Initialized to an empty list, so a newly constructed instance has no null list.
     */
    public ArrayList<DataPart> data = new ArrayList<>();

    public static class DataPart implements Parcelable {
        public String img;
        public String _id;
        public String title;
        public String level;
        public String ctitle;

        public static final Creator<DataPart> CREATOR = new Creator<DataPart>() {
            @Override
            public DataPart createFromParcel(Parcel in) {
                return new DataPart(in);
            }
            @Override
            public DataPart[] newArray(int size) {
                return new DataPart[size];
            }
        };

        /**
         * Reads the five strings in exactly the order that writeToParcel writes them; reordering
         * either method without the other puts values in the wrong fields.
         */
        protected DataPart(Parcel in) {
            img = in.readString();
            _id = in.readString();
            title = in.readString();
            level = in.readString();
            ctitle = in.readString();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeString(_id);
            dest.writeString(title);
            dest.writeString(level);
            dest.writeString(ctitle);
        }

        @Override
        public int describeContents() {
            // 0 declares that the parcel carries no special objects such as file descriptors.
            return 0;
        }
    }
}
