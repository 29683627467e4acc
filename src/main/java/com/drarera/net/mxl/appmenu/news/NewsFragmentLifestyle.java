/*
 * Shows the lifestyle news page in three sections: today, yesterday and older "past" articles.
 * Becoming visible, or a press on the parent's refresh button, starts a loader that fetches the
 * whole lifestyle feed. When it finishes, the today and yesterday sections are rebuilt and a
 * background task pages in past articles, ten at a time, from the running offset. Reaching the
 * bottom of the scroll view starts the next page. Large screens get a hand-built tile layout and a
 * grid for past items, small screens get plain rows, and tapping any item opens
 * NewsArticleActionBarActivity with the section's list and the tapped position.
 */
package com.drarera.net.mxl.appmenu.news;

import android.annotation.SuppressLint;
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

public class NewsFragmentLifestyle extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>, XLScrollView.ScrollViewListener {

    /**
     * Key for this page's loader in the activity-wide LoaderManager; startLoading looks it up to
     * choose between initLoader and restartLoader, so it must not clash with another loader in the
     * same activity.
     */
    private final static int LOADER_ID = 2930;

    /**
     * Lists behind each section. mPastArticles is the same list object the grid adapter holds, so
     * past pages are appended to it in place and never replaced by a new list.
     */
    private ArrayList<Article> mPastArticles, mTodayArticles, mYesterdayArticles;

    /**
     * Containers from the news_category layout, found in initViews. The two past-section holders
     * exist only on small screens and stay null on large ones.
     */
    private LinearLayout mNewsContentHolder, mNewsPastContentHolder, mNewsTodayArticleHolder, mNewsYesterdayContentHolder,
            mNewsYesterdayArticleHolder, mNewsPastArticleSmallHolder, mNewsBottomLoaderHolder;

    /**
     * Grid for past articles, used only when is_large_screen is true; otherwise it stays null.
     */
    private ExpandableHeightGridView mNewsPastArticleHolder;

    private LoaderManager mLoaderManager;

    private AppCompatActivity mActivity;

    private ActionBar mActionBar;

    /**
     * Host activity, kept only so its mFragmentContent can be checked for the parent NewsFragment.
     */
    private MainActionBarActivity mGrandParentActivity;

    /**
     * Parent page, used to switch its refresh button state and to receive its refresh presses
     * through mNewsLoaderListener; may be null, so each use is guarded.
     */
    private NewsFragment myParentFragment;

    private HitsTracker mHitsTracker;

    private NewsGridViewAdapter mGridViewAdapter;

    /**
     * Category names from resources; entry 11 serves both as the action bar title and as the
     * tracked page path.
     */
    private String[] mCategory;

    /**
     * Last successful full feed response, kept so onConfigurationChanged can rebuild the today and
     * yesterday tiles without a new request.
     */
    private JSONObject mResult;

    private View mRootView;

    private ImageDownLoader imageDownLoader;

    /**
     * isLoading is true from onPreExecute to onPostExecute of the past-news task, which keeps
     * loadPastNews from starting a second task while one is running.
     */
    private boolean isLargeScreen = false, mIsPortrait = false, isLoading = false;

    private XLScrollView mScroll;

    /**
     * Count of articles taken from every array in the responses so far; it is sent as the paging
     * offset for past news, and loadPastNews stops paging once it reaches 29. Example: today 5 and
     * yesterday 4 give 9; one past page of 10 gives 19.
     */
    private int offset = 0;
    /**
     * Sizes of the last today and yesterday arrays, subtracted from offset before new counts are
     * added so a reload does not count the same items twice. Example: offset 9 with today 5;
     * reload with 5 again gives 9 - 5 + 5 = 9.
     */
    private int mTodayCount = 0;
    private int mYesterdayCount = 0;

