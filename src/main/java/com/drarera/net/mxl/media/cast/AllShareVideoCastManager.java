/*
 * Drives playback on a media renderer found through the Samsung media control SDK and keeps a menu
 * icon and the registered consumers in step with it. Once onStarted succeeds, the device finder
 * reports devices. Picking one in the menu dialog stores it, casts it to an SmcAvPlayer and
 * attaches listeners whose replies refresh the cached duration, position, volume, mute and state.
 * loadMedia builds an item from the MediaInfo content id and plays it; until playback first
 * reaches state 2, a timer moves through the alternate data sources. The selected device id is
 * kept after the device is removed, so restoreDevice can mark it active and notify consumers when
 * the finder sees it again, and initialize must run before getInstance.
 */
package com.drarera.net.mxl.media.cast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.callbacks.AllShareVideoCastConsumer;
import com.drarera.net.mxl.dialog.ListViewDialog;
import com.samsung.android.sdk.mediacontrol.SmcAvPlayer;
import com.samsung.android.sdk.mediacontrol.SmcDevice;
import com.samsung.android.sdk.mediacontrol.SmcDeviceFinder;
import com.samsung.android.sdk.mediacontrol.SmcItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

public class AllShareVideoCastManager extends AllShareBaseCastManager {

    private static final String TAG = AllShareVideoCastManager.class.getName();
    /**
     * Set once by initialize and never cleared in this class.
     */
    private static AllShareVideoCastManager sInstance;
    private Class<?> mTargetActivity;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Device type passed to every finder lookup and listener registration; the constructor
     * overwrites this default.
     */
    private int mDeviceType = 5;
    private List<String> mContentTypes = Collections.emptyList();
    private List<String> mDataSources = Collections.emptyList();
    private MediaInfo mMediaInfo;
    private SmcItem mSmcItem;
    private SmcItem.WebContent mWebItem;
    /**
     * True between a successful onStarted and onStopped; icon updates and rescans are skipped
     * while it is false.
     */
    private boolean isStarted;
    private boolean mMute;
    /**
     * Last state reported by the player; isRemoteMediaPlaying, togglePlayback and the retry timer
     * all branch on its values.
     */
    private int mState = 0;
    private MenuItem mRouteMenuItem;
    private int mVolume = 0;

    private SmcAvPlayer mRemoteMediaPlayer;
    private String mSelectedSmcDeviceName;
    private String mSelectedSmcDeviceId;
    private SmcDevice mSelectedSmcDevice;
    /**
     * Index into mDataSources and mContentTypes of the stream last tried by playNextStream.
     */
    private int mStreamIndex = 0;
    /**
     * Duration and positions are held in seconds, as the device reports them; the getters scale
     * them to milliseconds.
     */
    private long mDuration = 0L;
    private long mPosition = 0L;
    /**
     * Start position from loadMedia, copied back into mPosition before each retry so every stream
     * starts at the same point.
     */
    private long mStartPosition = 0L;

    /**
     * Whether the route icon shows the active drawable; only setActive changes it.
     */
    private boolean mActive;

    /**
     * True from loadMedia until the retry timer sees state 2; while it is true, any status other
     * than 1 or 2 arms the retry timer.
     */
    private boolean initialStart;

    /**
     * Copy-on-write set: a listener added twice is kept once, and callbacks can iterate while
     * listeners are added or removed on another thread.
     */
    private final Set<AllShareVideoCastConsumer> mAllShareVideoConsumers = new CopyOnWriteArraySet<>();

    /**
     * Returns a singleton instance of the {AllShareVideoCastManager} cast manager.
     */
    public static synchronized AllShareVideoCastManager initialize(Context context, int deviceType, Class<?> targetActivity) {
        // Only the first call builds the instance; later calls return it and ignore their
        // arguments, including a different deviceType or targetActivity.
        if (sInstance == null) {
            sInstance = new AllShareVideoCastManager(context, deviceType, targetActivity);
        }

        return sInstance;
    }

