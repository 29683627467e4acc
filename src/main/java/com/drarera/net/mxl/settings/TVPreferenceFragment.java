/*
 * Shows the TV preference resource and keeps three summaries current: the incoming-call checkbox,
 * the termination-policy list and the volume-target list. Summaries are set in onCreate and then
 * updated by a change listener that stays registered from onCreate until onDestroy. Static helpers
 * read the app-destruction flag and read or set the first-time-use flag in the default
 * preferences, so any Context can use them without an instance.
 */
package com.drarera.net.mxl.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.drarera.net.mxl.R;

@TargetApi(11)
public class TVPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String INCOMING_CALL_KEY = "incoming_call";
	public static final String VOLUME_SELCTION_KEY = "volume_target";
	public static final String TERMINATION_POLICY_KEY = "termination_policy";
	public static final String APP_DESTRUCTION_KEY = "application_destruction";
	public static final String FTU_SHOWN_KEY = "ftu_shown";

	/**
	 * Stored values of the termination-policy list. "0" maps to label index 0, and any other value
	 * maps to index 1.
	 */
	public static final String CONTINUE_ON_DISCONNECT = "0";
	public static final String STOP_ON_DISCONNECT = "1";
	/**
	 * Set by getTerminationSummary each time a summary is built: true whenever the stored policy
	 * is not "0".
	 */
	boolean mStopOnExit;
	private SharedPreferences mPrefs;
	private ListPreference mTerminationListPreference;
	private ListPreference mVolumeListPreference;
	private CheckBoxPreference mPhoneCheckBoxPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.tv_preference_hc);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		mPhoneCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(INCOMING_CALL_KEY);
		mPhoneCheckBoxPreference.setSummary(getIncomingCallSummary(mPrefs));

		mTerminationListPreference = (ListPreference) getPreferenceScreen().findPreference(TERMINATION_POLICY_KEY);
		mTerminationListPreference.setSummary(getTerminationSummary(mPrefs));

		mVolumeListPreference = (ListPreference) getPreferenceScreen().findPreference(VOLUME_SELCTION_KEY);
		// At creation, an unset volume falls back to the default volume string resource. In
		// onSharedPreferenceChanged the fallback is an empty string instead.
		final String volValue = mPrefs.getString(VOLUME_SELCTION_KEY, getString(R.string.prefs_volume_default));

		// The stored string fills the summary resource's format argument, so the summary text
		// shows the current volume value.
		final String volSummary = getResources().getString(R.string.prefs_volume_title_summary, volValue);
		mVolumeListPreference.setSummary(volSummary);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (VOLUME_SELCTION_KEY.equals(key)) {
			final String value = sharedPreferences.getString(VOLUME_SELCTION_KEY, "");
			final String summary = getResources().getString(R.string.prefs_volume_title_summary, value);
			mVolumeListPreference.setSummary(summary);
		} else if (TERMINATION_POLICY_KEY.equals(key)) {
			mTerminationListPreference.setSummary(getTerminationSummary(sharedPreferences));
		} else if (INCOMING_CALL_KEY.equals(key)) {
			// This branch reads mPrefs, while the other two branches read the passed preferences.
			mPhoneCheckBoxPreference.setSummary(getIncomingCallSummary(mPrefs));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private String getIncomingCallSummary(SharedPreferences sharedPreferences) {
		// With no stored value the checkbox counts as checked, which selects the on-TV text.
		Boolean show = sharedPreferences.getBoolean(INCOMING_CALL_KEY, true);

		return show ? getResources().getString(R.string.prefs_privacy_incoming_call_summary_ontv) : getResources().getString(
				R.string.prefs_privacy_incoming_call_summary_dontv);
	}

	private String getTerminationSummary(SharedPreferences sharedPreferences) {

		String valueStr = sharedPreferences.getString(TERMINATION_POLICY_KEY, CONTINUE_ON_DISCONNECT);
		String[] labels = getResources().getStringArray(R.array.prefs_termination_policy_names);

		// Example: a stored "1" gives value 1, labels[1] and mStopOnExit true. An empty or unknown
		// string also lands on index 1.
		int value = CONTINUE_ON_DISCONNECT.equals(valueStr) ? 0 : 1;
		mStopOnExit = (value != 0);

		return labels[value];
	}

	public static boolean isDestroyAppOnDisconnect(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns false when the key was never written.
		return sharedPref.getBoolean(APP_DESTRUCTION_KEY, false);
	}

	public static boolean isFtuShown(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getBoolean(FTU_SHOWN_KEY, false);
	}

	/**
	 * Only ever writes true. commit saves synchronously before returning.
	 */
	public static void setFtuShown(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		sharedPref.edit().putBoolean(FTU_SHOWN_KEY, true).commit();
	}

}
