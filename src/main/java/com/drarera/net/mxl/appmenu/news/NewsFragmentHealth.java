/*
 * Shows the health news category as a page: a loader fetches today's and yesterday's articles, and
 * an AsyncTask pages in older ones ten at a time as the user scrolls to the bottom. onLoadFinished
 * renders the today and yesterday sections from the loader's JSON and then asks for the first past
 * page, so the two fetches run in that order. The shared offset counts the article entries parsed
 * so far and is sent as the start index of the next past page; past paging stops once it reaches
 * 29. Large screens lay today and yesterday out as a five-tile mosaic that depends on orientation
 * and show past articles in a grid, while other screens use one row per article. The parent
 * NewsFragment's refresh button is switched on and off around the fetches, and its press restarts
 * the loader.
 */
package com.drarera.net.mxl.appmenu.news;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLScrollView;
import com.drarera.net.mxl.adapters.NewsGridViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.extend.view.ExpandableHeightGridView;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.utils.Convert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the main fetch through the loader callbacks and scroll events for paging; onAttach
 * casts the host to AppCompatActivity, so it must be hosted by one.
 */
public class NewsFragmentHealth extends Fragment implements
		LoaderManager.LoaderCallbacks<JSONObject>, XLScrollView.ScrollViewListener {

	/**
	 * Id of the main fetch in the activity's loader manager; startLoading checks it to choose
	 * between init and restart.
	 */
	private static final int LOADER_ID = 2900;
	private NewsFragment myParentFragment;
	private AppCompatActivity mActivity;
	private ActionBar mActionBar;
	private boolean isLargeScreen = false;
	/**
	 * mPastArticles is also the list behind the grid adapter, so new past articles are appended to
	 * it rather than replacing it.
	 */
	private ArrayList<Article> mPastArticles, mTodayArticles, mYesterdayArticles;
	private LinearLayout mNewsContentHolder, mNewsPastContentHolder,
			mNewsYesterdayContentHolder, mNewsTodayArticleHolder,
			mNewsYesterdayArticleHolder, mNewsBottomLoaderHolder,
			mNewsPastArticleSmallHolder;
	private ExpandableHeightGridView mNewsPastArticleHolder;
	private ImageDownLoader imageDownLoader;
	private HitsTracker mHitsTracker;
	private String[] mCategory;
	/**
	 * Last non-null main result, kept so onConfigurationChanged can rebuild the
	 * orientation-dependent tiles without fetching again.
	 */
	private JSONObject mResult;
	private NewsGridViewAdapter mGridViewAdapter;
	private LoaderManager mLoaderManager;
	private MainActionBarActivity mGrandParentActivity;
	private View mRootView;
	private boolean mIsPortrait = false;
	/**
	 * Stops a second past-news task from starting while one runs; the task sets and clears it in
	 * its UI-thread pre and post steps.
	 */
	private Boolean isLoading = false;
	/**
	 * Number of article entries parsed from today, yesterday and past data, used as the start
	 * index of the next past page. Example: 5 today plus 4 yesterday gives 9, one full past page
	 * of 10 gives 19, another gives 29, and then loadPastNews fetches no more.
	 */
	private int offset = 0;
	/**
	 * These two counts hold the sizes of the last today and yesterday arrays; a reload subtracts
	 * them from offset before adding the new sizes, so those sections are never counted twice.
	 */
	private int mTodayCount = 0;
	private int mYesterdayCount = 0;
	private XLScrollView mScroll;

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle arg1) {
		// One request fetches the whole category; any exception is swallowed and reaches
		// onLoadFinished as a null result.
		AsyncTaskLoader<JSONObject> mLoader = new AsyncTaskLoader<JSONObject>(
				mActivity) {
			@Override
			public JSONObject loadInBackground() {
				JSONObject mResultObject = null;
				try {
					HttpRequest mRequest = new HttpRequest(mActivity);
					mResultObject = mRequest.getNews("health");
				} catch (Exception e) {
				}
				return mResultObject;
			}
		};
		// An AsyncTaskLoader does not start work on its own unless onStartLoading is overridden,
		// so the load is started here as soon as the loader is created.
		mLoader.forceLoad();
		return mLoader;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
		// Must check the result is not null and the fragment is added to
		// activity
		if (isAdded()) {
			// The refresh state is turned off here, but loadPastNews below turns it back on
			// whenever another past page may still be fetched.
			if (myParentFragment != null)
				myParentFragment.setRefreshActionButtonState(false);

			if (object != null) {
				mResult = object;
				// Parent Container visibility
				if (mNewsContentHolder.getVisibility() != View.VISIBLE)
					mNewsContentHolder.setVisibility(View.VISIBLE);

				setTodayNewsContent(mResult);
				setYesterdayNewsContent(mResult);
			}

			// Runs even when the main fetch failed, so past pages still load; by now offset
			// already includes the today and yesterday entries.
			loadPastNews();

		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> arg0) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// mIsPortrait picks which tile layout setLargeScreenContent builds.
		mIsPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

		// Only large screens rebuild, because only the tile mosaic depends on orientation. The
		// rebuild parses mResult again and leaves offset as it was, since each section subtracts
		// its old count before adding it back. Example: today 5 and offset 19 gives 14, then 19
		// again.
		if (isLargeScreen) {
			if (mNewsTodayArticleHolder != null) {
				mNewsTodayArticleHolder.removeAllViews();
				setTodayNewsContent(mResult);
			}

			if (mNewsYesterdayArticleHolder != null) {
				mNewsYesterdayArticleHolder.removeAllViews();
				setYesterdayNewsContent(mResult);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate relies on this cast for the action bar, the loader manager and the image
		// loader's context.
		mActivity = (AppCompatActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity Components
		setHasOptionsMenu(false);
		// The instance, with its article lists, offset and mResult, is kept when the activity is
		// recreated instead of being rebuilt from scratch.
		setRetainInstance(true);

		mActionBar = mActivity.getSupportActionBar();

		mHitsTracker = new HitsTracker(mActivity);
		mPastArticles = new ArrayList<>();
		mTodayArticles = new ArrayList<>();
		mYesterdayArticles = new ArrayList<>();
		// The activity's loader manager, not the fragment's, so LOADER_ID is registered at
		// activity scope.
		mLoaderManager = mActivity.getSupportLoaderManager();
		mCategory = getResources().getStringArray(R.array.array_news_category);

		// Get Grand Parent Activity
		if (mActivity instanceof MainActionBarActivity) {
			mGrandParentActivity = (MainActionBarActivity) mActivity;
			if (mGrandParentActivity.mFragmentContent != null
				&& mGrandParentActivity.mFragmentContent instanceof NewsFragment)
				myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
		}

		// The adapter wraps the same list that setPastNewsContent appends to, so notifying it is
		// enough to show new past articles.
		mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);

		imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A failed inflate is swallowed and null is returned, so initViews never runs and every
		// view field stays null.
		try {
			mRootView = inflater.inflate(R.layout.news_category, container,
					false);
			initViews();
		} catch (InflateException e) {
		}

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActionBar = mActivity.getSupportActionBar();
		// The pager marks its page visible before adding it; the page loads once it is created.
		if (getUserVisibleHint())
			setUserVisibleHint(true);

		// Get the screen orientation
		mIsPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// isAdded filters out calls the pager makes before this page is attached;
		// onActivityCreated replays them. Each call while visible restarts the main loader and
		// reports a hit.
		if (isVisibleToUser && isAdded()) {
			// Entry 8 of the category array serves both as the action bar title and as the tracked
			// page name.
			mActionBar.setTitle(mCategory[8]);

			// Set new Loader Listener
			if (myParentFragment != null)
				myParentFragment.setLoaderListener(mNewsLoaderListener);

			startLoading();

			if (mHitsTracker != null) {
				mHitsTracker.send("/News/" + mCategory[8]);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Fields are dropped here rather than in onDestroyView because the retained instance keeps
		// using them while its view is recreated.
		cleanUp();
	}

	/**
	 * Drops references to the activity, views and data once the fragment is destroyed, so they
	 * are not held after it is gone.
	 */
	private void cleanUp() {
		mActionBar = null;
		mActivity = null;
		mPastArticles = null;
		mTodayArticles = null;
		mYesterdayArticles = null;
		mNewsPastArticleHolder = null;
		mHitsTracker = null;
		imageDownLoader = null;
		mResult = null;
		mNewsContentHolder = null;
		mNewsPastContentHolder = null;
		mNewsTodayArticleHolder = null;
		mNewsYesterdayContentHolder = null;
		mNewsYesterdayArticleHolder = null;
		mNewsBottomLoaderHolder = null;
		mNewsPastArticleSmallHolder = null;
		mLoaderManager = null;
		mGrandParentActivity = null;
		myParentFragment = null;
		mGridViewAdapter = null;
		mCategory = null;
		mRootView = null;
		mScroll = null;
		mNewsLoaderListener = null;
	}

	/**
	 * Binds the view fields from mRootView. The id newsPreviousArticleHolder is cast to a grid
	 * when is_large_screen is set and to a LinearLayout otherwise, so the layout used must match
	 * that flag.
	 */
	private void initViews() {
		isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);

		if (mRootView != null) {
			mNewsContentHolder = (LinearLayout) mRootView
					.findViewById(R.id.newsContentHolder);
			mNewsTodayArticleHolder = (LinearLayout) mRootView
					.findViewById(R.id.newsTodayArticleHolder);
			mNewsYesterdayContentHolder = (LinearLayout) mRootView
					.findViewById(R.id.newsYesterdayContentHolder);
			mNewsYesterdayArticleHolder = (LinearLayout) mRootView
					.findViewById(R.id.newsYesterdayArticleHolder);
			mNewsBottomLoaderHolder = (LinearLayout) mRootView
					.findViewById(R.id.newsLoaderHolder);
			mScroll = (XLScrollView) mRootView.findViewById(R.id.catScroller);
			mScroll.setScrollViewListener(this);

			if (!isLargeScreen) {
				mNewsPastContentHolder = (LinearLayout) mRootView
						.findViewById(R.id.newsPreviousContentHolder);
				mNewsPastArticleSmallHolder = (LinearLayout) mRootView
						.findViewById(R.id.newsPreviousArticleHolder);
			} else {
				mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView
						.findViewById(R.id.newsPreviousArticleHolder);
				mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
				mNewsPastArticleHolder.setExpanded(true);
				// Grid clicks open the article screen with the clicked index, the current title
				// and the whole past list.
				mNewsPastArticleHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle mBundle = new Bundle();
						mBundle.putInt("position", position);
						mBundle.putString("title",
								String.valueOf(mActionBar.getTitle()));
						mBundle.putParcelableArrayList("articles",
								mPastArticles);

						Intent mIntent = new Intent(mActivity,
								NewsArticleActionBarActivity.class);
						mIntent.putExtras(mBundle);
						mActivity.startActivity(mIntent);
					}
				});

			}
		}
	}

	/**
	 * Starts the next past page while offset is at most 28. The progress row and the refresh state
	 * are switched on even if a task is already running; that task's completion switches them off
	 * again.
	 */
	private void loadPastNews() {
		// Example: offset 28 passes because 29 < 30, and offset 29 does not.
		if (offset + 1 < 30) {
			if (myParentFragment != null)
				myParentFragment.setRefreshActionButtonState(true);

			setBottomProgress(true);

			// Without this check, scroll events arriving during a fetch would request the same
			// offset again.
			if (!isLoading)
				new load().execute();
		}
	}

	private void setBottomProgress(boolean set) {
		if (mNewsBottomLoaderHolder != null)
			mNewsBottomLoaderHolder.setVisibility(set ? View.VISIBLE
					: View.GONE);
	}

	/**
	 * Fetches one past page of 10 articles starting at offset. A failed request yields null, which
	 * setPastNewsContent treats as no data and only hides the progress row.
	 */
	private class load extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			// Set on the UI thread before doInBackground starts, so a later scroll event already
			// sees a task in flight.
			isLoading = true;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject mResultObject = null;
			try {
				HttpRequest mRequest = new HttpRequest(mActivity);
				mResultObject = mRequest.getNews("health", offset, 10);
			} catch (Exception e) {
			}
			return mResultObject;
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			// Check if fragment is added to Activity
			isLoading = false;
			if (myParentFragment != null)
				myParentFragment.setRefreshActionButtonState(false);
			if (isAdded()) {
				setPastNewsContent(object);
			}
		}
	}

	/**
	 * Appends past articles from the health category's past key, which may be an array or a single
	 * object. offset counts every array slot, including ones that are not objects, so the next
	 * page starts after all of them.
	 */
	private void setPastNewsContent(JSONObject content) {
		if (content != null) {
			boolean shouldPopulate = false;
			JSONObject category = content.optJSONObject("health");
			if (category != null) {
				JSONArray objs = category.optJSONArray("past");
				if (objs != null) {
					shouldPopulate = true;
					for (int i = 0; i < objs.length(); i++) {
						JSONObject o = objs.optJSONObject(i);
						if (o != null && mPastArticles != null) {
							mPastArticles.add(new Article(o));
						}
						offset++;
					}
				} else {
					JSONObject obj = category.optJSONObject("past");
					if (obj != null) {
						shouldPopulate = true;
						if (mPastArticles != null) {
							mPastArticles.add(new Article(obj));
						}
						offset++;
					}
				}
			}

			// Large screens only notify the grid, whose adapter shares mPastArticles. Small
			// screens clear the holder and rebuild a row for every past article, which keeps each
			// row's child index equal to its list index.
			if (shouldPopulate) {
				if (isLargeScreen) {
					mGridViewAdapter.notifyDataSetChanged();
				} else {

					if (mNewsPastContentHolder != null)
						mNewsPastContentHolder.setVisibility(View.VISIBLE);

					if (mNewsPastArticleSmallHolder != null
							&& mNewsPastArticleSmallHolder.getChildCount() > 0)
						mNewsPastArticleSmallHolder.removeAllViews();
					setSmallScreenContent(mPastArticles,
							mNewsPastArticleSmallHolder);
				}
			} else {
				// With no past data, the small-screen past section is hidden only if earlier pages
				// left nothing in it.
				if (!isLargeScreen
						&& mNewsPastArticleSmallHolder.getChildCount() <= 0)
					mNewsPastContentHolder.setVisibility(View.GONE);
			}
		}

		// Also runs for null content, so a failed page still hides the progress row.
		setBottomProgress(false);
	}

	/**
	 * Replaces today's articles from the health category's today key, accepting an array or a
	 * single object, and redraws the today holder; only the array form changes offset and
	 * mTodayCount.
	 */
	private void setTodayNewsContent(JSONObject content) {
		if (content != null) {
			boolean shouldPopulate = false;
			JSONObject category = content.optJSONObject("health");
			if (category != null) {
				JSONArray objs = category.optJSONArray("today");
				if (objs != null) {
					shouldPopulate = true;
					if (mTodayArticles != null && mTodayArticles.size() > 0)
						mTodayArticles.clear();
					// Example: offset 19 with 5 old and 6 new today entries becomes 14 here and 20
					// after the loop.
					offset -= mTodayCount;
					mTodayCount = objs.length();
					for (int i = 0; i < objs.length(); i++) {
						JSONObject o = objs.optJSONObject(i);
						if (o != null && mTodayArticles != null) {
							mTodayArticles.add(new Article(o));
						}
						offset++;
					}
				} else {
					JSONObject obj = category.optJSONObject("today");
					if (obj != null) {
						shouldPopulate = true;
						if (mTodayArticles != null) {
							if (mTodayArticles.size() > 0)
								mTodayArticles.clear();
							mTodayArticles.add(new Article(obj));
						}
					}
				}
			}

			// The holder is cleared first because both renderers only append views.
			if (shouldPopulate) {
				if (mNewsTodayArticleHolder != null
						&& mNewsTodayArticleHolder.getChildCount() > 0)
					mNewsTodayArticleHolder.removeAllViews();
				if (isLargeScreen) {
					setLargeScreenContent(mTodayArticles,
							mNewsTodayArticleHolder);
				} else {
					setSmallScreenContent(mTodayArticles,
							mNewsTodayArticleHolder);
				}
			}
		}
	}

	/**
	 * Handles the yesterday key the same way as setTodayNewsContent, and also shows the yesterday
	 * section, hiding it when no data came and nothing is displayed.
	 */
	private void setYesterdayNewsContent(JSONObject content) {
		if (content != null) {
			boolean shouldPopulate = false;
			JSONObject category = content.optJSONObject("health");
			if (category != null) {
				JSONArray objs = category.optJSONArray("yesterday");
				if (objs != null) {
					shouldPopulate = true;
					if (mYesterdayArticles != null
							&& mYesterdayArticles.size() > 0)
						mYesterdayArticles.clear();
					offset -= mYesterdayCount;
					mYesterdayCount = objs.length();
					for (int i = 0; i < objs.length(); i++) {
						JSONObject o = objs.optJSONObject(i);
						if (o != null && mYesterdayArticles != null) {
							mYesterdayArticles.add(new Article(o));
						}
						offset++;
					}
				} else {
					JSONObject obj = category.optJSONObject("yesterday");
					if (obj != null) {
						shouldPopulate = true;
						if (mYesterdayArticles != null) {
							if (mYesterdayArticles.size() > 0)
								mYesterdayArticles.clear();
							mYesterdayArticles.add(new Article(obj));
						}
					}
				}
			}

			if (shouldPopulate) {
				if (mNewsYesterdayContentHolder != null)
					mNewsYesterdayContentHolder.setVisibility(View.VISIBLE);
				if (mNewsYesterdayArticleHolder != null
						&& mNewsYesterdayArticleHolder.getChildCount() > 0)
					mNewsYesterdayArticleHolder.removeAllViews();
				if (isLargeScreen) {
					setLargeScreenContent(mYesterdayArticles,
							mNewsYesterdayArticleHolder);
				} else {
					setSmallScreenContent(mYesterdayArticles,
							mNewsYesterdayArticleHolder);
				}
			} else {
				if (mNewsYesterdayArticleHolder.getChildCount() <= 0)
					mNewsYesterdayContentHolder.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * initLoader on first use; after that restartLoader throws away the old loader and fetches
	 * again, so each visit and each refresh press brings fresh data.
	 */
	private void startLoading() {
		if (myParentFragment != null)
			myParentFragment.setRefreshActionButtonState(true);
		if (mLoaderManager != null) {
			Loader<Object> loader = mLoaderManager
					.getLoader(LOADER_ID);
			if (loader == null) {
				mLoaderManager.initLoader(LOADER_ID, null, this);
			} else {
				mLoaderManager.restartLoader(LOADER_ID, null, this);
			}
		}
	}

	/**
	 * Builds tiles for at most the first five articles inside one RelativeLayout padded 100 dp on
	 * both sides. Tile n has id n, which the other tiles name in their RIGHT_OF and BELOW rules
	 * and which the click handler turns back into the list index.
	 */
	private void setLargeScreenContent(final ArrayList<Article> articles,
			final ViewGroup container) {
		if (articles != null && articles.size() > 0) {
			RelativeLayout.LayoutParams innerLayoutParam;
			LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
			lsMainLayout.setLayoutParams(mainLayoutParams);
			lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0,
					Convert.dpToPixel(mActivity, 100), 0);

			// Portrait: tile 1 spans the top at 600x360 dp, tiles 2 and 3 sit side by side below
			// it, and tiles 4 and 5 sit below those. Landscape: tile 1 is 500x280 dp on the left,
			// tiles 2 and 3 follow it on the top row, and tiles 4 and 5 sit beneath them.
			for (int i = 0; i < articles.size() && i < 5; i++) {
				final Article article = articles.get(i);
				final FrameLayout innerLayout = new FrameLayout(mActivity);
				FrameLayout.LayoutParams tvLayoutHolderParams = new FrameLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
				tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
				tvLayoutHolder.setGravity(Gravity.BOTTOM);

				// Default of 130 dp height for tiles 2 to 5; tile 1 replaces it with its own size.
				innerLayoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						(int) Convert.dipToPixels(130, mActivity));

				ImageView imageView = new ImageView(mActivity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				TextView textView = new TextView(mActivity);
				switch (i) {

				// The lead tile's image is requested at 250 dp, while the smaller tiles request
				// 140 dp.
				case 0:
					textView.setHeight((int) Convert
							.dipToPixels(50, mActivity));
					if (mIsPortrait) {
						textView.setWidth((int) Convert.dipToPixels(600,
								mActivity));
						innerLayoutParam = new RelativeLayout.LayoutParams(
								(int) Convert.dipToPixels(600, mActivity),
								(int) Convert.dipToPixels(360, mActivity));
						innerLayoutParam.setMargins(0, 0, 0, (int) Convert
								.dipToPixels(20, mActivity));
					} else {
						textView.setWidth((int) Convert.dipToPixels(500,
								mActivity));
						innerLayoutParam = new RelativeLayout.LayoutParams(
								(int) Convert.dipToPixels(500, mActivity),
								(int) Convert.dipToPixels(280, mActivity));
						innerLayoutParam.setMargins(
								0,
								0,
								(int) Convert.dipToPixels(20, mActivity),
								(int) Convert.dipToPixels(20, mActivity));
					}

					// These ids, 1 to 5, are the anchors that the rules of the other tiles refer
					// to.
					innerLayout.setId(i + 1);

					innerLayout.setLayoutParams(innerLayoutParam);

					imageDownLoader.DisplayImage(article.getArtworkUrl(),
							imageView, Convert.dpToPixel(mActivity, 250));
					break;

				case 1:
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
							(int) Convert.dipToPixels(280, mActivity),
							(int) Convert.dipToPixels(130, mActivity)));
					textView.setWidth((int) Convert.dipToPixels(280, mActivity));
					textView.setHeight((int) Convert
							.dipToPixels(50, mActivity));

					if (mIsPortrait) {
						innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
						innerLayoutParam.setMargins(0, 0,
								(int) Convert.dipToPixels(38, mActivity),
								(int) Convert.dipToPixels(20, mActivity));
					} else {
						innerLayoutParam.setMargins(0, 0,
								(int) Convert.dipToPixels(20, mActivity),
								(int) Convert.dipToPixels(20, mActivity));
						innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
					}

					innerLayout.setId(i + 1);

					innerLayout.setLayoutParams(innerLayoutParam);

					imageDownLoader.DisplayImage(article.getArtworkUrl(),
							imageView, Convert.dpToPixel(mActivity, 140));
					break;

				case 2:
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
							(int) Convert.dipToPixels(280, mActivity),
							(int) Convert.dipToPixels(130, mActivity)));
					textView.setWidth((int) Convert.dipToPixels(280, mActivity));
					textView.setHeight((int) Convert
							.dipToPixels(50, mActivity));

					innerLayoutParam
							.setMargins(0, 0, 0, (int) Convert.dipToPixels(20,
									mActivity));

					if (mIsPortrait) {
						innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
						innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
					} else
						innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);

					innerLayout.setId(i + 1);

					innerLayout.setLayoutParams(innerLayoutParam);

					imageDownLoader.DisplayImage(article.getArtworkUrl(),
							imageView, Convert.dpToPixel(mActivity, 140));

					break;

				case 3:
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
							(int) Convert.dipToPixels(280, mActivity),
							(int) Convert.dipToPixels(130, mActivity)));
					textView.setWidth((int) Convert.dipToPixels(280, mActivity));
					textView.setHeight((int) Convert
							.dipToPixels(50, mActivity));

					if (mIsPortrait) {
						innerLayoutParam.setMargins(0, 0,
								(int) Convert.dipToPixels(38, mActivity),
								(int) Convert.dipToPixels(20, mActivity));
						innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
					} else {
						innerLayoutParam.setMargins(0, 0,
								(int) Convert.dipToPixels(20, mActivity),
								(int) Convert.dipToPixels(20, mActivity));
						innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
						innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
					}

					innerLayout.setId(i + 1);

					innerLayout.setLayoutParams(innerLayoutParam);

					imageDownLoader.DisplayImage(article.getArtworkUrl(),
							imageView, Convert.dpToPixel(mActivity, 140));
					break;

				case 4:
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
							(int) Convert.dipToPixels(280, mActivity),
							(int) Convert.dipToPixels(130, mActivity)));
					textView.setWidth((int) Convert.dipToPixels(280, mActivity));
					textView.setHeight((int) Convert
							.dipToPixels(50, mActivity));

					innerLayoutParam
							.setMargins(0, 0, 0, (int) Convert.dipToPixels(20,
									mActivity));

					if (mIsPortrait) {
						innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
						innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
					} else {
						innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
						innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
					}

					innerLayout.setId(i + 1);

					innerLayout.setLayoutParams(innerLayoutParam);

					imageDownLoader.DisplayImage(article.getArtworkUrl(),
							imageView, Convert.dpToPixel(mActivity, 140));
					break;
				}

				innerLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle mBundle = new Bundle();

						// The tile id minus one is the article's index in the list that is passed
						// along.
						if (container != null)
							mBundle.putInt("position", innerLayout.getId() - 1);

						mBundle.putString("title",
								String.valueOf(mActionBar.getTitle()));
						mBundle.putParcelableArrayList("articles", articles);

						Intent mIntent = new Intent(mActivity,
								NewsArticleActionBarActivity.class);
						mIntent.putExtras(mBundle);
						mActivity.startActivity(mIntent);
					}
				});

				// The headline sits in a bottom-aligned holder laid over the image, on the
				// trans_black background, cut off with an ellipsis after two lines.
				textView.setBackgroundColor(getResources().getColor(
						R.color.trans_black));
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setMaxLines(2);
				textView.setPadding(
						(int) Convert.dipToPixels(5, mActivity),
						(int) Convert.dipToPixels(5, mActivity),
						(int) Convert.dipToPixels(5, mActivity),
						(int) Convert.dipToPixels(5, mActivity));
				textView.setText(Html.fromHtml(article.getHeadline()));
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setTextSize(22f);

				tvLayoutHolder.addView(textView);
				innerLayout.addView(imageView);
				innerLayout.addView(tvLayoutHolder);
				lsMainLayout.addView(innerLayout);
			}

			// The whole mosaic is added to the container as a single child.
			container.addView(lsMainLayout);
		}
	}

	/**
	 * Appends one horizontal row per article, a 100x50 dp thumbnail followed by the headline,
	 * without clearing the container; callers clear it first.
	 */
	private void setSmallScreenContent(final ArrayList<Article> articles,
			final ViewGroup container) {
		if (articles != null && articles.size() > 0) {
			for (int i = 0; i < articles.size(); i++) {
				Article article = articles.get(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				LinearLayout view = new LinearLayout(mActivity);

				// The two-argument getDrawable exists only from Lollipop and setBackground only
				// from Jelly Bean, so older releases fall back to setBackgroundResource.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					view.setBackground(mActivity.getResources().getDrawable(
							R.drawable.selector_bg_white, null));
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(mActivity.getResources().getDrawable(
							R.drawable.selector_bg_white));
				} else {
					view.setBackgroundResource(R.drawable.selector_bg_white);
				}

				view.setLayoutParams(lp);
				view.setOrientation(LinearLayout.HORIZONTAL);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle mBundle = new Bundle();

						// The row's index in the container equals its article index only because
						// callers clear the container, leaving nothing but these rows in it.
						if (container != null)
							mBundle.putInt("position",
									container.indexOfChild(v));

						mBundle.putParcelableArrayList("articles", articles);

						Intent mIntent = new Intent(mActivity,
								NewsArticleActionBarActivity.class);
						mIntent.putExtras(mBundle);
						mActivity.startActivity(mIntent);
					}
				});

				view.setPadding(
						(int) Convert.dipToPixels(16, mActivity),
						(int) Convert.dipToPixels(16, mActivity),
						(int) Convert.dipToPixels(16, mActivity),
						(int) Convert.dipToPixels(16, mActivity));

				float imgWidthSize = Convert.dpToPixel(mActivity, 100);
				float imgHeightSize = Convert.dpToPixel(mActivity, 50);

				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
						(int) imgWidthSize, (int) imgHeightSize);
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
				textView.setTextSize(16f);

				view.addView(imageView);
				view.addView(textView);

				if (container != null)
					container.addView(view);

				// The image request is made after the row is attached, with the thumbnail width as
				// its size.
				imageDownLoader.DisplayImage(article.getArtworkUrl(),
						imageView, Convert.dpToPixel(mActivity, imgWidthSize));
			}
		}
	}

	@Override
	public void onScrollChanged(XLScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Compares the bottom of the scroll view's last child with the bottom of the visible area,
		// and only an exact match starts the next past page. Example: child bottom 2000, height
		// 800 and scrollY 1200 give 0.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
				.getScrollY()));

		if (diff == 0) {
			loadPastNews();
		}
	}

	/**
	 * setUserVisibleHint registers this with the parent, so a refresh press reloads this page.
	 */
	private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {

		@Override
		public void onLoaderPress() {
			startLoading();
		}
	};

}
