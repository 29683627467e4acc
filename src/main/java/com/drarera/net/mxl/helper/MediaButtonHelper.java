package com.drarera.net.mxl.helper;

import android.content.ComponentName;
import android.media.AudioManager;

public class MediaButtonHelper {

	/** Makes the given receiver the one that gets the media button events. */
	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
