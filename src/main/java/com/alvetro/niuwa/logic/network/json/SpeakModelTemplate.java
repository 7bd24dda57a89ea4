/*
 * Parcelable speaking-practice response: a code and a DataPart holding a video URL, a type, a
 * noscore flag and a list of VideoSentence entries. Each class writes its fields in a fixed order
 * and its Parcel constructor reads them back in that order, with DataPart nested through
 * writeParcelable and the sentences through a typed list. Both sides must change together when a
 * field is added.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SpeakModelTemplate implements Parcelable {
    
    public static final Creator<SpeakModelTemplate> CREATOR = new Creator<SpeakModelTemplate>() {
        @Override
        public SpeakModelTemplate createFromParcel(Parcel src) {
            return new SpeakModelTemplate(src);
        }
        
        @Override
        public SpeakModelTemplate[] newArray(int size) {
            return new SpeakModelTemplate[size];
        }
    };
    
    public int code;
    public DataPart data;
    
    /**
     * Reads code, then the nested DataPart, in the order writeToParcel writes them.
     */
    private SpeakModelTemplate(Parcel src) {
        code = src.readInt();
        data = src.readParcelable(DataPart.class.getClassLoader());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeParcelable(data, flags);
    }
    public static class DataPart  implements Parcelable {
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
        public boolean noscore;
        public String _id;
        public String videourl;
        public String typ;
        /**
         * Created empty at construction because readTypedList fills an existing list rather than
         * making one.
         */
        public ArrayList<VideoSentence> sentences = new ArrayList<>();
    
        private DataPart(Parcel src) {
            // noscore travels as an int: 1 reads as true, and any other value reads as false.
            noscore = src.readInt() == 1;
            _id = src.readString();
            videourl = src.readString();
            typ = src.readString();
            src.readTypedList(sentences, VideoSentence.CREATOR);
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        /**
         * Order must match the Parcel constructor: noscore, _id, videourl, typ, then the
         * sentences.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(noscore ? 1 : 0);
            dest.writeString(_id);
            dest.writeString(videourl);
            dest.writeString(typ);
            dest.writeTypedList(sentences);
        }
    }
    
    /**
     * One timed sentence with start and end ints, the texts ct and et, an audio URL, an id and a
     * score kept as a string, parceled in that order.
     */
    public static class VideoSentence implements Parcelable {
        public static final Creator<VideoSentence> CREATOR = new Creator<VideoSentence>() {
            @Override
            public VideoSentence createFromParcel(Parcel src) {
                return new VideoSentence(src);
            }
            
            @Override
            public VideoSentence[] newArray(int size) {
                return new VideoSentence[size];
            }
        };
        public int start;
        public int end;
        public String ct;
        public String et;
        public String audiourl;
        public String _id;
        public String score;
        
        /**
         * Unlike DataPart and the outer class, whose only constructors read from a Parcel, this
         * public no-argument constructor lets code build a sentence directly.
         */
        public VideoSentence() {
            
        }
        
        private VideoSentence(Parcel src) {
            start = src.readInt();
            end = src.readInt();
            ct = src.readString();
            et = src.readString();
            audiourl = src.readString();
            _id = src.readString();
            score = src.readString();
        }
    
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(start);
            dest.writeInt(end);
            dest.writeString(ct);
            dest.writeString(et);
            dest.writeString(audiourl);
            dest.writeString(_id);
            dest.writeString(score);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
