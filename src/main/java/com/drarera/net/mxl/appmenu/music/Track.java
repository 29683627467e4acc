/*
 * Holds one music track's id, number, title, duration and streams as strings, plus an extras list,
 * and moves them between a JSON record and an Android Parcel. The JSON constructor regroups flat
 * track_album_* keys into two new JSON objects, builds an Artist and an Album from them and stores
 * both in the extras list, artist first. writeToParcel and the Parcel constructor must handle the
 * same six values in the same order, and CREATOR lets the platform rebuild tracks from a parcel.
 */
package com.drarera.net.mxl.appmenu.music;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Track implements Parcelable {

    private String mId;
    private String mNumber;
    private String mTitle;
    private String mDuration;
    private String mStreams;
    /**
     * Starts empty so the JSON constructor can append to it; the Parcel constructor replaces it
     * with the list it reads back.
     */
    private ArrayList<Object> mExtras = new ArrayList<>();

    public Track(Parcel mParcel) {
        // If any read throws, the fields not yet read keep their defaults: null for the strings
        // and the initial empty list for extras.
        try {
            this.mId = mParcel.readString();
            this.mNumber = mParcel.readString();
            this.mTitle = mParcel.readString();
            this.mDuration = mParcel.readString();
            this.mStreams = mParcel.readString();
            // Read with this class's loader so the list elements can be rebuilt; it stays last to
            // match writeList at the end of writeToParcel.
            this.mExtras = mParcel.readArrayList(Track.class.getClassLoader());
        } catch (Exception e) {

        }
    }

    public Track(JSONObject mObject) {
        try {
            // optString yields an empty string for a missing key, and replace strips every literal
            // "{}", so a value sent as an empty JSON object, which optString renders as "{}", ends
            // up as "".
            this.mId = mObject.optString("track_id").replace("{}", "");
            this.mNumber = mObject.optString("track_number").replace("{}", "");
            this.mTitle = mObject.optString("track_title").replace("{}", "");
            this.mDuration = mObject.optString("track_duration").replace("{}", "");
            this.mStreams = mObject.optString("streams").replace("{}", "");
            // The flat track_album_artist_* and track_album_* keys are copied here under the
            // shorter names without the track_album_ prefix.
            JSONObject mArtistObject = new JSONObject();
            JSONObject mAlbumObject = new JSONObject();
            mArtistObject.put("artist_name", mObject.optString("track_album_artist_name").replace("{}", ""));
            mArtistObject.put("artist_first_name", mObject.optString("track_album_artist_first_name").replace("{}", ""));
            mArtistObject.put("artist_last_name", mObject.optString("track_album_artist_last_name").replace("{}", ""));
            mArtistObject.put("artist_dob", mObject.optString("track_album_artist_dob").replace("{}", ""));
            mArtistObject.put("artist_origin", mObject.optString("track_album_artist_origin").replace("{}", ""));
            mArtistObject.put("artist_picture_url", mObject.optString("track_album_artist_picture_url").replace("{}", ""));
            mArtistObject.put("artist_info", mObject.optString("track_album_artist_info").replace("{}", ""));
            mArtistObject.put("artist_genres", mObject.optString("track_album_artist_genres").replace("{}", ""));
            mArtistObject.put("artist_label", mObject.optString("track_album_artist_label").replace("{}", ""));
            mAlbumObject.put("album_id", mObject.optString("track_album_id").replace("{}", ""));
            mAlbumObject.put("album_name", mObject.optString("track_album_name").replace("{}", ""));
            mAlbumObject.put("album_artwork_url", mObject.optString("track_album_artwork_url").replace("{}", ""));
            mAlbumObject.put("release_date", mObject.optString("track_album_release_date").replace("{}", ""));
            mAlbumObject.put("type_of_release", mObject.optString("track_album_type_of_release").replace("{}", ""));
            mAlbumObject.put("published_date", mObject.optString("track_album_published_date").replace("{}", ""));
            mAlbumObject.put("genre", mObject.optString("track_album_genre").replace("{}", ""));
            // Artist is added before Album, so when this constructor finishes, getExtras holds the
            // artist at index 0 and the album at index 1.
            mExtras.add(new Artist(mArtistObject));
            mExtras.add(new Album(mAlbumObject, 0));
        } catch (Exception e) {

        }
    }

    public String getId() {
        return mId;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getStreams() {
        return mStreams;
    }

    /**
     * Returns the field itself, not a copy, so a caller's changes show in this track and in what
     * writeToParcel writes.
     */
    public ArrayList<Object> getExtras() {
        return mExtras;
    }

    /**
     * Lets the platform recreate tracks from a parcel by handing it to the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Track createFromParcel(Parcel mParcel) {
            return new Track(mParcel);
        }

        @Override
        public Track[] newArray(int mSize) {
            return new Track[mSize];
        }
    };

    @Override
    public int describeContents() {
        // Zero reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel mDest, int mFlags) {
        // The write order must match the reads in the Parcel constructor; changing one side alone
        // shifts every later value.
        mDest.writeString(mId);
        mDest.writeString(mNumber);
        mDest.writeString(mTitle);
        mDest.writeString(mDuration);
        mDest.writeString(mStreams);
        mDest.writeList(mExtras);
    }
}
