/*
 * Shows the tech news category as today, yesterday and paged past articles, fetched as JSON
 * through HttpRequest. When the page becomes visible to the user, or the parent NewsFragment
 * relays a loader press, a loader starts; its result fills the today and yesterday sections and
 * then triggers the first past-news page. Scrolling to the bottom requests further pages through
 * the load task. The offset field ties the two fetches together: it counts today, yesterday and
 * past items, so each page request continues where the shown items end. Large screens lay today
 * and yesterday out as up to five positioned tiles and show past articles in a grid; other screens
 * use one row per article, and tapping any article opens NewsArticleActionBarActivity with that
 * section's list and the tapped index.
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
 * Acts as both the loader callback for the today/yesterday fetch and the scroll listener that
 * drives past-news paging.
 */
public class NewsFragmentTech extends Fragment implements
		LoaderManager.LoaderCallbacks<JSONObject>, XLScrollView.ScrollViewListener {
	private ImageDownLoader imageDownLoader;
	private AppCompatActivity mActivity;
	private MainActionBarActivity mGrandParentActivity;
	private HitsTracker mHitsTracker;
	private JSONObject mResult;
	/**
	 * Set while a load task is running, from onPreExecute to onPostExecute; loadPastNews checks it
	 * so at most one past-news page request is in flight. Both sides run on the main thread.
	 */
	private Boolean isLoading = false;

	/**
	 * Past articles are appended page by page and are not cleared by this class; the grid adapter
	 * wraps this same list, so adding to it and notifying the adapter updates the grid.
	 */
	private ArrayList<Article> mPastArticles;
	private ArrayList<Article> mTodayArticles;
	private ArrayList<Article> mYesterdayArticles;
	/**
	 * Number of items already counted from the feed: each today and yesterday array entry plus
	 * each past entry. The load task sends it as the offset of the next past-news page.
	 */
	private int offset = 0;
	/**
	 * Size of the last today array counted into offset. It is subtracted again before a new today
	 * array is counted, so a reload does not count the same items twice; mYesterdayCount does the
	 * same for yesterday.
	 */
	private int mTodayCount = 0;
	private int mYesterdayCount = 0;
	private ActionBar mActionBar;
	private NewsGridViewAdapter mGridViewAdapter;
	private ExpandableHeightGridView mNewsPastArticleHolder;
	private NewsFragment myParentFragment;
	/**
	 * Handed to the parent NewsFragment when this page becomes visible, so the parent's loader
	 * press restarts this fragment's fetch.
	 */
	private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {

	
		@Override
		public void onLoaderPress() {
			startLoading();
		}
	};
	private LinearLayout mNewsContentHolder;
	private LinearLayout mNewsPastContentHolder;
	private LinearLayout mNewsTodayArticleHolder;
	private LinearLayout mNewsYesterdayContentHolder;
	private LinearLayout mNewsYesterdayArticleHolder;
	private LinearLayout mNewsBottomLoaderHolder;
	private LinearLayout mNewsPastArticleSmallHolder;
	private String[] mCategory;
	
	private LoaderManager mLoaderManager;
	/**
	 * Id of this fragment's loader in the activity's loader manager; startLoading uses it to tell
	 * whether a loader already exists.
	 */
	private static final int LOADER_ID = 2910;
	private View mRootView;

	/**
	 * Read from the is_large_screen boolean resource in initViews; it chooses between the tile and
	 * grid layout and the row layout.
	 */
	private boolean isLargeScreen = false;
	/**
	 * Orientation flag used to size and place large-screen tiles; seeded in onActivityCreated and
	 * updated on each configuration change.
	 */
	private boolean mIsPortrait = false;

	/**
	 * Builds a loader that fetches the tech category without an offset on a background thread. Any
	 * exception yields a null result, which onLoadFinished treats as no new data. forceLoad starts
	 * the fetch immediately instead of waiting for the loader framework to start it.
	 */
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle arg1) {
		AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(
				mActivity) {

			@Override
			public JSONObject loadInBackground() {
				JSONObject object = null;
				try {
					HttpRequest httpRequest = new HttpRequest(mActivity);
					object = httpRequest.getNews("tech");
				} catch (Exception e) {
				}

				return object;
			}

		};
		loader.forceLoad();
		return loader;
	}

	/**
	 * Runs on the main thread once the fetch ends. A null result leaves the previous mResult and
	 * views untouched, but the past-news page is still requested in either case.
	 */
	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
		// Skipped when the fragment is no longer attached, since the section builders need the
		// activity and its resources.
		if (isAdded()) {
			if (myParentFragment != null) {
				myParentFragment.setRefreshActionButtonState(false);
			}
			if (object != null) {
				mResult = object;
				if (mNewsContentHolder.getVisibility() != View.VISIBLE) {
					mNewsContentHolder.setVisibility(View.VISIBLE);
				}
				// Today and yesterday are filled before loadPastNews, so offset already includes
				// their counts when the past page request reads it.
				setTodayNewsContent(mResult);
				setYesterdayNewsContent(mResult);
			}
			loadPastNews();
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> arg0) {

	}

	/**
	 * Only large screens rebuild, because tile sizes and placement depend on orientation while
	 * rows do not. Re-running the array setters with the same mResult leaves offset unchanged,
	 * since each subtracts its previous count before adding the new one.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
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
		// Stored here rather than in onCreate, so a retained instance picks up each new activity
		// it is attached to.
		mActivity = (AppCompatActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);
		// The instance is retained across activity recreation. cleanUp therefore drops view and
		// activity references when the fragment is destroyed, so they are not held past their
		// lifetime.
		setRetainInstance(true);
		// The collaborators below are created once, because onCreate does not run again for this
		// retained instance.
		mActionBar = mActivity.getSupportActionBar();
		mHitsTracker = new HitsTracker(mActivity);
		mPastArticles = new ArrayList<>();
		mTodayArticles = new ArrayList<>();
		mYesterdayArticles = new ArrayList<>();
		mLoaderManager = mActivity.getSupportLoaderManager();
		// Category names; entry 9 is used as the action bar title and in the tracked page path.
		mCategory = getResources().getStringArray(R.array.array_news_category);

		// The parent NewsFragment is found through the activity's current content fragment. When
		// it is missing, refresh-button updates and listener registration are skipped.
		if(mActivity instanceof MainActionBarActivity){
			mGrandParentActivity = (MainActionBarActivity) mActivity;
			if(mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof NewsFragment){
				myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
			}
		}
		// The adapter and the large-screen grid share mPastArticles.
		mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);
		imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());

	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// An InflateException is swallowed, so null is returned, the fragment shows no view and
		// the view fields stay unset.
		try {
			mRootView = inflater.inflate(
					R.layout.news_category, container,
					false);

			initViews();

		} catch (InflateException e) {

		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read again because the retained instance may now belong to a new activity; onCreate does
		// not run again, but this callback does.
		mActionBar = mActivity.getSupportActionBar();
		// The pager marks its page visible before adding it; the page loads once it is created.
		if (getUserVisibleHint())
			setUserVisibleHint(true);
		// The portrait flag is seeded here; onConfigurationChanged keeps it current afterwards.
		mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Called by the pager as pages change. The isAdded check drops calls made before attachment,
	 * and onActivityCreated repeats the call so a page marked visible early still loads. Each call
	 * with true restarts the fetch and sends a hit, so swiping back to this page refreshes it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && isAdded()){

			mActionBar.setTitle(mCategory[9]);

			if(myParentFragment != null){
				myParentFragment.setLoaderListener(mNewsLoaderListener);
			}

			startLoading();

			if(mHitsTracker != null){
				mHitsTracker.send("/News/"+mCategory[9]);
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
		// With the instance retained, onDestroy runs only when the fragment is finally removed.
		// Until then these references survive configuration changes and are replaced by onAttach
		// and onCreateView.
		cleanUp();
	}

	/**
	 * Nulls the view, activity, list and helper references, including the loader listener. A load
	 * task that finishes later passes through isAdded and null checks before it touches them.
	 */
	private void cleanUp(){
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
	 * Looks up the section containers in the inflated layout. The id newsPreviousArticleHolder is
	 * cast to a LinearLayout on regular screens and to an ExpandableHeightGridView on large ones,
	 * so the layout resources must match the is_large_screen value.
	 */
	private void initViews() {
		isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
		if (mRootView != null) {
			mNewsContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsContentHolder);
			mNewsTodayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsTodayArticleHolder);
			mNewsYesterdayContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayContentHolder);
			mNewsYesterdayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayArticleHolder);
			mNewsBottomLoaderHolder = (LinearLayout) mRootView.findViewById(R.id.newsLoaderHolder);
			mScroll = (XLScrollView) mRootView.findViewById(R.id.catScroller);

			// Scroll changes are reported to onScrollChanged, which pages in past news.
			mScroll.setScrollViewListener(this);

			if (!isLargeScreen) {
				mNewsPastContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousContentHolder);
				mNewsPastArticleSmallHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousArticleHolder);
			} else {

				mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView
						.findViewById(R.id.newsPreviousArticleHolder);
				mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
				mNewsPastArticleHolder.setExpanded(true);
				mNewsPastArticleHolder
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								// The tapped grid position indexes mPastArticles directly, because
								// the adapter is built over that same list; the whole list is
								// passed so the article screen receives every past article.
								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								bundle.putString("title",String.valueOf(mActionBar.getTitle()));
								bundle.putParcelableArrayList("articles",mPastArticles);
								Intent intent = new Intent(mActivity,NewsArticleActionBarActivity.class);
								intent.putExtras(bundle);
								mActivity.startActivity(intent);

							}
						});
			}
		}
	}

	
	private XLScrollView mScroll;

	/**
	 * Takes the last child of the scroll view and measures how far its bottom lies below the
	 * visible bottom edge. Only an exact zero counts. For example, a child bottom of 2000 px, a
	 * view height of 800 and a scrollY of 1200 give 2000 - 2000 = 0 and request the next page; a
	 * scroll that stops one pixel short does not.
	 */
	@Override
	public void onScrollChanged(XLScrollView scrollView, int x, int y, int oldx, int oldy) {

		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));// Calculate the scrolldiff

		if (diff == 0) {
			loadPastNews();
		}
	}

	/**
	 * Paging stops once offset reaches 29. With offset 25 the check 26 < 30 passes; with offset 29
	 * it fails and nothing changes. The progress row and refresh state are set even while a task
	 * is already running, and isLoading then only prevents a second task from starting.
	 */
	private void loadPastNews(){
		if ((offset + 1) < 30) {
			if (myParentFragment != null) {
				myParentFragment.setRefreshActionButtonState(true);
			}
			setBottomProgress(true);
			if (!isLoading) {
				new load().execute();
			}
		}
	}

	private void setBottomProgress(boolean set) {

		if (mNewsBottomLoaderHolder != null) {
			mNewsBottomLoaderHolder.setVisibility(set ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Accepts a past entry that is either an array or a single object. Each array slot adds one to
	 * offset even when it is not an object, so the next page starts after every slot returned. A
	 * null content, as from a failed request, only hides the bottom progress row.
	 */
	private void setPastNewsContent(JSONObject content) {
		if (content != null) {
			boolean shouldPopulate = false;
			JSONObject category = content.optJSONObject("tech");
			if (category != null) {

				JSONArray objs = category.optJSONArray("past");
				if (objs != null) {
					shouldPopulate = true;
					for (int i = 0; i < objs.length(); i++) {
						JSONObject o = objs.optJSONObject(i);
						if (o != null && mPastArticles != null) {
							mPastArticles.add(new Article(o));
						}
						offset += 1;
					}
				} else {
					JSONObject obj = category.optJSONObject("past");
					if (obj != null) {
						shouldPopulate = true;
						if (mPastArticles != null) {
							mPastArticles.add(new Article(obj));
						}
						offset += 1;
					}
				}
			}

			if (shouldPopulate) {

				if (isLargeScreen) {
					mGridViewAdapter.notifyDataSetChanged();
				} else {

					if (mNewsPastContentHolder != null) {
						mNewsPastContentHolder.setVisibility(View.VISIBLE);
					}
					if (mNewsPastArticleSmallHolder != null
							&& mNewsPastArticleSmallHolder.getChildCount() > 0) {
						// Rows are rebuilt from the whole accumulated list, so the old rows are
						// removed first to avoid duplicates. Each row's index then equals its list
						// index, which the row click handler depends on.
						mNewsPastArticleSmallHolder.removeAllViews();
					}
					setSmallScreenContent(mPastArticles,
							mNewsPastArticleSmallHolder);

				}
			} else {

				// Hides the past section only while it has no rows, so an empty later page leaves
				// articles that are already shown visible.
				if (!isLargeScreen
						&& mNewsPastArticleSmallHolder.getChildCount() <= 0) {
					mNewsPastContentHolder.setVisibility(View.GONE);
				}
			}
		}
		setBottomProgress(false);
	}

	/**
	 * Replaces today's articles with the content's today entry, which may be an array or a single
	 * object. For an array, offset drops by the previous count before the new entries are added:
	 * with 5 old items and 6 new ones, offset 15 becomes 10 and then 16. The container is emptied
	 * before redrawing, so a reload or orientation change does not stack sections.
	 */
	private void setTodayNewsContent(JSONObject content) {
		if (content != null) {
			boolean shouldPopulate = false;
			JSONObject category = content.optJSONObject("tech");
			if (category != null) {

				JSONArray objs = category.optJSONArray("today");
				if (objs != null) {
					shouldPopulate = true;
					if (mTodayArticles != null && mTodayArticles.size() > 0) {
						mTodayArticles.clear();
					}
					offset -= mTodayCount;
					mTodayCount = objs.length();
					for (int i = 0; i < objs.length(); i++) {
						JSONObject o = objs.optJSONObject(i);

						if (o != null && mTodayArticles != null) {
							mTodayArticles.add(new Article(o));
						}
						offset += 1;
					}
				} else {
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
	 * set yesterday news content
	 */
	private void setYesterdayNewsContent(JSONObject content) {
		// Works like the today setter on the yesterday entry, using mYesterdayCount for the
		// offset. It also shows the yesterday section when there is data, and hides it when there
		// is none and no earlier rows remain.
		if (content != null) {
			boolean shouldPopulate = false;
			JSONObject category = content.optJSONObject("tech");
			if (category != null) {

				JSONArray objs = category.optJSONArray("yesterday");

				if (objs != null) {
					shouldPopulate = true;
					if (mYesterdayArticles != null
							&& mYesterdayArticles.size() > 0) {
						mYesterdayArticles.clear();
					}
					offset -= mYesterdayCount;
					mYesterdayCount = objs.length();
					for (int i = 0; i < objs.length(); i++) {
						JSONObject o = objs.optJSONObject(i);

						if (o != null && mYesterdayArticles != null) {
							mYesterdayArticles.add(new Article(o));
						}
						offset += 1;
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
				if (mNewsYesterdayArticleHolder.getChildCount() <= 0) {
					mNewsYesterdayContentHolder.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * initLoader is used the first time; after that, restartLoader discards the old loader, so
	 * each call fetches fresh data instead of redelivering the previous result. onLoadFinished
	 * clears the refresh state set here.
	 */
	private void startLoading(){
		if (myParentFragment != null) {
			myParentFragment.setRefreshActionButtonState(true);
		}

		if (mLoaderManager != null) {
			Loader<JSONObject> loader = mLoaderManager.getLoader(LOADER_ID);
			if (loader == null) {
				mLoaderManager.initLoader(LOADER_ID, null, this);
			} else {
				mLoaderManager.restartLoader(LOADER_ID, null, this);
			}
		}
	}
	/**
	 * Set tablet content
	 *
	 * @param articles
	 *            List of articles
	 */
	private void setLargeScreenContent(final ArrayList<Article> articles,
									   ViewGroup container) {

		// Lays out at most five tiles in one RelativeLayout: a large lead tile, then four 280 by
		// 130 dp tiles placed relative to earlier tiles by id. Articles after the fifth are not
		// shown in this layout.
		if (articles != null && articles.size() > 0) {

			LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
			lsMainLayout.setLayoutParams(mainLayoutParams);
			lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0,
					Convert.dpToPixel(mActivity, 100), 0);

			for (int i = 0; i < articles.size() && i < 5; i++) {
				final int position = i;
				final Article article = articles.get(position);
				final FrameLayout innerLayout = new FrameLayout(mActivity);

				FrameLayout.LayoutParams tvLayoutHolderParams = new FrameLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				final LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
				tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
				tvLayoutHolder.setGravity(Gravity.BOTTOM);

				RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						(int) Convert.dipToPixels(130, mActivity));

				final ImageView imageView = new ImageView(mActivity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				final TextView textView = new TextView(mActivity);

				// Ids are position + 1 so later tiles can be placed relative to earlier ones
				switch (position) {
					case 0:
						textView.setHeight((int) Convert.dipToPixels(50,
								mActivity));

						// In portrait the lead tile is 600 by 360 dp and the following tiles go
						// below it; in landscape it is 500 by 280 dp and the following tiles go to
						// its right.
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

						innerLayout.setId(position + 1);
						innerLayout.setLayoutParams(innerLayoutParam);
						imageDownLoader
								.DisplayImage(
										article.getArtworkUrl(),
										imageView,
										Convert.dpToPixel(mActivity, 250));

						break;
					case 1:
						imageView
								.setLayoutParams(new FrameLayout.LayoutParams(
										(int) Convert.dipToPixels(280, mActivity),
										(int) Convert.dipToPixels(130,
												mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280,
								mActivity));
						textView.setHeight((int) Convert.dipToPixels(50,
								mActivity));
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

						innerLayout.setId(position + 1);
						innerLayout.setLayoutParams(innerLayoutParam);
						imageDownLoader
								.DisplayImage(
										article.getArtworkUrl(),
										imageView,
										Convert
												.dpToPixel(mActivity, 140));
						break;
					case 2:
						imageView
								.setLayoutParams(new FrameLayout.LayoutParams(
										(int) Convert.dipToPixels(280, mActivity),
										(int) Convert.dipToPixels(130,
												mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280,
								mActivity));
						textView.setHeight((int) Convert.dipToPixels(50,
								mActivity));
						innerLayoutParam.setMargins(0, 0, 0,
								(int) Convert.dipToPixels(20, mActivity));
						// Tile 3 always sits right of tile 2; in portrait it also sits below the
						// lead tile, so tiles 2 and 3 form a row under it.
						if (mIsPortrait) {
							innerLayoutParam.addRule(
									RelativeLayout.RIGHT_OF, 2);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
						} else {
							innerLayoutParam.addRule(
									RelativeLayout.RIGHT_OF, 2);
						}
						innerLayout.setId(position + 1);
						innerLayout.setLayoutParams(innerLayoutParam);
						imageDownLoader
								.DisplayImage(
										article.getArtworkUrl(),
										imageView,
										Convert
												.dpToPixel(mActivity, 140));

						break;
					// In landscape tile 4 goes right of the lead tile and under tile 2, forming a
					// column beside the lead tile; in portrait it goes under tile 2.
					case 3:
						imageView
								.setLayoutParams(new FrameLayout.LayoutParams(
										(int) Convert.dipToPixels(280, mActivity),
										(int) Convert.dipToPixels(130,
												mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280,
								mActivity));
						textView.setHeight((int) Convert.dipToPixels(50,
								mActivity));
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

						innerLayout.setId(position + 1);
						innerLayout.setLayoutParams(innerLayoutParam);
						imageDownLoader
								.DisplayImage(
										article.getArtworkUrl(),
										imageView,
										Convert
												.dpToPixel(mActivity, 140));
						break;
					case 4:
						imageView
								.setLayoutParams(new FrameLayout.LayoutParams(
										(int) Convert.dipToPixels(280, mActivity),
										(int) Convert.dipToPixels(130,
												mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280,
								mActivity));
						textView.setHeight((int) Convert.dipToPixels(50,
								mActivity));
						innerLayoutParam.setMargins(0, 0, 0,
								(int) Convert.dipToPixels(20, mActivity));
						// Both orientations place tile 5 right of tile 4 and under tile 3.
						if (mIsPortrait) {
							innerLayoutParam
									.addRule(RelativeLayout.RIGHT_OF, 4);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
						} else {
							innerLayoutParam
									.addRule(RelativeLayout.RIGHT_OF, 4);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
						}

						innerLayout.setId(position + 1);
						innerLayout.setLayoutParams(innerLayoutParam);
						imageDownLoader
								.DisplayImage(
										article.getArtworkUrl(),
										imageView,
										Convert
												.dpToPixel(mActivity, 140));
						break;
					default:
						break;
				}

				innerLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle bundle = new Bundle();
						if (container != null) {
							// The id minus one gives the tile's index in articles; for example,
							// the third tile has id 3 and opens index 2.
							bundle.putInt("position",innerLayout.getId()-1);
						}
						bundle.putString("title",
								String.valueOf(mActionBar.getTitle()));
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
				textView.setPadding((int) Convert.dipToPixels(5, mActivity),
						(int) Convert.dipToPixels(5, mActivity),
						(int) Convert.dipToPixels(5, mActivity),
						(int) Convert.dipToPixels(5, mActivity));
				textView.setText(Html.fromHtml(article.getHeadline()));
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setTextSize(22);

				tvLayoutHolder.addView(textView);

				innerLayout.addView(imageView);
				innerLayout.addView(tvLayoutHolder);
				lsMainLayout.addView(innerLayout);
			}
			// The tiles are added as a single child, so the caller's removeAllViews clears the
			// whole section.
			container.addView(lsMainLayout);
		}
	}

	/**
	 * Set phone content as a list of rows
	 * 
	 * @param articles
	 *            List of articles
	 */
	private void setSmallScreenContent(final ArrayList<Article> articles,
									   final ViewGroup container) {

		// Adds one horizontal row per article to the container, with no limit on the count. Each
		// row holds a 100 by 50 dp image and a headline of at most two lines.
		if (articles != null && articles.size() > 0) {
			for (int i = 0; i < articles.size(); i++) {
				final int position = i;
				final Article article = articles.get(position);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				LinearLayout view = new LinearLayout(mActivity);
				// getDrawable with a theme argument exists from Lollipop and setBackground from
				// Jelly Bean; older versions fall back to setBackgroundResource.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					view.setBackground(mActivity.getResources().getDrawable(
							R.drawable.selector_bg_white,null));
				}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					view.setBackground(mActivity.getResources().getDrawable(
							R.drawable.selector_bg_white));
				}else{
					view.setBackgroundResource(R.drawable.selector_bg_white);
				}

				view.setLayoutParams(lp);
				view.setOrientation(LinearLayout.HORIZONTAL);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

							Bundle bundle = new Bundle();
							if (container != null) {
								// A row's index in the container equals its article index only
								// because callers empty the container before calling this; for
								// example, the fourth row added opens articles index 3.
								bundle.putInt("position",
										container.indexOfChild(v));
							}
							bundle.putParcelableArrayList("articles", articles);
							Intent intent = new Intent(mActivity,NewsArticleActionBarActivity.class);
							intent.putExtras(bundle);
							mActivity.startActivity(intent);

					}
				});

				view.setPadding((int) Convert.dipToPixels(16, mActivity),
						(int) Convert.dipToPixels(16, mActivity),
						(int) Convert.dipToPixels(16, mActivity),
						(int) Convert.dipToPixels(16, mActivity));

				float imgWidthSize = Convert.dpToPixel(mActivity,100);
				float imgHeightSize = Convert.dpToPixel(mActivity,50);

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

				if (container != null) {
					container.addView(view);
				}

				// The image is requested after the row has been attached to the container.
				imageDownLoader.DisplayImage(article.getArtworkUrl(),
						imageView, Convert.dpToPixel(mActivity,
								imgWidthSize));
			}

		}
	}

	/**
	 * Fetches one page of past articles for the tech category, requesting 10 items starting at
	 * offset. An exception gives a null result, which setPastNewsContent handles by only hiding
	 * the progress row.
	 */
	private class load extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;

			try {
				HttpRequest httpRequest = new HttpRequest(mActivity);
				object = httpRequest.getNews("tech", offset, 10);
			} catch (Exception e) {

			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			// These are reset before the isAdded check, so they are cleared even when the fragment
			// is detached and the result is dropped.
			isLoading = false;
			if (myParentFragment != null) {
				myParentFragment.setRefreshActionButtonState(false);
			}
			if (isAdded()) {
				setPastNewsContent(object);
			}
		}

	}

}
