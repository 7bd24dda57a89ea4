/*
 * Parcelable audio resource built on AbstractResData, made of a list of AudioResPart entries, an
 * AudioMetaPart and two channel strings. writeToParcel puts the base-class fields first through
 * writeParcel, then res, meta, channel and channel_name, and the private Parcel constructor reads
 * them back in that same order. Both sides must change together. The nested parts follow the same
 * rule for their own fields and are also Serializable.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class SingleAudioData extends AbstractResData {
    public static final Creator<SingleAudioData> CREATOR = new Creator<SingleAudioData>() {
        @Override
        public SingleAudioData createFromParcel(Parcel src) {
            return new SingleAudioData(src);
        }

        @Override
        public SingleAudioData[] newArray(int size) {
            return new SingleAudioData[size];
        }
    };

    public ArrayList<AudioResPart> res;
    public AudioMetaPart meta;
    public String channel;
    public String channel_name;

    /**
     * Base-class fields are read first to match writeToParcel; res is created empty so that
     * readTypedList has a list to fill.
     */
    private SingleAudioData(Parcel src) {
        super.readParcel(src);
        res = new ArrayList<>();
        src.readTypedList(res, AudioResPart.CREATOR);
        meta = src.readParcelable(AudioResPart.class.getClassLoader());
        channel = src.readString();
        channel_name = src.readString();
    }

    /**
     * Shows _id from the base class together with the channel fields and the nested parts' own
     * toString output.
     */
    @Override
    public String toString() {
        return "SingleAudioData{" +
                "_id='" + _id + '\'' +
                ", channel_name='" + channel_name + '\'' +
                ", channel='" + channel + '\'' +
                ", meta=" + meta +
                ", res=" + res +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // This order is the contract with the Parcel constructor: base fields, res, meta, channel,
        // channel_name.
        super.writeParcel(dest);
        dest.writeTypedList(res);
        dest.writeParcelable(meta, flag);
        dest.writeString(channel);
        dest.writeString(channel_name);
    }

    /**
     * One audio entry with url, mod, lrc and link strings, local paths mLrcPath and mAudioPath,
     * and a download status.
     */
    public static class AudioResPart implements Parcelable, Serializable {
        public static final Creator<AudioResPart> CREATOR = new Creator<AudioResPart>() {
            @Override
            public AudioResPart createFromParcel(Parcel src) {
                return new AudioResPart(src);
            }

            @Override
            public AudioResPart[] newArray(int size) {
                return new AudioResPart[size];
            }
        };

        public String url;
        public String mod;
        public String lrc;
        public String link;
        public String mLrcPath;
        public String mAudioPath;
        /**
         * Transient keeps lrcmod out of Java serialization and Gson, but it is still written to
         * and read from the Parcel, so it survives parceling only.
         */
        public transient int lrcmod;
        /**
         * Starts at 0 unless a Parcel or parsed data supplies another value.
         */
        public int mDownloadStatus = 0;

        /**
         * Reads the six strings, then mDownloadStatus, then lrcmod, matching the order of
         * writeToParcel.
         */
        private AudioResPart(Parcel src) {
            url = src.readString();
            mod = src.readString();
            lrc = src.readString();
            link = src.readString();
            mLrcPath = src.readString();
            mAudioPath = src.readString();
            mDownloadStatus = src.readInt();
            lrcmod = src.readInt();
        }

        @Override
        public String toString() {
            return "AudioResPart{" +
                    "url='" + url + '\'' +
                    ", mod='" + mod + '\'' +
                    ", lrc='" + lrc + '\'' +
                    ", link='" + link + '\'' +
                    ", mLrcPath='" + mLrcPath + '\'' +
                    ", mAudioPath='" + mAudioPath + '\'' +
                    ", lrcmod=" + lrcmod +
                    ", mDownloadStatus=" + mDownloadStatus +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(mod);
            dest.writeString(lrc);
            dest.writeString(link);
            dest.writeString(mLrcPath);
            dest.writeString(mAudioPath);
            dest.writeInt(mDownloadStatus);
            dest.writeInt(lrcmod);
        }
    }

    /**
     * Metadata for the audio as six strings, parceled in declaration order by both writeToParcel
     * and the Parcel constructor.
     */
    public static class AudioMetaPart implements Parcelable, Serializable {
        public static final Creator<AudioMetaPart> CREATOR = new Creator<AudioMetaPart>() {
            @Override
            public AudioMetaPart createFromParcel(Parcel src) {
                return new AudioMetaPart(src);
            }

            @Override
            public AudioMetaPart[] newArray(int size) {
                return new AudioMetaPart[size];
            }
        };

        public String ttl;
        public String art;
        public String img;
        public String clr;
        public String album;
        public String cat;

        private AudioMetaPart(Parcel src) {
            ttl = src.readString();
            art = src.readString();
            img = src.readString();
            clr = src.readString();
            album = src.readString();
            cat = src.readString();
        }

        @Override
        public String toString() {
            return "AudioMetaPart{" +
                    "ttl='" + ttl + '\'' +
                    ", art='" + art + '\'' +
                    ", img='" + img + '\'' +
                    ", clr='" + clr + '\'' +
                    ", album='" + album + '\'' +
                    ", cat='" + cat + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ttl);
            dest.writeString(art);
            dest.writeString(img);
            dest.writeString(clr);
            dest.writeString(album);
            dest.writeString(cat);
        }
    }
}
