/*
 * Builds a pre-fragment preference screen with two notification checkboxes, each showing an
 * enabled or disabled summary. prepareLayout wraps the screen's list in a layout with a toolbar
 * whose back icon closes the activity. The change listener is registered in onCreate and removed
 * in onDestroy, so summaries follow checkbox changes for the activity's whole life, not only while
 * it is visible.
 */
package com.drarera.net.mxl.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarera.net.mxl.R;

public class NewsSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String NEWS_NOTIFICATION_KEY = "news_notification";
	private static final String SPORTS_NOTIFICATION_KEY = "sports_notification";
	private SharedPreferences mPrefs;
	private CheckBoxPreference mNewsNotificationCheckBoxPreference;
	private CheckBoxPreference mSportsNotificationCheckBoxPreference;
	private Toolbar mToolBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prepareLayout moves the view that super.onCreate placed in the content frame, so it must
		// run after that call.
		prepareLayout();
		addPreferencesFromResource(R.xml.news_preference_hc);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		mNewsNotificationCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(NEWS_NOTIFICATION_KEY);
		mNewsNotificationCheckBoxPreference.setSummary(getNewsNotificationSummary(mPrefs));

		mSportsNotificationCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(SPORTS_NOTIFICATION_KEY);
		mSportsNotificationCheckBoxPreference.setSummary(getSportsNotificationSummary(mPrefs));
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

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Both branches reread mPrefs rather than the passed instance. A change to any other key
		// leaves the summaries unchanged.
		if (NEWS_NOTIFICATION_KEY.equals(key)) {
			mNewsNotificationCheckBoxPreference.setSummary(getNewsNotificationSummary(mPrefs));
		} else if (SPORTS_NOTIFICATION_KEY.equals(key)) {
			mSportsNotificationCheckBoxPreference.setSummary(getSportsNotificationSummary(mPrefs));
		}
	}

	private String getNewsNotificationSummary(SharedPreferences sharedPreferences) {
		// When the key has never been stored, the default true gives the enabled text.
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
	private void prepareLayout() {

		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);

		// Child 0 is the list layout the superclass installed. removeAllViews detaches it, and it
		// is re-attached inside the inflated toolbar container, which then becomes the frame's
		// only child.
		View content = root.getChildAt(0);
		LinearLayout toolbarContainer = (LinearLayout) View.inflate(this, R.layout.toolbar_preference, null);

		root.removeAllViews();
		toolbarContainer.addView(content);
		root.addView(toolbarContainer);
		// The colour is set on the content frame itself, which stays in place while its children
		// are swapped.
		root.setBackgroundColor(getResources().getColor(R.color.white));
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
