package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Stand-in for Google Cast's MediaInfo (play-services-cast is served only on AndroidX): the media a
 * sender loads on a cast device, built with its Builder. Only the members the app calls.
 */
public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private String mContentType;
    private int mStreamType;
    private MediaMetadata mMetadata;
    private long mStreamDuration;
    private JSONObject mCustomData;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    public int getStreamType() {
        return mStreamType;
    }

    /** What the receiver application reads beside the media (the app sends id, type, streams, hasPurchased). */
    public JSONObject getCustomData() {
        return mCustomData;
    }

    public static class Builder {

        private final MediaInfo mMediaInfo;

        public Builder(String contentId) {
            mMediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mMediaInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mMediaInfo.mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mMediaInfo.mMetadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            mMediaInfo.mStreamDuration = duration;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mMediaInfo.mCustomData = customData;
            return this;
        }

        public MediaInfo build() {
            return mMediaInfo;
        }
    }
}
