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
 * Shows the entertainment news category in three sections: today, yesterday and a paged list of
 * past articles. The first request fills today and yesterday through a loader, and later pages of
 * past articles come from the inner load task as the user scrolls to the bottom.
 */
public class NewsFragmentEntertainment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>, XLScrollView.ScrollViewListener {

	// loader id
	private static final int LOADER_ID = 2920;
	
	// flag to determine the screen size
	private boolean isLargeScreen = false;

    private boolean mIsPortrait = false;
	
	// loading flag
	private Boolean isLoading = false;
	
	/**
	 * Running count of articles received so far, across today, yesterday and past. It is sent as
	 * the paging offset for past articles and caps paging in loadPastNews. Loops count array
	 * slots, so a null entry still moves the offset forward.
	 */
	private int offset = 0;
	private int mTodayCount = 0;
	private int mYesterdayCount = 0;
	
	// activity
	private AppCompatActivity mActivity;
	
	// fragment grand parent activity
	private MainActionBarActivity mGrandParentActivity;
	
	// parent news fragment
	private NewsFragment myParentFragment;
	
	// hits tracker
	private HitsTracker mHitsTracker;
	
	// actionbar
	private ActionBar mActionBar;
	
	// past articles holder
	private LinearLayout mNewsPastContentHolder;

	// loading holder
	private LinearLayout mNewsBottomLoaderHolder;
	
	// today articles holder
	private LinearLayout mNewsTodayArticleHolder;
	
	// yesterday content holder
	private LinearLayout mNewsYesterdayContentHolder;
	
	// yesterday articles holder
	private LinearLayout mNewsYesterdayArticleHolder;
	
	// news content holder
	private LinearLayout mNewsContentHolder;
	
	// previous small screen holder
	private LinearLayout mNewsPastArticleSmallHolder;
	
	// previous large screen gridview
	private ExpandableHeightGridView mNewsPastArticleHolder;
	
	// loader manager
	private LoaderManager mLoaderManager;
	
	// news category
	private String[] mCategory;
	
	// scrollview
	private XLScrollView mScroll;
	
	// adapter for the past articles grid in large screen
	private NewsGridViewAdapter mGridViewAdapter;

    //image downloader
    private ImageDownLoader imageDownLoader;
	
	// result from webrequest
	private JSONObject mResult;
	
	// rootview
	private View mRootView;
	
	// today articles
	private ArrayList<Article> mTodayArticles;
	
	// yesterday articles
	private ArrayList<Article> mYesterdayArticles;
	
	// past articles
	private ArrayList<Article> mPastArticles;

    /**
     * The parent fragment calls this when its loader button is pressed, which reloads this
     * category from the start.
     */
    private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {
        @Override
        public void onLoaderPress() {
            startLoading();
        }
    };
	
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		
		// Network errors are swallowed here and come back as a null result, which onLoadFinished
		// treats as "keep what is shown".
		AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {

			@Override
			public JSONObject loadInBackground() {
				
				// result json
				JSONObject jArray = null;

				try {
					
					HttpRequest httpRequest = new HttpRequest(mActivity);
					jArray = httpRequest.getNews("entertainment");
					
				} catch (Exception e) { }
				
				return jArray;
			}
		};
		
		// An AsyncTaskLoader does nothing when it is started unless a load is forced, so without
		// this call loadInBackground would never run.
		loader.forceLoad();
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
		
