/*
 * A response model with a code and a list of channels. Each channel has a channel string, ttl,
 * thmb and a list of SingleAudioData items, and can be written to and rebuilt from a Parcel. The
 * three is...Channel checks compare the channel string with fixed values and return false when it
 * is null or empty.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

public class AudioChannelTemplate {
	public int code;
	/**
	 * Starts as an empty list rather than null, so code iterating a freshly built template finds
	 * no entries instead of throwing.
	 */
	public ArrayList<DataPart> data =new ArrayList<>();

	public static class DataPart implements Parcelable {
		public   String channel;
		public  ArrayList<SingleAudioData> content = new ArrayList<>();
		public String ttl;
		public String thmb;

		/**
		 * createFromParcel and newArray delegate to createPart and createPartArray, which build
		 * from the protected Parcel constructor.
		 */
		public static final Creator<DataPart> CREATOR = new Creator<DataPart>() {
			public DataPart createPart(Parcel source) {
				return new DataPart(source);
			}

			public DataPart[] createPartArray(int size) {
				return new DataPart[size];
			}

			@Override
			public DataPart createFromParcel(Parcel source) {
				return createPart(source);
			}

			@Override
			public DataPart[] newArray(int size) {
				return createPartArray(size);
			}
		};

		public DataPart() {
		}

		/**
		 * Reads in the order writeToParcel writes: channel, ttl, thmb, then the typed list.
		 * Changing either side alone shifts every later field.
		 */
		protected DataPart(Parcel in) {
			this.channel = in.readString();
			this.ttl = in.readString();
			this.thmb = in.readString();
			// Appends into content, which is already an empty list because field initializers run
			// before this constructor body.
			in.readTypedList(this.content, SingleAudioData.CREATOR);
		}

		@Override
		public void writeToParcel(@NonNull Parcel dest, int flags) {
			dest.writeString(this.channel);
			dest.writeString(this.ttl);
			dest.writeString(this.thmb);
			dest.writeTypedList(this.content);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Matches channel "-1". equalsIgnoreCase gives the same result as equals for these digit
		 * strings.
		 */
		public boolean isOfflineChannel() {
			if (TextUtils.isEmpty(channel)) {
				return false;
			}
			return channel.equalsIgnoreCase("-1");
		}

		/**
		 * Matches channel "1000". A null or empty channel returns false before the comparison
		 * runs.
		 */
		public boolean isFavChannel() {
			if (TextUtils.isEmpty(channel)) {
				return false;
			}
			return channel.equalsIgnoreCase("1000");
		}

        /**
         * Matches channel "-2". At most one of the three channel checks can be true for a given
         * channel.
         */
        public boolean isRecentPlayChannel() {
            if (TextUtils.isEmpty(channel)) {
                return false;
            }
            return channel.equalsIgnoreCase("-2");
        }
	}
}
