// Stand-in for the Samsung media control SDK's SmcAvPlayer (the SDK is served by no registry).
// It stands for a TV that plays web content: it keeps the item, position, volume, mute and
// state, and answers each request through its listeners, posted on the main looper. It fetches
// and shows nothing; the position runs with the clock while playing. Positions are in seconds,
// as the callers scale them. A run or a test creates one and adds it with
// SmcDeviceFinder.addDevice.
package com.samsung.android.sdk.mediacontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.function.Consumer;

public class SmcAvPlayer extends SmcDevice {

    // States as the callers read them: 0 idle, 1 buffering, 2 playing, 3 paused.
    private static final int STATE_IDLE = 0;
    private static final int STATE_BUFFERING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int ERROR_NONE = 0;
    private static final int ERROR_INVALID_STATE = 1;
    private static final int MAX_VOLUME = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EventListener mEventListener;
    private ResponseListener mResponseListener;
    private SmcItem mItem;
    private int mState = STATE_IDLE;
    private long mPosition;
    private long mPositionSetAt;
    private int mVolume = MAX_VOLUME / 2;
    private boolean mMute;

    public interface EventListener {
        void onDeviceChanged(SmcAvPlayer player, int state, int error);
    }

    public interface ResponseListener {
        void onRequestMediaInfo(SmcAvPlayer player, MediaInfo mediaInfo, int error);

        void onRequestPlayPosition(SmcAvPlayer player, long position, int error);

        void onPause(SmcAvPlayer player, int error);

        void onPlay(SmcAvPlayer player, SmcItem item, PlayInfo playInfo, int error);

        void onRequestStateInfo(SmcAvPlayer player, int state, int error);

        void onResume(SmcAvPlayer player, int error);

        void onSeek(SmcAvPlayer player, long requestedPosition, int error);

        void onStop(SmcAvPlayer player, int error);

        void onRequestVolumeInfo(SmcAvPlayer player, int volume, int error);

        void onSetVolume(SmcAvPlayer player, int level, int error);

        void onRequestMuteInfo(SmcAvPlayer player, boolean mute, int error);

        void onSetMute(SmcAvPlayer player, boolean onOff, int error);
    }

    public static class PlayInfo {

        private final long mStartingPosition;

        public PlayInfo(long startingPosition) {
            mStartingPosition = startingPosition;
        }
    }

    public static class MediaInfo {

        private final long mDuration;

        private MediaInfo(long duration) {
            mDuration = duration;
        }

        public long getDuration() {
            return mDuration;
        }
    }

    public SmcAvPlayer(String id, String name) {
        super(id, name);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setResponseListener(ResponseListener listener) {
        mResponseListener = listener;
    }

    /** The stand-in plays the URL it is given; it follows no redirects. */
    public boolean isSupportRedirect() {
        return false;
    }

    /** As a TV loads an item, it reports idle, then buffering, then playing. */
    public void play(final SmcItem item, final PlayInfo playInfo) {
        mItem = item;
        setPosition(playInfo.mStartingPosition);
        setState(STATE_IDLE);
        setState(STATE_BUFFERING);
        setState(STATE_PLAYING);
        respond(listener -> listener.onPlay(this, item, playInfo, ERROR_NONE));
    }

    public void pause() {
        final boolean playing = mState == STATE_PLAYING;
        if (playing) {
            setPosition(position());
            setState(STATE_PAUSED);
        }
        respond(listener -> listener.onPause(this, playing ? ERROR_NONE : ERROR_INVALID_STATE));
    }

    /** Resumes a paused or stopped item; a stopped one starts again from 0. */
    public void resume() {
        final boolean resumable = mItem != null && mState != STATE_PLAYING;
        if (resumable) {
            setPosition(mPosition);
            setState(STATE_PLAYING);
        }
        respond(listener -> listener.onResume(this, resumable ? ERROR_NONE : ERROR_INVALID_STATE));
    }

    public void stop() {
        setPosition(0);
        setState(STATE_IDLE);
        respond(listener -> listener.onStop(this, ERROR_NONE));
    }

    public void seek(final long position) {
        final boolean loaded = mItem != null;
        if (loaded) {
            setPosition(position);
        }
        respond(listener -> listener.onSeek(this, position, loaded ? ERROR_NONE : ERROR_INVALID_STATE));
    }

    public void setVolume(int level) {
        mVolume = Math.max(0, Math.min(MAX_VOLUME, level));
        final int volume = mVolume;
        respond(listener -> listener.onSetVolume(this, volume, ERROR_NONE));
    }

    public void setMute(final boolean mute) {
        mMute = mute;
        respond(listener -> listener.onSetMute(this, mute, ERROR_NONE));
    }

    /** The stand-in cannot know a web content's length: the duration is 0, as for a live stream. */
    public void requestMediaInfo() {
        final int error = mItem != null ? ERROR_NONE : ERROR_INVALID_STATE;
        respond(listener -> listener.onRequestMediaInfo(this, new MediaInfo(0), error));
    }

    public void requestPlayPosition() {
        final long position = position();
        respond(listener -> listener.onRequestPlayPosition(this, position, ERROR_NONE));
    }

    public void requestStateInfo() {
        final int state = mState;
        respond(listener -> listener.onRequestStateInfo(this, state, ERROR_NONE));
    }

    public void requestVolumeInfo() {
        final int volume = mVolume;
        respond(listener -> listener.onRequestVolumeInfo(this, volume, ERROR_NONE));
    }

    public void requestMuteInfo() {
        final boolean mute = mMute;
        respond(listener -> listener.onRequestMuteInfo(this, mute, ERROR_NONE));
    }

    private long position() {
        if (mState != STATE_PLAYING) {
            return mPosition;
        }
        return mPosition + (SystemClock.elapsedRealtime() - mPositionSetAt) / 1000;
    }

    private void setPosition(long position) {
        mPosition = position;
        mPositionSetAt = SystemClock.elapsedRealtime();
    }

    private void setState(final int state) {
        mState = state;
        mHandler.post(() -> {
            if (mEventListener != null) {
                mEventListener.onDeviceChanged(this, state, ERROR_NONE);
            }
        });
    }

    private void respond(final Consumer<ResponseListener> answer) {
        mHandler.post(() -> {
            if (mResponseListener != null) {
                answer.accept(mResponseListener);
            }
        });
    }
}
