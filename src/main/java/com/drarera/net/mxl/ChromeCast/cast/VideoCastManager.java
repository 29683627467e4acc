package com.drarera.net.mxl.ChromeCast.cast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.media.MediaRouter;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;

import com.drarera.net.mxl.ChromeCast.cast.callbacks.VideoCastConsumer;
import com.drarera.net.mxl.ChromeCast.cast.exceptions.NoConnectionException;
import com.drarera.net.mxl.ChromeCast.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;

import org.json.JSONObject;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Casts to the Chromecast devices found by the MediaRouter: the route button, the session with the
 * chosen device, its remote media player, its volume and data messages on the app's namespace.
 * The chosen route is remembered until the user disconnects, so a session that loses its device
 * (or the app's process) is taken up again when the device is back.
 */
public class VideoCastManager {

    private static final String PREF_ROUTE_ID = "cast_route_id";
    private static final int UI_VISIBILITY_DELAY_MS = 300;
    private static final int WHAT_UI_VISIBLE = 0;
    private static final int WHAT_UI_HIDDEN = 1;
    private static final int CAUSE_DEVICE_LOST = 1;
    private static VideoCastManager sInstance;

    /**
     * Copy-on-write lets a consumer add or remove itself during a callback loop, and repeat adds
     * of the same consumer are ignored.
     */
    private final Set<VideoCastConsumer> mVideoCastConsumers = new CopyOnWriteArraySet<>();
    private final String mApplicationId;
    private final String mDataNamespace;
    private final SharedPreferences mPreferences;
    private final MediaRouter mMediaRouter;
    private final Handler mUiVisibilityHandler;
    private double mVolumeStep = 0.05;
    private MenuItem mRouteMenuItem;
    private boolean mUiVisible;
    private int mVisibilityCounter;

    // The remembered route; the device of the session while it is reachable; the session itself.
    private String mRouteId;
    private RemoteMediaPlayer mRemoteMediaPlayer;
    private String mSessionId;
    private String mDeviceName;

    /**
     * Returns the singleton; later calls return the first instance and ignore their arguments.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(context, applicationId, dataNamespace);
        }
        return sInstance;
    }

    /**
     * Returns the singleton; throws if it was not initialized.
     */
    public static VideoCastManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        }
        return sInstance;
    }

    private VideoCastManager(Context context, String applicationId, String dataNamespace) {
        mApplicationId = applicationId;
        mDataNamespace = dataNamespace;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mMediaRouter = MediaRouter.getInstance(context);
        // Binds to the calling thread's Looper, normally the main thread's.
        mUiVisibilityHandler = new Handler(new UpdateUiVisibilityHandlerCallback());
        mRouteId = mPreferences.getString(PREF_ROUTE_ID, null);
        updateDiscovery();
    }

    public VideoCastManager setVolumeStep(double step) {
        mVolumeStep = step;
        return this;
    }

    public VideoCastManager enableFeatures(int featureFlags) {
        return this;
    }

    /*
     * Route button
     */

    /**
     * The item is shown while a route is available. A click lists the routes; choosing one
     * connects to it, and choosing the connected one again disconnects, as the AllShare item does.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuItemResId) {
        mRouteMenuItem = menu.findItem(menuItemResId);
        final Context context = ((MenuBuilder) menu).getContext();
        mRouteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showRouteChooser(context, item.getTitle());
                return true;
            }
        });
        updateRouteMenuItem();
        return mRouteMenuItem;
    }

    private void showRouteChooser(Context context, CharSequence title) {
        final List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
        String[] names = new String[routes.size()];
        int connected = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.get(i).getName();
            if (isConnected() && routes.get(i).getId().equals(mRouteId)) {
                connected = i;
            }
        }
        final int selected = connected;
        new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == selected) {
                    disconnect();
                } else {
                    selectRoute(routes.get(which));
                }
            }
        }).show();
    }

    private void updateRouteMenuItem() {
        if (mRouteMenuItem != null) {
            mRouteMenuItem.setVisible(!mMediaRouter.getRoutes().isEmpty());
        }
    }

    /**
     * Routes are followed while a screen with the route button is visible, and while a route is
     * remembered, so the session hears of its device going and coming back.
     */
    private void updateDiscovery() {
        if (mUiVisible || mRouteId != null) {
            mMediaRouter.addCallback(mMediaRouterCallback);
        } else {
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
    }

    private final MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            updateRouteMenuItem();
            for (VideoCastConsumer consumer : mVideoCastConsumers) {
                consumer.onCastDeviceDetected(route);
            }
            if (!isConnected() && route.getId().equals(mRouteId)) {
                connect(route);
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            updateRouteMenuItem();
            if (isConnected() && route.getId().equals(mRouteId)) {
                mRemoteMediaPlayer.setListener(null);
                mRemoteMediaPlayer = null;
                for (VideoCastConsumer consumer : mVideoCastConsumers) {
                    consumer.onConnectionSuspended(CAUSE_DEVICE_LOST);
                }
            }
        }
    };

    /*
     * Session
     */

    private void selectRoute(MediaRouter.RouteInfo route) {
        if (!mMediaRouter.getRoutes().contains(route)) {
            // The device left while the chooser was open.
            for (VideoCastConsumer consumer : mVideoCastConsumers) {
                consumer.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
            }
            return;
        }
        disconnect();
        mRouteId = route.getId();
        mPreferences.edit().putString(PREF_ROUTE_ID, mRouteId).apply();
        updateDiscovery();
        connect(route);
    }

    /**
     * Launches the receiver application on the route's device, or joins it when it still runs. A
     * session that only lost its device recovers; otherwise a new one starts.
     */
    private void connect(MediaRouter.RouteInfo route) {
        mRemoteMediaPlayer = route.getRemoteMediaPlayer();
        mDeviceName = route.getName();
        boolean wasLaunched = mRemoteMediaPlayer.launchApplication(mApplicationId);
        mRemoteMediaPlayer.setListener(mRemoteMediaPlayerListener);
        if (mSessionId != null) {
            for (VideoCastConsumer consumer : mVideoCastConsumers) {
                consumer.onConnectivityRecovered();
            }
        } else {
            mSessionId = UUID.randomUUID().toString();
            for (VideoCastConsumer consumer : mVideoCastConsumers) {
                consumer.onApplicationConnected(mRemoteMediaPlayer.getApplicationMetadata(), mSessionId, wasLaunched);
            }
        }
    }

    /**
     * Connects to the remembered route when it is available and there is no session yet.
     */
    public void reconnectSessionIfPossible() {
        if (isConnected() || mRouteId == null) {
            return;
        }
        for (MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
            if (route.getId().equals(mRouteId)) {
                connect(route);
                return;
            }
        }
    }

    /**
     * Ends the session and its receiver application, so playback can go back to this device, and
     * forgets the route.
     */
    public void disconnect() {
        if (mRouteId == null) {
            return;
        }
        endSession();
        for (VideoCastConsumer consumer : mVideoCastConsumers) {
            consumer.onDisconnected();
        }
    }

    /**
     * Stops the receiver application on the device, which ends the session.
     */
    public void stopApplication() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        endSession();
        for (VideoCastConsumer consumer : mVideoCastConsumers) {
            consumer.onApplicationDisconnected(0);
        }
    }

    private void endSession() {
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.setListener(null);
            mRemoteMediaPlayer.stopApplication();
            mRemoteMediaPlayer = null;
        }
        mSessionId = null;
        mDeviceName = null;
        mRouteId = null;
        mPreferences.edit().remove(PREF_ROUTE_ID).apply();
        updateDiscovery();
    }

    public boolean isConnected() {
        return mRemoteMediaPlayer != null;
    }

    /**
     * True while a remembered route waits for its device.
     */
    public boolean isConnecting() {
        return mRouteId != null && mRemoteMediaPlayer == null;
    }

    private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (isConnecting()) {
            throw new TransientNetworkDisconnectionException();
        }
        if (!isConnected()) {
            throw new NoConnectionException();
        }
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public final synchronized void addVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null) {
            mVideoCastConsumers.add(consumer);
        }
    }

    public final synchronized void removeVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null) {
            mVideoCastConsumers.remove(consumer);
        }
    }

    /*
     * Remote media player
     */

    private final RemoteMediaPlayer.Listener mRemoteMediaPlayerListener = new RemoteMediaPlayer.Listener() {
        @Override
        public void onStatusUpdated() {
            for (VideoCastConsumer consumer : mVideoCastConsumers) {
                consumer.onRemoteMediaPlayerStatusUpdated();
            }
        }

        @Override
        public void onMetadataUpdated() {
            onRemoteMediaPlayerMetadataUpdated();
        }
    };

    public void onRemoteMediaPlayerMetadataUpdated() {
        for (VideoCastConsumer consumer : mVideoCastConsumers) {
            consumer.onRemoteMediaPlayerMetadataUpdated();
        }
    }

    public final RemoteMediaPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    /**
     * MediaStatus.PLAYER_STATE_*; unknown without a session.
     */
    public int getPlaybackStatus() {
        return mRemoteMediaPlayer != null ? mRemoteMediaPlayer.getMediaStatus().getPlayerState() : MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    public int getIdleReason() {
        return mRemoteMediaPlayer != null ? mRemoteMediaPlayer.getMediaStatus().getIdleReason() : 0;
    }

    /**
     * The customData of a load is not used: the app sends its custom data inside the MediaInfo.
     */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position, JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mRemoteMediaPlayer.load(media, autoPlay, position);
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mRemoteMediaPlayer.getMediaInfo();
    }

    /**
     * Buffering counts as playing.
     */
    public boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        int state = getPlaybackStatus();
        return state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public boolean isRemoteMediaPaused() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return getPlaybackStatus() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
        return isRemoteMediaPaused() || isRemoteMediaPlaying();
    }

    public boolean isRemoteStreamLive() throws TransientNetworkDisconnectionException, NoConnectionException {
        MediaInfo media = getRemoteMediaInformation();
        return media != null && media.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    /**
     * The remote UI (notification, lock screen) stays while media plays, pauses or buffers, and
     * when a live stream was stopped, so it can be started again from there.
     */
    public boolean shouldRemoteUiBeVisible(int state, int idleReason) throws TransientNetworkDisconnectionException, NoConnectionException {
        switch (state) {
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_PAUSED:
            case MediaStatus.PLAYER_STATE_BUFFERING:
                return true;
            case MediaStatus.PLAYER_STATE_IDLE:
                return isRemoteStreamLive() && idleReason == MediaStatus.IDLE_REASON_CANCELED;
            default:
                return false;
        }
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mRemoteMediaPlayer.getApproximateStreamPosition();
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        MediaInfo media = getRemoteMediaInformation();
        return media != null ? media.getStreamDuration() : 0;
    }

    public void play() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mRemoteMediaPlayer.play();
    }

    public void pause() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mRemoteMediaPlayer.pause();
    }

    public void stop() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mRemoteMediaPlayer.stop();
    }

    public void togglePlayback() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (isRemoteMediaPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mRemoteMediaPlayer.seek(position);
    }

    public double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mRemoteMediaPlayer.getMediaStatus().getStreamVolume();
    }

    /**
     * The device's volume moves in the volume step: the value given is rounded to a multiple of
     * it.
     */
    public void setVolume(double volume) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mRemoteMediaPlayer.setStreamVolume(Math.round(volume / mVolumeStep) * mVolumeStep);
    }

    /**
     * Sends a JSON message to the receiver application on the app's namespace.
     */
    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mRemoteMediaPlayer.sendMessage(mDataNamespace, message);
    }

    /*
     * UI counter
     */

    /**
     * Calls must be paired with decrementUiCounter. The opposite pending message is cancelled and
     * the new state is applied after 300 ms, so a hide then show within that window never
     * delivers the hide.
     */
    public final synchronized void incrementUiCounter() {
        mVisibilityCounter++;
        if (!mUiVisible) {
            mUiVisible = true;
            mUiVisibilityHandler.removeMessages(WHAT_UI_HIDDEN);
            mUiVisibilityHandler.sendEmptyMessageDelayed(WHAT_UI_VISIBLE, UI_VISIBILITY_DELAY_MS);
        }
    }

    public final synchronized void decrementUiCounter() {
        // Some screens decrement without having incremented; the count stays at 0 at the least.
        if (mVisibilityCounter > 0) {
            mVisibilityCounter--;
        }
        if (mVisibilityCounter == 0 && mUiVisible) {
            mUiVisible = false;
            mUiVisibilityHandler.removeMessages(WHAT_UI_VISIBLE);
            mUiVisibilityHandler.sendEmptyMessageDelayed(WHAT_UI_HIDDEN, UI_VISIBILITY_DELAY_MS);
        }
    }

    private class UpdateUiVisibilityHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            updateDiscovery();
            if (msg.what == WHAT_UI_VISIBLE) {
                updateRouteMenuItem();
            }
            return true;
        }
    }
}
