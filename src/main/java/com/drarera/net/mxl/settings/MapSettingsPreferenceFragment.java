/*
 * Shows the map preference screen and keeps the map-type list's summary equal to the label of the
 * stored choice. The summary is set in onCreate and again on every resume. While the fragment is
 * resumed, a change listener (registered in onResume, removed in onPause) refreshes it whenever
 * the map-type key changes.
 */
package com.drarera.net.mxl.settings;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.drarera.net.mxl.R;

@TargetApi(11)
public class MapSettingsPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	

	/**
	 * Key of the stored map type. Its value is a string that getTerminationSummary parses as an
	 * index into the options label array.
	 */
	public static final String MAP_TYPE_KEY = "use_map_type";
	private SharedPreferences mPrefs;
	private ListPreference mMapTypeListPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.map_preference_hc);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		mMapTypeListPreference = (ListPreference) getPreferenceScreen().findPreference(MAP_TYPE_KEY);
		mMapTypeListPreference.setSummary(getTerminationSummary(mPrefs));

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (MAP_TYPE_KEY.equals(key)) {
			mMapTypeListPreference.setSummary(getTerminationSummary(sharedPreferences));
		}
	}

	private String getTerminationSummary(SharedPreferences sharedPreferences) {

		// With nothing stored, the default "1" selects labels[1]. A value that is not a decimal
		// number makes parseInt throw, and a number outside the array's range throws when
		// indexing.
		String valueStr = sharedPreferences.getString(MAP_TYPE_KEY, "1");
		String[] labels = getResources().getStringArray(R.array.prefs_maps_type_options);
		int value = Integer.parseInt(valueStr);

		return labels[value];
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mMapTypeListPreference.setSummary(getTerminationSummary(mPrefs));
	}

	@Override
	public void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
}