		// Results can arrive after the fragment is detached; touching views or resources then
		// would fail.
		if(isAdded()) {
			
			// dismiss progressBar
			if(myParentFragment != null) {
				myParentFragment.setRefreshActionButtonState(false);
			}
			
			// check if result is successfully fitted to JSON
			if(object != null) {
				
				// set the result
				mResult = object;
				
				// show content holder
				if(mNewsContentHolder.getVisibility() != View.VISIBLE) {
					mNewsContentHolder.setVisibility(View.VISIBLE);
				}
				
				// set today's content
				setTodayNewsContent(mResult);
				
				// set yesterday's content
				setYesterdayNewsContent(mResult);
			}
			
			// load inital set of articles
			loadPastNews();
		}
		
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
        mIsPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		
		// Only the large screen tiles depend on orientation, so only they are rebuilt. The small
		// screen rows stack the same way in both orientations.
		if(isLargeScreen) {
			
			if(mNewsTodayArticleHolder != null) {
				
				mNewsTodayArticleHolder.removeAllViews();
				setLargeScreenContent(mTodayArticles, mNewsTodayArticleHolder);
		
			}
			if(mNewsYesterdayArticleHolder != null) {
				
				mNewsYesterdayArticleHolder.removeAllViews();
				setLargeScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
			
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);

		// set activity
		mActivity = (AppCompatActivity) activity;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// no menu to inflate
		setHasOptionsMenu(false);
		
		// retain this fragment across configuration changes
		setRetainInstance(true);
		
		// define action bar
		mActionBar = mActivity.getSupportActionBar();
		
		// hits tracker
		mHitsTracker = new HitsTracker(mActivity);
		
		// set arraylists for past articles
		mPastArticles = new ArrayList<Article>();
		
		// set arraylists for today articles
		mTodayArticles = new ArrayList<Article>();
		
		// set arraylists for yesterday articles
		mYesterdayArticles = new ArrayList<Article>();
		
		// loader manager
		mLoaderManager =  mActivity.getSupportLoaderManager();
		
		// get array of categories
		mCategory = getResources().getStringArray(R.array.array_news_category);
		
		// The parent news fragment is reached through the activity's current content. When it is
		// absent, progress and loader button updates are skipped.
		if(mActivity instanceof MainActionBarActivity) {
			
			// get the parent
			mGrandParentActivity = (MainActionBarActivity) mActivity;
			
			if(mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof NewsFragment) {
				
				// keep the parent news fragment
				myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
			}
		}
		
		// adapter for the past articles grid in large screen
		mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);

        // image loader
        imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
		
			// inflate rootview
			mRootView = inflater.inflate(R.layout.news_category, container, false);
			
