package com.drarera.net.mxl.remotecontrol;

import android.annotation.TargetApi;
import android.media.AudioManager;

/**
 * Registers the audio service's remote control client with AudioManager. Callers reach it only
 * from API 14, where these methods exist.
 */
@TargetApi(14)
public class AudioRemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager,
                                                   AudioRemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager,
                                                     AudioRemoteControlClientCompat remoteControlClient) {
        audioManager.unregisterRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
    }
}
