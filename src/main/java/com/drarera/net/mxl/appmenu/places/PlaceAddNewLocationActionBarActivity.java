/*
 * Hosts the screens for adding a new place in one content container under a toolbar. onCreate
 * reads the country name and code from the launching intent and, on first creation only, adds the
 * start fragment with them as arguments. Later screens come in through switchContent, which
 * replaces the container's fragment, pushes the change on the back stack and remembers the
 * fragment. Activity results go straight to that fragment when it is the submit screen.
 */
package com.drarera.net.mxl.appmenu.places;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.appmenu.radio.RadioFragmentContinent;

public class PlaceAddNewLocationActionBarActivity extends AppCompatActivity {

	/**
	 * Set only by switchContent, so it is null for the first fragment and again after the activity
	 * is re-created.
	 */
	public Fragment mFragmentContent;
	private FragmentManager mFragmentManager;
	private String mCountry;
	private String mCountryCode;
	private HitsTracker mHitsTracker;
	private AppCompatActivity mActivity;
	private ActionBar mActionBar;
	private Toolbar mToolbar;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFragmentManager != null) {
			// The submit fragment gets the result through its own onActivityResult; every other
			// case uses the default dispatch.
			if (mFragmentContent instanceof PlaceFragmentAddNewLocationSubmit) {
				PlaceFragmentAddNewLocationSubmit fragment = (PlaceFragmentAddNewLocationSubmit) mFragmentContent;
				fragment.onActivityResult(requestCode, resultCode, data);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_new_location_activity);
		initViews();
		setSupportActionBar(mToolbar);
		mActionBar = getSupportActionBar();
		mActivity = this;
		mHitsTracker = new HitsTracker(mActivity);
		mFragmentManager = getSupportFragmentManager();

		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(getString(R.string.string_places));
		}

		Intent intent = getIntent();
		if (intent != null) {
			mCountry = intent.getStringExtra("country_name");
			mCountryCode = intent.getStringExtra("country_code");
		}
		// On re-creation the fragment manager restores the fragments already added, so adding
		// again would put a second copy in the container.
		if (mFragmentManager != null && savedInstanceState == null) {
			ContentFragment fragmentContent = new ContentFragment();
			// Position 0 always yields a fragment, so setArguments below never runs on null.
			Fragment fragment = fragmentContent.getFragment(0);
			Bundle args = new Bundle();
			args.putString("country_name", mCountry);
			args.putString("country_code", mCountryCode);
			fragment.setArguments(args);
			FragmentTransaction mCurTransaction = mFragmentManager
					.beginTransaction();
			mCurTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			mCurTransaction.add(R.id.places_navigation_content, fragment);
			mCurTransaction.commit();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mHitsTracker != null)
			mHitsTracker.send("/Places/Add");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	private void cleanUp() {
		mActionBar = null;
		mActivity = null;
		mHitsTracker = null;
		mToolbar = null;
	}

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
	}

	class ContentFragment {
		private int mItemPosition;
		private String mTitle;

		public ContentFragment() {
			super();
		}

		/**
		 * Position 0 gives the start screen, 1 a RadioFragmentContinent, and any other position
		 * null; the position is stored either way.
		 */
		public Fragment getFragment(int position) {
			Fragment fragment = null;
			mItemPosition = position;
			switch (position) {
			case 0:
				fragment = new PlaceFragmentAddNewLocationStart();
				break;
			case 1:
				fragment = new RadioFragmentContinent();
				break;
			}
			return fragment;
		}

		public int getItemPosition() {
			return mItemPosition;
		}

		public String getItemTitle() {
			return mTitle;
		}
	}

	public void switchContent(Fragment fragment, String tag) {
		mFragmentContent = fragment;
		if (mFragmentManager != null) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.places_navigation_content,
					fragment, tag);
			// Back then pops this replace and shows the previous fragment again, but
			// mFragmentContent keeps pointing at the replaced one.
			ft.addToBackStack(tag);
			ft.commit();
		}
	}
}
