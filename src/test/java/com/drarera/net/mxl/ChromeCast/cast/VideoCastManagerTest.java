package com.drarera.net.mxl.ChromeCast.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;

import com.drarera.net.mxl.ChromeCast.cast.callbacks.VideoCastConsumerImpl;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.ChromeCast.cast.exceptions.NoConnectionException;
import com.drarera.net.mxl.ChromeCast.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCastManagerTest {

    private static final String NAMESPACE = "urn:x-cast:com.drarera.net.mxl";
    private static final int ROUTE_ITEM = 1;

    private final List<String> mEvents = new ArrayList<>();
    private final VideoCastConsumerImpl mConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            mEvents.add("connected");
        }

        @Override
        public void onDisconnected() {
            mEvents.add("disconnected");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            mEvents.add("suspended");
        }

        @Override
        public void onConnectivityRecovered() {
            mEvents.add("recovered");
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            mEvents.add("status");
        }
    };
    private VideoCastManager mManager;
    private MediaRouter.RouteInfo mRoute;

    @Before
    public void setUp() {
        // The app's own id: a test that started the app may have made the manager already.
        mManager = VideoCastManager.initialize(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.google_cast_app_id), null, NAMESPACE)
                .setVolumeStep(0.05).enableFeatures(24);
        mManager.addVideoCastConsumer(mConsumer);
    }

    @After
    public void tearDown() {
        mManager.removeVideoCastConsumer(mConsumer);
        mManager.disconnect();
        MediaRouter.removeRoute(mRoute);
    }

    private MenuItem addRouteButton() {
        MenuBuilder menu = new MenuBuilder(Robolectric.buildActivity(Activity.class).setup().get());
        menu.add(0, ROUTE_ITEM, 0, "Cast");
        return mManager.addMediaRouterButton(menu, ROUTE_ITEM);
    }

    private void chooseFirstRoute(MenuItem routeButton) {
        ((MenuItemImpl) routeButton).invoke();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void routeButtonIsHiddenWhileNoRouteIsThere() {
        MenuItem routeButton = addRouteButton();
        assertFalse(routeButton.isVisible());

        mManager.incrementUiCounter();
        idle(300);
        mRoute = MediaRouter.addRoute("tv-1", "Living room");
        assertTrue(routeButton.isVisible());
        MediaRouter.removeRoute(mRoute);
        assertFalse(routeButton.isVisible());
        mManager.decrementUiCounter();
        idle(300);
    }

    @Test
    public void choosingARouteConnectsAndChoosingItAgainDisconnects() {
        mRoute = MediaRouter.addRoute("tv-1", "Living room");
        MenuItem routeButton = addRouteButton();
        assertTrue(routeButton.isVisible());

        chooseFirstRoute(routeButton);
        assertTrue(mManager.isConnected());
        assertEquals("Living room", mManager.getDeviceName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_cast_app_id), mRoute.getRemoteMediaPlayer().getApplicationMetadata().getApplicationId());
        assertEquals("[connected]", mEvents.toString());

        chooseFirstRoute(routeButton);
        assertFalse(mManager.isConnected());
        assertNull(mRoute.getRemoteMediaPlayer().getApplicationMetadata());
        assertEquals("[connected, disconnected]", mEvents.toString());
    }

    @Test
    public void loadedMediaAndItsControlsReachTheDevice() throws Exception {
        mRoute = MediaRouter.addRoute("tv-1", "Living room");
        chooseFirstRoute(addRouteButton());
        RemoteMediaPlayer device = mRoute.getRemoteMediaPlayer();
        MediaInfo movie = new MediaInfo.Builder("http://streams.example/movie.mp4").setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE))
                .setStreamDuration(600000).setCustomData(new JSONObject("{\"hasPurchased\":true}")).build();

        mManager.loadMedia(movie, true, 5000, null);
        assertSame(movie, device.getMediaInfo());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, mManager.getPlaybackStatus());
        assertTrue(mEvents.contains("status"));
        idle(2000);
        assertEquals(7000, mManager.getCurrentMediaPosition());

        mManager.pause();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.getMediaStatus().getPlayerState());
        mManager.seek(30000);
        assertEquals(30000, device.getApproximateStreamPosition());
        mManager.togglePlayback();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getMediaStatus().getPlayerState());
        mManager.setVolume(0.43);
        assertEquals(0.45, device.getMediaStatus().getStreamVolume(), 1e-9);
        mManager.sendDataMessage("{\"type\":1}");
        assertEquals("{\"type\":1}", device.getLastMessage(NAMESPACE));

        mManager.disconnect();
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, device.getMediaStatus().getPlayerState());
        assertEquals(MediaStatus.IDLE_REASON_CANCELED, device.getMediaStatus().getIdleReason());
    }

    @Test
    public void requestsThrowWithoutASessionAndWhileItsDeviceIsAway() throws Exception {
        try {
            mManager.play();
            fail();
        } catch (NoConnectionException expected) {
        }

        mRoute = MediaRouter.addRoute("tv-1", "Living room");
        chooseFirstRoute(addRouteButton());
        MediaRouter.removeRoute(mRoute);
        assertTrue(mManager.isConnecting());
        try {
            mManager.play();
            fail();
        } catch (TransientNetworkDisconnectionException expected) {
        }

        mRoute = MediaRouter.addRoute("tv-1", "Living room");
        assertTrue(mManager.isConnected());
        assertEquals("[connected, suspended, recovered]", mEvents.toString());
    }

    @Test
    public void remoteUiStaysForAStoppedLiveStreamOnly() throws Exception {
        mRoute = MediaRouter.addRoute("tv-1", "Living room");
        chooseFirstRoute(addRouteButton());
        mManager.loadMedia(new MediaInfo.Builder("http://streams.example/live.m3u8").setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setMetadata(new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW)).build(), true, 0, null);
        mManager.stop();

        assertTrue(mManager.shouldRemoteUiBeVisible(mManager.getPlaybackStatus(), mManager.getIdleReason()));
        assertFalse(mManager.shouldRemoteUiBeVisible(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED));
    }
}