    /**
     * Returns the existing singleton instance of the {AllShareVideoCastManager} cast manager;
     * throws if it was not initialized.
     */
    public static AllShareVideoCastManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("No AllShareVideoCastManager instance was found, did you forget to initialize it?");
        }
        return sInstance;
    }

    private AllShareVideoCastManager() {
    }

    /**
     * Protected so a subclass can build an instance; initialize is the only path here that stores
     * one in sInstance.
     */
    protected AllShareVideoCastManager(Context context, int deviceType, Class<?> targetActivity) {
        super(context, deviceType);
        mDeviceType = deviceType;
        mTargetActivity = targetActivity;
    }

    public synchronized void setTargetActivity(Context targetActivity) {
        // Replaces mContext, which later loads the route icons and builds the device dialog;
        // mTargetActivity is left unchanged.
        mContext = targetActivity;
    }

    /**
     * A consumer added after a device was already chosen gets onConnected right away from
     * restoreDevice if the finder still knows that device, and every consumer already registered
     * is notified again as well.
     */
    public synchronized void addAllShareVideoCastConsumer(AllShareVideoCastConsumer listener) {
        if (listener != null) {
            addAllShareBaseCastConsumer(listener);
            if (mAllShareVideoConsumers != null) {
                mAllShareVideoConsumers.add(listener);
            }
            restoreDevice(); // will set active state if restored
        }
    }

    /**
     * layoutID is used as the menu item id for the lookup, so it must match an item in the menu.
     */
    public synchronized MenuItem addMediaRouterButton(Menu menu, int layoutID) {
        addRouterButton(menu, layoutID);
        mRouteMenuItem = menu.findItem(layoutID);

        // Before the finder has started, the item is only stored; onStarted refreshes it later.
        if (mDeviceFinder != null && isStarted) {
            mDeviceFinder.rescan();
            updateRouteMenuItem();
            restoreDevice(); // will set active state if restored
        }

        return mRouteMenuItem;
    }


    public synchronized void removeAllShareVideoCastConsumer(AllShareVideoCastConsumer listener) {
        if (listener != null) {
            removeAllShareBaseCastConsumer(listener);
            if (mAllShareVideoConsumers != null) {
                mAllShareVideoConsumers.remove(listener);
            }
        }
    }

    /*
     * Channel
     */
    private void attachMediaChannel() {
        // Precondition: mSelectedSmcDevice has been set by setDevice and is an SmcAvPlayer,
        // otherwise the cast fails.
        mRemoteMediaPlayer = ((SmcAvPlayer) mSelectedSmcDevice);
        // Pushed events and state replies both go through onRemoteMediaPlayerStatusUpdated.
        mRemoteMediaPlayer.setEventListener(new SmcAvPlayer.EventListener() {
            @Override
            public void onDeviceChanged(SmcAvPlayer smcAvPlayer, int state, int error) {
                onRemoteMediaPlayerStatusUpdated(smcAvPlayer, state, error);
            }
        });

        // Replies overwrite a cached value only when error is 0, so a failed request keeps the
        // previous value; the getters return these caches, not live device values.
        mRemoteMediaPlayer.setResponseListener(new SmcAvPlayer.ResponseListener() {
            @Override
            public void onRequestMediaInfo(SmcAvPlayer smcAvPlayer, SmcAvPlayer.MediaInfo mediaInfo, int error) {
                if (error == 0) {
                    mDuration = mediaInfo.getDuration();
                }
            }

            @Override
            public void onRequestPlayPosition(SmcAvPlayer smcAvPlayer, long position, int error) {
                if (error == 0) {
                    mPosition = position;
                }
            }

            @Override
            public void onPause(SmcAvPlayer smcAvPlayer, int error) {
            }

            @Override
            public void onPlay(SmcAvPlayer smcAvPlayer, SmcItem smcItem, SmcAvPlayer.PlayInfo playInfo, int error) {
            }

            @Override
            public void onRequestStateInfo(SmcAvPlayer smcAvPlayer, int state, int error) {
                onRemoteMediaPlayerStatusUpdated(smcAvPlayer, state, error);
            }

            @Override
            public void onResume(SmcAvPlayer smcAvPlayer, int error) {
            }

            @Override
            public void onSeek(SmcAvPlayer smcAvPlayer, long requestedPosition, int error) {
            }

            @Override
            public void onStop(SmcAvPlayer smcAvPlayer, int error) {
                if (error == 0) {
                    // A successful stop resets the position to 0, so a later play without
                    // loadMedia starts from the beginning.
                    mPosition = 0;
                }
            }

            @Override
            public void onRequestVolumeInfo(SmcAvPlayer smcAvPlayer, int volume, int error) {
                if (error == 0) {
                    mVolume = volume;
                }
            }

            @Override
            public void onSetVolume(SmcAvPlayer smcAvPlayer, int level, int error) {

            }

            @Override
            public void onRequestMuteInfo(SmcAvPlayer smcAvPlayer, boolean mute, int error) {
                if (error == 0) {
                    mMute = mute;
                }
            }

            @Override
            public void onSetMute(SmcAvPlayer smcAvPlayer, boolean onOff, int error) {

            }
        });
    }

    private void removeMediaChannel() {
        // Clearing both listeners stops late replies from a deselected device from updating the
        // cached state.
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.setEventListener(null);
            mRemoteMediaPlayer.setResponseListener(null);
            mRemoteMediaPlayer = null;
        }
    }


    /*
     * Listener
     */
    @Override
    public void onDeviceAdded(SmcDeviceFinder smcDeviceFinder, SmcDevice smcDevice) {
        // A new device changes the count shown on the icon and may be the stored selection coming
        // back.
        updateRouteMenuItem();
        restoreDevice(); // will set active state if restored
    }

    @Override
    public void onDeviceRemoved(SmcDeviceFinder smcDeviceFinder, SmcDevice smcDevice, int error) {
        updateRouteMenuItem();
        // Only the selected device matters here; its id is kept, so restoreDevice reactivates it
        // if onDeviceAdded reports it again.
        if (smcDevice.getId().equals(mSelectedSmcDeviceId)) {
            cancelRetryTimer();
            setActive(false);
            for (AllShareVideoCastConsumer consumer : mAllShareVideoConsumers) {
                consumer.onDisconnected(smcDeviceFinder, smcDevice, error);
            }
        }
    }

    private void onRemoteMediaPlayerStatusUpdated(SmcAvPlayer smcAvPlayer, int state, int error) {
        // The real state is cached before the local copy may be rewritten below.
        mState = state;

        // Example: after loadMedia, a reply with state 0 arms the timer; the first check runs
        // after 5 s and then every 8 s until mState reaches 2.
        if (state != 1 && state != 2
                && initialStart) {
            // While a retry is pending, consumers receive state 1 rather than the state the device
            // reported.
            state = 1;

            synchronized (this) {
                // Each new status outside 1 and 2 replaces the pending retry, which restarts the 5
                // s delay.
                cancelRetryTimer();

                // retry with the next stream until playback has started
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mState != 2) {
                            // Each retry starts the next stream at the loadMedia start point
                            // rather than where the last attempt stopped.
                            mPosition = mStartPosition;
                            playNextStream();
                        } else {
                            initialStart = false;
                            synchronized (AllShareVideoCastManager.this) {
                                // A newer timer may have replaced this one; only the current task
                                // cancels, so the newer timer is not stopped.
                                if (mTimerTask == this) {
                                    cancelRetryTimer();
                                }
                            }
                        }
                    }
                };

                mTimer.schedule(mTimerTask, 5000, 8000);
            }
        }

        // Every consumer gets each update, with the possibly rewritten state, including updates
        // that arrive while no load is in progress.
        for (AllShareVideoCastConsumer consumer : mAllShareVideoConsumers) {
            consumer.onAllShareRemoteMediaPlayerStatusUpdated(smcAvPlayer, state, error);
        }
    }

    /**
     * Ignores its argument and attaches to mSelectedSmcDevice, so setDevice must run first.
     */
    public void onDeviceSelected(SmcDevice selectedSmcDevice) {
        attachMediaChannel();
    }

    @Override
    public void onStarted(SmcDeviceFinder smcDeviceFinder, int error) {
        // On a non-zero error nothing changes.
        if (error == 0) {
            this.isStarted = true;
            this.mDeviceFinder = smcDeviceFinder;
            // Registers for add and remove callbacks for mDeviceType, then rescans and refreshes
            // the icon with the current device count.
            mDeviceFinder.setDeviceListener(mDeviceType, this);
            mDeviceFinder.rescan();
            updateRouteMenuItem();
            restoreDevice(); // will set active state if restored
        }
    }

    @Override
    public void onStopped(SmcDeviceFinder smcDeviceFinder) {
        // Cleared for any finder, but listeners are detached only when the stopped finder is the
        // one in use.
        this.isStarted = false;
        if (mDeviceFinder == smcDeviceFinder) {
            cancelRetryTimer();
            mDeviceFinder.setDeviceListener(mDeviceType, null);
            mDeviceFinder.setStatusListener(null);
            mDeviceFinder = null;
        }
    }


    /*
     *  Cast
     */

    public boolean isConnected() {
        // Connected means the stored id is still in the finder's device list; the media channel is
        // not checked.
        if (mDeviceFinder != null && mSelectedSmcDeviceId != null) {
            SmcDevice smcDevice = mDeviceFinder.getDevice(mDeviceType, mSelectedSmcDeviceId);
            return (smcDevice != null) ? true : false;
        }
        return false;
    }

    //true mean is Playing
    public boolean isRemoteMediaPlaying() {
        // Reads the cached state, which is only as fresh as the last event or reply.
        if (mState == 1 || mState == 2) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getMute() {
        return mMute;
    }

    public int getRemoteMediaPlayerState() {
        return mState;
    }

    public int getVolume() {
        return mVolume;
    }

    /**
     * mPosition holds seconds, as the device reports them, and is returned in milliseconds.
     */
    public long getCurrentMediaPosition() {
        return mPosition * 1000L;
    }

    public long getMediaDuration() {
        // Example: a reported duration of 90 s is returned as 90000 ms.
        return mDuration * 1000L;
    }

    public MediaInfo getMediaInformation() {
        return mMediaInfo;
    }

    public SmcItem getRemoteMediaItem() {
        return mSmcItem;
    }

    public final SmcAvPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    public final String getDeviceName() {
        return mSelectedSmcDeviceName;
    }

    /**
     * Returns nothing; the answer arrives later through onRequestStateInfo and reaches consumers
     * as a status update.
     */
    public void getPlaybackStatus() {
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.requestStateInfo();
        }
    }

    public void loadMedia(MediaInfo mediaInfo, boolean autoPlay, int position, ArrayList<String> dataSources, ArrayList<String> contentTypes) {
        initialStart = true;
        mStreamIndex = 0;
        mDataSources = dataSources;
        mContentTypes = contentTypes;
        // The position comes in milliseconds and is stored in seconds, as the device reports it.
        mPosition = position / 1000;
        mStartPosition = position / 1000;

        if (mediaInfo != null) {
            // mMediaInfo must be set before setItem, which reads its metadata. A null mediaInfo
            // still resets the stream lists and position but plays nothing.
            mMediaInfo = mediaInfo;
            setItem(mediaInfo.getContentId(), mediaInfo.getContentType());
            // A stream already in state 2 is stopped before the new item starts on the same
            // player.
            if (mState == 2) {
                stop();
            }
            play();
        }
    }

    public void stop() {
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.stop();
        }
    }

    public void play() {
        if (mRemoteMediaPlayer != null) {
            // mPosition is in seconds here, because loadMedia has already divided the millisecond
            // position by 1000.
            SmcAvPlayer.PlayInfo playInfo = new SmcAvPlayer.PlayInfo(mPosition);
            mRemoteMediaPlayer.play(mSmcItem, playInfo);
            // The follow-up requests refresh the caches read by the getters once their replies
            // arrive.
            mRemoteMediaPlayer.requestMediaInfo();
            mRemoteMediaPlayer.requestPlayPosition();
            mRemoteMediaPlayer.requestVolumeInfo();
            mRemoteMediaPlayer.requestMuteInfo();
        }
    }

    public void pause() {
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.pause();
        }
    }

    public void resume() {
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.resume();
        }
    }

    public void seek(long position) {
        if (mRemoteMediaPlayer != null) {
            // The position is passed through unscaled, unlike the millisecond getters.
            mRemoteMediaPlayer.seek(position);
        }
    }

    /**
     * Stores the media and stream lists without playing; setItem needs mMediaInfo before it runs.
     */
    public void setMediaInfo(MediaInfo mediaInfo, ArrayList<String> dataSource, ArrayList<String> contentTypes) {
        mMediaInfo = mediaInfo;
        mDataSources = dataSource;
        mContentTypes = contentTypes;
    }

    /**
     * volume is an offset, not a level: with a cached volume of 10, setVolume(-3) sends 7. The
     * cache is updated even when there is no player.
     */
    public void setVolume(int volume) {
        // Any volume change unmutes first; the cached mMute stays as it is until a mute info reply
        // arrives.
        if (getMute()) {
            setMute(false);
        }
        int remoteMediaVolume = getVolume();
        int newVolume = remoteMediaVolume + volume;
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.setVolume(newVolume);
        }
        mVolume = newVolume;
    }

    public void togglePlayback() {
        // State 2 pauses; 0 or 3 resumes; any other state, including 1, does nothing.
        if (mState == 2) {
            pause();
        } else if (mState == 0 || mState == 3) {
            resume();
        }
    }

    private void playNextStream() {
        // With no data sources there is nothing to rotate to, so the retry does nothing.
        if (mDataSources == null || mDataSources.size() <= 0) {
            return;
        }

        // loadMedia sets the index to 0, the stream it plays first, so with three sources the
        // retries go 1, 2, then 0 (wrap) and so on. With one source the list returns to index 0
        // every time.
        mStreamIndex++;

        String dataSource = null;
        String contentType = null;

        // If mContentTypes is shorter than mDataSources, get throws and the catch below swallows
        // it, so that retry plays nothing.
        try {
            if (mStreamIndex > 0) {
                if (mStreamIndex < mDataSources.size()) {
                    dataSource = mDataSources.get(mStreamIndex);
                    contentType = mContentTypes.get(mStreamIndex);
                } else {
                    if (mDataSources.size() > 0) {
                        mStreamIndex = 0;
                        dataSource = mDataSources.get(mStreamIndex);
                        contentType = mContentTypes.get(mStreamIndex);
                    }
                }
            } else {
                if (mDataSources.size() > 0) {
                    mStreamIndex = 0;
                    dataSource = mDataSources.get(mStreamIndex);
                    contentType = mContentTypes.get(mStreamIndex);
                }
            }
            setItem(dataSource, contentType);
            play();
        } catch (Exception ex) {
        }
    }


    private void updateRouteMenuItem() {
        if (mDeviceFinder != null && this.isStarted) {
            // The device count is set below as the drawable's level.
            int deviceCount = mDeviceFinder.getDeviceList(mDeviceType).size();
            Drawable routeMediaImage = null;
            // From API 21 the two-argument getDrawable is used with a null theme; older releases
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mActive) {
                    routeMediaImage = mContext.getResources().getDrawable(R.drawable.allshare_icons_active, null);
                } else {
                    routeMediaImage = mContext.getResources().getDrawable(R.drawable.allshare_icons_inactive, null);
                }
            } else {
                if (mActive) {
                    routeMediaImage = mContext.getResources().getDrawable(R.drawable.allshare_icons_active);
                } else {
                    routeMediaImage = mContext.getResources().getDrawable(R.drawable.allshare_icons_inactive);
                }
            }
            if (routeMediaImage != null) {
                routeMediaImage.setLevel(deviceCount);
            }

            if (mRouteMenuItem != null) {
                mRouteMenuItem.setVisible(true);
                mRouteMenuItem.setIcon(routeMediaImage);
                mRouteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // The dialog lists the devices at click time; onItemClick reads the
                            // list again by position, so it relies on the order staying the same.
                            final ListViewDialog lvd = new ListViewDialog(mContext, mDeviceFinder.getDeviceList(mDeviceType));

                            lvd.setOnItemClickListener(new ListViewDialog.onListViewDialogItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    SmcDevice smcDevice = mDeviceFinder.getDeviceList(mDeviceType).get(position);

                                    // Tapping the device that is already selected and still
                                    // present disconnects it; any other tap selects the tapped
                                    // device.
                                    if ((mSelectedSmcDeviceId != null) && (mSelectedSmcDeviceId.equals(smcDevice.getId())) && (isConnected())) {
                                        mSelectedSmcDeviceId = null;
                                        mSelectedSmcDevice = null;
                                        cancelRetryTimer();
                                        removeMediaChannel();
                                        setActive(false);
                                        for (AllShareVideoCastConsumer consumer : mAllShareVideoConsumers) {
                                            consumer.onUserDisconnect(smcDevice);
                                        }
                                    } else {
                                        // setDevice must come before onDeviceSelected, because
                                        // attachMediaChannel reads mSelectedSmcDevice.
                                        setDevice(smcDevice);
                                        onDeviceSelected(smcDevice);
                                        for (AllShareVideoCastConsumer consumer : mAllShareVideoConsumers) {
                                            consumer.onDeviceSelected(smcDevice);
                                        }
                                        lvd.dismiss();
                                    }
                                }
                            });

                            lvd.show();
                        } catch (Exception ex) {
                        }
                        return true;
                    }
                });
            }

            // This runs after setActive, which can show the item, so the hide here takes effect
            // when no devices remain.
            if (deviceCount == 0) {
                setActive(false);
                if (mRouteMenuItem != null) {
                    mRouteMenuItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Does nothing when the value is unchanged; otherwise it redraws the icon at the current
     * device count, or at 0 when there is no finder.
     */
    private void setActive(boolean active) {
        // so we don't fire all the store changes
        if (active != mActive) {
            mActive = active;
            if (mRouteMenuItem != null) {
                int deviceCount = 0;
                if (mDeviceFinder != null) {
                    deviceCount = mDeviceFinder.getDeviceList(mDeviceType).size();
                }
                Drawable routeMediaImage = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (active)
                        routeMediaImage = mContext.getResources().getDrawable(R.drawable.allshare_icons_active, null);
                    else
                        routeMediaImage = mContext.getResources().getDrawable(R.drawable.allshare_icons_inactive, null);
                } else {
                    if (active)
                        routeMediaImage = mContext.getResources().getDrawable(R.drawable.allshare_icons_active);
                    else
                        routeMediaImage = mContext.getResources().getDrawable(R.drawable.allshare_icons_inactive);
                }

                if (routeMediaImage != null)
                    routeMediaImage.setLevel(deviceCount);

                mRouteMenuItem.setVisible(true);
                mRouteMenuItem.setIcon(routeMediaImage);
            }
        }
    }

    private void setDevice(SmcDevice smcDevice) {
        mSelectedSmcDevice = smcDevice;
        // Later lookups use the id; the device object and name are kept for the media channel and
        // getDeviceName.
        mSelectedSmcDeviceId = smcDevice.getId();
        mSelectedSmcDeviceName = smcDevice.getName();
        setActive(true);
    }

    private void setItem(String url, String mimeType) {
        if (mWebItem != null) {
            mWebItem = null;
        }
        // Requires mMediaInfo with metadata, set by loadMedia or setMediaInfo; the album title is
        // taken from the subtitle key, so it repeats the subtitle.
        MediaMetadata mediaMetadata = mMediaInfo.getMetadata();
        mWebItem = new SmcItem.WebContent(Uri.parse(url), mimeType);
        mWebItem.setTitle(mediaMetadata.getString(MediaMetadata.KEY_TITLE));
        mWebItem.setSubTitle(mediaMetadata.getString(MediaMetadata.KEY_SUBTITLE));
        mWebItem.setAlbumTitle(mediaMetadata.getString(MediaMetadata.KEY_SUBTITLE));
        // Delivery mode starts at 0 and becomes 1 only when the attached player reports redirect
        // support.
        mWebItem.setDeliveryMode(0);

        if (mRemoteMediaPlayer != null && mRemoteMediaPlayer.isSupportRedirect()) {
            mWebItem.setDeliveryMode(1);
        }

        if (mSmcItem != null) {
            mSmcItem = null;
        }
        // play sends mSmcItem, so each call here replaces what the next play or retry sends.
        mSmcItem = new SmcItem(mWebItem);
    }

    private void setMute(boolean mute) {
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.setMute(mute);
        }
    }

    /**
     * Synchronized like the timer task's own check, so a status update and a timer run cannot
     * cancel and rebuild the timer at the same moment.
     */
    private synchronized void cancelRetryTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Each time the stored device is found it sets the icon active and sends onConnected to every
     * consumer again, so repeated calls repeat the notification; the media channel is not
     * reattached here.
     */
    private void restoreDevice() {
        if (mDeviceFinder != null && (mSelectedSmcDeviceId != null)) {
            SmcDevice smcDevice = mDeviceFinder.getDevice(mDeviceType, mSelectedSmcDeviceId);
            if (smcDevice != null) {
                setActive(true);
                for (AllShareVideoCastConsumer consumer : mAllShareVideoConsumers) {
                    consumer.onConnected();
                }
            }
        }
    }
}
