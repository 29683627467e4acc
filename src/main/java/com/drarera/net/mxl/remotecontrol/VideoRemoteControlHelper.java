package com.drarera.net.mxl.remotecontrol;

import android.media.AudioManager;

import java.lang.reflect.Method;

/**
 * Reaches AudioManager's remote control client methods through reflection, so this class loads
 * even where they are absent.
 */
public class VideoRemoteControlHelper {
    private static final String TAG = "AudioRemoteControlHelper";

    private static Method sRegisterRemoteControlClientMethod;
    private static Method sUnregisterRemoteControlClientMethod;
    private static boolean sHasRemoteControlAPIs = false;

    static {
        try {
            // Look up the AudioManager remote control methods via reflection; they may be missing
            // on older platforms.
            Class<AudioManager> c = AudioManager.class;
            ClassLoader classLoader = VideoRemoteControlHelper.class.getClassLoader();
            // If the client class or either method cannot be found, sHasRemoteControlAPIs stays
            // false and both calls below do nothing.
            Class<?> sRemoteControlClientClass = VideoRemoteControlClientCompat.getActualRemoteControlClientClass(classLoader);
            sRegisterRemoteControlClientMethod = c.getMethod("registerRemoteControlClient", sRemoteControlClientClass);
            sUnregisterRemoteControlClientMethod = AudioManager.class.getMethod("unregisterRemoteControlClient",
                    sRemoteControlClientClass);
            // Set only after both methods have been resolved.
            sHasRemoteControlAPIs = true;
        } catch (ClassNotFoundException e) {
            // Do nothing, retro-compatibility is not possible.
        } catch (NoSuchMethodException e) {
            // Do nothing, retro-compatibility is not possible.
        } catch (IllegalArgumentException e) {
            // Do nothing, retro-compatibility is not possible.
        } catch (SecurityException e) {
            // Do nothing, retro-compatibility is not possible.
        }
    }

    public static void registerRemoteControlClient(AudioManager audioManager,
                                                   VideoRemoteControlClientCompat remoteControlClient) {
        // Any invocation failure is ignored, so callers get no signal whether registration took
        // effect.
        if (sHasRemoteControlAPIs) {
            try {
                sRegisterRemoteControlClientMethod.invoke(audioManager, remoteControlClient.getActualRemoteControlClientObject());
            } catch (Exception e) {
                // Do nothing, there is no retro-compatibility with it.
            }
        }
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager,
                                                     VideoRemoteControlClientCompat remoteControlClient) {
        // Same guard and silent failure as registration.
        if (sHasRemoteControlAPIs) {
            try {
                sUnregisterRemoteControlClientMethod.invoke(audioManager, remoteControlClient.getActualRemoteControlClientObject());
            } catch (Exception e) {
                // Do nothing, there is no retro-compatibility with it.
            }
        }
    }
}
