/*
 * Checks that the audio, video and push receivers turn incoming broadcasts into service starts
 * with the right action or extras. Each test calls onReceive directly. The shadow application
 * records started services in order, and nextStartedService takes the next one and checks which
 * class it targets.
 */
package com.drarera.net.mxl.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.drarera.net.mxl.service.AudioService;
import com.drarera.net.mxl.service.GcmService;
import com.drarera.net.mxl.service.VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wraps a key event with the given action and key code in a media-button intent, in the form
     * the system delivers.
     */
    private static Intent mediaButton(int action, int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    /**
     * Takes the next recorded service start and fails unless it targets the given service class.
     */
    private Intent nextStartedService(Class<?> service) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void audioMediaButtonsBecomeServiceActionsOncePerPress() {
        AudioReceiver receiver = new AudioReceiver();
        receiver.onReceive(app, mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        receiver.onReceive(app, mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        receiver.onReceive(app, mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        receiver.onReceive(app, mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));

        // Four events give three starts: the headset hook's down toggles playback, next skips and
        // stop stops, while the hook's up starts nothing.
        assertEquals(AudioService.ACTION_TOGGLE_PLAYBACK, nextStartedService(AudioService.class).getAction());
        assertEquals(AudioService.ACTION_SKIP, nextStartedService(AudioService.class).getAction());
        assertEquals(AudioService.ACTION_STOP_XL, nextStartedService(AudioService.class).getAction());
        // Null shows that no fourth start was recorded, so the key-up was ignored.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unpluggedHeadphonesPauseTheAudio() {
        new AudioReceiver().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        assertEquals(AudioService.ACTION_AUDIO_BECOMING_NOISY, nextStartedService(AudioService.class).getAction());
    }

    @Test
    public void videoPlayPauseButtonTogglesTheVideoService() {
        new VideoReceiver().onReceive(app, mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));

        assertEquals(VideoService.ACTION_TOGGLE_PLAYBACK, nextStartedService(VideoService.class).getAction());
    }

    @Test
    public void pushMessageIsHandedToGcmServiceWithItsExtras() {
        // The extras are expected to reach the started service unchanged.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("notification_type_id", "2").putExtra("territory", "all_tt");
        new GoogleCloudMessageReceiver().onReceive(app, push);

        Intent started = nextStartedService(GcmService.class);
        assertEquals("2", started.getStringExtra("notification_type_id"));
        assertEquals("all_tt", started.getStringExtra("territory"));
    }
}
