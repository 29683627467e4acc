/*
 * Shows a news home page that fetches one JSON response in the background and fills eleven section
 * holders from it, with tiles on large screens and rows on small ones. Each time the page becomes
 * visible in the pager, a load starts through the activity's loader manager. onLoadFinished stores
 * the response and passes it to one method per section, and each of these parses its own key into
 * an Article list and rebuilds that section's views. The stored response lets a configuration
 * change re-inflate the layout and redraw it without another request. Tapping an article opens
 * NewsArticleActionBarActivity with the section's list and the tapped position.
 */
package com.drarera.net.mxl.appmenu.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarera.net.mxl.Custom;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.utils.Convert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own LoaderCallbacks, so the same instance is passed to initLoader and
 * restartLoader and receives every JSON result.
 */
public class NewsFragmentHome extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * Set in onAttach and used as the context for every view built here and for starting the
	 * article activity; cleanUp sets it to null.
	 */
	private AppCompatActivity mActivity;

	private ActionBar mActionBar;

	/**
	 * Assigned only when the host is a MainActionBarActivity, and used just to reach that
	 * activity's current content fragment.
	 */
	private MainActionBarActivity mGrandParentActivity;

	/**
	 * Used only for the online check in startLoading.
	 */
	private XLDevice mDevice;

	private View mRootView;

	private LoaderManager mLoaderManager;

	/**
	 * Built on the application context, not the activity, and shared by every section's image
	 * requests.
	 */
	private ImageDownLoader imageDownLoader;

	/**
	 * The loader manager comes from the activity, not this fragment, so this id shares one
	 * namespace with every loader that activity's manager holds.
	 */
	private static final int LOADER_ID = 2100;

	/**
	 * Parent pager fragment, or null when the host's content is not a NewsFragment; every use is
	 * null-checked, so the page still loads without refresh-button updates or "more" navigation.
	 */
	private NewsFragment mNewsFragment;

	/**
	 * Only element 0 is read, as the action bar title.
	 */
	private String[] category;

	private HitsTracker mHitsTracker;

	/**
	 * mNewsContentHolder wraps all sections and is made visible once content is drawn; the others
	 * receive the rebuilt article views. initViews reassigns all of them on every inflate.
	 */
	private LinearLayout mNewsContentHolder, mNewsLifestyleContentHolder, mNewsAfricaContentHolder, mNewsAsiaContentHolder, mNewsEuropeContentHolder, mNewsNorthAmericaContentHolder, mNewsSouthAmericaContentHolder, mNewsSportsContentHolder, mNewsBusinessContentHolder, mNewsHealthContentHolder, mNewsTechContentHolder, mNewsEntertainmentContentHolder;

	/**
	 * Clickable holders that switch the parent pager to another page; their listeners are attached
	 * in initViews.
	 */
	private LinearLayout mNewsLifestyleMoreHolder, mNewsAfricaMoreHolder, mNewsAsiaMoreHolder, mNewsEuropeMoreHolder, mNewsNorthAmericaMoreHolder, mNewsSouthAmericaMoreHolder, mNewsSportsMoreHolder, mNewsBusinessMoreHolder, mNewsHealthMoreHolder, mNewsTechMoreHolder, mNewsEntertainmentMoreHolder;

	/**
	 * Last successful response, kept so onConfigurationChanged can redraw without a request; it
	 * survives activity recreation because the instance is retained.
	 */
	private JSONObject mResult;

	/**
	 * One list per section, created once in onCreate, cleared and refilled in place by each parse,
	 * and passed to the article activity on tap.
	 */
	private ArrayList<Article> mLifestyleArticles, mAfricaArticles, mAsiaArticles, mEuropeArticles, mNorthAmericaArticles, mSouthAmericaArticles, mSportsArticles, mBusinessArticles, mHealthArticles, mTechArticles, mEntertainmentArticles;

	/**
	 * Read from a boolean resource in initViews; it chooses between the tile layout and the row
	 * layout.
	 */
	private boolean isLargeScreen = false;

	/**
	 * Changes how setLargeScreenContent arranges its tiles; set in onActivityCreated and
	 * onConfigurationChanged.
	 */
	private boolean mIsPortrait = false;

	/**
	 * forceLoad starts the work at once, because an AsyncTaskLoader does nothing until forceLoad
	 * is called. restartLoader also creates a loader here, so every refresh makes a fresh request.
	 */
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {

		AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {

			// Runs on a worker thread, so it touches no views and only returns the parsed
			// response.
			@Override
			public JSONObject loadInBackground() {

				JSONObject result = null;
				try {
					// Any exception from the request becomes a null result, which onLoadFinished
					// reports as an error.
					result = new HttpRequest(mActivity).getNews("home");
				} catch (Exception e) {

				}
				return result;

			}
		};
		loader.forceLoad();
		return loader;
	}

	/**
	 * Called on the main thread. The isAdded check drops a result that arrives while the fragment
	 * is detached, when resources and the activity may be unusable.
	 */
	@Override
	public void onLoadFinished(Loader<JSONObject> arg0, JSONObject result) {
		if(isAdded()) {
			// A null result means the request threw. Every section keeps its current content, and
			// the refresh button is reset with an error shown.
			if (result != null) {

				// The wrapper is made visible here and again after every re-inflate in
				// onConfigurationChanged.
				if (mNewsContentHolder.getVisibility() != View.VISIBLE) {
					mNewsContentHolder.setVisibility(View.VISIBLE);
				}

				// The response is stored before drawing so that a later configuration change can
				// redraw the same content.
				mResult = result;

				// Each section reads only its own key. A key missing from the response leaves that
				// section's list and views as they were, so a partial response updates only the
				// sections it contains.
				setLifestyleNewsContent(mResult);
				setAfricaNewsContent(mResult);
				setAsiaNewsContent(mResult);
				setEuropeNewsContent(mResult);
				setNorthAmericaNewsContent(mResult);
				setSouthAmericaNewsContent(mResult);
				setSportsNewsContent(mResult);
				setBusinessNewsContent(mResult);
				setHealthNewsContent(mResult);
				setTechNewsContent(mResult);
				setEntertainmentNewsContent(mResult);

				// The refresh button is reset only after every section has been redrawn.
				if (mNewsFragment != null) {
					mNewsFragment.setRefreshActionButtonState(false);
				}

			} else {
				if (mNewsFragment != null) {
					mNewsFragment.setRefreshActionButtonState(false);
				}
				Custom.toast(mActivity, getResources().getString(R.string.string_error_internet), Gravity.CENTER, 0, 0);
			}
		}

	}

	/**
	 * There is nothing to release; views already built from the last result stay on screen.
	 */
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {

	}

	/**
	 * Rebuilds the view tree for the new orientation inside the fragment's existing root, then
	 * redraws from the cached response. The view is rebuilt rather than left as it was because the
	 * tile layout depends on mIsPortrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		/** Remove the previous content view */
		ViewGroup vGroup = (ViewGroup) getView();
		// Clears the old layout's children from the root without requesting a layout pass, since
		// the new layout is added right after.
		vGroup.removeAllViewsInLayout();

		/** Sets the orientation */
		mIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

		/** Inflates the new ContentView */
		mRootView = mInflater.inflate(R.layout.news_home, vGroup);

		// Inflating with a non-null root and no attach flag attaches the layout to vGroup and
		// returns vGroup, so mRootView is now the fragment's root and initViews finds the new
		// holders under it. isLargeScreen is also re-read there.
		initViews();

		// The wrapper is shown even when no response has arrived yet.
		if (mNewsContentHolder.getVisibility() != View.VISIBLE) {
			mNewsContentHolder.setVisibility(View.VISIBLE);
		}

		// The cached response is redrawn without a network call. With no response yet, the new
		// layout's holders stay as inflated.
		if (mResult != null) {
			setLifestyleNewsContent(mResult);
			setAfricaNewsContent(mResult);
			setAsiaNewsContent(mResult);
			setEuropeNewsContent(mResult);
			setNorthAmericaNewsContent(mResult);
			setSouthAmericaNewsContent(mResult);
			setSportsNewsContent(mResult);
			setBusinessNewsContent(mResult);
			setHealthNewsContent(mResult);
			setTechNewsContent(mResult);
			setEntertainmentNewsContent(mResult);
		}

	}

	/**
	 * The cast requires the host to be an AppCompatActivity; any other host throws
	 * ClassCastException here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (AppCompatActivity) activity;
	}

	/**
	 * Because the instance is retained, onCreate runs once for the fragment's lifetime, while
	 * onAttach runs again for each new activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(false);
		// Keeps this instance, with mResult and the article lists, across activity recreation.
		this.setRetainInstance(true);

		mDevice = new XLDevice(mActivity);

		mHitsTracker = new HitsTracker(mActivity);

		// Taken from the activity, so loaders under LOADER_ID belong to the activity rather than
		// to this fragment.
		mLoaderManager = mActivity.getSupportLoaderManager();
		category = this.getResources().getStringArray(R.array.array_news_category);

		mActionBar = mActivity.getSupportActionBar();

		// Reads the host's mFragmentContent once. If it is not yet a NewsFragment at this point,
		// mNewsFragment stays null for the fragment's life.
		if (mActivity instanceof MainActionBarActivity) {
			mGrandParentActivity = (MainActionBarActivity) mActivity;

			if (mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof NewsFragment) {
				mNewsFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
			}

		}

		// Created once; the parse methods clear and refill these same lists rather than replacing
		// them.
		mLifestyleArticles = new ArrayList<Article>();
		mAfricaArticles = new ArrayList<Article>();
		mAsiaArticles = new ArrayList<Article>();
		mEuropeArticles = new ArrayList<Article>();
		mNorthAmericaArticles = new ArrayList<Article>();
		mSouthAmericaArticles = new ArrayList<Article>();
		mSportsArticles = new ArrayList<Article>();
		mBusinessArticles = new ArrayList<Article>();
		mHealthArticles = new ArrayList<Article>();
		mTechArticles = new ArrayList<Article>();
		mEntertainmentArticles = new ArrayList<Article>();


		imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());

	}

	/**
	 * If inflation throws InflateException, initViews is skipped and the previous mRootView is
	 * returned, which is null on first creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			mRootView = inflater.inflate(R.layout.news_home, container, false);

			initViews();
		} catch (InflateException e) {

		}

		return mRootView;
	}

	/**
	 * The action bar is read again here, now that the activity has finished its own creation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActionBar = mActivity.getSupportActionBar();
		// The pager marks its page visible before adding it; the page loads once it is created.
		if (getUserVisibleHint())
			setUserVisibleHint(true);

		// Records the current orientation so the first tile layout matches the screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
		} else {
			mIsPortrait = false;
		}

	}

	/**
	 * The pager calls this with true or false. Only a true call while the fragment is added does
	 * anything: it sets the title, takes over the refresh listener, starts a fresh load and
	 * records a hit. A call made before the fragment is attached fails the isAdded check.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && isAdded()) {

			if (mActionBar != null) {
				// The page uses the first category name as its title.
				mActionBar.setTitle(category[0]);
			}

			if (mNewsFragment != null) {
				// The page that most recently became visible owns the listener, so the parent's
				// refresh press reloads that page.
				mNewsFragment.setLoaderListener(mNewsLoaderListener);
			}

			startLoading();

			if (mHitsTracker != null) {
				mHitsTracker.send("/News/Home");
			}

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
	public void onStop() {
		super.onStop();
	}

	/**
	 * Views held in fields stay referenced after this point until cleanUp runs in onDestroy.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * With a retained instance, onDestroy runs when the fragment is finally removed, not on each
	 * activity recreation.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	/**
	 * Drops every reference the fragment holds to views, lists, the activity and helpers.
	 * Afterward startLoading does nothing once past the online check, and the section methods skip
	 * their null lists.
	 */
	private void cleanUp() {

		mActionBar = null;
		mActivity = null;
		mLifestyleArticles = null;
		mAfricaArticles = null;
		mAsiaArticles = null;
		mEuropeArticles = null;
		mNorthAmericaArticles = null;
		mSouthAmericaArticles = null;
		mSportsArticles = null;
		mBusinessArticles = null;
		mHealthArticles = null;
		mTechArticles = null;
		mEntertainmentArticles = null;
		mHitsTracker = null;
		mNewsFragment = null;
		imageDownLoader = null;
		mResult = null;
		mNewsContentHolder = null;
		mNewsLifestyleContentHolder = null;
		mNewsAfricaContentHolder = null;
		mNewsAsiaContentHolder = null;
		mNewsEuropeContentHolder = null;
		mNewsNorthAmericaContentHolder = null;
		mNewsSouthAmericaContentHolder = null;
		mNewsSportsContentHolder = null;
		mNewsBusinessContentHolder = null;
		mNewsHealthContentHolder = null;
		mNewsTechContentHolder = null;
		mNewsEntertainmentContentHolder = null;
		mNewsLifestyleMoreHolder = null;
		mNewsAfricaMoreHolder = null;
		mNewsAsiaMoreHolder = null;
		mNewsEuropeMoreHolder = null;
		mNewsNorthAmericaMoreHolder = null;
		mNewsSouthAmericaMoreHolder = null;
		mNewsSportsMoreHolder = null;
		mNewsBusinessMoreHolder = null;
		mNewsHealthMoreHolder = null;
		mNewsTechMoreHolder = null;
		mNewsEntertainmentMoreHolder = null;
		mLoaderManager = null;
		category = null;
		mRootView = null;
		mDevice = null;
	}

	/**
	 * Binds every holder field from mRootView and wires the "more" holders. If mRootView is null,
	 * only isLargeScreen is updated and the holder fields keep their old values.
	 */
	private void initViews() {
		isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);

		if (mRootView != null) {

			mNewsContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsContentHolder);

			mNewsAfricaContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsAfricaArticleHolder);
			mNewsLifestyleContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsLifestyleArticleHolder);
			mNewsAsiaContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsAsiaArticleHolder);
			mNewsEuropeContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsEuropeArticleHolder);
			mNewsNorthAmericaContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsNorthAmericaArticleHolder);
			mNewsSouthAmericaContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsSouthAmericaArticleHolder);
			mNewsSportsContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsSportsArticleHolder);
			mNewsBusinessContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsBusinessArticleHolder);
			mNewsHealthContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsHealthArticleHolder);
			mNewsTechContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsTechArticleHolder);
			mNewsEntertainmentContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsEntertainmentArticleHolder);

			mNewsLifestyleMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsLifestyleMoreArticleHolder);
			mNewsAfricaMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsAfricaMoreArticleHolder);
			mNewsAsiaMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsAsiaMoreArticleHolder);
			mNewsEuropeMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsEuropeMoreArticleHolder);
			mNewsNorthAmericaMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsNorthAmericaMoreArticleHolder);
			mNewsSouthAmericaMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsSouthAmericaMoreArticleHolder);
			mNewsSportsMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsSportsMoreArticleHolder);
			mNewsBusinessMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsBusinessMoreArticleHolder);
			mNewsHealthMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsHealthMoreArticleHolder);
			mNewsTechMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsTechMoreArticleHolder);
			mNewsEntertainmentMoreHolder = (LinearLayout) mRootView.findViewById(R.id.newsEntertainmentMoreArticleHolder);

			// Each "more" holder moves the parent pager to a fixed index: lifestyle goes to 11,
			// and africa through entertainment go to 1 through 10 in the order listed. Reordering
			// the pager's pages requires changing these numbers.
			mNewsLifestyleMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(11);
					}
				}
			});

			mNewsAfricaMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(1);
					}
				}
			});

			mNewsAsiaMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(2);
					}
				}
			});

			mNewsEuropeMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(3);
					}
				}
			});

			mNewsNorthAmericaMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(4);
					}
				}
			});

			mNewsSouthAmericaMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(5);
					}
				}
			});

			mNewsSportsMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(6);
					}
				}
			});

			mNewsBusinessMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(7);
					}
				}
			});

			mNewsHealthMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(8);
					}
				}
			});

			mNewsTechMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(9);
					}
				}
			});

			mNewsEntertainmentMoreHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mNewsFragment != null) {
						mNewsFragment.mViewPager.setCurrentItem(10);
					}
				}
			});

		}

	}

	/**
	 * Offline, it shows a toast and creates no loader. After cleanUp has nulled mLoaderManager, it
	 * does nothing past the online check.
	 */
	private void startLoading() {

		if (mDevice.isOnline()) {
			if (mLoaderManager != null) {
				if (mNewsFragment != null) {
					// The refresh button goes into its loading state here. onLoadFinished turns it
					// off when the load finishes.
					mNewsFragment.setRefreshActionButtonState(true);
				}

				// An existing loader is restarted rather than passed to initLoader, because
				// initLoader with an existing id reuses that loader and can redeliver its old
				// result instead of fetching.
				Loader<JSONObject> loader = mLoaderManager.getLoader(LOADER_ID);

				if (loader == null) {
					mLoaderManager.initLoader(LOADER_ID, null, this);
				} else {
					mLoaderManager.restartLoader(LOADER_ID, null, this);
				}

			}
		} else {
			Custom.toast(mActivity, this.getResources().getString(R.string.string_error_internet), Gravity.CENTER, 0, 0);
		}

	}

	/**
	 * The "lifestyle" value may be an array of objects or a single object. For example,
	 * [{…},{…},5] yields two Articles, because optJSONObject returns null for the number. A lone
	 * {…} yields a list of one. An absent key, or one of another type, changes nothing. An empty
	 * array clears the list and the holder, leaving the section blank.
	 */
	private void setLifestyleNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		// optJSONArray returns null when the key is missing or its value is not an array, which
		// sends control to the single-object branch.
		JSONArray result = content.optJSONArray("lifestyle");

		if (result != null) {
			shouldPopulate = true;
			if (mLifestyleArticles != null && mLifestyleArticles.size() > 0) {
				mLifestyleArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mLifestyleArticles != null) {
						mLifestyleArticles.add(new Article(obj));
					}
				}
			}

		} else {

			// This is reached only when the value is not an array; optJSONObject also returns null
			// for strings, numbers and a missing key.
			JSONObject obj = content.optJSONObject("lifestyle");

			if (obj != null) {
				shouldPopulate = true;

				if (mLifestyleArticles != null) {
					if (mLifestyleArticles.size() > 0) {
						mLifestyleArticles.clear();
					}

					mLifestyleArticles.add(new Article(obj));

				}
			}

		}

		// The holder is cleared only when new data was parsed, so a failed or missing key never
		// blanks the section.
		if (shouldPopulate) {

			if (mNewsLifestyleContentHolder != null && mNewsLifestyleContentHolder.getChildCount() > 0) {
				mNewsLifestyleContentHolder.removeAllViews();
			}

			// Both layouts append to the holder just emptied, so each redraw replaces the
			// section's views rather than adding to them.
			if (isLargeScreen) {
				setLargeScreenContent(mLifestyleArticles, mNewsLifestyleContentHolder);
			} else {
				setSmallScreenContent(mLifestyleArticles, mNewsLifestyleContentHolder);
			}

		}

	}

	/**
	 * Follows the same steps as the lifestyle method, using the "africa" key, mAfricaArticles and
	 * its holder.
	 */
	private void setAfricaNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("africa");

		if (result != null) {
			shouldPopulate = true;
			if (mAfricaArticles != null && mAfricaArticles.size() > 0) {
				mAfricaArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mAfricaArticles != null) {
						mAfricaArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("africa");

			if (obj != null) {
				shouldPopulate = true;

				if (mAfricaArticles != null) {
					if (mAfricaArticles.size() > 0) {
						mAfricaArticles.clear();
					}

					mAfricaArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsAfricaContentHolder != null && mNewsAfricaContentHolder.getChildCount() > 0) {
				mNewsAfricaContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mAfricaArticles, mNewsAfricaContentHolder);
			} else {
				setSmallScreenContent(mAfricaArticles, mNewsAfricaContentHolder);
			}

		}

	}

	/**
	 * Same array-or-object parse under "asia"; for example, an "asia" value of {} produces one
	 * Article built from the empty object.
	 */
	private void setAsiaNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("asia");

		if (result != null) {
			shouldPopulate = true;
			if (mAsiaArticles != null && mAsiaArticles.size() > 0) {
				mAsiaArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mAsiaArticles != null) {
						mAsiaArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("asia");

			if (obj != null) {
				shouldPopulate = true;

				if (mAsiaArticles != null) {
					if (mAsiaArticles.size() > 0) {
						mAsiaArticles.clear();
					}

					mAsiaArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsAsiaContentHolder != null && mNewsAsiaContentHolder.getChildCount() > 0) {
				mNewsAsiaContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mAsiaArticles, mNewsAsiaContentHolder);
			} else {
				setSmallScreenContent(mAsiaArticles, mNewsAsiaContentHolder);
			}

		}

	}

	/**
	 * Same parse and redraw under the "europe" key into mEuropeArticles and the Europe holder.
	 */
	private void setEuropeNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("europe");

		if (result != null) {
			shouldPopulate = true;
			if (mEuropeArticles != null && mEuropeArticles.size() > 0) {
				mEuropeArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mEuropeArticles != null) {
						mEuropeArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("europe");

			if (obj != null) {
				shouldPopulate = true;

				if (mEuropeArticles != null) {
					if (mEuropeArticles.size() > 0) {
						mEuropeArticles.clear();
					}

					mEuropeArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsEuropeContentHolder != null && mNewsEuropeContentHolder.getChildCount() > 0) {
				mNewsEuropeContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mEuropeArticles, mNewsEuropeContentHolder);
			} else {
				setSmallScreenContent(mEuropeArticles, mNewsEuropeContentHolder);
			}

		}

	}

	/**
	 * Uses the "north_america" key; the same key is read twice, first as an array and then as an
	 * object.
	 */
	private void setNorthAmericaNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("north_america");

		if (result != null) {
			shouldPopulate = true;
			if (mNorthAmericaArticles != null && mNorthAmericaArticles.size() > 0) {
				mNorthAmericaArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mNorthAmericaArticles != null) {
						mNorthAmericaArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("north_america");

			if (obj != null) {
				shouldPopulate = true;

				if (mNorthAmericaArticles != null) {
					if (mNorthAmericaArticles.size() > 0) {
						mNorthAmericaArticles.clear();
					}

					mNorthAmericaArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsNorthAmericaContentHolder != null && mNewsNorthAmericaContentHolder.getChildCount() > 0) {
				mNewsNorthAmericaContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mNorthAmericaArticles, mNewsNorthAmericaContentHolder);
			} else {
				setSmallScreenContent(mNorthAmericaArticles, mNewsNorthAmericaContentHolder);
			}

		}

	}

	/**
	 * Uses the "south_america" key with the same array-or-object handling and redraw.
	 */
	private void setSouthAmericaNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("south_america");

		if (result != null) {
			shouldPopulate = true;
			if (mSouthAmericaArticles != null && mSouthAmericaArticles.size() > 0) {
				mSouthAmericaArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mSouthAmericaArticles != null) {
						mSouthAmericaArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("south_america");

			if (obj != null) {
				shouldPopulate = true;

				if (mSouthAmericaArticles != null) {
					if (mSouthAmericaArticles.size() > 0) {
						mSouthAmericaArticles.clear();
					}

					mSouthAmericaArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsSouthAmericaContentHolder != null && mNewsSouthAmericaContentHolder.getChildCount() > 0) {
				mNewsSouthAmericaContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mSouthAmericaArticles, mNewsSouthAmericaContentHolder);
			} else {
				setSmallScreenContent(mSouthAmericaArticles, mNewsSouthAmericaContentHolder);
			}

		}

	}

	/**
	 * Same steps for "sports"; an array of three objects followed by null gives three Articles,
	 * because the null element is skipped.
	 */
	private void setSportsNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("sports");

		if (result != null) {
			shouldPopulate = true;
			if (mSportsArticles != null && mSportsArticles.size() > 0) {
				mSportsArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mSportsArticles != null) {
						mSportsArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("sports");

			if (obj != null) {
				shouldPopulate = true;

				if (mSportsArticles != null) {
					if (mSportsArticles.size() > 0) {
						mSportsArticles.clear();
					}

					mSportsArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsSportsContentHolder != null && mNewsSportsContentHolder.getChildCount() > 0) {
				mNewsSportsContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mSportsArticles, mNewsSportsContentHolder);
			} else {
				setSmallScreenContent(mSportsArticles, mNewsSportsContentHolder);
			}

		}

	}

	/**
	 * Same steps for the "business" key, its list and its holder.
	 */
	private void setBusinessNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("business");

		if (result != null) {
			shouldPopulate = true;
			if (mBusinessArticles != null && mBusinessArticles.size() > 0) {
				mBusinessArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mBusinessArticles != null) {
						mBusinessArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("business");

			if (obj != null) {
				shouldPopulate = true;

				if (mBusinessArticles != null) {
					if (mBusinessArticles.size() > 0) {
						mBusinessArticles.clear();
					}

					mBusinessArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsBusinessContentHolder != null && mNewsBusinessContentHolder.getChildCount() > 0) {
				mNewsBusinessContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mBusinessArticles, mNewsBusinessContentHolder);
			} else {
				setSmallScreenContent(mBusinessArticles, mNewsBusinessContentHolder);
			}

		}

	}

	/**
	 * Same steps for the "health" key, its list and its holder.
	 */
	private void setHealthNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("health");

		if (result != null) {
			shouldPopulate = true;
			if (mHealthArticles != null && mHealthArticles.size() > 0) {
				mHealthArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mHealthArticles != null) {
						mHealthArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("health");

			if (obj != null) {
				shouldPopulate = true;

				if (mHealthArticles != null) {
					if (mHealthArticles.size() > 0) {
						mHealthArticles.clear();
					}

					mHealthArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsHealthContentHolder != null && mNewsHealthContentHolder.getChildCount() > 0) {
				mNewsHealthContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mHealthArticles, mNewsHealthContentHolder);
			} else {
				setSmallScreenContent(mHealthArticles, mNewsHealthContentHolder);
			}

		}

	}

	/**
	 * Same steps for the "tech" key; a "tech" value that is a string is neither an array nor an
	 * object, so the section is left untouched.
	 */
	private void setTechNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("tech");

		if (result != null) {
			shouldPopulate = true;
			if (mTechArticles != null && mTechArticles.size() > 0) {
				mTechArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mTechArticles != null) {
						mTechArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("tech");

			if (obj != null) {
				shouldPopulate = true;

				if (mTechArticles != null) {
					if (mTechArticles.size() > 0) {
						mTechArticles.clear();
					}

					mTechArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsTechContentHolder != null && mNewsTechContentHolder.getChildCount() > 0) {
				mNewsTechContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mTechArticles, mNewsTechContentHolder);
			} else {
				setSmallScreenContent(mTechArticles, mNewsTechContentHolder);
			}

		}

	}

	/**
	 * Same steps for the "entertainment" key, its list and its holder.
	 */
	private void setEntertainmentNewsContent(JSONObject content) {

		boolean shouldPopulate = false;

		JSONArray result = content.optJSONArray("entertainment");

		if (result != null) {
			shouldPopulate = true;
			if (mEntertainmentArticles != null && mEntertainmentArticles.size() > 0) {
				mEntertainmentArticles.clear();
			}

			for (int i = 0; i < result.length(); i++) {

				JSONObject obj = result.optJSONObject(i);

				if (obj != null) {
					if (mEntertainmentArticles != null) {
						mEntertainmentArticles.add(new Article(obj));
					}
				}
			}

		} else {

			JSONObject obj = content.optJSONObject("entertainment");

			if (obj != null) {
				shouldPopulate = true;

				if (mEntertainmentArticles != null) {
					if (mEntertainmentArticles.size() > 0) {
						mEntertainmentArticles.clear();
					}

					mEntertainmentArticles.add(new Article(obj));

				}
			}

		}

		if (shouldPopulate) {

			if (mNewsEntertainmentContentHolder != null && mNewsEntertainmentContentHolder.getChildCount() > 0) {
				mNewsEntertainmentContentHolder.removeAllViews();
			}

			if (isLargeScreen) {
				setLargeScreenContent(mEntertainmentArticles, mNewsEntertainmentContentHolder);
			} else {
				setSmallScreenContent(mEntertainmentArticles, mNewsEntertainmentContentHolder);
			}

		}

	}

	/**
	 * Builds one RelativeLayout holding at most five image tiles with overlaid headlines. Tile i
	 * gets id i+1, and the RelativeLayout rules of later tiles refer to those ids. Ids only need
	 * to be unique within this one layout, and each section builds its own.
	 */
	private void setLargeScreenContent(final ArrayList<Article> articles, final ViewGroup container) {

		if (articles != null && articles.size() > 0) {

			LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
			lsMainLayout.setLayoutParams(mainLayoutParams);
			// Leaves 100dp of padding on the left and right of the tile group.
			lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0, Convert.dpToPixel(mActivity, 100), 0);

			// Caps the tiles at five. A list of eight articles shows the first five, but a tap
			// still passes the full list of eight.
			for (int i = 0; i < Math.min(articles.size(), 5); i++) {

				final Article article = articles.get(i);

				final FrameLayout innerLayout = new FrameLayout(mActivity);

				FrameLayout.LayoutParams tvLayoutHolderParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

				LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
				tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
				tvLayoutHolder.setGravity(Gravity.BOTTOM);

				// Default size for tiles 1 to 4: wrap-content width and 130dp height. Tile 0
				// replaces these params with its own.
				RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) Convert.dipToPixels(130, mActivity));

				ImageView imageView = new ImageView(mActivity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				TextView textView = new TextView(mActivity);

				switch (i) {
					// Tile 0 is the large lead tile. In portrait it is 600 by 360dp with 20dp
					// below it, so the grid sits underneath. In landscape it is 500 by 280dp with
					// 20dp to its right and below, so the grid sits beside it.
					case 0:
						textView.setHeight((int) Convert.dipToPixels(50, mActivity));

						if (mIsPortrait) {

							textView.setWidth((int) Convert.dipToPixels(600, mActivity));

							innerLayoutParam = new RelativeLayout.LayoutParams((int) Convert.dipToPixels(600, mActivity), (int) Convert.dipToPixels(360, mActivity));

							innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));

						} else {
							textView.setWidth((int) Convert.dipToPixels(500, mActivity));

							innerLayoutParam = new RelativeLayout.LayoutParams((int) Convert.dipToPixels(500, mActivity), (int) Convert.dipToPixels(280, mActivity));

							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));

						}
						// The id is set before the later tiles' rules are resolved at layout time;
						// those rules name ids 1 to 4.
						innerLayout.setId(i + 1);
						innerLayout.setLayoutParams(innerLayoutParam);

						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 250));

						break;
					// Tile 1 starts the smaller grid. In portrait it goes below tile 0 with a 38dp
					// right gap; in landscape it goes to the right of tile 0.
					case 1:
						imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280, mActivity));
						textView.setHeight((int) Convert.dipToPixels(50, mActivity));

						if (mIsPortrait) {
							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38, mActivity), (int) Convert.dipToPixels(20, mActivity));

							innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
						} else {
							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));

							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
						}
						innerLayout.setId(i + 1);
						innerLayout.setLayoutParams(innerLayoutParam);

						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));
						break;
					// Tile 2 sits right of tile 1 (id 2). In portrait it is also below tile 0,
					// which completes the first grid row.
					case 2:
						imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280, mActivity));
						textView.setHeight((int) Convert.dipToPixels(50, mActivity));

						innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));

						if (mIsPortrait) {

							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
						} else {

							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
						}
						innerLayout.setId(i + 1);
						innerLayout.setLayoutParams(innerLayoutParam);

						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));
						break;
					// Tile 3 starts the second grid row. In portrait it goes below tile 1 (id 2);
					// in landscape it goes right of tile 0 and below tile 1.
					case 3:
						imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280, mActivity));
						textView.setHeight((int) Convert.dipToPixels(50, mActivity));

						if (mIsPortrait) {
							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38, mActivity), (int) Convert.dipToPixels(20, mActivity));

							innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
						} else {
							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));
							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
						}
						innerLayout.setId(i + 1);
						innerLayout.setLayoutParams(innerLayoutParam);

						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));
						break;
					// Tile 4 goes right of tile 3 (id 4) and below tile 2 (id 3), which completes
					// the two-by-two grid beside or under tile 0.
					case 4:
						imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280, mActivity));
						textView.setHeight((int) Convert.dipToPixels(50, mActivity));

						innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));

						if (mIsPortrait) {
							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
						} else {
							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
						}
						innerLayout.setId(i + 1);
						innerLayout.setLayoutParams(innerLayoutParam);

						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));
						break;
				}

				// The tapped position is the tile id minus one, which equals the loop index; for
				// example, the third tile has id 3 and opens position 2.
				innerLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle extras = new Bundle();

						if (container != null) {
							extras.putInt("position", innerLayout.getId() - 1);
						}

						extras.putParcelableArrayList("articles", articles);

						Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);

						intent.putExtras(extras);

						mActivity.startActivity(intent);
					}
				});
				// Headlines are parsed as HTML, limited to two lines with a trailing ellipsis, and
				// drawn in white 22sp text over an R.color.trans_black background.
				textView.setBackgroundColor(getResources().getColor(R.color.trans_black));
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setMaxLines(2);
				textView.setPadding((int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity));
				textView.setText(Html.fromHtml(article.getHeadline()));
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setTextSize(22);

				// The text holder fills the frame with bottom gravity, so the headline sits over
				// the image's lower edge. The image is added first because a FrameLayout draws
				// later children on top.
				tvLayoutHolder.addView(textView);

				innerLayout.addView(imageView);
				innerLayout.addView(tvLayoutHolder);

				lsMainLayout.addView(innerLayout);

			}

			// Each section's container gets a single child holding all of its tiles.
			container.addView(lsMainLayout);

		}

	}

	/**
	 * Adds one horizontal row per article with no cap. The lint suppression covers setBackground,
	 * which is only reached behind the API checks.
	 */
	@SuppressLint("NewApi")
    private void setSmallScreenContent(final ArrayList<Article> articles, final ViewGroup container) {

		if (articles != null && articles.size() > 0) {

			for (int i = 0; i < articles.size(); i++) {

				final Article article = articles.get(i);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);

				LinearLayout view = new LinearLayout(mActivity);

				// The background call depends on the API level: Lollipop and later use getDrawable
				// with a null theme, Jelly Bean uses setBackground, and older releases use
				// setBackgroundResource, since setBackground does not exist before Jelly Bean.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
				} else {
					view.setBackgroundResource(R.drawable.selector_bg_white);
				}

				view.setLayoutParams(lp);
				view.setOrientation(LinearLayout.HORIZONTAL);

				// The position is the row's index in the container. The holder is emptied before
				// populating and rows are added in list order, so the index equals the article's
				// list index; the third row opens articles.get(2).
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle extras = new Bundle();

						if (container != null) {
							extras.putInt("position", container.indexOfChild(v));
						}

						extras.putParcelableArrayList("articles", articles);

						Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);

						intent.putExtras(extras);

						mActivity.startActivity(intent);
					}
				});

				// Each row has 16dp padding on all sides, a 100 by 50dp image with a 10dp gap
				// after it, and a 280 by 50dp two-line headline.
				view.setPadding((int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity));

				float imgWidthSize = Convert.dpToPixel(mActivity, 100);
				float imgHeightSize = Convert.dpToPixel(mActivity, 50);

				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) imgWidthSize, (int) imgHeightSize);
				imgParams.setMargins(0, 0, Convert.dpToPixel(mActivity, 10), 0);

				ImageView imageView = new ImageView(mActivity);
				imageView.setLayoutParams(imgParams);

				TextView textView = new TextView(mActivity);
				textView.setWidth((int) Convert.dipToPixels(280, mActivity));
				textView.setHeight((int) Convert.dipToPixels(50, mActivity));
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setMaxLines(2);
				textView.setText(Html.fromHtml(article.getHeadline()));
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setTextSize(16);

				view.addView(imageView);
				view.addView(textView);

				// A row is attached only when a container was given, but the image request below
				// is made either way.
				if (container != null) {
					container.addView(view);
				}

				// The image request is made after the row is attached, for the ImageView just
				// created.
				imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, imgWidthSize));

			}

		}
	}

	/**
	 * Created with the fragment and handed to the parent in setUserVisibleHint; a refresh press
	 * re-runs startLoading, with the same online and loader checks.
	 */
	private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {

		@Override
		public void onLoaderPress() {
			startLoading();
		}

	};
}
