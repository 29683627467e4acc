/*
 * Settings screen built on the classic PreferenceActivity. It puts the framework's preference list
 * under a toolbar, loads the preference tree from XML and shows each option's current value as its
 * summary. onCreate fills every summary once from the default SharedPreferences and registers the
 * activity as a change listener. onSharedPreferenceChanged then rebuilds only the changed key's
 * summary through the same private helpers, from onCreate until the listener is removed in
 * onDestroy. Build version, device ID and token are read once from XLDevice and are not refreshed
 * afterwards.
 */
package com.drarera.net.mxl.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;

import java.util.Locale;

/**
 * Deprecation warnings are suppressed because addPreferencesFromResource and findPreference on the
 * activity are deprecated framework calls. The key constants below are passed to findPreference
 * and to the SharedPreferences getters, so each must equal a key in the preference XML.
 */
@SuppressWarnings("deprecation")
public class GeneralSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener{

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
	 * getTerminationSummary maps this stored value to the first policy name. It is also the
	 * default there when nothing is stored, so an untouched setting shows that first name.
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
	/**
	 * Set by prepareLayout. Its navigation button finishes this activity.
	 */
	private android.support.v7.widget.Toolbar mToolBar;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so the list view the framework has already placed in
		// the content root can be moved under the toolbar before preferences are loaded into it.
		prepareLayout();
		addPreferencesFromResource(R.xml.general_preference_hc);
		// Pairs with the unregister call in onDestroy. From here on each write to a key calls
		// onSharedPreferenceChanged on this activity.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(GeneralSettings.this);
		mDevice = new XLDevice(GeneralSettings.this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(GeneralSettings.this);
		// Each lookup is cast and used at once. A key missing from the XML gives null, and
		// onCreate then throws NullPointerException.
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
		mTerminationListPreference = (ListPreference) getPreferenceScreen().findPreference(TERMINATION_POLICY_KEY);
		mTerminationListPreference.setSummary(getTerminationSummary(mPrefs));
		// Fills the summaries from XLDevice. The two IDs are upper-cased with Locale.US so the
		// text does not change with the device language, for example the Turkish dotless i.
		if(mDevice != null){
			mBuildVersionPreference = getPreferenceScreen().findPreference(BUILD_VERSION_KEY);
			mBuildVersionPreference.setSummary(mDevice.getApplicationVersion());
			mDeviceIDPreference = getPreferenceScreen().findPreference(DEVICE_KEY);
			mDeviceIDPreference.setSummary(mDevice.getApplicationUniqueID().toUpperCase(Locale.US));
			mTokenPreference = getPreferenceScreen().findPreference(TOKEN_KEY);
			mTokenPreference.setSummary(mDevice.getApplicationInstallationID().toUpperCase(Locale.US));
		}
		mXLIDPreference = getPreferenceScreen().findPreference(XL_ID_KEY);
		// Shows the stored ID string, or an empty summary when none has been stored.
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
		// Removed before super.onDestroy so later writes to the preferences no longer call into
		// this finished activity.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(GeneralSettings.this);
		super.onDestroy();
	}
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
		// Only the summary of the key that changed is rebuilt. Keys not tested here, such as the
		// ID entries, are ignored.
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
			// Falls back to an empty string, not the resource default used in onCreate, so the
			// format string then receives "".
			String value = sharedPreferences.getString(VOLUME_SELCTION_KEY, "");
			String summary = getResources().getString(R.string.prefs_volume_title_summary, value);
			mVolumeListPreference.setSummary(summary);
        }
	}
	/**
	 * Picks one of two names. Exactly "0" (also the default when unset) gives values[0], and any
	 * other string, such as "1", gives values[1]. The names array therefore needs at least two
	 * entries.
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
	 * An unset checkbox key defaults to true here and in the three helpers below, so each returns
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
	 * News and sports share the same enabled and disabled strings, so their summaries differ only
	 * by their checkbox state.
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
	 * Treats the stored string as an index into the map type names. With nothing stored, "1" gives
	 * values[1], the second entry, and a stored "0" gives the first. A non-numeric value throws
	 * NumberFormatException, and an index past the array end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getMapsSummary(SharedPreferences sharedPreferences){
		String valueStr = sharedPreferences.getString(MAP_TYPE_KEY, "1");
		String[]values = getResources().getStringArray(R.array.prefs_maps_type_options);
		int value = Integer.parseInt(valueStr);
		return values[value];
	}
	private void prepareLayout(){
		// Takes the first child of the content root, removes every child, then adds that child to
		// the inflated container. The removal must come first, because adding a view that still
		// has a parent throws IllegalStateException.
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		View content = root.getChildAt(0);
		LinearLayout toolbarContainer = (LinearLayout) View.inflate(GeneralSettings.this, R.layout.toolbar_preference, null);
		root.removeAllViews();
		toolbarContainer.addView(content);
		root.addView(toolbarContainer);
		root.setBackgroundColor(getResources().getColor(R.color.white));
		mToolBar = (android.support.v7.widget.Toolbar) toolbarContainer.findViewById(R.id.prefs_toolbar);
		mToolBar.setTitle(getString(R.string.string_settings));
		mToolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// Back navigation only finishes this activity.
		mToolBar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){finish();}
		});
	}
}
