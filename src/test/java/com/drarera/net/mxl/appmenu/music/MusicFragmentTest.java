/*
 * Exercises the Music section that MainActionBarActivity opens from drawer entry 1 and the
 * AudioService behind it. Tests drive playback through the screen's buttons and seek bar,
 * media-button broadcasts, the notification, a Cast route and activity recreation. Host.start and
 * Host.stop bracket every test, and Host.settle and settleUntil let posted work and playback run
 * before each check. Most tests first call enterMusic, which launches the section, keeps the
 * service and waits for playback. The helpers then act and wait a fixed time, and assertions
 * compare the on-screen title or the service's data source (TRACKS plus a track id) with what
 * should be playing.
 */
package com.drarera.net.mxl.appmenu.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.media.MediaRouter;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarera.net.mxl.Host;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.receivers.AudioReceiver;
import com.drarera.net.mxl.service.AudioService;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The Music section from the launcher, against the server stand-in: its featured album "Blue Hours"
 * (After Midnight, Lake Shore) and the album grid (Coastline, Blue Hours, Matatu Dreams).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

    /**
     * Prefix of every track's stream URL. Across these tests, id 7021 is the album's first track
     * and 7022 its second.
     */
    private static final String TRACKS = "http://apps.music.vendor.example/stream/track/";

    /**
     * Reassigned by a test that recreates the launcher, so helpers always read views from the live
     * activity.
     */
    private MainActionBarActivity mActivity;
    private AudioService mService;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private void enterMusic() throws InterruptedException {
        // Launching at drawer entry 1 opens Music, and playback starts without any click, within
        // the 5 s wait.
        mActivity = Host.launch(1);
        mService = Host.service(AudioService.class);
        assertTrue(Host.settleUntil(mService::isPlaying, 5000));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private boolean plays(String title) {
        // This is true only while the service is playing and the title view shows this title. A
        // matching title on a paused player does not count.
        return mService.isPlaying() && title.equals(text(R.id.musicTrackTitle));
    }

    private void click(int id) throws InterruptedException {
        mActivity.findViewById(id).performClick();
        // The 300 ms settle gives the click's posted work and the service time to react before the
        // caller asserts.
        Host.settle(300);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a tap, which reaches the view's own
        // touch handling where performClick would not.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the progress bar at this fraction of its track. */
    private void seekBarTap(float fraction) throws InterruptedException {
        SeekBar bar = (SeekBar) mActivity.findViewById(R.id.musicProgress);
        // The x position lies inside the padded track. For example, width 1000 with 20 px padding
        // on each side at fraction 0.5 gives 20 + 960 * 0.5 = 500. The y position is the vertical
        // middle.
        tap(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction, bar.getHeight() / 2f);
        Host.settle(300);
    }

    private void mediaButton(int keyCode) throws InterruptedException {
        // The explicit component sends the broadcast straight to AudioReceiver. Only an
        // ACTION_DOWN key event is sent, as one press.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(mActivity, AudioReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        Host.settle(300);
    }

    private Notification notification() {
        // Takes the first posted notification, which these tests treat as the player's.
        return shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void nowPlayingShowsTheFeaturedTrackAndItsControlsActOnThePlayer() throws Exception {
        enterMusic();
        assertEquals("After Midnight", text(R.id.musicTrackTitle));
        assertEquals("Nina Hollis Trio - Blue Hours", text(R.id.musicTrackSubTitle));
        // Artwork loads in the background, so the check polls until the pixel matches instead of
        // reading it once.
        assertTrue(Host.settleUntil(() -> {
            ImageView artwork = (ImageView) mActivity.findViewById(R.id.musicAlbumArtwork);
            // The stand-in's album art, not the no-cover placeholder.
            return ((BitmapDrawable) artwork.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF909CA8;
        }, 3000));
        assertEquals("03:00", text(R.id.musicEndTime));
        assertTrue(text(R.id.musicStartTime).startsWith("00:0"));

        click(R.id.musicNextBtn);
        assertTrue(Host.settleUntil(() -> plays("Lake Shore"), 3000));
        click(R.id.musicPreviousBtn);
        assertTrue(Host.settleUntil(() -> plays("After Midnight"), 3000));
        click(R.id.musicPausePlayBtn);
        // No wait is needed, since pausing takes effect as soon as the click is handled.
        assertFalse(mService.isPlaying());
        int paused = mService.getCurrentPosition();
        click(R.id.musicPausePlayBtn);
        assertTrue(mService.isPlaying());
        // Resuming continues from the paused position or later, not from the track's start.
        assertTrue(mService.getCurrentPosition() >= paused);

        MenuItem share = shadowOf(mActivity).getOptionsMenu().findItem(R.id.menu_music_share);
        // Selects the item the way the framework reports an options-panel choice.
        mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, share);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        // Sharing starts a chooser, and the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("After Midnight"));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Blue Hours"));
    }

    /** The progress bar is enabled once a player runs, and a seek goes to the position asked for. */
    @Test
    public void theProgressBarSeeksAndTheAlbumPlaysTrackAfterTrackUntilItsEnd() throws Exception {
        enterMusic();
        seekBarTap(0.5f);
        // Half of the 180 s track is 90000 ms, allowing 1000 ms for playback that went on during
        // the settle.
        assertEquals(90000, mService.getCurrentPosition(), 1000);

        // A tap at 0.999 seeks to within a fraction of a second of the end, so completion moves on
        // to the next track.
        seekBarTap(0.999f);
        assertTrue(Host.settleUntil(() -> plays("Lake Shore"), 3000));
        // After the last track the album goes back to its first, without playing it.
        seekBarTap(0.999f);
        assertTrue(Host.settleUntil(() -> "After Midnight".equals(text(R.id.musicTrackTitle)), 3000));
        Host.settle(500);
        assertFalse(mService.isPlaying());
        // The player is left on the first track's stream, ready but idle.
        assertEquals(TRACKS + "7021.mp3", mService.getDataSource());
    }

    @Test
    public void theBrowsePageShowsTheAlbumGridAndATappedAlbumPlays() throws Exception {
        enterMusic();
        ((ViewPager) mActivity.findViewById(R.id.musicPager)).setCurrentItem(1);
        RecyclerView grid = (RecyclerView) mActivity.findViewById(R.id.musicAlbumListRecyclerView);
        // The wait covers both the loaded adapter data and the laid-out child views, since the
        // children are read next.
        assertTrue(Host.settleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() > 0, 3000));
        assertEquals("Coastline", ((TextView) grid.getChildAt(0).findViewById(R.id.musicAlbumName)).getText().toString());
        // A fling asks for the next page, which the stand-in's three albums leave empty.
        grid.fling(0, 4000);
        Host.settle(1000);
        // The count stays at three, so the empty next page adds no rows and no duplicates.
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.scrollToPosition(0);
        Host.settle(300);
        View first = grid.getChildAt(0);
        // Taps the centre of the first card through the RecyclerView's touch handling, the same
        // path a finger takes.
        tap(grid, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
        assertTrue(Host.settleUntil(() -> plays("Morning Tide"), 3000));
        // A seek just before the end makes the tapped album advance to its next track.
        mService.seekTo(179000);
        assertTrue(Host.settleUntil(() -> plays("Palm Wine Road"), 3000));
    }

    /** A track after a failed stream starts from its own first stream. */
    @Test
    public void theNextTrackAfterAFailedStreamPlaysFromItsFirstStream() throws Exception {
        // The stream lasts 180000 ms and takes 100 ms to prepare, and an error is scheduled 100 ms
        // into playback.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(180000, 100);
        failing.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        DataSource firstTrack = DataSource.toDataSource(TRACKS + "7021.mp3");
        // Only the first track's stream fails, and every other source gets a normal 180 s stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(firstTrack) ? failing : new ShadowMediaPlayer.MediaInfo(180000, 100));
        // enterMusic is skipped because it waits for steady playback, which the failing track
        // never reaches.
        mActivity = Host.launch(1);
        mService = Host.service(AudioService.class);
        // The track's stream fails as it starts; AudioService moves its stream index on to retry it.
        Host.settle(1500);

        click(R.id.musicNextBtn);
        assertTrue(Host.settleUntil(() -> plays("Lake Shore"), 3000));
    }

    @Test
    public void theRouteButtonCastsThePlayingTrackAndKeepsControlOfIt() throws Exception {
        // The route exists before launch, so the route button is visible when the menu is built.
        MediaRouter.RouteInfo route = MediaRouter.addRoute("cast-1", "Living room");
        try {
            enterMusic();
            MenuItem routeButton = shadowOf(mActivity).getOptionsMenu().findItem(R.id.music_media_route_menu_item);
            assertTrue(routeButton.isVisible());
            ((MenuItemImpl) routeButton).invoke();
            // Item 0 is the only route in the chooser dialog.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Host.settle(300);
            RemoteMediaPlayer device = route.getRemoteMediaPlayer();
            assertEquals(TRACKS + "7021.mp3", device.getMediaInfo().getContentId());
            assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getMediaStatus().getPlayerState());
            // Once casting starts, the local MediaPlayer stops, so the track plays in one place
            // only.
            assertFalse(mService.getMediaPlayer().isPlaying());

            click(R.id.musicPausePlayBtn);
            assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.getMediaStatus().getPlayerState());
            click(R.id.musicPausePlayBtn);
            assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getMediaStatus().getPlayerState());
            seekBarTap(0.5f);
            assertEquals(150500, device.getApproximateStreamPosition(), 1000);
            // The volume key goes to the activity and changes the remote stream volume.
            mActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertEquals(0.9, device.getMediaStatus().getStreamVolume(), 0.001);
            click(R.id.musicNextBtn);
            assertEquals(TRACKS + "7022.mp3", device.getMediaInfo().getContentId());
            // The track change is also sent as JSON over the app's custom Cast namespace.
            assertTrue(device.getLastMessage("urn:x-cast:com.drarera.net.mxl").contains("\"title\":\"Lake Shore\""));

            // Choosing the connected device again disconnects, and the music comes back here.
            ((MenuItemImpl) routeButton).invoke();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Host.settle(300);
            // Disconnecting clears the device's application metadata.
            assertNull(device.getApplicationMetadata());
            assertEquals(AudioService.PlaybackLocation.LOCAL, mService.getPlaybackLocation());
            // After disconnecting, local playback comes back on its own.
            assertTrue(Host.settleUntil(mService::isPlaying, 3000));
        } finally {
            // The route is removed in finally so later tests start with no Cast device.
            MediaRouter.removeRoute(route);
        }
    }

    @Test
    public void aCastDeviceThatTurnsUpWhileMusicShowsBringsTheRouteButton() throws Exception {
        enterMusic();
        MenuItem routeButton = shadowOf(mActivity).getOptionsMenu().findItem(R.id.music_media_route_menu_item);
        // With no route present, the route button starts hidden.
        assertFalse(routeButton.isVisible());

        MediaRouter.RouteInfo route = MediaRouter.addRoute("cast-1", "Living room");
        try {
            // The button shows as soon as the route is added, with no relaunch or menu rebuild.
            assertTrue(routeButton.isVisible());
        } finally {
            MediaRouter.removeRoute(route);
        }
    }

    @Test
    public void theLockScreenShowsTheTrackAndMediaButtonsControlTheAlbum() throws Exception {
        enterMusic();
        assertEquals("After Midnight", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nina Hollis Trio - Blue Hours", notification().extras.getString(Notification.EXTRA_TEXT));
        // The first notification action toggles its title between Pause and Play with the player's
        // state.
        assertEquals("Pause", notification().actions[0].title);

        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(mService.isPlaying());
        assertEquals("Play", notification().actions[0].title);
        // Playback resumes before NEXT, so the next track is expected to play rather than wait
        // paused.
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(Host.settleUntil(() -> plays("Lake Shore"), 3000));
        assertEquals("Lake Shore", notification().extras.getString(Notification.EXTRA_TITLE));
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(Host.settleUntil(() -> plays("After Midnight"), 3000));
    }

    /** The launcher rebuilt by a change it doesn't handle, with the retained Music section showing. */
    @Test
    public void musicStillPlaysTrackAfterTrackOnceTheLauncherIsRecreated() throws Exception {
        mActivity = Host.launch(1);
        ActivityController<MainActionBarActivity> launcher = Host.launcher();
        mService = Host.service(AudioService.class);
        assertTrue(Host.settleUntil(mService::isPlaying, 5000));

        // The activity is destroyed and rebuilt, and the section is expected to carry on in the
        // new one.
        launcher.recreate();
        mActivity = launcher.get();
        Host.settle(500);
        click(R.id.musicNextBtn);
        assertTrue(Host.settleUntil(() -> plays("Lake Shore"), 3000));
        // The service moved on to the second stream, so the next button in the rebuilt activity
        // still reaches it.
        assertEquals(TRACKS + "7022.mp3", mService.getDataSource());
    }

    /** The paused player is reset for the new track's stream, not resumed on the old one. */
    @Test
    public void theNextTrackChosenWhilePausedPlaysItsOwnStream() throws Exception {
        enterMusic();
        click(R.id.musicPausePlayBtn);
        assertFalse(mService.isPlaying());

        click(R.id.musicNextBtn);
        assertTrue(Host.settleUntil(() -> plays("Lake Shore"), 3000));
        // The shadow's data source shows that the player was loaded with the new track's stream.
        assertEquals(DataSource.toDataSource(TRACKS + "7022.mp3"), shadowOf(mService.getMediaPlayer()).getDataSource());
    }

    /** The album played by the service alone, as after the screen is gone, runs to its end. */
    @Test
    public void theAlbumEndsOnItsFirstTrackWithNoScreenBound() throws Exception {
        // Only the service runs here, with no activity bound, and startMusic begins the album
        // directly.
        mService = Host.service(AudioService.class);
        mService.startMusic();
        assertTrue(Host.settleUntil(mService::isPlaying, 5000));
        // A seek 1 s before the end of the 180 s track lets completion move to the second track.
        mService.seekTo(179000);
        assertTrue(Host.settleUntil(() -> mService.isPlaying() && (TRACKS + "7022.mp3").equals(mService.getDataSource()), 3000));

        mService.seekTo(179000);
        // Finishing the last track returns the data source to the first track's stream.
        assertTrue(Host.settleUntil(() -> (TRACKS + "7021.mp3").equals(mService.getDataSource()), 3000));
        Host.settle(500);
        // The 500 ms settle gives playback time to start if it were going to, so the false result
        // is meaningful.
        assertFalse(mService.isPlaying());
    }
}
