package com.drarera.net.mxl;

import android.app.Application;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.media.cast.AllShareVideoCastManager;

import java.util.HashMap;

/**
 * This is the custom Application class that stores the Global Tracker. Storing the tracker in this class ensures that one single instance is used to send data to Google Analytics
 *
 */

public class MyDrareRa extends Application
{

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private static VideoCastManager mCastMgr = null;

	public static final double VOLUME_INCREMENT = 0.05;

	@Override
	public void onCreate()
	{
		super.onCreate();
		VideoCastManager.initialize(this, getString(R.string.google_cast_app_id), null, "urn:x-cast:com.drarera.net.mxl").setVolumeStep(VOLUME_INCREMENT)
				.enableFeatures(24);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			AllShareVideoCastManager.initialize(this, 5, this.getClass());
		}

	}

	public interface onTrimMemoryListener
	{
		void onTrimMemory(int level);
	}

	private onTrimMemoryListener mOnTrimMemoryListener;

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		if (mOnTrimMemoryListener != null)
		{
			mOnTrimMemoryListener.onTrimMemory(level);
		}
		
	}

	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 * 
	 */
	public enum TrackerName
	{
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg:
						// roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a
							// company.
	}

	public MyDrareRa()
	{
		super();
	}

	synchronized public Tracker getTracker(TrackerName trackerId)
	{
		if (!mTrackers.containsKey(trackerId))
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(Constant.PROPERTY_ID)
					: (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker) : analytics.newTracker(R.xml.ecommerce_tracker);
			mTrackers.put(trackerId, t);
		}

		return mTrackers.get(trackerId);
	}

	public void setOnTrimMemoryListener(onTrimMemoryListener listener)
	{
		mOnTrimMemoryListener = listener;
	}

	public void removeOnTrimMemoryListener(onTrimMemoryListener listener)
	{
		if (mOnTrimMemoryListener == listener)
		{
			mOnTrimMemoryListener = null;
		}
	}
}
