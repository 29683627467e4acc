/*
 * Map settings screen on the classic PreferenceActivity with a single list preference for the map
 * type. It moves the framework list under a toolbar and loads the map preference XML. The list's
 * summary is set to the name of the stored type, and it is refreshed whenever that key changes
 * while the activity is registered as a listener.
 */
package com.drarera.net.mxl.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarera.net.mxl.R;

/**
 * Map Settings Activity. Allowing changes like map type to be supplied and retrieved later.
 */
@SuppressWarnings("deprecation")
public class MapSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener{
	private SharedPreferences mPrefs;
	private ListPreference mMapTypeListPreference;
	/**
	 * Same key string as the map type key in the general settings, so both screens read and write
	 * one shared value.
	 */
	public static final String MAP_TYPE_KEY = "use_map_type";
	private android.support.v7.widget.Toolbar mToolBar;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the framework's list view already exists and can be moved
		// under the toolbar.
		prepareLayout();
		addPreferencesFromResource(R.xml.map_preference_hc);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(MapSettings.this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mMapTypeListPreference = (ListPreference) getPreferenceScreen().findPreference(MAP_TYPE_KEY);
		mMapTypeListPreference.setSummary(getMapsSummary(mPrefs));
	}
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
		// Other keys are ignored, since this screen shows only the map type.
		if (MAP_TYPE_KEY.equals(key)) {
			mMapTypeListPreference.setSummary(getMapsSummary(sharedPreferences));
        }
	}
	private String getMapsSummary(SharedPreferences sharedPreferences){
		// The stored string indexes the names array. Unset, "1" gives the second name. A
		// non-numeric value or an out-of-range index throws.
		String valueStr = sharedPreferences.getString(MAP_TYPE_KEY, "1");
		String[]values = getResources().getStringArray(R.array.prefs_maps_type_options);
		int value = Integer.parseInt(valueStr);
		return values[value];
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onDestroy(){
		// Pairs with the register call in onCreate so later writes stop calling into this finished
		// activity.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(MapSettings.this);
		super.onDestroy();
	}
	private void prepareLayout(){
		// Takes the root's first child and removes all children before adding it to the toolbar
		// container, because a view that still has a parent cannot be added elsewhere.
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		View content = root.getChildAt(0);
		LinearLayout toolbarContainer = (LinearLayout) View.inflate(MapSettings.this, R.layout.toolbar_preference, null);
		root.removeAllViews();
		toolbarContainer.addView(content);
		root.addView(toolbarContainer);
		root.setBackgroundColor(getResources().getColor(R.color.white));
		mToolBar = (android.support.v7.widget.Toolbar) toolbarContainer.findViewById(R.id.prefs_toolbar);
		mToolBar.setTitle(getString(R.string.string_settings));
		mToolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolBar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){finish();}
		});
	}
}
