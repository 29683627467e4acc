/*
 * Shows the sports news page inside the news pager: a loader fetches the current sports feed,
 * whose "today" and "yesterday" entries are drawn as a tile mosaic on large screens or as rows on
 * small ones, and a background task then pages in older "past" articles. The shared offset counts
 * every article slot received so far and is sent as the start position of each past-news request;
 * paging stops once offset reaches 29. Loading starts when the page becomes visible, when the
 * parent NewsFragment's refresh action fires, or when the scroll view hits its bottom. Tapping an
 * article opens NewsArticleActionBarActivity with the list it belongs to and its position. The
 * instance is retained across configuration changes, so the lists and last result survive rotation
 * and the large-screen mosaic is rebuilt for the new orientation.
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
 * Receives the first-page result through the loader callbacks and the bottom-of-scroll signal
 * through the XLScrollView listener, which together drive the two load paths.
 */
public class NewsFragmentSports extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>,
        XLScrollView.ScrollViewListener {

    /**
     * Key of the first-page loader in the activity's loader manager; startLoading looks it up to
     * choose between initLoader and restartLoader.
     */
    private static final int LOADER_ID = 2700;
    private AppCompatActivity mActivity;
    private ActionBar mActionBar;
    private MainActionBarActivity mGrandParentActivity;
    private NewsFragment myParentFragment;
    /**
     * Read from resources in initViews; selects mosaic plus grid versus plain rows, and which view
     * type the past-articles holder is cast to.
     */
    private boolean isLargeScreen = false;
    /**
     * Chooses tile sizes and placement rules in setLargeScreenContent; set in onActivityCreated
     * and again in onConfigurationChanged.
     */
    private boolean mIsPortrait = false;
    /**
     * True from onPreExecute to onPostExecute of load, so scroll events arriving while a past page
     * is in flight do not start a second request.
     */
    private boolean isLoading = false;
    /**
     * Number of article slots received so far, used as the start of the next past-news request.
     * Example: today 5 and yesterday 4 give 9; a past page of 10 array entries brings it to 19.
     */
    private int offset = 0;
    /**
     * Size of the last "today" array, kept so a refresh can subtract the old contribution from
     * offset before adding the new one; mYesterdayCount does the same for "yesterday".
     */
    private int mTodayCount = 0;
    private int mYesterdayCount = 0;

    private ImageDownLoader imageDownLoader;
    /**
     * Same list instance handed to mGridViewAdapter in onCreate; past pages are appended to it and
     * it is not cleared here.
     */
    private ArrayList<Article> mPastArticles;
    private ArrayList<Article> mTodayArticles;
    private ArrayList<Article> mYesterdayArticles;

    /**
     * Last non-null first-page result, kept so onConfigurationChanged can rebuild the today and
     * yesterday sections without refetching.
     */
    private JSONObject mResult;
    private HitsTracker mHitsTracker;
    private LoaderManager mLoaderManager;

    private ExpandableHeightGridView mNewsPastArticleHolder;
    private NewsGridViewAdapter mGridViewAdapter;

    private LinearLayout mNewsContentHolder,
            mNewsTodayArticleHolder,
            mNewsYesterdayArticleHolder,
            mNewsYesterdayContentHolder,
            mNewsBottomLoaderHolder;

    private LinearLayout mNewsPastContentHolder;
    private LinearLayout mNewsPastArticleSmallHolder;

    /**
     * Category titles from resources; entry 6 is used as the action bar title and in the tracked
     * hit path.
     */
    private String[] mCategory;

    private View mRootView;
    private XLScrollView mScroll;

    /**
     * The anonymous loader calls the request on a background thread; forceLoad is needed because
     * an AsyncTaskLoader does not start loading on its own. Any exception from the request is
     * swallowed and yields a null result, which onLoadFinished treats as nothing to show.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {

        final AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {

            @Override
            public JSONObject loadInBackground() {

                JSONObject result = null;

                try {
                    result = new HttpRequest(mActivity).getNews("sports");
                } catch (Exception e) {

                }

                return result;
            }
        };
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
        if (isAdded()) {
            if (myParentFragment != null)
                myParentFragment.setRefreshActionButtonState(false);
            if (result != null) {
                mResult = result;
                // The content holder is made visible only after a successful load.
                if (mNewsContentHolder.getVisibility() != LinearLayout.VISIBLE) {
                    mNewsContentHolder.setVisibility(LinearLayout.VISIBLE);
                }

                setTodayNewsContent(mResult);
                setYesterdayNewsContent(mResult);

            }
            loadPastNews();
        }
    }

    /**
     * Nothing to release, since the loaded data is copied into the article lists and mResult.
     */
    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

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
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, onCreate does not run again on activity recreation, so the
        // lists, adapter and offset persist; onAttach still runs and refreshes mActivity.
        setHasOptionsMenu(false);
        setRetainInstance(true);

        mActionBar = (mActivity).getSupportActionBar();
        mHitsTracker = new HitsTracker(mActivity);
        mPastArticles = new ArrayList<>();
        mTodayArticles = new ArrayList<>();
        mYesterdayArticles = new ArrayList<>();
        // The loader manager belongs to the activity, not the fragment, so LOADER_ID is looked up
        // in the activity's set of loaders.
        mLoaderManager = (mActivity).getSupportLoaderManager();
        mCategory = getResources().getStringArray(R.array.array_news_category);

        // myParentFragment is set only when the host is a MainActionBarActivity whose
        // mFragmentContent is a NewsFragment; otherwise it stays null and every refresh-button
        // call below is skipped.
        if (mActivity instanceof MainActionBarActivity) {
            mGrandParentActivity = (MainActionBarActivity) mActivity;

            // Get the parent fragment, make sure it's News fragment
            if (mGrandParentActivity.mFragmentContent != null &&
                    mGrandParentActivity.mFragmentContent instanceof NewsFragment) {

                myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
            }

        }

        // The adapter wraps mPastArticles itself, so appends in setPastNewsContent appear in the
        // grid after notifyDataSetChanged.
        mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);
        imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs only after a successful inflate, so the view fields are bound to the view
        // actually returned.
        try {
            mRootView = inflater.inflate(R.layout.news_category, container, false);
            initViews();
        } catch (InflateException e) {
            /**
             * Do nothing
             * The mRootView view is still the same as the mRootView which has been inflated once.
             */
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read again here because onCreate does not run for a retained instance, so the bar
        // captured there may belong to an earlier activity.
        mActionBar = mActivity.getSupportActionBar();
        // The pager marks its page visible before adding it; the page loads once it is created.
        if (getUserVisibleHint())
            setUserVisibleHint(true);
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isAdded()) {

            // Set Title
            mActionBar.setTitle(mCategory[6]);

            if (myParentFragment != null)
                myParentFragment.setLoaderListener(mNewsLoaderListener);

            startLoading();

            if (mHitsTracker != null)
                mHitsTracker.send("/News/" + mCategory[6]);
        } // end if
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
        // Releases all references when the fragment is destroyed, including the host activity and
        // the article lists.
        cleanUp();
    }

    /**
     * Nulls every held reference, including the host activity, views, lists and the parent
     * listener, so nothing is held after destruction.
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
     * Binds the view fields from mRootView; the large-screen flag must be read first because it
     * decides which past-news views exist.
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
            // Makes this fragment receive scroll events so onScrollChanged can trigger paging at
            // the bottom.
            mScroll.setScrollViewListener(this);

            // The same id is cast to a LinearLayout on small screens and to an
            // ExpandableHeightGridView on large ones, so the layout inflated for each screen size
            // must supply the matching view type.
            if (!isLargeScreen) {
                mNewsPastContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousContentHolder);
                mNewsPastArticleSmallHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousArticleHolder);
            } else {
                mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView.findViewById(R.id.newsPreviousArticleHolder);
                mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
                mNewsPastArticleHolder.setExpanded(true);

                // Opens the article screen with the grid position, the current action bar title
                // and the whole past list.
                mNewsPastArticleHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Bundle mBundle = new Bundle();
                        mBundle.putInt("position", position);
                        mBundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        mBundle.putParcelableArrayList("articles", mPastArticles);

                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(mBundle);
                        mActivity.startActivity(intent);

                    }
                });
            }
        }
    }

    /**
     * Paging stops at 29 slots: offset 28 gives 29 < 30 and fetches, offset 29 stops. While a task
     * is already running the progress is still shown, and that task hides it when it finishes.
     */
    private void loadPastNews() {
        if ((offset + 1) < 30) {
            if (myParentFragment != null)
                myParentFragment.setRefreshActionButtonState(true);
            setBottomProgress(true);
            if(!isLoading)
                new load().execute();
        }
    }

    /**
     * Null-safe toggle of the bottom loading indicator between visible and gone.
     */
    private void setBottomProgress(boolean set) {
        if (mNewsBottomLoaderHolder != null)
            mNewsBottomLoaderHolder.setVisibility(set ? LinearLayout.VISIBLE : LinearLayout.GONE);
    }

    /**
     * Accepts "past" as either an array or a single object and appends to mPastArticles. In the
     * array case offset advances for every slot, including slots that are not objects, so the next
     * request starts after all of them. The bottom progress is hidden even when the result is
     * null.
     */
    private void setPastNewsContent(JSONObject result) {
        if (result != null) {

            boolean todayNewsFound = false;

            JSONObject news = result.optJSONObject("sports");

            if (news != null) {
                JSONArray articles = news.optJSONArray("past");
                if (articles != null) {
                    todayNewsFound = true;

                    for (int i = 0; i < articles.length(); i++) {
                        JSONObject articleObject = articles.optJSONObject(i);
                        if (articleObject != null && mPastArticles != null)
                            mPastArticles.add(new Article(articleObject));
                        offset++;
                    }

                } else {
                    JSONObject article = news.optJSONObject("past");
                    if (article != null) {
                        todayNewsFound = true;
                        if (mPastArticles != null)
                            mPastArticles.add(new Article(article));
                        offset++;
                    }
                }
            }

            // Large screens refresh the grid through its adapter; small screens empty the holder
            // and redraw the whole past list, so earlier pages are rebuilt on every append.
            if (todayNewsFound) {
                if (isLargeScreen) {
                    mGridViewAdapter.notifyDataSetChanged();
                } else {
                    if (mNewsPastContentHolder != null)
                        mNewsPastContentHolder.setVisibility(LinearLayout.VISIBLE);
                    if (mNewsPastArticleSmallHolder != null && mNewsPastArticleSmallHolder.getChildCount() > 0) {
                        mNewsPastArticleSmallHolder.removeAllViews();
                    }
                    setSmallScreenContent(mPastArticles, mNewsPastArticleSmallHolder);
                }
            } else {
                // The section is hidden only if no rows are shown yet, so an empty later page
                // keeps earlier rows visible.
                if (!isLargeScreen && mNewsPastArticleSmallHolder.getChildCount() <= 0)
                    mNewsPastContentHolder.setVisibility(LinearLayout.GONE);
            }

        }

        setBottomProgress(false);
    }

    /**
     * Replaces the today list instead of appending to it. Example: offset 9 with mTodayCount 5 and
     * a new array of 6 gives 9 - 5 + 6 = 10. The single-object branch replaces the list with one
     * article and leaves offset and mTodayCount as they were.
     */
    private void setTodayNewsContent(JSONObject result) {

        if (result != null) {

            boolean todayNewsFound = false;

            JSONObject news = result.optJSONObject("sports");

            if (news != null) {
                JSONArray articles = news.optJSONArray("today");
                if (articles != null) {
                    todayNewsFound = true;
                    offset -= mTodayCount;
                    mTodayCount = articles.length();

                    if (mTodayArticles != null && mTodayArticles.size() > 0)
                        mTodayArticles.clear();

                    for (int i = 0; i < articles.length(); i++) {
                        JSONObject articleObject = articles.optJSONObject(i);
                        if (articleObject != null && mTodayArticles != null)
                            mTodayArticles.add(new Article(articleObject));
                        offset++;
                    }

                } else {
                    JSONObject article = news.optJSONObject("today");
                    if (article != null) {
                        todayNewsFound = true;

                        if (mTodayArticles != null) {
                            if (mTodayArticles.size() > 0)
                                mTodayArticles.clear();
                            mTodayArticles.add(new Article(article));
                        }
                    }
                }
            }

            if (todayNewsFound) {
                // The holder is emptied before drawing so rows are not duplicated and row indexes
                // match article indexes for the click handler.
                if (mNewsTodayArticleHolder != null && mNewsTodayArticleHolder.getChildCount() > 0) {
                    mNewsTodayArticleHolder.removeAllViews();
                }

                if (isLargeScreen) {
                    setLargeScreenContent(mTodayArticles, mNewsTodayArticleHolder);
                } else {
                    setSmallScreenContent(mTodayArticles, mNewsTodayArticleHolder);
                }
            }
        }
    }

    /**
     * Same replace-and-adjust logic as the today section, using mYesterdayCount, and it also shows
     * the yesterday section when entries are found.
     */
    private void setYesterdayNewsContent(JSONObject result) {
        if (result != null) {

            boolean todayNewsFound = false;

            JSONObject news = result.optJSONObject("sports");

            if (news != null) {
                JSONArray articles = news.optJSONArray("yesterday");
                if (articles != null) {
                    todayNewsFound = true;
                    offset -= mYesterdayCount;
                    mYesterdayCount = articles.length();

                    if (mYesterdayArticles != null && mYesterdayArticles.size() > 0)
                        mYesterdayArticles.clear();

                    for (int i = 0; i < articles.length(); i++) {
                        JSONObject articleObject = articles.optJSONObject(i);
                        if (articleObject != null && mYesterdayArticles != null)
                            mYesterdayArticles.add(new Article(articleObject));
                        offset++;
                    }

                } else {
                    JSONObject article = news.optJSONObject("yesterday");
                    if (article != null) {
                        todayNewsFound = true;

                        if (mYesterdayArticles != null) {
                            if (mYesterdayArticles.size() > 0)
                                mYesterdayArticles.clear();
                            mYesterdayArticles.add(new Article(article));
                        }
                    }
                }
            }

            if (todayNewsFound) {
                if (mNewsYesterdayContentHolder != null)
                    mNewsYesterdayContentHolder.setVisibility(LinearLayout.VISIBLE);
                if (mNewsYesterdayArticleHolder != null && mNewsYesterdayArticleHolder.getChildCount() > 0) {
                    mNewsYesterdayArticleHolder.removeAllViews();
                }

                if (isLargeScreen) {
                    setLargeScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                } else {
                    setSmallScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                }
            } else {
                // The section is hidden only if nothing was drawn before, so a refresh without
                // yesterday entries keeps the previous rows.
                if (mNewsYesterdayArticleHolder.getChildCount() <= 0)
                    mNewsYesterdayContentHolder.setVisibility(LinearLayout.GONE);
            }

        }
    }

    /**
     * Turns on the parent's refresh indicator, which onLoadFinished turns off. Both branches
     * fetch: initLoader creates the loader when none exists, restartLoader replaces an existing
     * one, and onCreateLoader forces the load either way.
     */
    private void startLoading() {
        if (myParentFragment != null)
            myParentFragment.setRefreshActionButtonState(true);
        if (mLoaderManager != null) {
            Loader<JSONObject> loader = mLoaderManager.getLoader(LOADER_ID);

            if (loader == null) mLoaderManager.initLoader(LOADER_ID, null, this);
            else mLoaderManager.restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * Builds one RelativeLayout of at most five tiles with ids 1 to 5, which serve as anchors for
     * the placement rules and as click positions. Portrait puts tile 1 across the top with tiles 2
     * and 3 below it and tiles 4 and 5 under those. Landscape puts tile 1 on the left with a
     * two-by-two block of tiles 2 to 5 to its right.
     */
    private void setLargeScreenContent(final ArrayList<Article> articles, final ViewGroup container) {
        if (articles != null && articles.size() > 0) {
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
            lsMainLayout.setLayoutParams(mainLayoutParams);
            lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0, Convert.dpToPixel(mActivity, 100), 0);

            for (int i = 0; i < articles.size() && i < 5; i++) {
                final Article article = articles.get(i);
                /**
                 * Initialization of layout parameters
                 */
                final FrameLayout innerLayout = new FrameLayout(mActivity);
                // The headline holder fills the tile with bottom gravity, so the headline sits at
                // the bottom edge over the image.
                FrameLayout.LayoutParams tvLayoutHolderParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
                tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
                tvLayoutHolder.setGravity(Gravity.BOTTOM);
                // This default of wrap content by 130 dip is used by tiles 2 to 5; tile 1 replaces
                // it with its larger size.
                RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) Convert.dipToPixels(130, mActivity));

                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                TextView textView = new TextView(mActivity);

                // Index i is 0 to 4 and the tile id is i + 1, so tile 1 (i = 0) is the large one
                // and later tiles are placed relative to ids 1 to 4.
                switch (i) {
                    case 0:
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        // The bottom margin leaves room for the tiles placed below in portrait;
                        // landscape adds a right margin for the tiles placed beside it.
                        if (mIsPortrait) {
                            textView.setWidth((int) Convert.dipToPixels(600, mActivity));
                            innerLayoutParam = new RelativeLayout.LayoutParams((int) Convert.dipToPixels(600, mActivity),
                                    (int) Convert.dipToPixels(360, mActivity));
                            innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));
                        } else {
                            textView.setWidth((int) Convert.dipToPixels(500, mActivity));
                            innerLayoutParam = new RelativeLayout.LayoutParams((int) Convert.dipToPixels(500, mActivity),
                                    (int) Convert.dipToPixels(280, mActivity));
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));
                        }

                        innerLayout.setId(i + 1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 250));

                        break;
                    case 1:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity),
                                (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        if (mIsPortrait) {
                            // Portrait places tile 2 under tile 1; landscape places it to the
                            // right of tile 1.
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38, mActivity), (int) Convert.dipToPixels(20, mActivity));
                        } else {
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
                        }

                        innerLayout.setId(i + 1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));

                        break;
                    case 2:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity),
                                (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));

                        if (mIsPortrait) {
                            // Tile 3 sits to the right of tile 2, and in portrait also below tile
                            // 1 so it shares tile 2's row.
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
                        } else {
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
                        }

                        innerLayout.setId(i + 1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 140));

                        break;
                    case 3:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity),
                                (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        if (mIsPortrait) {
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38, mActivity), (int) Convert.dipToPixels(20, mActivity));
                            // Tile 4 goes under tile 2; landscape also keeps it right of tile 1 so
                            // it stays in the right-hand block.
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
                    case 4:

                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity),
                                (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));

                        if (mIsPortrait) {
                            // Both orientations place tile 5 right of tile 4 and under tile 3,
                            // completing the second row.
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

                // Position is the tile id minus one; the fourth tile has id 4 and opens article 3
                // of the passed list.
                innerLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bundle mBundle = new Bundle();
                        if (container != null)
                            mBundle.putInt("position", innerLayout.getId() - 1);
                        mBundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        mBundle.putParcelableArrayList("articles", articles);

                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(mBundle);
                        mActivity.startActivity(intent);

                    }
                });

                // Headline text is parsed as HTML, clipped to two lines with an ellipsis, and
                // drawn in white on the trans_black background.
                textView.setBackgroundColor(getResources().getColor(R.color.trans_black));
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

            // All tiles go into the container as a single child.
            container.addView(lsMainLayout);
        }
    }

    /**
     * Adds one horizontal row per article with no cap on the count, each holding a thumbnail and a
     * headline of up to two lines.
     */
    private void setSmallScreenContent(final ArrayList<Article> articles, final ViewGroup container) {

        if (articles != null && articles.size() > 0) {
            for (int i = 0; i < articles.size(); i++) {
                final Article article = articles.get(i);

                /**
                 * Initialization of layout parameters
                 */
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                LinearLayout view = new LinearLayout(mActivity);

                // Picks the background call supported by the running API level: the theme-aware
                // getDrawable on 21 and up, setBackground on 16 and up, and setBackgroundResource
                // below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                else
                    view.setBackgroundResource(R.drawable.selector_bg_white);

                view.setLayoutParams(lp);
                view.setOrientation(LinearLayout.HORIZONTAL);
                // Position comes from the row's index in the container; callers empty the
                // container before drawing, so child n is article n. Unlike the large-screen
                // tiles, no title extra is passed.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bundle mBundle = new Bundle();
                        if (container != null)
                            mBundle.putInt("position", container.indexOfChild(v));
                        mBundle.putParcelableArrayList("articles", articles);

                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(mBundle);
                        mActivity.startActivity(intent);

                    }

                });
                view.setPadding((int) Convert.dipToPixels(16, mActivity),
                        (int) Convert.dipToPixels(16, mActivity),
                        (int) Convert.dipToPixels(16, mActivity),
                        (int) Convert.dipToPixels(16, mActivity));

                /**
                 * Add image and text
                 */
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
                textView.setTextSize(16f);

                view.addView(imageView);
                view.addView(textView);
                if (container != null)
                    container.addView(view);

                // The thumbnail is requested after the row is added to the container.
                imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, imgWidthSize));
            }
        }
    }

    @Override
    public void onScrollChanged(XLScrollView scrollView, int x, int y, int oldl, int oldt) {
        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        if (diff == 0) {
            loadPastNews();
        }
    }

    /**
     * Registered with the parent in setUserVisibleHint so the parent's refresh action restarts
     * this page's first-page load.
     */
    private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {

        @Override
        public void onLoaderPress() {
            startLoading();
        }
    };

    /**
     * Background task for one past-news page; setting isLoading in onPreExecute on the main thread
     * blocks overlapping requests.
     */
    private class load extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                HttpRequest request = new HttpRequest(mActivity);
                // Requests past sports news from the current offset with a count argument of 10;
                // failures are swallowed and give null.
                result = request.getNews("sports", offset, 10);
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            isLoading = false;
            if (myParentFragment != null)
                myParentFragment.setRefreshActionButtonState(false);
            if (isAdded())
                setPastNewsContent(result);
        }
    }
}
