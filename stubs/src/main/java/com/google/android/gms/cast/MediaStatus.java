package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's MediaStatus (play-services-cast is served only on AndroidX): the
 * state a cast device reports for its media. The values are those the app's switches spell out
 * (VideoControllerView, AudioService). RemoteMediaPlayer, the stand-in device, sets the fields.
 */
public class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_ERROR = 4;

    int mPlayerState = PLAYER_STATE_IDLE;
    int mIdleReason;
    double mStreamVolume = 1.0;

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public double getStreamVolume() {
        return mStreamVolume;
    }
}
