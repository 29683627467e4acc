package com.drarera.net.mxl.appmenu.places;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A continent to browse radio stations by: its icon drawable, display name and the code sent to
 * the server.
 */
public class Continent implements Parcelable {

	private int mIcon;
	private String mName;
	private String mCode;

	public Continent(Integer icon, String name, String code) {
		this.mIcon = icon;
		this.mName = name;
		this.mCode = code;
	}

	/**
	 * Read order must match writeToParcel.
	 */
	private Continent(final Parcel parcel) {
		this.mIcon = parcel.readInt();
		this.mName = parcel.readString();
		this.mCode = parcel.readString();
	}

	public int getIcon() {
		return mIcon;
	}

	public String getName() {
		return mName;
	}

	public String getCode() {
		return mCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mIcon);
		parcel.writeString(mName);
		parcel.writeString(mCode);
	}

	public static final Parcelable.Creator<Continent> CREATOR = new Parcelable.Creator<Continent>() {
		public Continent createFromParcel(Parcel parcel) {
			return new Continent(parcel);
		}

		public Continent[] newArray(int size) {
			return new Continent[size];
		}
	};
}
