/*
 * Shows the africa news category as three sections, today, yesterday and past, inside a scroll
 * view. A LoaderManager loader fetches the today and yesterday entries. When it finishes, the load
 * AsyncTask pages in past articles from a running offset, and reaching the bottom of the scroll
 * view asks for the next page. The offset counts every article already received in all three
 * sections, so each refresh takes the old today and yesterday counts out before adding the new
 * ones. Large screens show today and yesterday as up to five positioned cards and past articles in
 * an adapter-backed grid, while small screens build one row per article; tapping any article opens
 * NewsArticleActionBarActivity with that section's list and the tapped index.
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
 * Receives the loader callbacks for the today/yesterday request and the scroll callbacks that
 * trigger past paging. Because the instance is retained, its lists, offset and last result outlive
 * an activity recreation.
 */
public class NewsFragmentAfrica extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>, XLScrollView.ScrollViewListener {
    /**
     * Id on the activity-wide LoaderManager; startLoading checks for an existing loader under this
     * id to tell a first load from a reload.
     */
    private final static int LOADER_ID = 2200;

    /**
     * isLargeScreen comes from a resource boolean and picks between card/grid and row layouts;
     * mIsPortrait is set in onActivityCreated and onConfigurationChanged and chooses card sizes
     * and positions.
     */
    private boolean isLargeScreen = false,
            mIsPortrait = false;
    /**
     * Number of articles already received across today, yesterday and past, sent as the start
     * index of the next past page. Example: 4 today and 5 yesterday give 9, a past page of 10
     * makes 19, another makes 29, and then loadPastNews stops because 29 + 1 is not below 30.
     */
    private int offset = 0;
    /**
     * Entries of the current today and yesterday arrays that are included in offset.
     */
    private int mTodayCount = 0,
            mYesterdayCount = 0;
    /**
     * True from onPreExecute to onPostExecute of a past-page task, both on the main thread, so
     * scroll events that arrive during a request do not start a second task.
     */
    private Boolean isLoading = false;

    /**
     * Last non-null today/yesterday response, kept so a large-screen rotation can rebuild the
     * cards without a new request.
     */
    private JSONObject mResult;

    private AppCompatActivity mActivity;
    private LoaderManager mLoaderManager;
    private MainActionBarActivity mGrandParentActivity;
    /**
     * Parent fragment found through the host activity's mFragmentContent; it owns the refresh
     * action button and its press listener, and it can stay null, so every use is guarded.
     */
    private NewsFragment myParentFragment;
    private HitsTracker mHitsTracker;
    private ActionBar mActionBar;

    /**
     * mPastArticles only grows, page by page, and is the same list the grid adapter reads; the
     * today and yesterday lists are cleared and refilled on every refresh.
     */
    private ArrayList<Article> mPastArticles,
            mTodayArticles,
            mYesterdayArticles;

    private LinearLayout mNewsContentHolder,
            mNewsPastContentHolder,
            mNewsTodayArticleHolder,
            mNewsYesterdayContentHolder,
            mNewsYesterdayArticleHolder,
            mNewsBottomLoaderHolder,
            mNewsPastArticleSmallHolder;

    /**
     * Bound only on large screens; on small screens the same id is looked up as
     * mNewsPastArticleSmallHolder instead.
     */
    private ExpandableHeightGridView mNewsPastArticleHolder;

