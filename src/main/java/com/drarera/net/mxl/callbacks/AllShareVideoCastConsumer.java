package com.drarera.net.mxl.callbacks;

import com.samsung.android.sdk.mediacontrol.SmcAvPlayer;
import com.samsung.android.sdk.mediacontrol.SmcDevice;
import com.samsung.android.sdk.mediacontrol.SmcDeviceFinder;

/**
 * The implementing class is used as a consumer for AllShare events. Implement
 * this class when converting an activity that needs to be cast to an
 * AllShare-enabled device.
 * 
 */
public interface AllShareVideoCastConsumer extends AllShareBaseCastConsumer {

	public abstract void onConnected();

	/**
	 * Carries the device finder, the device and an error code, while onUserDisconnect receives
	 * only the device.
	 */
	public abstract void onDisconnected(SmcDeviceFinder deviceFinder, SmcDevice smcDevice, int errorCode);
	
	public abstract void onAllShareRemoteMediaPlayerStatusUpdated(SmcAvPlayer avPlayer, int updateType, int errorCode);
	
	public abstract void onUserDisconnect(SmcDevice smcDevice);
}
