/*
 * Drives the TV section (drawer position 5) of MainActionBarActivity under Robolectric, with Host
 * started before each test and stopped after it. Tests launch it, wait through Host.settleUntil
 * for the country, channel or movie lists to fill, and tap rows with real touch events. They then
 * open the started VideoPlayerActivity intent with Host.open and check playback on
 * VideoPlayerSurfaceView and VideoControllerView. Casting tests add a MediaRouter route or an
 * SmcDeviceFinder device and remove it in finally, so later tests start without it. Shared helpers
 * find views by type, read row texts, build the player's options menu and press keys.
 */
package com.drarera.net.mxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v7.media.MediaRouter;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarera.net.mxl.appmenu.tv.Channel;
import com.drarera.net.mxl.appmenu.tv.TelevisionFragment;
import com.drarera.net.mxl.media.cast.AllShareVideoCastManager;
import com.drarera.net.mxl.media.player.VideoControllerView;
import com.drarera.net.mxl.media.player.VideoPlayerActivity;
import com.drarera.net.mxl.media.player.VideoPlayerSurfaceView;
import com.drarera.net.mxl.receivers.VideoReceiver;
import com.drarera.net.mxl.settings.TVHoneyComb;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.samsung.android.sdk.mediacontrol.SmcAvPlayer;
import com.samsung.android.sdk.mediacontrol.SmcDeviceFinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The TV section from the start command: the device-status gate, live TV in and outside the
 * free-to-air region, movies, the video player and casting it.
 */
@RunWith(RobolectricTestRunner.class)
public class TelevisionTest {

    /**
     * The application context, used for secure settings and the connectivity and notification
     * services, and cast to MyDrareRa for onTrimMemory.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Host is started before every test, and tearDown stops it even when a test fails, so no
        // test sees another's state.
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void anActiveDeviceGetsTheLiveAndMoviesPagesAndTheTVSettings() throws Exception {
        // mFragmentContent is read straight from the activity, so the TV fragment must already be
        // in place when launch returns, or the cast fails.
        MainActionBarActivity activity = Host.launch(5);
        TelevisionFragment tv = (TelevisionFragment) activity.mFragmentContent;
        RecyclerView countries = (RecyclerView) activity.findViewById(R.id.tvChannelLocationRecyclerView);
        // The condition is asserted through settleUntil's boolean result with 5000 as its limit,
        // so a list that never reaches three rows fails here.
        assertTrue(Host.settleUntil(() -> countries.getChildCount() == 3, 5000));
        // Movies is page 1, the index the movies helper selects.
        assertEquals(2, tv.viewPager.getAdapter().getCount());
        assertEquals("Movies", tv.viewPager.getAdapter().getPageTitle(1));

        // A RoboMenuItem carrying only the settings id is enough for the fragment's handler, which
        // starts TVHoneyComb.
        tv.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TVHoneyComb.class.getName(), intent.getComponent().getClassName());
        // Opening the intent through Host gives the settings screen a controller that Host.close
        // later ends.
        ActivityController<TVHoneyComb> settings = Host.open(intent);
        assertNotNull(((PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(R.id.prefs_content_frame)).findPreference("incoming_call"));

        // Back on TV the region and subscription check runs again and the list reloads: each
        // country is still listed once.
        Host.close(settings);
        // The rows are compared as one string, so both order and count matter: a reload that
        // appended instead of replacing would add rows.
        Host.settle(1500);
        assertEquals("[United States, Ghana, Kenya]", rows(countries).toString());
    }

    @Test
    public void aBlockedDeviceGetsTheAppsMessageAndNoPages() throws Exception {
        // The id is set before launch, so the status check that runs when the TV section starts
        // goes out with it, and the status text ends as "This device is blocked".
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-device-0001");
        MainActionBarActivity activity = Host.launch(5);
        TextView status = (TextView) activity.findViewById(R.id.tvDataLoaderStatus);

        assertTrue(Host.settleUntil(() -> status.getText().toString().equals("This device is blocked"), 5000));
        // Blocked means the pager is gone and only the loader button is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_pager).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDataLoaderButton).getVisibility());
    }

    @Test
    public void inTheFreeToAirRegionEveryChannelPlaysWithoutACheck() throws Exception {
        // Setting the geocoded country to GH before launch puts the device in the free-to-air
        // region, so the subscription holder stays hidden.
        Host.DeviceGeocoder.address.setCountryCode("GH");
        MainActionBarActivity activity = Host.launch(5);
        RecyclerView countries = (RecyclerView) activity.findViewById(R.id.tvChannelLocationRecyclerView);
        assertTrue(Host.settleUntil(() -> countries.getChildCount() == 3, 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.tvSubscriptionStatusHolder).getVisibility());
        // Row 1 is Ghana, going by the country order "[United States, Ghana, Kenya]" checked
        // elsewhere.
        tap(countries, 1);
        RecyclerView channels = (RecyclerView) activity.findViewById(R.id.tvChannelListRecyclerView);
        assertTrue(Host.settleUntil(() -> channels.getChildCount() == 2, 5000));
        tap(channels, 1);

        // Black Star Sports, a subscription channel, plays as the subscriber's: its stream URL
        // decoded from the reply.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // subscriber is true although nothing was bought, because in this region every channel
        // plays without a check.
        assertTrue(intent.getBooleanExtra("subscriber", false));
        VideoPlayerActivity player = Host.<VideoPlayerActivity>open(intent).get();
        VideoPlayerSurfaceView surface = find(player.getWindow().getDecorView(), VideoPlayerSurfaceView.class);
        assertTrue(Host.settleUntil(surface::isPlaying, 5000));
        // The data source is passed as the assert message, so a failed match shows the actual URL.
        // The pattern requires channel 22's m3u8 path with ch, st, et and token, where st and et
        // are numeric.
        assertTrue(surface.getDataSource(), surface.getDataSource().matches("http://.*/stream/channel/22\\.m3u8\\?ch=22&st=\\d+&et=\\d+&token=.*"));

