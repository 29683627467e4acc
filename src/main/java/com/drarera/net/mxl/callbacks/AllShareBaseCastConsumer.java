/*
 * Two callbacks: one for a selected SmcDevice, one for a change in UI visibility.
 */
package com.drarera.net.mxl.callbacks;

import com.samsung.android.sdk.mediacontrol.SmcDevice;

public interface AllShareBaseCastConsumer {
	
	public abstract void onDeviceSelected(SmcDevice device);
	
	public abstract void onUiVisibilityChanged(boolean showing);
}
