/*
 * Callbacks for gaining and losing audio focus; the loss reports whether ducking is allowed.
 */
package com.drarera.net.mxl.callbacks;

public interface IAudioFocusListener {

	public abstract void onGainedAudioFocus();

	public abstract void onLostAudioFocus(boolean canDuck);
}
