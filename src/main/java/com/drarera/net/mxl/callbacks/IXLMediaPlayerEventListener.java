/*
 * Listener contract for media playback events, most of which pass the Android MediaPlayer
 * involved. The events cover preparation, the start and success of player initialization, track
 * changes by position, buffering percent, pause, stop, completion, errors with type and extra
 * codes, incoming calls with a phone number, and received Metadata. onInfo is overloaded three
 * ways: with an int, with a String, and with the player plus type and extra codes.
 */
package com.drarera.net.mxl.callbacks;

import android.media.MediaPlayer;

import com.drarera.net.mxl.media.Metadata;

public interface IXLMediaPlayerEventListener {
	public abstract void onPrepared(MediaPlayer player);
	public abstract void onInitializePlayerSuccess(MediaPlayer player);
	public abstract void onNewTrack(int position);
	public abstract void onInitializePlayerStart(String streaming);
	public abstract void onStop(MediaPlayer player);
	public abstract void onBuffer(MediaPlayer player, int percent);
	public abstract void onIncomingCall(MediaPlayer player, int extra,
			String phoneNumber);	
	public abstract void onPaused(MediaPlayer player);
	public abstract void onError(MediaPlayer player, int type, int extra);
	public abstract void onCompletion(MediaPlayer player);
	public abstract void onInfo(int type);
	public abstract void onInfo(String type);
	public abstract void onInfo(MediaPlayer player, int type, int extra);
	public abstract void onMetaDataReceive(Metadata appMetaData);
}
