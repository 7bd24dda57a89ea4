/*
 * Holds a channel-list response: an int code and a list of DataPart entries, each with a channel
 * identifier, ttl and thmb strings and an extend flag. DataPart is parcelable, and writeToParcel
 * writes the four fields in the order its Parcel constructor reads them. Three predicates compare
 * the channel string with fixed literals and return false when it is null or empty.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

public class VideoChannelTemplate {

    public int code;
    /**
     * Initialized empty, so a newly constructed template holds a list rather than null.
     */
    public ArrayList<DataPart> data = new ArrayList<>();

    public static class DataPart implements Parcelable {
        public String channel;
        public String ttl;
        public String thmb;
        public boolean extend;

        public DataPart() {
        }

        protected DataPart(Parcel in) {
            channel = in.readString();
            ttl = in.readString();
            thmb = in.readString();
            // Written as 1 or 0, and only 1 reads back as true.
            extend = in.readInt() == 1;
        }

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(channel);
            dest.writeString(ttl);
            dest.writeString(thmb);
            dest.writeInt(extend ? 1 : 0);
        }

        /**
         * Matches only the exact string "-1"; the case-insensitive comparison changes nothing for
         * digits, and the same holds for the two predicates below.
         */
        public boolean isOfflineChannel() {
            if (TextUtils.isEmpty(channel)) {
                return false;
            } else {
                return channel.equalsIgnoreCase("-1");
            }
        }

        public boolean isFavChannel() {
            if (TextUtils.isEmpty(channel)) {
                return false;
            } else {
                return channel.equalsIgnoreCase("1000");
            }
        }

        public boolean isRecentPlayChannel() {
            if (TextUtils.isEmpty(channel)) {
                return false;
            } else {
                return channel.equalsIgnoreCase("-2");
            }
        }
    }
}
