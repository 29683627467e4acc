package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's ApplicationMetadata (play-services-cast is served only on AndroidX):
 * the receiver application running on a cast device (see RemoteMediaPlayer).
 */
public class ApplicationMetadata {

    private final String mApplicationId;

    ApplicationMetadata(String applicationId) {
        mApplicationId = applicationId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }
}
