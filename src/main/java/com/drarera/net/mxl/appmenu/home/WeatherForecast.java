/*
 * Holds one forecast entry as strings: day, date, low and high temperatures, condition and two
 * image URLs. It is built from a flat JSON object or rebuilt from a Parcel through CREATOR. The
 * Parcel constructor reads the fields in the order writeToParcel writes them.
 */
package com.drarera.net.mxl.appmenu.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WeatherForecast implements Parcelable {

    private String mDay;
    private String mDate;
    private String mLow;
    private String mHigh;
    private String mCondition;
    private String mImageUrl;
    private String mBackgroundImage;

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new WeatherForecast(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new WeatherForecast[size];
        }
    };

    /**
     * The order here must match writeToParcel field for field, or every later value lands in the
     * wrong field.
     */
    public WeatherForecast(Parcel in) {
        this.mDay = in.readString();
        this.mDate = in.readString();
        this.mLow = in.readString();
        this.mHigh = in.readString();
        this.mCondition = in.readString();
        this.mImageUrl = in.readString();
        this.mBackgroundImage = in.readString();
    }

    public WeatherForecast(JSONObject mJSONObject) {
        // Missing keys give empty strings via optString, and a literal "{}" from an empty-object
        // value is removed. If any step throws, the later fields stay null and the object is still
        // created.
        try {
            this.mDay = mJSONObject.optString("day").replace("{}", "");
            this.mDate = mJSONObject.optString("date").replace("{}", "");
            this.mLow = mJSONObject.optString("low").replace("{}", "");
            this.mHigh = mJSONObject.optString("high").replace("{}", "");
            this.mCondition = mJSONObject.optString("condition").replace("{}", "");

            this.mImageUrl = mJSONObject.optString("image").replace("{}", "");
            this.mBackgroundImage = mJSONObject.optString("image_background").replace("{}", "");
        } catch (Exception e) {
        }
    }

    public String getDay() {
        return mDay;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Low and high are returned exactly as received, so any unit or number format comes from the
     * JSON.
     */
    public String getLowTemperature() {
        return mLow;
    }

    public String getHighTemperature() {
        return mHigh;
    }

    public String getCondition() {
        return mCondition;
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
        // Writes all seven fields, nulls included, since Parcel.writeString accepts null and
        // readString returns it.
        out.writeString(mDay);
        out.writeString(mDate);
        out.writeString(mLow);
        out.writeString(mHigh);
        out.writeString(mCondition);
        out.writeString(mImageUrl);
        out.writeString(mBackgroundImage);
    }
}
