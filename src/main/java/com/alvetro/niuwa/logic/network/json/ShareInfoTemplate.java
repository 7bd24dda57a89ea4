/*
 * Parcelable share response holding a code and a DataPart with share texts, an image and a target.
 * Each class writes its fields in a fixed order and its Parcel constructor reads them back in the
 * same order, so adding a field means changing both sides together. DataPart travels nested inside
 * the outer parcel through writeParcelable.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class ShareInfoTemplate implements Parcelable {
    
    /**
     * Used by Android to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<ShareInfoTemplate> CREATOR = new Creator<ShareInfoTemplate>() {
        @Override
        public ShareInfoTemplate createFromParcel(Parcel src) {
            return new ShareInfoTemplate(src);
        }
        
        @Override
        public ShareInfoTemplate[] newArray(int size) {
            return new ShareInfoTemplate[size];
        }
    };
    
    public int code;
    public DataPart data;
    
    public ShareInfoTemplate() {
    
    }
    
    /**
     * Reads in the order writeToParcel writes: code, then the nested DataPart, which comes back
     * null if null was written.
     */
    protected ShareInfoTemplate(Parcel source) {
        code = source.readInt();
        data = source.readParcelable(DataPart.class.getClassLoader());
    }
    
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeParcelable(data, flags);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static class DataPart implements Parcelable {
        public static final Creator<DataPart> CREATOR = new Creator<DataPart>() {
            
            @Override
            public DataPart createFromParcel(Parcel src) {
                return new DataPart(src);
            }
            
            @Override
            public DataPart[] newArray(int size) {
                return new DataPart[size];
            }
        };
        public String uuid;
        public String img;
        public String text;
        public String button;
        public String target;
        /**
         * Not written to the parcel, so extra is null in any copy rebuilt from a Parcel; being
         * transient, it is also skipped by Gson.
         */
        public transient Object extra;
        
        public DataPart() {
        }
        
        /**
         * Reads the five strings in exactly the order writeToParcel writes them.
         */
        protected DataPart(Parcel source) {
            uuid = source.readString();
            img = source.readString();
            text = source.readString();
            button = source.readString();
            target = source.readString();
        }
        
        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(uuid);
            dest.writeString(img);
            dest.writeString(text);
            dest.writeString(button);
            dest.writeString(target);
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
    }
}
