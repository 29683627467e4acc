/*
 * Holds an artist's text fields parsed from JSON artist_* keys and carries them across Android
 * components as a Parcelable. Album builds a JSONObject with these keys and passes it to the JSON
 * constructor. writeToParcel and the Parcel constructor must keep the same nine-field order for
 * CREATOR to restore an instance.
 */
package com.drarera.net.mxl.appmenu.music;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Artist implements Parcelable {

    private String mName;
    private String mFirstName;
    private String mLastName;
    private String mDataOfBirth;
    private String mOrigin;
    private String mPictureUrl;
    private String mInfo;
    private String mGenres;
    private String mLabel;

    /**
     * Every field goes through optString, so a missing key yields "" and any "{}" is removed; if a
     * step throws, the catch leaves the later fields null, and a null jobj leaves every field
     * null.
     */
    public Artist(JSONObject jobj) {
        try {
            mName = jobj.optString("artist_name").replace("{}","");
            mFirstName = jobj.optString("artist_first_name").replace("{}","");
            mLastName = jobj.optString("artist_last_name").replace("{}","");
            mDataOfBirth = jobj.optString("artist_dob").replace("{}","");
            mOrigin = jobj.optString("artist_origin").replace("{}","");
            mPictureUrl = jobj.optString("artist_picture_url").replace("{}","");
            mInfo = jobj.optString("artist_info").replace("{}","");
            mGenres = jobj.optString("artist_genres").replace("{}","");
            mLabel = jobj.optString("artist_label").replace("{}","");
        }
        catch (Exception e) {}
    }

    public String getName() {
        return mName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Returns the date of birth stored from "artist_dob"; the backing field is spelled
     * mDataOfBirth, unlike the getter.
     */
    public String getDateOfBirth() {
        return mDataOfBirth;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public String getInfo() {
        return mInfo;
    }

    public String getGenres() {
        return mGenres;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine strings in the order the Parcel constructor reads them; reordering either
     * side swaps field values on the receiving end.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mDataOfBirth);
        dest.writeString(mOrigin);
        dest.writeString(mPictureUrl);
        dest.writeString(mInfo);
        dest.writeString(mGenres);
        dest.writeString(mLabel);
    }


    /**
     * Unlike the JSON constructor, this one has no catch, so any exception from the Parcel reaches
     * the caller of createFromParcel.
     */
    public Artist(Parcel parcel) {
        mName = parcel.readString();
        mFirstName = parcel.readString();
        mLastName = parcel.readString();
        mDataOfBirth = parcel.readString();
        mOrigin = parcel.readString();
        mPictureUrl = parcel.readString();
        mInfo = parcel.readString();
        mGenres = parcel.readString();
        mLabel = parcel.readString();
    }

    /**
     * Album's Parcel constructor reaches this through readParcelable with Artist's class loader to
     * rebuild the nested artist.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Artist createFromParcel(Parcel parcel) {
            return new Artist(parcel);
        }

        @Override
        public Artist[] newArray(int i) {
            return new Artist[i];
        }
    };

}
