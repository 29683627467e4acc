/*
 * Fragment version of the notification settings screen. It loads the same preference resource as
 * NewsSettings and keeps the news and sports checkbox summaries showing enabled or disabled text.
 * The listener is registered in onCreate and dropped in onDestroy, so updates still arrive while
 * the fragment is paused.
 */
package com.drarera.net.mxl.settings;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.drarera.net.mxl.R;

@TargetApi(11)
public class NewsSettingsPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String NEWS_NOTIFICATION_KEY = "news_notification";
	private static final String SPORTS_NOTIFICATION_KEY = "sports_notification";
	private SharedPreferences mPrefs;
	private CheckBoxPreference mNewsNotificationCheckBoxPreference;
	private CheckBoxPreference mSportsNotificationCheckBoxPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.news_preference_hc);
		// The listener is bound to the screen's shared preferences, while the summaries are read
		// from the default preferences held in mPrefs.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// If the resource lacks this key, findPreference returns null and the following setSummary
		// throws.
		mNewsNotificationCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(NEWS_NOTIFICATION_KEY);
		mNewsNotificationCheckBoxPreference.setSummary(getNewsNotificationSummary(mPrefs));

		mSportsNotificationCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(SPORTS_NOTIFICATION_KEY);
		mSportsNotificationCheckBoxPreference.setSummary(getSportsNotificationSummary(mPrefs));
	}

	@Override
	public void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the two checkbox keys are handled, and each reread uses mPrefs rather than the
		// passed instance.
		if (NEWS_NOTIFICATION_KEY.equals(key)) {
			mNewsNotificationCheckBoxPreference.setSummary(getNewsNotificationSummary(mPrefs));
		} else if (SPORTS_NOTIFICATION_KEY.equals(key)) {
			mSportsNotificationCheckBoxPreference.setSummary(getSportsNotificationSummary(mPrefs));
		}
	}

	private String getNewsNotificationSummary(SharedPreferences sharedPreferences) {
		// An unset key defaults to true, which gives the enabled text.
		Boolean show = sharedPreferences.getBoolean(NEWS_NOTIFICATION_KEY, true);

		return show ? getResources().getString(R.string.prefs_notification_summary_enabled) : getResources().getString(
				R.string.prefs_notification_summary_disabled);
	}

	private String getSportsNotificationSummary(SharedPreferences sharedPreferences) {
		// Same rule as the news summary, applied to the sports key.
		Boolean show = sharedPreferences.getBoolean(SPORTS_NOTIFICATION_KEY, true);

		return show ? getResources().getString(R.string.prefs_notification_summary_enabled) : getResources().getString(
				R.string.prefs_notification_summary_disabled);
	}
}
