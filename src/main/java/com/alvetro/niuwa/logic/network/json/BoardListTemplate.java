/*
 * A response model for a list of boards. Each board has numeric ids and counts, text fields and a
 * list of TagPart tags, and each can cross a Parcel. Parcel reads mirror writes field by field,
 * with booleans stored as the ints 1 or 0. TagPart.generateFakePart builds an extra tag with tagid
 * -1 that does not come from the response.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BoardListTemplate {
	public int code;
	public ArrayList<DataPart> data =new ArrayList<>();
	public static class DataPart implements Parcelable {
		/**
		 * The JSON key "default" is mapped here because default is a reserved word in Java and
		 * cannot be a field name.
		 */
		@SerializedName("default") public boolean default_board;
		public  int boid ;
		public  int cnt;
		public  boolean readonly ;
		public String ttl;
		public String thmb;
		public String desc;
		public ArrayList<TagPart> tags =new ArrayList<>();

		/**
		 * Order must match writeToParcel exactly: cnt, ttl, boid, thmb, readonly, default_board,
		 * tags, desc. Swapping any pair, for example boid and ttl, misreads every field after it.
		 */
		private DataPart(Parcel in) {
			this.cnt = in.readInt();
			this.ttl = in.readString();
			this.boid = in.readInt();
			this.thmb = in.readString();
			// Any nonzero int reads as true, matching the 1 or 0 written in writeToParcel.
			this.readonly = in.readInt() != 0;
			this.default_board = in.readInt() != 0;
			// tags is already an empty list from its initializer, so the parcelled tags are
			// appended to it.
			in.readTypedList(this.tags, TagPart.CREATOR);
			this.desc = in.readString();
		}

		/**
		 * Leaves out desc and tags, so two boards differing only in those print the same text.
		 */
		@Override
		public String toString() {
			return "DataPart{" +
					"cnt=" + cnt +
					", ttl='" + ttl + '\'' +
					", boid=" + boid +
					", thmb='" + thmb + '\'' +
					", readonly=" + readonly +
					", default_board=" + default_board +
					'}';
		}

		/**
		 * createFromParcel and newArray delegate to createPart and createPartArray, which use the
		 * private Parcel constructor.
		 */
		public static final Parcelable.Creator<DataPart> CREATOR = new Creator<DataPart>() {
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

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.cnt);
			dest.writeString(this.ttl);
			dest.writeInt(this.boid);
			dest.writeString(this.thmb);
			// readonly and default_board are written as 1 or 0 because the reader rebuilds them
			// with != 0.
			dest.writeInt(this.readonly ? 1 : 0);
			dest.writeInt(this.default_board ? 1 : 0);
			dest.writeTypedList(this.tags);
			dest.writeString(this.desc);
		}
	}

	public static class TagPart implements Parcelable {
		public  int tagid;
		public  String dis;

		public TagPart() {
		}

		/**
		 * Builds a standalone tag with tagid -1 and a fixed label. Callers can place it alongside
		 * real tags, whose ids come from the response.
		 */
		public static TagPart generateFakePart(){
            TagPart tagPart=new TagPart();
            tagPart.tagid=-1;
            tagPart.dis="全部";
            return tagPart;
        }

		/**
		 * Reads tagid then dis, the same order writeToParcel writes them.
		 */
		private TagPart(Parcel in) {
			this.tagid = in.readInt();
			this.dis = in.readString();
		}

		public static final Parcelable.Creator<TagPart> CREATOR = new Creator<TagPart>() {
			public TagPart createPart(Parcel source) {
				return new TagPart(source);
			}

			public TagPart[] createPartArray(int size) {
				return new TagPart[size];
			}

			@Override
			public TagPart createFromParcel(Parcel source) {
				return createPart(source);
			}

			@Override
			public TagPart[] newArray(int size) {
				return createPartArray(size);
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.tagid);
			dest.writeString(this.dis);
		}
	}

	/**
	 * Prints the whole data list, where each element uses DataPart.toString.
	 */
	@Override
	public String toString() {
		return "BoardListTemplate{" +
				"data=" + data +
				'}';
	}
}
