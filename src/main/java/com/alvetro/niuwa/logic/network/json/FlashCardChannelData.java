/*
 * Models a response of flash-card channels: a code and a list of DataPart entries, each holding a
 * ttl, thmb and channel string. DataPart is Parcelable so single entries can be passed between
 * Android components.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class FlashCardChannelData
{
    public int code;
    public ArrayList<DataPart> data = new ArrayList<DataPart>();

    public static class DataPart implements Parcelable
    {
        public String  ttl;
        public String thmb;
        public String channel;
        /**
         * Empty constructor for building an entry in code; its fields stay null until set.
         */
        public DataPart() {}

        /**
         * Reads ttl, thmb and channel in the same order writeToParcel writes them; changing one
         * side without the other swaps the values.
         */
        protected DataPart(Parcel in)
        {
            ttl = in.readString();
            thmb = in.readString();
            channel = in.readString();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags)
        {
            dest.writeString(ttl);
            dest.writeString(thmb);
            dest.writeString(channel);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<DataPart> CREATOR = new Creator<DataPart>()
        {
            @Override
            public DataPart createFromParcel(Parcel in)
            {
                return new DataPart(in);
            }

            @Override
            public DataPart[] newArray(int size)
            {
                return new DataPart[size];
            }
        };
    }
}
