/*
 * Tests the News section that MainActionBarActivity opens from drawer entry 2: the NewsFragment
 * pager of category pages, the home digest, its menu actions, activity recreation and the article
 * reader. Expected text comes from stubs/server/data/news.json. articles filters it by category
 * and days_ago and sorts it as the pages list it, and headlines joins the headlines one per line.
 * text flattens a view tree in the same line format, so expected and shown text can be compared as
 * strings. setUp launches the activity and keeps its NewsFragment and pager, page reaches a page
 * fragment through the adapter, and shows checks that a page is current, titled and filled with
 * today's headlines.
 */
package com.drarera.net.mxl.appmenu.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarera.net.mxl.Host;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.settings.NewsSettingsHoneyComb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** News (drawer 2): the category pager, the home digest and the article reader, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Array index matches pager position, and each key is also the category value in news.json.
     * Position 0, "home", is the digest rather than a category.
     */
    private static final String[] KEYS = {"home", "africa", "asia", "europe", "north_america", "south_america",
            "sports", "business", "health", "tech", "entertainment", "lifestyle"};

    private MainActionBarActivity activity;
    private NewsFragment news;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Host.launch(2);
        news = (NewsFragment) activity.mFragmentContent;
        pager = news.mViewPager;
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void eachCategoryPageShowsItsOwnTodayYesterdayAndPastArticles() throws Exception {
        // The loop starts at 1 because the digest page has no today, yesterday and past holders.
        for (int page = 1; page < KEYS.length; page++) {
            pager.setCurrentItem(page);
            View view = page(page).getView();
            ScrollView scroller = (ScrollView) view.findViewById(R.id.catScroller);
            ViewGroup past = view.findViewById(R.id.newsPreviousArticleHolder);
            // Past articles are those from 2 to 99 days old, since days 0 and 1 fill the today and
            // yesterday holders.
            String all = headlines(KEYS[page], 2, 99);
            // The first past page comes with the headlines; a scroll to the bottom asks for the next
            // (the stand-in holds more than a page of past tech articles).
            assertTrue(KEYS[page], Host.settleUntil(() -> past.getChildCount() > 0, 3000));
            // The scroll repeats on each poll because every loaded page makes the content taller
            // and moves its bottom. Polling stops once every past headline is listed in order.
            assertTrue(KEYS[page], Host.settleUntil(() -> {
                scroller.scrollTo(0, scroller.getChildAt(0).getHeight());
                return text(past).equals(all);
            }, 3000));
            // Today means days_ago 0 and yesterday means days_ago 1.
            assertEquals(headlines(KEYS[page], 0, 0), text(view.findViewById(R.id.newsTodayArticleHolder)));
            assertEquals(headlines(KEYS[page], 1, 1), text(view.findViewById(R.id.newsYesterdayArticleHolder)));
            // The action bar title follows the current page, taken from array_news_category at the
            // same index.
            assertEquals(activity.getResources().getStringArray(R.array.array_news_category)[page], activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void aRefreshedPageStillListsEveryPastArticleOnceWhenScrolledToTheBottom() throws Exception {
        // The stand-in holds 11 past tech articles, one more than a page.
        pager.setCurrentItem(9);
        View view = page(9).getView();
        ScrollView scroller = (ScrollView) view.findViewById(R.id.catScroller);
        ViewGroup past = view.findViewById(R.id.newsPreviousArticleHolder);
        assertTrue(Host.settleUntil(() -> past.getChildCount() > 0, 3000));

        // The refresh has come back once today's articles are shown again.
        ((ViewGroup) view.findViewById(R.id.newsTodayArticleHolder)).removeAllViews();
        news.onOptionsItemSelected(new RoboMenuItem(R.id.menu_news_refresher));
        shows(9, R.id.newsTodayArticleHolder, "tech");
        String all = headlines("tech", 2, 99);
        // The result is not asserted here, so that the assertEquals below reports the two texts if
        // they differ.
        Host.settleUntil(() -> {
            scroller.scrollTo(0, scroller.getChildAt(0).getHeight());
            return text(past).equals(all);
        }, 3000);
        // Comparing the full text catches both missing and repeated past articles after the
        // refresh.
        assertEquals(all, text(past));
    }

    @Test
    public void theLauncherRebuiltOnACategoryPageKeepsThePageItsArticlesAndItsTitle() throws Exception {
        pager.setCurrentItem(1);
        shows(1, R.id.newsTodayArticleHolder, "africa");

        // A change that the launcher doesn't handle (not a rotation) rebuilds it around the
        // retained News fragment; its pages come back from the fragment manager.
        ActivityController<MainActionBarActivity> launcher = Host.launcher();
        launcher.recreate();
        Host.settle(500);
        activity = launcher.get();
        news = (NewsFragment) activity.mFragmentContent;
        pager = news.mViewPager;
        // The pager position survives the rebuild.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getResources().getStringArray(R.array.array_news_category)[1], activity.getSupportActionBar().getTitle());
        Fragment africa = null;
        // Keeps the last NewsFragmentAfrica in the manager's list, and stays null if there is
        // none.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            africa = page instanceof NewsFragmentAfrica ? page : africa;
        }
        assertEquals(headlines("africa", 0, 0), text(africa.getView().findViewById(R.id.newsTodayArticleHolder)));
        // A page not built before the change is added to the new activity.
        pager.setCurrentItem(3);
        shows(3, R.id.newsTodayArticleHolder, "europe");
    }

    @Test
    public void theDigestsMoreLinksAndTheMenusHomeShowTheirPageAfterOtherPagesAndTheMenuRefreshesIt() throws Exception {
        // Page 0 is the digest, and its tech block lists today's tech headlines.
        shows(0, R.id.newsTechArticleHolder, "tech");
        // The pager rebuilds the pages it dropped from their saved state.
        for (int page : new int[] {7, 9, 11}) {
            pager.setCurrentItem(page);
            Host.settle(200);
        }

        news.onOptionsItemSelected(new RoboMenuItem(R.id.menu_news_home));
        shows(0, R.id.newsTechArticleHolder, "tech");
        // The tech "more" link switches the pager to the tech page at 9.
        page(0).getView().findViewById(R.id.newsTechMoreArticleHolder).performClick();
        shows(9, R.id.newsTodayArticleHolder, "tech");
        news.onOptionsItemSelected(new RoboMenuItem(R.id.menu_news_home));
        Host.settle(200);
        page(0).getView().findViewById(R.id.newsBusinessMoreArticleHolder).performClick();
        ViewGroup business = shows(7, R.id.newsTodayArticleHolder, "business");
        // Emptying the holder makes the refresh's reload visible to shows.
        business.removeAllViews();
        news.onOptionsItemSelected(new RoboMenuItem(R.id.menu_news_refresher));
        shows(7, R.id.newsTodayArticleHolder, "business");

        news.onOptionsItemSelected(new RoboMenuItem(R.id.menu_news_settings));
        // The settings item starts NewsSettingsHoneyComb.
        assertEquals(NewsSettingsHoneyComb.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The pager's current page is the one at the position, titled, with today's articles of the category in the holder. */
    private ViewGroup shows(int position, int holder, String category) throws Exception {
        assertEquals(position, pager.getCurrentItem());
        ViewGroup today = page(position).getView().findViewById(holder);
        String headlines = headlines(category, 0, 0);
        assertTrue(KEYS[position], Host.settleUntil(() -> text(today).equals(headlines), 3000));
        assertEquals(activity.getResources().getStringArray(R.array.array_news_category)[position], activity.getSupportActionBar().getTitle());
        // Returns the holder so the caller can clear it and check a later reload.
        return today;
    }

    @Test
    public void anArticleOpensInTheReaderSwipesToTheNextAndSharesItsHeadline() throws Exception {
        pager.setCurrentItem(1);
        ViewGroup today = page(1).getView().findViewById(R.id.newsTodayArticleHolder);
        // The africa page has two articles from today.
        assertTrue(Host.settleUntil(() -> today.getChildCount() == 2, 3000));
        today.getChildAt(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The reader is built from the intent the card click started, so it gets exactly what the
        // page passed.
        NewsArticleActionBarActivity reader = Robolectric.buildActivity(NewsArticleActionBarActivity.class, intent).setup().get();
        ViewFlipper flipper = (ViewFlipper) reader.findViewById(R.id.newsArticleFlipper);
        TextView counter = (TextView) reader.findViewById(R.id.newsPaging);
        JSONArray africa = articles("africa", 0, 99);
        // The two of today are passed in; the other three of the category are fetched (news=v5_all).
        assertTrue(Host.settleUntil(() -> counter.getText().toString().equals("1 / " + africa.length()), 3000));
        assertTrue(text(flipper.getCurrentView()).contains(africa.getJSONObject(0).getString("headline")));

        // A leftward drag from x 500 to 250 moves to the next article.
        swipe(reader, 500, 250);
        assertEquals("2 / " + africa.length(), counter.getText().toString());
        assertTrue(text(flipper.getCurrentView()).contains(africa.getJSONObject(1).getString("headline")));

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_news_share));
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text must carry both the second article's headline and its id.
        assertTrue(body, body.contains(africa.getJSONObject(1).getString("headline")) && body.contains(africa.getJSONObject(1).getString("id")));
    }

    @Test
    @Config(qualifiers = "+large")
    public void onALargeScreenTheReaderTurnedToLandscapeKeepsOnePagePerArticle() throws Exception {
        pager.setCurrentItem(1);
        ViewGroup today = page(1).getView().findViewById(R.id.newsTodayArticleHolder);
        // Today's cards stand in one block.
        assertTrue(Host.settleUntil(() -> today.getChildCount() == 1, 3000));
        ((ViewGroup) today.getChildAt(0)).getChildAt(0).performClick();
        ActivityController<NewsArticleActionBarActivity> reader = Robolectric.buildActivity(NewsArticleActionBarActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ViewFlipper flipper = (ViewFlipper) reader.get().findViewById(R.id.newsArticleFlipper);
        int articles = articles("africa", 0, 99).length();
        // The flipper holds one child view per africa article.
        assertTrue(Host.settleUntil(() -> flipper.getChildCount() == articles, 3000));

        Host.rotate(reader, "+land");
        // The same flipper instance after rotation shows that the reader kept its views instead of
        // rebuilding them.
        assertSame(flipper, reader.get().findViewById(R.id.newsArticleFlipper));
        assertEquals(articles, flipper.getChildCount());
    }

    @Test
    public void everyPageHasItsOwnLoaderIdInTheActivity() throws Exception {
        // The pages' loaders live in the activity's loader manager, where a shared id lets one
        // page's restartLoader drop the other's load (Tech and Lifestyle shared 2910).
        Set<Integer> ids = new HashSet<>();
        for (int page = 0; page < KEYS.length; page++) {
            // LOADER_ID is read by reflection from each page's class. It is static, so getInt
            // takes null, and a repeated id makes add return false and fails with that page's key.
            Field id = adapter().getItem(page).getClass().getDeclaredField("LOADER_ID");
            id.setAccessible(true);
            assertTrue(KEYS[page], ids.add(id.getInt(null)));
        }
    }


    private NewsFragment.NewsFragmentPagerAdapter adapter() {
        return (NewsFragment.NewsFragmentPagerAdapter) pager.getAdapter();
    }

    private Fragment page(int position) {
        // Gets the fragment instance the adapter holds for that position.
        return adapter().getFragment(position);
    }

    private static void swipe(NewsArticleActionBarActivity reader, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP 10 ms apart at y 300 form a drag, with the move halfway along.
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** The stand-in's articles of a category published from fromDays to toDays ago, newest first. */
    private static JSONArray articles(String category, int fromDays, int toDays) throws Exception {
        // The path is relative to the working directory the tests run in.
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/news.json")), StandardCharsets.UTF_8)).getJSONArray("articles");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject article = all.getJSONObject(i);
            int days = article.getInt("days_ago");
            if (article.getString("category").equals(category) && days >= fromDays && days <= toDays) {
                chosen.add(article);
            }
        }
        // Sorts by days_ago ascending, then by the time string descending. For two articles from
        // day 0 at "09:00" and "14:30", "14:30" comes first.
        chosen.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("days_ago"))
                .thenComparing(a -> a.optString("time"), Comparator.reverseOrder()));
        return new JSONArray(chosen);
    }

    private static String headlines(String category, int fromDays, int toDays) throws Exception {
        StringBuilder text = new StringBuilder();
        JSONArray articles = articles(category, fromDays, toDays);
        for (int i = 0; i < articles.length(); i++) {
            // Each headline ends with a newline, the same format text gives a TextView, so the two
            // strings can be compared whole.
            text.append(articles.getJSONObject(i).getString("headline")).append('\n');
        }
        return text.toString();
    }

    /**
     * Walks the tree depth-first and adds each TextView's text plus a newline. Views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
