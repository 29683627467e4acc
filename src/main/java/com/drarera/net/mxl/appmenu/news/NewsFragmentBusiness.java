/*
 * Shows the business news category in a pager page, in three sections: today, yesterday and past.
 * A loader fetches the whole category and fills the today and yesterday sections. Each finished
 * load then starts a background task that pages in past articles ten at a time, starting at
 * offset. Scrolling to the bottom of the scroll view starts the same paging again. offset counts
 * articles received across all three sections, and isLoading stops two paging tasks from
 * overlapping. On large screens, today and yesterday appear as positioned tiles and past news sits
 * in an adapter grid, while small screens stack rows; tapping any article opens
 * NewsArticleActionBarActivity with its list and position.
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
 * Acts as the callback target for its own news loader and as the listener of its scroll view,
 * whose bottom-reached events drive paging.
 */
public class NewsFragmentBusiness extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject>, XLScrollView.ScrollViewListener {

    private LoaderManager mLoaderManager;
    /**
     * The loader is registered with the activity's LoaderManager, not a child manager, so this id
     * is looked up in the activity's scope.
     */
    private static final int LOADER_ID = 2800;

    /**
     * Filled from R.array.array_news_category in onCreate; index 7 supplies both the action bar
     * title and the tracked hit path.
     */
    private String[] mCategory;
    /**
     * Read in initViews from a resource bool; it decides which past-news holders exist and whether
     * tiles or rows are built.
     */
    private boolean isLargeScreen = false;
    /**
     * Set in onActivityCreated and again in onConfigurationChanged; only the large-screen tile
     * sizes and positions depend on it.
     */
    private boolean mIsPortrait = false;

    /**
     * Found through the host activity's mFragmentContent in onCreate and may stay null, so every
     * use below checks it first.
     */
    private NewsFragment myParentFragment;
    private NewsGridViewAdapter mGridViewAdapter;

    /**
     * Last non-null loader payload, kept so that a configuration change can rebuild the tiles
     * without a new request.
     */
    private JSONObject mResult;

    private AppCompatActivity mActivity;
    private MainActionBarActivity mGrandParentActivity;
    private ActionBar mActionBar;
    private HitsTracker mHitsTracker;

    private View mRootView;

    private XLScrollView mScroll;

    private ImageDownLoader imageDownLoader;

    /**
     * Set true in the paging task's onPreExecute and false in its onPostExecute; loadPastNews
     * starts a task only while it is false.
     */
    private Boolean isLoading = false;
    /**
     * Number of article entries counted so far, sent as the start index of the next past-news
     * request. With 4 today and 3 yesterday it is 7, so the first past page asks for 10 items from
     * index 7.
     */
    private int offset = 0;
    /**
     * Today's entry count from the previous parse, subtracted from offset before the new count is
     * added, so repeated loads do not inflate offset. A refresh from 4 to 5 articles moves offset
     * by 5 - 4 = 1.
     */
    private int mTodayCount = 0;
    private int mYesterdayCount = 0;

    private LinearLayout mNewsContentHolder;
    private LinearLayout mNewsPastContentHolder;
    private LinearLayout mNewsTodayArticleHolder;
    private LinearLayout mNewsYesterdayContentHolder;
    private LinearLayout mNewsYesterdayArticleHolder;
    private LinearLayout mNewsBottomLoaderHolder;
    /**
     * Only on small screens; large screens use the grid below instead.
     */
    private LinearLayout mNewsPastArticleSmallHolder;
    /**
     * Looked up under the same id as mNewsPastArticleSmallHolder but cast to the grid type, so the
     * large-screen layout must declare that view as an ExpandableHeightGridView.
     */
    private ExpandableHeightGridView mNewsPastArticleHolder;

    /**
     * Grows with each past page and is never cleared here; it is the list given to the grid
     * adapter in onCreate, and appends are followed by notifyDataSetChanged.
     */
    private ArrayList<Article> mPastArticles;
    /**
     * Cleared and refilled on every loader result that has a "today" entry.
     */
    private ArrayList<Article> mTodayArticles;
    private ArrayList<Article> mYesterdayArticles;

