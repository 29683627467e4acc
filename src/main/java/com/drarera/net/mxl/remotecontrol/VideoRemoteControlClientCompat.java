package com.drarera.net.mxl.remotecontrol;

import android.app.PendingIntent;
import android.support.v7.media.MediaRouter;

/**
 * The remote control client of the video service; it can also be taken off the media router.
 */
public class VideoRemoteControlClientCompat extends AudioRemoteControlClientCompat {

    public VideoRemoteControlClientCompat(PendingIntent pendingIntent) {
        super(pendingIntent);
    }

    public void removeFromMediaRouter(MediaRouter router) {
        router.removeRemoteControlClient(getActualRemoteControlClientObject());
    }
}
