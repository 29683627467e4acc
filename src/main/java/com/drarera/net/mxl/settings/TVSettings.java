/*
 * Activity version of the TV preference screen, wrapped with a toolbar by prepareLayout. It loads
 * the same resource as TVPreferenceFragment and keeps the incoming-call, termination-policy and
 * volume summaries current. Updates come from a listener registered in onCreate and removed in
 * onDestroy. Its static helpers read and write the same default-preference keys as the fragment's
 * helpers, so both classes see the same values.
 */
package com.drarera.net.mxl.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarera.net.mxl.R;

public class TVSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * These key strings match those in TVPreferenceFragment, so both screens edit the same stored
	 * settings.
	 */
	public static final String INCOMING_CALL_KEY = "incoming_call";
	public static final String VOLUME_SELCTION_KEY = "volume_target";
	public static final String TERMINATION_POLICY_KEY = "termination_policy";
	public static final String APP_DESTRUCTION_KEY = "application_destruction";
	public static final String FTU_SHOWN_KEY = "ftu_shown";

	public static final String CONTINUE_ON_DISCONNECT = "0";
	public static final String STOP_ON_DISCONNECT = "1";
	/**
	 * Updated as a side effect of getTerminationSummary: true for any stored policy other than
	 * "0".
	 */
	boolean mStopOnExit;
	private SharedPreferences mPrefs;
	private ListPreference mTerminationListPreference;
	private ListPreference mVolumeListPreference;
	private CheckBoxPreference mPhoneCheckBoxPreference;
	private Toolbar mToolBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run after super.onCreate, because it moves the view that call placed in the content
		// frame.
		prepareLayout();
		addPreferencesFromResource(R.xml.tv_preference_hc);
		// The listener lives until onDestroy, so summaries also refresh while the activity is
		// paused or stopped.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		mPhoneCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(INCOMING_CALL_KEY);
		mPhoneCheckBoxPreference.setSummary(getIncomingCallSummary(mPrefs));

		mTerminationListPreference = (ListPreference) getPreferenceScreen().findPreference(TERMINATION_POLICY_KEY);
		mTerminationListPreference.setSummary(getTerminationSummary(mPrefs));

		mVolumeListPreference = (ListPreference) getPreferenceScreen().findPreference(VOLUME_SELCTION_KEY);
		// Here the default volume comes from a string resource, but the change handler uses an
		// empty string.
		final String volValue = mPrefs.getString(VOLUME_SELCTION_KEY, getString(R.string.prefs_volume_default));

		final String volSummary = getResources().getString(R.string.prefs_volume_title_summary, volValue);
		mVolumeListPreference.setSummary(volSummary);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (VOLUME_SELCTION_KEY.equals(key)) {
			final String value = sharedPreferences.getString(VOLUME_SELCTION_KEY, "");
			// getString fills the summary's format argument with the stored volume string.
			final String summary = getResources().getString(R.string.prefs_volume_title_summary, value);
			mVolumeListPreference.setSummary(summary);
		} else if (TERMINATION_POLICY_KEY.equals(key)) {
			mTerminationListPreference.setSummary(getTerminationSummary(sharedPreferences));
		} else if (INCOMING_CALL_KEY.equals(key)) {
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
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private String getIncomingCallSummary(SharedPreferences sharedPreferences) {
		// An unset key counts as true and selects the on-TV summary.
		Boolean show = sharedPreferences.getBoolean(INCOMING_CALL_KEY, true);

		return show ? getResources().getString(R.string.prefs_privacy_incoming_call_summary_ontv) : getResources().getString(
				R.string.prefs_privacy_incoming_call_summary_dontv);
	}

	private String getTerminationSummary(SharedPreferences sharedPreferences) {

		String valueStr = sharedPreferences.getString(TERMINATION_POLICY_KEY, CONTINUE_ON_DISCONNECT);
		String[] labels = getResources().getStringArray(R.array.prefs_termination_policy_names);

		// Only the exact string "0" picks index 0; "1", an empty string or any other value picks
		// index 1. The label array therefore needs at least two entries.
		int value = CONTINUE_ON_DISCONNECT.equals(valueStr) ? 0 : 1;
		mStopOnExit = (value != 0);

		return labels[value];
	}

	public static boolean isDestroyAppOnDisconnect(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getBoolean(APP_DESTRUCTION_KEY, false);
	}

	public static boolean isFtuShown(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getBoolean(FTU_SHOWN_KEY, false);
	}

	public static void setFtuShown(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// commit writes the change synchronously before returning.
		sharedPref.edit().putBoolean(FTU_SHOWN_KEY, true).commit();
	}

	private void prepareLayout() {
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		// The background is set on the content frame itself, which stays in place while its
		// children are swapped.
		root.setBackgroundColor(getResources().getColor(R.color.white));

		// Child 0 is the superclass's list layout. removeAllViews detaches it, and it is re-added
		// inside the inflated toolbar container.
		View content = root.getChildAt(0);
		LinearLayout toolbarContainer = (LinearLayout) View.inflate(this, R.layout.toolbar_preference, null);

		root.removeAllViews();
		toolbarContainer.addView(content);
		root.addView(toolbarContainer);
		mToolBar = (Toolbar) toolbarContainer.findViewById(R.id.prefs_toolbar);
		mToolBar.setTitle(getString(R.string.string_settings));
		mToolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// Tapping the navigation icon only finishes this activity.
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
