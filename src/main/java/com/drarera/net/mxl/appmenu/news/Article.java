/*
 * Holds one news article's eight text fields and converts them from a JSON record or to and from
 * an Android Parcel. The JSON constructor maps keys such as image_url, article and published onto
 * the fields, and the getters return them unchanged. writeToParcel and the Parcel constructor must
 * handle the eight strings in the same order, and CREATOR rebuilds articles from a parcel.
 */
package com.drarera.net.mxl.appmenu.news;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Article implements Parcelable {

    private String mId;
    private String mArtworkUrl;
    private String mHeadline;
    private String mSummary;
    private String mStory;
    private String mCountry;
    private String mCategory;
    private String mPublishedDate;

    /**
     * Reads the strings in exactly the order writeToParcel writes them; unlike the JSON
     * constructor there is no catch here, so a failing read reaches the caller.
     */
    public Article(Parcel mParcel) {
        this.mId = mParcel.readString();
        this.mArtworkUrl = mParcel.readString();
        this.mHeadline = mParcel.readString();
        this.mSummary = mParcel.readString();
        this.mStory = mParcel.readString();
        this.mCountry = mParcel.readString();
        this.mCategory = mParcel.readString();
        this.mPublishedDate = mParcel.readString();
    }

    public Article(JSONObject mObject) {
        try {
            // A missing key gives an empty string and every literal "{}" is removed, so a value
            // sent as an empty JSON object becomes ""; if a step throws, the fields not yet set
            // stay null.
            this.mId = mObject.optString("id").replace("{}", "");
            this.mArtworkUrl = mObject.optString("image_url").replace("{}", "");
            this.mHeadline = mObject.optString("headline").replace("{}", "");
            this.mSummary = mObject.optString("summary").replace("{}", "");
            // The story body comes from the article key, while the artwork and date come from
            // image_url and published.
            this.mStory = mObject.optString("article").replace("{}", "");
            this.mCountry = mObject.optString("country").replace("{}", "");
            this.mCategory = mObject.optString("category").replace("{}", "");
            this.mPublishedDate = mObject.optString("published").replace("{}", "");
        } catch (Exception e) {

        }
    }

    public String getId() {
        return mId;
    }

    public String getArtworkUrl() {
        return mArtworkUrl;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getStory() {
        return mStory;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getPublishedDate() {
        return mPublishedDate;
    }

    /**
     * Lets the platform recreate articles through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Article createFromParcel(Parcel mParcel) {
            return new Article(mParcel);
        }

        @Override
        public Article[] newArray(int mSize) {
            return new Article[mSize];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel mDest, int mFlags) {
        // The order must match the Parcel constructor: id, artwork URL, headline, summary, story,
        // country, category, published date.
        mDest.writeString(mId);
        mDest.writeString(mArtworkUrl);
        mDest.writeString(mHeadline);
        mDest.writeString(mSummary);
        mDest.writeString(mStory);
        mDest.writeString(mCountry);
        mDest.writeString(mCategory);
        mDest.writeString(mPublishedDate);
    }
}