    /**
     * Builds a loader that fetches the full lifestyle feed off the main thread. Any exception is
     * swallowed and null is returned, which onLoadFinished treats as no new today or yesterday
     * content.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {

        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {

            @Override
            public JSONObject loadInBackground() {

                JSONObject object = null;
                try {
                    object = new HttpRequest(mActivity).getNews("lifestyle");
                } catch (Exception e) {
                }

                return object;
            }
        };

        // AsyncTaskLoader does not start work by itself unless onStartLoading is overridden, so
        // the load is forced here.
        loader.forceLoad();

        return loader;
    }

    /**
     * Runs on the main thread once the feed arrives.
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {

        // The result can arrive after the fragment has left its activity, when views and resources
        // are gone, so nothing is touched unless it is still added.
        if (isAdded()) {
            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(false);
            }

            if (object != null) {
                mResult = object;

                if (mNewsContentHolder.getVisibility() != View.VISIBLE) {
                    mNewsContentHolder.setVisibility(View.VISIBLE);
                }

                // Today and yesterday are parsed before past news is requested so their counts are
                // already in offset when the paging request is built.
                setTodayNewsContent(mResult);
                setYesterdayNewsContent(mResult);
            }

            // Called even when the feed failed, so the past section can still fill from its own
            // request.
            loadPastNews();
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    /**
     * Handed to the parent in setUserVisibleHint so that the parent's refresh button reloads
     * whichever page registered last.
     */
    private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {
        @Override
        public void onLoaderPress() {
            startLoading();
        }
    };

