/*
 * Empty implementations of the video cast callbacks, layered on the empty base callbacks, so a
 * consumer subclass overrides only the connection, disconnection or player-status events it needs.
 * Every method here does nothing.
 */
package com.drarera.net.mxl.media.cast;

import com.drarera.net.mxl.callbacks.AllShareVideoCastConsumer;
import com.samsung.android.sdk.mediacontrol.SmcAvPlayer;
import com.samsung.android.sdk.mediacontrol.SmcDevice;
import com.samsung.android.sdk.mediacontrol.SmcDeviceFinder;

public class AllShareVideoCastConsumerImpl extends AllShareBaseCastConsumerImpl
		implements AllShareVideoCastConsumer {

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected(SmcDeviceFinder deviceFinder, SmcDevice device,
			int errorCode) {
	}

	@Override
	public void onUserDisconnect(SmcDevice smcDevice) {
	}

	@Override
	public void onAllShareRemoteMediaPlayerStatusUpdated(SmcAvPlayer player,
			int status, int error) {
	}
}
