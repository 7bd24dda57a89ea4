/*
 * Base for Parcelable records that carry an _id and a downloadStatus starting at 0. Subclasses
 * call writeParcel and readParcel to move these two fields through a Parcel.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbstractResData implements Parcelable {

	public String _id;
	public int downloadStatus = 0;
	
	protected  void writeParcel(Parcel dest) {
		dest.writeString(_id);
		dest.writeInt(downloadStatus);
	}
	
	/**
	 * Must read in the order writeParcel wrote, string then int, or both fields come back wrong.
	 */
	protected void readParcel(Parcel source) {
		_id = source.readString();
		downloadStatus = source.readInt();
	}
	
}
