/*
 * Starts media-control device discovery when the manager is built on Android 4.1 or later, and
 * keeps a set of registered consumers. Screens call incrementUiCounter and decrementUiCounter,
 * which maintain a reference count of visible cast UI. A state change is reported to every
 * consumer through a Handler after a 300 ms delay. Each new change cancels the pending message for
 * the opposite state.
 */
package com.drarera.net.mxl.media.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.drarera.net.mxl.callbacks.AllShareBaseCastConsumer;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.mediacontrol.Smc;
import com.samsung.android.sdk.mediacontrol.SmcDeviceFinder;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AllShareBaseCastManager implements SmcDeviceFinder.StatusListener, SmcDeviceFinder.DeviceListener {

	private final static String TAG = AllShareBaseCastManager.class.getName();
	private static final int UI_VISIBILITY_DELAY_MS = 300;
	private static final int WHAT_UI_VISIBLE = 0;
	private static final int WHAT_UI_HIDDEN = 1;

	/**
	 * A copy-on-write set lets the handler iterate consumers while others are added or removed
	 * from another thread, and it ignores duplicate registrations.
	 */
	private final Set<AllShareBaseCastConsumer> mAllShareBaseCastConsumers = new CopyOnWriteArraySet<AllShareBaseCastConsumer>();
	private boolean mIsJellyBeanOrAbove = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	
	private MenuItem mRouteMenuItem;
	protected boolean mUiVisible;
	private int mDeviceType = 5;
	protected int mVisibilityCounter;
	private Handler mUiVisibilityHandler;
	protected Context mContext;
	public SmcDeviceFinder mDeviceFinder;
	private Smc mSmcLib;

	protected AllShareBaseCastManager() {
	}
	
	/**
	 * This must run on a thread with a Looper, because the Handler created here binds to the
	 * calling thread's looper and callbacks are delivered there.
	 */
	protected AllShareBaseCastManager(Context context, int deviceType) {
		// The application context is kept so that a passed Activity is not retained by the
		// manager.
		mContext = context.getApplicationContext();
		mDeviceType = deviceType;
		mUiVisibilityHandler = new Handler(new UpdateUiVisibilityHandlerCallback());
		if (mIsJellyBeanOrAbove) {
			mSmcLib = new Smc();
			try {
				mSmcLib.initialize(mContext);
				// If initialization throws, discovery is never started and mDeviceFinder stays
				// null.
				startAllShareDiscovery();
			}catch (SsdkUnsupportedException e){
				// Samsung media control SDK not supported on this device
			}
		}
	}
	
	protected void onUiVisibilityChanged(boolean visible) {
		for (AllShareBaseCastConsumer consumer : mAllShareBaseCastConsumers) {
			consumer.onUiVisibilityChanged(visible);
		}
	}
	
	public final void addRouterButton(Menu menu, int mediaRouterButtonId) {
		mRouteMenuItem = menu.findItem(mediaRouterButtonId);
	}

	public final void addAllShareBaseCastConsumer(
			AllShareBaseCastConsumer consumer) {
		if (consumer != null) {
			mAllShareBaseCastConsumers.add(consumer);
		}
	}

	public final void removeAllShareBaseCastConsumer(
			AllShareBaseCastConsumer consumer) {
		if (consumer != null) {
			mAllShareBaseCastConsumers.remove(consumer);
		}
	}

	protected final synchronized void startAllShareDiscovery() {
		mDeviceFinder = new SmcDeviceFinder(mContext);
		mDeviceFinder.setStatusListener(this);
		try{
			mDeviceFinder.start();	
		}catch(Exception ex){
			Log.e(TAG, "finder start failed -> " + ex.getMessage(), ex);
			// Clearing the field on failure makes stopAllShareDiscovery skip the finder.
			mDeviceFinder = null;
		}
	}

	protected final synchronized void stopAllShareDiscovery() {
		if (mDeviceFinder != null) {
			try {
				mDeviceFinder.stop();	
				mDeviceFinder.setStatusListener(null);
				Log.e(TAG, "finder stopped");
			}catch(Exception ex){
				Log.e(TAG, "finder stopped -> " + ex.getMessage());
			}
		}

	}
	/**
	 * Only the transition from hidden to visible posts a message. For example, two screens
	 * incrementing take the counter to 2, but only the first posts VISIBLE and cancels any pending
	 * HIDDEN.
	 */
	public final synchronized void incrementUiCounter() {
		mVisibilityCounter++;
		if (!mUiVisible) {
			mUiVisible = true;
			mUiVisibilityHandler.removeMessages(WHAT_UI_HIDDEN);
			mUiVisibilityHandler.sendEmptyMessageDelayed(WHAT_UI_VISIBLE,
					UI_VISIBILITY_DELAY_MS);
		}
	}
	
	public final synchronized void decrementUiCounter() {
		mVisibilityCounter--;
		// HIDDEN is posted only when the count drops to exactly zero while visible. An increment
		// within 300 ms cancels it, and VISIBLE is posted instead.
		if (mVisibilityCounter == 0 && mUiVisible) {
			mUiVisible = false;
			mUiVisibilityHandler.removeMessages(WHAT_UI_VISIBLE);
			mUiVisibilityHandler.sendEmptyMessageDelayed(WHAT_UI_HIDDEN,
					UI_VISIBILITY_DELAY_MS);
		}
	}

	private class UpdateUiVisibilityHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Any message other than WHAT_UI_VISIBLE is reported as hidden. Returning true marks
			// the message as handled.
			onUiVisibilityChanged(msg.what == WHAT_UI_VISIBLE);
			return true;
		}
	}
}
