/*
 * Checks that AudioRemoteControlClientCompat passes metadata and play state through to the
 * platform RemoteControlClient it wraps. The platform client's private fields are read by
 * reflection to see what actually arrived.
 */
package com.drarera.net.mxl.remotecontrol;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioRemoteControlClientCompatTest {

    @Test
    public void metadataPutBeforeTheNextApplyAndThePlayStateReachThePlatformClient() {
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast PendingIntent for media buttons states its mutability, which newer Android
        // versions require.
        AudioRemoteControlClientCompat client = new AudioRemoteControlClientCompat(PendingIntent.getBroadcast(
                context, 0, new Intent(Intent.ACTION_MEDIA_BUTTON), PendingIntent.FLAG_IMMUTABLE));

        // As the services do: the metadata is put in one call and applied by sendNotification.
        client.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "Morning Show")
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 5000);
        // true is passed again here, yet the title and duration put through the earlier editor are
        // still expected to reach the platform client.
        client.editMetadata(true).apply();
        client.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        RemoteControlClient platformClient = client.getActualRemoteControlClientObject();
        Bundle metadata = ReflectionHelpers.getField(platformClient, "mMetadata");
        // The platform bundle keys each entry by the metadata key's number written as a string.
        assertEquals("Morning Show", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
        assertEquals(5000, metadata.getLong(String.valueOf(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(platformClient, "mPlaybackState"));
    }
}