        // The controller shows it playing, with its play/pause button, and its flipper holds the
        // country's channels at the one playing.
        VideoControllerView controller = find(player.getWindow().getDecorView(), VideoControllerView.class);
        assertEquals(View.VISIBLE, controller.findViewById(R.id.pause).getVisibility());
        assertEquals("Playing", ((TextView) controller.findViewById(R.id.remoteDevice)).getText().toString());
        ViewFlipper flipper = (ViewFlipper) controller.findViewById(R.id.mediaChannelFlipper);
        assertEquals(2, flipper.getChildCount());
        // Displayed child 1 of 2 matches the tapped row 1, so the flipper's index follows the
        // channel list order.
        assertEquals(1, flipper.getDisplayedChild());

        // When the surface comes back (the screen was off), the token handshake gives the list
        // under the video fresh streams.
        ListView list = (ListView) player.findViewById(R.id.tvVideoListView);
        // Item 0's streams are captured before the surface cycle, so a changed value later proves
        // the handshake ran.
        String streams = ((Channel) list.getAdapter().getItem(0)).getStreams();
        // The hide must come first, so that the following show is a return of the surface.
        Host.showSurfaces(player, false);
        Host.showSurfaces(player, true);
        assertTrue(Host.settleUntil(() -> !((Channel) list.getAdapter().getItem(0)).getStreams().equals(streams), 5000));

