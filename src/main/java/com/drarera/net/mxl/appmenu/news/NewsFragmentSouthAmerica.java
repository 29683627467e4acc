/*
 * Shows one news category, fetched with the key "south_america", in three sections: today,
 * yesterday and past. A refresh goes startLoading → onCreateLoader → onLoadFinished, which redraws
 * today and yesterday from one response and then calls loadPastNews. Past articles arrive in
 * batches from the inner load task and are appended, and scrolling to the bottom asks for the next
 * batch. The shared offset counter counts articles from all three sections and is both the cap
 * check and the request start, while isLoading keeps past-news tasks from overlapping. The
 * is_large_screen resource chooses between a five-tile mosaic with a grid for past articles and
 * plain row lists. A tap in any section opens NewsArticleActionBarActivity with that section's
 * article list and the tapped position.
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
 * Receives the first fetch through the loader callbacks and the paging trigger through the scroll
 * view listener, which initViews registers on catScroller.
 */
public class NewsFragmentSouthAmerica extends Fragment implements
		LoaderManager.LoaderCallbacks<JSONObject>, XLScrollView.ScrollViewListener {

	/**
	 * Key for this page's loader in the activity's LoaderManager. startLoading looks it up to
	 * choose between initLoader and restartLoader.
	 */
	private static final int LOADER_ID = 2600;

	/**
	 * Appended to by each past batch. The same list object is handed to mGridViewAdapter in
	 * onCreate, and notifyDataSetChanged is called after additions on large screens.
	 */
	private ArrayList<Article> mPastArticles;
	/**
	 * Cleared and refilled on every successful refresh, so it holds only the latest response's
	 * today entries.
	 */
	private ArrayList<Article> mTodayArticles;
	private ArrayList<Article> mYesterdayArticles;
	private HitsTracker mHitsTracker;
	private ImageDownLoader imageDownLoader;
	/**
	 * Last non-null loader response, kept so onConfigurationChanged can rebuild the large-screen
	 * mosaics without fetching again.
	 */
	private JSONObject mResult;
	private LinearLayout mNewsBottomLoaderHolder;
	private LinearLayout mNewsContentHolder;
	private LinearLayout mNewsTodayArticleHolder;
	private LinearLayout mNewsYesterdayContentHolder;
	private LinearLayout mNewsYesterdayArticleHolder;
	private LinearLayout mNewsPastContentHolder;
	private LinearLayout mNewsPastArticleSmallHolder;
	private LoaderManager mLoaderManager;
	private ExpandableHeightGridView mNewsPastArticleHolder;
	private AppCompatActivity mActivity;
	private ActionBar mActionBar;
	private MainActionBarActivity mGrandParentActivity;
	private NewsFragment myParentFragment;
	private NewsGridViewAdapter mGridViewAdapter;
	/**
	 * Set in initViews from a boolean resource. It decides which past-news holder is looked up and
	 * which render method each section uses.
	 */
	private boolean isLargeScreen = false;
	/**
	 * Read by setLargeScreenContent to pick tile sizes and placement rules, so it must be updated
	 * before any mosaic is rebuilt.
	 */
	private boolean mIsPortrait = false;

	private String[] mCategory;
	private View mRootView;
	private XLScrollView mScroll;

	/**
	 * True from onPreExecute until onPostExecute of the load task. loadPastNews starts a new task
	 * only while it is false.
	 */
	private boolean isLoading = false;
	/**
	 * Running count of articles across all sections, sent as the start of the next past request.
	 * For example, today 5 and yesterday 4 give 9, a past batch of 10 then gives 19, and a refresh
	 * with 6 today gives 19 - 5 + 6 = 20. Past arrays add one per slot, even for entries that are
	 * not objects.
	 */
	private int offset = 0;
	/**
	 * Today's share of offset from the last array response, subtracted before the new count is
	 * added so a refresh does not count the same day twice.
	 */
	private int mTodayOffset = 0;
	/**
	 * Yesterday's share of offset, kept the same way as mTodayOffset.
	 */
	private int mYesterdayOffset = 0;

	/**
	 * Handed to the parent NewsFragment in setUserVisibleHint, so the parent's trigger restarts
	 * this page's fetch.
	 */
	private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {

		@Override
		public void onLoaderPress() {
			startLoading();
		}
	};

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		// Anonymous loader bound to the activity. It fetches the first response for this category
		// on a background thread.
		AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(
				mActivity) {

			@Override
			public JSONObject loadInBackground() {
				JSONObject object = null;
				// Any exception leaves object null, and onLoadFinished treats null as nothing to
				// show.
				try {
					HttpRequest httpRequest = new HttpRequest(mActivity);
					object = httpRequest.getNews("south_america");
				} catch (Exception e) {
				}
				return object;
			}
		};
		// Starts the background load at once. Without it the loader would not run, because
		// onStartLoading is not overridden here.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
		// The result can arrive after the fragment has left its activity, so all view work is
		// skipped then.
		if (isAdded()) {
			if (myParentFragment != null) {
				myParentFragment.setRefreshActionButtonState(false);
			}
			if (object != null) {
				mResult = object;
				// The whole content area is shown only once a response has actually arrived.
				if (mNewsContentHolder.getVisibility() != View.VISIBLE) {
					mNewsContentHolder.setVisibility(View.VISIBLE);
				}
				// Today runs before yesterday, and both adjust offset before loadPastNews uses it
				// below.
				setTodayNewsContent(mResult);
				setYesterdayNewsContent(mResult);
			}
			// Runs even when object is null, so a failed refresh still tries to load past
			// articles.
			loadPastNews();
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation is stored first because the rebuild below reads mIsPortrait. Only large
		// screens rebuild, since small-screen rows do not depend on orientation. If mResult is
		// null, the holders are left empty. Re-parsing the same result leaves offset as it was,
		// for example 9 - 5 + 5 = 9.
		mIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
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
		// Throws ClassCastException unless the host is an AppCompatActivity. With the instance
		// retained, this runs again after recreation and points mActivity at the new activity.
		mActivity = (AppCompatActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		// The instance survives activity recreation, so lists, offset and mResult carry over while
		// the views are inflated again.
		setRetainInstance(true);
		mActionBar = mActivity.getSupportActionBar();

		mHitsTracker = new HitsTracker(mActivity);
		mPastArticles = new ArrayList<>();
		mTodayArticles = new ArrayList<>();
		mYesterdayArticles = new ArrayList<>();

		// Uses the activity's loader manager rather than the fragment's, so LOADER_ID lives in the
		// activity-wide id space.
		mLoaderManager = mActivity.getSupportLoaderManager();

		// The action bar title and the tracked path both use entry index 5 of this array.
		mCategory = getResources().getStringArray(R.array.array_news_category);

		// myParentFragment stays null unless the host is a MainActionBarActivity whose
		// mFragmentContent is a NewsFragment. When it is null, refresh-button updates and listener
		// registration are skipped.
		if (mActivity instanceof MainActionBarActivity) {
			mGrandParentActivity = (MainActionBarActivity) mActivity;
			if (mGrandParentActivity.mFragmentContent != null
					&& mGrandParentActivity.mFragmentContent instanceof NewsFragment) {
				myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
			}
		}

		// Adapter for the past articles grid view
		mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);

		// ImageDownLoader for lazy loading of images
		imageDownLoader = new ImageDownLoader(
				mActivity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews runs only when inflation succeeds. An InflateException is dropped and
		// mRootView is returned as it stands.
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

		// Sets the starting orientation, which onConfigurationChanged keeps current afterward.
		mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Each time the page becomes visible while attached, this sets the title, registers the
		// listener and starts a fresh fetch.
		if (isVisibleToUser && isAdded()) {
			// This title is also copied into every tap bundle, through mActionBar.getTitle.
			mActionBar.setTitle(mCategory[5]);
			if (myParentFragment != null) {
				myParentFragment.setLoaderListener(mNewsLoaderListener);
			}
			// Each visible call restarts the loader if it already exists, so switching back to
			// this page reloads today and yesterday.
			startLoading();

			// Track the news category tab hits
			if (mHitsTracker != null) {
				mHitsTracker.send("/News/" + mCategory[5]);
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
		// Releases references through cleanUp. With the instance retained, this runs only when the
		// fragment is really destroyed, not on rotation.
		cleanUp();
	}

	private void cleanUp() {
		// This runs when the fragment is destroyed. Later callbacks find these fields null, which
		// is why list updates check for null.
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

	private void initViews() {
		// The resource can differ per device configuration. The view id newsPreviousArticleHolder
		// is cast to LinearLayout on small screens and to ExpandableHeightGridView on large ones,
		// so the layout must supply the matching type.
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
			// From here, onScrollChanged drives past-news paging.
			mScroll.setScrollViewListener(this);
			if (!isLargeScreen) {
				mNewsPastContentHolder = (LinearLayout) mRootView
						.findViewById(R.id.newsPreviousContentHolder);
				mNewsPastArticleSmallHolder = (LinearLayout) mRootView
						.findViewById(R.id.newsPreviousArticleHolder);
			} else {
				mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView
						.findViewById(R.id.newsPreviousArticleHolder);
				// The grid reads mPastArticles through the adapter created in onCreate.
				mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
				mNewsPastArticleHolder.setExpanded(true);
				mNewsPastArticleHolder
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Bundle bundle = new Bundle();
								// The grid position indexes mPastArticles directly, because the
								// adapter was built on that same list.
								bundle.putInt("position", position);
								bundle.putString("title",
										String.valueOf(mActionBar.getTitle()));
								bundle.putParcelableArrayList("articles",
										mPastArticles);

								Intent intent = new Intent(mActivity,
										NewsArticleActionBarActivity.class);
								intent.putExtras(bundle);
								mActivity.startActivity(intent);
							}
						});
			}
		}
	}

	private void loadPastNews() {
		// Past articles are loaded only while fewer than 30 have been counted
		if ((offset + 1) < 30) {
			if (myParentFragment != null) {
				myParentFragment.setRefreshActionButtonState(true);
			}
			setBottomProgress(true);
			if (!isLoading) {
				// A new task object is needed every time, because an AsyncTask can run only once.
				new load().execute();
			}
		}
	}

	/**
	 * Shows or hides the bottom spinner. It does nothing when the views are not bound.
	 */
	private void setBottomProgress(boolean set) {
		if (mNewsBottomLoaderHolder != null) {
			mNewsBottomLoaderHolder.setVisibility((set) ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Appends one batch to the past articles. The "past" value may be an array or a single object,
	 * and either form sets shouldPopulate.
	 */
	private void setPastNewsContent(final JSONObject content) {
		if (content != null) {
			boolean shouldPopulate = false;
			// The same category key is read by all three set methods.
			JSONObject category = content.optJSONObject("south_america");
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

			if (shouldPopulate) {
				if (isLargeScreen) {
					// On large screens the grid redraws from the shared list.
					mGridViewAdapter.notifyDataSetChanged();
				} else {
					if (mNewsPastContentHolder != null) {
						mNewsPastContentHolder.setVisibility(View.VISIBLE);
					}
					if (mNewsPastArticleSmallHolder != null
							&& mNewsPastArticleSmallHolder.getChildCount() > 0) {
						// On small screens the holder is emptied and every past article is drawn
						// again, so earlier rows are not duplicated and row indexes still match
						// list indexes.
						mNewsPastArticleSmallHolder.removeAllViews();
					}
					setSmallScreenContent(mPastArticles,
							mNewsPastArticleSmallHolder);
				}
			} else if (!isLargeScreen
					&& mNewsPastArticleSmallHolder.getChildCount() <= 0) {
				mNewsPastContentHolder.setVisibility(View.GONE);
			}
		}

		// The spinner is hidden even when content is null.
		setBottomProgress(false);
	}

	/**
	 * Replaces the today list from a response. "today" may be an array or a single object.
	 */
	private void setTodayNewsContent(final JSONObject content) {
		if (content != null) {
			boolean shouldPopulate = false;
			JSONObject category = content.optJSONObject("south_america");
			if (category != null) {
				JSONArray objs = category.optJSONArray("today");

				if (objs != null) {
					shouldPopulate = true;
					if (mTodayArticles != null && mTodayArticles.size() > 0) {
						mTodayArticles.clear();
					}
					// Removes the previous today count before the new one is added back by the
					// loop. For example, offset 9 with old today 5 and new today 6 gives 4, then
					// 10.
					offset -= mTodayOffset;
					mTodayOffset = objs.length();

					for (int i = 0; i < objs.length(); i++) {
						JSONObject o = objs.optJSONObject(i);
						if (o != null && mTodayArticles != null) {
							mTodayArticles.add(new Article(o));
						}
						offset++;
					}
				} else {
					// The single-object form changes neither offset nor mTodayOffset.
					JSONObject obj = category.optJSONObject("today");
					if (obj != null) {
						shouldPopulate = true;
						if (mTodayArticles != null) {
							if (mTodayArticles.size() > 0) {
								mTodayArticles.clear();
							}

							mTodayArticles.add(new Article(obj));
						}
					}
				}
			}

			if (shouldPopulate) {
				if (mNewsTodayArticleHolder != null
						&& mNewsTodayArticleHolder.getChildCount() > 0) {
					// Old tiles or rows are removed first, because both render methods only add
					// views.
					mNewsTodayArticleHolder.removeAllViews();
				}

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
	 * Replaces the yesterday list, using the same array or single-object handling and offset
	 * bookkeeping as setTodayNewsContent. It also shows or hides the yesterday section.
	 */
	private void setYesterdayNewsContent(final JSONObject content) {
		if (content != null) {
			boolean shouldPopulate = false;
			JSONObject category = content.optJSONObject("south_america");

			if (category != null) {
				JSONArray objs = category.optJSONArray("yesterday");
				if (objs != null) {
					shouldPopulate = true;
					if (mYesterdayArticles != null
							&& mYesterdayArticles.size() > 0) {
						mYesterdayArticles.clear();
					}
					offset -= mYesterdayOffset;
					mYesterdayOffset = objs.length();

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
							if (mYesterdayArticles.size() > 0) {
								mYesterdayArticles.clear();
							}
							mYesterdayArticles.add(new Article(obj));
						}
					}
				}
			}

			if (shouldPopulate) {
				if (mNewsYesterdayContentHolder != null) {
					mNewsYesterdayContentHolder.setVisibility(View.VISIBLE);
				}
				if (mNewsYesterdayArticleHolder != null
						&& mNewsYesterdayArticleHolder.getChildCount() > 0) {
					mNewsYesterdayArticleHolder.removeAllViews();
				}
				if (isLargeScreen) {
					setLargeScreenContent(mYesterdayArticles,
							mNewsYesterdayArticleHolder);
				} else {
					setSmallScreenContent(mYesterdayArticles,
							mNewsYesterdayArticleHolder);
				}
			} else {
				// The yesterday section is hidden only when the response had nothing for it and
				// nothing is already drawn, so a partial response keeps earlier content on screen.
				if (mNewsYesterdayArticleHolder.getChildCount() <= 0) {
					mNewsYesterdayContentHolder.setVisibility(View.GONE);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startLoading() {
		if (myParentFragment != null) {
			myParentFragment.setRefreshActionButtonState(true);
		}
		if (mLoaderManager != null) {
			// initLoader alone would hand back an existing loader and its old result.
			// restartLoader builds a new loader, and onCreateLoader forces a new fetch.
			if (mLoaderManager.<JSONObject>getLoader(LOADER_ID) == null) {
				mLoaderManager.initLoader(LOADER_ID, null, this);
			} else {
				mLoaderManager.restartLoader(LOADER_ID, null, this);
			}
		}
	}

	/**
	 * Builds a mosaic of at most five tiles in one RelativeLayout. Tile ids 1 to 5 are set so the
	 * position rules can refer to earlier tiles. In portrait, tile 1 is a 600×360 dp hero, 2 and 3
	 * sit below it side by side, and 4 and 5 form the next row. In landscape, tile 1 is 500×280 dp
	 * with 2 and 3 to its right, and 4 and 5 below them.
	 */
	private void setLargeScreenContent(final ArrayList<Article> articles,
			final ViewGroup container) {
		if (articles != null && articles.size() > 0) {
			LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
			lsMainLayout.setLayoutParams(mainLayoutParams);
			lsMainLayout.setPadding(
					Convert.dpToPixel(mActivity, 100), 0,
					Convert.dpToPixel(mActivity, 100), 0);
			for (int i = 0; i < articles.size() && i < 5; i++) {
				final Article article = articles.get(i);
				FrameLayout innerLayout = new FrameLayout(mActivity);
				FrameLayout.LayoutParams tvLayoutHolderParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
				tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
				tvLayoutHolder.setGravity(Gravity.BOTTOM);
				// Default tile size of 130 dp height. Case 0 replaces it with a larger size.
				RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						(int) Convert.dipToPixels(130, mActivity));
				ImageView imageView = new ImageView(mActivity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				TextView textView = new TextView(mActivity);

				switch (i) {
				case 0:
					textView.setHeight((int) Convert.dipToPixels(50, mActivity));
					if (mIsPortrait) {
						textView.setWidth((int) Convert.dipToPixels(600,
								mActivity));

						innerLayoutParam = new RelativeLayout.LayoutParams(
								(int) Convert.dipToPixels(600, mActivity),
								(int) Convert.dipToPixels(360, mActivity));
						innerLayoutParam.setMargins(0, 0, 0,
								(int) Convert.dipToPixels(20, mActivity));
					} else {
						textView.setWidth((int) Convert.dipToPixels(500,
								mActivity));

						innerLayoutParam = new RelativeLayout.LayoutParams(
								(int) Convert.dipToPixels(500, mActivity),
								(int) Convert.dipToPixels(280, mActivity));
						innerLayoutParam.setMargins(0, 0,
								(int) Convert.dipToPixels(20, mActivity),
								(int) Convert.dipToPixels(20, mActivity));
					}

					// setId(i + 1) makes the ids the RIGHT_OF and BELOW rules use match the tile
					// number. The same ids repeat in each section's own RelativeLayout.
					innerLayout.setId(i + 1);
					innerLayout.setLayoutParams(innerLayoutParam);
					// The large tile passes 250 dp through Convert.dpToPixel, and the smaller
					// tiles below pass 140 dp.
					imageDownLoader.DisplayImage(article.getArtworkUrl(),
							imageView, Convert.dpToPixel(mActivity, 250));

					break;
				case 1:
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
							(int) Convert.dipToPixels(280, mActivity),
							(int) Convert.dipToPixels(130, mActivity)));
					textView.setWidth((int) Convert.dipToPixels(280, mActivity));
					textView.setHeight((int) Convert.dipToPixels(50, mActivity));
					if (mIsPortrait) {
						// Portrait: tile 2 goes under the hero.
						innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
						innerLayoutParam
								.setMargins(0, 0, (int) Convert.dipToPixels(38,
										mActivity), (int) Convert.dipToPixels(
										20, mActivity));
					} else {
						innerLayoutParam
								.setMargins(0, 0, (int) Convert.dipToPixels(20,
										mActivity), (int) Convert.dipToPixels(
										20, mActivity));
						innerLayoutParam
								.addRule(RelativeLayout.RIGHT_OF, 1);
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
					textView.setHeight((int) Convert.dipToPixels(50, mActivity));
					innerLayoutParam.setMargins(0, 0, 0,
							(int) Convert.dipToPixels(20, mActivity));
					if (mIsPortrait) {
						// Tile 3 goes right of tile 2 and, in portrait, also under the hero.
						innerLayoutParam
								.addRule(
										RelativeLayout.RIGHT_OF, 2);
						innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
					} else {
						innerLayoutParam
								.addRule(
										RelativeLayout.RIGHT_OF, 2);
					}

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
					textView.setHeight((int) Convert.dipToPixels(50, mActivity));
					if (mIsPortrait) {
						innerLayoutParam.setMargins(0, 0,
								(int) Convert.dipToPixels(38, mActivity),
								(int) Convert.dipToPixels(20, mActivity));
						// Tile 4 starts the row under tile 2. In landscape it is also kept right
						// of the hero.
						innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
					} else {
						innerLayoutParam
								.setMargins(0, 0, (int) Convert.dipToPixels(20,
										mActivity), (int) Convert.dipToPixels(
										20, mActivity));
						innerLayoutParam
								.addRule(RelativeLayout.RIGHT_OF, 1);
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
					textView.setHeight((int) Convert.dipToPixels(50, mActivity));
					innerLayoutParam.setMargins(0, 0, 0,
							(int) Convert.dipToPixels(20, mActivity));
					if (mIsPortrait) {
						// Tile 5 goes right of tile 4 and under tile 3 in both orientations.
						innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
						innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
					} else {
						innerLayoutParam
								.addRule(
										RelativeLayout.RIGHT_OF, 4);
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
					public void onClick(final View v) {
						Bundle bundle = new Bundle();
						if (container != null) {
							// The tile id minus one is the article index. For example, tile id 3
							// opens position 2 of articles.
							bundle.putInt("position",
									(innerLayout.getId() - 1));
						}
						bundle.putString("title",
								String.valueOf(mActionBar.getTitle()));
						// The whole section list is sent, so the article screen can page through
						// the rest.
						bundle.putParcelableArrayList("articles", articles);

						Intent intent = new Intent(mActivity,
								NewsArticleActionBarActivity.class);
						intent.putExtras(bundle);
						mActivity.startActivity(intent);

					}
				});

				textView.setBackgroundColor(getResources().getColor(
						R.color.trans_black));
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setMaxLines(2);
				textView.setPadding(
						(int) Convert.dipToPixels(5, mActivity),
						(int) Convert.dipToPixels(5, mActivity),
						(int) Convert.dipToPixels(5,
								mActivity),
						(int) Convert.dipToPixels(5, mActivity));
				// Headlines are parsed as HTML.
				textView.setText(Html.fromHtml(article.getHeadline()));
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setTextSize(22);
				// The FrameLayout stacks the image first and then the bottom-gravity holder, so
				// the caption sits over the lower edge of the image.
				tvLayoutHolder.addView(textView);
				innerLayout.addView(imageView);
				innerLayout.addView(tvLayoutHolder);

				lsMainLayout.addView(innerLayout);
			}

			// The mosaic goes in as a single child, which is why callers clear the container
			// before calling this.
			container.addView(lsMainLayout);
		}
	}

	/**
	 * Adds one horizontal row per article, with no cap. Each row holds an image on the left and a
	 * two-line headline.
	 */
	private void setSmallScreenContent(final ArrayList<Article> articles,
			final ViewGroup container) {
		if (articles != null && articles.size() > 0) {
			for (int i = 0; i < articles.size(); i++) {
				final Article article = articles.get(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);

				LinearLayout view = new LinearLayout(mActivity);
				// Chooses the background call by SDK level: getDrawable with a theme from Lollipop
				// on, setBackground from Jelly Bean on, and setBackgroundResource before that.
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
					public void onClick(final View v) {
						Bundle bundle = new Bundle();
						if (container != null) {
							bundle.putInt("position",
									container.indexOfChild(v));
						}
						bundle.putParcelableArrayList("articles", articles);

						Intent intent = new Intent(mActivity,
								NewsArticleActionBarActivity.class);
						intent.putExtras(bundle);
						mActivity.startActivity(intent);
					}
				});
				view.setPadding((int) Convert.dipToPixels(16, mActivity),
						(int) Convert.dipToPixels(16, mActivity),
						(int) Convert.dipToPixels(16, mActivity),
						(int) Convert.dipToPixels(16, mActivity));

				float imgWidthSize = Convert.dpToPixel(mActivity, 100);
				float imgHeightSize = Convert.dpToPixel(mActivity, 50);
				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
						(int) imgWidthSize, (int) imgHeightSize);
				imgParams.setMargins(0, 0,
						Convert.dpToPixel(mActivity, 10), 0);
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
				// Without a container, the row is built but never attached.
				if (container != null) {
					container.addView(view);
				}

				imageDownLoader.DisplayImage(article.getArtworkUrl(),
						imageView, Convert.dpToPixel(mActivity, imgWidthSize));
			}
		}
	}

	/**
	 * Fetches one batch of past articles, starting at offset, off the main thread.
	 */
	private class load extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the flag is set before any scroll
			// event can check it.
			isLoading = true;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				HttpRequest httpRequest = new HttpRequest(mActivity);
				// The current offset and a count argument of 10 are passed. Any exception gives a
				// null result, which setPastNewsContent skips.
				object = httpRequest.getNews("south_america", offset, 10);
			} catch (Exception e) {
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			// Cleared before the isAdded check, so a dropped result does not block later loads.
			isLoading = false;
			if (myParentFragment != null) {
				myParentFragment.setRefreshActionButtonState(false);
			}
			// Skips view work when the fragment is no longer attached to its activity.
			if (NewsFragmentSouthAmerica.this.isAdded()) {
				setPastNewsContent(object);
			}
		}
	}

	@Override
	public void onScrollChanged(XLScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// We take the last child in the scroll view
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		// Distance between the content's bottom edge and the visible bottom. For example, a bottom
		// at 2400 with height 800 and scrollY 1600 gives 0.
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
				.getScrollY()));

		// if diff is zero, then the bottom has been reached
		if (diff == 0) {
			// Repeated bottom events are limited by loadPastNews itself, through its isLoading and
			// offset checks.
			loadPastNews();
		}

	}
}
