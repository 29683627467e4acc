/*
 * Subclasses are registered through VideoCastManager.addVideoCastConsumer, and a consumer may add
 * or remove itself from inside any of these callbacks.
 */
package com.drarera.net.mxl.ChromeCast.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

/**
 * A VideoCastConsumer that ignores every callback, so subclasses override only those they need.
 */
public class VideoCastConsumerImpl implements VideoCastConsumer {

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
    }

    /**
     * The manager passes cause 1 here when the session's route is removed; the session id is kept
     * so a later connect reports recovery.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectivityRecovered() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
    }

    /**
     * Receives a NETWORK_ERROR result when the chosen route left before it could be selected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
    }
}
