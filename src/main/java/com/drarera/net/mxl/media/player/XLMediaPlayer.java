/*
 * Extends MediaPlayer with a recorded lifecycle state, so callers can ask what state it is in
 * without risking the exceptions the platform throws for calls made in the wrong state. Each
 * overridden lifecycle method calls the platform first and records the new state only after it
 * returns, so a call that throws leaves the previous state in place. prepareAsync records PREPARED
 * as soon as preparation is requested, before the platform reports it is ready. The String
 * constructor records ERROR instead of throwing when the data source cannot be set. isPlayingMedia
 * combines the recorded PLAYING state with the platform's own isPlaying check.
 */
package com.drarera.net.mxl.media.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class XLMediaPlayer extends MediaPlayer {

    public XLMediaPlayer() {
        super();

        // set the player state to <code>created</code>
        setMediaPlayerState(MediaPlayerState.CREATED);
    }

    public XLMediaPlayer(String streamStation) {

        super();

        // set the player state to <code>created</code>
        setMediaPlayerState(MediaPlayerState.CREATED);

        // setup the media player
        setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            setDataSource(streamStation);
        } catch (Exception e) {
            setMediaPlayerState(MediaPlayerState.ERROR);
        }
    }

    @Override
    public void reset() {
        super.reset();
        setMediaPlayerState(MediaPlayerState.EMPTY);
    }

    @Override
    public void start() {
        super.start();
        setMediaPlayerState(MediaPlayerState.STARTED);
    }

    @Override
    public void pause() {
        super.pause();
        setMediaPlayerState(MediaPlayerState.PAUSED);
    }

    @Override
    public void stop() {
        super.stop();
        setMediaPlayerState(MediaPlayerState.STOPPED);
    }

    @Override
    public void release() {
        super.release();
        setMediaPlayerState(MediaPlayerState.EMPTY);
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        super.prepare();
        setMediaPlayerState(MediaPlayerState.PREPARED);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        super.prepareAsync();
        setMediaPlayerState(MediaPlayerState.PREPARED);
    }

    //Additional custom methods

    private MediaPlayerState mediaPlayerState;

    public enum MediaPlayerState {
        EMPTY,
        CREATED,
        PREPARED,
        STARTED,
        PLAYING,
        PAUSED,
        STOPPED,
        ERROR,
        ENDED
    }

    /**
     * Public, so owners such as the surface view can mark ERROR, PAUSED or STOPPED themselves;
     * nothing checks the transition.
     */
    public void setMediaPlayerState(MediaPlayerState state) {
        mediaPlayerState = state;
    }

    public MediaPlayerState getMediaPlayerState() {
        return mediaPlayerState;
    }

    public boolean isCreated() {
        return mediaPlayerState == MediaPlayerState.CREATED;
    }

    public boolean isEmpty() {
        return mediaPlayerState == MediaPlayerState.EMPTY;
    }

    public boolean isError() {
        return mediaPlayerState == MediaPlayerState.ERROR;
    }

    public boolean isStopped() {
        return mediaPlayerState == MediaPlayerState.STOPPED;
    }

    public boolean isStarted() {
        return mediaPlayerState == MediaPlayerState.STARTED;
    }

    public boolean isPaused() {
        return mediaPlayerState == MediaPlayerState.PAUSED;
    }

    /**
     * True if the recorded state is PLAYING or the platform reports playing; the platform call can
     * throw in states that forbid it.
     */
    public boolean isPlayingMedia() {
        return mediaPlayerState == MediaPlayerState.PLAYING || isPlaying();
    }

    public boolean isPrepared(){
        return mediaPlayerState == MediaPlayerState.PREPARED;
    }
}
