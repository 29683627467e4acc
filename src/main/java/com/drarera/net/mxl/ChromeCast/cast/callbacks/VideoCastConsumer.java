/*
 * Callbacks through which VideoCastManager tells each registered consumer about session, device
 * and remote player changes.
 */
package com.drarera.net.mxl.ChromeCast.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

/**
 * What VideoCastManager tells its consumers about the cast session and the remote media player.
 */
public interface VideoCastConsumer {

    /**
     * Sent when connect starts a new session; sessionId is a fresh random UUID.
     */
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    /**
     * Sent with cause 1 when the connected device's route disappears.
     */
    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onDisconnected();

    void onFailed(int resourceId, int statusCode);

    void onConnectionFailed(ConnectionResult result);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPlayerStatusUpdated();
}