        // A tap in the list switches the channel.
        list.performItemClick(null, 0, 0);
        // Item 0 is channel 21, so the click ends with the surface playing /channel/21.m3u8
        // instead of 22.
        assertTrue(Host.settleUntil(() -> surface.isPlaying() && surface.getDataSource().contains("/channel/21.m3u8"), 5000));
    }

    @Test
    public void offlineLiveTVSaysThereIsNoInternetAndItsRetryReloadsOnceOnline() throws Exception {
        Host.DeviceGeocoder.address.setCountryCode("GH");
        MainActionBarActivity activity = Host.launch(5);
        RecyclerView countries = (RecyclerView) activity.findViewById(R.id.tvChannelLocationRecyclerView);
        assertTrue(Host.settleUntil(() -> countries.getChildCount() == 3, 5000));

        // The network goes, and back on the launcher the live page checks again.
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network info is how ConnectivityManager reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Pausing and resuming the launcher's controller reruns the live page's check without
        // relaunching the activity.
        Host.launcher().pause().resume();
        Host.settle(300);
        TextView title = (TextView) activity.findViewById(R.id.tvLiveTitle);
        View retry = activity.findViewById(R.id.tvLiveReloader);
        assertEquals("No internet connection", title.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The saved network comes back before the click, so the retry finds a connection and
        // reloads.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        Host.settle(1000);
        assertEquals("[United States, Ghana, Kenya]", rows(countries).toString());
        assertEquals("", title.getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void elsewhereTheSubscriptionCheckEndsAtTheLicenceRefusal() throws Exception {
        MainActionBarActivity activity = Host.launch(5);
        View subscribe = activity.findViewById(R.id.tvSubscriptionStatusHolder);
        RecyclerView countries = (RecyclerView) activity.findViewById(R.id.tvChannelLocationRecyclerView);
        // Outside the free-to-air region the subscription holder becomes visible, so the wait
        // covers both the rows and that view.
        assertTrue(Host.settleUntil(() -> countries.getChildCount() == 3 && subscribe.getVisibility() == View.VISIBLE, 5000));
        // Row 0 is United States.
        tap(countries, 0);
        RecyclerView channels = (RecyclerView) activity.findViewById(R.id.tvChannelListRecyclerView);
        assertTrue(Host.settleUntil(() -> channels.getChildCount() > 0, 5000));
        // The first text of each row, in row order.
        assertEquals("[Metro One, Windy City News]", rows(channels).toString());

        subscribe.performClick();
        // No public key is set on the activity, and the click shows the billing-setup error dialog
        // instead of a purchase.
        assertNull(activity.mPublicKey);
        assertEquals("In-app billing could not be set up", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aMovieNotOwnedPlaysItsPreviewAndBuyingEndsAtTheLicenceRefusal() throws Exception {
        MainActionBarActivity activity = Host.launch(5);
        RecyclerView movies = movies(activity);
        // Row 2 is a movie the device doesn't own, so the tap opens a dialog whose positive button
        // starts buying it.
        tap(movies, 2);
        button(ShadowDialog.getLatestDialog(), R.id.custom_dialog_positive_button).performClick();
        assertEquals("In-app billing could not be set up", message(ShadowDialog.getLatestDialog()));

        // The same row again; this time the negative button starts the preview in the player.
        tap(movies, 2);
        button(ShadowDialog.getLatestDialog(), R.id.custom_dialog_negative_button).performClick();
        VideoPlayerActivity player = Host.<VideoPlayerActivity>open(shadowOf(activity).getNextStartedActivity()).get();
        VideoPlayerSurfaceView surface = find(player.getWindow().getDecorView(), VideoPlayerSurfaceView.class);
        VideoControllerView controller = find(player.getWindow().getDecorView(), VideoControllerView.class);
        assertTrue(Host.settleUntil(surface::isPlaying, 5000));
        // The teaser of "Rift" starts at its seek_to, 2:00, counts down from 5:00 and can't be sought.
        assertTrue(surface.getCurrentPosition() >= 120000);
        String countDown = ((TextView) controller.findViewById(R.id.countDown)).getText().toString();
        // Just after the start the countdown reads 05:00 or 04:50 to 04:59, allowing for time
        // spent while settling.
        assertTrue(countDown, countDown.matches("05:00|04:5\\d"));
        assertFalse(controller.findViewById(R.id.mediacontroller_progress).isEnabled());

        // Idling the main looper for five minutes runs the countdown out; the preview then stops
        // and its pause button is disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(surface.isPlaying());
        assertFalse(controller.findViewById(R.id.pause).isEnabled());
    }

    @Test
    public void anOwnedMoviePlaysInFull() throws Exception {
        // setPaid(true) makes the server report the movies as owned.
        Host.server.setPaid(true);
        MainActionBarActivity activity = Host.launch(5);
        tap(movies(activity), 0);

        VideoPlayerActivity player = Host.<VideoPlayerActivity>open(shadowOf(activity).getNextStartedActivity()).get();
        VideoPlayerSurfaceView surface = find(player.getWindow().getDecorView(), VideoPlayerSurfaceView.class);
        VideoControllerView controller = find(player.getWindow().getDecorView(), VideoControllerView.class);
        assertTrue(Host.settleUntil(surface::isPlaying, 5000));
        // Under 10000 ms means playback starts near the beginning rather than at a seek_to; the
        // seekbar is enabled and no countdown is shown.
        assertTrue(surface.getCurrentPosition() < 10000);
        assertTrue(controller.findViewById(R.id.mediacontroller_progress).isEnabled());
        assertEquals(View.GONE, controller.findViewById(R.id.countDownContainer).getVisibility());
    }

    @Test
    public void aChannelCastToChromecastStaysUnderControlWhenThePlayerIsHidden() throws Exception {
        // addRoute returns the route whose RemoteMediaPlayer is inspected below; removeRoute in
        // finally keeps it out of other tests.
        MediaRouter.RouteInfo route = MediaRouter.addRoute("cast-tv", "Living room");
        try {
            VideoPlayerActivity player = playFirstChannel().get();
            MenuItemImpl cast = (MenuItemImpl) menu(player).findItem(R.id.media_route_menu_item);
            assertTrue(cast.isVisible());
            cast.invoke();
            // Item 0 of the route chooser is the added route.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Host.settle(300);

            RemoteMediaPlayer device = route.getRemoteMediaPlayer();
            assertEquals("Metro One", device.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
            assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getMediaStatus().getPlayerState());
            VideoControllerView controller = find(player.getWindow().getDecorView(), VideoControllerView.class);
            controller.findViewById(R.id.pause).performClick();
            assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.getMediaStatus().getPlayerState());
            controller.findViewById(R.id.pause).performClick();
            // Seeking on the activity reaches the device, so its stream position is at least 60000
            // ms.
            player.seekTo(60000);
            assertTrue(device.getApproximateStreamPosition() >= 60000);
            double volume = device.getMediaStatus().getStreamVolume();
            player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            // The expected value is the earlier volume minus one 0.1 step, compared within 0.001
            // for double rounding.
            assertEquals(volume - 0.1, device.getMediaStatus().getStreamVolume(), 0.001);

            // The player's UI is hidden: VideoService shows the channel and takes the media buttons.
            ((MyDrareRa) mContext).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            Host.settle(300);
            NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("Metro One", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle());
            new VideoReceiver().onReceive(mContext, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
            Host.settle(300);
            assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.getMediaStatus().getPlayerState());
            // Once the channel is paused, the notification's first action offers Play.
            assertEquals("Play", notifications.getActiveNotifications()[0].getNotification().actions[0].title);

            // Choosing the route again disconnects, after which the device has no application
            // metadata.
            cast.invoke();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Host.settle(300);
            assertNull(device.getApplicationMetadata());
        } finally {
            MediaRouter.removeRoute(route);
        }
    }

    @Test
    public void aChannelPlaysOnTheSamsungTVChosenInTheList() throws Exception {
        // addDevice registers the TV with the finder under 5; removeDevice with the same arguments
        // in finally undoes it.
        SmcAvPlayer samsung = new SmcAvPlayer("tv-7", "Samsung TV");
        SmcDeviceFinder.addDevice(5, samsung);
        try {
            VideoPlayerActivity player = playFirstChannel().get();
            MenuItemImpl allShare = (MenuItemImpl) menu(player).findItem(R.id.media_allshare);
            assertTrue(allShare.isVisible());
            allShare.invoke();
            ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogListView);
            // Row 0 of the device dialog is the added TV.
            devices.performItemClick(null, 0, 0);
            Host.settle(300);

            AllShareVideoCastManager manager = AllShareVideoCastManager.getInstance();
            assertEquals("Metro One", manager.getRemoteMediaItem().getTitle());
            // Right after connecting the manager is in state 2; the pause below leads to state 3.
            assertEquals(2, manager.getRemoteMediaPlayerState());
            // The manager confirms the first start 5 s after it began; a pause after that holds.
            Host.settle(5500);
            find(player.getWindow().getDecorView(), VideoControllerView.class).findViewById(R.id.pause).performClick();
            Host.settle(5500);
            assertEquals(3, manager.getRemoteMediaPlayerState());
            player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertEquals(51, manager.getVolume());

            // Choosing the connected TV again from the list disconnects the manager.
            allShare.invoke();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogListView)).performItemClick(null, 0, 0);
            assertFalse(manager.isConnected());
        } finally {
            SmcDeviceFinder.removeDevice(5, samsung);
        }
    }

    @Test
    public void anOwnedMovieCastToTheSamsungTVGoesOnWhereItWasAndShowsThatPositionFromTheStart() throws Exception {
        SmcAvPlayer samsung = new SmcAvPlayer("tv-7", "Samsung TV");
        SmcDeviceFinder.addDevice(5, samsung);
        try {
            Host.server.setPaid(true);
            MainActionBarActivity activity = Host.launch(5);
            tap(movies(activity), 0);
            VideoPlayerActivity player = Host.<VideoPlayerActivity>open(shadowOf(activity).getNextStartedActivity()).get();
            VideoPlayerSurfaceView surface = find(player.getWindow().getDecorView(), VideoPlayerSurfaceView.class);
            assertTrue(Host.settleUntil(surface::isPlaying, 5000));
            // Half a minute plays on the phone, then the movie goes to the TV.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // Integer division truncates to whole seconds: for example, 30480 ms becomes 30000,
            // which is then compared with the player's position.
            int sent = surface.getCurrentPosition() / 1000 * 1000;
            MenuItemImpl allShare = (MenuItemImpl) menu(player).findItem(R.id.media_allshare);
            allShare.invoke();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogListView)).performItemClick(null, 0, 0);

            // The TV reports that it plays before it answers the position request: meanwhile the
            // controller reads the position the movie was sent at (about 0:30, in whole seconds).
            AllShareVideoCastManager manager = AllShareVideoCastManager.getInstance();
            // Runs main-looper tasks one at a time, at most 20, so the check lands after the state
            // change but before the position reply; a settle would run past that window.
            for (int i = 0; i < 20 && manager.getRemoteMediaPlayerState() != 2; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(2, manager.getRemoteMediaPlayerState());
            assertEquals(sent, player.getCurrentPosition());
            // Once it answers, the TV plays on from there.
            Host.settle(300);
            // After settling, the position still equals sent, so the TV continued from where the
            // phone was.
            assertEquals(sent, player.getCurrentPosition());

            // Picking the TV again leaves it before the device is removed in finally.
            allShare.invoke();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogListView)).performItemClick(null, 0, 0);
        } finally {
            SmcDeviceFinder.removeDevice(5, samsung);
        }
    }

    @Test
    public void aChannelTurnedToLandscapeGoesOnPlayingFullScreenAndLeavesFullScreenTurnedBack() throws Exception {
        ActivityController<VideoPlayerActivity> controller = playFirstChannel();
        VideoPlayerActivity player = controller.get();
        VideoPlayerSurfaceView surface = find(player.getWindow().getDecorView(), VideoPlayerSurfaceView.class);

        // rotate applies +land to the controller; assertSame shows the same activity handled the
        // change rather than being recreated.
        Host.rotate(controller, "+land");
        assertSame(player, controller.get());
        assertTrue(surface.isPlaying());
        assertTrue(fullScreen(player));
        Host.rotate(controller, "+port");
        assertTrue(surface.isPlaying());
        assertFalse(fullScreen(player));
    }

    @Test
    public void theLauncherRebuiltOnTheMoviesPageShowsTheMoviesAgain() throws Exception {
        // A change that the launcher doesn't handle (not a rotation) rebuilds it around the
        // retained TV fragments: the banner goes into the new layout and the Movies list fills.
        movies(Host.launch(5));
        // The launcher's controller is taken from Host so that recreate acts on the activity
        // launch built.
        ActivityController<MainActionBarActivity> launcher = Host.launcher();
        launcher.recreate();
        Host.settle(500);
        movies(launcher.get());
        // Exactly one banner child means the banner moved into the new layout and wasn't added
        // twice.
        assertEquals(1, ((ViewGroup) launcher.get().findViewById(R.id.radio_bottom_adMob)).getChildCount());
    }

    @Test
    public void thePlayKeyKeepsAPlayingChannelPlayingAndThePauseKeyPausesItOnce() throws Exception {
        VideoPlayerActivity player = playFirstChannel().get();
        VideoPlayerSurfaceView surface = find(player.getWindow().getDecorView(), VideoPlayerSurfaceView.class);

        // The remote's arrows move the focus from the video onto the controller's play/pause button.
        find(player.getWindow().getDecorView(), VideoControllerView.class).findViewById(R.id.pause).requestFocus();

        // MEDIA_PLAY on a playing channel must not toggle it, and the second MEDIA_PAUSE must not
        // resume it.
        press(player, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(surface.isPlaying());
        press(player, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(surface.isPlaying());
        press(player, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(surface.isPlaying());
    }

    /**
     * Full screen is judged by FLAG_FULLSCREEN in the window's attributes.
     */
    private static boolean fullScreen(VideoPlayerActivity player) {
        return (player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Metro One from the United States' free channels, playing in the player. */
    private ActivityController<VideoPlayerActivity> playFirstChannel() throws Exception {
        MainActionBarActivity activity = Host.launch(5);
        RecyclerView countries = (RecyclerView) activity.findViewById(R.id.tvChannelLocationRecyclerView);
        assertTrue(Host.settleUntil(() -> countries.getChildCount() == 3, 5000));
        tap(countries, 0);
        RecyclerView channels = (RecyclerView) activity.findViewById(R.id.tvChannelListRecyclerView);
        assertTrue(Host.settleUntil(() -> channels.getChildCount() > 0, 5000));
        tap(channels, 0);
        // The controller is returned rather than the activity so callers can rotate it.
        ActivityController<VideoPlayerActivity> player = Host.open(shadowOf(activity).getNextStartedActivity());
        VideoPlayerSurfaceView surface = find(player.get().getWindow().getDecorView(), VideoPlayerSurfaceView.class);
        assertTrue(Host.settleUntil(surface::isPlaying, 5000));
        return player;
    }

    /** The Movies page, as a swipe shows it, once its list has loaded. */
    private static RecyclerView movies(MainActionBarActivity activity) throws Exception {
        TelevisionFragment tv = (TelevisionFragment) activity.mFragmentContent;
        // The pager only shows once the status check passes, so it is awaited before the page is
        // switched.
        assertTrue(Host.settleUntil(() -> tv.viewPager.getVisibility() == View.VISIBLE, 5000));
        // Selecting page 1 directly gives the same page a swipe to Movies would.
        tv.viewPager.setCurrentItem(1);
        RecyclerView movies = (RecyclerView) activity.findViewById(R.id.tvMovieListRecyclerView);
        // Four movies in the adapter but three child views: only laid-out rows exist as children,
        // so taps use rows 0 to 2.
        assertTrue(Host.settleUntil(() -> movies.getAdapter().getItemCount() == 4 && movies.getChildCount() == 3, 5000));
        return movies;
    }


    /** A key pressed and let go, as the window hands it to the player's views. */
    private static void press(VideoPlayerActivity player, int keyCode) throws InterruptedException {
        // Down and up both go through dispatchKeyEvent, so the focused view handles them as it
        // would a real key.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Host.settle(300);
    }

    /** The options menu, as the player's action bar builds it. */
    private static MenuBuilder menu(VideoPlayerActivity player) {
        // A fresh MenuBuilder lets the test read item visibility and invoke items without an
        // action bar.
        MenuBuilder menu = new MenuBuilder(player);
        player.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    private static View button(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** The first text of each row. */
    private static ArrayList<String> rows(RecyclerView list) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // find returns the row's first TextView in depth-first order.
            rows.add(find(list.getChildAt(i), TextView.class).getText().toString());
        }
        return rows;
    }

    /**
     * Depth-first in child order; a view of the type itself wins over its children, and null means
     * none was found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on the row, as the list's touch listener sees it. */
    private static void tap(RecyclerView list, int row) throws InterruptedException {
        // getChildAt counts attached children, so row is a position among the rows laid out, not
        // an adapter index.
        View child = list.getChildAt(row);
        // The row's centre in the list's coordinates: for example, a child at y 200 with height
        // 100 gives y 250.
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share now as down and event time; each is recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        Host.settle(300);
    }
}
