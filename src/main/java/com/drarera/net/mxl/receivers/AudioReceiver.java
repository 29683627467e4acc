/*
 * Each broadcast is matched by its action. A media button intent is narrowed by pressedKeyCode to
 * the key code of its down event, then mapped to one AudioService action. Every command goes out
 * as an explicit startService intent carrying only that action string. Intents with other actions,
 * and keys with no case, start nothing.
 */
package com.drarera.net.mxl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.drarera.net.mxl.service.AudioService;

/**
 * Turns media button presses, and headphones being unplugged, into AudioService commands.
 */
public class AudioReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Sent when audio output is about to leave the headphones for the speaker; it is passed on
        // as its own action rather than as a pause.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            startService(context, AudioService.ACTION_AUDIO_BECOMING_NOISY);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            switch (pressedKeyCode(intent)) {
                // The headset's single button acts as play-pause.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    startService(context, AudioService.ACTION_TOGGLE_PLAYBACK);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    startService(context, AudioService.ACTION_PLAY);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    startService(context, AudioService.ACTION_PAUSE);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    startService(context, AudioService.ACTION_STOP_XL);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    startService(context, AudioService.ACTION_SKIP);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    startService(context, AudioService.ACTION_REWIND);
                    break;
            }
        }
    }

    /**
     * The key code of a media button going down. Each press also sends an up event, which gives
     * KEYCODE_UNKNOWN, so a press acts once.
     */
    static int pressedKeyCode(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A missing key event also gives KEYCODE_UNKNOWN, which no case in either receiver
        // matches.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return KeyEvent.KEYCODE_UNKNOWN;
        }
        return keyEvent.getKeyCode();
    }

    /**
     * The explicit class delivers the intent to AudioService alone; the action string is all that
     * picks the command.
     */
    private void startService(Context context, String action) {
        context.startService(new Intent(action).setClass(context, AudioService.class));
    }
}
