/*
 * Preference fragment holding the same settings, keys and summary logic as the PreferenceActivity
 * version, without any toolbar handling. Context comes from getActivity(), so onCreate needs the
 * fragment attached to its activity. onCreate loads the XML, registers this fragment as a listener
 * and sets every summary from the default SharedPreferences. onSharedPreferenceChanged refreshes
 * the summary of whichever key changed, and onDestroy removes the listener.
 */
package com.drarera.net.mxl.settings;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;

import java.util.Locale;

/**
 * findPreference and the SharedPreferences getters use the key constants below, so each must equal
 * a key in the preference XML.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeneralSettingsPreferenceFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener{
	// Define keys and values here
	public static final String DEVICE_KEY = "about_device_id";
	public static final String BUILD_VERSION_KEY = "about_build_version";
	public static final String TOKEN_KEY = "about_token";
	public static final String XL_ID_KEY = "about_xl_id";
	public static final String ANALYTICS_DATA_KEY = "collect_analytics_data";
	public static final String INCOMING_CALL_KEY = "incoming_call";
	public static final String NEWS_NOTIFICATION_KEY = "news_notification";
	public static final String SPORTS_NOTIFICATION_KEY = "sports_notification";
	public static final String VOLUME_SELCTION_KEY = "volume_target";
	public static final String MAP_TYPE_KEY = "use_map_type";
	public static final String TERMINATION_POLICY_KEY = "termination_policy";
	/**
	 * getTerminationSummary maps this stored value, and an unset preference, to the first policy
	 * name.
	 */
	public static final String CONTINUE_ON_DISCONNECT = "0"; //STOP_ON_DISCONNECT IS DEFAULT OTHERWISE
	// Values
	private Preference mDeviceIDPreference;
	private Preference mBuildVersionPreference;
	private Preference mTokenPreference;
	private Preference mXLIDPreference;
	private CheckBoxPreference mAnalyticsDataCheckBoxPreference;
	private CheckBoxPreference mPhoneCheckBoxPreference;
	private CheckBoxPreference mNewsNotificationCheckBoxPreference;
	private CheckBoxPreference mSportsNotificationCheckBoxPreference;
	private ListPreference mVolumeListPreference;
	private ListPreference mMapTypeListPreference;
	private ListPreference mTerminationListPreference;
	private XLDevice mDevice;
	private SharedPreferences mPrefs;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.general_preference_hc);
		// From here on each write to a key calls onSharedPreferenceChanged on this fragment, until
		// the unregister call in onDestroy.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(GeneralSettingsPreferenceFragment.this);
		mDevice = new XLDevice(getActivity());
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A key missing from the XML makes findPreference return null, and the following
		// setSummary then throws NullPointerException.
		mAnalyticsDataCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(ANALYTICS_DATA_KEY);
		mAnalyticsDataCheckBoxPreference.setSummary(getAnalyticsDataSummary(mPrefs));
		mPhoneCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(INCOMING_CALL_KEY);
		mPhoneCheckBoxPreference.setSummary(getIncomingCallSummary(mPrefs));
		mNewsNotificationCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(NEWS_NOTIFICATION_KEY);
		mNewsNotificationCheckBoxPreference.setSummary(getNewsNotificationSummary(mPrefs));
		mSportsNotificationCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(SPORTS_NOTIFICATION_KEY);
		mSportsNotificationCheckBoxPreference.setSummary(getSportsNotificationSummary(mPrefs));
		mMapTypeListPreference = (ListPreference) getPreferenceScreen().findPreference(MAP_TYPE_KEY);
		mMapTypeListPreference.setSummary(getMapsSummary(mPrefs));
		// Fills the summaries from XLDevice. The IDs are upper-cased with Locale.US so the text
		// does not depend on the device language.
		if(mDevice != null){
			mBuildVersionPreference = getPreferenceScreen().findPreference(BUILD_VERSION_KEY);
			mBuildVersionPreference.setSummary(mDevice.getApplicationVersion());
			mDeviceIDPreference = getPreferenceScreen().findPreference(DEVICE_KEY);
			mDeviceIDPreference.setSummary(mDevice.getApplicationUniqueID().toUpperCase(Locale.US));
			mTokenPreference = getPreferenceScreen().findPreference(TOKEN_KEY);
			mTokenPreference.setSummary(mDevice.getApplicationInstallationID().toUpperCase(Locale.US));
		}
		mTerminationListPreference = (ListPreference) getPreferenceScreen().findPreference(TERMINATION_POLICY_KEY);
		mTerminationListPreference.setSummary(getTerminationSummary(mPrefs));
		mXLIDPreference = getPreferenceScreen().findPreference(XL_ID_KEY);
		// An unstored ID leaves the summary empty.
		mXLIDPreference.setSummary(mPrefs.getString(XL_ID_KEY, ""));
		mVolumeListPreference = (ListPreference) getPreferenceScreen().findPreference(VOLUME_SELCTION_KEY);
		// Uses the resource default when no volume is stored and inserts the value into the
		// summary format string.
		String volValue = mPrefs.getString(VOLUME_SELCTION_KEY, getString(R.string.prefs_volume_default));
		String volSummary = getResources().getString(R.string.prefs_volume_title_summary, volValue);
		mVolumeListPreference.setSummary(volSummary);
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
		// Removed before super.onDestroy so later preference writes no longer reach this destroyed
		// fragment.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(GeneralSettingsPreferenceFragment.this);
		super.onDestroy();
	}
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
		// Only the changed key's summary is rebuilt. Keys not tested here, such as the ID entries,
		// are ignored.
		if (MAP_TYPE_KEY.equals(key)) {
			mMapTypeListPreference.setSummary(getMapsSummary(sharedPreferences));
        }
		else if(INCOMING_CALL_KEY.equals(key)){
			mPhoneCheckBoxPreference.setSummary(getIncomingCallSummary(mPrefs));
		}
		else if(ANALYTICS_DATA_KEY.equals(key)){
			mAnalyticsDataCheckBoxPreference.setSummary(getAnalyticsDataSummary(mPrefs));
		}
		else if(NEWS_NOTIFICATION_KEY.equals(key)){
			mNewsNotificationCheckBoxPreference.setSummary(getNewsNotificationSummary(mPrefs));
		}
		else if(SPORTS_NOTIFICATION_KEY.equals(key)){
			mSportsNotificationCheckBoxPreference.setSummary(getSportsNotificationSummary(mPrefs));
		}
		else if(TERMINATION_POLICY_KEY.equals(key)){
			mTerminationListPreference.setSummary(getTerminationSummary(sharedPreferences));
		}
		else if (VOLUME_SELCTION_KEY.equals(key)) {
			// Falls back to an empty string rather than the resource default used in onCreate.
			String value = sharedPreferences.getString(VOLUME_SELCTION_KEY, "");
			String summary = getResources().getString(R.string.prefs_volume_title_summary, value);
			mVolumeListPreference.setSummary(summary);
        }
	}
	/**
	 * Exactly "0" (also the default when unset) gives values[0], and any other stored string, for
	 * example "1", gives values[1]. The names array needs at least two entries.
	 */
	private String getTerminationSummary(SharedPreferences sharedPreferences){
		String valueStr = sharedPreferences.getString(TERMINATION_POLICY_KEY, CONTINUE_ON_DISCONNECT);
		String[] values = getResources().getStringArray(R.array.prefs_termination_policy_names);
		if(CONTINUE_ON_DISCONNECT.equals(valueStr)){
			return values[0];
		}
		else{
			return values[1];
		}
	}
	/**
	 * An unset checkbox key defaults to true here and in the three helpers below, so each shows
	 * its enabled wording until the box is unchecked.
	 */
	private String getAnalyticsDataSummary(SharedPreferences sharedPreferences){
		Boolean show = sharedPreferences.getBoolean(ANALYTICS_DATA_KEY, true);
		if(show){
			return getResources().getString(R.string.prefs_privacy_analytics_data_summary_collect);
		}
		else{
			return getResources().getString(R.string.prefs_privacy_analytics_data_summary_no_collect);
		}
	}
	private String getIncomingCallSummary(SharedPreferences sharedPreferences){
		Boolean show = sharedPreferences.getBoolean(INCOMING_CALL_KEY, true);
		if(show){
			return getResources().getString(R.string.prefs_privacy_incoming_call_summary_ontv);
		}
		else{
			return getResources().getString(R.string.prefs_privacy_incoming_call_summary_dontv);
		}
	}
	private String getNewsNotificationSummary(SharedPreferences sharedPreferences){
		Boolean show = sharedPreferences.getBoolean(NEWS_NOTIFICATION_KEY, true);
		if(show){
			return getResources().getString(R.string.prefs_notification_summary_enabled);
		}
		else{
			return getResources().getString(R.string.prefs_notification_summary_disabled);
		}
	}
	/**
	 * News and sports use the same pair of strings, so their summaries differ only by their
	 * checkbox state.
	 */
	private String getSportsNotificationSummary(SharedPreferences sharedPreferences){
		Boolean show = sharedPreferences.getBoolean(SPORTS_NOTIFICATION_KEY, true);
		if(show){
			return getResources().getString(R.string.prefs_notification_summary_enabled);
		}
		else{
			return getResources().getString(R.string.prefs_notification_summary_disabled);
		}
	}
	/**
	 * The stored string is an index into the map type names. Unset, "1" gives the second entry,
	 * and "0" gives the first. A non-numeric value throws NumberFormatException, and an index past
	 * the array end throws ArrayIndexOutOfBoundsException.
	 */
	private String getMapsSummary(SharedPreferences sharedPreferences){
		String valueStr = sharedPreferences.getString(MAP_TYPE_KEY, "1");
		String[]values = getResources().getStringArray(R.array.prefs_maps_type_options);
		int value = Integer.parseInt(valueStr);
		return values[value];
	}
}
