/*
 * Builds an album model from JSON in three shapes and passes it between Android components as a
 * Parcelable. The flat constructor and the wrapped constructor read the same album_* keys. They
 * collect tracks from either an array or a single object, then copy the artist_* keys into a new
 * JSONObject that the Artist constructor parses. The third constructor reads only the album
 * fields, so the track list stays empty and the artist stays null. writeToParcel and the Parcel
 * constructor must handle the fields in one order, which CREATOR relies on when it rebuilds an
 * instance.
 */
package com.drarera.net.mxl.appmenu.music;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Album implements Parcelable {

    private String mId;
    private String mName;
    private String mArtworkUrl;
    private String mReleaseDate;
    private String mReleaseType;
    private String mPublishDate;
    private String mGenre;

    /**
     * Starts empty, so getTracks returns an empty list rather than null when no tracks are parsed;
     * the Parcel constructor replaces it with the list read back.
     */
    private ArrayList<Track> mTracks = new ArrayList<Track>();

    private Artist mArtist;

    /**
     * Reads the album from top-level keys of jobj. Every exception is caught, so a failure part
     * way through leaves the later fields null and keeps any tracks already added.
     */
    public Album(Context context, JSONObject jobj) {
        try {

            // optString gives an empty string for a missing key, and replace removes every "{}",
            // so an empty JSON object value, stringified as "{}", also ends up as "".
            mId = jobj.optString("album_id").replace("{}","");
            mName = jobj.optString("album_name").replace("{}","");
            mArtworkUrl = jobj.optString("album_artwork_url").replace("{}","");
            mReleaseDate = jobj.optString("release_date").replace("{}","");
            mReleaseType = jobj.optString("type_of_release").replace("{}","");
            mPublishDate = jobj.optString("published_date").replace("{}","");
            mGenre = jobj.optString("genre").replace("{}","");

            // "tracks" may be an array of track objects or a single object; optJSONArray returns
            // null in the single-object case, which the else branch handles, and if it is neither
            // the list stays empty.
            JSONArray tracksArr = jobj.optJSONArray("tracks");
            if (tracksArr != null) {
                for (int i=0; i < tracksArr.length(); i++) {
                    // getJSONObject throws if an element is not an object, which ends the
                    // constructor through the catch before the artist is built.
                    Track track = new Track(tracksArr.getJSONObject(i));
                    mTracks.add(track);
                }
            }
            else {
                JSONObject trackObj = jobj.optJSONObject("tracks");
                if (trackObj != null) {
                    mTracks.add(new Track(trackObj));
                }
            }

            // The artist fields sit beside the album fields in the same JSON, so they are copied
            // under the same keys into a fresh object that Artist(JSONObject) reads, letting
            // Artist parse a single shape.
            JSONObject albumArtistJobj = new JSONObject();
            albumArtistJobj.put("artist_name", jobj.optString("artist_name").replace("{}",""));
            albumArtistJobj.put("artist_first_name", jobj.optString("artist_first_name").replace("{}",""));
            albumArtistJobj.put("artist_last_name", jobj.optString("artist_last_name").replace("{}",""));
            albumArtistJobj.put("artist_dob", jobj.optString("artist_dob").replace("{}",""));
            albumArtistJobj.put("artist_origin", jobj.optString("artist_origin").replace("{}",""));
            albumArtistJobj.put("artist_picture_url", jobj.optString("artist_picture_url").replace("{}",""));
            albumArtistJobj.put("artist_info", jobj.optString("artist_info").replace("{}",""));
            albumArtistJobj.put("artist_genres", jobj.optString("artist_genres").replace("{}",""));
            albumArtistJobj.put("artist_label", jobj.optString("artist_label").replace("{}",""));

            mArtist = new Artist(albumArtistJobj);
        }
        catch (Exception e) {}
    }

    /**
     * Same parsing as the flat constructor, but the album lies under "xl_albums"; if that key is
     * missing or not an object, every field stays null and the track list stays empty.
     */
    public Album(JSONObject jobj) {
        try {
            JSONObject albumJobj = jobj.optJSONObject("xl_albums");
            if (albumJobj != null) {
                mId = albumJobj.optString("album_id").replace("{}", "");
                mName = albumJobj.optString("album_name").replace("{}", "");
                mArtworkUrl = albumJobj.optString("album_artwork_url").replace("{}", "");
                mReleaseDate = albumJobj.optString("release_date").replace("{}", "");
                mReleaseType = albumJobj.optString("type_of_release").replace("{}", "");
                mPublishDate = albumJobj.optString("published_date").replace("{}", "");
                mGenre = albumJobj.optString("genre").replace("{}", "");

                JSONArray tracksArr = albumJobj.optJSONArray("tracks");
                if (tracksArr != null) {
                    for (int i = 0; i < tracksArr.length(); i++) {
                        Track track = new Track(tracksArr.getJSONObject(i));
                        mTracks.add(track);
                    }
                } else {
                    JSONObject trackObj = albumJobj.optJSONObject("tracks");
                    if (trackObj != null) {
                        mTracks.add(new Track(trackObj));
                    }
                }

                JSONObject albumArtistJobj = new JSONObject();
                albumArtistJobj.put("artist_name", albumJobj.optString("artist_name").replace("{}", ""));
                albumArtistJobj.put("artist_first_name", albumJobj.optString("artist_first_name").replace("{}", ""));
                albumArtistJobj.put("artist_last_name", albumJobj.optString("artist_last_name").replace("{}", ""));
                albumArtistJobj.put("artist_dob", albumJobj.optString("artist_dob").replace("{}", ""));
                albumArtistJobj.put("artist_origin", albumJobj.optString("artist_origin").replace("{}", ""));
                albumArtistJobj.put("artist_picture_url", albumJobj.optString("artist_picture_url").replace("{}", ""));
                albumArtistJobj.put("artist_info", albumJobj.optString("artist_info").replace("{}", ""));
                albumArtistJobj.put("artist_genres", albumJobj.optString("artist_genres").replace("{}", ""));
                albumArtistJobj.put("artist_label", albumJobj.optString("artist_label").replace("{}", ""));

                mArtist = new Artist(albumArtistJobj);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Builds a lightweight album from top-level keys with no tracks or artist, so getTracks
     * returns an empty list and getArtist returns null.
     */
    public Album(JSONObject jobj, int label) {
        try {

            mId = jobj.optString("album_id").replace("{}","");
            mName = jobj.optString("album_name").replace("{}","");
            mArtworkUrl = jobj.optString("album_artwork_url").replace("{}","");
            mReleaseDate = jobj.optString("release_date").replace("{}","");
            mReleaseType = jobj.optString("type_of_release").replace("{}","");
            mPublishDate = jobj.optString("published_date").replace("{}","");
            mGenre = jobj.optString("genre").replace("{}","");

        }
        catch (Exception e) {}
    }


    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getArtworkUrl() {
        return mArtworkUrl;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    public String getReleaseType() {
        return mReleaseType;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public String getGenre() {
        return mGenre;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this album.
     */
    public ArrayList<Track> getTracks() {
        return mTracks;
    }

    public Artist getArtist() {
        return mArtist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the read order in the Parcel constructor exactly; a new
     * field has to be written and read at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mArtworkUrl);
        dest.writeString(mReleaseDate);
        dest.writeString(mReleaseType);
        dest.writeString(mPublishDate);
        dest.writeString(mGenre);
        dest.writeList(mTracks);
        dest.writeParcelable(mArtist, flags);
    }

    public Album(Parcel parcel) {
        try {
            mId = parcel.readString();
            mName = parcel.readString();
            mArtworkUrl = parcel.readString();
            mReleaseDate = parcel.readString();
            mReleaseType = parcel.readString();
            mPublishDate = parcel.readString();
            mGenre = parcel.readString();
            // If reading throws, the catch leaves mTracks as the initial empty list and mArtist
            // null, since the field initializer runs before this body.
            mTracks = parcel.readArrayList(Track.class.getClassLoader());
            mArtist = parcel.readParcelable(Artist.class.getClassLoader());
        }
        catch (Exception e) {}
    }

    /**
     * Android uses CREATOR to rebuild Albums from a Parcel through the Parcel constructor and to
     * allocate typed arrays of them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Album createFromParcel(Parcel parcel) {
            return new Album(parcel);
        }

        @Override
        public Album[] newArray(int i) {
            return new Album[i];
        }
    };
}
