/*
 * Keeps an ongoing notification and lock-screen media controls in step with a remote video player,
 * which is either the session behind VideoCastManager or the player behind
 * AllShareVideoCastManager. It also sends incoming phone calls over the Cast connection as JSON
 * data messages. Started intents choose the active device and whether the notification should
 * show. Status callbacks from both managers go through one deduplicating handler, which sets
 * mIsPlaying and calls setMetaData; setMetaData fills the shared mMetadata and the platform
 * metadata, then either posts the notification directly or loads artwork first, so
 * sendNotification and build run after the metadata is in place. On Lollipop and later a
 * MediaSession carries the metadata; on older releases a RemoteViews layout and a remote control
 * client do.
 */
package com.drarera.net.mxl.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.media.MediaRouter;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.ConnectionResult;
import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.ChromeCast.cast.callbacks.VideoCastConsumerImpl;
import com.drarera.net.mxl.ChromeCast.cast.exceptions.NoConnectionException;
import com.drarera.net.mxl.ChromeCast.cast.exceptions.TransientNetworkDisconnectionException;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.cache.FileCache;
import com.drarera.net.mxl.cache.MemoryCache;
import com.drarera.net.mxl.helper.MediaButtonHelper;
import com.drarera.net.mxl.media.MediaDevice;
import com.drarera.net.mxl.media.Metadata;
import com.drarera.net.mxl.media.cast.AllShareVideoCastConsumerImpl;
import com.drarera.net.mxl.media.cast.AllShareVideoCastManager;
import com.drarera.net.mxl.receivers.VideoReceiver;
import com.drarera.net.mxl.remotecontrol.VideoRemoteControlClientCompat;
import com.drarera.net.mxl.remotecontrol.VideoRemoteControlHelper;
import com.drarera.net.mxl.utils.BitmapUtils;
import com.drarera.net.mxl.utils.Convert;
import com.drarera.net.mxl.utils.http.FetchBitmapTask;
import com.samsung.android.sdk.mediacontrol.SmcAvPlayer;
import com.samsung.android.sdk.mediacontrol.SmcDevice;
import com.samsung.android.sdk.mediacontrol.SmcDeviceFinder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class VideoService extends Service {

    private static final String TAG = VideoService.class.getName();

    /**
     * One id is used by both notify and cancel, so each build replaces the same notification and
     * removeNotification clears it.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Actions handled in onStartCommand; the toggle and stop actions are also the targets of the
     * notification buttons, sent back to this service through PendingIntent.getService.
     */
    public static final String ACTION_VISIBILITY = "com.drarera.net.mxl.action.NOTIFICATION_VISIBILITY_VIDEO";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.drarera.net.mxl.action.TOGGLE_PLAYBACK_VIDEO";
    public static final String ACTION_STOP_XL = "com.drarera.net.mxl.action.STOP_XL_VIDEO";
    /**
     * Extras read from ACTION_VISIBILITY intents: a boolean for whether the app screen is visible,
     * and the int value of a MediaDevice that becomes mCurrentDevice.
     */
    public static final String SCREEN_VISIBILITY = "visible";
    public static final String CURRENT_DEVICE = "device";

    private VideoCastManager mCastManager;
    private AllShareVideoCastManager mAllShareCastManager;
    private Bitmap mArtwork;
    private Bitmap mPlaceHolderArtwork;
    /**
     * API-level checks taken once per instance. They choose between the MediaSession path
     * (Lollipop and later) and the remote control client path (ICS up to Lollipop), and, for
     * JELLY_BEAN, whether the AllShare manager is created at all.
     */
    private boolean mIsIcsOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    private boolean mIsJellyBeanOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    private boolean mIsLollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Last known playing flag, set by the status handlers before setMetaData so build and the
     * lock-screen controls show the matching button and state.
     */
    private boolean mIsPlaying;
    private boolean mVisible;
    /**
     * Last status passed to onRemoteMediaPlayerStatusUpdated; -1 lets the first real status
     * through. One field serves both device kinds.
     */
    private int mOldStatus = -1;
    /**
     * Selects which manager receives status handling, metadata lookups and toggles; only
     * ACTION_VISIBILITY intents change it.
     */
    private int mCurrentDevice = 0;
    private Context mContext;
    private FetchBitmapTask mBitmapDecoderTask;
    private FileCache mFileCache;
    private MemoryCache mMemoryCache;
    private ComponentName mMediaButtonReceiverComponent;
    private MediaInfo mMediaInfo;
    private MediaRouter mMediaRouter;
    private MediaSession mMediaSession;
    /**
     * Title, device name, duration and artwork shared by setMetaData, updateLockScreenMetadata and
     * build.
     */
    private Metadata mMetadata;
    private MediaMetadata.Builder mMetadataBuilder;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private RemoteViews mRemoteViews;
    private TelephonyManager mTelephonyManager;
    /**
     * Flat queue of call entries written in pairs, formatted number first and call state second.
     * dispatchIncomingCall fills it and GetContact drains it, both under the list's own lock.
     */
    private ArrayList<String> mCallData;
    private VideoRemoteControlClientCompat mRemoteControlClientCompat;
    private AudioManager mAudioManager;
    private XLDevice mDevice;
    
    @SuppressLint("InlinedApi")
    @Override
    public void onCreate() {
        // Builds everything the later callbacks use. The API-level branch decides whether
        // mMediaSession or mRemoteViews and mMediaButtonReceiverComponent exist; build picks the
        // same branch from the SDK level, so the matching objects are present while the service is
        // alive.
        super.onCreate();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mArtwork = BitmapFactory.decodeResource(getResources(), R.drawable.album_art_placeholder);
        mCallData = new ArrayList<String>();
        mContext = this;
        // VideoCastManager is obtained as a shared instance, and the consumer added to it below is
        // removed again in onDestroy.
        mCastManager = VideoCastManager.getInstance();
        mDevice = new XLDevice(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mMediaRouter = MediaRouter.getInstance(mContext);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mFileCache = new FileCache(mContext);
        mMemoryCache = new MemoryCache();
        mMetadata = new Metadata();

        if (mIsLollipopOrAbove) {
            mMetadataBuilder = new MediaMetadata.Builder();
            mMediaSession = new MediaSession(this, "DrareRaMediaSession");
            mMediaSession.setActive(true);
        } else {
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
            mMediaButtonReceiverComponent = new ComponentName(mContext, VideoReceiver.class);
        }

        if (mTelephonyManager != null) {
            // The listener is a field, so the same object registered here is unregistered with
            // LISTEN_NONE in onDestroy.
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // A reconnect is attempted only when the manager is neither connected nor connecting, so
        // an existing or pending session is left alone.
        if (!mCastManager.isConnected() && !mCastManager.isConnecting()) {
            mCastManager.reconnectSessionIfPossible();
        }

        mCastManager.addVideoCastConsumer(mConsumer);
        // Below JELLY_BEAN mAllShareCastManager stays null, and each later use of it checks for
        // null, so the smart-TV paths do nothing there.
        if (mIsJellyBeanOrAbove) {
            mAllShareCastManager = AllShareVideoCastManager.getInstance();
            mAllShareCastManager.addAllShareVideoCastConsumer(mAllShareCastConsumer);
        }

        // setMetaData puts this placeholder into every metadata set before a real image arrives;
        // mArtwork is only the fallback large icon in build when mMetadata is null.
        mPlaceHolderArtwork = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as on a sticky restart, changes nothing.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
                togglePlayback();
            } else if (ACTION_STOP_XL.equals(action)) {
                stopApplication();
            } else if (ACTION_VISIBILITY.equals(action)) {
                mVisible = intent.getBooleanExtra(SCREEN_VISIBILITY, false);
                mCurrentDevice = intent.getIntExtra(CURRENT_DEVICE, 0);

                // With the screen hidden, the service pulls the current media info from the
                // selected manager and calls setMetaData itself before forwarding a status update.
                // The direct call matters because the forwarded update is dropped when the status
                // equals mOldStatus, which would otherwise leave no notification. A visible screen
                // removes the notification instead.
                if (!mVisible) {
                    if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST.getValue()) {
                        if (mCastManager != null) {
                            // Any exception from the Cast manager calls, including a lost
                            // connection, is swallowed and leaves the notification as it was.
                            try {
                                mMediaInfo = mCastManager.getRemoteMediaInformation();
                                setMetaData();

                                if (mConsumer != null) {
                                    mConsumer.onRemoteMediaPlayerStatusUpdated();
                                }
                            } catch (Exception e) {}
                        }
                    } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV.getValue()) {
                        if (mAllShareCastManager != null) {
                            mMediaInfo = mAllShareCastManager.getMediaInformation();
                            setMetaData();

                            if (mAllShareCastConsumer != null) {
                                // The previous state is passed as 0; the shared handler uses only
                                // the current state.
                                mAllShareCastConsumer.onAllShareRemoteMediaPlayerStatusUpdated(mAllShareCastManager.getRemoteMediaPlayer(),
                                        mAllShareCastManager.getRemoteMediaPlayerState(), 0);
                            }
                        }
                    }
                } else {
                    removeNotification();
                }
            }
        }

        // START_STICKY lets the system recreate the service after it is killed, with a null
        // intent, which the check above ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Order matters. removeRemoteControlClient dereferences mAudioManager and
        // mMediaButtonReceiverComponent, so it must run before cleanUp nulls them. The consumers
        // are removed so the managers stop calling into this instance.
        if (mBitmapDecoderTask != null) {
            mBitmapDecoderTask.cancel(false);
        }

        if (mTelephonyManager != null) {
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        removeNotification();
        removeRemoteControlClient();

        if (mCastManager != null && mConsumer != null) {
            mCastManager.removeVideoCastConsumer(mConsumer);
        }

        if (mAllShareCastManager != null && mAllShareCastConsumer != null) {
            mAllShareCastManager.removeAllShareVideoCastConsumer(mAllShareCastConsumer);
        }

        cleanUp();
    }

    /*
     * Builds and posts the ongoing playback notification.
     */
    private RemoteViews build(boolean playing) {
        
        // The playing flag picks both the action button and the subtitle. True gives the stop
        // icon, the label "Stop" and the "playing" string with the device name held as album name;
        // false gives the play icon, "Play" and the "paused" string. Title and large icon come
        // from mMetadata, and fall back to the fixed title and mArtwork only when mMetadata is
        // null.
        Bundle extras = new Bundle();
        Intent contentIntent;
        Intent playIntent;
        Intent stopIntent;
        PendingIntent pendingIntent;
        PendingIntent playPIntent;
        PendingIntent stopPIntent;
        
        Bitmap largeIcon = mArtwork;
        NotificationCompat.Builder cBuilder;
        Notification.Builder pBuilder;
        String title = "Multi XL TV";
        String subtitle;
        String action = "Play";
        int icon = R.drawable.ic_av_play_sm_dark;

        // Tapping opens MainActionBarActivity with pager_id 5 in its extras. FLAG_UPDATE_CURRENT
        // on request code 0 replaces the extras of an earlier matching PendingIntent, and
        // SINGLE_TOP reuses an instance already on top instead of stacking another.
        contentIntent = new Intent(mContext, MainActionBarActivity.class);
        extras.putInt("pager_id", 5);
        
        if (mMetadata != null) {
            title = mMetadata.getTitle();
            largeIcon = mMetadata.getArtwork();

            if (playing) {
                icon = R.drawable.ic_av_stop_sm_dark;
                action = "Stop";
                subtitle = getString(R.string.string_media_device_playing, mMetadata.getAlbumName());
            } else {
                subtitle = getString(R.string.string_media_device_paused, mMetadata.getAlbumName());
            }
        } else {
            if (playing) {
                subtitle = getString(R.string.string_media_playing);
            } else {
                subtitle = getString(R.string.string_media_paused);
            }
        }

        // Clicking on the Notification will bring you back to the process.
        contentIntent.putExtras(extras);

        contentIntent.setAction(Intent.ACTION_MAIN);
        contentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        pendingIntent = PendingIntent.getActivity(mContext, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both service PendingIntents use request code 0 but differ by action, so the system
            // keeps them as two separate intents rather than one overwriting the other.
            playIntent = new Intent(ACTION_TOGGLE_PLAYBACK);
            playIntent.setPackage(getPackageName());
            playPIntent = PendingIntent.getService(this, 0, playIntent, 0);
            stopIntent = new Intent(ACTION_STOP_XL);
            stopIntent.setPackage(getPackageName());
            stopPIntent = PendingIntent.getService(this, 0, stopIntent, 0);

            pBuilder = new Notification.Builder(mContext);

            // The compact view shows action indexes 0 and 1, which are the toggle and Exit actions
            // added below in that order. The MediaStyle links the notification to mMediaSession,
            // which onCreate creates on Lollipop and later.
            pBuilder.setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(subtitle)
                    .setColor(Color.argb(255, 1, 114, 159))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(largeIcon)
                    .setTicker(title)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(new Notification.MediaStyle()
                    .setShowActionsInCompactView(0,1)
                    .setMediaSession(mMediaSession.getSessionToken()))
                    .addAction(icon, action, playPIntent)
                    .addAction(R.drawable.ic_av_close_sm_dark, "Exit", stopPIntent);

            mNotification = pBuilder.build();
        } else {
            // Click intents are attached to the custom layout only on ICS and later; below that
            // the layout shows, but its buttons send nothing.
            if (mIsIcsOrAbove) {
                addPendingIntents(mRemoteViews);
            }

            mRemoteViews.setImageViewBitmap(R.id.icon_view, largeIcon);
            mRemoteViews.setTextViewText(R.id.title_view, title);
            mRemoteViews.setTextViewText(R.id.subtitle_view, subtitle);
            mRemoteViews.setImageViewResource(R.id.play_pause, icon);

            cBuilder = new NotificationCompat.Builder(mContext);
            cBuilder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(largeIcon)
                    .setTicker(title)
                    .setContent(mRemoteViews)
                    .setAutoCancel(false)
                    .setOngoing(true);

            mNotification = cBuilder.build();
            mNotification.contentView = mRemoteViews;
        }

        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }

        // Returns the pre-Lollipop layout; on Lollipop and later mRemoteViews is never created, so
        // the result is null there. sendNotification, the only caller, ignores it.
        return mRemoteViews;
    }

    /*
     * Sets the pending intents for each of the widgets for the notifications
     */
    private void addPendingIntents(RemoteViews rv) {
        // Builds the same two service PendingIntents as the Lollipop branch of build and binds
        // them to the play_pause and removeView buttons; matching intents with request code 0
        // resolve to the same pending intents on every call.
        Intent playIntent = new Intent(ACTION_TOGGLE_PLAYBACK);
        playIntent.setPackage(getPackageName());
        PendingIntent playPIntent = PendingIntent.getService(this, 0, playIntent, 0);
        Intent stopIntent = new Intent(ACTION_STOP_XL);
        stopIntent.setPackage(getPackageName());
        PendingIntent stopPIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        rv.setOnClickPendingIntent(R.id.play_pause, playPIntent);
        rv.setOnClickPendingIntent(R.id.removeView, stopPIntent);
    }

    private void cleanUp() {

        // Drops references after onDestroy has unregistered everything; only the MediaSession
        // needs an explicit release. Once mCallData and mCastManager are null, a GetContact task
        // that is still running finds no queue and sends nothing.
        mCallData = null;
        mAudioManager = null;
        mArtwork = null;
        mMediaButtonReceiverComponent = null;
        mContext = null;
        mBitmapDecoderTask = null;
        mMediaRouter = null;
        if (mMediaSession != null) {
            mMediaSession.release();
        }
        mMediaSession = null;
        mNotificationManager = null;
        mNotification = null;
        mRemoteControlClientCompat = null;
        mRemoteViews = null;
        mTelephonyManager = null;
        mCastManager = null;
        mConsumer = null;
        mDevice = null;
    }

    @SuppressLint("InlinedApi")
    private void dispatchIncomingCall(int state, String message) {

        SharedPreferences coloSettings;
        JSONObject dataMessage;

        // Runs for every call state change while the incoming_call preference is on, which is the
        // default. A number that formats is queued with its state and looked up in contacts by
        // GetContact off the main thread. When no formatted number comes back, including when
        // mDevice is null on Lollipop, an unknown private-caller message with the placeholder
        // photo is sent here at once, but only while Cast is connected.
        coloSettings = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean showIncoming = coloSettings.getBoolean("incoming_call", true);

        // A null number ends handling; nothing is sent for that state change.
        if (showIncoming && message != null) {

            String phoneNumber = null;

            if (mIsLollipopOrAbove) {
                if (mDevice != null) {
                    phoneNumber = PhoneNumberUtils.formatNumber(message, mDevice.getLocaleISOCountry());
                }
            } else {
                phoneNumber = PhoneNumberUtils.formatNumber(message);
            }

            if (phoneNumber != null) {
                // Both entries are added under the list's lock, so GetContact's copy-and-clear
                // sees the pair whole or not at all.
                synchronized (mCallData) {
                    mCallData.add(phoneNumber);
                    mCallData.add(Integer.toString(state));
                }

                try {
                    new GetContact().execute();
                } catch (Exception e) {}

            } else {
                String caller = getString(R.string.string_phone_caller_unknown);
                String callerId = getString(R.string.string_phone_id_private);
                String callerPhoto =  Convert.BitMapToString(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));

                try {
                    // The empty type and state keys are overwritten at once. Type is 0 in both
                    // this and the GetContact message. State here is the integer call state, while
                    // GetContact sends the queued string form.
                    dataMessage = new JSONObject("{\"type\":\"\",\"state\":\"\"}");
                    dataMessage.put("type", 0);
                    dataMessage.put("state", state);
                    dataMessage.put("caller", caller);
                    dataMessage.put("caller_id", callerId);
                    dataMessage.put("caller_photo", callerPhoto);
                    dataMessage.put("title",  getString(R.string.string_phone_title));

                    if (mCastManager != null && mCastManager.isConnected()) {
                        mCastManager.sendDataMessage(dataMessage.toString());
                    }
                } catch (Exception e) {}
            }
        }
    }

    private void getImageForLockScreen(Uri uri) {

        // Any earlier fetch is cancelled first, so an older image cannot land after a newer
        // request; a cancelled AsyncTask does not reach onPostExecute.
        if (mBitmapDecoderTask != null) {
            mBitmapDecoderTask.cancel(false);
        }

        // A null URI returns without posting anything, so the notification stays as it was.
        if (uri != null) {

            String filePath = uri.toString();
            float artWorkSize = 0;
            int targetSize = 0;
            Bitmap bitmap = null;
            File cachedFile = null;

            // The artwork is looked up in three places in order. The memory cache is keyed by the
            // URL string, then the file cache is decoded down to targetSize, then a network fetch
            // runs. The first two update synchronously; the fetch updates later on the main
            // thread.
            if ((bitmap = mMemoryCache.get(filePath)) != null) {
                updateLockScreenMetadata(bitmap);
            } else {
                cachedFile = mFileCache.getFile(filePath);
                artWorkSize = getResources().getDimension(R.dimen.now_album_art_image_size);
                // targetSize is the album-art dimension passed through Convert.dpToPixel. It is
                // used both for decoding the cached file and as the fetch task's width and height.
                targetSize = Convert.dpToPixel(mContext, artWorkSize);
                bitmap = BitmapUtils.decodeStream(cachedFile, targetSize);

                if (bitmap != null) {
                    updateLockScreenMetadata(bitmap);
                } else {
                    uri = Uri.parse(filePath);

                    mBitmapDecoderTask = new FetchBitmapTask(targetSize, targetSize) {
                        @Override
                        protected void onPostExecute(Bitmap result) {
                            super.onPostExecute(result);

                            updateLockScreenMetadata(result);

                            // Clears the field only if no newer task replaced this one in the
                            // meantime, so the cancel at the top of the method still reaches the
                            // newest fetch.
                            if (this == mBitmapDecoderTask) {
                                mBitmapDecoderTask = null;
                            }
                        }
                    };

                    mBitmapDecoderTask.execute(uri, cachedFile);
                }
            }
        }
    }

    private void removeNotification() {
        // Cancels only the notification; the lock-screen client and the MediaSession metadata stay
        // until removeRemoteControlClient or onDestroy.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /*
     * Unregisters the remote control on the lock screen
     */
    public void removeRemoteControlClient() {
        // Audio focus is abandoned with a null listener even when no client is registered. The
        // media button receiver is unregistered only along with the client. Clearing the client
        // reference lets updateLockScreenRemoteControl build a new one on the next playing state.
        mAudioManager.abandonAudioFocus(null);
        if (mRemoteControlClientCompat != null) {
            VideoRemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
            mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
            mRemoteControlClientCompat = null;
        }
    }

    private void onRemoteMediaPlayerStatusUpdated(int status) {

        // To prevent duplicate calls, compare statuses
        if (mOldStatus != status) {
            // Both consumers route here. Example: statuses PLAYING, PLAYING, PAUSED give two
            // handler runs, since the second PLAYING matches mOldStatus. mCurrentDevice, not the
            // sender, decides whether setChromeCastState or setAllShareState handles the status.
            mOldStatus = status;

            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST.getValue()) {
                setChromeCastState(status);
            } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV.getValue()) {
                setAllShareState(status);
            }
        }
    }

    /**
     * Sets the metadata of the lock screen based off the current cast session.
     */
    @SuppressLint("InlinedApi")
    public void setMetaData() {
        
        com.google.android.gms.cast.MediaMetadata metadata;
        // The device name defaults to the "playing" string and stays so when the selected manager
        // is null or mCurrentDevice matches neither device. A connected manager with a non-empty
        // name supplies that name; any other case uses the remote-device string.
        String mDeviceName = getString(R.string.string_media_playing);
        String mMediaTitle;
        long mMediaDuration;

        // With no media info, nothing is updated and no notification is posted.
        if (mMediaInfo != null) {

            metadata = mMediaInfo.getMetadata();
            mMediaDuration = mMediaInfo.getStreamDuration();
            mMediaTitle = metadata.getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE);

            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST.getValue()) {
                if (mCastManager != null) {
                    if (mCastManager.isConnected()) {
                        if (!mCastManager.getDeviceName().isEmpty()) {
                            mDeviceName = mCastManager.getDeviceName();
                        } else {
                            mDeviceName = getString(R.string.string_remote_device);
                        }
                    } else {
                        mDeviceName = getString(R.string.string_remote_device);
                    }
                }
            } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV.getValue()) {
                if (mAllShareCastManager != null) {
                    if (mAllShareCastManager.isConnected()) {
                        if (!mAllShareCastManager.getDeviceName().isEmpty()) {
                            mDeviceName = mAllShareCastManager.getDeviceName();
                        } else {
                            mDeviceName = getString(R.string.string_remote_device);
                        }
                    } else {
                        mDeviceName = getString(R.string.string_remote_device);
                    }
                }
            }

            if (mMetadata != null) {
                mMetadata.setAlbumName(mDeviceName);
                // Artwork is reset to the placeholder on every call, so a real image shows again
                // only after getImageForLockScreen finds it.
                mMetadata.setArtwork(mPlaceHolderArtwork);
                mMetadata.setDuration(mMediaDuration);
                mMetadata.setTitle(mMediaTitle);
                mMetadata.setType(com.drarera.net.mxl.media.MediaMetadata.MEDIA_TYPE_TV_SHOW);
            }

            if (mIsLollipopOrAbove) {
                // Lollipop values collect in mMetadataBuilder and reach the session only when
                // sendNotification builds them. Album artist, artist and title all carry the media
                // title, while album carries the device name.
                mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, mDeviceName);
                mMetadataBuilder.putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, mPlaceHolderArtwork);
                mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ARTIST, mMediaTitle);
                mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, mMediaTitle);
                mMetadataBuilder.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, mMediaDuration);
                mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_TITLE, mMediaTitle);
            } else if (mIsIcsOrAbove) {
                if (mRemoteControlClientCompat != null) {
                    mRemoteControlClientCompat.editMetadata(true)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, mDeviceName)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, mMediaTitle)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mMediaTitle)
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mPlaceHolderArtwork)
                            .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mMediaDuration)
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mMediaTitle);
                }
            }

            //If there are not images, simply send the notification. Otherwise, the image will send the notification
            if (!metadata.hasImages()) {
                sendNotification();
            } else {
                // Only the first image URL is used; the image path posts the notification through
                // updateLockScreenMetadata.
                getImageForLockScreen(metadata.getImages().get(0).getUrl());
            }
        }
    }

    private void setAllShareState(int status) {

        // Statuses 1 and 2 mark playing, and 0 and 3 mark not playing; all four refresh metadata
        // and the notification. Status 5 marks not playing and removes the notification. Any other
        // value changes nothing, and because mOldStatus already holds it, a repeat is skipped too.
        switch (status) {
            case 0:
                mIsPlaying = false;
                setMetaData();
                break;
            case 1:
                mIsPlaying = true;
                setMetaData();
                break;
            case 2:
                mIsPlaying = true;
                setMetaData();
                break;
            case 3:
                mIsPlaying = false;
                setMetaData();
                break;
            case 5:
                mIsPlaying = false;
                removeNotification();
                break;
        }
    }
    /*
     * Updates the lock screen and the notification state based on the state
     * from the Cast device
     */
    private void setChromeCastState(int status) {

        try {
            // Playing and buffering count as playing, while paused, idle and unknown do not.
            // Unknown removes the notification. For idle, a finished or errored session also drops
            // the lock-screen client, and the manager's shouldRemoteUiBeVisible then decides
            // between refreshing the notification and removing it. The two Cast connection
            // exceptions are swallowed, keeping whatever was set before the throw, such as
            // mIsPlaying being false.
            int idleReason = 0;

            switch (status) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                    mIsPlaying = true;
                    setMetaData();
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    mIsPlaying = false;
                    setMetaData();
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    mIsPlaying = false;
                    idleReason = mCastManager.getRemoteMediaPlayer().getMediaStatus().getIdleReason();
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_FINISHED:
                            removeRemoteControlClient();
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            removeRemoteControlClient();
                            break;
                        default:
                            break;
                    }
                    if (mCastManager.shouldRemoteUiBeVisible(status, mCastManager.getIdleReason())) {
                        setMetaData();
                    } else {
                        removeNotification();
                    }
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    mIsPlaying = true;
                    setMetaData();
                    break;
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    mIsPlaying = false;
                    removeNotification();
                    break;
            }
        } catch (TransientNetworkDisconnectionException e) {
        } catch (NoConnectionException e) {}
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setUpRemoteControlOnLockScreen(boolean isPlaying) {

        // Runs only from ICS up to Lollipop; newer releases use mMediaSession instead. Audio focus
        // and the receiver registration are requested on each call, but the client is created only
        // once and kept until removeRemoteControlClient clears it.
        if (!mIsLollipopOrAbove && mIsIcsOrAbove) {

            // request audio focus and register the media button receiver
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            ComponentName myEventReceiver = new ComponentName(mContext, VideoReceiver.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(myEventReceiver);

            if (mRemoteControlClientCompat == null) {
                // build the PendingIntent for the remote control client
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                // The client's PendingIntent is a media-button broadcast aimed at VideoReceiver,
                // so lock-screen buttons arrive there; only play/pause is advertised as a
                // transport control.
                mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
                mRemoteControlClientCompat = new VideoRemoteControlClientCompat(
                        PendingIntent.getBroadcast(mContext, 0, mediaButtonIntent, 0));
                // register the Remote Control Client
                VideoRemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);

                MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
                mRemoteControlClientCompat.setTransportControlFlags(
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);

                //Update the remote controls
                if (!isPlaying) {
                    mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                } else  {
                    mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                }
            }
        }
    }

    /*
     * Updates the information of the items on the lock screen, and on the ongoing notification in the status bar
     */
    @SuppressLint("InlinedApi")
    private void sendNotification() {

        // Metadata reaches the session or client first, then the lock-screen state from
        // mIsPlaying, then build posts the notification, so all three reflect the same playing
        // flag.
        if (mIsLollipopOrAbove) {
            if (mMetadataBuilder != null) {
                mMediaSession.setMetadata(mMetadataBuilder.build());
            }
        } else if (mIsIcsOrAbove) {
            if (mRemoteControlClientCompat != null) {
                mRemoteControlClientCompat.editMetadata(true).apply();
            }
        }

        updateLockScreenRemoteControl(mIsPlaying);
        build(mIsPlaying);
    }

    /**
     * Toggles the playback of the Cast player
     */
    private void togglePlayback() {

        // The toggle goes to whichever manager mCurrentDevice selects, not to the one that last
        // reported a status; with any other device value the tap does nothing. Cast failures are
        // swallowed.
        if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST.getValue()) {
            if (mCastManager != null) {
                try {
                    mCastManager.togglePlayback();
                } catch (Exception e) {}
            }
        } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV.getValue()) {
            if (mAllShareCastManager != null) {
                mAllShareCastManager.togglePlayback();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateLockScreenRemoteControl(boolean isPlaying) {
        if (!mIsLollipopOrAbove && mIsIcsOrAbove) {
            // The client is created only on a playing state. Example: if the first status seen is
            // paused, no client exists and the lock screen shows nothing until a playing or
            // buffering status arrives. After that, a paused status updates the existing client.
            if (mRemoteControlClientCompat == null && isPlaying) {
                setUpRemoteControlOnLockScreen(isPlaying);
            }

            if (mRemoteControlClientCompat != null) {
                if (isPlaying) {
                    mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                } else {
                    mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void updateLockScreenMetadata(Bitmap bitmap) {

        // Replaces the placeholder set by setMetaData with the loaded bitmap in mMetadata and in
        // the platform metadata, then posts through sendNotification. Any exception skips the
        // notification update.
        if (mMetadata != null) {
            mMetadata.setArtwork(bitmap);
        }

        try {
            if (mIsLollipopOrAbove) {
                if (mMetadataBuilder != null) {
                    mMetadataBuilder.putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
                }
            } else if (mIsIcsOrAbove) {
                if (mRemoteControlClientCompat != null) {
                    mRemoteControlClientCompat.editMetadata(true)
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
                }
            }
            sendNotification();
        } catch (Exception e) {}
    }

    /**
     * Turns queued call entries into a caller message. The contact lookup and photo encoding run
     * in doInBackground, and onPostExecute sends the result on the main thread only when it is
     * non-null and Cast is connected.
     */
    private class GetContact extends AsyncTask<Void, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {

            JSONObject dataMessage = null;
            ArrayList<String> callData = null;
            // The field is read once into a local, so cleanUp nulling it mid-run cannot break the
            // lock. The copy-and-clear under the lock hands this task every entry queued so far.
            ArrayList<String> queued = mCallData;
            if (queued != null) {
                synchronized (queued) {
                    callData = new ArrayList<String>(queued);
                    queued.clear();
                }
            }
            String caller = getString(R.string.string_phone_caller_unknown);
            String callerId = getString(R.string.string_phone_id_private);
            String callerPhoto =  Convert.BitMapToString(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));

            // Entry 0 is the formatted number and becomes caller_id. Without a matching contact
            // the caller stays unknown, and the photo stays the placeholder unless the contact has
            // a non-zero contact_id.
            if (callData != null && callData.size() > 0 && !callData.get(0).equals("")) {

                JSONObject contact = null;
                long cid = 0;

                callerId = callData.get(0);

                if (mDevice != null) {
                    contact = mDevice.getContactByPhoneNumber(callerId);
                }

                if (contact != null) {

                    caller = contact.optString("name");
                    cid = contact.optLong("contact_id");

                    if (0 != cid) {
                        if (mDevice != null) {
                            callerPhoto = Convert.BitMapToString(mDevice.getContactPhoto(cid));
                        }
                    }
                }
            }

            try {
                dataMessage = new JSONObject("{\"type\":\"\",\"state\":\"\"}");
                dataMessage.put("type", 0);
                // If fewer than two entries are queued, or the queue is null after cleanUp, this
                // throws. The catch then returns null and nothing is sent.
                dataMessage.put("state", callData.get(1));
                dataMessage.put("caller", caller);
                dataMessage.put("caller_id", callerId);
                dataMessage.put("caller_photo", callerPhoto);
                dataMessage.put("title", getString(R.string.string_phone_title));
            } catch (Exception e) {
                dataMessage = null;
            }

            return dataMessage;
        }

        @Override
        protected void onPostExecute(JSONObject dataMessage) {
            try {
                if (dataMessage != null) {
                    if (mCastManager != null && mCastManager.isConnected()) {
                        mCastManager.sendDataMessage(dataMessage.toString());
                    }
                }
            } catch (Exception e) {}
        }
    }
    /**
     * Also reached from the notification's Exit button through ACTION_STOP_XL. It disconnects Cast
     * while ignoring failures, broadcasts STOP_APPLICATION to the rest of the app, and stops the
     * service, which then runs onDestroy.
     */
    public void stopApplication() {
        try {
            mCastManager.disconnect();
        } catch (Exception e) {}
        sendBroadcast(new Intent("com.drarera.net.mxl.action.STOP_APPLICATION"));
        stopSelf();
    }

    /**
     * Only the new state is forwarded; the player and previous state are ignored. A disconnect
     * detaches the lock-screen client from the media router and stops the service.
     */
    private AllShareVideoCastConsumerImpl mAllShareCastConsumer = new AllShareVideoCastConsumerImpl() {
        @Override
        public void onAllShareRemoteMediaPlayerStatusUpdated(SmcAvPlayer player, int state, int previousState) {
            VideoService.this.onRemoteMediaPlayerStatusUpdated(state);
        }

        @Override
        public void onDisconnected(SmcDeviceFinder deviceFinder, SmcDevice component, int errorCode) {
            if (mRemoteControlClientCompat != null) {
                mRemoteControlClientCompat.removeFromMediaRouter(mMediaRouter);
            }
            stopSelf();
        }
    };

    /*
     * Receive the information from the Cast manager
     */
    private VideoCastConsumerImpl mConsumer = new VideoCastConsumerImpl() {

        /*
         * Forwards the current playback status of the Cast player
         */
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            // The status is read from the manager when the callback fires rather than passed in,
            // then goes through the same deduplication as the other device.
            int mediaStatus = mCastManager.getPlaybackStatus();
            VideoService.this.onRemoteMediaPlayerStatusUpdated(mediaStatus);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // A failed connection stops the service, so onDestroy removes the notification and
            // unregisters both consumers.
            super.onConnectionFailed(result);
            stopSelf();
        }

        /*
         * This will be called so we can properly clean up after the application process has ended on the cast device.
         */
        @Override
        public void onApplicationDisconnected(int errorCode) {
            if (mRemoteControlClientCompat != null) {
                mRemoteControlClientCompat.removeFromMediaRouter(mMediaRouter);
            }
            stopSelf();
        }
    };

    /**
     * Hands out this service instance, but onBind returns null, so binding clients do not receive
     * it from this class.
     */
    public class ServiceBinder extends Binder {
        public VideoService getService() {
            return VideoService.this;
        }
    }

    /**
     * Registered for call-state events in onCreate and unregistered in onDestroy. The string
     * argument is the number given with the state change and can be null, which
     * dispatchIncomingCall ignores.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String message) {
            dispatchIncomingCall(state, message);
        }
    };
}
