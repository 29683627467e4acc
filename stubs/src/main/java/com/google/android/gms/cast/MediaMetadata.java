package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Cast's MediaMetadata (play-services-cast is served only on AndroidX): the
 * typed title, artist and images of a MediaInfo. Only the members the app calls.
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_TV_SHOW = 2;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;

    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_ALBUM_ARTIST = "albumArtist";
    public static final String KEY_TRACK_NUMBER = "trackNumber";

    private final int mMediaType;
    private final Map<String, Object> mValues = new HashMap<String, Object>();
    private final List<WebImage> mImages = new ArrayList<WebImage>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    /**
     * putString and putInt store any value under any key with no type check, unlike the Cast SDK,
     * which throws IllegalArgumentException when a predefined key gets a value of the wrong type.
     */
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        return (String) mValues.get(key);
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    public boolean hasImages() {
        return !mImages.isEmpty();
    }

    public List<WebImage> getImages() {
        return mImages;
    }
}
