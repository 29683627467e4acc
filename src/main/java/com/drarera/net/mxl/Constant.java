/*
 * Holds app-wide identifiers as static fields and two lookup tables. Each table is filled once in
 * a static initializer, wrapped read-only, and read through getServer or getDistanceUnit.
 */
package com.drarera.net.mxl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Constant
{

	/**
	 * Application Properties
	 */
	public static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
	
	/**
	 * These IDs are not final, so any code can reassign them at runtime, and readers see the last
	 * value stored.
	 */
	public static String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	public static String HOME_AD_UNIT_ID = "YOUR_HOME_AD_UNIT_ID";
	public static String NEWS_AD_UNIT_ID = "YOUR_NEWS_AD_UNIT_ID";
	public static String RADIO_AD_UNIT_ID = "YOUR_RADIO_AD_UNIT_ID";
	public static String TV_AD_UNIT_ID = "YOUR_TV_AD_UNIT_ID";
	public static String MUSIC_AD_UNIT_ID = "YOUR_MUSIC_AD_UNIT_ID";
	
	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String GOOGLECAST_APP_ID = "YOUR_CAST_APP_ID";

	public static String P_URL= "YOUR_P_URL_SECRET";

	private static final Map<String, String> server;
	static
	{
		Map<String, String> aMap = new HashMap<String, String>();
		aMap.put("main", "http://apps.vendor.example/");
		aMap.put("music", "http://apps.music.vendor.example/");
		aMap.put("news", "http://apps.news.vendor.example/");
		aMap.put("radio", "http://apps.radio.vendor.example/");
		aMap.put("tv", "http://apps.tv.vendor.example/");
		aMap.put("maps", "http://maps.vendor.example/");
		// Once wrapped, any put on the map throws UnsupportedOperationException.
		server = Collections.unmodifiableMap(aMap);
	}

	public static String getServer(String key)
	{
		// Returns null for a key not among the six above, e.g. getServer("video").
		return server.get(key);
	}

	private static final Map<String, String> DISTANCE_UNITS;

	static
	{
		Map<String, String> aMap = new HashMap<String, String>();
		aMap.put("GB", "miles");
		aMap.put("US", "miles");
		aMap.put("LR", "miles");
		aMap.put("MM", "miles");

		DISTANCE_UNITS = Collections.unmodifiableMap(aMap);
	}

	public static String getDistanceUnit(String key)
	{
		// Only four keys are mapped, all to "miles". Any other key, including null, yields null,
		// so callers must supply their own default.
		return DISTANCE_UNITS.get(key);
	}

}
