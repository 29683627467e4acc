/*
 * Shows a Google map centred on one chosen place, with markers for the places handed over in the
 * launching intent. onCreate first checks that the device supports OpenGL ES 2.0: if it does, it
 * keeps the intent and asks the map fragment for its map; if it does not, it hides the map and
 * shows the explanatory text. Once the map is ready, the intent's lists and position are read and
 * populate sets the map type from preferences, marks the chosen place and adds the rest. Its menu
 * offers up navigation and a version-specific settings screen.
 */
package com.drarera.net.mxl.appmenu.places;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.settings.MapSettings;
import com.drarera.net.mxl.settings.MapSettingsHoneyComb;

import java.util.ArrayList;

public class MapPane extends AppCompatActivity implements OnMapReadyCallback {
	
	private TextView mText;
	private Toolbar mToolbar;
	private AppCompatActivity mActivity;
	private SupportMapFragment mMapFragment;
	private ArrayList<Place> mPlaces;
	private ArrayList<Place> mPopularPlaces;
	private Intent mIntent;
	/**
	 * Index of the chosen place; it stays 0 when the intent has no "position" extra, and
	 * getIntExtra gives -1 when the extra holds no int.
	 */
	private int mPosition;
    private ActionBar mActionBar;
	private HitsTracker mHitsTracker;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		getMenuInflater().inflate(R.menu.map_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()) {
        case android.R.id.home:
        	result = true;
        	NavUtils.navigateUpFromSameTask(this);
            break;
		case R.id.map_settings:
			result = true;
			openPreference();;
			break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_map_activity);
		mActivity = this;
		mHitsTracker = new HitsTracker(this);
		initViews();
		setXLActionBar();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
		// 2.0 or later.
		boolean hasGLES20 = info.reqGlEsVersion >= 0x20000;
		if (hasGLES20) {
			// The intent is kept only on this path, and onMapReady is only requested here, so it
			// is the only path that reads the extras.
			mIntent = getIntent();
			mText.setVisibility(View.GONE);
			if (mMapFragment != null) {
				// Retaining the map fragment keeps the map across configuration changes instead of
				// building a new one.
				mMapFragment.setRetainInstance(true);
				mMapFragment.getMapAsync(this);
				if (mMapFragment.getView() != null)
					mMapFragment.getView().setVisibility(View.VISIBLE);
			}
		} else {
			mText.setVisibility(View.VISIBLE);
			if (mMapFragment != null)
				if (mMapFragment.getView() != null)
					mMapFragment.getView().setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHitsTracker != null)
			mHitsTracker.send("/Home/MapView/");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	@Override
	public void onMapReady(GoogleMap mapInstance) {
		if (mIntent != null) {
			// The lists are read only when "position" is present; otherwise both stay null and
			// populate sets only the map type and location layer.
			if (mIntent.hasExtra("position")) {
				mPosition = mIntent.getIntExtra("position", -1);
				mPlaces = mIntent.getParcelableArrayListExtra("places");
				mPopularPlaces = mIntent
						.getParcelableArrayListExtra("popular_places");
				populate(mapInstance);
			} else {
				populate(mapInstance);
			}
		} else {
			populate(mapInstance);
					}
	}

	private void initViews() {
		mText = (TextView) findViewById(R.id.glRequireText);
		mToolbar = (Toolbar) findViewById(R.id.map_toolbar);
		mMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
	}

	private void openPreference() {
		Intent intent;
		// Open the settings called for the device
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			intent = new Intent(mActivity, MapSettingsHoneyComb.class);
		else
			intent = new Intent(mActivity, MapSettings.class);
		startActivity(intent);
	}

