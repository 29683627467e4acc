/*
 * Models one TV channel as ten string fields, filled either from a JSON object or from a Parcel
 * and read back through getters. The JSON constructor normalizes values and derives a fallback
 * slogan. writeToParcel and the Parcel constructor must keep the same field order, so that a
 * Channel survives being passed between components, such as a list of them put into an Intent.
 */
package com.drarera.net.mxl.appmenu.tv;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Channel implements Parcelable {
    private String mBroadcastType;
    private String mChannelID;
    private String mChannelName;
    private String mChannelNumber;
    private String mCity;
    private String mCountryCode;
    private String mCountryName;
    private String mLogoUrl;
    private String mSlogan;
    private String mStreams;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other would shift every value into the wrong field.
     */
    public Channel(Parcel in) {
        mBroadcastType = in.readString();
        mChannelID = in.readString();
        mChannelName = in.readString();
        mChannelNumber = in.readString();
        mCity = in.readString();
        mCountryCode = in.readString();
        mCountryName = in.readString();
        mLogoUrl = in.readString();
        mSlogan = in.readString();
        mStreams = in.readString();
    }

    public Channel(JSONObject obj) {
        try {
            // optString yields an empty string for a missing key and the text form of a nested
            // value otherwise, so replace("{}", "") turns an empty-object value into an empty
            // string; the logo URL is the one field left unfiltered.
            mBroadcastType = obj.optString("broadcast_type").replace("{}", "");
            mChannelID = obj.optString("id").replace("{}", "");
            mChannelName = obj.optString("name").replace("{}", "");
            mChannelNumber = obj.optString("number").replace("{}", "");
            mCity = obj.optString("city").replace("{}", "");
            mCountryCode = obj.optString("country_code").replace("{}", "");
            mCountryName = obj.optString("country").replace("{}", "");
            mLogoUrl = obj.optString("logo_url");
            mSlogan = obj.optString("slogan").replace("{}", "");
            // An empty slogan is replaced by city and country, for example city Lima and country
            // Peru give "Lima, Peru"; with both empty the result is ", ".
            if (mSlogan.isEmpty() || mSlogan.equals("") || mSlogan.equals("{}")) {
                mSlogan = mCity + ", " + mCountryName;
            }
            // When streams is missing or not an object, optJSONObject returns null and toString
            // throws; the catch swallows it, leaving mStreams null while the fields above keep
            // their values.
            mStreams = obj.optJSONObject("streams").toString();
        } catch (Exception ex) {
        }
    }

    public String getBroadcastType() {
        return mBroadcastType;
    }

    public String getChannelID() {
        return mChannelID;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getChannelNumber() {
        return mChannelNumber;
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

    public String getStreams() {
        return mStreams;
    }

    /**
     * Channel ID and number have no setter here, so only the constructors assign them.
     */
    public void setBroadcastType(String broadcastType) {
        mBroadcastType = broadcastType;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public void setLogoUrl(String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public void setSlogan(String slogan) {
        mSlogan = slogan;
    }

    public void setStreams(String streams) {
        mStreams = streams;
    }

    @Override
    public String toString() {
        // Joins the fields with newlines in the same order used for parceling.
        return mBroadcastType + "\n" +
                mChannelID + "\n" +
                mChannelName + "\n" +
                mChannelNumber + "\n" +
                mCity + "\n" +
                mCountryCode + "\n" +
                mCountryName + "\n" +
                mLogoUrl + "\n" +
                mSlogan + "\n" +
                mStreams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBroadcastType);
        dest.writeString(mChannelID);
        dest.writeString(mChannelName);
        dest.writeString(mChannelNumber);
        dest.writeString(mCity);
        dest.writeString(mCountryCode);
        dest.writeString(mCountryName);
        dest.writeString(mLogoUrl);
        dest.writeString(mSlogan);
        dest.writeString(mStreams);
    }

    /**
     * Android looks up this static CREATOR when unparceling, for example the list ChannelFragment
     * puts into an Intent, and each item is rebuilt through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
