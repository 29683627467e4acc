/*
 * Holds one current-weather reading as strings, built either from a JSON response or from a
 * Parcel. The JSON constructor reads a nested "weather" object when one is present and otherwise
 * reads the same keys from the top-level object. The two paths fill different place fields.
 * writeToParcel and the Parcel constructor handle the seven fields in the same order, so CREATOR
 * can rebuild the reading from a Bundle or Intent.
 */
package com.drarera.net.mxl.appmenu.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Weather implements Parcelable {

    private String mLocality;
    private String mCountry;
    private String mCondition;
    private String mTemperature;
    private String mUnit;
    private String mImageUrl;
    private String mBackgroundImage;

    /**
     * Declared with the raw Creator type, so createFromParcel returns Object and callers cast the
     * result to Weather.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Weather(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Weather[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes: locality, condition, temperature, unit,
     * country, image, background.
     */
    public Weather(Parcel in) {
        this.mLocality = in.readString();
        this.mCondition = in.readString();
        this.mTemperature = in.readString();
        this.mUnit = in.readString();
        this.mCountry = in.readString();
        this.mImageUrl = in.readString();
        this.mBackgroundImage = in.readString();
    }

    public Weather(JSONObject mJSONObject) {
        // If anything throws, assignment stops and the fields not yet set stay null, but the
        // object is still created.
        try {
            JSONObject weatherJSONObj = mJSONObject.optJSONObject("weather");
            // The nested form sets locality and leaves country null; the flat form below does the
            // opposite.
            if (weatherJSONObj != null) {
                // optString gives an empty string for a missing key. A value that is an empty JSON
                // object is stringified as "{}", and replace turns that into an empty string too.
                this.mLocality = weatherJSONObj.optString("locality").replace("{}", "");
                this.mCondition = weatherJSONObj.optString("condition").replace("{}", "");
                this.mTemperature = weatherJSONObj.optString("temperature").replace("{}", "");
                this.mUnit = weatherJSONObj.optString("unit").replace("{}", "");
                this.mImageUrl = weatherJSONObj.optString("image").replace("{}", "");
                this.mBackgroundImage = weatherJSONObj.optString("image_background").replace("{}", "");
            } else {
                this.mCountry = mJSONObject.optString("country").replace("{}", "");
                this.mCondition = mJSONObject.optString("condition").replace("{}", "");
                this.mTemperature = mJSONObject.optString("temperature").replace("{}", "");
                this.mUnit = mJSONObject.optString("unit").replace("{}", "");
                this.mImageUrl = mJSONObject.optString("image").replace("{}", "");
                this.mBackgroundImage = mJSONObject.optString("image_background").replace("{}", "");
            }
        } catch (Exception e) {
        }
    }

    public String getCountry() {
        return mCountry;
    }

    public String getLocality() {
        return mLocality;
    }

    public String getCondition() {
        return mCondition;
    }

    public String getTemperature() {
        return mTemperature;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getBackgroundImage() {
        return mBackgroundImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Changing this order, or adding a field, needs the same change in the Parcel constructor.
        out.writeString(mLocality);
        out.writeString(mCondition);
        out.writeString(mTemperature);
        out.writeString(mUnit);
        out.writeString(mCountry);
        out.writeString(mImageUrl);
        out.writeString(mBackgroundImage);
    }
}
