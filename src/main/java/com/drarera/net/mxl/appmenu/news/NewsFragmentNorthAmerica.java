/*
 * Shows the north_america news feed in three sections: today, yesterday and a list of past
 * articles that grows as the user scrolls. When the page becomes visible, setUserVisibleHint
 * starts an activity-level loader. Its JSON result fills today and yesterday, and then
 * loadPastNews runs a load AsyncTask that asks for ten past articles starting at offset and
 * appends them. offset is shared state that counts every article entry taken in from the today,
 * yesterday and past arrays, and paging stops once it passes 28. On small screens each article
 * becomes a row; on large screens today and yesterday become a mosaic of up to five tiles, past
 * articles go into a grid, and the tiles are laid out again when the orientation changes.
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

public class NewsFragmentNorthAmerica extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>, XLScrollView.ScrollViewListener {

    //Private
    private final static int LOADER_ID = 2500;
    private AppCompatActivity mActivity;
    private ActionBar mActionBar;
    private LoaderManager mLoaderManager;
    private MainActionBarActivity mGrandParentActivity;
    /**
     * Found through the activity in onCreate and may stay null; every use checks for that before
     * calling it.
     */
    private NewsFragment myParentFragment;
    /**
     * Articles from all past pages collect here. onCreate passes this same list to
     * mGridViewAdapter, so on large screens adding to it and notifying the adapter is enough to
     * update the grid.
     */
    private ArrayList<Article> mPastArticles;
    private ArrayList<Article> mTodayArticles;
    private ArrayList<Article> mYesterdayArticles;
    /**
     * Last main payload, kept so onConfigurationChanged can rebuild today and yesterday without a
     * new request.
     */
    private JSONObject mResult;
    private LinearLayout mNewsPastContentHolder;
    private LinearLayout mNewsTodayArticleHolder;
    private LinearLayout mNewsYesterdayContentHolder;
    private LinearLayout mNewsYesterdayArticleHolder;
    private LinearLayout mNewsBottomLoaderHolder;
    private LinearLayout mNewsPastArticleSmallHolder;
    private ExpandableHeightGridView mNewsPastArticleHolder;
    private LinearLayout mNewsContentHolder;
    private HitsTracker mHitsTracker;
    private NewsGridViewAdapter mGridViewAdapter;
    private ImageDownLoader imageDownLoader;
    private String[] mCategory;
    private View mRootView;
    private XLScrollView mScroll;
    private boolean isLargeScreen = false;
    private boolean mIsPortrait = false;
    /**
     * True while a load task is between onPreExecute and onPostExecute; loadPastNews checks it so
     * that it does not start a second task.
     */
    private Boolean isLoading = false;
    /**
     * Count of article entries taken in so far from the today, yesterday and past arrays, sent as
     * the start of the next past page. Example: 5 today plus 6 yesterday gives 11, so the first
     * past request asks for 10 entries from 11.
     */
    private int offset = 0;
    /**
     * Size of the last today array, remembered so a refresh can subtract it from offset before
     * counting the new array; mYesterdayCount does the same for yesterday.
     */
    private int mTodayCount = 0;
    private int mYesterdayCount = 0;

    //Overriden methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires an AppCompatActivity host; any other activity throws
        // ClassCastException here.
        this.mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // A retained instance keeps the lists, offset, mResult and the counters across activity
        // recreation, while the views are inflated again through onCreateView.
        setRetainInstance(true);
        mActionBar = mActivity.getSupportActionBar();
        mHitsTracker = new HitsTracker(mActivity);
        mPastArticles = new ArrayList<>();
        mTodayArticles = new ArrayList<>();
        mYesterdayArticles = new ArrayList<>();
        // This is the activity's loader manager, not the fragment's own, so the loader under
        // LOADER_ID belongs to the activity.
        mLoaderManager = mActivity.getSupportLoaderManager();
        // Entry 4 of this array serves as this page's action bar title and as its tracking path in
        // setUserVisibleHint.
        mCategory = getResources().getStringArray(R.array.array_news_category);
        if (mActivity instanceof MainActionBarActivity) {
            mGrandParentActivity = (MainActionBarActivity) mActivity;
            // The parent is taken only when the activity's current content fragment is a
            // NewsFragment; otherwise myParentFragment stays null and the refresh-state and
            // listener calls are skipped.
            if (mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof NewsFragment) {
                myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
            }
        }
        // Created once per instance; initViews attaches it to the grid each time the large-screen
        // view is inflated.
        mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);
        imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // An InflateException is swallowed and initViews is skipped. The method then returns
            // mRootView as it was before, which is null on first creation.
            mRootView = inflater.inflate(R.layout.news_category, container, false);
            initViews();
        } catch (InflateException e) { }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBar = mActivity.getSupportActionBar();
        // The pager marks its page visible before adding it; the page loads once it is created.
        if (getUserVisibleHint())
            setUserVisibleHint(true);
        // Read after the load above has been triggered; the renderers that use it run in later
        // loader callbacks, and onConfigurationChanged keeps it up to date.
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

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
        // Once the fragment is destroyed, the references to the activity, views and data are dropped.
        // Callbacks that run later find nulls, which is why many paths check before use.
        cleanUp();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isAdded check stops the body from running before attachment, when mActionBar and
        // mCategory are not yet set, and after onDestroy, when cleanUp has nulled them.
        if (isVisibleToUser && isAdded()) {
            mActionBar.setTitle(mCategory[4]);
            if (myParentFragment != null) {
                // Registering here sends the parent's refresh action to this page's startLoading,
                // so the page that most recently became visible is the one that receives it.
                myParentFragment.setLoaderListener(mNewsLoaderListener);
            }
            // Every time the page becomes visible it fetches again, because startLoading restarts
            // an existing loader.
            startLoading();
            if (mHitsTracker != null) {
                mHitsTracker.send("/News/" + mCategory[4]);
            }
        }
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // loadInBackground runs off the main thread. Any exception from the request turns into a
        // null result, which onLoadFinished treats as no data.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                JSONObject object = null;
                try {
                    object = new HttpRequest(mActivity).getNews("north_america");
                } catch (Exception ignored) {

                }
                return object;
            }
        };
        // The anonymous loader does not override onStartLoading, so without this call
        // loadInBackground would never run.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(false);
            }
            // A null result leaves the earlier today and yesterday content in place, but the
            // past-page step below still runs.
            if (object != null) {
                mResult = object;
                if (mNewsContentHolder.getVisibility() != View.VISIBLE) {
                    mNewsContentHolder.setVisibility(View.VISIBLE);
                }
                setTodayNewsContent(mResult);
                setYesterdayNewsContent(mResult);
            }
            // The first past page is requested only after today and yesterday have been counted
            // into offset, so it begins right after them.
            loadPastNews();
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the large-screen tiles depend on orientation, through their sizes and positions in
        // setLargeScreenContent, so small-screen rows are left as they are.
        mIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isLargeScreen) {
            //populate again with new content
            if (mNewsTodayArticleHolder != null) {
                // The holder is cleared first because setLargeScreenContent appends a new mosaic.
                // Counting the same arrays again leaves offset unchanged: with 5 today entries,
                // offset 25 drops to 20 and returns to 25.
                mNewsTodayArticleHolder.removeAllViews();
                setTodayNewsContent(mResult);
            }
            if (mNewsYesterdayArticleHolder != null) {
                mNewsYesterdayArticleHolder.removeAllViews();
                setYesterdayNewsContent(mResult);
            }
        }
    }

    //Private methods
    private void cleanUp() {
        // The loader listener and mCategory are nulled as well. Later calls to setUserVisibleHint
        // are kept out of its body by the isAdded check.
        this.mActionBar = null;
        this.mActivity = null;
        this.mPastArticles = null;
        this.mTodayArticles = null;
        this.mYesterdayArticles = null;
        this.mNewsPastArticleHolder = null;
        this.mHitsTracker = null;
        this.imageDownLoader = null;
        this.mResult = null;
        this.mNewsContentHolder = null;
        this.mNewsPastContentHolder = null;
        this.mNewsTodayArticleHolder = null;
        this.mNewsYesterdayContentHolder = null;
        this.mNewsYesterdayArticleHolder = null;
        this.mNewsBottomLoaderHolder = null;
        this.mNewsPastArticleSmallHolder = null;
        this.mLoaderManager = null;
        this.mGrandParentActivity = null;
        this.myParentFragment = null;
        this.mGridViewAdapter = null;
        this.mCategory = null;
        this.mRootView = null;
        this.mScroll = null;
        this.mNewsLoaderListener = null;
    }

    private void initViews() {
        // A resource boolean picks the screen-size layout. It decides which holders are looked up
        // and what type the view with id newsPreviousArticleHolder is cast to.
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
        if (mRootView != null) {
            mNewsContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsContentHolder);

            mNewsTodayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsTodayArticleHolder);
            mNewsYesterdayContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayContentHolder);
            mNewsYesterdayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayArticleHolder);
            mNewsBottomLoaderHolder = (LinearLayout) mRootView.findViewById(R.id.newsLoaderHolder);

            mScroll = (XLScrollView) mRootView.findViewById(R.id.catScroller);
            // Scroll events drive paging of past articles through onScrollChanged.
            mScroll.setScrollViewListener(this);

            if (!isLargeScreen) {
                //small screen
                mNewsPastContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousContentHolder);
                mNewsPastArticleSmallHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousArticleHolder);
            } else {
                //large screen
                mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView.findViewById(R.id.newsPreviousArticleHolder);
                mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
                mNewsPastArticleHolder.setExpanded(true);
                mNewsPastArticleHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        // The grid position indexes straight into mPastArticles, because the
                        // adapter wraps that list; the whole list goes to the article screen along
                        // with the page title.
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

    private void loadPastNews() {
        // Pages are requested only while offset is at most 28: offset 20 asks for another page,
        // offset 30 stops. Progress and the refresh state are shown even when isLoading blocks a
        // new task, and the running task's onPostExecute clears them.
        if (offset + 1 < 30) {
            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(true);
            }
            setBottomProgress(true);
            if (!isLoading) {
                // An AsyncTask instance can run only once, so each page gets a new task.
                new load().execute();
            }

        }
    }

    private void setBottomProgress(boolean set) {
        // The holder is null before the views exist and after cleanUp, so this method can be
        // called at any time.
        if (mNewsBottomLoaderHolder != null) {
            mNewsBottomLoaderHolder.setVisibility(set ? View.VISIBLE : View.GONE);
        }
    }

    private void setPastNewsContent(JSONObject content) {
        if (content != null) {
            JSONObject o;
            JSONArray objs;
            boolean shouldPopulate = false;
            // "past" may be an array or a single object. Each array entry adds one to offset, null
            // ones included, so the next page starts after every entry the server returned.
            JSONObject category = content.optJSONObject("north_america");
            if (category != null) {
                objs = category.optJSONArray("past");
                if (objs != null) {
                    shouldPopulate = true;
                    for (int i = 0; i < objs.length(); i++) {
                        o = objs.optJSONObject(i);
                        if (o != null && mPastArticles != null) {
                            mPastArticles.add(new Article(o));
                        }
                        offset ++;
                    }
                } else {
                    JSONObject obj = category.optJSONObject("past");
                    if (obj != null) {
                        shouldPopulate = true;
                        if (mPastArticles != null) {
                            mPastArticles.add(new Article(obj));
                        }
                        offset ++;
                    }
                }
            }
            // New entries are appended. The grid only needs a notification, but the small-screen
            // holder is emptied and rebuilt from the whole list, so row indices still match list
            // positions for the click handler.
            if (shouldPopulate) {
                if (isLargeScreen) {
                    mGridViewAdapter.notifyDataSetChanged();
                } else {
                    if (mNewsPastContentHolder != null) {
                        mNewsPastContentHolder.setVisibility(View.VISIBLE);
                    }
                    if (mNewsPastArticleSmallHolder != null && mNewsPastArticleSmallHolder.getChildCount() > 0) {
                        mNewsPastArticleSmallHolder.removeAllViews();
                    }
                    setSmallScreenContent(mPastArticles, mNewsPastArticleSmallHolder);
                }
            } else {
                // An empty page hides the past section only when nothing has been shown yet, so
                // earlier pages stay visible.
                if (!isLargeScreen && mNewsPastArticleSmallHolder.getChildCount() <= 0) {
                    mNewsPastContentHolder.setVisibility(View.GONE);
                }
            }
        }
        // Progress is hidden even when content is null.
        setBottomProgress(false);
    }

    private void setTodayNewsContent(JSONObject content) {
        if (content != null) {
            JSONObject o;
            JSONArray objs;
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("north_america");
            if (category != null) {
                objs = category.optJSONArray("today");
                if (objs != null) {
                    shouldPopulate = true;
                    // Today's list is replaced, not appended. offset loses the old array's size
                    // and gains the new one: old 4, new 6 and offset 14 becomes 10 and then 16.
                    if (mTodayArticles != null && mTodayArticles.size() > 0) {
                        mTodayArticles.clear();
                    }
                    offset -= mTodayCount;
                    mTodayCount = objs.length();
                    for (int i = 0; i < objs.length(); i++) {
                        o = objs.optJSONObject(i);
                        if (o != null && mTodayArticles != null) {
                            mTodayArticles.add(new Article(o));
                        }
                        offset ++;
                    }
                } else {
                    // A single today object gives one article and changes neither offset nor
                    // mTodayCount.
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
                // Clearing the holder makes a refresh replace the earlier rows or tiles instead of
                // adding to them.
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

    private void setYesterdayNewsContent(JSONObject content) {
        if (content != null) {
            JSONObject o;
            JSONArray objs;
            boolean shouldPopulate = false;
            JSONObject category = content.optJSONObject("north_america");
            if (category != null) {
                objs = category.optJSONArray("yesterday");
                if (objs != null) {
                    shouldPopulate = true;
                    // Same replacement and offset accounting as for today, but with
                    // mYesterdayCount.
                    if (mYesterdayArticles != null && mYesterdayArticles.size() > 0) {
                        mYesterdayArticles.clear();
                    }
                    offset -= mYesterdayCount;
                    mYesterdayCount = objs.length();
                    for (int i = 0; i < objs.length(); i++) {
                        o = objs.optJSONObject(i);
                        if (o != null && mYesterdayArticles != null) {
                            mYesterdayArticles.add(new Article(o));
                        }
                        offset ++;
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
            // Unlike today, the yesterday section is shown or hidden as a whole.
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
                // With no yesterday data the section hides only if nothing was rendered before, so
                // a failed refresh keeps the old content.
                if (mNewsYesterdayArticleHolder.getChildCount() <= 0) {
                    mNewsYesterdayContentHolder.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Created when the fragment is constructed, so it exists by the time setUserVisibleHint
     * registers it; cleanUp drops it.
     */
    private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {
        @Override
        public void onLoaderPress() {
            startLoading();
        }
    };

    //Loaders
    private void startLoading() {
        if (myParentFragment != null) {
            // Turned off again in onLoadFinished.
            myParentFragment.setRefreshActionButtonState(true);
        }
        if (mLoaderManager != null) {
            Loader loader = mLoaderManager.getLoader(LOADER_ID);
            // The first call creates the loader. Later calls restart it so that a fresh request
            // runs; calling initLoader on an existing loader would only deliver its earlier result
            // again.
            if (loader == null) {
                mLoaderManager.initLoader(LOADER_ID, null, this);
            } else {
                mLoaderManager.restartLoader(LOADER_ID, null, this);
            }
        }
    }

    //Private classes
    private class load extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the flag is already set when
            // loadPastNews checks it again.
            isLoading = true;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                HttpRequest httpRequest = new HttpRequest(mActivity);
                // offset is read on the background thread when the task runs, and the page size is
                // 10. Any exception gives a null result.
                object = httpRequest.getNews("north_america", offset, 10);

            } catch (Exception ignored) {

            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            // The flag and progress are cleared whatever the result, so after a failed page,
            // reaching the bottom again can start another request.
            isLoading = false;
            if (myParentFragment != null) {
                myParentFragment.setRefreshActionButtonState(false);
            }
            setBottomProgress(false);
            // A null result skips parsing and leaves offset unchanged, so the same page is asked
            // for again next time.
            if (isAdded() && object != null) {
                setPastNewsContent(object);
            }
        }
    }

    private void setSmallScreenContent(final ArrayList<Article> articles, final ViewGroup container) {
        // Each article becomes a horizontal row with a 100 by 50 dp image and a headline of at
        // most two lines, parsed as HTML.
        if (articles != null && articles.size() > 0) {
            for (int i = 0; i < articles.size(); i++) {
                Article article = articles.get(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                LinearLayout view = new LinearLayout(mActivity);
                // Each API-level branch uses the drawable method available on that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
                            // The position is the row's index in its container, which matches the
                            // list index only while the container holds just these rows in list
                            // order; callers clear the holder before filling it.
                            bundle.putInt("position", container.indexOfChild(v));
                        }
                        bundle.putParcelableArrayList("articles", articles);
                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });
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
                if (container != null) {
                    container.addView(view);
                }
                imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, imgWidthSize));
            }
        }
    }

    private void setLargeScreenContent(final ArrayList<Article> articles, final ViewGroup container) {
        // Up to five articles are placed as tiles in one RelativeLayout, each tile an image with
        // its headline laid over the bottom.
        if (articles != null && articles.size() > 0) {
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
            lsMainLayout.setLayoutParams(mainLayoutParams);
            lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0, Convert.dpToPixel(mActivity, 100), 0);
            // Only the first five articles get tiles, but the click handler passes the whole list.
            for (int i = 0; i < articles.size() && i < 5; i++) {
                Article article = articles.get(i);
                final FrameLayout innerLayout = new FrameLayout(mActivity);
                FrameLayout.LayoutParams tvLayoutHolderParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
                tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
                tvLayoutHolder.setGravity(Gravity.BOTTOM);
                RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) Convert.dipToPixels(130, mActivity));
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                TextView textView = new TextView(mActivity);
                // Portrait layout: tile 1 is 600 by 360 dp on top with a 2 by 2 grid of smaller
                // tiles under it. Landscape layout: tile 1 is 500 by 280 dp on the left with the 2
                // by 2 grid to its right. Tiles 2 to 5 have 280 by 130 dp images.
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
                        // Ids 1 to 5 (i + 1) serve as anchors for the RIGHT_OF and BELOW rules of
                        // later tiles, and the click handler reads them back as id - 1.
                        innerLayout.setId(i + 1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity, 250));
                        break;
                    case 1:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));
                        if (mIsPortrait) {
                            // Portrait: tile 2 goes below tile 1, and the 38 dp right margin
                            // leaves a gap before tile 3.
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38, mActivity), (int) Convert.dipToPixels(20, mActivity));
                        } else {
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), (int) Convert.dipToPixels(20, mActivity));
                            // Landscape: tile 2 sits right of tile 1, forming the top-left cell of
                            // the grid.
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
                            // Tile 3 sits right of tile 2 in both orientations, and in portrait
                            // also below tile 1.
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
                            // Tile 4 goes under tile 2; in landscape it also stays right of tile
                            // 1, starting the second grid row.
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
                            // Tile 5 sits right of tile 4 and below tile 3 in both orientations,
                            // closing the grid.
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
                            // id - 1 gives the tile's index in articles, which is the position the
                            // article screen opens at.
                            bundle.putInt("position", innerLayout.getId() - 1);
                        }
                        bundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        bundle.putParcelableArrayList("articles", articles);
                        Intent intent = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });
                // The headline sits on a translucent background at the bottom of the tile, because
                // tvLayoutHolder fills the frame with bottom gravity.
                textView.setBackgroundColor(getResources().getColor(R.color.trans_black));
                textView.setEllipsize(TextUtils.TruncateAt.END);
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
            // The whole mosaic is added to the container as one child, which is why callers clear
            // the holder before rebuilding it.
            container.addView(lsMainLayout);
        }
    }

    @Override
    public void onScrollChanged(XLScrollView scrollView, int x, int y, int oldx, int oldy) {
        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Example: the last child's bottom is at 2400, the viewport is 800 high and scrollY is
        // 1600, so diff is 0. Only an exact zero triggers a load; repeated events at the bottom
        // are limited by isLoading and the offset cap in loadPastNews.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        // if diff is zero, then the bottom has been reached
        if (diff == 0) {
            loadPastNews();
        }
    }
}
