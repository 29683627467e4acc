/*
 * Robolectric tests drive the radio section through its screens, its receivers and the running
 * AudioService, then check what the service plays, the on-screen texts, the notification and the
 * local station databases. Host.start runs before each test and Host.stop after it, and the
 * helpers below sit on that harness: service() fetches the audio service, radio() launches and
 * waits for station 101, list, tap, page and browse move through views, and press sends
 * media-button intents. Playback and loading finish asynchronously, so most checks poll with
 * Host.settleUntil and assert the boolean it returns. Stations used to seed databases or
 * broadcasts come from stationJson.
 */
package com.drarera.net.mxl.appmenu.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.media.MediaRouter;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarera.net.mxl.ChromeCast.DataMessage;
import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.Host;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.database.DefaultRadioStationDatabase;
import com.drarera.net.mxl.database.FavoriteRadioStationsDatabase;
import com.drarera.net.mxl.database.RecentRadioStationsDatabase;
import com.drarera.net.mxl.receivers.AudioReceiver;
import com.drarera.net.mxl.receivers.ConnectionChangeReceiver;
import com.drarera.net.mxl.service.AudioService;
import com.drarera.net.mxl.settings.TVHoneyComb;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;

/**
 * The radio section as the user reaches it (the hub in the drawer and its browse screens), and its
 * playback driven from outside: streams, the network, media buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * The application context is shared by the databases, the system-service lookups and the
     * receivers that the tests call directly.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test relies on this running first, paired with Host.stop in tearDown.
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private static AudioService service() {
        // A fresh lookup on each call, so lambdas polled by settleUntil always read the service's
        // current state.
        return Host.service(AudioService.class);
    }

    /** True while the service plays the station with this id. */
    private static boolean plays(String id) {
        // The broadcast asset can be null before any station is chosen, so plays() returns false
        // instead of throwing when polled early.
        RadioStation station = service().getBroadcastAsset();
        // All three conditions must hold, so plays("101") is false once playback is paused, even
        // while station 101 is still the asset.
        return station != null && station.getId().equals(id) && service().isPlaying();
    }

    private static MainActionBarActivity radio() throws InterruptedException {
        // Launches with index 4 and asserts that station 101 plays within 5000 ms, which is the
        // starting state for every test that begins in the radio hub.
        MainActionBarActivity main = Host.launch(4);
        assertTrue(Host.settleUntil(() -> plays("101"), 5000));
        return main;
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing or the view is not a TextView, which fails the calling test.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so
        // callers first wait for the list with list().
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.radioStationNameView)).getText().toString();
    }

    private static RecyclerView list(Activity activity, int id) throws InterruptedException {
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        // The settleUntil result is ignored here, so a list that never fills within 3000 ms is
        // still returned and the caller's later assertion fails instead.
        Host.settleUntil(() -> list.isShown() && list.getChildCount() > 0, 3000);
        return list;
    }

    /** A finger's tap on the list's row at this adapter position. */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // This is the row's centre in the list's own coordinates, for example left 0, width 400,
        // top 100 and height 80 give x 200 and y 140.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sending the events to the list, not calling performClick on the row, exercises the
        // list's own touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event lands 50 ms later at the same point with no move in between, so the gesture
        // reads as a tap and not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the work started by the tap run before the caller checks the result.
        Host.settle(300);
    }

    private static void page(MainActionBarActivity main, int page) throws InterruptedException {
        ((RadioFragment) main.mFragmentContent).setPagerCurrentItem(page);
        Host.settle(500);
    }

    /** The browse page's row as the user taps it, and the browse screen that opens. */
    private static ActivityController<RadioActionBarActivity> browse(MainActionBarActivity main, int row) throws InterruptedException {
        page(main, 0);
        ListView browse = (ListView) main.findViewById(R.id.browseForStationslist);
        // getChildAt(row) treats the row as a visible child index, and the same number serves as
        // position and id.
        browse.performItemClick(browse.getChildAt(row), row, row);
        // The click only records the intent in the shadow, so the browse screen is built from that
        // intent and taken through setup to a resumed, visible state.
        ActivityController<RadioActionBarActivity> controller = Robolectric.buildActivity(RadioActionBarActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Host.settle(300);
        return controller;
    }

    private static MenuItem menuItem(Activity activity, int id) {
        // The options menu comes from the shadow, so it exists only after the activity created it.
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    private static boolean shows(MenuItem item, int drawable) {
        Drawable icon = item.getIcon();
        // Each getDrawable call returns a new Drawable, so icons are compared by constant state
        // rather than by instance.
        return icon.getConstantState().equals(RuntimeEnvironment.getApplication().getDrawable(drawable).getConstantState());
    }

    private void press(int keyCode) throws InterruptedException {
        // Calls AudioReceiver.onReceive directly with a single ACTION_DOWN key event instead of
        // broadcasting, then settles for 300 ms.
        new AudioReceiver().onReceive(mContext, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        Host.settle(300);
    }

    private Notification notification() {
        // Takes the first posted notification, the player's one in these tests, and throws if
        // nothing was posted.
        return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    /** A station as the server gives it, its stream at http://streams.example/<id>.aac. */
    private static JSONObject stationJson(String id, String name) throws Exception {
        String stream = Base64.encodeToString(("http://streams.example/" + id + ".aac").getBytes(), Base64.DEFAULT);
        // The fixed frequency makes every seeded station's title read as its name plus 90.0 FM,
        // for example Ashanti Voice 90.0 FM.
        return new JSONObject().put("id", id).put("name", name).put("frequency", "90.0 FM")
                .put("slogan", "").put("city", "Kumasi").put("country_code", "GH").put("country", "Ghana")
                .put("call_in_number", "").put("email", "").put("logo_url", "http://apps.radio.vendor.example/images/station/" + id + ".png")
                .put("streams", new JSONObject().put("AAC", new JSONArray().put(new JSONObject().put("url", stream))));
    }

    private static RadioStation station(String id, String name) throws Exception {
        // Parses the JSON into the RadioStation that the databases and the metadata broadcast
        // take.
        return new RadioStation(stationJson(id, name));
    }

    @Test
    public void firstEntryPlaysTheServersDefaultStationWithItsProgramme() throws Exception {
        MainActionBarActivity main = radio();
        // Neither wait is asserted, so a missing schedule shows up as a failure on the next reads
        // instead.
        Host.settleUntil(() -> service().getBroadcastSchedule() != null, 3000);
        Host.settle(300);

        // The title joins the server's station name and frequency.
        assertEquals("Hudson Talk 98.1 FM", text(main, R.id.radio_bottom_title));
        assertEquals("Playing", text(main, R.id.radio_bottom_subTitle));
        Schedule programme = service().getBroadcastSchedule();
        assertEquals(programme.getProgramName(), text(main, R.id.nowTitle));
        assertEquals(programme.getPresenterName(), text(main, R.id.nowSubTitle));
        // The notification, which the lock screen shows too: the programme and a stop button.
        assertEquals(programme.getProgramName(), notification().extras.getString(Notification.EXTRA_TITLE));
        // While the station plays the first action offers Stop, and a later test sees it turn to
        // Play on pause.
        assertEquals("Stop", notification().actions[0].title);
        // The authorised station is kept as the local default.
        DefaultRadioStationDatabase defaults = new DefaultRadioStationDatabase(mContext);
        // Opened and closed around the single read, so the check reads what the launch wrote.
        defaults.open();
        assertEquals("101", defaults.getDefaultStation().getJSONObject("radio_station").getString("id"));
        defaults.close();
    }

    @Test
    public void withoutTheServerTheLocalDefaultStationPlays() throws Exception {
        DefaultRadioStationDatabase defaults = new DefaultRadioStationDatabase(mContext);
        defaults.open();
        // The local default is seeded before launch so that it is the only source of a station
        // when the server cannot be reached.
        assertTrue(defaults.setAsDefaultStation(new JSONObject().put("radio_station", stationJson("202", "Ashanti Voice"))));
        assertTrue(defaults.isDefault("202"));
        defaults.close();
        // Port 0 gives a free port, and the socket closes when the try block ends, so the property
        // names a port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }

        MainActionBarActivity main = Host.launch(4);

        assertTrue(Host.settleUntil(() -> plays("202"), 5000));
        // The data source is the decoded stream URL from the seeded JSON, not the encoded text.
        assertEquals("http://streams.example/202.aac", service().getDataSource());
        Host.settle(200);
        // Only the seeded frequency, 90.0 FM, can produce this title.
        assertEquals("Ashanti Voice 90.0 FM", text(main, R.id.radio_bottom_title));
    }

    @Test
    public void theStarAddsThePlayingStationToFavouritesAndTakesItOff() throws Exception {
        MainActionBarActivity main = radio();
        page(main, 2);
        MenuItem star = menuItem(main, R.id.action_favorite);
        // Page 2 holds favourites, and the outline icon means the playing station is not yet one.
        assertTrue(shows(star, R.drawable.ic_favorite_thick_outline));

        // The star shows the result of adding at once, before the favourite list is asked again.
        PausedExecutorService background = new PausedExecutorService();
        // With the AsyncTask executor paused, the click only queues its background work.
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        // Runs only the first queued task, and idling the main looper then delivers its result to
        // the UI, so the filled star is seen before any later query runs.
        background.runNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(star, R.drawable.ic_favorite_thick_fill));
        // Clearing the override and running everything left lets the favourites reload finish
        // before the list is read.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        Host.settle(500);

        RecyclerView favourites = list(main, R.id.radioStationListRecyclerView);
        // Exactly one favourite, the playing station.
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Hudson Talk 98.1 FM", text(favourites, 0));

        // A second click removes it, and the empty view replaces the list.
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        Host.settle(500);
        assertTrue(shows(star, R.drawable.ic_favorite_thick_outline));
        assertTrue(main.findViewById(R.id.radioStationListNoFavoriteView).isShown());
    }

    @Test
    public void favouritesAndRecentStationsPlayWhenTappedAndAreKeptInRecent() throws Exception {
        // Both tables are seeded before launch so the pages load them, with 102 as a favourite and
        // 103 as a recent station.
        new FavoriteRadioStationsDatabase(mContext).insertToFavoriteRadioStations(station("102", "Lakeside Jazz"));
        new RecentRadioStationsDatabase(mContext).insertToRecentRadioStations(station("103", "Empire Sports"));
        MainActionBarActivity main = radio();

        page(main, 3);
        RecyclerView recent = list(main, R.id.radioRecentStationListRecyclerView);
        assertEquals("Empire Sports 90.0 FM", text(recent, 0));
        tap(recent, 0);
        assertTrue(Host.settleUntil(() -> plays("103"), 5000));
        Thread.sleep(1000);

        page(main, 2);
        tap(list(main, R.id.radioStationListRecyclerView), 0);
        assertTrue(Host.settleUntil(() -> plays("102"), 5000));
        Host.settle(300);
        assertEquals("Lakeside Jazz 90.0 FM", text(main, R.id.radio_bottom_title));
        // The most recent station is first, and 102 was played after 103, so it sits at index 0.
        assertEquals("102", new RecentRadioStationsDatabase(mContext).getRecentRadioStations().get(0).getId());
    }

    @Test
    public void hubMenuCallsTheStudioSharesTheStationAndOpensSettings() throws Exception {
        // Set before launch so the feature is in place when the hub builds its menu.
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActionBarActivity main = radio();

        shadowOf(main).clickMenuItem(R.id.action_phone_call);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is compared without the URI scheme.
        assertEquals("+1 212 555 0101", call.getData().getSchemeSpecificPart());
        shadowOf(main).clickMenuItem(R.id.menu_radio_share);
        // The share intent is wrapped in a chooser, so the real one is read from EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Hudson Talk"));
        shadowOf(main).clickMenuItem(R.id.radio_settings);
        assertEquals(TVHoneyComb.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localStationsPlayThroughTheMiniControllerAndTheVolumeKeysSetTheVolume() throws Exception {
        MainActionBarActivity main = radio();
        // Browse row 0 opens the local station list, where the favourite action is hidden.
        RadioActionBarActivity local = browse(main, 0).get();
        RecyclerView stations = list(local, R.id.radioStationMainListRecyclerView);
        assertEquals(3, stations.getAdapter().getItemCount());
        assertFalse(menuItem(local, R.id.action_favorite).isVisible());

        tap(stations, 1);
        assertTrue(Host.settleUntil(() -> plays("102"), 5000));
        Host.settle(300);
        // The browse list's own data gives 101.9 FM here, unlike the 90.0 FM of seeded stations.
        assertEquals("Lakeside Jazz 101.9 FM", text(local, R.id.radioMiniControllerTitle));
        assertEquals("Playing", text(local, R.id.radioMiniControllerSubtitle));
        assertEquals("102", new RecentRadioStationsDatabase(mContext).getRecentRadioStations().get(0).getId());
        // The same button stops and then starts the station again, and the subtitle follows each
        // state.
        local.findViewById(R.id.radioMiniControllerPlayStop).performClick();
        assertFalse(service().isPlaying());
        assertEquals("Stopped", text(local, R.id.radioMiniControllerSubtitle));
        local.findViewById(R.id.radioMiniControllerPlayStop).performClick();
        assertTrue(Host.settleUntil(() -> plays("102"), 3000));

        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Holds only while the music stream starts below its maximum, since one key press raises
        // it by one step.
        local.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aCountryOfAContinentListsItsStationsOnceAcrossARotation() throws Exception {
        MainActionBarActivity main = radio();
        ActivityController<RadioActionBarActivity> controller = browse(main, 1);
        RadioActionBarActivity activity = controller.get();
        // Continent row 0 leads to two countries, and country row 1 to two stations.
        tap(list(activity, R.id.radioContinentRecyclerView), 0);
        RecyclerView countries = list(activity, R.id.radioCountryListRecyclerView);
        assertEquals("Africa", activity.getTitle());
        assertEquals(2, countries.getAdapter().getItemCount());
        tap(countries, 1);
        RecyclerView stations = list(activity, R.id.radioStationMainListRecyclerView);
        assertEquals("Kenya: Radio", activity.getTitle());
        assertEquals(2, stations.getAdapter().getItemCount());
        // The screen turns in place, and the next country's list starts with its first station.
        Host.rotate(controller, "+land");
        activity = controller.get();
        assertEquals(2, list(activity, R.id.radioStationMainListRecyclerView).getAdapter().getItemCount());
        // Back returns from the station list to the country list within the same activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.settle(300);
        tap(list(activity, R.id.radioCountryListRecyclerView), 0);
        stations = list(activity, R.id.radioStationMainListRecyclerView);
        assertEquals("Ghana: Radio", activity.getTitle());
        assertEquals(2, stations.getAdapter().getItemCount());

        tap(stations, 0);
        assertTrue(Host.settleUntil(() -> plays("201"), 5000));
        Host.settle(300);
        assertEquals("Accra Highlife 104.3 FM", text(activity, R.id.radioMiniControllerTitle));

        // A change that the activity doesn't handle rebuilds it; the retained list is kept once.
        controller.recreate();
        Host.settle(1000);
        assertEquals(2, list(controller.get(), R.id.radioStationMainListRecyclerView).getAdapter().getItemCount());
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After back the continent title is read from the support action bar of the rebuilt
        // activity.
        assertEquals("Africa", controller.get().getSupportActionBar().getTitle());
    }

    @Test
    public void theRouteButtonCastsThePlayingStationAndControlsTheDevice() throws Exception {
        // The route exists only for this test, and the finally block disconnects the cast manager
        // and removes the route so later tests start without them.
        MediaRouter.RouteInfo route = MediaRouter.addRoute("cast-1", "Living room");
        try {
            MainActionBarActivity main = radio();
            MenuItem routeButton = menuItem(main, R.id.radio_media_route_menu_item);
            ((MenuItemImpl) routeButton).invoke();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Host.settle(300);

            RemoteMediaPlayer device = route.getRemoteMediaPlayer();
            // The device is sent the stream the service was playing, marked as live, and starts
            // playing it.
            assertEquals(service().getDataSource(), device.getMediaInfo().getContentId());
            assertEquals(MediaInfo.STREAM_TYPE_LIVE, device.getMediaInfo().getStreamType());
            assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getMediaStatus().getPlayerState());
            // The custom-namespace message sent last carries metadata, tagged with the DataMessage
            // ordinal.
            JSONObject message = new JSONObject(device.getLastMessage("urn:x-cast:com.drarera.net.mxl"));
            assertEquals(DataMessage.DATA_TYPE_METADATA.ordinal(), message.getInt("type"));
            // The local player stops while the device plays, and the bar names the device.
            assertFalse(service().getMediaPlayer().isPlaying());
            assertEquals("Playing: Living room", text(main, R.id.radio_bottom_subTitle));

            // While casting, the play/stop button toggles the device's state instead of the local
            // player.
            main.findViewById(R.id.radioPlayStopBtn).performClick();
            assertEquals(MediaStatus.PLAYER_STATE_IDLE, device.getMediaStatus().getPlayerState());
            main.findViewById(R.id.radioPlayStopBtn).performClick();
            assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getMediaStatus().getPlayerState());
            double volume = device.getMediaStatus().getStreamVolume();
            main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            // Each volume-down press lowers the device volume by 0.1, compared within 1e-9 because
            // of floating-point rounding.
            assertEquals(volume - 0.1, device.getMediaStatus().getStreamVolume(), 1e-9);

            ((MenuItemImpl) routeButton).invoke();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertTrue(Host.settleUntil(() -> plays("101"), 3000));
            assertEquals(AudioService.PlaybackLocation.LOCAL, service().getPlaybackLocation());
            assertNull(device.getApplicationMetadata());
        } finally {
            VideoCastManager.getInstance().disconnect();
            MediaRouter.removeRoute(route);
        }
    }

    @Test
    public void aStationTappedOnHomePlaysInPlaceOfThePlayingOne() throws Exception {
        MainActionBarActivity main = radio();
        // Switches to home and waits until its radio container holds three rows.
        main.mMenuListFragment.switchFragment(0);
        assertTrue(Host.settleUntil(() -> main.findViewById(R.id.homeRadioContainer) != null
                && ((ViewGroup) main.findViewById(R.id.homeRadioContainer)).getChildCount() == 3, 5000));
        View row = ((ViewGroup) main.findViewById(R.id.homeRadioContainer)).getChildAt(1);
        String station = ((TextView) row.findViewById(R.id.titleId)).getText().toString();
        // Row 1 must differ from the playing station so that the switch can be seen.
        assertNotEquals("Hudson Talk", station);

        row.performClick();
        // The match is by station name, the only field the home row shows.
        assertTrue(Host.settleUntil(() -> service().isPlaying() && station.equals(service().getBroadcastAsset().getName()), 5000));
    }

    @Test
    public void radioPlaysAgainAfterMusic() throws Exception {
        MainActionBarActivity main = radio();
        // Music plays /track/ sources, and returning to the radio section must start station 101
        // from a /radio/ source.
        main.mMenuListFragment.switchFragment(1);
        assertTrue(Host.settleUntil(() -> service().isPlaying() && service().getDataSource().contains("/track/"), 5000));

        main.mMenuListFragment.switchFragment(4);
        assertTrue(Host.settleUntil(() -> plays("101") && service().getDataSource().contains("/radio/"), 5000));
    }

    @Test
    public void nowPlayingLoadsThePresenterPictureBesideTheLogo() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FragmentActivity hosts the now-playing fragment without the launcher, and
        // commitNow attaches it at once so its views can be found.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RadioFragmentNow()).commitNow();
        ImageView presenter = (ImageView) activity.findViewById(R.id.nowAlbumArt);
        ImageView logo = (ImageView) activity.findViewById(R.id.nowLogoArt);
        // The initial drawables are kept so that replacement can be detected by reference.
        Drawable presenterBefore = presenter.getDrawable(), logoBefore = logo.getDrawable();
        String images = "http://apps.radio.vendor.example/images/";

        Schedule programme = new Schedule(new JSONObject().put("title", "Drive Time").put("presenter_name", "Lena Ortiz")
                .put("duration", "600").put("presenter_picture_url", images + "presenter/9001.png"));
        // The station and programme travel as extras of a local broadcast, and in this test the
        // fragment's views change only in reply to it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.drarera.net.mxl.action.METADATA_UPDATE")
                .putExtra("radio_station", station("9001", "Test FM"))
                .putExtra("schedule", programme));

        // Both images must be replaced, the presenter picture from the schedule URL and the logo
        // from the station.
        assertTrue(Host.settleUntil(() -> presenter.getDrawable() != presenterBefore && logo.getDrawable() != logoBefore, 3000));
        assertTrue(((BitmapDrawable) presenter.getDrawable()).getBitmap() != null);
        assertEquals("Drive Time", text(activity, R.id.nowTitle));
    }

    @Test
    public void aFailingStreamGivesWayToTheStationsNextStream() throws Exception {
        // The AAC stream breaks off whenever it plays; the MP3 stream plays.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(180000, 100);
        // Errors fall every 50 ms from 50 to 2950, 59 in all, so each attempt on the AAC stream
        // fails within its first 50 ms however often it is retried.
        for (int offset = 50; offset < 3000; offset += 50) {
            broken.scheduleErrorAtOffset(offset, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        DataSource aac = DataSource.toDataSource("http://apps.radio.vendor.example/stream/radio/101.aac");
        // Only the AAC source gets the broken media, and every other source gets 180000 ms of
        // media with a 100 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(aac) ? broken : new ShadowMediaPlayer.MediaInfo(180000, 100));

        MainActionBarActivity main = Host.launch(4);

        // The service must move on to the same station's MP3 stream and then report it as playing.
        assertTrue(Host.settleUntil(() -> service().getDataSource().endsWith("101.mp3"), 5000));
        assertTrue(Host.settleUntil(() -> plays("101") && text(main, R.id.radio_bottom_subTitle).equals("Playing"), 3000));
    }

    @Test
    public void aNetworkDropStopsTheStationAndItsReturnPlaysItAgain() throws Exception {
        MainActionBarActivity main = radio();
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // The network is set to disconnecting and the receiver is called directly instead of
        // waiting for a system broadcast.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTING));
        new ConnectionChangeReceiver().onReceive(mContext, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle(300);
        assertFalse(service().isPlaying());
        assertEquals("Stopped", text(main, R.id.radio_bottom_subTitle));

        // Restoring the saved network and notifying again must restart the same station on its
        // own.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        new ConnectionChangeReceiver().onReceive(mContext, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.settleUntil(() -> plays("101"), 3000));
    }

    @Test
    public void mediaButtonsAndUnpluggedHeadphonesControlTheStation() throws Exception {
        MainActionBarActivity main = radio();
        // The wait for the Stop action is not asserted, and it only lets the notification catch up
        // with playback.
        Host.settleUntil(() -> "Stop".contentEquals(notification().actions[0].title), 2000);

        // Play/pause toggles to stopped, and pause while stopped keeps it stopped.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service().isPlaying());
        assertEquals("Play", notification().actions[0].title);
        // The notification text ends with the station title.
        assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).endsWith("Hudson Talk 98.1 FM"));
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service().isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(plays("101"));
        // Play while already playing keeps the station playing.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(plays("101"));
        assertEquals("Stop", notification().actions[0].title);

        // Unplugged headphones pause, shown as Paused, which differs from the Stopped shown after
        // the network drop.
        new AudioReceiver().onReceive(mContext, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.settle(300);
        assertFalse(service().isPlaying());
        assertEquals("Paused", text(main, R.id.radio_bottom_subTitle));

        // The stop key ends playback and finishes the launcher.
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theNextButtonSkipsATrackWithNoScreenBound() throws Exception {
        // Music is started on the service directly, with no activity launched.
        service().startMusic();
        assertTrue(Host.settleUntil(() -> service().isPlaying(), 5000));
        String first = service().getDataSource();

        press(KeyEvent.KEYCODE_MEDIA_NEXT);

        // The next key must change the data source while playback goes on.
        assertTrue(Host.settleUntil(() -> service().isPlaying() && !service().getDataSource().equals(first), 3000));
    }

    /** The launcher rebuilt by a change it doesn't handle, with the retained Radio section showing. */
    @Test
    public void aFavouriteTappedAfterTheLauncherIsRecreatedPlays() throws Exception {
        new FavoriteRadioStationsDatabase(mContext).insertToFavoriteRadioStations(station("102", "Lakeside Jazz"));
        Host.launch(4);
        ActivityController<MainActionBarActivity> launcher = Host.launcher();
        assertTrue(Host.settleUntil(() -> plays("101"), 5000));

        // The launcher is recreated after station 101 plays, and the favourites page of the
        // rebuilt activity must still start a station.
        launcher.recreate();
        MainActionBarActivity main = launcher.get();
        Host.settle(500);
        page(main, 2);
        tap(list(main, R.id.radioStationListRecyclerView), 0);
        assertTrue(Host.settleUntil(() -> plays("102"), 5000));
    }

    @Test
    public void localStationsOpenedOfflineShowOnceRetriedWithTheNetworkBack() throws Exception {
        MainActionBarActivity main = radio();
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is down before the browse screen opens, so the loader button shows in place
        // of the list.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RadioActionBarActivity local = browse(main, 0).get();
        assertTrue(local.findViewById(R.id.loaderButton).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The retry button reloads once the saved network is back, giving the three served
        // stations.
        local.findViewById(R.id.loaderButton).performClick();
        RecyclerView stations = list(local, R.id.radioStationMainListRecyclerView);
        assertTrue(stations.isShown());
        assertEquals(3, stations.getAdapter().getItemCount());
        assertEquals("Hudson Talk 98.1 FM", text(stations, 0));
    }

    /** The paused player is reset for the station's stream, not resumed on the music. */
    @Test
    public void theStationStartedAfterPausedMusicPlaysItsOwnStream() throws Exception {
        MainActionBarActivity main = radio();
        main.mMenuListFragment.switchFragment(1);
        assertTrue(Host.settleUntil(() -> service().isPlaying() && service().getDataSource().contains("/track/"), 5000));
        // Music is paused, not stopped, before the radio section starts again.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service().isPlaying());

        main.mMenuListFragment.switchFragment(4);
        assertTrue(Host.settleUntil(() -> plays("101"), 5000));
        // The shadow's data source shows the player was given the station's AAC stream and not
        // left on the paused track.
        assertEquals(DataSource.toDataSource("http://apps.radio.vendor.example/stream/radio/101.aac"),
                shadowOf(service().getMediaPlayer()).getDataSource());
    }

    /** The browse screen's mini controller, gone after the launcher resumed, leaves the launcher's listener in place. */
    @Test
    public void theRadioBarFollowsThePlayerAfterComingBackFromTheBrowseScreen() throws Exception {
        MainActionBarActivity main = radio();
        page(main, 0);
        ListView browse = (ListView) main.findViewById(R.id.browseForStationslist);
        browse.performItemClick(browse.getChildAt(0), 0, 0);
        // Host.open and Host.close take the browse screen through its life so the launcher resumes
        // after it.
        ActivityController<RadioActionBarActivity> local = Host.open(shadowOf(main).getNextStartedActivity());
        assertEquals("Playing", text(local.get(), R.id.radioMiniControllerSubtitle));
        Host.close(local);
        Host.settle(300);

        // After the browse screen closes, the launcher's bar still follows the player and shows
        // Stopped on pause.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service().isPlaying());
        assertEquals("Stopped", text(main, R.id.radio_bottom_subTitle));
    }
}
