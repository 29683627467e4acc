/*
 * Holds one radio station as strings, built either from a JSON object or from a Parcel. The JSON
 * constructor strips the literal "{}" from most values, appends the frequency to the display name
 * and fills an empty slogan from city and country. The Parcel constructor and writeToParcel must
 * keep the same order of fourteen strings.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RadioStation implements Parcelable {

    private String mId;
    private String mName;
    private String mNameOrigin;
    private String mFrequency;
    private String mCity;
    private String mCountryCode;
    private String mCountryName;
    private String mLogoUrl;
    private String mSlogan;
    private String mSloganOrigin;

    private String mStudioNumber;
    private String mEmail;
    private String mStreams;

    /**
     * Not set from JSON; it gets a value only through setLogoData or a Parcel.
     */
    private String mLogoData;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field means changing
     * both methods at the same position.
     */
    public RadioStation(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mNameOrigin = in.readString();
        mFrequency = in.readString();
        mCity = in.readString();
        mCountryCode = in.readString();
        mCountryName = in.readString();
        mLogoUrl = in.readString();
        mSlogan = in.readString();
        mSloganOrigin = in.readString();
        mStudioNumber = in.readString();
        mEmail = in.readString();
        mStreams = in.readString();
        mLogoData = in.readString();
    }


    public RadioStation(JSONObject object) {
        // If object is null, the first call throws and every field stays null. A later failure
        // keeps the fields already assigned.
        try {
            // optString returns an empty JSON object value as "{}". The replace turns it into "",
            // so a field given as {} ends up empty.
            mId = object.optString("id").replace("{}", "");
            mName = object.optString("name").replace("{}", "");
            mNameOrigin = object.optString("name").replace("{}", "");
            mFrequency = object.optString("frequency").replace("{}", "");
            mCity = object.optString("city").replace("{}", "");
            mCountryCode = object.optString("country_code").replace("{}", "");
            mCountryName = object.optString("country").replace("{}", "");
            // The logo URL is the only value here kept without the "{}" removal.
            mLogoUrl = object.optString("logo_url");
            mSlogan = object.optString("slogan").replace("{}", "");
            mSloganOrigin = object.optString("slogan").replace("{}", "");

            // optString never returns null, so the frequency is always appended. Name "Radio" with
            // frequency "" gives "Radio ", and "Radio" with "98.1" gives "Radio 98.1".
            if (mFrequency != null) {
                mName += " " + mFrequency;
            }
            if (mSlogan.isEmpty() || mSlogan.equals("") || mSlogan.equals("{}")) {
                // For a city of "Paris" and a country of "France", an empty slogan becomes "Paris,
                // France". mSloganOrigin keeps the raw value.
                mSlogan = mCity + ", " + mCountryName;
            }
            mStudioNumber = object.optString("call_in_number").replace("{}", "");
            mEmail = object.optString("email").replace("{}", "");
            // optJSONObject returns null when "streams" is missing or not an object. toString then
            // throws, leaving mStreams null while the studio number and email are already set.
            mStreams = object.optJSONObject("streams").toString();

        } catch (Exception e) {
            /* Do nothing */
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNameOrigin() {
        return mNameOrigin;
    }

    public String getFrequency() {
        return mFrequency;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public String getSlogan() {
        return mSlogan;
    }

    public String getSloganOrigin() {
        return mSloganOrigin;
    }

    public String getStudioNumber() {
        return mStudioNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getStreams() {
        return mStreams;
    }

    public String getLogoData() {
        return mLogoData;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setFrequency(String mFrequency) {
        this.mFrequency = mFrequency;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public void setCountryName(String mCountryName) {
        this.mCountryName = mCountryName;
    }

    public void setLogoUrl(String mLogoUrl) {
        this.mLogoUrl = mLogoUrl;
    }

    public void setSlogan(String mSlogan) {
        this.mSlogan = mSlogan;
    }

    public void setStudioNumber(String mStudioNumber) {
        this.mStudioNumber = mStudioNumber;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setStreams(String mStreams) {
        this.mStreams = mStreams;
    }


    public void setLogoData(String mLogoData) {
        this.mLogoData = mLogoData;
    }

    @Override
    public String toString() {
        return mId + "\n" + mName + "\n" + mFrequency + "\n" +
                mCity + "\n" + mCountryCode + "\n" + mCountryName + "\n" + mLogoUrl + "\n" + mSlogan + "\n" +
                mSlogan + "\n" + mStudioNumber + "\n" + mEmail + "\n" + mStreams + "\n" + mLogoData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes fourteen strings whose order must match the Parcel constructor.
        parcel.writeString(this.mId);
        parcel.writeString(this.mName);
        parcel.writeString(this.mNameOrigin);
        parcel.writeString(this.mFrequency);
        parcel.writeString(this.mCity);
        parcel.writeString(this.mCountryCode);
        parcel.writeString(this.mCountryName);
        parcel.writeString(this.mLogoUrl);
        parcel.writeString(this.mSlogan);
        parcel.writeString(this.mSloganOrigin);
        parcel.writeString(this.mStudioNumber);
        parcel.writeString(this.mEmail);
        parcel.writeString(this.mStreams);
        parcel.writeString(this.mLogoData);
    }

    /**
     * Rebuilds instances through the Parcel constructor, so a station passed between components
     * keeps all fourteen fields.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public RadioStation createFromParcel(Parcel parcel) {
            return new RadioStation(parcel);
        }

        @Override
        public RadioStation[] newArray(int i) {
            return new RadioStation[i];
        }
    };
}