    private NewsGridViewAdapter mGridViewAdapter;
    private ImageDownLoader imageDownLoader;
    /**
     * Category titles from resources; only index 1 is used, as the action bar title and in the
     * tracked page path.
     */
    private String[] mCategory;
    private View mRootView;
    private XLScrollView mScroll;


    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // Any exception from the request is swallowed and turns into a null result, which
        // onLoadFinished treats as no new today/yesterday data.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                JSONObject object = null;
                try {
                    HttpRequest httpRequest = new HttpRequest(mActivity);
                    object = httpRequest.getNews("africa");
                } catch (Exception e) {
                }
                return object;
            }
        };

        // An AsyncTaskLoader does not start on its own, so forceLoad begins the request as soon as
        // the loader is created.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
        //Set Action Bar Progress to invisible
        if (isAdded()) {
            // The result can arrive after the fragment is detached, so all work is inside the
            // isAdded check. The refresh indicator is cleared here, but loadPastNews below turns
            // it on again while the past page loads.
            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(false);
            }
            // A failed request leaves the previous mResult and views untouched, yet the past page
            // is still requested afterwards.
            if (object != null) {
                //Refresh result
                mResult = object;

                // The content holder is revealed on the first successful response.
                if (mNewsContentHolder.getVisibility() != View.VISIBLE) {
                    mNewsContentHolder.setVisibility(View.VISIBLE);
                }

                //Set todays news
                setTodayNewsContent(mResult);

                //Set Yesterdays news
                setYesterdayNewsContent(mResult);
            }

            //Load past news
            loadPastNews();
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        // Only large-screen cards depend on orientation, so only they are rebuilt, from mResult.
        // Re-parsing the same result leaves offset unchanged because each section subtracts its
        // previous count before adding the new one: with 4 today items, offset 29 becomes 25 and
        // then 29 again. A null mResult makes both setters do nothing.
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

    /**
     * Handed to the parent fragment each time this page becomes visible, so the parent's refresh
     * press reloads this category.
     */
    private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {
        @Override
        public void onLoaderPress() {
            //Reload news
            startLoading();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires an AppCompatActivity host, which supplies the support action bar and
        // LoaderManager used throughout.
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The retained instance skips onCreate when the activity is recreated, so the lists,
        // offset and mResult survive rotation.
        setRetainInstance(true);

        // Also fetched again in onActivityCreated, which does run for each new activity of a
        // retained fragment.
        mActionBar = mActivity.getSupportActionBar();
        mHitsTracker = new HitsTracker(mActivity);

        mPastArticles = new ArrayList<>();
        mTodayArticles = new ArrayList<>();
        mYesterdayArticles = new ArrayList<>();

        mLoaderManager = mActivity.getSupportLoaderManager();

        mCategory = getResources().getStringArray(R.array.array_news_category);
        //Recieve a reference to the grand parent activity---> Activity having the container in it's layout
        if (mActivity instanceof MainActionBarActivity) {
            // The parent is set only when the host is MainActionBarActivity and its current
            // content fragment is a NewsFragment; otherwise all refresh-button calls are skipped.
            mGrandParentActivity = (MainActionBarActivity) mActivity;

            if (mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof NewsFragment) {
                myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
            }
        }

        // The adapter is given mPastArticles itself, so appending to that list and calling
        // notifyDataSetChanged is enough to update the grid.
        mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);
        imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation throws, the exception is swallowed, initViews is skipped and mRootView
            // is returned as it stands.
            mRootView = inflater.inflate(R.layout.news_category, container, false);
            initViews();
        } catch (InflateException e) {
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager marks its page visible before adding it; the page loads once it is created.
        mActionBar = mActivity.getSupportActionBar();
        if (getUserVisibleHint())
            setUserVisibleHint(true);
        // Orientation is captured here for the first card layout; later changes arrive through
        // onConfigurationChanged.
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void initViews() {
        // Read before any lookup because the large and small layouts bind different view types to
        // the same past-holder id.
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);


        if (mRootView != null) {
            mNewsContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsContentHolder);
            mNewsTodayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsTodayArticleHolder);
            mNewsYesterdayContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayContentHolder);
            mNewsYesterdayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayArticleHolder);
            mNewsBottomLoaderHolder = (LinearLayout) mRootView.findViewById(R.id.newsLoaderHolder);

            mScroll = (XLScrollView) mRootView.findViewById(R.id.catScroller);
            // This fragment's onScrollChanged is what requests further past pages.
            mScroll.setScrollViewListener(this);

            if (!isLargeScreen) {
                mNewsPastContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousContentHolder);
                mNewsPastArticleSmallHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousArticleHolder);
            } else {
                // On large screens the past holder is a grid fed by the shared adapter. A click
                // sends the clicked index into mPastArticles, the whole list and the current
                // action bar title.
                mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView.findViewById(R.id.newsPreviousArticleHolder);
                mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
                mNewsPastArticleHolder.setExpanded(true);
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the page setup only once the fragment is added, since a pager can set the hint
        // earlier; onActivityCreated repeats the call for that case. Each time the page becomes
        // visible it retitles the bar, takes over the parent's refresh listener, reloads and
        // records a hit under /News/ plus the title.
        if (isVisibleToUser && isAdded()) {
            mActionBar.setTitle(mCategory[1]);
            if (myParentFragment != null) {
                myParentFragment.setLoaderListener(mNewsLoaderListener);
            }
            startLoading();
            if (mHitsTracker != null) {
                mHitsTracker.send("/News/" + mCategory[1]);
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
        // All references to views, the activity and data are dropped when the fragment is destroyed.
        cleanUp();
    }

    /**
     * Sets every field that points at views, the activity, data, the adapter or the listener to
     * null, so none of them is held after onDestroy.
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

    private void loadPastNews() {
        // Pages past news only while offset + 1 is below 30, so offset 28 still requests and 29 or
        // more does not. The bottom spinner and refresh state are switched on even when a task is
        // already running; that task's completion switches them off.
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
            // GONE rather than INVISIBLE, so the loader row takes no space while hidden.
            mNewsBottomLoaderHolder.setVisibility(set ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Background task for one past page: asks for 10 articles of the category starting at offset.
     * Offset is read on the worker thread, but only the content setters change it, on the main
     * thread.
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
                object = httpRequest.getNews("africa", offset, 10);
            } catch (Exception e) {
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            // The flag and the refresh state are cleared before the isAdded check, so a detached
            // fragment is not left marked as loading.
            isLoading = false;
            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(false);
            }

            if (isAdded()) {
                setPastNewsContent(object);
            }
        }
    }

    /**
     * Expects content.africa.past as either an array or a single object and appends to
     * mPastArticles. Each array index advances offset even when its entry is not an object, so the
     * next request starts after everything the server sent.
     */
    private void setPastNewsContent(JSONObject content) {
        if (content != null) {
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("africa");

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
                        if (mPastArticles != null) mPastArticles.add(new Article(obj));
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

                    // Small screens rebuild the whole past list from mPastArticles on each page,
                    // so the container is emptied first to avoid repeating earlier rows.
                    if (mNewsPastArticleSmallHolder != null && mNewsPastArticleSmallHolder.getChildCount() > 0) {
                        mNewsPastArticleSmallHolder.removeAllViews();
                    }

                    setSmallScreenContent(mPastArticles, mNewsPastArticleSmallHolder);
                }
            } else {
                // With no past data the small-screen section is hidden only if it has never shown
                // a row, so earlier pages stay visible.
                if (!isLargeScreen) {
                    if (mNewsPastArticleSmallHolder.getChildCount() <= 0) {
                        mNewsPastContentHolder.setVisibility(View.GONE);
                    }
                }
            }
        }
        //Force set the progressbar to invisible
        setBottomProgress(false);
    }

    /**
     * Replaces the today list from content.africa.today, given as an array or a single object. In
     * the array form the previous mTodayCount is taken out of offset before the new entries are
     * counted in: offset 9 with 4 old and 6 new items becomes 5, then 11.
     */
    private void setTodayNewsContent(JSONObject content) {
        if (content != null) {
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("africa");

            if (category != null) {
                JSONArray objs = category.optJSONArray("today");
                if (objs != null) {
                    shouldPopulate = true;
                    if (mTodayArticles != null && mTodayArticles.size() > 0)
                        mTodayArticles.clear();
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
                            if (mTodayArticles.size() > 0) mTodayArticles.clear();
                            mTodayArticles.add(new Article(obj));
                        }
                    }
                }
            }

            if (shouldPopulate) {
                // The holder is emptied before rebuilding because both layout builders only append
                // views.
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
     * Same parsing and offset bookkeeping as the today section, using the yesterday key and
     * mYesterdayCount, plus showing or hiding the yesterday section.
     */
    private void setYesterdayNewsContent(JSONObject content) {
        if (content != null) {
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("africa");

            if (category != null) {
                JSONArray objs = category.optJSONArray("yesterday");
                if (objs != null) {
                    shouldPopulate = true;
                    if (mYesterdayArticles != null && mYesterdayArticles.size() > 0)
                        mYesterdayArticles.clear();
                    offset -= mYesterdayCount;
                    mYesterdayCount = objs.length();
                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject o = objs.optJSONObject(i);
                        if (o != null && mYesterdayArticles != null)
                            mYesterdayArticles.add(new Article(o));
                        offset++;
                    }
                } else {
                    JSONObject obj = category.optJSONObject("yesterday");
                    if (obj != null) {
                        shouldPopulate = true;
                        if (mYesterdayArticles != null) {
                            if (mYesterdayArticles.size() > 0) mYesterdayArticles.clear();
                            mYesterdayArticles.add(new Article(obj));
                        }
                    }
                }
            }
            if (shouldPopulate) {
                if (mNewsYesterdayContentHolder != null) {
                    mNewsYesterdayContentHolder.setVisibility(View.VISIBLE);
                }

                if (mNewsYesterdayArticleHolder != null && mNewsYesterdayArticleHolder.getChildCount() > 0) {
                    mNewsYesterdayArticleHolder.removeAllViews();
                }

                if (isLargeScreen) {
                    setLargeScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                } else {
                    setSmallScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                }
            } else {
                // No yesterday data hides the section only when nothing has been drawn in it
                // before.
                if (mNewsYesterdayArticleHolder.getChildCount() <= 0) {
                    mNewsYesterdayContentHolder.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The first load uses initLoader; later ones use restartLoader, because initLoader on an
     * existing loader would reuse it and redeliver its last result instead of fetching again.
     */
    private void startLoading() {
        if (myParentFragment != null) {
            myParentFragment.setRefreshActionButtonState(true);
        }

        if (mLoaderManager != null) {
            Loader loader = mLoaderManager.getLoader(LOADER_ID);

            if (loader == null) {
                mLoaderManager.initLoader(LOADER_ID, null, this);
            } else {
                mLoaderManager.restartLoader(LOADER_ID, null, this);
            }
        }
    }

    /**
     * Builds up to five image cards with headline captions inside one RelativeLayout and appends
     * that block to container. Cards get ids 1 to 5 (index + 1) so RelativeLayout rules can place
     * them against one another and a tap can recover the article index as id - 1.
     */
    private void setLargeScreenContent(final ArrayList<Article> articles, final ViewGroup container) {
        if (articles != null && articles.size() > 0) {
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
            lsMainLayout.setLayoutParams(mainLayoutParams);
            // 100dp of padding on both sides insets the whole card block.
            lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0, Convert.dpToPixel(mActivity, 100), 0);

            for (int i = 0; i < articles.size() && i < 5; i++) {
                final Article article = articles.get(i);

                final FrameLayout innerLayout = new FrameLayout(mActivity);
                FrameLayout.LayoutParams tvLayoutHolderParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );

                LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
                tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
                tvLayoutHolder.setGravity(Gravity.BOTTOM);

                // Default size for cards 2 to 5, content width by 130dp; the lead card replaces it
                // with its larger size.
                RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) Convert.dipToPixels(130, mActivity)
                );

                final ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                final TextView textView = new TextView(mActivity);

                // Only indexes 0 to 4 get cards. Later articles are reached from the article screen.
                switch (i) {
                    // Lead card: 600 by 360dp in portrait, sitting above all others since each
                    // later card is below it or below a card that is; 500 by 280dp in landscape,
                    // with a right margin for the cards placed beside it.
                    case 0:
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        if (mIsPortrait) {
                            textView.setWidth((int) Convert.dipToPixels(600, mActivity));

                            innerLayoutParam = new RelativeLayout.LayoutParams(
                                    (int) Convert.dipToPixels(600, mActivity),
                                    (int) Convert.dipToPixels(360, mActivity)
                            );
                            innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));
                        } else {
                            textView.setWidth((int) Convert.dipToPixels(500, mActivity));

                            innerLayoutParam = new RelativeLayout.LayoutParams(
                                    (int) Convert.dipToPixels(500, mActivity),
                                    (int) Convert.dipToPixels(280, mActivity)
                            );
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));
                        }
                        innerLayout.setId(i + 1);
                        innerLayout.setLayoutParams(innerLayoutParam);

                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 250));
                        break;
                    // Portrait: starts the second row under the lead card. Landscape: right of the
                    // lead card at its top.
                    case 1:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                                (int) Convert.dipToPixels(280, mActivity),
                                (int) Convert.dipToPixels(130, mActivity))
                        );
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
                    // Always right of card 2; in portrait also below the lead card, so cards 2 and
                    // 3 share a row.
                    case 2:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                                (int) Convert.dipToPixels(280, mActivity),
                                (int) Convert.dipToPixels(130, mActivity))
                        );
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
                    // Below card 2 in both orientations; in landscape also right of the lead card,
                    // so it stacks under card 2, while in portrait it starts the next row.
                    case 3:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                                (int) Convert.dipToPixels(280, mActivity),
                                (int) Convert.dipToPixels(130, mActivity))
                        );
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
                    // Right of card 4 and below card 3 in both orientations, pairing with card 4.
                    case 4:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                                (int) Convert.dipToPixels(280, mActivity),
                                (int) Convert.dipToPixels(130, mActivity))
                        );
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

                innerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (container != null) {
                            bundle.putInt("position", innerLayout.getId() - 1);
                        }

                        bundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        bundle.putParcelableArrayList("articles", articles);

                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });

                // Headlines are HTML rendered through Html.fromHtml, limited to two lines and cut
                // with an ellipsis at the end.
                textView.setBackgroundColor(getResources().getColor(R.color.trans_black));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setMaxLines(2);
                textView.setPadding(
                        (int) Convert.dipToPixels(5, mActivity),
                        (int) Convert.dipToPixels(5, mActivity),
                        (int) Convert.dipToPixels(5, mActivity),
                        (int) Convert.dipToPixels(5, mActivity));
                textView.setText(Html.fromHtml(article.getHeadline()));
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(22);

                tvLayoutHolder.addView(textView);

                // The image goes in first so the caption holder, which pushes its text to the
                // bottom, draws over the picture.
                innerLayout.addView(imageView);
                innerLayout.addView(tvLayoutHolder);

                lsMainLayout.addView(innerLayout);
            }
            // The whole card block is added as a single child of the container.
            container.addView(lsMainLayout);
        }
    }

    /**
     * Appends one horizontal row per article, thumbnail then headline, without emptying container
     * first; the callers clear it when rebuilding.
     */
    private void setSmallScreenContent(final ArrayList<Article> articles, final ViewGroup container) {
        if (articles != null && articles.size() > 0) {
            for (int i = 0; i < articles.size(); i++) {
                final Article article = articles.get(i);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.setMargins(0, 0, 0, 0);

                LinearLayout view = new LinearLayout(mActivity);

                // The background is loaded by API level: the theme-aware getDrawable from
                // Lollipop, setBackground from Jelly Bean, and setBackgroundResource below that.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                } else {
                    view.setBackgroundResource(R.drawable.selector_bg_white);
                }
                view.setLayoutParams(lp);
                view.setOrientation(LinearLayout.HORIZONTAL);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (container != null) {
                            // The row's index among the container's children is used as the
                            // article index, which matches because callers empty the container
                            // before adding the rows.
                            bundle.putInt("position", container.indexOfChild(v));
                        }
                        bundle.putParcelableArrayList("articles", articles);

                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });
                view.setPadding(
                        (int) Convert.dipToPixels(16, mActivity),
                        (int) Convert.dipToPixels(16, mActivity),
                        (int) Convert.dipToPixels(16, mActivity),
                        (int) Convert.dipToPixels(16, mActivity));

                // Thumbnail box of 100 by 50dp with a 10dp gap before the headline.
                final float imgWidthSize = Convert.dpToPixel(mActivity, 100);
                final float imgHeightSize = Convert.dpToPixel(mActivity, 50);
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

    @Override
    public void onScrollChanged(XLScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Compares the bottom of the scroll view's last child with the visible bottom edge: a
        // child bottom of 2000, view height 800 and scrollY 1200 give diff 0, so the end is
        // reached and the next past page is requested. The limit and isLoading check in
        // loadPastNews keep repeated bottom events from going past it or starting parallel tasks.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // Reached the bottom of the scroll content
        if (diff == 0) {
            loadPastNews();
        }
    }
}