    /**
     * Only large screens rebuild here, because the tile sizes and placement depend on mIsPortrait
     * while small-screen rows do not. The flag is updated first since setLargeScreenContent reads
     * it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        if (isLargeScreen) {
            if (mNewsTodayArticleHolder != null) {
                mNewsTodayArticleHolder.removeAllViews();
                // Re-parsing the kept response subtracts the old count before adding it back, so
                // for array content offset is unchanged by the rebuild.
                setTodayNewsContent(mResult);
            }

            if (mNewsYesterdayArticleHolder != null) {
                mNewsYesterdayArticleHolder.removeAllViews();
                setYesterdayNewsContent(mResult);
            }
        }
    }

    /**
     * Caches the host for later use; a host that is not an AppCompatActivity fails this cast at
     * attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (AppCompatActivity) activity;
    }

    /**
     * Because setRetainInstance(true) keeps this instance across configuration changes, this setup
     * runs once per fragment while onCreateView runs again for each new view. The grid adapter is
     * created here, bound to mPastArticles, before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        setRetainInstance(true);

        mActionBar = mActivity.getSupportActionBar();
        mHitsTracker = new HitsTracker(mActivity);
        mPastArticles = new ArrayList<Article>();
        mTodayArticles = new ArrayList<Article>();
        mYesterdayArticles = new ArrayList<Article>();
        mLoaderManager = mActivity.getSupportLoaderManager();
        mCategory = getResources().getStringArray(R.array.array_news_category);

        if (mActivity instanceof MainActionBarActivity) {
            mGrandParentActivity = (MainActionBarActivity) mActivity;
            if (mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof NewsFragment) {

                myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
            }
        }

        mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);
        imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());
    }

    /**
     * If inflation throws, initViews is skipped and null is returned, so every view field stays
     * null and the page shows nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            mRootView = inflater.inflate(R.layout.news_category, container, false);
            initViews();
        } catch (InflateException e) {
        }

        return mRootView;
    }

    /**
     * The action bar is fetched again here because the activity may have changed since onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBar = mActivity.getSupportActionBar();
        // The pager marks its page visible before adding it; the page loads once it is created.
        if (getUserVisibleHint())
            setUserVisibleHint(true);
        // Set from the current configuration so the first tile layout uses the right orientation
        // even if onConfigurationChanged has not run.
        mIsPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * A pager calls this as pages come into view. Each time the page becomes visible it sets the
     * title, takes over the parent's refresh button, reloads the feed and records a hit. The
     * isAdded check skips calls made before the fragment has an activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isAdded()) {
            mActionBar.setTitle(mCategory[11]);

            if (myParentFragment != null) {
                myParentFragment.setLoaderListener(mNewsLoaderListener);
            }

            startLoading();

            if (mHitsTracker != null) {
                mHitsTracker.send("/News/" + mCategory[11]);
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

    /**
     * The fragment's references are dropped only after the framework's own teardown in super has
     * run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanUp();
    }

    /**
     * Drops every reference to the activity, views, adapter and data so that this retained
     * instance holds none of them after destruction.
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
     * The same id newsPreviousArticleHolder is cast to a LinearLayout when is_large_screen is
     * false and to an ExpandableHeightGridView when it is true, so the layout variant and the
     * boolean resource must agree. The scroll listener is set on every view creation so
     * bottom-of-scroll paging keeps working after the view is rebuilt.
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
            mScroll.setScrollViewListener(this);

            if (!isLargeScreen) {
                mNewsPastContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousContentHolder);
                mNewsPastArticleSmallHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousArticleHolder);
            } else {
                mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView.findViewById(R.id.newsPreviousArticleHolder);
                mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
                mNewsPastArticleHolder.setExpanded(true);
                // Passes the full past list and the tapped grid position, which match because the
                // adapter shows mPastArticles in order.
                mNewsPastArticleHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("title", String.valueOf(mActionBar.getTitle()));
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
     * Pages past news only while offset + 1 < 30. Example: offset 28 starts a request, offset 29
     * does not. The progress row and refresh state are shown on every call, but a new task starts
     * only when none is running.
     */
    private void loadPastNews() {

        if ((offset + 1) < 30) {
            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(true);
            }

            setBottomProgress(true);

            if (!isLoading)
                new load().execute();
        }
    }

    /**
     * Shows or hides the bottom progress row; a no-op before the view exists.
     */
    private void setBottomProgress(boolean set) {
        if (mNewsBottomLoaderHolder != null) {
            mNewsBottomLoaderHolder.setVisibility((set ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * Appends one page of past articles; earlier pages are kept. The "past" value may be an array
     * or a single object. In the array form offset grows once per element, even for entries that
     * are not objects. Small screens rebuild every row from the whole list, which keeps each row's
     * index equal to its article position. The progress row is hidden at the end in every case.
     */
    private void setPastNewsContent(JSONObject content) {

        if (content != null) {

            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("lifestyle");
            if (category != null) {
                JSONArray objs = category.optJSONArray("past");
                if (objs != null) {

                    shouldPopulate = true;

                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject o = objs.optJSONObject(i);
                        if (o != null) {
                            if (mPastArticles != null) {
                                mPastArticles.add(new Article(o));
                            }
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
                    mGridViewAdapter.notifyDataSetChanged();
                } else {
                    if (mNewsPastContentHolder != null) {
                        mNewsPastContentHolder.setVisibility(View.VISIBLE);
                    }

                    if (mNewsPastArticleSmallHolder != null) {
                        if (mNewsPastArticleSmallHolder.getChildCount() > 0) {
                            mNewsPastArticleSmallHolder.removeAllViews();
                        }
                    }

                    setSmallScreenContent(mPastArticles, mNewsPastArticleSmallHolder);
                }
            } else {

                // An empty page hides the past section only when no rows have been shown yet, so a
                // last empty page keeps the earlier rows visible.
                if (!isLargeScreen && mNewsPastArticleSmallHolder.getChildCount() <= 0) {
                    mNewsPastContentHolder.setVisibility(View.GONE);
                }
            }
        }

        setBottomProgress(false);
    }

    /**
     * Replaces the today list from the response; "today" may be an array or a single object. Both
     * forms clear the old list and the holder's views before drawing. Only the array form updates
     * mTodayCount and offset.
     */
    private void setTodayNewsContent(JSONObject content) {

        if (content != null) {

            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("lifestyle");
            if (category != null) {
                JSONArray objs = category.optJSONArray("today");
                if (objs != null) {
                    shouldPopulate = true;

                    if (mTodayArticles != null) {
                        if (mTodayArticles.size() > 0) {
                            mTodayArticles.clear();
                        }
                    }
                    offset -= mTodayCount;
                    mTodayCount = objs.length();

                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject o = objs.optJSONObject(i);
                        if (o != null) {
                            if (mTodayArticles != null) {
                                mTodayArticles.add(new Article(o));
                            }
                        }
                        offset++;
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

                if (mNewsTodayArticleHolder != null) {
                    if (mNewsTodayArticleHolder.getChildCount() > 0) {
                        mNewsTodayArticleHolder.removeAllViews();
                    }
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
     * Same as setTodayNewsContent for the "yesterday" key, but also shows the yesterday section
     * when there is content and hides it when nothing has been drawn.
     */
    private void setYesterdayNewsContent(JSONObject content) {
        if (content != null) {

            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("lifestyle");
            if (category != null) {
                JSONArray objs = category.optJSONArray("yesterday");
                if (objs != null) {
                    shouldPopulate = true;

                    if (mYesterdayArticles != null) {
                        if (mYesterdayArticles.size() > 0) {
                            mYesterdayArticles.clear();
                        }
                    }
                    offset -= mYesterdayCount;
                    mYesterdayCount = objs.length();

                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject o = objs.optJSONObject(i);
                        if (o != null) {
                            if (mYesterdayArticles != null) {
                                mYesterdayArticles.add(new Article(o));
                            }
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

                if (mNewsYesterdayArticleHolder != null) {
                    if (mNewsYesterdayArticleHolder.getChildCount() > 0) {
                        mNewsYesterdayArticleHolder.removeAllViews();
                    }
                }

                if (isLargeScreen) {

                    setLargeScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                } else {

                    setSmallScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                }
            } else {

                // Reached when the response has no yesterday entry; the section stays visible if
                // rows from an earlier load are still shown.
                if (mNewsYesterdayArticleHolder.getChildCount() <= 0) {
                    mNewsYesterdayContentHolder.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * initLoader is used only the first time; after that restartLoader is needed, because
     * initLoader on an existing loader would hand back its old result instead of fetching again.
     */
    private void startLoading() {

        if (myParentFragment != null) {
            myParentFragment.setRefreshActionButtonState(true);
        }

        if (mLoaderManager != null) {

            Loader<?> tempLoader = mLoaderManager.getLoader(LOADER_ID);
            if (tempLoader == null)
                mLoaderManager.initLoader(LOADER_ID, null, this);
            else
                mLoaderManager.restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * Draws at most the first five articles as image tiles inside one RelativeLayout added to the
     * container. Tiles get ids 1 to 5 (position + 1), and the layout rules of later tiles refer to
     * those ids. Portrait: a 600x360 dp lead tile, then two rows of two tiles below it. Landscape:
     * a 500x280 dp lead tile with tiles 2 and 3 to its right and tiles 4 and 5 in a row under tile
     * 2.
     */
    private void setLargeScreenContent(final ArrayList<Article> articles, final ViewGroup container) {

        if (articles != null && articles.size() > 0) {

            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            final RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
            lsMainLayout.setLayoutParams(mainLayoutParams);
            lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0, Convert.dpToPixel(mActivity, 100), 0);

            for (int i = 0; i < articles.size() && i < 5; i++) {

                Article article = articles.get(i);

                final android.widget.FrameLayout innerRelLay = new android.widget.FrameLayout(mActivity);
                android.widget.FrameLayout.LayoutParams tvLayoutHolderParams = new android.widget.FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                final LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
                tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
                tvLayoutHolder.setGravity(Gravity.BOTTOM);

                // Default for tiles 2 to 5: content width and 130 dp high; the first tile replaces
                // it with its own size below.
                RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) Convert.dipToPixels(130, mActivity));

                final ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                TextView textView = new TextView(mActivity);

                // Tiles are laid out relative to each other by id (position + 1)
                switch (i) {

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

                        innerRelLay.setId(i + 1);
                        innerRelLay.setLayoutParams(innerLayoutParam);

                        // The first tile gets a larger size value for the download than the other
                        // tiles, which pass 140 dp.
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                                Convert.dpToPixel(mActivity, 250));
                        break;

                    case 1:

                        imageView.setLayoutParams(new android.widget.FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        if (mIsPortrait) {
                            // Portrait: tile 2 sits under the lead tile with a 38 dp gap to its
                            // right, where tile 3 goes.
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38, mActivity), (int) Convert.dipToPixels(20, mActivity));
                        } else {
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));
                            // Landscape: tile 2 starts the column to the right of the lead tile.
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
                        }

                        innerRelLay.setId(i + 1);
                        innerRelLay.setLayoutParams(innerLayoutParam);

                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                                Convert.dpToPixel(mActivity, 140));
                        break;

                    case 2:

                        imageView.setLayoutParams(new android.widget.FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));

                        if (mIsPortrait) {
                            // Tile 3 always sits right of tile 2; in portrait it also goes under
                            // the lead tile to share tile 2's row.
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
                        } else {
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
                        }

                        innerRelLay.setId(i + 1);
                        innerRelLay.setLayoutParams(innerLayoutParam);

                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                                Convert.dpToPixel(mActivity, 140));
                        break;

                    case 3:

                        imageView.setLayoutParams(new android.widget.FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        if (mIsPortrait) {
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38, mActivity), (int) Convert.dipToPixels(20, mActivity));
                            // Portrait: tile 4 starts a new row under tile 2, which puts it at the
                            // left edge under the lead tile.
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
                        } else {
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));
                            // Landscape: tile 4 stays in the column right of the lead tile, one
                            // row below tile 2.
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
                        }

                        innerRelLay.setId(i + 1);
                        innerRelLay.setLayoutParams(innerLayoutParam);

                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                                Convert.dpToPixel(mActivity, 140));
                        break;


                    case 4:

                        imageView.setLayoutParams(new android.widget.FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));

                        if (mIsPortrait) {
                            // Tile 5 sits right of tile 4 and under tile 3 in both orientations,
                            // finishing the second pair.
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
                        } else {
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 3);
                        }

                        innerRelLay.setId(i + 1);
                        innerRelLay.setLayoutParams(innerLayoutParam);

                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                                Convert.dpToPixel(mActivity, 140));
                        break;
                }

                innerRelLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        if (container != null) {
                            // The tile's id minus one gives back its index in articles, since ids
                            // were set as position + 1 in list order.
                            bundle.putInt("position", innerRelLay.getId() - 1);
                        }
                        bundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        bundle.putParcelableArrayList("articles", articles);
                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });

                // The caption sits inside tvLayoutHolder, which is added to the FrameLayout after
                // the image and has bottom gravity, so the text is drawn over the lower edge of
                // the picture.
                textView.setBackgroundColor(getResources().getColor(R.color.trans_black));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setMaxLines(2);
                textView.setPadding((int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity),
                        (int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity));
                textView.setText(Html.fromHtml(article.getHeadline()));
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(22);

                tvLayoutHolder.addView(textView);
                innerRelLay.addView(imageView);
                innerRelLay.addView(tvLayoutHolder);

                lsMainLayout.addView(innerRelLay);
            }

            container.addView(lsMainLayout);
        }
    }

    /**
     * Adds one row per article, with no cap, each holding a 100x50 dp thumbnail and a two-line
     * headline. Callers clear the container before each call, so a row's index in the container
     * equals its article's index, which the click handler depends on.
     */
    @SuppressLint("NewApi")
    private void setSmallScreenContent(final ArrayList<Article> articles, final ViewGroup container) {

        if (articles != null && articles.size() > 0) {
            for (int i = 0; i < articles.size(); i++) {

                Article article = articles.get(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);

                LinearLayout view = new LinearLayout(mActivity);

                // getDrawable with a Theme argument exists only from Lollipop and setBackground
                // only from Jelly Bean, so older versions fall back to setBackgroundResource; the
                // SuppressLint covers these guarded calls.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                    } else {
                        view.setBackgroundResource(R.drawable.selector_bg_white);
                    }
                }

                view.setLayoutParams(lp);
                view.setOrientation(LinearLayout.HORIZONTAL);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        if (container != null) {
                            // The row's index in its container is used as the article position;
                            // unlike the tile and grid clicks, no title is put in the bundle here.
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

                if (container != null) {
                    container.addView(view);
                }

                imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, imgWidthSize));
            }
        }
    }

    /**
     * Called on every scroll change. Paging is requested only when the bottom of the last child
     * lines up exactly with the bottom of the visible area. Example: child bottom 2000, view
     * height 800, scrollY 1200 gives diff 0 and a load. Repeated bottom events start no second
     * task while isLoading is set.
     */
    @Override
    public void onScrollChanged(XLScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Load more past news once the bottom of the scroll content is reached
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());

        if (diff == 0) {
            loadPastNews();
        }
    }

    /**
     * Fetches one page of ten past articles starting at offset, read when the task runs, and hands
     * it to setPastNewsContent on the main thread.
     */
    private class load extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the background work starts, so a scroll event that
            // arrives at the same moment already sees a load in progress.
            isLoading = true;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;

            try {
                HttpRequest httpRequest = new HttpRequest(mActivity);
                object = httpRequest.getNews("lifestyle", offset, 10);
            } catch (Exception e) {
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            // Cleared before the isAdded check so that a result arriving after detach cannot leave
            // paging blocked for good.
            isLoading = false;

            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(false);
            }

            if (isAdded()) {
                if (result != null) {
                    setPastNewsContent(result);
                } else {
                    // A failed page only hides the progress row; offset is unchanged, so the next
                    // bottom scroll asks for the same page again.
                    setBottomProgress(false);
                }
            }
        }
    }
}