			// initialize views
			initViews();
			
		} catch(InflateException e) {
			
		}
		
		// Null if inflation failed, and in that case every view field stays null.
		return mRootView;
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		mActionBar = mActivity.getSupportActionBar();
		// The pager marks its page visible before adding it; the page loads once it is created.
		if (getUserVisibleHint())
			setUserVisibleHint(true);
		
		// Sets the starting orientation here, because onConfigurationChanged only runs on a later
		// change.
		mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
	}
	
	// called when the visibility of this fragment to the user changes
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		
		// Each time the tab becomes visible, the whole category is requested again through
		// restartLoader.
		if(isVisibleToUser && isAdded()) {
			
			// send actionbar title
			mActionBar.setTitle(mCategory[10]);
			
			// send loader listener to the parent news fragment
			if(myParentFragment != null) {
				myParentFragment.setLoaderListener(mNewsLoaderListener);
			}
			
			// line below will trigger onLoadFinished method
			// load news for this category
			startLoading();
			
			// send hits
			if(mHitsTracker != null) {
				mHitsTracker.send("/News/" + mCategory[10]);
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
		
		// References are kept here, since a retained instance gets a new view without onCreate.
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		// Drops the fragment's references to the activity, views and data once the fragment is
		// destroyed.
		cleanUp();
		
	}
	
	/**
	 * Cleanup resources.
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
	 * Initialize views.
	 */
	private void initViews() {
		
		// flag to determine device's screen size
		isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
		
		if(mRootView != null) {
			
			// get news content holder
			mNewsContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsContentHolder);
		
			// get todays news holder
			mNewsTodayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsTodayArticleHolder);
		
			// get yesterday's content holder
			mNewsYesterdayContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayContentHolder);
		
			// get yesterdays news holder
			mNewsYesterdayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayArticleHolder);
		
			// get bottom news holder
			mNewsBottomLoaderHolder = (LinearLayout) mRootView.findViewById(R.id.newsLoaderHolder);
		
			// scrollview
			mScroll = (XLScrollView) mRootView.findViewById(R.id.catScroller);
			mScroll.setScrollViewListener(this);
		
			// The same id newsPreviousArticleHolder is a LinearLayout in the small layout and a
			// grid in the large one. The casts below are only valid while the is_large_screen flag
			// matches the layout that was inflated.
			if(!isLargeScreen) {
			
				// get previous news content holder
				mNewsPastContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousContentHolder);
			
				// get previous news holder
				mNewsPastArticleSmallHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousArticleHolder);
			
			} else {
			
				// get previous news gridview holder
				mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView.findViewById(R.id.newsPreviousArticleHolder);
				mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
				mNewsPastArticleHolder.setExpanded(true);
				mNewsPastArticleHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("title", String.valueOf(mActionBar.getTitle()));
						// The whole past list goes to the article screen along with the tapped
						// index, so the user can move between articles there.
						bundle.putParcelableArrayList("articles", mPastArticles);
					
						Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
						intent.putExtras(bundle);
					
						mActivity.startActivity(intent);					
					}
				});

			}
		}
	}

	/**
	 * Load past news.
	 */
	private void loadPastNews() {

		// Paging continues while offset is at most 28. For example, 5 today plus 5 yesterday gives
		// 10; two pages of 10 bring it to 30, and then loading stops.
		if(offset+1 < 30) {
			
			if(myParentFragment != null) {
				myParentFragment.setRefreshActionButtonState(true);
			}
			
			// start progress
			setBottomProgress(true);
			
			// The progress indicators are shown even when a task is already running, but only one
			// task runs at a time.
			if(!isLoading) {
				new load().execute();
			}
		}
		
	}
	
	/**
	 * Sets the visibility of progress bar.
	 * 
	 * @param set visibility of progress bar
	 */
	private void setBottomProgress(boolean set) {
		if(mNewsBottomLoaderHolder != null) {
			mNewsBottomLoaderHolder.setVisibility(set ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Set content for previous news
	 * 
	 * @param content to parse
	 */
	private void setPastNewsContent(JSONObject content) {
		
		if(content != null) {

			boolean shouldPopulate = false;
			
			// Each of "today", "yesterday" and "past" may arrive as an array or as a single
			// object, so each section checks both forms.
			JSONObject category = content.optJSONObject("entertainment");
			
			if(category != null) {
			
				// for previous articles
				JSONArray objs = category.optJSONArray("past");
				
				if(objs != null) {
					
					shouldPopulate = true;
					
					for(int i = 0; i < objs.length(); i++) {
					
						JSONObject o = objs.optJSONObject(i);
					
						// Past articles are appended, not cleared, because every page adds to the
						// pages already loaded.
						if(o != null && mPastArticles != null) mPastArticles.add(new Article(o));
					
						// increment offset
						offset++;
					}
					
				} else {
					
					JSONObject obj = category.optJSONObject("past");
					
					if(obj != null) {
						
						shouldPopulate = true;
						
						// set article to array
						if(mPastArticles != null) mPastArticles.add(new Article(obj));
					
						// increment offset
						offset++;
						
					}
				}
			}
			
			if(shouldPopulate) {
				
				if(isLargeScreen) {
					
					mGridViewAdapter.notifyDataSetChanged();
					
				} else {
					
					if(mNewsPastContentHolder != null) {
						mNewsPastContentHolder.setVisibility(View.VISIBLE);
					}
					
					// recycle articles layout
					if(mNewsPastArticleSmallHolder != null && 
							mNewsPastArticleSmallHolder.getChildCount() > 0) {
						
						// Small screen rows are rebuilt from the full list each time, so old rows
						// are removed first to avoid showing pages twice.
						mNewsPastArticleSmallHolder.removeAllViews();
						
					}
					
					// set up small screen content
					setSmallScreenContent(mPastArticles, mNewsPastArticleSmallHolder);
					
				}
				
			} else {
				
				// hide the empty past news section
				if(!isLargeScreen && mNewsPastArticleSmallHolder.getChildCount() <= 0) {
					mNewsPastContentHolder.setVisibility(View.GONE);
				}
			}
		}
		
		// disable progress bar
		setBottomProgress(false);
		
	}
	
	/**
	 * Set content for today news
	 * 
	 * @param content to parse
	 */
	private void setTodayNewsContent(JSONObject content) {
		
		if(content != null) {
			
			boolean shouldPopulate = false;
			
			JSONObject category = content.optJSONObject("entertainment");
			
			if(category != null) {
			
				// for today's articles
				JSONArray objs = category.optJSONArray("today");
				
				if(objs != null) {
					
					shouldPopulate = true;

					// Unlike past articles, today's list is replaced on each full load.
					if(mTodayArticles != null && mTodayArticles.size() > 0) {
						mTodayArticles.clear();
					}
					offset -= mTodayCount;
					mTodayCount = objs.length();
					
					for(int i = 0; i < objs.length(); i++) {
					
						JSONObject o = objs.optJSONObject(i);
					
						// set article to array
						if(o != null && mTodayArticles != null) mTodayArticles.add(new Article(o));
					
						// increment offset
						offset++;
					}

				} else {
					
					JSONObject obj = category.optJSONObject("today");
					
					if(obj != null) {
				
						shouldPopulate = true;
						
						// set article to array
						if(mTodayArticles != null) {
							if(mTodayArticles.size() > 0) {
								mTodayArticles.clear();
							}
							mTodayArticles.add(new Article(obj));
						}
						
						offset -= mTodayCount;
						mTodayCount = 1;
						// increment offset
						offset++;
					
					}
				}
			}
		
			if(shouldPopulate) {
			
				// recycle articles layout
				if(mNewsTodayArticleHolder != null && mNewsTodayArticleHolder.getChildCount() > 0) {
					mNewsTodayArticleHolder.removeAllViews();
				}
				
				if(isLargeScreen) {
					setLargeScreenContent(mTodayArticles, mNewsTodayArticleHolder);
				} else {
					setSmallScreenContent(mTodayArticles, mNewsTodayArticleHolder);
				}
			}
		}
		
	}
	
	/**
	 * Set content for yesterday news
	 * 
	 * @param content to parse
	 */
	private void setYesterdayNewsContent(JSONObject content) {
		
		if(content != null) {
			
			boolean shouldPopulate = false;
			
			JSONObject category = content.optJSONObject("entertainment");
			
			if(category != null) {
			
				// for yesterday's articles
				JSONArray objs = category.optJSONArray("yesterday");
				
				if(objs != null) {
					
					shouldPopulate = true;

					if(mYesterdayArticles != null && mYesterdayArticles.size() > 0) {
						mYesterdayArticles.clear();
					}
					offset -= mYesterdayCount;
					mYesterdayCount = objs.length();
					
					for(int i = 0; i < objs.length(); i++) {
						
						JSONObject o = objs.optJSONObject(i);
					
						// set article to array
						if(o != null && mYesterdayArticles != null) mYesterdayArticles.add(new Article(o));
					
						// increment offset
						offset++;
					}
		
				} else {
					
					JSONObject obj = category.optJSONObject("yesterday");
					
					if(obj != null) {
						
						shouldPopulate = true;
				
						if(mYesterdayArticles != null) {
							if(mYesterdayArticles.size() > 0) {
								mYesterdayArticles.clear();
							}
				
							// set article to array
							mYesterdayArticles.add(new Article(obj));
						}
						
						offset -= mYesterdayCount;
						mYesterdayCount = 1;
						// increment offset
						offset++;
					
					}
				}
			}
		
			if(shouldPopulate) {
				
				if(mNewsYesterdayContentHolder != null) {
					mNewsYesterdayContentHolder.setVisibility(View.VISIBLE);
				}
			
				// recycle articles layout
				if(mNewsYesterdayArticleHolder != null && mNewsYesterdayArticleHolder.getChildCount() > 0)  {
					mNewsYesterdayArticleHolder.removeAllViews();
				}
			
				// set large or small screen content
				if(isLargeScreen) {
					setLargeScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
				} else {
					setSmallScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
				}
			
			} else {
				
				// The yesterday section is hidden only when it has no rows left from an earlier
				// load.
				if(mNewsYesterdayArticleHolder.getChildCount() <= 0) {
					mNewsYesterdayContentHolder.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Start loading.
	 */
	private void startLoading() {
		
		// show the progress bar in actionbar
		if(myParentFragment != null) {
			myParentFragment.setRefreshActionButtonState(true);
		}
		
		// On first time, call 'initLoader', thereafter call 'restartLoader' so
		// a new request is made.
		if (mLoaderManager != null) {
			// initLoader on an existing loader would only deliver its last result again.
			// restartLoader discards it and makes a new request.
			if (mLoaderManager.<JSONObject>getLoader(LOADER_ID) == null) {
				mLoaderManager.initLoader(LOADER_ID, null, this);
			} else {
				mLoaderManager.restartLoader(LOADER_ID, null, this);
			}
		}
	}
	
	/**
	 * Set the content in grid layout form
	 * 
	 * @param articles are for content to populate
	 * @param container is where to populate
	 */
	private void setLargeScreenContent(final ArrayList<Article> articles, final ViewGroup container) {
		
		if(articles != null && articles.size() > 0) {
			
			// main layout params
			LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// layout to populate
			final RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
			lsMainLayout.setLayoutParams(mainLayoutParams);
	        // The 100dp side padding is part of the landscape width: 100 + 500 + 20 + 280 + 20 +
	        // 280 + 100 = 1300dp.
	        lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0, 
	        		Convert.dpToPixel(mActivity, 100), 0);
			
			for(int i = 0; i < articles.size(); i++) {
				
				// article object
				final Article article = articles.get(i);
				
				// Each tile gets the id i+1, and the RelativeLayout rules below refer to those
				// ids. For this reason only indexes 0 to 4 are placed and get artwork, and later
				// articles are not shown as tiles.
				if(i > 4) break;
				final FrameLayout innerLayout = new FrameLayout(mActivity);
				final FrameLayout.LayoutParams tvLayoutHolderParams = new FrameLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
				LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
				tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
				tvLayoutHolder.setGravity(Gravity.BOTTOM);
				
				// The default tile is 130dp high. In landscape, two rows of 130 plus the 20dp
				// margin equal the 280dp hero height.
				RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, (int) Convert.dipToPixels(130,mActivity));
				
				// image view will hold the artwork
				ImageView imageView = new ImageView(mActivity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// textview is for title
				TextView textView = new TextView(mActivity);
				
				switch(i) {
					
					// In portrait the hero (600x360) sits on top with a 2x2 grid below it (280 +
					// 38 + 280 = 598dp wide). In landscape the hero (500x280) is on the left with
					// the 2x2 grid to its right.
					case 0:
						textView.setHeight((int) Convert.dipToPixels(50,mActivity));
						if(mIsPortrait) {
							textView.setWidth((int) Convert.dipToPixels(600,mActivity));
							innerLayoutParam = new RelativeLayout.LayoutParams((int) Convert.dipToPixels(600,mActivity), 
									(int) Convert.dipToPixels(360,mActivity));
							innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20,mActivity));
						} else {
							textView.setWidth((int) Convert.dipToPixels(500,mActivity));
							innerLayoutParam = new RelativeLayout.LayoutParams((int) Convert.dipToPixels(500,mActivity), 
									(int) Convert.dipToPixels(280,mActivity));
							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20,mActivity), (int) Convert.dipToPixels(20,mActivity));
						}
						innerLayout.setId(i+1);
						innerLayout.setLayoutParams(innerLayoutParam);
						
						// load artwork into the first, largest tile
						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 250));
						
						break;
					case 1:
						imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280,mActivity), 
								(int) Convert.dipToPixels(130,mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280,mActivity));
						textView.setHeight((int) Convert.dipToPixels(50,mActivity));
						
						if(mIsPortrait) {
							// Tile id 2 sits below the hero, at the left of the grid's first row.
							innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38,mActivity), (int) Convert.dipToPixels(20,mActivity));
						} else {							
							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20,mActivity), (int) Convert.dipToPixels(20,mActivity));
							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
						}
						innerLayout.setId(i+1);
						innerLayout.setLayoutParams(innerLayoutParam);
						
						// load artwork into image view
						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));

						break;
					case 2:
						imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280,mActivity), 
								(int) Convert.dipToPixels(130,mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280,mActivity));
						textView.setHeight((int) Convert.dipToPixels(50,mActivity));
						
						innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20,mActivity));
						
						if(mIsPortrait) {
							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
						} else {
							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
						}
						
						innerLayout.setId(i+1);
						innerLayout.setLayoutParams(innerLayoutParam);	
						
						// load artwork into image view
						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));

						break;
					case 3:
						imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280,mActivity), 
								(int) Convert.dipToPixels(130,mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280,mActivity));
						textView.setHeight((int) Convert.dipToPixels(50,mActivity));
						
						if(mIsPortrait) {
							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38,mActivity), (int) Convert.dipToPixels(20,mActivity));
							// Tile id 4 starts the second row, below tile id 2.
							innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
						} else {							
							innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20,mActivity), (int) Convert.dipToPixels(20,mActivity));
							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
						}
						
						innerLayout.setId(i+1);
						innerLayout.setLayoutParams(innerLayoutParam);	
						
						// load artwork into image view
						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));

						break;
					case 4:
						imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280,mActivity), 
								(int) Convert.dipToPixels(130,mActivity)));
						textView.setWidth((int) Convert.dipToPixels(280,mActivity));
						textView.setHeight((int) Convert.dipToPixels(50,mActivity));
						
						innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20,mActivity));
						
						if(mIsPortrait) {
							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
						} else {
							innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
							innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
						}
						
						innerLayout.setId(i+1);
						innerLayout.setLayoutParams(innerLayoutParam);	
						
						// load artwork into image view
						imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));

						break;
				}	
				
				// set on click listener
				innerLayout.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						if(container != null) {
							// The id is i+1, so subtracting 1 gives the article's index in the
							// list.
							bundle.putInt("position", innerLayout.getId()-1);
						}
						bundle.putString("title", String.valueOf(mActionBar.getTitle()));
						bundle.putParcelableArrayList("articles", articles);
						
						Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
						intent.putExtras(bundle);
						
						mActivity.startActivity(intent);
					} 
				});			
			
				// set up textview
				textView.setBackgroundColor(getResources().getColor(R.color.trans_black));
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setMaxLines(2);
				textView.setPadding((int) Convert.dipToPixels(5,mActivity), (int) Convert.dipToPixels(5,mActivity), 
						(int) Convert.dipToPixels(5,mActivity), (int) Convert.dipToPixels(5,mActivity));
				textView.setText(Html.fromHtml(article.getHeadline()));
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setTextSize(22);
				
				tvLayoutHolder.addView(textView);
				
				innerLayout.addView(imageView);
				innerLayout.addView(tvLayoutHolder);
				
				lsMainLayout.addView(innerLayout);
			}
			
			container.addView(lsMainLayout);
			
		}
	}
	
	/**
	 * Set the content by vertical stacking philosophy
	 * 
	 * @param articles are for content to populate
	 * @param container is where to populate
	 */
	private void setSmallScreenContent(final ArrayList<Article> articles, final ViewGroup container) {
		
		if(articles != null && articles.size() > 0) {
			
			for(int i = 0; i < articles.size(); i++) {

				// article object holder
				final Article article = articles.get(i);
				
				// main layout params
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				
				// layout holder
				LinearLayout view = new LinearLayout(mActivity);
				
				// getDrawable(int, Theme) exists only from API 21, and setBackground only from API
				// 16, so older versions fall back to setBackgroundResource.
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
						Bundle bundle = new Bundle();
						if(container != null) {
							// The row index equals the article index only because callers empty
							// the container before filling it and rows are added in list order.
							bundle.putInt("position", container.indexOfChild(v));
						}
						bundle.putParcelableArrayList("articles", articles);
						
						Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
						intent.putExtras(bundle);
						
						mActivity.startActivity(intent);
					} 
				});
				view.setPadding((int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity), 
						(int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity));
				
				//image view
				float imgWidthSize = Convert.dpToPixel(mActivity, 100);
				float imgHeightSize = Convert.dpToPixel(mActivity, 50);
				
				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
		                (int) imgWidthSize, (int) imgHeightSize);
				imgParams.setMargins(0, 0, Convert.dpToPixel(mActivity, 10), 0);
				ImageView imageView = new ImageView(mActivity);
				imageView.setLayoutParams(imgParams);
				
				TextView textView = new TextView(mActivity);
				textView.setWidth((int) Convert.dipToPixels(280,mActivity));
				textView.setHeight((int) Convert.dipToPixels(50,mActivity));
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setMaxLines(2);
				textView.setText(Html.fromHtml(article.getHeadline()));
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setTextSize(16);
				
				view.addView(imageView);
				view.addView(textView);
				
				if(container != null) {
					container.addView(view);
				}
				
				// load artwork into image view
				imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, imgWidthSize));

			}
		}
	}

	@Override
	public void onScrollChanged(XLScrollView scrollView, int x, int y, int oldx, int oldy) {
		
		// The last child is the scroll content. When its bottom equals the visible bottom, the
		// view is scrolled to the end.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
	    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

	    // reached the bottom, load more
	    if (diff == 0) {
	        // Runs on every scroll event that lands exactly at the bottom. isLoading and the
	        // offset cap in loadPastNews keep repeated calls from starting extra tasks.
	        loadPastNews();
	    }
	}

	/**
	 * Load more articles.
	 */
	private class load  extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			// Set on the main thread before the request, so scroll events arriving meanwhile do
			// not start a second task.
			isLoading = true;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			
			try {

				HttpRequest httpRequest = new HttpRequest(mActivity);
				// Requests up to 10 past articles starting after the ones already counted in
				// offset.
				object = httpRequest.getNews("entertainment", offset, 10);
			
			} catch (Exception e) {
				
			}
	
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			// Cleared before the isAdded check, so a failed or late result never blocks later
			// loads. A null result leaves offset unchanged, and the same page is asked for again
			// next time.
			isLoading = false;
			
			if(myParentFragment != null) {
				myParentFragment.setRefreshActionButtonState(false);
			}
			
			if (isAdded()) {
				
				// set past news content
				setPastNewsContent(object);
				
			}
		}
	}
}
