/*
 * Holds one program slot from a station's schedule as strings, built from a JSON object or a
 * Parcel. The JSON constructor strips the literal "{}" from most values. The Parcel constructor
 * and writeToParcel share an order of ten strings that must stay aligned.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Schedule implements Parcelable {

    private String mProgramName;
    private String mStartTime;
    private String mEndTime;
    private String mProgramDuration;
    private String mTimeZone;
    private String mTimeOffset;
    private String mTimeAbbreviation;
    private String mPresenterName;
    private String mPresenterPictureUrl;
    /**
     * Never filled from JSON; only setPresenterPictureData or a Parcel sets it.
     */
    private String mPresenterPictureData;

    /**
     * Reads the ten fields in the same order writeToParcel writes them.
     */
    public Schedule(Parcel in) {
        mProgramName = in.readString();
        mStartTime = in.readString();
        mEndTime = in.readString();
        mProgramDuration = in.readString();
        mTimeZone = in.readString();
        mTimeOffset = in.readString();
        mTimeAbbreviation = in.readString();
        mPresenterName = in.readString();
        mPresenterPictureUrl = in.readString();
        mPresenterPictureData = in.readString();
    }

    public Schedule(JSONObject object) {
        // A null object makes the first call throw and leaves every field null. optString itself
        // returns "" for missing keys rather than throwing.
        try {
            // An empty JSON object value reads as "{}" through optString, so the replace turns it
            // into an empty string.
            mProgramName = object.optString("title").replace("{}", "");
            mStartTime = object.optString("begin").replace("{}", "");
            mEndTime = object.optString("ending").replace("{}", "");
            mProgramDuration = object.optString("duration").replace("{}", "");
            // The time zone name, time abbreviation and presenter picture URL keep any "{}" text,
            // unlike the other fields.
            mTimeZone = object.optString("time_zone_name").toString();
            mTimeOffset = object.optString("gmt_offset").replace("{}", "");
            mTimeAbbreviation = object.optString("time_abbreviation");

            mPresenterName = object.optString("presenter_name").replace("{}", "");
            mPresenterPictureUrl = object.optString("presenter_picture_url");

        } catch (Exception e) {
            /* Do nothing */
        }
    }

    public String getProgramName() {
        return mProgramName;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getProgramDuration() {
        return mProgramDuration;
    }

    public String getPresenterName() {
        return mPresenterName;
    }

    public String getPresenterPictureUrl() {
        return mPresenterPictureUrl;
    }

    public String getPresenterPictureData() {
        return mPresenterPictureData;
    }

    public String getTimeOffset() {
        return mTimeOffset;
    }

    public String getTimeAbbreviation() {
        return mTimeAbbreviation;
    }

    public void setProgramName(String mProgramName) {
        this.mProgramName = mProgramName;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public void setProgramDuration(String mProgramDuration) {
        this.mProgramDuration = mProgramDuration;
    }

    public void setPresenterName(String mPresenterName) {
        this.mPresenterName = mPresenterName;
    }

    public void setPresenterPictureUrl(String mPresenterPictureUrl) {
        this.mPresenterPictureUrl = mPresenterPictureUrl;
    }

    public void setPresenterPictureData(String bitmapString) {
        this.mPresenterPictureData = bitmapString;
    }

    @Override
    public String toString() {
        return mProgramName + "\n" + mStartTime + "\n" + mEndTime + "\n" + mProgramDuration + "\n" +
                mTimeZone + "\n" + mTimeOffset + "\n" + mTimeAbbreviation + "\n" + mPresenterName + "\n" + mPresenterPictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten strings, including the picture data that toString leaves out, in the order the
     * Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mProgramName);
        parcel.writeString(this.mStartTime);
        parcel.writeString(this.mEndTime);
        parcel.writeString(this.mProgramDuration);
        parcel.writeString(this.mTimeZone);
        parcel.writeString(this.mTimeOffset);
        parcel.writeString(this.mTimeAbbreviation);
        parcel.writeString(this.mPresenterName);
        parcel.writeString(this.mPresenterPictureUrl);
        parcel.writeString(this.mPresenterPictureData);
    }

    /**
     * Restores a Schedule through the Parcel constructor; newArray only sizes the array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Schedule createFromParcel(Parcel parcel) {
            return new Schedule(parcel);
        }

        @Override
        public Schedule[] newArray(int i) {
            return new Schedule[i];
        }
    };
}
