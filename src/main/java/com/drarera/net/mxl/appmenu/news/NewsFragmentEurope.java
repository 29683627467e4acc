/*
 * Shows the Europe news category as one page of a tabbed news screen, in three sections: today,
 * yesterday and a growing list of past articles. When the page becomes visible, startLoading runs
 * a loader that fetches today and yesterday. onLoadFinished fills those sections, then
 * loadPastNews starts the first load task for past news. Later past pages start when the scroll
 * view reaches its end. The shared offset, isLoading and the three article lists tie these steps
 * together. Large screens get fixed-size tiles and a grid, small screens get stacked rows, and a
 * tap on any article opens the article screen with that list and index.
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
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLScrollView;
import com.drarera.net.mxl.XLScrollView.ScrollViewListener;
import com.drarera.net.mxl.adapters.NewsGridViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.appmenu.news.NewsFragment.NewsLoaderListener;
import com.drarera.net.mxl.extend.view.ExpandableHeightGridView;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.utils.Convert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own loader callback and scroll listener: startLoading passes this to the
 * LoaderManager, and initViews registers it with the scroll view.
 */
public class NewsFragmentEurope extends Fragment implements LoaderCallbacks<JSONObject>, ScrollViewListener {
    /**
     * Loaders live in the activity's LoaderManager (see onCreate), so this id shares one namespace
     * with every other loader of that activity and must not repeat one of theirs.
     */
    private static final int LOADER_ID = 2400;
    /**
     * Read from a resource in initViews and used to choose between tiles with a grid and plain
     * rows; both the view lookups and every populate method branch on it.
     */
    private boolean isLargeScreen = false;
    /**
     * Set in onActivityCreated and onConfigurationChanged; only setLargeScreenContent reads it, to
     * choose the tile arrangement.
     */
    private boolean mIsPortrait = false;
    /**
     * Set true in onPreExecute and false in onPostExecute, both on the main thread, so
     * loadPastNews never starts a second past-news task while one is running.
     */
    private Boolean isLoading = false;
    /**
     * Running count of parsed articles, sent as the server offset for the next past-news page.
     * Each element of a today, yesterday or past array adds one, even an element that is not an
     * object. A single past object also adds one, but a single today or yesterday object does not.
     * A reload replaces the earlier today and yesterday counts rather than adding to them.
     */
    private int offset = 0;
    /**
     * Length of the last today array, subtracted from offset before the new length is added. For
     * example, 6 articles give offset 6, and a reload with 7 gives 6 - 6 + 7 = 7, not 13.
     */
    private int mTodayCount = 0;
    /**
     * Same bookkeeping as mTodayCount, for the yesterday array.
     */
    private int mYesterdayCount = 0;
    private LoaderManager mLoaderManager;
    /**
     * Last non-null loader response; onConfigurationChanged parses it again to rebuild the
     * large-screen tiles without a new request.
     */
    private JSONObject mResult;
    /**
     * The today and yesterday holders receive rows or tile blocks; the bottom holder is the paging
     * spinner. The two past holders are looked up only on small screens.
     */
    private LinearLayout mNewsContentHolder, mNewsPastContentHolder, mNewsTodayArticleHolder, mNewsYesterdayContentHolder, mNewsYesterdayArticleHolder, mNewsBottomLoaderHolder,
            mNewsPastArticleSmallHolder;
    /**
     * Large-screen holder for past articles. It has the same resource id as
     * mNewsPastArticleSmallHolder, so the layout must define that id as this grid type on large
     * screens and as a LinearLayout on small ones, or the casts in initViews fail.
     */
    private ExpandableHeightGridView mNewsPastArticleHolder;
    /**
     * Built over the mPastArticles list itself, so setPastNewsContent appends to the list and then
     * only has to call notifyDataSetChanged.
     */
    private NewsGridViewAdapter mGridViewAdapter;
    private AppCompatActivity mActivity;
    private MainActionBarActivity mGrandParentActivity;
    /**
     * Stays null unless the host is a MainActionBarActivity whose mFragmentContent is a
     * NewsFragment; each use is null-checked, so the page also works without it.
     */
    private NewsFragment myParentFragment;
    private ActionBar mActionBar;
    /**
     * Index 3 supplies the action bar title and the tracking path for this page.
     */
    private String[] mCategory;
    private HitsTracker mHitsTracker;
    /**
     * Each list is passed whole to the article screen through putParcelableArrayList, which needs
     * Article to be Parcelable.
     */
    private ArrayList<Article> mPastArticles, mTodayArticles, mYesterdayArticles;
    private ImageDownLoader imageDownLoader;
    private View mRootView;
    private XLScrollView mScroll;
    /**
     * Handed to the parent fragment each time this page becomes visible; when onLoaderPress is
     * called, the main today and yesterday request runs again.
     */
    private NewsLoaderListener mNewsLoaderListener = new NewsLoaderListener() {
        @Override
        public void onLoaderPress() {
            startLoading();
        }
    };

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                JSONObject object = null;
                // Any exception leaves object null, which onLoadFinished treats as no new today or
                // yesterday data.
                try {
                    HttpRequest httpRequest = new HttpRequest(mActivity);
                    object = httpRequest.getNews("europe");
                } catch (Exception e) {
                }
                return object;
            }
        };
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
        if (isAdded()) {
            if (myParentFragment != null)
                myParentFragment.setRefreshActionButtonState(false);
            // A null response keeps the earlier sections and mResult as they were.
            if (object != null) {
                mResult = object;
                if (mNewsContentHolder.getVisibility() != View.VISIBLE)
                    mNewsContentHolder.setVisibility(View.VISIBLE);
                setTodayNewsContent(mResult);
                setYesterdayNewsContent(mResult);
            }
            // Called even after a failed request, so paging of past news still starts and the
            // spinner is shown until the task ends.
            loadPastNews();
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // read the orientation
        mIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // On large screens, tile sizes and placement depend on orientation, so today and yesterday
        // are rebuilt from the last response. Small-screen rows do not depend on orientation.
        // Parsing the response again replaces, not adds, the array lengths in offset.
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
        setHasOptionsMenu(false);
        setRetainInstance(true);
        mActionBar = mActivity.getSupportActionBar();
        mHitsTracker = new HitsTracker(mActivity);
        mPastArticles = new ArrayList<Article>();
        mTodayArticles = new ArrayList<Article>();
        mYesterdayArticles = new ArrayList<Article>();
        // Uses the activity's LoaderManager rather than the fragment's own, which is why LOADER_ID
        // must differ from other loaders of the activity.
        mLoaderManager = mActivity.getSupportLoaderManager();
        mCategory = getResources().getStringArray(R.array.array_news_category);
        if (mActivity instanceof MainActionBarActivity) {
            mGrandParentActivity = (MainActionBarActivity) mActivity;
            if (mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof NewsFragment)
                myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
        }
        // Created once. On a recreated view, initViews sets this same adapter on the new grid, so
        // past articles already loaded show up again.
        mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);
        imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mRootView = inflater.inflate(R.layout.news_category, container, false);
            initViews();
        } catch (InflateException e) {
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar is fetched again because a retained fragment can be attached to a new
        // activity instance.
        mActionBar = mActivity.getSupportActionBar();
        // The pager marks its page visible before adding it; the page loads once it is created.
        if (getUserVisibleHint())
            setUserVisibleHint(true);
        // Read here so that the first tile layout matches the current orientation before any
        // configuration change arrives.
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            mActionBar.setTitle(mCategory[3]);
            if (myParentFragment != null)
                myParentFragment.setLoaderListener(mNewsLoaderListener);
            startLoading();
            if (mHitsTracker != null)
                mHitsTracker.send("/News/" + mCategory[3]);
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
        // Drops references to the activity, the views and the data once the fragment is destroyed.
        cleanUp();
    }

    /**
     * Clears all references so the destroyed fragment holds neither the activity nor its views. A
     * load task that finishes later is stopped by its own isAdded check.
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
     * called when views need to be initialised
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        // Must be read before the lookups below, since it decides which past holder exists. It is
        // read again on every onCreateView.
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
        if (mRootView != null) {
            mNewsContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsContentHolder);
            mNewsTodayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsTodayArticleHolder);
            mNewsYesterdayContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayContentHolder);
            mNewsYesterdayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayArticleHolder);
            mNewsBottomLoaderHolder = (LinearLayout) mRootView.findViewById(R.id.newsLoaderHolder);
            mScroll = (XLScrollView) mRootView.findViewById(R.id.catScroller);
            // Scroll events from here reach onScrollChanged, which drives paging of past news.
            mScroll.setScrollViewListener(this);
            if (!isLargeScreen) {
                mNewsPastContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousContentHolder);
                mNewsPastArticleSmallHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousArticleHolder);
            } else {
                mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView.findViewById(R.id.newsPreviousArticleHolder);
                mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
                mNewsPastArticleHolder.setExpanded(true);
                mNewsPastArticleHolder.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        // The title is whatever setUserVisibleHint last put on the action bar.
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
     * Starts a past page only while offset is at most 28. For example, 6 today and 8 yesterday
     * give 14, a page of 10 raises it to 24, a further page is allowed and raises it to 34, and
     * then paging stops. The spinner and the parent's refresh state are set even when a task is
     * already running; isLoading only stops a second task.
     */
    private void loadPastNews() {
        if (offset + 1 < 30) {
            if (myParentFragment != null)
                myParentFragment.setRefreshActionButtonState(true);
            setBottomProgress(true);
            // Auto-unboxes the Boolean field; it is never null because it starts false and is only
            // assigned true or false.
            if (!isLoading)
                new load().execute();
        }
    }

    private void setBottomProgress(boolean set) {
        if (mNewsBottomLoaderHolder != null)
            mNewsBottomLoaderHolder.setVisibility((set) ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends a past page to mPastArticles instead of replacing it. The response may hold "past"
     * as an array or as a single object. On small screens every row is rebuilt from the full list
     * after each page, and on large screens the grid adapter is told that its data changed.
     */
    private void setPastNewsContent(JSONObject content) {
        if (content != null) {
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("europe");
            if (category != null) {
                JSONArray objs = category.optJSONArray("past");
                if (objs != null) {
                    shouldPopulate = true;
                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject o = objs.optJSONObject(i);
                        // A null element still raises offset, so the next request skips it along
                        // with the parsed articles.
                        if (o != null && mPastArticles != null) {
                            mPastArticles.add(new Article(o));
                        }
                        offset++;
                    }
                } else {
                    JSONObject obj = category.optJSONObject("past");
                    if (obj != null) {
                        shouldPopulate = true;
                        if (mPastArticles != null)
                            mPastArticles.add(new Article(obj));
                        offset++;
                    }
                }
            }
            if (shouldPopulate) {
                if (isLargeScreen) {
                    mGridViewAdapter.notifyDataSetChanged();
                } else {
                    if (mNewsPastContentHolder != null)
                        mNewsPastContentHolder.setVisibility(View.VISIBLE);
                    if (mNewsPastArticleSmallHolder != null) {
                        // The rows are cleared before the rebuild because setSmallScreenContent
                        // adds one row for every article in the full list, and old rows would
                        // otherwise appear twice.
                        if (mNewsPastArticleSmallHolder.getChildCount() > 0)
                            mNewsPastArticleSmallHolder.removeAllViews();
                    }
                    setSmallScreenContent(mPastArticles, mNewsPastArticleSmallHolder);
                }
            } else {
                // With no past data, the small-screen section hides only if it has no rows yet;
                // rows from earlier pages stay. Large screens change nothing here.
                if (!isLargeScreen && mNewsPastArticleSmallHolder.getChildCount() <= 0)
                    mNewsPastContentHolder.setVisibility(View.GONE);
            }
        }
        // Runs for every outcome, including a null response, so the spinner never stays on after a
        // task ends.
        setBottomProgress(false);
    }

    /**
     * Replaces today's articles from the response, where "today" may be an array or a single
     * object. If the key is missing or is neither, the list and views keep their earlier content.
     * The array path also corrects offset through mTodayCount; the single-object path leaves
     * offset and mTodayCount alone.
     */
    private void setTodayNewsContent(JSONObject content) {
        if (content != null) {
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("europe");
            if (category != null) {
                JSONArray objs = category.optJSONArray("today");
                if (objs != null) {
                    shouldPopulate = true;
                    if (mTodayArticles != null) {
                        if (mTodayArticles.size() > 0) {
                            mTodayArticles.clear();
                        }
                    }
                    // Removes the earlier array's contribution first, so a reload or a rotation
                    // does not count the same articles twice.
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
                            if (mTodayArticles.size() > 0) {
                                mTodayArticles.clear();
                            }
                            mTodayArticles.add(new Article(obj));
                        }
                    }
                }
            }
            if (shouldPopulate) {
                // The holder is emptied before the rebuild, so a reload or a rotation does not
                // stack a second set of rows or tiles.
                if (mNewsTodayArticleHolder != null) {
                    if (mNewsTodayArticleHolder.getChildCount() > 0)
                        mNewsTodayArticleHolder.removeAllViews();
                }
                if (isLargeScreen)
                    setLargeScreenContent(mTodayArticles, mNewsTodayArticleHolder);
                else
                    setSmallScreenContent(mTodayArticles, mNewsTodayArticleHolder);
            }
        }
    }

    /**
     * Same parsing and offset bookkeeping as setTodayNewsContent, applied to "yesterday". It also
     * shows the yesterday section when there is data, and hides it only when there is no data and
     * no rows from an earlier load.
     */
    private void setYesterdayNewsContent(JSONObject content) {
        if (content != null) {
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("europe");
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
                if (mNewsYesterdayContentHolder != null)
                    mNewsYesterdayContentHolder.setVisibility(View.VISIBLE);
                if (mNewsYesterdayArticleHolder != null) {
                    if (mNewsYesterdayArticleHolder.getChildCount() > 0)
                        mNewsYesterdayArticleHolder.removeAllViews();
                }
                if (isLargeScreen)
                    setLargeScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                else
                    setSmallScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);

            } else {
                if (mNewsYesterdayArticleHolder.getChildCount() <= 0)
                    mNewsYesterdayContentHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses initLoader the first time and restartLoader after that, so every call fetches again.
     * initLoader on an existing loader would only hand back its last result. Both paths create the
     * loader through onCreateLoader, which calls forceLoad.
     */
    private void startLoading() {
        if (myParentFragment != null)
            myParentFragment.setRefreshActionButtonState(true);
        if (mLoaderManager != null) {
            Loader<JSONObject> loader = mLoaderManager.getLoader(LOADER_ID);
            if (loader == null) {
                mLoaderManager.initLoader(LOADER_ID, null, this);
            } else
                mLoaderManager.restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * Places up to five tiles in a RelativeLayout, using ids 1 to 5 (index + 1) as anchors. In
     * portrait, tile 0 is 600x360dp on top, tiles 1 and 2 sit side by side below it, and tiles 3
     * and 4 sit side by side below those. In landscape, tile 0 is 500x280dp on the left, with a
     * 2x2 block of 280x130dp tiles to its right. Articles after index 4 get no tile; the article
     * screen reaches them.
     */
    private void setLargeScreenContent(final ArrayList<Article> articles, final ViewGroup container) {
        // A null or empty list adds nothing, so the emptied holder stays empty.
        if (articles != null && articles.size() > 0) {
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
            lsMainLayout.setLayoutParams(mainLayoutParams);
            // A horizontal padding of 100dp on each side frames the tile block.
            lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0, Convert.dpToPixel(mActivity, 100), 0);
            for (int i = 0; i < articles.size() && i < 5; i++) {
                final Article article = articles.get(i);
                final FrameLayout innerLayout = new FrameLayout(mActivity);
                FrameLayout.LayoutParams tvLayoutHolderParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
                tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
                tvLayoutHolder.setGravity(Gravity.BOTTOM);
                // Default for tiles 1 to 4: wrap width and 130dp height. Tile 0 replaces it with
                // its own size.
                RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) Convert.dipToPixels(130, mActivity));
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                TextView textView = new TextView(mActivity);
                // The sizes add up. In portrait, 280 + 38 gap + 280 = 598dp under the 600dp lead
                // tile. In landscape, the two small rows take 130 + 20 + 130 = 280dp, the height
                // of the lead tile, and the full width is 500 + 20 + 280 + 20 + 280 = 1100dp.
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
                        // Each tile's id is its index plus 1, so later tiles can point to earlier
                        // ones in RELATIVE rules. The rules resolve among siblings of one
                        // RelativeLayout, so today and yesterday can both use ids 1 to 5.
                        innerLayout.setId(i + 1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 250));
                        break;

                    case 1:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));
                        if (mIsPortrait) {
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
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));
                        innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));
                        if (mIsPortrait) {
                            // In portrait, id 2 is tile 1, so tile 2 sits to its right in the row
                            // below the lead tile. In landscape, only RIGHT_OF applies, which puts
                            // it in the top row beside tile 1.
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

                    case 4:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));
                        innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));
                        if (mIsPortrait) {
                            // Tile 4 always sits right of tile 3 (id 4) and below tile 2 (id 3),
                            // closing the 2x2 block in both orientations.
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
                innerLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (container != null) {
                            // Gives the article index back from the tile id, for example id 1
                            // gives position 0; the tiles share the list passed in, which the
                            // article screen receives whole.
                            bundle.putInt("position", innerLayout.getId() - 1);
                        }
                        bundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        bundle.putParcelableArrayList("articles", articles);
                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });
                // The headline sits in a bottom-aligned holder with a translucent band behind it.
                // Because the holder is added after the image, the FrameLayout draws it above the
                // image.
                textView.setBackgroundColor(getResources().getColor(R.color.trans_black));
                textView.setEllipsize(TruncateAt.END);
                textView.setMaxLines(2);
                textView.setPadding((int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity));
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
     * Adds one horizontal row per article, with no limit, after any rows already in container. A
     * row's click position comes from its index in container, which equals the article index only
     * when the container held nothing before; each caller clears its holder first for this reason.
     */
    private void setSmallScreenContent(final ArrayList<Article> articles, final ViewGroup container) {
        if (articles != null && articles.size() > 0) {
            for (int i = 0; i < articles.size(); i++) {
                final Article article = articles.get(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                LinearLayout view = new LinearLayout(mActivity);
                // setBackground exists only from Jelly Bean, and the themed getDrawable only from
                // Lollipop, so older versions fall back to setBackgroundResource.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                else
                    view.setBackgroundResource(R.drawable.selector_bg_white);
                view.setLayoutParams(lp);
                // The image is on the left and the headline on the right.
                view.setOrientation(LinearLayout.HORIZONTAL);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (container != null)
                            bundle.putInt("position", container.indexOfChild(v));
                        // Unlike the tile clicks, this click passes no title.
                        bundle.putParcelableArrayList("articles", articles);
                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });
                view.setPadding((int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity));
                // Thumbnail of 100x50dp with a 10dp gap before the headline; 280dp is set as the
                // width of the headline text.
                float imgWidthSize = Convert.dpToPixel(mActivity, 100);
                float imgHeightSize = Convert.dpToPixel(mActivity, 50);
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) imgWidthSize, (int) imgHeightSize);
                imgParams.setMargins(0, 0, Convert.dpToPixel(mActivity, 10), 0);
                ImageView imageView = new ImageView(mActivity);
                imageView.setLayoutParams(imgParams);
                TextView textView = new TextView(mActivity);
                textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                textView.setHeight((int) Convert.dipToPixels(50, mActivity));
                textView.setEllipsize(TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setMaxLines(2);
                textView.setText(Html.fromHtml(article.getHeadline()));
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTextSize(16);
                view.addView(imageView);
                view.addView(textView);
                if (container != null)
                    container.addView(view);
                imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, imgWidthSize));
            }
        }
    }

    @Override
    public void onScrollChanged(XLScrollView scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        if (diff == 0)
            loadPastNews();
    }

    /**
     * Fetches one page of past news on a background thread. The main thread sets isLoading around
     * it, and offset changes only afterwards in setPastNewsContent, so the offset read here is the
     * one in place when the task started.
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
                // Asks for up to 10 past articles from the current offset; an exception returns
                // null, which still clears the spinner.
                object = httpRequest.getNews("europe", offset, 10);
            } catch (Exception e) {
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            isLoading = false;
            if (myParentFragment != null)
                myParentFragment.setRefreshActionButtonState(false);
            // A detached fragment drops the result. A failed request (null) still hides the
            // bottom spinner in setPastNewsContent.
            if (isAdded())
                setPastNewsContent(object);
        }
    }
}
