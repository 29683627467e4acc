package com.drarera.net.mxl.remotecontrol;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Wraps the platform's remote control client, which feeds the lock screen and remote controls
 * on API 14 to 20. An edit stays open until apply(), and editMetadata hands back the open one, so
 * the values put by one caller are published by the next editMetadata(..).apply().
 */
@TargetApi(14)
public class AudioRemoteControlClientCompat {
    private RemoteControlClient mActualRemoteControlClient;
    private MetadataEditorCompat mMetadataEditor;

    public AudioRemoteControlClientCompat(PendingIntent pendingIntent) {
        mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
    }

    public static Class<?> getActualRemoteControlClientClass(ClassLoader classLoader)
            throws ClassNotFoundException {
        return Class.forName("android.media.RemoteControlClient", false, classLoader);
    }

    public RemoteControlClient getActualRemoteControlClientObject() {
        return mActualRemoteControlClient;
    }

    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        // startEmpty applies only when a new edit is opened.
        if (mMetadataEditor == null) {
            mMetadataEditor = new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
        }
        return mMetadataEditor;
    }

    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    public class MetadataEditorCompat {
        private RemoteControlClient.MetadataEditor mActualMetadataEditor;

        private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            mActualMetadataEditor = actualMetadataEditor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            mActualMetadataEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            mActualMetadataEditor.putLong(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mActualMetadataEditor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            mActualMetadataEditor.apply();
            // The next editMetadata opens a new edit.
            mMetadataEditor = null;
        }
    }
}
