package com.drarera.net.mxl.helper;

import android.content.Context;
import android.media.AudioManager;

import com.drarera.net.mxl.callbacks.IAudioFocusListener;

public class AudioFocusHelper
		implements AudioManager.OnAudioFocusChangeListener {
	
	AudioManager mAudioManager;
	IAudioFocusListener mAudioFocusListener;

	public AudioFocusHelper(Context ctx, IAudioFocusListener afl) {
		mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mAudioFocusListener = afl;
	}

	/** Requests audio focus. Returns whether request was successful or not. */
	public boolean requestFocus() {
		// Registers this object as the listener, so later focus changes arrive in
		// onAudioFocusChange.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this,
			// Use the music stream.
			AudioManager.STREAM_MUSIC,
			// Request permanent focus.
			AudioManager.AUDIOFOCUS_GAIN);
	}

	/** Abandons audio focus. Returns whether request was successful or not. */
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus changes are dropped when no listener was given.
		if (mAudioFocusListener != null) {
			// Temporary and permanent loss both pause; only the can-duck loss passes true so the
			// listener can lower volume instead. Any other code is dropped.
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					// Pickup where we left.
					mAudioFocusListener.onGainedAudioFocus();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// Duck.
					mAudioFocusListener.onLostAudioFocus(true);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS:
					// Pause.
					mAudioFocusListener.onLostAudioFocus(false);
					break;
				default:
					// Ignore.
			}
		}
	}
}