    @Override
    public Loader<JSONObject> onCreateLoader(int arg0, Bundle arg1) {
        // Fetches the whole business category; any exception is swallowed and yields null, which
        // onLoadFinished treats as no fresh data.
        AsyncTaskLoader<JSONObject> load = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                HttpRequest httpRequest;
                JSONObject newsCategory = null;
                try{
                    httpRequest= new HttpRequest(mActivity);
                    newsCategory = httpRequest.getNews("business");
                }catch (Exception ignored){

                }

                return newsCategory;
            }
        };
        // AsyncTaskLoader does not start work on its own unless onStartLoading is overridden, so
        // the load is forced as soon as the loader is created.
        load.forceLoad();
        return load;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // Results can arrive after the fragment has left its activity; the view building below
        // calls getResources(), which needs an attached fragment.
        if(!isAdded()){
            return;
        }

        if(myParentFragment != null){
            // Clears the parent's refresh state; loadPastNews below may turn it on again at once.
            myParentFragment.setRefreshActionButtonState(false);
        }

        // A null result keeps whatever today and yesterday content is already shown.
        if(data != null){
            mResult = data;
            if(mNewsContentHolder.getVisibility() != View.VISIBLE) {
                mNewsContentHolder.setVisibility(View.VISIBLE);
            }

            setTodayNewsContent(mResult);
            setYesterdayNewsContent(mResult);
        }
        // Runs even when data is null, so a failed category fetch still tries the next past page
        // while offset allows.
        loadPastNews();
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> arg0) {
    }

    /**
     * Registered with the parent in setUserVisibleHint; when its onLoaderPress fires, the category
     * loader reruns through startLoading.
     */
    private NewsFragment.NewsLoaderListener mNewsLoaderListener = new NewsFragment.NewsLoaderListener() {
        @Override
        public void onLoaderPress() {
            startLoading();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        if(isLargeScreen){
            if(mNewsTodayArticleHolder != null){
                mNewsTodayArticleHolder.removeAllViews();
                setTodayNewsContent(mResult);
            }
            if(mNewsYesterdayArticleHolder != null){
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
        // The retained instance keeps its lists, offset and counts across activity recreation, and
        // onCreate does not run again for it.
        setRetainInstance(true);
        mActionBar = mActivity.getSupportActionBar();
        mHitsTracker = new HitsTracker(mActivity);

        mPastArticles = new ArrayList<>();
        mTodayArticles = new ArrayList<>();
        mYesterdayArticles = new ArrayList<>();

        // Uses the activity's loader manager, matching the activity-scoped LOADER_ID.
        mLoaderManager = mActivity.getSupportLoaderManager();
        mCategory = getResources().getStringArray(R.array.array_news_category);

        // The parent is reached through the activity rather than getParentFragment;
        // myParentFragment stays null if the activity's current content is not a NewsFragment.
        if(mActivity instanceof MainActionBarActivity){
            mGrandParentActivity = (MainActionBarActivity) mActivity;
            if(mGrandParentActivity.mFragmentContent != null &&
                    mGrandParentActivity.mFragmentContent instanceof NewsFragment){
                myParentFragment = (NewsFragment) mGrandParentActivity.mFragmentContent;
            }
        }

        // Has to follow the list creation above, because the adapter is built on mPastArticles.
        mGridViewAdapter = new NewsGridViewAdapter(mActivity, mPastArticles);
        // The application context is used here, so the image loader does not keep a reference to
        // this activity.
        imageDownLoader = new ImageDownLoader(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation throws, the exception is dropped, initViews is skipped and the current
        // mRootView is returned unchanged.
        try{
            mRootView = inflater.inflate(R.layout.news_category, container, false);
            initViews();
        }
        catch (InflateException e){
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read again here because a retained fragment may now belong to a new activity with its
        // own action bar.
        mActionBar = mActivity.getSupportActionBar();
        // The pager marks its page visible before adding it; the page loads once it is created.
        if (getUserVisibleHint())
            setUserVisibleHint(true);
        mIsPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && isAdded()){
            // Requires the category array to have at least eight entries.
            mActionBar.setTitle(mCategory[7]);
            if(myParentFragment != null){
                myParentFragment.setLoaderListener(mNewsLoaderListener);
            }
            startLoading();
            if(mHitsTracker != null){
                mHitsTracker.send("/News/"+ mCategory[7]);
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
        // Runs only from onDestroy. isLargeScreen, mIsPortrait, offset, the day counts and
        // isLoading keep their values.
        super.onDestroy();
        // All references, including the activity, lists and view holders, are dropped when the
        // fragment is destroyed. Code reached after this point must handle these fields being null.
        cleanUp();
    }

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

    private void initViews(){
        // Has to be read before the lookups below, because it decides which view type is cast from
        // the shared past-news id.
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
        if(mRootView != null) {

            mNewsContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsContentHolder);
            mNewsTodayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsTodayArticleHolder);
            mNewsYesterdayContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayContentHolder);
            mNewsYesterdayArticleHolder = (LinearLayout) mRootView.findViewById(R.id.newsYesterdayArticleHolder);
            mNewsBottomLoaderHolder = (LinearLayout) mRootView.findViewById(R.id.newsLoaderHolder);

            mScroll = (XLScrollView) mRootView.findViewById(R.id.catScroller);
            // Connects the scroll view to onScrollChanged, which triggers paging at the bottom.
            mScroll.setScrollViewListener(this);

            if(!isLargeScreen) {
                mNewsPastContentHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousContentHolder);
                mNewsPastArticleSmallHolder = (LinearLayout) mRootView.findViewById(R.id.newsPreviousArticleHolder);
            } else {
                mNewsPastArticleHolder = (ExpandableHeightGridView) mRootView.findViewById(R.id.newsPreviousArticleHolder);
                mNewsPastArticleHolder.setAdapter(mGridViewAdapter);
                mNewsPastArticleHolder.setExpanded(true);

                // Sends the tapped grid position, the current title and the whole accumulated past
                // list to the article screen.
                mNewsPastArticleHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        bundle.putParcelableArrayList("articles", mPastArticles);
                        Intent i = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        i.putExtras(bundle);
                        mActivity.startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Paging continues while offset + 1 < 30: at offset 28 it loads (29 < 30), and at 29 it stops.
     * The spinner and bottom progress are shown before the isLoading check, so a call while a task
     * runs only shows the indicators again.
     */
    private void loadPastNews(){
        if(offset+1 < 30){
            if(myParentFragment != null){
                myParentFragment.setRefreshActionButtonState(true);
            }
            setBottomProgress(true);
            if (!isLoading) {
                // A new task object is created for each page because an AsyncTask instance can run
                // only once.
                new load().execute();
            }
        }
    }

    private void setBottomProgress(boolean set){
        // The holder can be null once the view was never found or cleanUp has run.
        if(mNewsBottomLoaderHolder != null) {
            mNewsBottomLoaderHolder.setVisibility(set ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * "past" may be an array or a single object. Every array entry adds one to offset, even one
     * that is not an object and is skipped, so 10 entries with one non-object give 9 articles and
     * offset + 10.
     */
    private void setPastNewsContent(JSONObject result){
        boolean hasData = false;
        if(result != null) {
            JSONObject newsCategories = result.optJSONObject("business");
            if(newsCategories != null) {
                JSONArray arryResults = newsCategories.optJSONArray("past");
                if (arryResults != null) {
                    hasData = true;
                    for (int i = 0; i < arryResults.length(); i++) {
                        JSONObject itemResults = arryResults.optJSONObject(i);
                        if (itemResults != null && mPastArticles != null) {
                            mPastArticles.add(new Article(itemResults));
                        }
                        offset++;
                    }
                }else{
                    JSONObject obResult = newsCategories.optJSONObject("past");
                    if(obResult != null){
                        hasData = true;
                        if(mPastArticles != null) {
                            mPastArticles.add(new Article(obResult));
                        }
                        offset++;
                    }

                }
            }

            if(hasData){
                // The grid redraws from the adapter, while the small-screen path below rebuilds
                // every row from the full accumulated list each time.
                if(isLargeScreen){
                    mGridViewAdapter.notifyDataSetChanged();
                }else{
                    if(mNewsPastContentHolder != null) {
                        mNewsPastContentHolder.setVisibility(View.VISIBLE);
                    }
                    if(mNewsPastArticleSmallHolder != null && mNewsPastArticleSmallHolder.getChildCount() > 0){
                        mNewsPastArticleSmallHolder.removeAllViews();    // To prevent duplication
                    }
                    setSmallScreenContent(mPastArticles,mNewsPastArticleSmallHolder);
                }
            }else{
                // The section is hidden only when nothing has been shown yet, so a failed later
                // page keeps earlier rows visible.
                if(!isLargeScreen && mNewsPastArticleSmallHolder.getChildCount() <= 0){
                    mNewsPastContentHolder.setVisibility(View.GONE);
                }
            }
        }
        // Runs even for a null result, so the bottom progress is cleared after every finished page
        // task that reaches this method.
        setBottomProgress(false);
    }

    /**
     * An array replaces today's list and moves offset by the change in count. A single object also
     * replaces the list, but offset and mTodayCount stay as they were. A missing key leaves the
     * current views untouched.
     */
    private void setTodayNewsContent(JSONObject result){
        boolean hasData = false;
        if(result != null) {
            JSONObject newsCategories = result.optJSONObject("business");
            if(newsCategories != null) {
                JSONArray arryResults = newsCategories.optJSONArray("today");
                if (arryResults != null) {
                    hasData = true;
                    if(mTodayArticles != null && mTodayArticles.size() > 0){
                        mTodayArticles.clear();
                    }
                    offset -= mTodayCount;
                    mTodayCount = arryResults.length();

                    for (int i = 0; i < arryResults.length(); i++) {
                        JSONObject itemResults = arryResults.optJSONObject(i);
                        if (itemResults != null && mTodayArticles != null) {
                            mTodayArticles.add(new Article(itemResults));
                        }
                        offset++;
                    }
                }else{
                    JSONObject obResult = newsCategories.optJSONObject("today");
                    if(obResult != null){
                        hasData = true;
                        if(mTodayArticles != null) {
                            if(mTodayArticles.size() > 0){
                                mTodayArticles.clear();
                            }
                            mTodayArticles.add(new Article(obResult));
                        }
                    }
                }
            }

            if(hasData){
                // The holder is cleared before re-adding, so a repeated load or orientation
                // rebuild replaces the views instead of appending to them.
                if(mNewsTodayArticleHolder != null && mNewsTodayArticleHolder.getChildCount() > 0){
                    mNewsTodayArticleHolder.removeAllViews();    // To prevent duplication
                }
                if(isLargeScreen){
                    setLargeScreenContent(mTodayArticles, mNewsTodayArticleHolder);
                }else{
                    setSmallScreenContent(mTodayArticles,mNewsTodayArticleHolder);
                }
            }
        }
    }

    /**
     * Same parsing and offset bookkeeping as today. In addition, the section is shown when data is
     * present and hidden when there is none and nothing is displayed.
     */
    private void setYesterdayNewsContent(JSONObject result){
        boolean hasData = false;
        if(result != null) {
            JSONObject newsCategories = result.optJSONObject("business");
            if(newsCategories != null) {
                JSONArray arryResults = newsCategories.optJSONArray("yesterday");
                if (arryResults != null) {
                    hasData = true;
                    if(mYesterdayArticles != null && mYesterdayArticles.size() > 0){
                        mYesterdayArticles.clear();
                    }
                    offset -= mYesterdayCount;
                    mYesterdayCount = arryResults.length();

                    for (int i = 0; i < arryResults.length(); i++) {
                        JSONObject itemResults = arryResults.optJSONObject(i);
                        if (itemResults != null && mYesterdayArticles != null) {
                            mYesterdayArticles.add(new Article(itemResults));
                        }
                        offset++;
                    }
                }else{
                    JSONObject obResult = newsCategories.optJSONObject("yesterday");
                    if(obResult != null){
                        hasData = true;
                        if(mYesterdayArticles != null) {
                            if(mYesterdayArticles.size() > 0){
                                mYesterdayArticles.clear();
                            }
                            mYesterdayArticles.add(new Article(obResult));
                        }
                    }

                }
            }

            if(hasData){
                if(mNewsYesterdayContentHolder != null) {
                    mNewsYesterdayContentHolder.setVisibility(View.VISIBLE);
                }
                if(mNewsYesterdayArticleHolder != null && mNewsYesterdayArticleHolder.getChildCount() > 0){
                    mNewsYesterdayArticleHolder.removeAllViews();    // To prevent duplication
                }
                if(isLargeScreen){
                    setLargeScreenContent(mYesterdayArticles, mNewsYesterdayArticleHolder);
                }else{
                    setSmallScreenContent(mYesterdayArticles,mNewsYesterdayArticleHolder);
                }
            }else{
                // Hides the section only if no earlier yesterday rows or tiles remain, so a
                // response without yesterday data does not remove earlier content.
                if(mNewsYesterdayArticleHolder.getChildCount() <= 0){
                    mNewsYesterdayContentHolder.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * initLoader reuses an existing loader and only delivers its last result again, so later calls
     * use restartLoader to run a fresh request.
     */
    private void startLoading(){
        if(myParentFragment != null){
            myParentFragment.setRefreshActionButtonState(true);
        }
        if(mLoaderManager != null){
            if (mLoaderManager.getLoader(LOADER_ID) == null) {
                mLoaderManager.initLoader(LOADER_ID, null, this);
            } else{
                mLoaderManager.restartLoader(LOADER_ID, null, this);
            }
        }
    }

    /**
     * Builds at most five absolutely placed tiles in one RelativeLayout. Each tile's id is index +
     * 1 (1 to 5), and the layout rules refer to those ids. In portrait: tile 2 sits below 1, tile
     * 3 right of 2 and below 1, tile 4 below 2, tile 5 right of 4 and below 3. In landscape: tile
     * 2 sits right of 1, tile 3 right of 2, tile 4 right of 1 and below 2, tile 5 right of 4 and
     * below 3.
     */
    private void setLargeScreenContent(final ArrayList<Article> articles, final ViewGroup container){
        if(articles != null && articles.size() > 0){
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout lsMainLayout = new RelativeLayout(mActivity);
            lsMainLayout.setLayoutParams(mainLayoutParams);
            // Insets the whole tile group by 100 dp on each side, converted to pixels by Convert.
            lsMainLayout.setPadding(Convert.dpToPixel(mActivity, 100), 0, Convert.dpToPixel(mActivity, 100), 0);

            for(int j=0; j < articles.size() && j < 5; j++){
                final int i = j;
                final Article article = articles.get(i);

                final FrameLayout innerLayout = new FrameLayout(mActivity);

                FrameLayout.LayoutParams tvLayoutHolderParams =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                LinearLayout tvLayoutHolder = new LinearLayout(mActivity);
                tvLayoutHolder.setLayoutParams(tvLayoutHolderParams);
                tvLayoutHolder.setGravity(Gravity.BOTTOM);

                // The default tile size, used for indexes 1 to 4; the first tile replaces it with
                // its own larger size.
                RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) Convert.dipToPixels(130,mActivity));

                final ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                final TextView textView = new TextView(mActivity);
                // Only indexes 0 to 4 get tiles. Later articles are reached from the article screen.
                switch (i){
                    case 0:
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));
                        if(mIsPortrait){
                            textView.setWidth((int) Convert.dipToPixels(600, mActivity));
                            // The first tile is the large lead image: 600 by 360 dp in portrait,
                            // or 500 by 280 dp in landscape with a right margin so tiles can sit
                            // beside it.
                            innerLayoutParam = new RelativeLayout.LayoutParams((int) Convert.dipToPixels(600,mActivity), (int) Convert.dipToPixels(360,mActivity));
                            innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20,mActivity));
                        }else{
                            textView.setWidth((int) Convert.dipToPixels(500, mActivity));
                            innerLayoutParam = new RelativeLayout.LayoutParams((int) Convert.dipToPixels(500,mActivity), (int) Convert.dipToPixels(280,mActivity));
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20,mActivity), (int) Convert.dipToPixels(20,mActivity));
                        }
                        // The ids set here are what the BELOW and RIGHT_OF rules of later tiles
                        // point at, and the click handler turns them back into list positions.
                        innerLayout.setId(i+1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity,250));
                        break;
                    case 1:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        if(mIsPortrait){
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38,mActivity), (int) Convert.dipToPixels(20,mActivity));
                        }else{
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20,mActivity), (int) Convert.dipToPixels(20,mActivity));
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
                        }

                        innerLayout.setId(i+1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity,140));
                        break;
                    case 2:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20,mActivity));
                        if(mIsPortrait){
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 1);
                        }else {
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
                        }

                        innerLayout.setId(i+1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity,140));
                        break;
                    case 3:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        if(mIsPortrait){
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(38,mActivity), (int) Convert.dipToPixels(20,mActivity));
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
                        }else {
                            innerLayoutParam.setMargins(0, 0, (int) Convert.dipToPixels(20,mActivity), (int) Convert.dipToPixels(20,mActivity));
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
                            innerLayoutParam.addRule(RelativeLayout.BELOW, 2);
                        }
                        innerLayout.setId(i+1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity,140));
                        break;
                    case 4:
                        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) Convert.dipToPixels(280, mActivity), (int) Convert.dipToPixels(130, mActivity)));
                        textView.setWidth((int) Convert.dipToPixels(280, mActivity));
                        textView.setHeight((int) Convert.dipToPixels(50, mActivity));

                        innerLayoutParam.setMargins(0, 0, 0, (int) Convert.dipToPixels(20,mActivity));
                        if(mIsPortrait){
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF,4);
                            innerLayoutParam.addRule(RelativeLayout.BELOW,3);
                        }else {
                            innerLayoutParam.addRule(RelativeLayout.RIGHT_OF,4);
                            innerLayoutParam.addRule(RelativeLayout.BELOW,3);
                        }
                        innerLayout.setId(i+1);
                        innerLayout.setLayoutParams(innerLayoutParam);
                        imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView, Convert.dpToPixel(mActivity,140));
                        break;
                }

                // The position is the tile id minus one, so the tile with id 3 opens article 2 of
                // the same list.
                innerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if(container != null) {
                            bundle.putInt("position", innerLayout.getId()-1);
                        }
                        bundle.putString("title", String.valueOf(mActionBar.getTitle()));
                        bundle.putParcelableArrayList("articles", articles);
                        Intent i = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        i.putExtras(bundle);
                        mActivity.startActivity(i);
                    }
                });

                // The caption holder has bottom gravity inside the FrameLayout, so this
                // semi-transparent strip overlays the lower edge of the image.
                textView.setBackgroundColor(getResources().getColor(R.color.trans_black));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setMaxLines(2);
                textView.setPadding((int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity),
                        (int) Convert.dipToPixels(5, mActivity), (int) Convert.dipToPixels(5, mActivity));
                textView.setText(Html.fromHtml(article.getHeadline()));
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(22);

                tvLayoutHolder.addView(textView);
                innerLayout.addView(imageView);
                innerLayout.addView(tvLayoutHolder);
                lsMainLayout.addView(innerLayout);
            }
            // The whole tile group is added as one child, which the callers remove before
            // rebuilding.
            container.addView(lsMainLayout);
        }
    }

    /**
     * Adds one horizontal row per article with no cap, unlike the five tiles. A row's click
     * position is its index in the container, which matches the article index only because callers
     * empty the container first. These clicks send no title extra.
     */
    private void setSmallScreenContent(final ArrayList<Article> articles, final ViewGroup container){
        if(articles != null && articles.size() > 0){
            for(int i=0; i < articles.size(); i++){
                final Article article = articles.get(i);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);

                LinearLayout view = new LinearLayout(mActivity);
                // The getDrawable overload that takes a theme is available from Lollipop, and
                // setBackground from Jelly Bean; older versions fall back to
                // setBackgroundResource.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white,null));
                }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                }else{
                    view.setBackgroundResource(R.drawable.selector_bg_white);
                }
                view.setLayoutParams(lp);
                view.setOrientation(LinearLayout.HORIZONTAL);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if(container != null) {
                            bundle.putInt("position", container.indexOfChild(v));
                        }
                        bundle.putParcelableArrayList("articles", articles);
                        Intent i = new Intent(mActivity, NewsArticleActionBarActivity.class);
                        i.putExtras(bundle);
                        mActivity.startActivity(i);
                    }
                });
                view.setPadding((int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity),
                        (int) Convert.dipToPixels(16, mActivity), (int) Convert.dipToPixels(16, mActivity));

                float imgWidthSize = Convert.dpToPixel(mActivity,100);
                float imgHeightSize = Convert.dpToPixel(mActivity,50);
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int)imgWidthSize,(int)imgHeightSize);
                imgParams.setMargins(0, 0, Convert.dpToPixel(mActivity,10), 0);
                ImageView imageView = new ImageView(mActivity);
                imageView.setLayoutParams(imgParams);

                TextView textView = new TextView(mActivity);
                textView.setWidth((int) Convert.dipToPixels(280,mActivity));
                textView.setHeight((int) Convert.dipToPixels(50,mActivity));
                textView.setEllipsize( TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setMaxLines(2);
                textView.setText(Html.fromHtml(article.getHeadline()));
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTextSize(16);

                view.addView(imageView);
                view.addView(textView);
                if(container != null){
                    container.addView(view);
                }

                // The image request is made after the row is attached, with a size hint derived
                // from the image width.
                imageDownLoader.DisplayImage(article.getArtworkUrl(), imageView,Convert.dpToPixel(mActivity,imgWidthSize));
            }
        }
    }


    @Override
    public void onScrollChanged(XLScrollView xlScrollView, int x, int y, int oldx, int oldy) {
        View view = xlScrollView.getChildAt(xlScrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (xlScrollView.getHeight() + xlScrollView.getScrollY()));

        // Reached the bottom of the scroll view: fetch more past news
        if (diff == 0f) {
            // This can fire on several scroll events at the bottom; isLoading inside loadPastNews
            // keeps it to one task at a time.
            loadPastNews();
        }
    }

    /**
     * Fetches one page of past business news and passes it to setPastNewsContent on the main
     * thread.
     */
    private class load extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            // execute() runs this synchronously on the calling thread, so isLoading is already
            // true before any later loadPastNews call can check it.
            isLoading = true;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            HttpRequest httpRequest;
            JSONObject newsCategory = null;
            try{
                httpRequest= new HttpRequest(mActivity);
                // offset is read when the background work runs, and the page size is 10.
                newsCategory = httpRequest.getNews("business", offset, 10);
            }catch (Exception ignored){

            }
            return newsCategory;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Cleared before the attach check, so a detached fragment can still page again later.
            isLoading = false;

            if(myParentFragment != null){
                myParentFragment.setRefreshActionButtonState(false);
            }

            // If the fragment is no longer attached, the result is dropped and the bottom progress
            // is left as it is.
            if(isAdded()) {
                setPastNewsContent(result);
            }
        }
    }
}
