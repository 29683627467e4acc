/*
 * Shows news articles as swipeable pages in a ViewFlipper, one page built in code for each
 * Article, with a pager label such as "3 / 10", a banner ad and a share action for the visible
 * article. onCreate takes the article list and start index from the intent extras, fills the
 * flipper, then starts GetNews to fetch more articles of the same category, whose result is
 * appended as extra pages. Fling gestures reach one GestureDetector through both the flipper's
 * touch listener and dispatchTouchEvent, and step between pages. mArticles and the flipper's
 * children are kept in the same order, so a child index is also an article index, which the pager
 * text and shareIt rely on.
 */
package com.drarera.net.mxl.appmenu.news;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.utils.Convert;
import com.drarera.net.mxl.utils.DrareRaAnimation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsArticleActionBarActivity extends AppCompatActivity {

    private ActionBar mActionBar;
    private AppCompatActivity mActivity;

    private AdView mAdView;
    private Article mArticle;
    private ArrayList<Article> mArticles;
    private ImageDownLoader imageLoader;
    private HitsTracker mHitsTracker;

    private LinearLayout mAdViewLayout;
    private MenuItem mRrefreshItem;
    private String articles, mCategory, mTitle;
    /**
     * Index into mArticles of the page to show first. A value of -1 from the intent means none was
     * passed, and then onCreate neither fills the flipper nor starts a fetch.
     */
    private int mPosition;
    private TextView mPagerView;
    private Toolbar mToolbar;
    /**
     * Picks the large-screen page orientation: vertical in portrait, horizontal in landscape. Set
     * in onCreate and refreshed in onConfigurationChanged.
     */
    private boolean mIsPortrait = false;

    private boolean isLargeScreen = false;
    /**
     * Paging values passed to HttpRequest.getArticles. onCreate sets offset to the number of
     * articles already held and lowers limit by that number, so with 12 articles passed it asks
     * for up to 38 more starting at offset 12.
     */
    private int offset = 0;
    private int limit = 50;
    /**
     * True while GetNews is running. onCreateOptionsMenu reads it to show the progress view, and
     * onPostExecute clears it.
     */
    private boolean mIsFetching = false;


    /**
     * On large screens the pages are built with the orientation taken from mIsPortrait, so every
     * page is rebuilt here to follow the new orientation. Small-screen pages do not depend on
     * orientation and are left as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isLargeScreen) {
            // Saved before removeAllViews, because removing children resets the flipper's
            // displayed index. populateViewFlipper() then restores it through setDisplayedChild.
            mPosition = mViewFlipper.getDisplayedChild();
            mViewFlipper.removeAllViews();
            populateViewFlipper();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Cleared before inflating so that repeated calls do not stack duplicate items.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_article, menu);

        mRrefreshItem = menu.findItem(R.id.menu_news_refresher);
        // While a fetch runs, the refresh item shows a progress layout as its action view.
        // setActionView needs API 11, hence the HONEYCOMB check.
        if (mRrefreshItem != null && mIsFetching && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mRrefreshItem.setActionView(R.layout.news_actionbar_progress);
        }
        // With no fetch running the item stays hidden, as onPostExecute leaves it.
        if (mRrefreshItem != null && !mIsFetching)
            mRrefreshItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to the parent activity declared for this activity instead of just
                // finishing it.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            case R.id.menu_news_share:
                shareIt();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_article);

        // Must run before setSupportActionBar, because it is the call that finds mToolbar.
        initViews();
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();

        mActivity = this;
        // The banner is created in code. It is added to mAdViewLayout further down, only if the
        // layout contains that container.
        mAdView = new AdView(mActivity);
        mArticles = new ArrayList<Article>();
        mHitsTracker = new HitsTracker(mActivity.getApplicationContext());
        imageLoader = new ImageDownLoader(mActivity.getApplicationContext());

        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Constant.NEWS_AD_UNIT_ID);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Launches from a notification carry "article", "pos" and "category" extras. Other
            // launches carry "position", "title" and a parcelable "articles" list.
            boolean fromNotification = bundle.getBoolean("notification", false);

            if (fromNotification) {
                articles = bundle.getString("article");
                mPosition = bundle.getInt("pos");
                mCategory = bundle.getString("category");
            } else {
                mPosition = bundle.getInt("position", -1);
                mTitle = bundle.getString("title");
                mActionBar.setTitle(mTitle);

                // Assumes the parcelable list is present and that position is a valid index into
                // it.
                if (mPosition > -1) {
                    mArticles = bundle.getParcelableArrayList("articles");
                    mArticle = mArticles.get(mPosition);

                    // The category is used in three places: as the fetch parameter, as the key
                    // looked up in the fetch response, and in the analytics path. Its action bar
                    // title is used only when no title extra was given.
                    if (mArticle.getCategory() != null && !mArticle.getCategory().isEmpty()) {
                        mCategory = mArticle.getCategory();

                        if (mTitle == null)
                            mActionBar.setTitle(mCategory);
                    }

                    // Pages are built before offset is set from the list size, so the fetch starts
                    // right after the articles already shown.
                    populateViewFlipper();

                    offset = mArticles.size();
                    limit = limit - mArticles.size();

                    try {
                        new GetNews().execute();
                        // Set after execute returns. onPostExecute runs later on the UI thread and
                        // clears it. If execute throws, the flag stays false.
                        mIsFetching = true;
                    } catch (ClassCastException exception) {
                    }
                }
            }


        }

        if (mAdViewLayout != null) {
            mAdViewLayout.addView(mAdView);
        }

        // The ad request is built and loaded even when no container was found to hold the view.
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // String concatenation turns a null category into "null", so a launch without a category
        // reports "/News/Article/null".
        if (mHitsTracker != null)
            mHitsTracker.send("/News/Article/" + mCategory);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The ad view is destroyed and every view and model reference is dropped once the activity
        // is finished.
        cleanUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first so child views still receive the event. Every event is then also fed to
        // gestureDetector, so a fling anywhere in the window can turn the page. The detector's
        // result, not super's, is returned.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    private void cleanUp() {
        // destroy is called before the field is nulled. Once the field is null, the ad can no
        // longer be released.
        if (mAdView != null)
            mAdView.destroy();
        mActionBar = null;
        mActivity = null;
        mAdView = null;
        mArticle = null;
        mArticles = null;
        mHitsTracker = null;
        imageLoader = null;

        mAdViewLayout = null;
        mRrefreshItem = null;
        articles = null;
        mCategory = null;
        mTitle = null;
        mPagerView = null;
        mToolbar = null;
    }

    private void initViews() {
        // Read from a boolean resource, so its value follows whichever resource qualifiers match
        // the device.
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
        mPagerView = (TextView) findViewById(R.id.newsPaging);
        mViewFlipper = (ViewFlipper) findViewById(R.id.newsArticleFlipper);
        mAdViewLayout = (LinearLayout) findViewById(R.id.articleAdMob);
        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);

        mViewFlipper.setOnTouchListener(onViewFlipperTouchListener);
    }

    @SuppressWarnings("deprecation")
    private void populateViewFlipper() {
        // With no articles the flipper and pager label are left untouched.
        if (mArticles == null || mArticles.size() < 1)
            return;

        // Shows a 1-based page number. For example, mPosition 2 with 10 articles gives "3 / 10".
        mPagerView.setText((mPosition + 1) + " / " + mArticles.size());

        // One page is added per article, in list order, which keeps child index equal to article
        // index.
        if (isLargeScreen) {
            for (int i = 0; i < mArticles.size(); i++) {
                Article a = mArticles.get(i);
                // Add the views
                setViewFlipperContentForLargeScreen(a);
            }
        } else {
            for (int i = 0; i < mArticles.size(); i++) {
                Article a = mArticles.get(i);
                // Add the views
                setViewFlipperContentForSmallScreen(a);
            }
        }

        // Jumps directly to the requested article without animation, since no in/out animation has
        // been set yet.
        if (mPosition > -1)
            mViewFlipper.setDisplayedChild(mPosition);
    }

    @SuppressWarnings("deprecation")
    private void populateViewFlipper(JSONObject content) {
        // The response is looked up under the current category. Its value may be an array of
        // articles or a single article object; any other shape adds nothing and leaves the pages
        // unchanged.
        JSONArray objs = content.optJSONArray(mCategory);
        boolean shouldPopulate = false;

        if (objs != null) {
            shouldPopulate = true;
            for (int i = 0; i < objs.length(); i++) {
                JSONObject o = objs.optJSONObject(i);

                if (o != null && mArticles != null)
                    mArticles.add(new Article(o));
            }
        } else {
            JSONObject obj = content.optJSONObject(mCategory);

            if (obj != null) {
                shouldPopulate = true;

                if (mArticles != null)
                    mArticles.add(new Article(obj));
            }
        }

        if (shouldPopulate) {

            // The label counts from the page currently shown, not from mPosition, because the user
            // may already have swiped.
            mPagerView.setText((mViewFlipper.getDisplayedChild() + 1) + " / " + mArticles.size());
            // Only add pages for articles that are not shown in the flipper yet
            if (isLargeScreen) {
                // Starting at the current child count adds only the new articles. For example,
                // with 10 pages and 15 articles after the append, pages are built for indices 10
                // to 14.
                for (int i = mViewFlipper.getChildCount(); i < mArticles.size(); i++) {
                    Article a = mArticles.get(i);

                    setViewFlipperContentForLargeScreen(a);
                }
            } else {
                for (int i = mViewFlipper.getChildCount(); i < mArticles.size(); i++) {
                    Article a = mArticles.get(i);

                    setViewFlipperContentForSmallScreen(a);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setViewFlipperContentForLargeScreen(Article article) {

        LinearLayout.LayoutParams mArticleHolderParams;

        ViewGroup.LayoutParams mContentHolderParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout mContentHolder = new LinearLayout(mActivity);
        mContentHolder.setLayoutParams(mContentHolderParams);


        if (mIsPortrait) {
            mContentHolder.setOrientation(LinearLayout.VERTICAL);
        } else {
            mContentHolder.setOrientation(LinearLayout.HORIZONTAL);
        }

        mArticleHolderParams = new LinearLayout.LayoutParams((int) Convert.dipToPixels(600, mActivity), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 20 dp right margin separates the article column from the list holder in landscape.
        mArticleHolderParams.setMargins(0, 0, (int) Convert.dipToPixels(20, mActivity), 0);

        LinearLayout mArticleHolder = new LinearLayout(mActivity);
        mArticleHolder.setLayoutParams(mArticleHolderParams);
        mArticleHolder.setOrientation(LinearLayout.VERTICAL);


        ViewGroup.LayoutParams articlePageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout pageHolder = new LinearLayout(mActivity);
        pageHolder.setLayoutParams(articlePageLayoutParams);
        pageHolder.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams pageInnerHolderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout pageInnerHolder = new RelativeLayout(mActivity);
        pageInnerHolder.setLayoutParams(pageInnerHolderParams);

        TextView pageLabel = new TextView(mActivity);
        pageLabel.setGravity(Gravity.LEFT);
        pageLabel.setText(getResources().getString(R.string.string_article));
        pageLabel.setTextColor(getResources().getColor(R.color.blueblack));
        pageLabel.setTextSize(18f);

        LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Convert.dipToPixels(1, mActivity));
        View divider = new View(mActivity);
        divider.setBackgroundColor(getResources().getColor(R.color.lightblack));
        divider.setLayoutParams(dividerLayout);

        pageInnerHolder.addView(pageLabel);
        pageHolder.addView(pageInnerHolder);
        pageHolder.addView(divider);
        mArticleHolder.addView(pageHolder);


        // Takes the space beside or below the article column. This method gives it no children.
        LinearLayout.LayoutParams mListHolderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout mListHolder = new LinearLayout(mActivity);
        mListHolder.setLayoutParams(mListHolderParams);
        mListHolder.setOrientation(LinearLayout.VERTICAL);


        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 0, 0, (int) Convert.dipToPixels(2, mActivity));


        TextView title = new TextView(mActivity);
        title.setLayoutParams(titleParams);
        title.setTextColor(getResources().getColor(R.color.blueblack));
        title.setTextSize(28f);
        title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);


        TextView timeAgo = new TextView(mActivity);
        timeAgo.setLayoutParams(titleParams);
        // This 30 is in dp, as in the small-screen layout.
        timeAgo.setHeight((int) Convert.dipToPixels(30, mActivity));
        timeAgo.setTextColor(getResources().getColor(R.color.lightblack));
        timeAgo.setTextSize(16f);
        timeAgo.setTypeface(Typeface.SANS_SERIF);


        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) Convert.dipToPixels(600, mActivity), (int) Convert.dipToPixels(350, mActivity));
        imageParams.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));


        ImageView image = new ImageView(mActivity);
        image.setLayoutParams(imageParams);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        WebView webView = new WebView(mActivity);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        title.setText(Html.fromHtml(article.getHeadline()));
        timeAgo.setText(article.getPublishedDate());

        // The story goes through Html.fromHtml and toString before loading, so the web view
        // receives the spanned text rather than the raw markup. No base URL is given.
        webView.loadDataWithBaseURL(null, Html.fromHtml(article.getStory()).toString(), "text/html", "utf-8", null);


        mArticleHolder.addView(title);
        mArticleHolder.addView(timeAgo);
        mArticleHolder.addView(image);
        mArticleHolder.addView(webView);

        mContentHolder.addView(mArticleHolder);
        mContentHolder.addView(mListHolder);
        // Appended as the last child, so pages stay in the same order as mArticles.
        mViewFlipper.addView(mContentHolder);

        // Show the image
        imageLoader.DisplayImage(article.getArtworkUrl(), image, (int) Convert.dipToPixels(300, mActivity));
    }

    @SuppressWarnings("deprecation")
    private void setViewFlipperContentForSmallScreen(Article article) {

        LinearLayout.LayoutParams dividerLayout;
        ViewGroup.LayoutParams contentHolderParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout contentHolder = new LinearLayout(mActivity);
        contentHolder.setLayoutParams(contentHolderParams);
        contentHolder.setOrientation(LinearLayout.VERTICAL);


        /**
         * Start article page holder
         */
        LinearLayout.LayoutParams pageHolderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout pageHolder = new LinearLayout(mActivity);
        pageHolder.setLayoutParams(pageHolderParams);
        pageHolder.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams pageInnerHolderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout pageInnerHolder = new RelativeLayout(mActivity);
        pageInnerHolder.setLayoutParams(pageInnerHolderParams);

        TextView pageLabel = new TextView(mActivity);
        pageLabel.setGravity(Gravity.LEFT);
        pageLabel.setText(getResources().getString(R.string.string_article));
        pageLabel.setTextColor(getResources().getColor(R.color.blueblack));
        pageLabel.setTextSize(18f);


        dividerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Convert.dipToPixels(1, mActivity));
        View divider = new View(mActivity);
        divider.setBackgroundColor(getResources().getColor(R.color.grey_light));
        divider.setLayoutParams(dividerLayout);

        pageInnerHolder.addView(pageLabel);
        pageHolder.addView(pageInnerHolder);
        pageHolder.addView(divider);


        contentHolder.addView(pageHolder);
        /**
         * End Article page holder
         */

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 0, 0, (int) Convert.dipToPixels(2, mActivity));


        TextView title = new TextView(mActivity);
        title.setLayoutParams(titleParams);
        title.setTextColor(getResources().getColor(R.color.blueblack));
        title.setTextSize(28f);
        title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);


        TextView timeAgo = new TextView(mActivity);
        timeAgo.setLayoutParams(titleParams);
        timeAgo.setHeight((int) Convert.dipToPixels(30, mActivity));
        timeAgo.setTextColor(getResources().getColor(R.color.lightblack));
        timeAgo.setTextSize(16f);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) Convert.dipToPixels(320, mActivity), (int) Convert.dipToPixels(190, mActivity));
        imageParams.setMargins(0, 0, 0, (int) Convert.dipToPixels(20, mActivity));


        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);


        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WebView webView = new WebView(mActivity);
        webView.setLayoutParams(webViewParams);
        webView.setHorizontalScrollBarEnabled(false);

        // Consuming every move keeps the web view from scrolling or taking drags. Swipes still
        // reach the gesture detector through dispatchTouchEvent.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        webView.setVerticalScrollBarEnabled(false);

        title.setText(Html.fromHtml(article.getHeadline()));
        timeAgo.setText(article.getPublishedDate());
        webView.loadDataWithBaseURL(null, Html.fromHtml(article.getStory()).toString(), "text/html", "utf-8", null);


        contentHolder.addView(title);

        contentHolder.addView(timeAgo);
        contentHolder.addView(imageView);
        contentHolder.addView(webView);


        // Appended last, matching the article's position in mArticles.
        mViewFlipper.addView(contentHolder);

        // Show the image
        imageLoader.DisplayImage(article.getArtworkUrl(), imageView, (int) Convert.dipToPixels(160, mActivity));
    }


    /**
     * Sends flipper touches to the shared gestureDetector, so flings over the pages turn them.
     */
    private View.OnTouchListener onViewFlipperTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Turns horizontal flings into page changes. Only the distance between the down and up events
     * counts, not the velocity.
     */
    private SimpleOnGestureListener viewFlipperGestureListener = new SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // when single tap (or onDown) don't return false(which is default in SimpleOnGestureListener) but return true if you want
            // to intercept the following events
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Threshold in raw pixels. For example, a touch that goes down at x=500 and ends at
            // x=250 travels 250, which is more than 200, so it moves to the next page.
            float sensitvity = 200;
            if ((e1.getX() - e2.getX()) > sensitvity) {

                int currentVisibleChild = mViewFlipper.getDisplayedChild();
                int childCount = mViewFlipper.getChildCount();

                // On the last page a further right-to-left fling does nothing, and the flipper
                // never wraps around to the first page.
                if (currentVisibleChild + 1 == childCount) {
                    // at last child of viewflipper
                    return true;
                }

                // Animations are set on every fling because the direction, and so the slide,
                // differs between next and previous.
                mViewFlipper.setInAnimation(DrareRaAnimation.inFromRightAnimation());
                mViewFlipper.setOutAnimation(DrareRaAnimation.outToLeftAnimation());
                mViewFlipper.showNext();

                if (mArticles != null) {
                    // The pager label is refreshed from the new displayed index, for example "4 /
                    // 10" after moving forward from page 3.
                    mPagerView.setText((mViewFlipper.getDisplayedChild() + 1) + " / " + mArticles.size());
                }

            } else if ((e2.getX() - e1.getX()) > sensitvity) {
                // left to right swipe

                int currentVisibleChild = mViewFlipper.getDisplayedChild();

                // On the first page a left-to-right fling does nothing, so the flipper never wraps
                // to the last page.
                if (currentVisibleChild == 0) {
                    // at first child of viewflipper
                    return true;
                }

                mViewFlipper.setInAnimation(DrareRaAnimation.inFromLeftAnimation());
                mViewFlipper.setOutAnimation(DrareRaAnimation.outToRightAnimation());
                mViewFlipper.showPrevious();

                if (mArticles != null) {
                    mPagerView.setText((mViewFlipper.getDisplayedChild() + 1) + " / " + mArticles.size());
                }

            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return true;
        }
    };

    /**
     * One detector is shared by the flipper's touch listener and dispatchTouchEvent, both using
     * viewFlipperGestureListener.
     */
    GestureDetector gestureDetector = new GestureDetector(mActivity, viewFlipperGestureListener);
    /**
     * Assigned in initViews. It has package access and is declared here, after the listeners that
     * use it.
     */
    ViewFlipper mViewFlipper;

    /**
     * Shares the visible article's headline and id through the system chooser. If no article
     * matches the visible page, the default subject and body strings are used instead.
     */
    private void shareIt() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String subject = getResources().getString(R.string.string_share_def_subject);
        String shareBody = getResources().getString(R.string.string_share_def_body);

        // The displayed child index is used as an index into mArticles, which holds because pages
        // are added in list order. The size check guards the get call.
        if (mArticles != null && mViewFlipper != null && mViewFlipper.getDisplayedChild() < mArticles.size()) {
            Article a = mArticles.get(mViewFlipper.getDisplayedChild());
            if (a != null) {
                Spanned title = Html.fromHtml(a.getHeadline());
                // The headline is passed through Html.fromHtml so any markup in it does not appear
                // in the shared text.
                subject = getResources().getString(R.string.string_share_news_subject, String.valueOf(title));
                shareBody = getResources().getString(R.string.string_share_news_body, String.valueOf(title), a.getId());
            }
        }

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Fetches further articles of mCategory in the background using the current offset and limit,
     * then appends them as pages on the UI thread.
     */
    private class GetNews extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... arg0) {

            JSONObject object = null;
            // Any exception from the request yields null, which onPostExecute treats as "no new
            // articles".
            try {
                HttpRequest httpRequest = new HttpRequest(mActivity);
                object = httpRequest.getArticles(mCategory, offset, limit);
            } catch (Exception e) {
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the UI thread. The fetch flag and refresh item are reset whether or not the
            // request returned data.
            mIsFetching = false;

            if (mRrefreshItem != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mRrefreshItem.setActionView(null);

                // Hidden after the fetch, the same state onCreateOptionsMenu gives the item when
                // no fetch is running.
                mRrefreshItem.setVisible(false);
            }


            // A null result, from failure or an empty response, leaves the existing pages as they
            // are.
            if (result != null)
                populateViewFlipper(result);
        }
    }
}
