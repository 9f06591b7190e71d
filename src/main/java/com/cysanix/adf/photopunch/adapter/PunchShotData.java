/*
 * Parcelable record of a picked image: its numeric id, its data string and a tag, plus a checked
 * flag used for selection. Only id, data and tag are written to a parcel, so a copy read back from
 * one always starts with checked false.
 */
package com.cysanix.adf.photopunch.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class PunchShotData implements Parcelable {
	public long id;
	public String data;
	public String tag;
	public boolean checked = false;

	public PunchShotData(long id, String data, String tag) {
		this.id = id;
		this.data = data;
		this.tag = tag;
	}

	public PunchShotData(Parcel source) {
		id = source.readLong();
		data = source.readString();
		tag = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(data);
		dest.writeString(tag);
	}

	public static final Parcelable.Creator<PunchShotData> CREATOR = new Parcelable.Creator<PunchShotData>() {
		public PunchShotData createFromParcel(Parcel in) {
			return new PunchShotData(in);
		}

		public PunchShotData[] newArray(int size) {
			return new PunchShotData[size];
		}
	};
}
