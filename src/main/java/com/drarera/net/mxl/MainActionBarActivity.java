package com.drarera.net.mxl;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.drarera.net.mxl.appmenu.home.HomeFragment;
import com.drarera.net.mxl.appmenu.music.MusicFragment;
import com.drarera.net.mxl.appmenu.radio.RadioFragment;
import com.drarera.net.mxl.appmenu.tv.TelevisionFragment;
import com.drarera.net.mxl.helper.IAB.Key;
import com.drarera.net.mxl.navigation.DrawerFragment;
import com.drarera.net.mxl.service.AudioService;
import com.drarera.net.mxl.service.VideoService;

import java.util.List;
import java.util.Locale;

/**
 * The launcher: a toolbar, the navigation drawer (DrawerFragment) and one content fragment, one of
 * the sections that ContentFragment builds. It finds the device's location for Home and Places,
 * and fetches the billing public key from the licence server.
 */
public class MainActionBarActivity extends AppCompatActivity {
    private static final String STOP_APPLICATION = "com.drarera.net.mxl.action.STOP_APPLICATION";

    // The content fragment shown; pages inside it find their parent through this field.
    public Fragment mFragmentContent;
    public DrawerFragment mMenuListFragment;

    // Billing public key; stays null when the licence server refuses.
    public String mPublicKey;

    // Location; the strings stay null and the coordinates 0 while unknown.
    public String mStreetAddress;
    public String mCountryName;
    public String mCountryCode;
    public String mPostalCode;
    public String mLocality;
    public double mLatitude;
    public double mLongitude;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LocationManager mLocationManager;

    private final BroadcastReceiver mStopApplicationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopService(new Intent(context, AudioService.class));
            stopService(new Intent(context, VideoService.class));
            finish();
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationManager.removeUpdates(this);
            new GeocodeTask().execute(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        if (savedInstanceState == null) {
            // The drawer skips position 0 while nothing else was built, so Home is shown here.
            switchContent(getResources().getStringArray(R.array.array_menu_list)[0], new HomeFragment());
            mMenuListFragment = new DrawerFragment();
            // DrawerFragment switches to the "pager_id" of these extras.
            mMenuListFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer_content, mMenuListFragment).commit();
        } else {
            mMenuListFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_content);
            mFragmentContent = getSupportFragmentManager().findFragmentById(R.id.navigation_content);
        }

        registerReceiver(mStopApplicationReceiver, new IntentFilter(STOP_APPLICATION));

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        updateLocation();

        new PublicKeyTask().execute();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mMenuListFragment != null && intent.hasExtra("pager_id")) {
            mMenuListFragment.switchFragment(intent.getIntExtra("pager_id", 0));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mStopApplicationReceiver);
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    /**
     * Shows the fragment as the content under the title. mFragmentContent is set before the
     * transaction runs, so the fragment's pages find it when they are created.
     */
    public void switchContent(CharSequence title, Fragment fragment) {
        mFragmentContent = fragment;
        getSupportActionBar().setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_content, fragment).commit();
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Opens the location settings when no location provider is on, then looks the location up
     * again. It ends with the LOCATION_UPDATE broadcast, as Home waits for it.
     */
    public void appealRequestToEnableLocationServices() {
        if (mLocationManager.getProviders(true).isEmpty()) {
            try {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (ActivityNotFoundException e) {
            }
        }
        updateLocation();
    }

    /**
     * Geocodes the newest last known location. Without one it sends the broadcast with what is
     * known, and asks each enabled provider for a fix, which is geocoded when it comes.
     */
    private void updateLocation() {
        Location location = null;
        try {
            List<String> providers = mLocationManager.getProviders(true);
            for (String provider : providers) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            if (location == null) {
                for (String provider : providers) {
                    mLocationManager.requestSingleUpdate(provider, mLocationListener, null);
                }
            }
        } catch (SecurityException e) {
        }

        if (location != null) {
            new GeocodeTask().execute(location);
        } else {
            sendBroadcast(new Intent(HomeFragment.LOCATION_UPDATE));
        }
    }

    /**
     * Music, Radio and TV have no key callback of their own: the volume keys go to them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mFragmentContent instanceof MusicFragment) {
                ((MusicFragment) mFragmentContent).onKeyDown(keyCode, event);
                return true;
            } else if (mFragmentContent instanceof RadioFragment) {
                ((RadioFragment) mFragmentContent).onKeyDown(keyCode, event);
                return true;
            } else if (mFragmentContent instanceof TelevisionFragment) {
                ((TelevisionFragment) mFragmentContent).onKeyDown(keyCode, event);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The purchase flow reports to this activity; the TV section hands it to its page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFragmentContent instanceof TelevisionFragment) {
            mFragmentContent.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class GeocodeTask extends AsyncTask<Location, Void, Address> {
        private Location mLocation;

        @Override
        protected Address doInBackground(Location... locations) {
            mLocation = locations[0];
            try {
                List<Address> addresses = new Geocoder(MainActionBarActivity.this, Locale.getDefault())
                        .getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            mLatitude = mLocation.getLatitude();
            mLongitude = mLocation.getLongitude();
            if (address != null) {
                mStreetAddress = address.getAddressLine(0);
                mLocality = address.getLocality();
                mPostalCode = address.getPostalCode();
                mCountryName = address.getCountryName();
                mCountryCode = address.getCountryCode();
            }
            sendBroadcast(new Intent(HomeFragment.LOCATION_UPDATE));
        }
    }

    private class PublicKeyTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            return new Key(MainActionBarActivity.this).getKey();
        }

        @Override
        protected void onPostExecute(String[] keys) {
            if (keys != null) {
                StringBuilder key = new StringBuilder();
                for (String part : keys) {
                    key.append(part);
                }
                mPublicKey = key.toString();
            }
        }
    }
}
