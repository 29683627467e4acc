/*
 * Carries the eight string fields of one notification. It is built either from a JSON object or
 * from a Parcel, and written back to a Parcel so it can be passed between Android components. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.drarera.net.mxl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Notification implements Parcelable
{

	private String mId;
	private String mType;
	private String mTerritory;
	private String mDestination;
	private String mArtworkUrl;
	private String mMessageTitle;
	private String mMessageShort;
	private String mMessageFull;

	/**
	 * Android uses CREATOR to rebuild instances from a Parcel. It delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public Notification createFromParcel(Parcel in)
		{
			return new Notification(in);
		}

		@Override
		public Notification[] newArray(int size)
		{
			return new Notification[size];
		}
	};

	public Notification(Parcel in)
	{
		// Fields are read in exactly the order writeToParcel writes them. Reordering either side
		// would swap values.
		mId = in.readString();
		mType = in.readString();
		mTerritory = in.readString();
		mDestination = in.readString();
		mArtworkUrl = in.readString();
		mMessageTitle = in.readString();
		mMessageShort = in.readString();
		mMessageFull = in.readString();
	}

	public Notification(JSONObject jObj)
	{
		try
		{
			// optString gives "" for a missing key, and replace strips every literal "{}", e.g.
			// "a{}b" becomes "ab". If jObj is null, the exception is swallowed and every field
			// stays null.
			mId = jObj.optString("notification_message_id").replace("{}", "");
			mType = jObj.optString("notification_type").replace("{}", "");
			mTerritory = jObj.optString("territory").replace("{}", "");
			mDestination = jObj.optString("destination").replace("{}", "");
			mArtworkUrl = jObj.optString("artwork").replace("{}", "");
			mMessageTitle = jObj.optString("message_title").replace("{}", "");
			mMessageShort = jObj.optString("short_notification_message").replace("{}", "");
			// The full message is kept as is, without the "{}" removal applied to the other
			// fields.
			mMessageFull = jObj.optString("full_notification_message");

		} catch (Exception e)
		{

		}
	}

	public String getId()
	{
		return mId;
	}

	public String getType()
	{
		return mType;
	}

	public String getTerritory()
	{
		return mTerritory;
	}

	public String getDestination()
	{
		return mDestination;
	}

	public String getArtworkUrl()
	{
		return mArtworkUrl;
	}

	public String getTitle()
	{
		return mMessageTitle;
	}

	public String getShortMessage()
	{
		return mMessageShort;
	}

	public String getFullMessage()
	{
		return mMessageFull;
	}

	@Override
	public int describeContents()
	{
		// Returning 0 means no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(mId);
		out.writeString(mType);
		out.writeString(mTerritory);
		out.writeString(mDestination);
		out.writeString(mArtworkUrl);
		out.writeString(mMessageTitle);
		out.writeString(mMessageShort);
		out.writeString(mMessageFull);
	}

}
