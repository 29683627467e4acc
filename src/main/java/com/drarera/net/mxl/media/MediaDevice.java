/*
 * Playback targets, each with a fixed int code from 0 (unknown) to 3, read through getValue.
 */
package com.drarera.net.mxl.media;

public enum MediaDevice {
	MEDIA_DEVICE_UNKNOWN(0x00),
	MEDIA_DEVICE_LOCAL(0x01),
	MEDIA_DEVICE_SMART_TV(0x02),
	MEDIA_DEVICE_CHROMECAST(0x03);
	
	private final int value;
	private MediaDevice(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
