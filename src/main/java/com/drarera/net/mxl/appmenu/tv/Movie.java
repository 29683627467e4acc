/*
 * Holds one movie's metadata as strings, built from a JSON object or rebuilt from a Parcel and
 * written back to a Parcel in the same field order. Both JSON constructors read the same keys and
 * strip "{}" placeholder text. They turn a "{}" seek value into "0" and append the part to the
 * title. One of them can also override the price. The streams object is kept as its JSON text
 * rather than parsed.
 */
package com.drarera.net.mxl.appmenu.tv;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class Movie implements Parcelable {

    private String mCoverUrl, mDuration, mGenre, mId, mInitialTime, mInitialTimeTeaser, mOwnerShip,
            mPart, mPrice, mStreams, mSynopsis, mTitle;

    /**
     * Reads the twelve strings in exactly the order writeToParcel writes them; changing one order
     * without the other would shift every field.
     */
    public Movie(Parcel source) {

        mCoverUrl = source.readString();
        mDuration = source.readString();
        mGenre = source.readString();
        mId = source.readString();
        mInitialTime = source.readString();
        mInitialTimeTeaser = source.readString();
        mOwnerShip = source.readString();
        mPart = source.readString();
        mPrice = source.readString();
        mStreams = source.readString();
        mSynopsis = source.readString();
        mTitle = source.readString();
    }

    /**
     * newPrice is used only when it is non-null and non-empty, otherwise the JSON "price" is
     * taken; for example newPrice "4.99" gives mPrice "4.99" whatever the JSON holds. The whole
     * body sits in one try, so an exception such as a null obj leaves every field not yet set as
     * null.
     */
    public Movie(JSONObject obj, String newPrice) {
        try {
            mCoverUrl = obj.optString("cover_url").replace("{}", "");
            mDuration = obj.optString("duration").replace("{}", "");
            mGenre = obj.optString("genre").replace("{}", "");
            mId = obj.optString("id").replace("{}", "");
            // optString returns "" for a missing key, so a missing seek stays "" while a literal
            // "{}" becomes "0".
            mInitialTime = obj.optString("seek").replace("{}", "0");
            mInitialTimeTeaser = obj.optString("seek_to").replace("{}", "0");
            mOwnerShip = obj.optString("has_purchased").replace("{}", "");
            mPart = obj.optString("part").replace("{}", "");

            if ( newPrice != null ) {
                if (!newPrice.equals(""))
                    mPrice = newPrice;
                else
                    mPrice = obj.optString("price").replace("{}", "");
            } else
                mPrice = obj.optString("price").replace("{}", "");

            // When "streams" is absent or not an object, mStreams stays null.
            mStreams = obj.optJSONObject("streams") != null ? obj.optJSONObject("streams").toString() : null;
            mSynopsis = obj.optString("synopsis").replace("{}", "");
            mTitle = obj.optString("title").replace("{}", "");

            // With title "Film" and part "2" the title becomes "Film 2"; an empty part leaves the
            // title unchanged.
            if ( mPart != null && !mPart.isEmpty() )
                mTitle += " " + mPart;

        } catch ( Exception ignored ) { }
    }

    /**
     * Parses exactly like the two-argument constructor, except that the price always comes from
     * the JSON.
     */
    public Movie(JSONObject obj) {

        try {
            mCoverUrl = obj.optString("cover_url").replace("{}", "");
            mDuration = obj.optString("duration").replace("{}", "");
            mGenre = obj.optString("genre").replace("{}", "");
            mId = obj.optString("id").replace("{}", "");
            mInitialTime = obj.optString("seek").replace("{}", "0");
            mInitialTimeTeaser = obj.optString("seek_to").replace("{}", "0");
            mOwnerShip = obj.optString("has_purchased").replace("{}", "");
            mPart = obj.optString("part").replace("{}", "");
            // A missing price gives "", and a missing streams object leaves mStreams null.
            mPrice = obj.optString("price").replace("{}", "");
            mStreams = obj.optJSONObject("streams") != null ? obj.optJSONObject("streams").toString() : null;
            mSynopsis = obj.optString("synopsis").replace("{}", "");
            mTitle = obj.optString("title").replace("{}", "");

            if ( mPart != null && !mPart.isEmpty() )
                mTitle += " " + mPart;

        } catch ( Exception ignored ) { }
    }

    public String getCoverUrl() { return mCoverUrl; }

    public String getDuration() { return mDuration; }

    public String getGenre() { return mGenre; }

    public String getId() { return mId; }

    public String getInitialTime() { return mInitialTime; }

    public String getInitialTimeTeaser() { return mInitialTimeTeaser; }

    public String getOwnerShip() { return mOwnerShip; }

    public String getPart() { return mPart; }

    public String getPrice() { return mPrice; }

    public String getStreams() { return mStreams; }

    public String getSynopsis() { return mSynopsis; }

    public String getTitle() { return mTitle; }

    public void setCoverUrl(String coverUrl) { this.mCoverUrl = coverUrl; }

    public void setDuration(String duration) { this.mDuration = duration; }

    public void setGenre(String genre) { this.mGenre = genre; }

    public void setId(String id) { this.mId = id; }

    public void setInitialTime(String initialTime) { this.mInitialTime = initialTime; }

    public void setInitialTimeTeaser(String initialTimeTeaser) { this.mInitialTimeTeaser = initialTimeTeaser; }

    public void setOwnerShip(String ownerShip) { this.mOwnerShip = ownerShip; }

    public void setPart(String part) { this.mPart = part; }

    public void setPrice(String price) { this.mPrice = price; }

    public void setSynopsis(String synopsis) { this.mSynopsis = synopsis; }

    public void setTitle(String title) { this.mTitle = title; }

    /**
     * Joins all twelve fields with newlines in parcel order; a null field prints as "null".
     */
    @Override
    public String toString() {

        return mCoverUrl + "\n" +
                mDuration + "\n" +
                mGenre + "\n" +
                mId + "\n" +
                mInitialTime + "\n" +
                mInitialTimeTeaser + "\n" +
                mOwnerShip + "\n" +
                mPart + "\n" +
                mPrice + "\n" +
                mStreams + "\n" +
                mSynopsis + "\n" +
                mTitle;
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Null fields are written as well, and Parcel.readString returns them as null in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mCoverUrl);
        dest.writeString(mDuration);
        dest.writeString(mGenre);
        dest.writeString(mId);
        dest.writeString(mInitialTime);
        dest.writeString(mInitialTimeTeaser);
        dest.writeString(mOwnerShip);
        dest.writeString(mPart);
        dest.writeString(mPrice);
        dest.writeString(mStreams);
        dest.writeString(mSynopsis);
        dest.writeString(mTitle);
    }

    /**
     * Lets Android rebuild Movie objects and arrays from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
}