	private void populate(final GoogleMap mapInstance) {
		final SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The preference holds a numeric string: for example "3" selects terrain, while "1" (the
		// default) or any other number gives the normal map.
		final String prefValue = mPreferences.getString("use_map_type", "1");
		final int mapType;
		switch (Integer.parseInt(prefValue)) {
		case 0:
			mapType = GoogleMap.MAP_TYPE_NONE;
			break;
		case 2:
			mapType = GoogleMap.MAP_TYPE_SATELLITE;
			break;
		case 3:
			mapType = GoogleMap.MAP_TYPE_TERRAIN;
			break;
		case 4:
			mapType = GoogleMap.MAP_TYPE_HYBRID;
			break;
		default:
			mapType = GoogleMap.MAP_TYPE_NORMAL;
			break;
		}
		mapInstance.setMapType(mapType);
		mapInstance.setMyLocationEnabled(true);
		// The popular-list marker goes down first; when mPlaces is also present the camera move
		// below replaces this one.
		if ((mPosition > -1) && (mPopularPlaces != null)) {
			final Place place = mPopularPlaces.get(mPosition);
			if (place != null) {
				final LatLng latLng = new LatLng(Double.parseDouble(place
						.getLatitude()), Double.parseDouble(place
						.getLongitude()));
				mapInstance.moveCamera(CameraUpdateFactory.newLatLngZoom(
						latLng, 18));
				MarkerOptions options = new MarkerOptions().title(
						place.getName() + " - " + place.getAddress()).position(
						latLng);
				// An anchor of (0, 1) pins the icon's bottom-left corner to the coordinate instead
				// of the default bottom-centre.
				mapInstance.addMarker(options.anchor(0, 1));
			}
		}
		if (mPlaces != null) {
			// From Home, mPosition indexes the popular list: the chosen place is found on the full
			// list by its name and coordinates. This camera move replaces the previous one.
			int position = mPosition;
			if (mPopularPlaces != null) {
				Place chosen = mPopularPlaces.get(mPosition);
				// The loop does not stop at a match, so if several entries match, the last one
				// wins: popular index 2 matching full-list entries 1 and 5 gives position 5.
				for (int i = 0; i < mPlaces.size(); i++) {
					Place p = mPlaces.get(i);
					if (p.getName().equals(chosen.getName()) && p.getLatitude().equals(chosen.getLatitude())
							&& p.getLongitude().equals(chosen.getLongitude()))
						position = i;
				}
			}
			// Without a popular list, mPosition indexes mPlaces directly, so it must be a valid
			// index there.
			Place place = mPlaces.get(position);
			if (place != null) {
				final LatLng latLng = new LatLng(Double.parseDouble(place
						.getLatitude()), Double.parseDouble(place
						.getLongitude()));
				mapInstance.moveCamera(CameraUpdateFactory.newLatLngZoom(
						latLng, 18));
				MarkerOptions options = new MarkerOptions().title(
						place.getName() + " - " + place.getAddress()).position(
						latLng);
				mapInstance.addMarker(options.anchor(0, 1));
			}
			// Removing the selected place keeps the loop from adding a second marker for it. A copy
			// is changed, so a rebuilt screen reads the intent's whole list again.
			mPlaces = new ArrayList<Place>(mPlaces);
			mPlaces.remove(position);
			if (mPlaces.size() > 0) {
				for (Place p : mPlaces) {
					final LatLng pLatLng = new LatLng(Double.parseDouble(p.getLatitude()), Double.parseDouble(p.getLongitude()));
					// These markers use the default anchor, unlike the two for the chosen place.
					mapInstance.addMarker(new MarkerOptions().title(p.getName() + " - " + p.getAddress()).position(pLatLng));
				}
			}
		}
	}

	private void setXLActionBar() {
		setSupportActionBar(mToolbar);
		if (mActionBar == null) {
			// Any exception here, such as a null action bar, is swallowed and leaves the bar
			// without its up button or title.
			try {
				mActionBar = getSupportActionBar();
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setHomeButtonEnabled(true);
				mActionBar.setTitle(getString(R.string.action_bar_title_maps));
			} catch (Exception e) {
			}
		}
	}

	private void cleanUp() {
		mActionBar = null;
		mActivity = null;
		mPlaces = null;
		mPopularPlaces = null;
		mHitsTracker = null;
		mIntent = null;
		mMapFragment = null;
		mText = null;
		mToolbar = null;
	}

}
