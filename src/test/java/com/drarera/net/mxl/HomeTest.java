/*
 * Each test starts Host first and stops it afterwards. It opens the launcher at a drawer position
 * with Host.launch, then lets work run through Host.settle or Host.settleUntil, asserting the
 * boolean that settleUntil returns before it reads any views. Screens are read as text: rows and
 * text look views up by id in the current activity, texts walks a row depth-first, and filled
 * treats Home as loaded once both its places and TV containers have rows. Tests also drive the
 * launcher's fragment, drawer, notification and connectivity state, and inspect the activities
 * Robolectric records as started.
 */
package com.drarera.net.mxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarera.net.mxl.appmenu.home.HomeFragment;
import com.drarera.net.mxl.appmenu.radio.RadioFragment;
import com.drarera.net.mxl.appmenu.tv.Channel;
import com.drarera.net.mxl.media.player.VideoPlayerActivity;
import com.drarera.net.mxl.service.AudioService;
import com.drarera.net.mxl.settings.GeneralSettingsHoneyComb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher, and Home (drawer 0): one maps=v5 call for the device's location fills every part of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * The launcher under test. It is reassigned whenever a test launches or rebuilds it, because
     * every view helper reads from it.
     */
    private MainActionBarActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private ViewGroup rows(int container) {
        return (ViewGroup) activity.findViewById(container);
    }

    /** The texts of a row, in the order they are shown. */
    private static List<String> texts(View view) {
        // Collects depth-first with children in index order, so a place row yields its distance
        // before its times, for example "0.7 miles", "14 min", and so on. Views that are neither
        // text nor groups add nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.titleId)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean filled() {
        // Weather and radio are not part of this check, so tests that need them assert them
        // separately.
        return rows(R.id.homePlacesContainer).getChildCount() > 0 && rows(R.id.homeTVContainer).getChildCount() > 0;
    }

    @Test
    public void theDeviceLocationFillsWeatherForecastPlacesRadioAndTv() throws Exception {
        activity = Host.launch(0);
        // Waits up to 5000 ms; a failure here means Home never received its rows.
        assertTrue(Host.settleUntil(this::filled, 5000));

        // New York's own weather, in the unit of the reply.
        assertEquals("1 Main Street, 10001", text(R.id.homeAddressInfo));
        assertEquals("New York", text(R.id.homeLocationInfo));
        assertEquals("Sunny", text(R.id.homeWeatherCondition));
        assertEquals("71°", text(R.id.homeWeatherTemperature));
        // The temperature and its unit are shown in separate views, so "71°" carries no letter.
        assertEquals("F", text(R.id.homeWeatherTemperatureUnit));
        ViewFlipper forecast = (ViewFlipper) activity.findViewById(R.id.weatherForecastViewFlipper);
        // Five forecast pages are expected, and the third one shows high / low as "66° / 57°".
        assertEquals(5, forecast.getChildCount());
        assertTrue(texts(forecast.getChildAt(2)).contains("66° / 57°"));

        // The prominent places of the country, each with its distance and times in miles (US).
        List<String> places = new ArrayList<>();
        for (int i = 0; i < rows(R.id.homePlacesContainer).getChildCount(); i++) {
            View row = rows(R.id.homePlacesContainer).getChildAt(i);
            places.add(title(row));
            // The first text of every place row is its distance, which is in miles for a US
            // location.
            assertTrue(texts(row).toString(), texts(row).get(0).endsWith(" miles"));
            if (title(row).equals("Harbor Diner")) {
                // For one known place, the first four texts are the distance followed by three
                // durations.
                assertEquals(Arrays.asList("0.7 miles", "14 min", "5 min", "1 min"), texts(row).subList(0, 4));
            }
        }
        // The rows are sorted first, because the order in which they arrive is not part of what is
        // checked.
        places.sort(null);
        assertEquals(Arrays.asList("City Art Museum", "Harbor Diner", "Lakeview Hotel"), places);
        assertEquals(3, rows(R.id.homeRadioContainer).getChildCount());
        assertEquals(2, rows(R.id.homeTVContainer).getChildCount());

        // The menu's settings open the general settings.
        activity.mFragmentContent.onOptionsItemSelected(new RoboMenuItem(R.id.menu_home_settings));
        assertEquals(GeneralSettingsHoneyComb.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRadioRowPlaysThatStationInRadioAndATvRowOpensThatChannelInThePlayer() throws Exception {
        activity = Host.launch(0);
        assertTrue(Host.settleUntil(this::filled, 5000));
        // The title of the second radio row, compared later with the station that the audio
        // service plays.
        String station = title(rows(R.id.homeRadioContainer).getChildAt(1));

        rows(R.id.homeRadioContainer).getChildAt(1).performClick();
        Host.settle(500);
        // The click must switch the content to Radio, and the service then gets up to 5000 ms to
        // start playing.
        assertTrue(activity.mFragmentContent instanceof RadioFragment);
        AudioService audio = Host.service(AudioService.class);
        assertTrue(Host.settleUntil(() -> audio.isPlaying(), 5000));
        assertEquals(station, audio.getBroadcastAsset().getName());

        // Home is launched again so its TV rows can be clicked.
        activity = Host.launch(0);
        assertTrue(Host.settleUntil(this::filled, 5000));
        String channel = title(rows(R.id.homeTVContainer).getChildAt(1));
        rows(R.id.homeTVContainer).getChildAt(1).performClick();
        Intent player = null;
        // Polls in 100 ms steps for up to 5000 ms, draining every started intent at each step and
        // keeping only the one aimed at the video player.
        for (int waited = 0; player == null && waited < 5000; waited += 100) {
            Host.settle(100);
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(VideoPlayerActivity.class.getName())) {
                    player = started;
                }
            }
        }
        assertTrue("the player was not started", player != null);
        // The player receives the channel list under "asset" and its index under "position"; a
        // missing index gives -1, which fails the lookup.
        ArrayList<Channel> channels = player.getParcelableArrayListExtra("asset");
        assertEquals(channel, channels.get(player.getIntExtra("position", -1)).getChannelName());
    }

    @Test
    public void retryFetchesAgainAfterAFailureAndRefreshFollowsTheDevice() throws Exception {
        // The maps server can't be reached: Home says so and offers a retry.
        String port = System.getProperty("http.proxyPort");
        // The proxy port is pointed at a port that was just bound and then released, so
        // connections fail; the saved value is restored before the retry.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        activity = Host.launch(0);
        // After the failure, Home shows "No data" along with the retry button.
        assertTrue(Host.settleUntil(() -> text(R.id.loaderStatus).equals("No data"), 5000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loaderButton).getVisibility());

        System.setProperty("http.proxyPort", port);
        // Retrying once the proxy is restored fills Home and hides the loader.
        activity.findViewById(R.id.loaderButton).performClick();
        assertTrue(Host.settleUntil(this::filled, 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.loaderContainer).getVisibility());

        // The device is now in Accra: the mini refresh looks the location up again and Home
        // follows it.
        Location accra = new Location(LocationManager.GPS_PROVIDER);
        // The new GPS fix is timed one second ahead of now, and the geocoder's address is changed
        // to Ghana, so the refresh sees a different place.
        accra.setLatitude(5.56);
        accra.setLongitude(-0.2);
        accra.setTime(System.currentTimeMillis() + 1000);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, accra);
        Host.DeviceGeocoder.address.setLocality("Accra");
        Host.DeviceGeocoder.address.setCountryCode("GH");
        Host.DeviceGeocoder.address.setCountryName("Ghana");
        // The mini refresh button looks the location up again without relaunching the activity.
        activity.findViewById(R.id.homeDataLoaderMiniButton).performClick();
        assertTrue(Host.settleUntil(() -> text(R.id.homeLocationInfo).equals("Accra"), 5000));
        List<String> places = new ArrayList<>();
        for (int i = 0; i < rows(R.id.homePlacesContainer).getChildCount(); i++) {
            places.add(title(rows(R.id.homePlacesContainer).getChildAt(i)));
        }
        places.sort(null);
        // Only the places for the new country are listed, with none left over from New York.
        assertEquals(Arrays.asList("Labadi Beach Hotel", "Makola Market"), places);
    }

    @Test
    public void theDrawerHoldsTheSixSectionsAndTheToolbarTitlesEachOneItOpens() throws Exception {
        // News sets its page's title on the toolbar itself.
        activity = Host.launch(2);
        // Launched at drawer 2, then switched to item 3, whose title must reach the toolbar within
        // 300 ms.
        activity.mMenuListFragment.switchFragment(3);
        Host.settle(300);
        assertEquals("Places", ((Toolbar) activity.findViewById(R.id.app_toolbar)).getTitle());
        // The header and one row a section.
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.navigationDrawerRecyclerView);
        // A count of 7, which is one more than the six sections.
        assertEquals(7, drawer.getAdapter().getItemCount());
    }

    @Test
    public void exitInThePlaybackNotificationEndsPlaybackAndTheNotification() throws Exception {
        // Drawer 4 starts audio playback, which posts a notification whose second action is Exit.
        activity = Host.launch(4);
        AudioService audio = Host.service(AudioService.class);
        assertTrue(Host.settleUntil(audio::isPlaying, 5000));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Action exit = shadowOf(notifications).getAllNotifications().get(0).actions[1];
        assertEquals("Exit", exit.title);

        // Sending Exit's intent must destroy the activity, stop playback and clear every
        // notification.
        exit.actionIntent.send();
        Host.settle(500);
        assertTrue(activity.isDestroyed());
        assertFalse(audio.isPlaying());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void offlineHomeSaysThereIsNoInternetAndItsRetryFillsItOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved and cleared so that the launch sees no connection; it is
        // restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Host.launch(0);
        // The result is not asserted here; the next line checks the text directly, so a timeout
        // shows up as a text mismatch.
        Host.settleUntil(() -> text(R.id.loaderStatus).equals("No internet connection"), 3000);
        assertEquals("No internet connection", text(R.id.loaderStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loaderButton).getVisibility());
        // While offline, the progress view is gone and only the retry button is visible.
        assertEquals(View.GONE, activity.findViewById(R.id.loaderProgress).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.loaderButton).performClick();
        assertTrue(Host.settleUntil(this::filled, 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.loaderContainer).getVisibility());
    }

    @Test
    public void theLauncherRebuiltWhileHomeShowsKeepsHomeAndItsAdOnce() throws Exception {
        activity = Host.launch(0);
        // The controller is needed so that the test can recreate the launcher later.
        ActivityController<MainActionBarActivity> launcher = Host.launcher();
        assertTrue(Host.settleUntil(this::filled, 5000));

        // A change that the launcher doesn't handle rebuilds it around the retained Home.
        launcher.recreate();
        // recreate produces a new activity instance, so views must be read from it from this point
        // on.
        activity = launcher.get();
        assertTrue(activity.mFragmentContent instanceof HomeFragment);
        assertTrue(Host.settleUntil(this::filled, 5000));
        assertEquals("New York", text(R.id.homeLocationInfo));
        // After the rebuild, the ad container holds exactly one child, so the ad has not been
        // added twice.
        assertEquals(1, rows(R.id.homeAdMob).getChildCount());
    }
}
