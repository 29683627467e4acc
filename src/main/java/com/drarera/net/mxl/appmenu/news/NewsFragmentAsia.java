/*
 * Shows the Asia news page inside the parent news screen. A loader fetches the category's today
 * and yesterday articles, and a separate background task then pages in past articles ten at a time
 * as the user reaches the bottom of the scroll view. Each JSON response is parsed into Article
 * lists. On large screens the lists are drawn as blocks of up to five image tiles plus a past-news
 * grid; on small screens they are drawn as plain image-and-headline rows. The shared offset counts
 * every article received so far, serves as the paging cursor for past news, and stops paging once
 * it reaches 29. Loading starts when the page becomes visible, when the parent's loader control is
 * pressed, or at the scroll bottom, and tapping an article opens the article screen with its list
 * and position.
 */
package com.drarera.net.mxl.appmenu.news;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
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

//
// Asia News
//
public class NewsFragmentAsia extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>,
        XLScrollView.ScrollViewListener {

    //
    // PRIVATE INSTANCE VARIABLES
    //

    // Asia
    private LinearLayout mNewsContentHolder;
    /**
     * Past-news section and its row container are looked up only on small screens, so on large
     * screens these two fields stay null and past news goes to the grid instead.
     */
    private LinearLayout mNewsPastContentHolder;
    private LinearLayout mNewsTodayArticleHolder;
    /**
     * The yesterday wrapper is shown or hidden as a whole, while the article holder below it
     * receives the built tiles or rows.
     */
    private LinearLayout mNewsYesterdayContentHolder;
    private LinearLayout mNewsYesterdayArticleHolder;
    /**
     * Spinner at the foot of the page, shown while a past-news page is pending and hidden after
     * each page is handled.
     */
    private LinearLayout mNewsBottomLoaderHolder;
    private LinearLayout mNewsPastArticleSmallHolder;
    /**
     * Large-screen grid for past news, bound to mGridViewAdapter, which was built over
     * mPastArticles.
     */
    private ExpandableHeightGridView mNewsPastArticleHolder;

    /**
     * Activity-level loader manager, so LOADER_ID must not clash with any other loader the
     * activity registers on it.
     */
    private LoaderManager mLoaderManager;
    private ActionBar mActionBar;

    private AppCompatActivity mActivity;
    private MainActionBarActivity mGrandParentActivity;
    private HitsTracker mHitsTracker;
    /**
     * Enclosing news fragment, found through the host activity's current content; null when the
     * host is not MainActionBarActivity or shows another fragment, and every use below checks for
     * that.
     */
    private NewsFragment myParentFragment;
    private NewsGridViewAdapter mGridViewAdapter;
    private ImageDownLoader imageDownLoader;

    /**
     * Last successful today/yesterday response, kept so large-screen tiles can be rebuilt after
     * rotation without fetching again.
     */
    private JSONObject mResult;
    private View mRootView;
    private XLScrollView mScroll;
    /**
     * Category titles from resources; index 2 names this page in the action bar and in the
     * analytics path.
     */
    private String[] mCategory;
    /**
     * Read from a resource boolean in initViews; chooses tiles and grid over plain rows for the
     * whole page.
     */
    private boolean isLargeScreen = false;
    private boolean mIsPortrait = false;
    /**
     * Set while a past-news task runs, so loader finishes and scroll events arriving meanwhile do
     * not start a second request.
     */
    private Boolean isLoading = false;

    private ArrayList<Article> mPastArticles;
    private ArrayList<Article> mTodayArticles;
    private ArrayList<Article> mYesterdayArticles;

    /**
     * Articles counted so far across today, yesterday and past; sent as the server offset for the
     * next past page and compared against 29 in loadPastNews.
     */
    private int offset = 0;

    // Elements of the last "today" and "yesterday" arrays already counted in offset.
    private int mTodayCount = 0;
    private int mYesterdayCount = 0;

    // News Loader Listener
    private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {
        @Override
        public void onLoaderPress() {
            // Re-runs the today/yesterday loader, whose finish in turn asks for the next past
            // page.
            startLoading();
        }
    };

    /**
     * Id of the today/yesterday loader; startLoading checks it to tell a first load from a reload.
     */
    private static final int LOADER_ID = 2300;


    //
    // LOADER CALLBACKS
    //

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {

        // Fetches the whole Asia response off the main thread. Any exception is swallowed and the
        // result is null, which onLoadFinished treats as no new today/yesterday content.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {

                JSONObject object = null;

                try {
                    HttpRequest httpRequest = new HttpRequest(mActivity);
                    object = httpRequest.getNews("asia");

                } catch (Exception ignored) {
                }

                return object;
            }
        };

        // AsyncTaskLoader does not start on its own, so the load is forced as soon as the loader
        // is created.
        loader.forceLoad();

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {

        // Results can arrive after the fragment is detached; without this guard the view and
        // resource work below would run on a fragment with no host.
        if (isAdded()) {

            if (myParentFragment != null) {
                // Turns the parent's refresh state off; loadPastNews below may turn it on again if
                // another past page is due.
                myParentFragment.setRefreshActionButtonState(false);
            }

            if (data != null) {
                mResult = data;

                // The content area is revealed on the first successful response and then left
                // visible.
                if (mNewsContentHolder.getVisibility() != View.VISIBLE) {
                    mNewsContentHolder.setVisibility(View.VISIBLE);
                }

                // Today is parsed before yesterday; both add their counts to offset so the next
                // past request starts after them.
                setTodayNewsContent(mResult);

                setYesterdayNewsContent(mResult);
            }

            // Runs even when data is null, so past news is still requested after a failed
            // today/yesterday fetch.
            loadPastNews();
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }


    //
    // LIFE CYCLE MANAGEMENT CALLBACKS
    //

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Stored before rebuilding, because the large tile layout reads it to choose sizes and
        // placement rules.
        mIsPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        // Only the large tiles depend on orientation, so small-screen rows are left alone.
        // Re-parsing mResult leaves offset unchanged: with five today items, offset 25 drops to 20
        // and returns to 25.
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
        // The host must be an AppCompatActivity; the support action bar and loader manager are
        // taken from it.
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        // The instance is kept when the activity is recreated, so lists, offset and mResult carry
        // over.
        setRetainInstance(true);

        // ActionBar
        mActionBar = mActivity.getSupportActionBar();

        mHitsTracker = new HitsTracker(mActivity);

        // Arrays
        mPastArticles = new ArrayList<>();
        mTodayArticles = new ArrayList<>();
        mYesterdayArticles = new ArrayList<>();

        // Loader manager
        mLoaderManager = mActivity.getSupportLoaderManager();

        mCategory = getResources().getStringArray(R.array.array_news_category);

        // Grand parent
        if (mActivity instanceof MainActionBarActivity) {
            mGrandParentActivity = (MainActionBarActivity) mActivity;

            // Parent
            if (mGrandParentActivity.mFragmentContent != null &&
                    mGrandParentActivity.mFragmentContent instanceof NewsFragment) {
                myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
            }
        }

        // The adapter is created once over mPastArticles, so setPastNewsContent only appends to
        // that list and notifies the adapter.
        mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);
        imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // If inflation fails, null is returned and initViews is skipped, leaving every view
            // field null.
            mRootView = inflater.inflate(R.layout.news_category, container, false);

            initViews();

        } catch (InflateException ignored) {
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
        // Orientation is read here for the first build; onConfigurationChanged keeps it current
        // afterwards.
        mIsPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Work runs only when visible and attached; a hint that arrives before attachment is
        // replayed from onActivityCreated.
        super.setUserVisibleHint(isVisibleToUser);

        // Parent visibility
        if (isVisibleToUser && isAdded()) {
            // The article screens later copy this action bar title into their extras.
            mActionBar.setTitle(mCategory[2]);

            if (myParentFragment != null) {
                myParentFragment.setLoaderListener(mNewsLoaderListener);
            }

            // Each time the page becomes visible, today and yesterday are fetched again.
            startLoading();

            // Analytics
            if (mHitsTracker != null) {
                mHitsTracker.send("/News/" + mCategory[2]);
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
        // Fields are cleared only here, not in onDestroyView, since the retained instance may
        // outlive its views.
        cleanUp();
    }

    /**
     * Drops the activity, views, lists and helpers when the fragment is destroyed. The null checks in
     * startLoading and the content setters let later calls pass over these fields.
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

    private void initViews() {

        // Decided before the lookups, because the branch below reads the same view id as a
        // different type on each screen size.
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);

        if (mRootView != null) {
            mNewsContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsContentHolder);
            mNewsTodayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsTodayArticleHolder);
            mNewsYesterdayContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayContentHolder);
            mNewsYesterdayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayArticleHolder);
            mNewsBottomLoaderHolder = (LinearLayout) mRootView.findViewById(R.id.newsLoaderHolder);

            mScroll = (XLScrollView) mRootView.findViewById(R.id.catScroller);
            // Scroll events drive paging through onScrollChanged.
            mScroll.setScrollViewListener(this);

            // The layouts share the id newsPreviousArticleHolder but give it different types: a
            // row container on small screens and an expandable grid on large ones.
            if (!isLargeScreen) {
                mNewsPastContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousContentHolder);
                mNewsPastArticleSmallHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousArticleHolder);
            } else {
                mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView.findViewById(R.id.newsPreviousArticleHolder);
                mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
                mNewsPastArticleHolder.setExpanded(true);

                mNewsPastArticleHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        // The tapped index, the current title and the whole past list are handed
                        // to the article screen.
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        bundle.putParcelableArrayList("articles", mPastArticles);

                        final Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });
            }
        }
    }

    private void loadPastNews() {

        // Paging stops once offset reaches 29. With five today and five yesterday items offset
        // starts at 10; two pages of ten bring it to 30, and 31 < 30 fails, so no third request is
        // made.
        if ((offset + 1) < 30) {

            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(true);
            }

            // The spinner is shown even when a request is already running; that request's
            // setPastNewsContent hides it again.
            setBottomProgress(true);

            // Only one past-news task runs at a time; repeat calls meanwhile change nothing but
            // the indicators.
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
     * Appends one page of past articles. The page may be an array or a single object, and each
     * array slot counts toward offset even when it is not an object and adds no article.
     */
    private void setPastNewsContent(JSONObject content) {

        if (content != null) {
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("asia");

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

            // On large screens the grid adapter redraws from the grown list; on small screens all
            // rows are rebuilt, because a row's position must equal its index in mPastArticles.
            if (shouldPopulate) {
                if (isLargeScreen) {
                    mGridViewAdapter.notifyDataSetChanged();
                } else {
                    if (mNewsPastContentHolder != null) {
                        mNewsPastContentHolder.setVisibility(View.VISIBLE);
                    }

                    if (mNewsPastArticleSmallHolder != null &&
                            mNewsPastArticleSmallHolder.getChildCount() > 0) {

                        mNewsPastArticleSmallHolder.removeAllViews();
                    }

                    setSmallScreenContent(mPastArticles, mNewsPastArticleSmallHolder);
                }
            } else if (!isLargeScreen &&
                    mNewsPastArticleSmallHolder.getChildCount() <= 0) {

                // An empty page hides the past section only when no rows were drawn before, so an
                // empty final page keeps earlier rows visible.
                mNewsPastContentHolder.setVisibility(View.GONE);
            }
        }

        // The spinner is hidden in every case, including after a failed request that returned
        // null.
        setBottomProgress(false);
    }

    /**
     * Replaces today's list from the response. An array swaps its count in offset for the previous
     * one instead of adding to it; a single object replaces the list but leaves offset and
     * mTodayCount as they were.
     */
    private void setTodayNewsContent(JSONObject content) {

        if (content != null) {
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("asia");

            if (category != null) {
                JSONArray objs = category.optJSONArray("today");

                if (objs != null) {
                    shouldPopulate = true;

                    if (mTodayArticles != null && mTodayArticles.size() > 0) {
                        mTodayArticles.clear();
                    }

                    // Removes the previous array's contribution before adding the new one, so
                    // reloading the same data does not push offset up. Example: count 5 and offset
                    // 30, then a new array of 6, gives 25 and finally 31.
                    offset -= mTodayCount;
                    mTodayCount = objs.length();

                    // Loop though them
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
                if (mNewsTodayArticleHolder != null &&
                        mNewsTodayArticleHolder.getChildCount() > 0) {

                    // Old views are cleared so a reload does not stack a second tile block or a
                    // second set of rows.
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
     * Same rules as setTodayNewsContent, for the yesterday key and list, with mYesterdayCount
     * tracking its share of offset.
     */
    private void setYesterdayNewsContent(JSONObject content) {

        if (content != null) {
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("asia");

            if (category != null) {
                JSONArray objs = category.optJSONArray("yesterday");

                if (objs != null) {
                    shouldPopulate = true;

                    if (mYesterdayArticles != null && mYesterdayArticles.size() > 0) {
                        mYesterdayArticles.clear();
                    }

                    // Keeps offset net of earlier yesterday arrays, exactly as mTodayCount does
                    // for today.
                    offset -= mYesterdayCount;
                    mYesterdayCount = objs.length();

                    // Loop though them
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

            // The section is shown only when the response has yesterday items; with none, it is
            // hidden unless rows from an earlier load remain.
            if (shouldPopulate) {

                if (mNewsYesterdayContentHolder != null) {
                    mNewsYesterdayContentHolder.setVisibility(View.VISIBLE);
                }

                if (mNewsYesterdayArticleHolder != null &&
                        mNewsYesterdayArticleHolder.getChildCount() > 0) {

                    mNewsYesterdayArticleHolder.removeAllViews();
                }

                if (isLargeScreen) {
                    setLargeScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                } else {
                    setSmallScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                }
            } else if (mNewsYesterdayArticleHolder.getChildCount() <= 0) {
                mNewsYesterdayContentHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The same loader id is reused: the first call creates and starts the loader, later calls
     * restart it to fetch fresh data.
     */
    private void startLoading() {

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
     * Builds one RelativeLayout block of up to five tiles: a large lead tile, then small 280 by
     * 130 dp tiles. Tiles get ids 1 to 5 so later ones can be placed with BELOW and RIGHT_OF rules
     * against earlier ones. Articles past the fifth are not drawn but stay in the list passed on
     * click.
     */
    private void setLargeScreenContent(final ArrayList<Article> articles,
                                       final ViewGroup container) {

        if (articles != null && articles.size() > 0) {

            // LargeScreen
            LinearLayout.LayoutParams mainLayoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // lsMainLayout
            final RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
            lsMainLayout.setLayoutParams(mainLayoutParams);
            // 100 dp of side padding keeps the tile block away from the screen edges.
            lsMainLayout.setPadding(
                    Convert.dpToPixel(mActivity, 100), 0, Convert.dpToPixel(mActivity, 100), 0);

            for (int i = 0; i < articles.size() && i < 5; i++) {
                final Article article = articles.get(i);
                final FrameLayout innerLayout = new FrameLayout(mActivity);

                FrameLayout.LayoutParams tvLayoutHolderParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
                tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
                // Bottom gravity puts the headline strip along the lower edge of the tile, over
                // the image.
                tvLayoutHolder.setGravity(Gravity.BOTTOM);

                // lsInnerLayoutParam
                RelativeLayout.LayoutParams lsInnerLayoutParam =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                (int) Convert.dipToPixels(130, mActivity));

                // imageView
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // textView
                TextView textView = new TextView(mActivity);

                // Switch
                if (i == 0) {

                    // The lead tile's image gets no explicit params, so it fills the frame, whose
                    // size is set just below.
                    textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                    // Image Layout
                    if (mIsPortrait) {
                        // Portrait makes a 600 by 360 dp lead tile above the small tiles;
                        // landscape makes a 500 by 280 dp one with small tiles to its right.
                        textView.setWidth((int) Convert.dipToPixels(600, mActivity));

                        // 360 x 600
                        lsInnerLayoutParam =
                                new RelativeLayout.LayoutParams(
                                        (int) Convert.dipToPixels(600, mActivity),
                                        (int) Convert.dipToPixels(360, mActivity));

                        // Margin
                        lsInnerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));

                    } else {
                        textView.setWidth((int) Convert.dipToPixels(500, mActivity));

                        // 280 x 500
                        // Image Layout params
                        lsInnerLayoutParam =
                                new RelativeLayout.LayoutParams(
                                        (int) Convert.dipToPixels(500, mActivity),
                                        (int) Convert.dipToPixels(280, mActivity));

                        // Margin
                        lsInnerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity),
                                (int) Convert.dipToPixels(20, mActivity));
                    }

                    // Id 1 anchors tiles 2 and 3 in portrait, and tiles 2 and 4 in landscape.
                    innerLayout.setId(1);
                    innerLayout.setLayoutParams(lsInnerLayoutParam);

                    // Add image
                    imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                            Convert.dpToPixel(mActivity, 250));
                }

                if (i == 1) {

                    // Small tiles start from the default params made above, WRAP_CONTENT wide and
                    // 130 dp high, and only add margins and rules.
                    imageView.setLayoutParams(
                            new FrameLayout.LayoutParams(
                                    (int) Convert.dipToPixels(280, mActivity),
                                    (int) Convert.dipToPixels(130, mActivity)));

                    textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                    textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                    // mPosition 1
                    if (mIsPortrait) {

                        // Portrait grid: tiles 2 and 3 share a row under the lead tile, and tiles
                        // 4 and 5 share a row under those.
                        lsInnerLayoutParam.addRule(RelativeLayout.BELOW, 1);
                        lsInnerLayoutParam.setMargins(0, 0,
                                (int) Convert.dipToPixels(38, mActivity), (int) Convert.dipToPixels(20, mActivity));

                    } else {

                        // Landscape side by side
                        lsInnerLayoutParam.setMargins(0, 0,
                                (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));

                        // Landscape: tile 2 sits right of the lead tile and tile 3 right of tile
                        // 2; tiles 4 and 5 form a second row beneath them.
                        lsInnerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
                    }

                    innerLayout.setId(2);
                    innerLayout.setLayoutParams(lsInnerLayoutParam);

                    // Add image
                    imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                            Convert.dpToPixel(mActivity, 140));

                }

                // mPosition 2
                if (i == 2) {

                    imageView.setLayoutParams(
                            new FrameLayout.LayoutParams(
                                    (int) Convert.dipToPixels(280, mActivity),
                                    (int) Convert.dipToPixels(130, mActivity)));

                    textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                    textView.setHeight((int) Convert.dipToPixels(50, mActivity));
                    // Right-column tiles get no right margin, only the 20 dp gap below.
                    lsInnerLayoutParam.setMargins(0, 0,
                            0, (int) Convert.dipToPixels(20, mActivity));


                    if (mIsPortrait) {
                        lsInnerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
                        lsInnerLayoutParam.addRule(RelativeLayout.BELOW, 1);

                    } else {
                        lsInnerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
                    }

                    innerLayout.setId(3);
                    innerLayout.setLayoutParams(lsInnerLayoutParam);

                    // Add image
                    imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                            Convert.dpToPixel(mActivity, 140));

                }

                // mPosition 3
                if (i == 3) {

                    imageView.setLayoutParams(
                            new FrameLayout.LayoutParams(
                                    (int) Convert.dipToPixels(280, mActivity),
                                    (int) Convert.dipToPixels(130, mActivity)));

                    textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                    textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                    if (mIsPortrait) {
                        lsInnerLayoutParam.setMargins(0, 0,
                                (int) Convert.dipToPixels(38, mActivity), (int) Convert.dipToPixels(20, mActivity));

                        // In portrait tile 4 stays in the left column under tile 2; in landscape
                        // it also stays right of the lead tile.
                        lsInnerLayoutParam.addRule(RelativeLayout.BELOW, 2);

                    } else {
                        lsInnerLayoutParam.setMargins(0, 0,
                                (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));

                        lsInnerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
                        lsInnerLayoutParam.addRule(RelativeLayout.BELOW, 2);
                    }

                    innerLayout.setId(4);
                    innerLayout.setLayoutParams(lsInnerLayoutParam);

                    // Add image
                    imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                            Convert.dpToPixel(mActivity, 140));

                }

                // mPosition 4
                if (i == 4) {

                    imageView.setLayoutParams(
                            new FrameLayout.LayoutParams(
                                    (int) Convert.dipToPixels(280, mActivity),
                                    (int) Convert.dipToPixels(130, mActivity)));

                    textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                    textView.setHeight((int) Convert.dipToPixels(50, mActivity));
                    lsInnerLayoutParam.setMargins(0, 0,
                            0, (int) Convert.dipToPixels(20, mActivity));

                    if (mIsPortrait) {
                        // Tile 5 sits beside tile 4 and under tile 3 in both orientations.
                        lsInnerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
                        lsInnerLayoutParam.addRule(RelativeLayout.BELOW, 3);

                    } else {
                        lsInnerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
                        lsInnerLayoutParam.addRule(RelativeLayout.BELOW, 3);
                    }

                    innerLayout.setId(5);
                    innerLayout.setLayoutParams(lsInnerLayoutParam);

                    // Add image
                    imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,
                            Convert.dpToPixel(mActivity, 140));

                }

                innerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();

                        if (container != null) {
                            // Each tile's id is its loop index plus one, so id minus one is the
                            // tapped article's index in articles.
                            bundle.putInt("position", innerLayout.getId() - 1);
                        }

                        bundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        bundle.putParcelableArrayList("articles", articles);

                        final Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });

                textView.setBackgroundColor(getResources().getColor(R.color.trans_black));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setMaxLines(2);
                textView.setPadding((int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity),
                        (int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity));
                textView.setText(Html.fromHtml(article.getHeadline()));
                textView.setTextColor(getResources().getColor(R.color.white));
                // Headline is 22 sp white text, at most two lines and ellipsized, on a translucent
                // black strip.
                textView.setTextSize(22);

                tvLayoutHolder.addView(textView);
                innerLayout.addView(imageView);
                innerLayout.addView(tvLayoutHolder);
                lsMainLayout.addView(innerLayout);
            }

            // The whole block is added at once, after every tile has been placed.
            container.addView(lsMainLayout);
        }
    }

    /**
     * Adds one clickable row per article, image on the left and headline on the right, with no cap
     * on the count.
     */
    private void setSmallScreenContent(final ArrayList<Article> articles,
                                       final ViewGroup container) {

        if (articles != null && articles.size() > 0) {

            for (int i = 0; i < articles.size(); i++) {

                final Article article = articles.get(i);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.setMargins(0, 0, 0, 0);

                LinearLayout view = new LinearLayout(mActivity);

                // Press effect
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Available in new API level 21
                    view.setBackground(
                            mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));

                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // Available in API level 16-20
                    view.setBackground(
                            mActivity.getResources().getDrawable(R.drawable.selector_bg_white));

                } else {
                    // Older API levels
                    view.setBackgroundResource(R.drawable.selector_bg_white);
                }

                view.setLayoutParams(lp);
                view.setOrientation(LinearLayout.HORIZONTAL);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();

                        if (container != null) {
                            // A row's index in the container equals its article index only because
                            // callers clear the container first and it holds nothing but these
                            // rows.
                            bundle.putInt("position", container.indexOfChild(v));
                        }

                        bundle.putParcelableArrayList("articles", articles);

                        final Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });

                view.setPadding((int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity),
                        (int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity));

                float imgWidthSize = Convert.dpToPixel(mActivity, 100);
                float imgHeightSize = Convert.dpToPixel(mActivity, 50);

                // Thumbnail is 100 by 50 dp with a 10 dp gap before the headline.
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

                // Fill layout
                view.addView(imageView);
                view.addView(textView);

                // Add to parent now
                if (container != null) {
                    // Rows are attached before their images are requested.
                    container.addView(view);
                }

                // Download artwork
                imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, imgWidthSize));
            }
        }
    }


    //
    // INTERFACE CALLBACKS
    //

    @Override
    public void onScrollChanged(XLScrollView scrollView, int x, int y, int oldx, int oldy) {

        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // The bottom is reached when the last child's bottom equals the visible height plus the
        // scroll position; for example bottom 2000, height 800 and scrollY 1200 give 0.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // if diff is zero, then the bottom has been reached
        if (diff == 0) {
            // Repeated hits at the bottom are absorbed by the isLoading check and the offset cap
            // in loadPastNews.
            loadPastNews();
        }
    }


    //
    // ASSOCIATED INNER CLASSES
    //

    // Asia

    private class load extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the background work starts, so any loadPastNews call
            // made meanwhile sees it.
            isLoading = true;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Data holder
            JSONObject object = null;

            try {
                HttpRequest httpRequest = new HttpRequest(mActivity);
                // Asks for up to ten past articles, starting at the offset read when the
                // background work runs.
                object = httpRequest.getNews(
                        "asia", offset, 10);

            } catch (Exception ignored) {
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            // Cleared before the isAdded check, so a detached fragment is never left marked as
            // loading.
            isLoading = false;

            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(false);
            }

            // Skipped after detachment, since the content setter uses resources and views of an
            // attached fragment.
            if (isAdded()) {
                setPastNewsContent(object);
            }
        }
    }
}
