/*
 * No-op implementations of the base cast callbacks, so subclasses override only the
 * device-selection or visibility events they need.
 */
package com.drarera.net.mxl.media.cast;

import com.drarera.net.mxl.callbacks.AllShareBaseCastConsumer;
import com.samsung.android.sdk.mediacontrol.SmcDevice;

public class AllShareBaseCastConsumerImpl implements AllShareBaseCastConsumer {

	@Override
	public void onDeviceSelected(SmcDevice device) {
	}

	@Override
	public void onUiVisibilityChanged(boolean visible) {
	}

}
