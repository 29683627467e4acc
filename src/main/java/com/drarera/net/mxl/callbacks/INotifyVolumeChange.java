/*
 * Single callback that carries a new volume value with its accompanying KeyEvent.
 */
package com.drarera.net.mxl.callbacks;

import android.view.KeyEvent;

public interface INotifyVolumeChange {
	void onVolumeChange(int newValue, KeyEvent event);
}
