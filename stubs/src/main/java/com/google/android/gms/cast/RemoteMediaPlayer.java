package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for Google Cast's RemoteMediaPlayer (play-services-cast is served only on AndroidX). It
 * plays the part of the receiver device behind a MediaRouter route: it runs one receiver
 * application, keeps the loaded media, its position (which runs while playing), the volume and the
 * status, ends buffered media at its duration, takes data messages, and tells its listener of each
 * change on the calling thread (the end of a media on the main looper).
 */
public class RemoteMediaPlayer {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();
    }

    private final MediaStatus mMediaStatus = new MediaStatus();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
        }
    };
    private ApplicationMetadata mApplication;
    private MediaInfo mMediaInfo;
    private Listener mListener;
    private long mPosition;
    private long mPositionTime;
    private String mMessageNamespace;
    private String mMessage;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Starts the receiver application; false when it was already running (the sender joins it). */
    public boolean launchApplication(String applicationId) {
        if (mApplication != null && mApplication.getApplicationId().equals(applicationId)) {
            return false;
        }
        stopApplication();
        mApplication = new ApplicationMetadata(applicationId);
        return true;
    }

    public ApplicationMetadata getApplicationMetadata() {
        return mApplication;
    }

    /** Ends the receiver application and its media. */
    public void stopApplication() {
        mApplication = null;
        stop();
    }

    /** A media without a content id can't be played: the device reports an error. */
    public void load(MediaInfo mediaInfo, boolean autoPlay, long position) {
        mMediaInfo = mediaInfo;
        setPosition(position);
        if (mediaInfo.getContentId() == null) {
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR);
        } else {
            setState(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, 0);
        }
        if (mListener != null) {
            mListener.onMetadataUpdated();
        }
    }

    public void play() {
        if (mMediaStatus.mPlayerState == MediaStatus.PLAYER_STATE_PAUSED) {
            setState(MediaStatus.PLAYER_STATE_PLAYING, 0);
        }
    }

    public void pause() {
        if (mMediaStatus.mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            setState(MediaStatus.PLAYER_STATE_PAUSED, 0);
        }
    }

    public void stop() {
        if (mMediaStatus.mPlayerState != MediaStatus.PLAYER_STATE_IDLE) {
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
        }
    }

    public void seek(long position) {
        if (mMediaStatus.mPlayerState != MediaStatus.PLAYER_STATE_IDLE) {
            setPosition(position);
            setState(mMediaStatus.mPlayerState, 0);
        }
    }

    public void setStreamVolume(double volume) {
        mMediaStatus.mStreamVolume = volume;
        if (mListener != null) {
            mListener.onStatusUpdated();
        }
    }

    public long getApproximateStreamPosition() {
        long position = mPosition;
        if (mMediaStatus.mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - mPositionTime;
        }
        long duration = mMediaInfo != null ? mMediaInfo.getStreamDuration() : 0;
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public void sendMessage(String namespace, String message) {
        mMessageNamespace = namespace;
        mMessage = message;
    }

    /** The last data message the receiver application took on that namespace, or null. */
    public String getLastMessage(String namespace) {
        return namespace.equals(mMessageNamespace) ? mMessage : null;
    }

    private void setPosition(long position) {
        mPosition = position;
        mPositionTime = SystemClock.elapsedRealtime();
    }

    private void setState(int playerState, int idleReason) {
        setPosition(getApproximateStreamPosition());
        mMediaStatus.mPlayerState = playerState;
        mMediaStatus.mIdleReason = idleReason;
        mHandler.removeCallbacks(mFinish);
        long duration = mMediaInfo != null ? mMediaInfo.getStreamDuration() : 0;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING && duration > 0) {
            mHandler.postDelayed(mFinish, duration - mPosition);
        }
        if (mListener != null) {
            mListener.onStatusUpdated();
        }
    }
}
