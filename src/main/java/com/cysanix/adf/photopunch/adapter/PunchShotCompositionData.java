/*
 * Value object describing one image to compose, with a type code, an id, a content Uri and a tag.
 * It can be copied with clone or passed between components as a Parcelable. The parcel constructor
 * reads the fields in the same order writeToParcel writes them: type, id, the Uri as text, then
 * tag.
 */
package com.cysanix.adf.photopunch.adapter;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public final class PunchShotCompositionData implements Parcelable,Cloneable {

	/**
	 * Column list for a MediaStore image query, giving each image's row id and file path.
	 */
	public static final String[] projection = new String[] { 
		MediaStore.Images.Media._ID, 
		MediaStore.Images.Media.DATA };

	/**
	 * Named codes usable as the type value; nothing here checks that type is one of them.
	 */
	public static final int LOCAL_PUNCHSHOT = 0;
	public static final int LOCAL_SEG_PUNCHSHOT = 1;
	public static final int OPEN_PUNCHSHOT = 2;

	public int type = 0;
	public String id = null;
	public Uri uri = null;
	public String tag = null;

	public PunchShotCompositionData(int type,String id,Uri uri,String tag) {

		this.type = type;
		this.id = id;
		this.uri = uri;
		this.tag = tag;
	}

	@Override
	public PunchShotCompositionData clone(){
		// Builds a new instance with the same field references, so the Uri and strings are shared
		// rather than copied.
		PunchShotCompositionData obj = new PunchShotCompositionData(type,id,uri,tag);
		return obj;
	}
	
	public PunchShotCompositionData(Parcel source){
		type = source.readInt();
		id = source.readString();
		// The Uri travels as its string form and is rebuilt here with Uri.parse.
		uri = Uri.parse(source.readString());
		tag = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(type);
		dest.writeString(id);
		dest.writeString(uri.toString());
		dest.writeString(tag);
	}
	public static final Parcelable.Creator<PunchShotCompositionData> CREATOR = new Parcelable.Creator<PunchShotCompositionData>() {
		public PunchShotCompositionData createFromParcel(Parcel in) {
			return new PunchShotCompositionData(in);
		}

		public PunchShotCompositionData[] newArray(int size) {
			return new PunchShotCompositionData[size];
		}
	};
}
