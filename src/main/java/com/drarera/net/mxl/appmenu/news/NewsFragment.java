/*
 * Shows news as swipeable category pages under a banner ad, with an options menu for refresh,
 * jumping to the first page and settings. The inner pager adapter creates one page per entry of
 * the category string array and records each page it creates by position, so the page-change
 * listener can look a page up again. The fragment instance is retained, so the ad view and tracker
 * made in onCreate outlive each rebuilt view; onActivityCreated moves the ad into the newest
 * layout and onDestroy releases everything. The refresh item calls whatever listener was handed to
 * setLoaderListener.
 */
package com.drarera.net.mxl.appmenu.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.settings.NewsSettings;
import com.drarera.net.mxl.settings.NewsSettingsHoneyComb;

public class NewsFragment extends Fragment {

	/**
	 * A new adapter is built on every onCreateView, bound to the current activity's fragment
	 * manager, while the fragment itself survives re-creation.
	 */
	private NewsFragmentPagerAdapter mPagerAdapter;
	/**
	 * Created once per fragment instance, so it must be detached from an old layout before it
	 * joins a new one.
	 */
	private AdView mAdView;
	private View mRootView;
	private LinearLayout mAdViewLayout;
	private MenuItem mHomeItem;
	private MenuItem mRrefreshItem;
	private Button mStatusReLoader;
	private NewsLoaderListener mNewsLoaderListener;
	private FragmentActivity mActivity;
	private HitsTracker mHitsTracker;
	ViewPager mViewPager;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first means the menu shows only news_menu's items, even when this is called
		// again for the same menu.
		menu.clear();
		inflater.inflate(R.menu.news_menu, menu);
		// These stay null until the menu exists, and both setRefreshActionButtonState and
		// setLoaderListener skip their work while they are null.
		mRrefreshItem = menu.findItem(R.id.menu_news_refresher);
		mHomeItem = menu.findItem(R.id.menu_news_home);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_news_refresher:
			result = true;
			if (mNewsLoaderListener != null)
				mNewsLoaderListener.onLoaderPress();
			break;
		case R.id.menu_news_home:
			result = true;
			if (mViewPager != null)
				mViewPager.setCurrentItem(0, true);
			break;
		case R.id.menu_news_settings:
			result = true;
			openPreference();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// With the instance retained, onCreate and onDestroy run once across configuration changes
		// while the view methods run for each new activity, which is why the ad view and tracker
		// are made here.
		setRetainInstance(true);
		mActivity = getActivity();
		mAdView = new AdView(mActivity);
		mHitsTracker = new HitsTracker(mActivity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(Constant.NEWS_AD_UNIT_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained fragment can be attached to a new activity, so the reference taken in
		// onCreate may be stale.
		mActivity = getActivity();
		mPagerAdapter = new NewsFragmentPagerAdapter(mActivity
				.getSupportFragmentManager());
		// If inflation throws, initViews is skipped and whatever mRootView already held is
		// returned, which is null on the first call.
		try {
			mRootView = inflater.inflate(R.layout.news, container, false);
			initViews();
		} catch (InflateException e) {
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mAdViewLayout != null && mAdView != null) {
			// A ViewGroup refuses a child that already has a parent, and the retained ad view may
			// still sit in the previous layout.
			if (mAdView.getParent() != null)
				((ViewGroup) mAdView.getParent()).removeView(mAdView);
			mAdViewLayout.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mHitsTracker != null)
			mHitsTracker.send("/News");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	private void cleanUp() {
		if (mAdView != null)
			mAdView.destroy();
		mAdView = null;
		mStatusReLoader = null;
		mActivity = null;
		mHitsTracker = null;
		mAdViewLayout = null;
		mHomeItem = null;
		mRrefreshItem = null;
		mPagerAdapter = null;
		mNewsLoaderListener = null;
		mRootView = null;
		mViewPager = null;
	}

	/**
	 * Needs mRootView inflated and mPagerAdapter built, both done by onCreateView just before.
	 */
	private void initViews() {
		if (mRootView != null) {
			mAdViewLayout = (LinearLayout) mRootView
					.findViewById(R.id.newsAdMob);
			mStatusReLoader = (Button) mRootView
					.findViewById(R.id.newsStatusBarReloader);
			mStatusReLoader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			mViewPager = (ViewPager) mRootView.findViewById(R.id.news_pager);
			mViewPager.setAdapter(mPagerAdapter);
			// Page 0 is the home category page built by the adapter's getItem.
			mViewPager.setCurrentItem(0);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pos) {
					// A page rebuilt from its saved state gets its saved "not visible" flag back
					// after the adapter marked it visible, so it didn't load; it loads here.
					Fragment page = mPagerAdapter.getFragment(pos);
					if (page != null && !page.getUserVisibleHint())
						page.setUserVisibleHint(true);
				}

				@Override
				public void onPageScrolled(int pos, float posOffset,
						int posOffsetPIxel) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

	private void openPreference() {
		Intent intent;
		// Open the settings called for the device
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			intent = new Intent(mActivity, NewsSettingsHoneyComb.class);
		else
			intent = new Intent(mActivity, NewsSettings.class);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	public void setRefreshActionButtonState(final boolean refreshing) {
		// Null until onCreateOptionsMenu has run, so calls made before the menu exists have no
		// effect.
		if (mRrefreshItem != null) {
			// Action views only exist from Honeycomb on; on older versions the item stays
			// unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (refreshing)
					mRrefreshItem.setActionView(R.layout.news_actionbar_progress);
				else
					mRrefreshItem.setActionView(null);
			}
		}
	}

	public void setLoaderListener(NewsLoaderListener listener) {
		this.mNewsLoaderListener = listener;
		// Reads mViewPager without a check, so this must come after onCreateView has built the
		// pager.
		final int currentPosition = mViewPager.getCurrentItem();
		if (mHomeItem != null) {
			// If the home item is visible and page 0 is showing, it is hidden; in every other case
			// it is made visible, including when it was already hidden on page 0.
			if (mHomeItem.isVisible() && (currentPosition == 0)) {
				mHomeItem.setVisible(false);
			} else {
				mHomeItem.setVisible(true);
			}
		}

	}

	public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

		private SparseArray<Fragment> pageReference = new SparseArray<Fragment>();
		/**
		 * Read from the outer fragment's resources when the adapter is constructed, so the
		 * fragment must be attached then; its length sets the page count.
		 */
		private String[] category = getResources().getStringArray(
				R.array.array_news_category);

		public NewsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A position with no case (12 or more, if the array holds more entries) gets this
			// plain empty Fragment.
			Fragment fragment = new Fragment();
			switch (position) {
			case 0:
				fragment = new NewsFragmentHome();
				break;
			case 1:
				fragment = new NewsFragmentAfrica();
				break;
			case 2:
				fragment = new NewsFragmentAsia();
				break;
			case 3:
				fragment = new NewsFragmentEurope();
				break;
			case 4:
				fragment = new NewsFragmentNorthAmerica();
				break;
			case 5:
				fragment = new NewsFragmentSouthAmerica();
				break;
			case 6:
				fragment = new NewsFragmentSports();
				break;
			case 7:
				fragment = new NewsFragmentBusiness();
				break;
			case 8:
				fragment = new NewsFragmentHealth();
				break;
			case 9:
				fragment = new NewsFragmentTech();
				break;
			case 10:
				fragment = new NewsFragmentEntertainment();
				break;
			case 11:
				fragment = new NewsFragmentLifestyle();
				break;
			}
			// Overwrites any earlier page for this position, so getFragment returns the page most
			// recently created there.
			pageReference.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return category.length;
		}
		
		@Override
		public int getItemPosition(final Object object) {
			// Returning POSITION_NONE makes the pager destroy and re-create every page on each
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

		public Fragment getFragment(int key) {
			return pageReference.get(key);
		}
	}

	public interface NewsLoaderListener {
		void onLoaderPress();
	}
}
