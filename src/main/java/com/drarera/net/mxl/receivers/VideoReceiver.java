/*
 * The down event of a press is read through AudioReceiver.pressedKeyCode, so each press acts once,
 * and only two kinds of key are forwarded to VideoService as explicit intents; next, previous,
 * play and pause start nothing here.
 */
package com.drarera.net.mxl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.drarera.net.mxl.service.VideoService;

/**
 * Turns media button presses into VideoService commands: play-pause toggles, stop exits.
 */
public class VideoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // A headset hook press toggles playback just as play-pause does.
            switch (AudioReceiver.pressedKeyCode(intent)) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    startService(context, VideoService.ACTION_TOGGLE_PLAYBACK);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    startService(context, VideoService.ACTION_STOP_XL);
                    break;
            }
        }
    }

    private void startService(Context context, String action) {
        context.startService(new Intent(action).setClass(context, VideoService.class));
    }
}
