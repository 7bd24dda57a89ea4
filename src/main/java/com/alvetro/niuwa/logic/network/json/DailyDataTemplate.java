/*
 * Models a response with a code and a data part holding two lists, banners and guadian items. Only
 * the nested classes are Parcelable: DataPart parcels both lists with writeList and reads them
 * back with readArrayList, and each element is parceled through its own CREATOR. The outer class
 * carries just the code and the data part and is not itself parceled.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class DailyDataTemplate {

    public int code;
    public DataPart data;

    public static class DataPart implements Parcelable
    {
        /**
         * Both lists start empty, but the Parcel constructor replaces them with the lists read
         * from the parcel.
         */
        public ArrayList<Banner> banner = new ArrayList<Banner>();
        public ArrayList<Guadian> guadian = new ArrayList<Guadian>();

        protected DataPart(Parcel in)
        {
            // readArrayList rebuilds each element from the type information writeList stored,
            // using the given class loader to find the element class; banner must be read before
            // guadian because that is the order written.
            banner = in.readArrayList(Banner.class.getClassLoader());
            guadian = in.readArrayList(Guadian.class.getClassLoader());
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags)
        {
            // writeList writes each element with its type tag, so every element class needs a
            // working CREATOR for the list to be read back.
            dest.writeList(banner);
            dest.writeList(guadian);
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


    /**
     * Banner entry, parceled as url then img.
     */
    public static class Banner implements Parcelable
    {
        public String url;
        public String img;

        protected Banner(Parcel in)
        {
            url = in.readString();
            img = in.readString();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags)
        {
            dest.writeString(url);
            dest.writeString(img);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<Banner> CREATOR = new Creator<Banner>()
        {
            @Override
            public Banner createFromParcel(Parcel in)
            {
                return new Banner(in);
            }

            @Override
            public Banner[] newArray(int size)
            {
                return new Banner[size];
            }
        };
    }

    /**
     * Item parceled in the order title, url, price, img, originprice; price and originprice are
     * kept as strings, so any arithmetic on them needs parsing first.
     */
    public static class Guadian implements Parcelable
    {
        public String title;
        public String url;
        public String price;
        public String img;
        public String originprice;

        protected Guadian(Parcel in)
        {
            title = in.readString();
            url = in.readString();
            price = in.readString();
            img = in.readString();
            originprice = in.readString();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags)
        {
            dest.writeString(title);
            dest.writeString(url);
            dest.writeString(price);
            dest.writeString(img);
            dest.writeString(originprice);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<Guadian> CREATOR = new Creator<Guadian>()
        {
            @Override
            public Guadian createFromParcel(Parcel in)
            {
                return new Guadian(in);
            }

            @Override
            public Guadian[] newArray(int size)
            {
                return new Guadian[size];
            }
        };
    }
}
