/*
 * Plays live channels or movies, either on a local surface view with an attached controller or
 * remotely on a Cast receiver or a Samsung AllShare TV. onCreate reads the category and asset list
 * from the launching intent, decodes each stream format into parallel source and content-type
 * lists, and builds a Cast MediaInfo. When the surface view reports it is prepared, onPrepared
 * routes playback to whichever target is connected. The shared fields mCurrentDevice and
 * mPlaybackLocation decide where seeks, volume, position and duration requests go. Movies the user
 * does not own play as a timed teaser, a scheduled task refetches stream tokens, and lifecycle
 * hooks start VideoService when a remote session outlives the visible screen.
 */
package com.drarera.net.mxl.media.player;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.images.WebImage;
import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.ChromeCast.cast.callbacks.VideoCastConsumerImpl;
import com.drarera.net.mxl.ChromeCast.cast.exceptions.NoConnectionException;
import com.drarera.net.mxl.ChromeCast.cast.exceptions.TransientNetworkDisconnectionException;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.MyDrareRa;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.adapters.TVListViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.appmenu.tv.Channel;
import com.drarera.net.mxl.appmenu.tv.Movie;
import com.drarera.net.mxl.callbacks.IXLMediaPlayerEventListener;
import com.drarera.net.mxl.media.MediaDevice;
import com.drarera.net.mxl.media.Metadata;
import com.drarera.net.mxl.media.cast.AllShareVideoCastConsumerImpl;
import com.drarera.net.mxl.media.cast.AllShareVideoCastManager;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.security.XOR;
import com.drarera.net.mxl.service.AudioService;
import com.drarera.net.mxl.service.VideoService;
import com.drarera.net.mxl.utils.Convert;
import com.drarera.net.mxl.utils.HttpUtils;
import com.drarera.net.mxl.utils.DrareRaUtils;
import com.samsung.android.sdk.mediacontrol.SmcAvPlayer;
import com.samsung.android.sdk.mediacontrol.SmcDevice;
import com.samsung.android.sdk.mediacontrol.SmcDeviceFinder;
import com.samsung.android.sdk.mediacontrol.SmcItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays live TV channels and movies either locally in a {@link VideoPlayerSurfaceView} controlled by a
 * {@link VideoControllerView}, or remotely on a connected Chromecast or Samsung smart TV.
 */
public class VideoPlayerActivity extends AppCompatActivity implements IXLMediaPlayerEventListener, VideoControllerView.EventListener {

    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    /**
     * Possible playback states.
     */
    public enum PlaybackState {
        IDLE,
        BUFFERING_START,
        BUFFERING_END,
        PLAYING,
        STOPPED,
        PAUSED
    }

    /**
     * Playback location state
     *
     */
    public enum PlaybackLocation {
        /**
         * LOCAL sends controller requests to mSurfaceView; REMOTE sends them to the cast manager
         * that mCurrentDevice names.
         */
        LOCAL,
        REMOTE
    }

    /**
     * Asset Category
     *
     */
    public enum AssetCategory {
        /**
         * setAssetCategory maps the intent's integer "category" extra by ordinal, so 0 is Live, 1
         * Movie and 2 Video; reordering these constants changes how every launcher's value is
         * read.
         */
        Live,
        Movie,
        Video
    }

    /**
     * Used for contact lookups and for the locale country when formatting an incoming caller's
     * number.
     */
    private XLDevice mDevice;
    protected String mDeviceName;
    /**
     * mBufferPercentage comes from onBuffer and is reported only during local playback.
     * mPlayerPosition is the last known position in milliseconds, shared by local and remote paths
     * and used as the start point for remote loads and local seeks.
     */
    private int mBufferPercentage = 0, mPlayerPosition = 0;
    /**
     * mChannelPosition indexes mChannels. mStreamIndex indexes mDataSources; playNextStream
     * advances it with wrap-around, and a channel change resets it to 0.
     */
    private int mChannelPosition, mStreamIndex = 0;
    /**
     * seek is in seconds (initTeaser multiplies it by 1000) and may be replaced by a movie's
     * initial time. mCountDown is the teaser time left in milliseconds, mTeaserSeekTo is the
     * teaser start in milliseconds, and mTeaserPreviousPosition holds the teaser position saved
     * when the surface is destroyed.
     */
    private int seek = 300, seekEnd = 300, mCountDown = 0, mTeaserSeekTo = 0, mTeaserPreviousPosition = 0;
    private String mAssetId;
    private String mAssetName, mAssetThumbUrl;
    private TextView mTitleView, mAuthorView, mDescriptionView;
    private String mSynopsis, mGenre;
    private Point mDisplaySize;
    private PlaybackLocation mPlaybackLocation;
    private CountDownTimer timer;
    private VideoControllerView mVideoController;
    private VideoPlayerSurfaceView mSurfaceView;
    /**
     * Keyed by format name (AAC, MP3, RTSP, HLS, MDASH, MSS); each value is either an array of
     * objects or a single object with "url" and "chromecast_content_type", as read by setStreams.
     */
    private JSONObject mAssetStreams;
    private FrameLayout mSurfaceViewHolder;
    private RelativeLayout mMediaAssetHolder;
    private LinearLayout mMediaAssetVODDescHolder, mVideoContainer;
    private boolean fullscreen = false;

    public static final String NAMESPACE = "urn:x-cast:com.drarera.net.mxl";

    private String mChromeCastContentType = "video/mp4";
    /**
     * Height-to-width ratio of the video box; for a 1080 px wide display the holder becomes
     * (int)(1080 * 0.5625) = 607 px tall.
     */
    private final float mAspectRatio = 9f / 16f;
    /**
     * mIsFresh stays true until the first onPause, so onResume re-sends the remote status only
     * when returning to the screen, not on first start.
     */
    private boolean mHasPurchased = false, mIsOnDemand = false, isTimerRunning = false, mIsFresh = true;
    /**
     * mSurfaceWasDestroyed is set when the surface goes away and makes the load-on-platform
     * methods resync an existing session or resume a teaser instead of starting a fresh load.
     */
    private boolean mIsPortrait = false, mSurfaceWasDestroyed = false;
    /**
     * Passed to VideoService as the "visible" extra; the lifecycle and trim-memory paths set it to
     * false before starting the service.
     */
    private boolean mVisible;
    /**
     * mState copies mRemotePlaybackState when a remote status is evaluated; mIdleReason holds the
     * Cast idle reason read at the same time.
     */
    private int mState = 1, mRemotePlaybackState, mIdleReason;
    private AudioManager mAudioManager;
    private VideoCastManager mCastManager;
    private AllShareVideoCastManager mAllShareCastManager;
    /**
     * Starts as UNKNOWN, so onPrepared takes its non-remote branch until a device is connected or
     * selected.
     */
    private MediaDevice mCurrentDevice = MediaDevice.MEDIA_DEVICE_UNKNOWN;
    /**
     * Gates every use of the AllShare manager; below API 16 mAllShareCastManager is never assigned
     * and stays null.
     */
    private boolean mIsJellyBeanOrAbove = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? true : false;

    //Activity
    private MediaInfo mMediaInfo;
    /**
     * Refreshed from the Cast manager whenever the receiver reports new metadata.
     */
    protected MediaInfo mRemoteMediaInformation;
    private Intent mIntent;
    private HitsTracker mHitsTracker;
    /**
     * Parallel lists filled together in setStreams: index i of mContentTypes is the Cast content
     * type of the source at index i of mDataSources.
     */
    private ArrayList<String> mContentTypes, mDataSources;
    private MyDrareRa mApp;

    //Category
    private AssetCategory mCategory;

    /**
     * Channel list received from the intent; setTVToken replaces its contents in place when a
     * token refresh returns new channel data.
     */
    private ArrayList<Channel> mChannels;
    private TVListViewAdapter mListViewAdapter;
    private ListView mListView;
    private ArrayList<Movie> mMovies;
    /**
     * Single-thread scheduler that repeatedly runs GetHandshakeToken; shut down when the surface
     * is destroyed and in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public void onInfo(String info) {

    }

    @Override
    public void onNewTrack(int track) {

    }

    @Override
    public void onMetaDataReceive(Metadata metaData) {

    }

    /**
     * The order of steps matters: initViews must find the layout views before setSurfaceView
     * inserts the surface into mSurfaceViewHolder, mCategory must be set before setAssetInfo and
     * overlaySurfaceWithAsset switch on it, and the surface view and controller must exist before
     * setAssetInfo hands them the asset list. Only the content URL is set here; onPrepared, called
     * back by the surface view, decides where playback starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.television_video_player);
        initViews();
        mApp = (MyDrareRa) getApplicationContext();
        mCastManager = VideoCastManager.getInstance();
        //create and initialize values
        mChannels = new ArrayList<>();
        mContentTypes = new ArrayList<>();
        mDataSources = new ArrayList<>();
        mDevice = new XLDevice(this);
        mHitsTracker = new HitsTracker(this);
        // Records the starting orientation; updateSurfaceView uses it to tell a real portrait
        // layout from a start in landscape.
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mCastManager.reconnectSessionIfPossible();
        setupActionBar();
        //retrieve asset info
        mIntent = getIntent();
        // Without an intent no asset, streams or content URL are set up.
        if (mIntent != null) {
            setAssetCategory();
            setSurfaceView();
            setAssetInfo();
            // Any exception in this block is swallowed, leaving the surface view without a content
            // URL.
            try {
                if (mSurfaceView != null) {
                    overlaySurfaceWithAsset();
                    if (mDataSources != null && mDataSources.size() > 0) {
                        // mStreamIndex is still 0 here, so the first decoded source is tried
                        // first; playNextStream moves on to the others after errors.
                        String dataSource = mDataSources.get(mStreamIndex);
                        if (dataSource != null) {
                            mSurfaceView.setContentUrl(dataSource);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    /**
     * Registration here is paired with the removal and decrement in onPause, so the consumer and
     * UI counters stay balanced across foreground cycles.
     */
    @Override
    protected void onResume() {

        //foreground or active
        super.onResume();
        if (mHitsTracker != null) {
            // Records a screen hit for the TV player each time the screen comes to the foreground.
            mHitsTracker.send("/TV/Screen/");
        }
        mVisible = true;
        if (mApp != null) {
            // The listener lets a UI_HIDDEN trim event hand a remote session over to VideoService;
            // it is removed in onDestroy.
            mApp.setOnTrimMemoryListener(onTrimMemoryListener);
        }
        mCastManager = VideoCastManager.getInstance();
        if (null != mCastManager) {
            // Add this activity as an added mCastConsumer to the cast manager
            mCastManager.addVideoCastConsumer(mCastConsumer);
            // Start listening to the cast manager ui callbacks
            mCastManager.incrementUiCounter();
        }

        if (mIsJellyBeanOrAbove) {
            // The AllShare manager is first fetched here rather than in onCreate, and
            // onCreateOptionsMenu and the selected-platform loaders read it.
            mAllShareCastManager = AllShareVideoCastManager.getInstance();
            mAllShareCastManager.addAllShareVideoCastConsumer(mAllShareCastConsumer);
            //Start Listening to the AllShare Cast Manager ui Callbacks
            mAllShareCastManager.incrementUiCounter();
            mAllShareCastManager.setTargetActivity(this);
        }

        // Resyncs the controller with the receiver's state after the user returns, skipped on the
        // very first resume.
        if (mPlaybackLocation == PlaybackLocation.REMOTE && !mIsFresh) {
            dispatchStatusToSenderScreen();
        }
        // A running AudioService is stopped whenever this player comes to the foreground.
        if (audioServiceIsRunning()) {
            stopService(new Intent(this, AudioService.class));
        }
    }

    /**
     * Undoes the consumer registrations made in onResume and marks the screen as no longer fresh.
     */
    @Override
    protected void onPause() {

        //background
        super.onPause();
        if (null != mCastManager) {
            mCastManager.removeVideoCastConsumer(mCastConsumer);
            mCastManager.decrementUiCounter();
        }
        if (mIsJellyBeanOrAbove && mAllShareCastManager != null) {
            mAllShareCastManager.removeAllShareVideoCastConsumer(mAllShareCastConsumer);
            mAllShareCastManager.decrementUiCounter();
        }
        mIsFresh = false;
        // The countdown timer is dropped here only when mHasPurchased is true; a teaser timer,
        // which startTimer creates only for unpurchased movies, keeps counting while paused.
        if (mHasPurchased) {
            if (timer != null) {
                if (isTimerRunning) {
                    timer.cancel();
                }
                timer = null;
            }
        }
        // When the screen is no longer interactive while a Cast or smart-TV session is the target,
        // VideoService is started with visible=false. isInteractive exists from API 20; older
        // releases use the deprecated isScreenOn.
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (!pm.isInteractive() && (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST || mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV)) {
                mVisible = false;
                if (!videoServiceIsRunning()) {
                    startVideoService();
                }
            }
        } else {
            //noinspection deprecation
            if (!pm.isScreenOn() && (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST || mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV)) {
                mVisible = false;
                if (!videoServiceIsRunning()) {
                    startVideoService();
                }
            }
        }
    }

    @Override
    protected void onStop() {

        //no longer visible or active
        super.onStop();
    }

    /**
     * Before references are released, a still-connected remote session is handed to VideoService
     * so playback on the receiver can outlive this screen.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mApp != null) {
            mApp.removeOnTrimMemoryListener(onTrimMemoryListener);
        }
        if (mVideoController != null) {
            // Removes the controller's pending messages with code 2, the same code the teaser
            // finish path and isPlaying remove.
            mVideoController.removeMessages(2);
        }
        if (null != mCastManager) {
            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                if (mCastManager.isConnected()) {
                    mVisible = false;
                    if (!videoServiceIsRunning()) {
                        startVideoService();
                    }
                }
            }
            // The Cast consumer is removed and both references are nulled so the manager no longer
            // calls back into this destroyed activity.
            mCastManager.removeVideoCastConsumer(mCastConsumer);
            mCastConsumer = null;
            mCastManager = null;
        }
        if (mIsJellyBeanOrAbove) {
            if (mAllShareCastManager != null) {
                if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                    if (mAllShareCastManager.isConnected()) {
                        mVisible = false;
                        if (!videoServiceIsRunning()) {
                            startVideoService();
                        }
                    }
                }
                mAllShareCastManager.removeAllShareVideoCastConsumer(mAllShareCastConsumer);
            }
        }
        if (timer != null) {
            if (isTimerRunning) {
                timer.cancel();
            }
            timer = null;
        }
        // Stops further token refreshes; the executor reference itself is cleared in cleanUp.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        // Runs last because the steps above still read mCurrentDevice, the timer and the managers
        // that cleanUp does not touch.
        cleanUp();

    }

    /**
     * Rebuilds the menu, hides the settings item and adds the Cast and AllShare route buttons.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        menu.clear();
        getMenuInflater().inflate(R.menu.tv_menu, menu);
        MenuItem item = menu.findItem(R.id.action_settings);
        if (item != null) {
            if (item.isVisible()) {
                item.setVisible(false);
            }
        }
        if (null != mCastManager) {
            mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        }
        if (mIsJellyBeanOrAbove) {
            // Needs mAllShareCastManager to have been assigned in onResume on API 16 and above.
            mAllShareCastManager.addMediaRouterButton(menu, R.id.media_allshare);
        }
        return true;
    }

    /**
     * Volume keys are consumed and sent to setVolume so they control the active target; Back
     * finishes the screen; any other key returns false and is left to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                setVolume(keyCode, KeyEvent.KEYCODE_VOLUME_UP);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                setVolume(keyCode, KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Up navigates to the parent activity; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Scans all running services and matches the fully qualified class name as a string, so
     * renaming or moving AudioService breaks this check.
     */
    private boolean audioServiceIsRunning() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.drarera.net.mxl.service.AudioService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Anchors the controller to the surface's parent, which is mSurfaceViewHolder once
     * setSurfaceView has added the surface. It must run after that addView, since the fallback
     * anchor is the surface view itself cast to ViewGroup.
     */
    private void attachMediaController() {

        final View anchorView = mSurfaceView.getParent() instanceof View ? (View) mSurfaceView.getParent() : mSurfaceView;
        mVideoController = new VideoControllerView(this);
        mVideoController.setAnchorView((ViewGroup) anchorView);
        mVideoController.setEventListener(this);
    }

    /**
     * Landscape clears the forced non-fullscreen flag, sets fullscreen, dims the system bars on
     * API 14 and above and lays out the video box for landscape; portrait reverses each step.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Kept in step with the current orientation so updateSurfaceView can choose between the
        // description panel and the channel flipper.
        mIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
            fullscreen = true;
            updateSurfaceView(false);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            fullscreen = false;
            updateSurfaceView(true);
        }
    }

    /**
     * Nulls view, list and asset references so the destroyed activity keeps as little alive as
     * possible, and resets mSurfaceWasDestroyed.
     */
    private void cleanUp() {

        mApp = null;
        mChannels = null;
        mDataSources = null;
        mCategory = null;
        mIntent = null;
        mListView = null;
        mListViewAdapter = null;
        mVideoController = null;
        mSurfaceView = null;
        mSurfaceViewHolder = null;
        mSurfaceWasDestroyed = false;
        mAssetStreams = null;
        mMediaAssetVODDescHolder = null;
        mVideoContainer = null;
        mMediaInfo = null;
        mPlaybackLocation = null;
        mDisplaySize = null;
        mMediaAssetHolder = null;
        mAssetName = null;
        mAssetThumbUrl = null;
        mChromeCastContentType = null;
        mGenre = null;
        mSynopsis = null;
        mAuthorView = null;
        mDescriptionView = null;
        mTitleView = null;
        mVideoController = null;
        mDevice = null;
        onTrimMemoryListener = null;
        scheduledExecutorService = null;
    }

    /**
     * Same name-based scan as audioServiceIsRunning; the string must match VideoService's fully
     * qualified class name.
     */
    private boolean videoServiceIsRunning() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.drarera.net.mxl.service.VideoService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On TRIM_MEMORY_UI_HIDDEN the app's UI is no longer shown; if playback is remote,
     * VideoService is started with visible=false so the session has a service to report to.
     */
    private MyDrareRa.onTrimMemoryListener onTrimMemoryListener = new MyDrareRa.onTrimMemoryListener() {

        @Override
        public void onTrimMemory(int level) {

            switch (level) {
                case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                    mVisible = false;
                    if (mPlaybackLocation == PlaybackLocation.REMOTE) {
                        if (!videoServiceIsRunning()) {
                            startVideoService();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void stopVideoService() {

        Intent intent = new Intent(this, VideoService.class);
        stopService(intent);
    }

    /**
     * Setting the package keeps the intent inside this app. The service receives the current
     * visibility and the device's integer value; startService returns null when no service could
     * be found, which gives false here.
     */
    private boolean startVideoService() {

        Intent intent = new Intent(this, VideoService.class);
        intent.setPackage(getPackageName());
        intent.setAction("com.drarera.net.mxl.action.NOTIFICATION_VISIBILITY_VIDEO");
        intent.putExtra("visible", mVisible);
        intent.putExtra("device", mCurrentDevice.getValue());
        return startService(intent) != null;
    }

    /**
     * Called from both consumers' status callbacks and from onResume. It forces the REMOTE
     * location and pushes the stream type and the last remote player state to the controller.
     */
    private void dispatchStatusToSenderScreen() {

        if (mPlaybackLocation != PlaybackLocation.REMOTE) {
            setPlaybackLocation(PlaybackLocation.REMOTE);
        }
        mIsFresh = false;

        if (mVideoController != null) {
            if (mMediaInfo != null) {
                mVideoController.setStreamType(mMediaInfo.getStreamType());
            }
            mVideoController.setPlaybackStatus(mRemotePlaybackState, mCurrentDevice);
        }
    }

    /**
     * Sets up a teaser for unpurchased movies. On first start the teaser runs from seek seconds
     * for at most five minutes, both clipped to the media length. For example, with seek 300 and a
     * 200000 ms movie: mCountDown 300000 exceeds 200000 so it becomes 100000, and mTeaserSeekTo
     * 300000 exceeds 200000 so it becomes 100000. After a destroyed surface it resumes the saved
     * position, or restarts a spent teaser.
     */
    private void initTeaser() {

        if (!mHasPurchased) {
            if (!mSurfaceWasDestroyed) {
                // 300000 ms, five minutes, is the teaser length before clipping.
                mCountDown = 300000;
                mTeaserSeekTo = seek * 1000;
                int duration = getDuration();
                // When the active target reports no duration, the stream duration from mMediaInfo
                // is tried, then a 1000000 ms default, so the clipping below always has a positive
                // length.
                if (duration <= 0) {
                    if (mMediaInfo != null) {
                        duration = (int) mMediaInfo.getStreamDuration();
                    }
                    if (duration <= 0) {
                        duration = 1000000;
                    }
                }
                if (duration < mCountDown) {
                    mCountDown = duration / 2;
                    if (mCountDown < 0) {
                        mCountDown = Math.abs(mCountDown);
                    }
                }
                if (mTeaserSeekTo > duration) {
                    mTeaserSeekTo = duration / 2;
                    if (mTeaserSeekTo < 0) {
                        mTeaserSeekTo = Math.abs(mTeaserSeekTo);
                    }
                }
                mPlayerPosition = mTeaserSeekTo;
                if (mVideoController != null) {
                    mVideoController.disableControllersForTeaser(false);
                }
            } else {
                if (mCountDown <= 0) {
                    mPlayerPosition = mTeaserSeekTo;
                    mCountDown = 300000;
                } else {
                    mPlayerPosition = mTeaserPreviousPosition;
                }
            }
            // If the receiver is already playing, its status is resynced and the method returns
            // early, so no new load happens and startTimer is skipped.
            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                setPlaybackLocation(PlaybackLocation.REMOTE);
                if (null != mCastManager) {
                    try {
                        if (mCastManager.isConnected()) {
                            if (mCastManager.isRemoteMediaPlaying()) {
                                mCastConsumer.onRemoteMediaPlayerStatusUpdated();
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                loadOnChromeCastIfPossible(MediaMetadata.MEDIA_TYPE_MOVIE);
            } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                setPlaybackLocation(PlaybackLocation.REMOTE);
                if (mAllShareCastManager != null) {
                    if (mAllShareCastManager.isConnected()) {
                        if (mAllShareCastManager.isRemoteMediaPlaying()) {
                            mAllShareCastConsumer.onAllShareRemoteMediaPlayerStatusUpdated(mAllShareCastManager.getRemoteMediaPlayer(), mAllShareCastManager.getRemoteMediaPlayerState(), 0);
                            return;
                        }
                    }
                }
                loadOnSmartTVIfPossible();
            } else {
                seekToPosition();
            }
            // startTimer creates a timer only when none exists, so repeated calls do not stack
            // countdowns.
            startTimer();
        }
    }

    /**
     * Must run before setSurfaceView and overlaySurfaceWithAsset, which use these views. textView1
     * holds the title, textView3 the genre and textView2 the synopsis, made scrollable here.
     */
    private void initViews() {

        mVideoContainer = (LinearLayout) findViewById(R.id.video_container);
        mSurfaceViewHolder = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
        mMediaAssetHolder = (RelativeLayout) findViewById(R.id.mediaAssetHolder);
        mMediaAssetVODDescHolder = (LinearLayout) findViewById(R.id.mediaAssetDescriptionHolder);
        mTitleView = (TextView) findViewById(R.id.textView1);
        mDescriptionView = (TextView) findViewById(R.id.textView2);
        mDescriptionView.setMovementMethod(new ScrollingMovementMethod());
        mAuthorView = (TextView) findViewById(R.id.textView3);
    }

    /**
     * Movies start at mPlayerPosition, TV shows at 0. If the receiver already plays media of the
     * same type whose title equals mAssetName ignoring case, its position is adopted and the
     * status is resynced instead of reloading. Any exception, such as a missing title, falls
     * through to a normal load at pos.
     */
    private void loadOnChromeCastIfPossible(int mediaType) {

        int pos = 0;
        if (mediaType == MediaMetadata.MEDIA_TYPE_MOVIE) {
            pos = mPlayerPosition;
        }
        try {
            if (mCastManager.isRemoteMediaPlaying()) {
                MediaInfo mediaInfo = mCastManager.getRemoteMediaInformation();
                if (mediaInfo != null) {
                    MediaMetadata metadata = mediaInfo.getMetadata();
                    int type = metadata.getMediaType();
                    if (type == mediaType) {
                        String title = metadata.getString(MediaMetadata.KEY_TITLE);
                        if (title.equalsIgnoreCase(mAssetName)) {
                            mPlayerPosition = (int) mCastManager.getCurrentMediaPosition();
                            mCastConsumer.onRemoteMediaPlayerStatusUpdated();
                            return;
                        }
                    }
                }
            }
            loadRemoteMediaPlayer(pos);
        } catch (Exception e) {
            loadRemoteMediaPlayer(pos);
        }
    }

    /**
     * AllShare version of the same reuse check, matching by title only with no media-type test and
     * no exception guard; it needs mAllShareCastManager to be non-null and loads at
     * mPlayerPosition when nothing matches.
     */
    private void loadOnSmartTVIfPossible() {

        if (mAllShareCastManager.isRemoteMediaPlaying()) {
            SmcItem mediaInfo = mAllShareCastManager.getRemoteMediaItem();
            if (mediaInfo != null) {
                String title = mediaInfo.getTitle();
                if (title.equalsIgnoreCase(mAssetName)) {
                    mPlayerPosition = (int) mAllShareCastManager.getCurrentMediaPosition();
                    mAllShareCastConsumer.onAllShareRemoteMediaPlayerStatusUpdated(mAllShareCastManager.getRemoteMediaPlayer(), mAllShareCastManager.getRemoteMediaPlayerState(), 0);
                    return;
                }
            }
        }
        loadRemoteMediaPlayer(mPlayerPosition);
    }

    /**
     * Live TV routing. After a destroyed surface it resyncs the existing session: Chromecast is
     * re-read, falling back to LOCAL on an error or a missing manager without starting local
     * playback, and AllShare is asked for its state. Otherwise the first connected target wins in
     * the order Chromecast, AllShare, then the local player.
     */
    private void loadTVOnSelectedPlatform() {

        if (mSurfaceWasDestroyed) {
            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                if (null != mCastManager) {
                    try {
                        if (mCastManager.isConnected() && mCastManager.isRemoteMediaPlaying()) {
                            mCastManager.getPlaybackStatus();
                            mCastConsumer.onRemoteMediaPlayerStatusUpdated();
                        }
                    } catch (Exception e) {
                        mCurrentDevice = MediaDevice.MEDIA_DEVICE_LOCAL;
                        setPlaybackLocation(PlaybackLocation.LOCAL);
                    }
                } else {
                    mCurrentDevice = MediaDevice.MEDIA_DEVICE_LOCAL;
                    setPlaybackLocation(PlaybackLocation.LOCAL);
                }
            } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                mAllShareCastManager.getRemoteMediaPlayer().requestStateInfo();
            }
            // Cleared so the next prepare is treated as a fresh load.
            mSurfaceWasDestroyed = false;
        } else {
            if (null != mCastManager && mCastManager.isConnected()) {
                mCurrentDevice = MediaDevice.MEDIA_DEVICE_CHROMECAST;
                setPlaybackLocation(PlaybackLocation.REMOTE);
                loadOnChromeCastIfPossible(MediaMetadata.MEDIA_TYPE_TV_SHOW);
            } else if (mAllShareCastManager != null && mAllShareCastManager.isConnected()) {
                mCurrentDevice = MediaDevice.MEDIA_DEVICE_SMART_TV;
                setPlaybackLocation(PlaybackLocation.REMOTE);
                loadOnSmartTVIfPossible();
            } else {
                startLocalPlayer();
            }
        }
    }

    /**
     * Movie routing. Purchased movies resume an existing remote session after a destroyed surface,
     * or else seek the local surface to mPlayerPosition; on a fresh prepare they go to the first
     * connected target in the order Chromecast, AllShare, local. Unpurchased movies go through
     * initTeaser in both cases.
     */
    private void loadVODOnSelectedPlatform() {

        if (mSurfaceWasDestroyed) {
            if (mHasPurchased) {
                mSurfaceWasDestroyed = false;
                if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                    setPlaybackLocation(PlaybackLocation.REMOTE);
                    if (null != mCastManager) {
                        try {
                            if (mCastManager.isConnected()) {
                                if (mCastManager.isRemoteMediaPlaying()) {
                                    mCastConsumer.onRemoteMediaPlayerStatusUpdated();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                    setPlaybackLocation(PlaybackLocation.REMOTE);
                    if (mAllShareCastManager != null) {
                        if (mAllShareCastManager.isConnected()) {
                            if (mAllShareCastManager.isRemoteMediaPlaying()) {
                                mAllShareCastConsumer.onAllShareRemoteMediaPlayerStatusUpdated(mAllShareCastManager.getRemoteMediaPlayer(), mAllShareCastManager.getRemoteMediaPlayerState(), 0);
                                return;
                            }
                        }
                    }
                }
                seekToPosition();
            } else {
                initTeaser();
            }
        } else {
            if (mHasPurchased) {
                if (null != mCastManager && mCastManager.isConnected()) {
                    mCurrentDevice = MediaDevice.MEDIA_DEVICE_CHROMECAST;
                    setPlaybackLocation(PlaybackLocation.REMOTE);
                    loadOnChromeCastIfPossible(MediaMetadata.MEDIA_TYPE_MOVIE);
                } else if (mAllShareCastManager != null && mAllShareCastManager.isConnected()) {
                    mCurrentDevice = MediaDevice.MEDIA_DEVICE_SMART_TV;
                    setPlaybackLocation(PlaybackLocation.REMOTE);
                    loadOnSmartTVIfPossible();
                } else {
                    seekToPosition();
                }
            } else {
                initTeaser();
            }
        }
    }

    /**
     * Loads the current media on the currently selected remote device, starting at the given position
     * or, for on-demand content playing locally, at the local playback position.
     */
    private void loadRemoteMedia(int position) {

        loadRemoteMedia(position, true, mCurrentDevice);
    }

    /**
     * Sets the current device first so later getters route to it. The start position is the given
     * one when positive, otherwise the local on-demand position: for example, position 0 while a
     * local movie is at 42000 ms starts the receiver at 42000, and a live channel starts at 0. The
     * AllShare manager receives the full source and content-type lists as well.
     */
    private void loadRemoteMedia(int position, boolean autoPlay, MediaDevice mediaDevice) {

        mCurrentDevice = mediaDevice;
        int startPosition = 0;
        if (mediaDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
            if (mMediaInfo != null) {
                if (position > 0) {
                    startPosition = position;
                } else if (mPlaybackLocation == PlaybackLocation.LOCAL && mIsOnDemand) {
                    startPosition = mSurfaceView.getCurrentPosition();
                }
                try {
                    mCastManager.loadMedia(mMediaInfo, autoPlay, startPosition, null);
                } catch (Exception e) {
                    // A failed Cast load is reported to the user with a toast instead of
                    // propagating.
                    DrareRaUtils.showToast(this, R.string.string_media_could_not_connect);
                }
            }
        } else if (mediaDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
            if (mMediaInfo != null) {
                if (position > 0) {
                    startPosition = position;
                } else if (mPlaybackLocation == PlaybackLocation.LOCAL && mIsOnDemand) {
                    startPosition = mSurfaceView.getCurrentPosition();
                }
                if (mAllShareCastManager != null) {
                    mAllShareCastManager.loadMedia(mMediaInfo, autoPlay, startPosition, mDataSources, mContentTypes);
                }
            }
        }

    }

    private void loadRemoteMediaPlayer(int position) {

        loadRemoteMedia(position);
    }

    /**
     * Live shows the channel list, which populateListView must already have found (setAssetInfo
     * does this in onCreate); Movie fills the title, genre and synopsis panel; Video changes
     * nothing.
     */
    private void overlaySurfaceWithAsset() {

        switch (mCategory) {
            case Live:
                if (mListView.getVisibility() != View.VISIBLE) {
                    mListView.setVisibility(View.VISIBLE);
                }
                break;
            case Movie:
                if (mMediaAssetVODDescHolder.getVisibility() != View.VISIBLE) {
                    mMediaAssetVODDescHolder.setVisibility(View.VISIBLE);
                }
                mTitleView.setText(mAssetName);
                mAuthorView.setText(mGenre);
                mDescriptionView.setText(mSynopsis);
                break;
            default:
                break;
        }
    }

    /**
     * Called from onError to try the next source with wrap-around. With three sources, index 2
     * becomes 3, which is out of range, so it wraps to 0. The surface view is then given the new
     * URL and prepared again, so onPrepared routes playback as usual.
     */
    private void playNextStream() {

        if (mDataSources != null && mDataSources.size() > 0) {
            mStreamIndex++;
            try {
                String dataSource = null;
                if (mStreamIndex > 0) {
                    if (mStreamIndex < mDataSources.size()) {
                        dataSource = mDataSources.get(mStreamIndex);
                    } else {
                        if (mDataSources.size() > 0) {
                            mStreamIndex = 0;
                            dataSource = mDataSources.get(mStreamIndex);
                        }
                    }
                } else {
                    if (mDataSources.size() > 0) {
                        mStreamIndex = 0;
                        dataSource = mDataSources.get(mStreamIndex);
                    }
                }
                if (mSurfaceView != null) {
                    mSurfaceView.setContentUrl(dataSource);
                    mSurfaceView.setDataSource();
                    mSurfaceView.prepare();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds the adapter to mChannels; setTVToken later edits that list in place and then notifies
     * this adapter.
     */
    private void populateListView() {

        mListView = (ListView) findViewById(R.id.tvVideoListView);
        mListViewAdapter = new TVListViewAdapter(this, mChannels);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(mListViewOnItemClickListener);
    }

    /**
     * Builds the Cast MediaInfo from the first source and its content type, not from mStreamIndex.
     * The custom data carries genre, hasPurchased, a type label and the whole encoded streams
     * object, and the same info and lists are handed to the AllShare manager. Any exception leaves
     * mMediaInfo at its previous value.
     */
    private void setChromeCastMediaInfo() {

        try {
            int mediaType = MediaMetadata.MEDIA_TYPE_MOVIE;
            int streamType = MediaInfo.STREAM_TYPE_BUFFERED;
            // Seeds "genre" and "hasPurchased" with empty strings so both keys exist even for the
            // Video category, which falls into the default branch and gets no "type" key.
            JSONObject customData = new JSONObject("{\"genre\":\"\",\"hasPurchased\":\"\"}");
            switch (mCategory) {
                case Live:
                    mediaType = MediaMetadata.MEDIA_TYPE_TV_SHOW;
                    streamType = MediaInfo.STREAM_TYPE_LIVE;
                    customData.put("hasPurchased", mHasPurchased);
                    customData.put("type", new String("TV"));
                    break;
                case Movie:
                    mediaType = MediaMetadata.MEDIA_TYPE_MOVIE;
                    streamType = MediaInfo.STREAM_TYPE_BUFFERED;
                    customData.put("genre", mGenre);
                    customData.put("hasPurchased", mHasPurchased);
                    customData.put("type", new String("Movie"));
                    break;
                default:
                    break;
            }
            customData.put("streams", mAssetStreams);
            MediaMetadata mediaMetadata = new MediaMetadata(mediaType);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, mAssetName);
            if (mAssetThumbUrl != null) {
                mediaMetadata.addImage(new WebImage(Uri.parse(mAssetThumbUrl)));
            }
            String dataSource = null;
            String contentType = null;
            if (mDataSources != null && mDataSources.size() > 0) {
                dataSource = mDataSources.get(0);
                contentType = mContentTypes.get(0);
            }
            mMediaInfo = new MediaInfo.Builder(dataSource).setContentType(contentType).setStreamType(streamType).setMetadata(mediaMetadata).setCustomData(customData).build();
            if (mAllShareCastManager != null) {
                mAllShareCastManager.setMediaInfo(mMediaInfo, mDataSources, mContentTypes);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A missing extra defaults to 0, which is Live; a value outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException from values().
     */
    private void setAssetCategory() {

        if (mIntent != null) {
            mCategory = AssetCategory.values()[mIntent.getIntExtra("category", 0)];
        }
    }

    /**
     * Channel-switch variant used by the list click and the controller channel click. Only the
     * Live category updates the asset fields; the streams and Cast media info are rebuilt
     * afterwards in every case.
     */
    private void setAssetInfo(Channel channel, int position) {

        switch (mCategory) {
            case Live:
                try {
                    mChannelPosition = position;
                    mIsOnDemand = false;
                    mAssetId = channel.getChannelID();
                    mAssetName = channel.getChannelName();
                    mAssetStreams = new JSONObject(channel.getStreams());
                    mAssetThumbUrl = channel.getLogoUrl();
                    // A missing "subscriber" extra counts as subscribed.
                    mHasPurchased = mIntent.getBooleanExtra("subscriber", true);
                    if (mSurfaceView != null) {
                        mSurfaceView.setAssetCategory(mCategory);
                        mSurfaceView.setAsset(mChannels, position);
                    }
                    if (mVideoController != null) {
                        mVideoController.setAssetCategory(mCategory);
                        mVideoController.setAsset(mChannels, position);
                    }
                } catch (JSONException e) {
                }
                break;
            default:
                break;
        }
        setStreams();
        setChromeCastMediaInfo();
    }

    /**
     * First-time load from the intent's "position" and "asset" extras. A Live launch also binds
     * the channel list. For a movie, ownership "yes" (any case) marks it as purchased and takes
     * the initial time, while other movies take the teaser initial time; either value replaces
     * seek, parsed as whole seconds. A JSONException from the streams string skips the remaining
     * assignments of that branch.
     */
    private void setAssetInfo() {

        switch (mCategory) {
            case Live:
                try {
                    mChannelPosition = mIntent.getIntExtra("position", 0);
                    mChannels = mIntent.getParcelableArrayListExtra("asset");
                    Channel channel = mChannels.get(mChannelPosition);
                    mIsOnDemand = false;
                    mAssetId = channel.getChannelID();
                    mAssetName = channel.getChannelName();
                    mAssetStreams = new JSONObject(channel.getStreams());
                    mAssetThumbUrl = channel.getLogoUrl();
                    mHasPurchased = mIntent.getBooleanExtra("subscriber", true);
                    if (mSurfaceView != null) {
                        mSurfaceView.setAssetCategory(mCategory);
                        mSurfaceView.setAsset(mChannels, mChannelPosition);
                    }
                    if (mVideoController != null) {
                        mVideoController.setAssetCategory(mCategory);
                        mVideoController.setAsset(mChannels, mChannelPosition);
                    }
                    populateListView();
                } catch (JSONException e) {
                }
                break;
            case Movie:
                try {
                    int position = mIntent.getIntExtra("position", 0);
                    mMovies = mIntent.getParcelableArrayListExtra("asset");
                    Movie movie = mMovies.get(position);
                    mIsOnDemand = true;
                    mAssetId = movie.getId();
                    mAssetName = movie.getTitle();
                    mAssetStreams = new JSONObject(movie.getStreams());
                    mAssetThumbUrl = movie.getCoverUrl();
                    mSynopsis = movie.getSynopsis();
                    mGenre = movie.getGenre();
                    if (mSurfaceView != null) {
                        mSurfaceView.setAssetCategory(mCategory);
                        mSurfaceView.setAsset((List) mMovies, position);
                    }
                    if (mVideoController != null) {
                        mVideoController.setAssetCategory(mCategory);
                        mVideoController.setAsset((List) mMovies, position);
                    }
                    if (movie.getOwnerShip().equalsIgnoreCase("yes")) {
                        mHasPurchased = true;
                        String initialTime = movie.getInitialTime();
                        if (initialTime != null && !initialTime.isEmpty()) {
                            seek = Integer.parseInt(initialTime);
                        }
                    } else {
                        mHasPurchased = false;
                        String initialTime = movie.getInitialTimeTeaser();
                        if (initialTime != null && !initialTime.isEmpty()) {
                            seek = Integer.parseInt(initialTime);
                        }
                    }
                } catch (JSONException e) {
                }
                break;
            default:
                break;
        }
        setStreams();
        // This schedule waits one full period before its first token fetch, whereas
        // scheduleInitialExecutorService fetches immediately.
        scheduleExecutorService();
    }

    /**
     * This method calculate the time to call the drarera servers before the token from the current stream expires
     */
    private void scheduleExecutorService() {

        // The period comes from the "st" and "et" query parameters of the current source, read as
        // seconds. For example, st=1000 and et=4600 give 4600000 - 1000000 = 3600000 ms; when
        // either is missing or et is not after st, the one-hour default stays. The id passed to
        // the token request is "mid" for movies and "ch" for channels.
        try {
            long delay = 60 * 60 * 1000;
            String id = null;
            if (mDataSources != null && mDataSources.size() > 0) {
                String d = mDataSources.get(mStreamIndex);
                if (!d.isEmpty()) {
                    Map<String, String> params = HttpUtils.queryString(d);
                    if (params != null) {
                        long st = parseSeconds(params.get("st"));
                        long et = parseSeconds(params.get("et"));
                        if (mIsOnDemand) {
                            id = params.get("mid");
                        } else {
                            id = params.get("ch");
                        }
                        if (st > 0 && et > st) {
                            delay = et - st;
                        }
                    }
                }
            }
            final String tvOrMovieId = id;
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
            scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {

                @Override
                public void run() {

                    // Runs on the scheduler thread and starts an AsyncTask whose result is applied
                    // through setMovieToken or setTVToken.
                    new GetHandshakeToken().execute(tvOrMovieId);
                }
            }, delay, delay, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
    }

    /**
     * This method calculate the time to call the drarera servers before the token from the current stream expires
     */
    private void scheduleInitialExecutorService() {

        try {
            long delay = 60 * 60 * 1000;
            String id = null;
            if (mDataSources != null && mDataSources.size() > 0) {
                String d = mDataSources.get(mStreamIndex);
                if (!d.isEmpty()) {
                    Map<String, String> params = HttpUtils.queryString(d);
                    if (params != null) {
                        long st = parseSeconds(params.get("st"));
                        long et = parseSeconds(params.get("et"));
                        if (mIsOnDemand) {
                            id = params.get("mid");
                        } else {
                            id = params.get("ch");
                        }
                        if (st > 0 && et > st) {
                            delay = et - st;
                        }
                    }
                }
            }
            final String tvOrMovieId = id;
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
            scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {

                @Override
                public void run() {

                    new GetHandshakeToken().execute(tvOrMovieId);
                }
            }, 0, delay, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
    }

    /**
     * Converts a seconds string to milliseconds, so "1500" gives 1500000; null or non-numeric
     * input makes Long.parseLong throw NumberFormatException and yields 0, which the callers treat
     * as unknown.
     */
    private static long parseSeconds(String value) {

        try {
            return Long.parseLong(value) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps the field and the controller in step; assigning mPlaybackLocation directly would leave
     * the controller showing the old location.
     */
    private void setPlaybackLocation(PlaybackLocation location) {

        mPlaybackLocation = location;
        setControllerPlaybackLocation(location);
    }

    /**
     * Local playback moves STREAM_MUSIC one step, clamped to 0 and the maximum. Chromecast moves
     * ±0.10 within 0.0 to 1.0, so 0.95 plus 0.10 is clamped to 1.0. AllShare receives +1 or -1
     * from the key code. While no location has been set, the key does nothing.
     */
    private void setVolume(int keyCode, int volumeDirection) {

        if (mPlaybackLocation == PlaybackLocation.LOCAL) {
            int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            switch (volumeDirection) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (++volume > maxVolume) {
                        volume = maxVolume;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (--volume < 0) {
                        volume = 0;
                    }
                    break;
                default:
                    break;
            }
            if (mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        } else if (mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                if (mCastManager != null) {
                    try {
                        double volume = mCastManager.getVolume();
                        switch (volumeDirection) {
                            case KeyEvent.KEYCODE_VOLUME_UP:
                                volume += 0.10;
                                if (volume > 1.0) {
                                    volume = 1.0;
                                }
                                break;
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                volume -= 0.10;
                                if (volume < 0.0) {
                                    volume = 0.0;
                                }
                                break;
                            default:
                                break;
                        }
                        mCastManager.setVolume(volume);
                    } catch (Exception e) {
                    }
                }
            } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                if (mAllShareCastManager != null) {
                    mAllShareCastManager.setVolume((keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 1 : -1);
                }
            }
        }
    }

    /**
     * Rebuilds the parallel source and content-type lists in a fixed order: AAC, MP3, HLS, MDASH,
     * MSS, then RTSP last even though it is read third. That order is the fallback order for
     * playNextStream, and index 0 feeds the Cast media info. Entries with an empty url are
     * skipped, and each url is passed through XOR.decrypt with Constant.P_URL before it is stored.
     * An array element that is not an object throws and is swallowed, so later formats are not
     * read.
     */
    private void setStreams() {

        if (mAssetStreams != null) {
            // The lists are cleared before refilling, so a token refresh replaces the sources
            // instead of appending duplicates.
            if (mDataSources != null && mDataSources.size() > 0) {
                mDataSources.clear();
                mContentTypes.clear();
            }
            try {
                JSONArray aacs = mAssetStreams.optJSONArray("AAC");
                JSONArray mp3s = mAssetStreams.optJSONArray("MP3");
                JSONArray rtsps = mAssetStreams.optJSONArray("RTSP");
                JSONArray hlss = mAssetStreams.optJSONArray("HLS");
                JSONArray mdashs = mAssetStreams.optJSONArray("MDASH");
                JSONArray msss = mAssetStreams.optJSONArray("MSS");
                String oUrl, oContentType;
                if (aacs != null) {
                    for (int i = 0; i < aacs.length(); i++) {
                        JSONObject o = aacs.optJSONObject(i);
                        oUrl = o.optString("url");
                        oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(oUrl, Constant.P_URL));
                            mContentTypes.add(oContentType);
                        }
                    }
                } else {
                    JSONObject aac = mAssetStreams.optJSONObject("AAC");
                    if (aac != null) {
                        String aacUrl = aac.optString("url");
                        String aacContentType = aac.optString("chromecast_content_type");
                        if (aacUrl != null && !aacUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(aacUrl, Constant.P_URL));
                            mContentTypes.add(aacContentType);
                        }
                    }
                }
                if (mp3s != null) {
                    for (int i = 0; i < mp3s.length(); i++) {
                        JSONObject o = mp3s.optJSONObject(i);
                        oUrl = o.optString("url");
                        oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(oUrl, Constant.P_URL));
                            mContentTypes.add(oContentType);
                        }
                    }
                } else {
                    JSONObject mp3 = mAssetStreams.optJSONObject("MP3");
                    if (mp3 != null) {
                        String mp3Url = mp3.optString("url");
                        String mp3ContentType = mp3.optString("chromecast_content_type");
                        if (mp3Url != null && !mp3Url.isEmpty()) {
                            mDataSources.add(XOR.decrypt(mp3Url, Constant.P_URL));
                            mContentTypes.add(mp3ContentType);
                        }
                    }
                }
                if (hlss != null) {
                    for (int i = 0; i < hlss.length(); i++) {
                        JSONObject o = hlss.optJSONObject(i);
                        oUrl = o.optString("url");
                        oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(oUrl, Constant.P_URL));
                            mContentTypes.add(oContentType);
                        }
                    }
                } else {
                    JSONObject hls = mAssetStreams.optJSONObject("HLS");
                    if (hls != null) {
                        String hlsUrl = hls.optString("url");
                        String hlsContentType = hls.optString("chromecast_content_type");
                        if (hlsUrl != null && !hlsUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(hlsUrl, Constant.P_URL));
                            mContentTypes.add(hlsContentType);
                        }
                    }
                }
                if (mdashs != null) {
                    for (int i = 0; i < mdashs.length(); i++) {
                        JSONObject o = mdashs.optJSONObject(i);
                        oUrl = o.optString("url");
                        oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(oUrl, Constant.P_URL));
                            mContentTypes.add(oContentType);
                        }
                    }
                } else {
                    JSONObject mdash = mAssetStreams.optJSONObject("MDASH");
                    if (mdash != null) {
                        String mdashUrl = mdash.optString("url");
                        String mdashContentType = mdash.optString("chromecast_content_type");
                        if (mdashUrl != null && !mdashUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(mdashUrl, Constant.P_URL));
                            mContentTypes.add(mdashContentType);
                        }
                    }
                }
                if (msss != null) {
                    for (int i = 0; i < msss.length(); i++) {
                        JSONObject o = msss.optJSONObject(i);
                        oUrl = o.optString("url");
                        oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(oUrl, Constant.P_URL));
                            mContentTypes.add(oContentType);
                        }
                    }
                } else {
                    JSONObject mss = mAssetStreams.optJSONObject("MSS");
                    if (mss != null) {
                        String mssUrl = mss.optString("url");
                        String mssContentType = mss.optString("chromecast_content_type");
                        if (mssUrl != null && !mssUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(mssUrl, Constant.P_URL));
                            mContentTypes.add(mssContentType);
                        }
                    }
                }
                if (rtsps != null) {
                    for (int i = 0; i < rtsps.length(); i++) {
                        JSONObject o = rtsps.optJSONObject(i);
                        oUrl = o.optString("url");
                        oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(oUrl, Constant.P_URL));
                            mContentTypes.add(oContentType);
                        }
                    }
                } else {
                    JSONObject rtsp = mAssetStreams.optJSONObject("RTSP");
                    if (rtsp != null) {
                        String rtspUrl = rtsp.optString("url");
                        String rtspContentType = rtsp.optString("chromecast_content_type");
                        if (rtspUrl != null && !rtspUrl.isEmpty()) {
                            mDataSources.add(XOR.decrypt(rtspUrl, Constant.P_URL));
                            mContentTypes.add(rtspContentType);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Runs even when mAssetStreams is null, so the Cast media info is rebuilt from whatever
        // sources remain.
        setChromeCastMediaInfo();
    }

    /**
     * Let the ActionBar float on top of this activity and keep it transparent
     */
    private void setupActionBar() {

        // Up navigation is kept while the logo, home icon and title are hidden; the drawable
        // overload taking a theme exists from API 21.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable d;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                d = getResources().getDrawable(R.drawable.ab_transparent_democastoverlay, null);
            } else {
                d = getResources().getDrawable(R.drawable.ab_transparent_democastoverlay);
            }
            getSupportActionBar().setBackgroundDrawable(d);
        }
    }

    /**
     * Creates the player surface and inserts it at index 0 of the holder so the holder's other
     * children draw above it. The touch listener returns false, so touches still reach the surface
     * view after toggling the controls. The controller is attached before updateSurfaceView
     * because that method uses it.
     */
    private void setSurfaceView() {

        mSurfaceView = new VideoPlayerSurfaceView(this);
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                toggleMediaControlsVisibility();
                return false;
            }
        });
        mSurfaceView.setEventListener(this);
        mSurfaceView.setSurfaceChangeListener(mSurfaceChangeListener);
        mSurfaceViewHolder.addView(mSurfaceView, 0);
        attachMediaController();
        updateSurfaceView(true);
    }

    /**
     * Replaces the streams with those of the refreshed "movie" object; setStreams runs even when
     * that object is absent.
     */
    private void setMovieToken(JSONObject data) {

        try {
            JSONObject vod = data.optJSONObject("movie");
            if (vod != null) {
                Movie movie = new Movie(vod);
                mAssetStreams = new JSONObject(movie.getStreams());
            }
            setStreams();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces mChannels in place with the refreshed "channel" data, given either as an array or
     * as a single object, then refreshes the list and hands the surface view and controller the
     * new list at the same position. The current sources in mDataSources are not rebuilt here.
     */
    private void setTVToken(JSONObject data) {

        if (mCategory == AssetCategory.Live) {
            JSONArray channels;
            JSONObject c;
            try {
                channels = data.optJSONArray("channel");
                if (channels != null) {
                    if (mChannels != null && mChannels.size() > 0) {
                        mChannels.clear();
                    }
                    for (int i = 0; i < channels.length(); i++) {
                        JSONObject obj = channels.getJSONObject(i);
                        mChannels.add(new Channel(obj));
                    }
                } else {
                    c = data.optJSONObject("channel");
                    if (c != null) {
                        if (mChannels != null && mChannels.size() > 0) {
                            mChannels.clear();
                        }
                        Channel channel = new Channel(c);
                        mChannels.add(channel);
                    }
                }
                if (mChannels.size() > 0) {
                    if (mListView != null) {
                        if (mListViewAdapter != null) {
                            mListViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        populateListView();
                    }
                    if (mSurfaceView != null) {
                        mSurfaceView.setAsset(mChannels, mChannelPosition);
                    }
                    if (mVideoController != null) {
                        mVideoController.setAsset(mChannels, mChannelPosition);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void startLocalPlayer() {

        mCurrentDevice = MediaDevice.MEDIA_DEVICE_LOCAL;
        if (mSurfaceView != null) {
            mSurfaceView.start();
        }
    }

    /**
     * Restores a saved playback position for a purchased movie. When the saved title matches
     * mAssetName ignoring case and the saved id equals mAssetId as an integer, mPlayerPosition
     * takes the saved position and all three keys are reset, so each saved record is used once. A
     * non-numeric mAssetId throws and is swallowed, leaving the position unchanged.
     */
    private void startMovieFromPreviousPosition() {

        if (mHasPurchased) {
            if (mIsOnDemand) {
                SharedPreferences sharedPrefs = VideoPlayerActivity.this.getSharedPreferences("drarera_television_settings", Context.MODE_PRIVATE);
                if (sharedPrefs != null) {
                    try {
                        String movieTitle = sharedPrefs.getString("movie_failed_title", "");
                        int movieId = sharedPrefs.getInt("movie_failed_id", 0);
                        int moviePosition = sharedPrefs.getInt("movie_failed_position", 0);
                        if (mAssetName.equalsIgnoreCase(movieTitle) && (Integer.valueOf(mAssetId).intValue() == movieId)) {
                            mPlayerPosition = moviePosition;
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putString("movie_failed_title", "").apply();
                            editor.putInt("movie_failed_id", 0).apply();
                            editor.putInt("movie_failed_position", 0).apply();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Starts a one-second-tick countdown from mCountDown when none exists. Each tick stores the
     * remaining time, so a later resume continues from it. When the countdown finishes, the
     * position is reset, the active target is stopped and the controller is disabled.
     */
    private void startTimer() {

        if (timer == null) {
            timer = new CountDownTimer(mCountDown, 1000) {

                public void onFinish() {

                    // isTimerRunning becomes true on the first tick, so the reference is cleared
                    // here only when at least one tick has run.
                    if (isTimerRunning) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        isTimerRunning = false;
                    }
                    mCountDown = 0;
                    mPlayerPosition = 0;
                    // Chromecast is stopped and its receiver application closed, AllShare is
                    // stopped, and any other device stops the local surface.
                    if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                        if (mCastManager != null) {
                            try {
                                if (mCastManager.isConnected()) {
                                    if (mCastManager.isRemoteMediaPlaying()) {
                                        mCastManager.stop();
                                        mCastManager.stopApplication();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                        if (mAllShareCastManager != null) {
                            if (mAllShareCastManager.isConnected()) {
                                if (mAllShareCastManager.isRemoteMediaPlaying()) {
                                    mAllShareCastManager.stop();
                                }
                            }
                        }
                    } else {
                        onStopLocalPlayback();
                    }
                    if (mVideoController != null) {
                        mVideoController.setCountDown(0);
                        mVideoController.updatePausePlay();
                        mVideoController.setEnabled(false);
                        mVideoController.removeMessages(2);
                    }
                }

                public void onTick(long millisUntilFinished) {

                    isTimerRunning = true;
                    mCountDown = (int) millisUntilFinished;
                    if (mVideoController != null) {
                        mVideoController.setCountDown(mCountDown);
                    }
                }
            }.start();
        }
    }

    private void setControllerPlaybackLocation(PlaybackLocation location) {

        if (mVideoController != null) {
            mVideoController.setPlaybackLocation(location, mCurrentDevice);
        }
    }

    /**
     * Called from the local player callbacks, so it forces the LOCAL location before showing the
     * controller with the new state.
     */
    private void setControllerPlaybackStatus(int state) {

        if (mPlaybackLocation != PlaybackLocation.LOCAL) {
            setPlaybackLocation(PlaybackLocation.LOCAL);
        }
        if (mVideoController != null) {
            mVideoController.show(0);
            mVideoController.setPlaybackStatus(state, mCurrentDevice);
        }
    }

    /**
     * Seeks in milliseconds between a pause and a start; mPlayerPosition must be set beforehand,
     * for example by initTeaser or startMovieFromPreviousPosition.
     */
    private void seekToPosition() {

        if (mSurfaceView != null) {
            mSurfaceView.pause();
            mSurfaceView.seekTo(mPlayerPosition);
            mSurfaceView.start();
        }
    }

    /**
     * Tracks the remote player state and stops the video notification service once the remote
     * playback state no longer needs it.
     */
    private void onRemoteMediaPlayerStatusUpdated() {

        mState = mRemotePlaybackState;
        boolean makeUiHidden = false;
        if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
            mIdleReason = mCastManager.getRemoteMediaPlayer().getMediaStatus().getIdleReason();
            try {
                if (mState == MediaStatus.PLAYER_STATE_PLAYING) {
                    makeUiHidden = true;
                } else if (mState == MediaStatus.PLAYER_STATE_PAUSED) {
                    makeUiHidden = true;
                } else if (mState == MediaStatus.PLAYER_STATE_IDLE) {
                    switch (mIdleReason) {
                        case MediaStatus.IDLE_REASON_CANCELED:
                            // A canceled live stream keeps the service, while a canceled on-demand
                            // stream falls through to stop it.
                            if (mCastManager.isRemoteStreamLive()) {
                                makeUiHidden = false;
                                break;
                            }
                            makeUiHidden = true;
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            makeUiHidden = true;
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            makeUiHidden = true;
                            break;
                    }
                } else if (mState != MediaStatus.PLAYER_STATE_BUFFERING) {
                    makeUiHidden = true;
                }
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            }
        } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
            makeUiHidden = true;
        }
        if (makeUiHidden) {
            if (videoServiceIsRunning()) {
                stopVideoService();
            }
        }
    }

    /**
     * A helper method to toggle mVideoController's visibility
     */
    private void toggleMediaControlsVisibility() {

        if (mVideoController != null) {
            if (mVideoController.isShowing()) {
                mVideoController.hide();
            } else {
                mVideoController.show(0);
            }
        }
    }

    /**
     * Passing false means landscape: the channel flipper is shown, the asset panel is hidden and
     * the holder is centred vertically. Passing true shows the asset panel in a real portrait; if
     * the screen started in landscape it instead keeps the flipper, uses a black background and
     * pins the holder to the top. Both sizes use width × 9/16, so a 1920 px width gives 1080 px.
     * mVideoController must already exist.
     */
    private void updateSurfaceView(boolean isPortrait) {

        // Sizes the surface holder to the display width at the fixed aspect ratio
        if (!isPortrait) {
            mVideoController.setViewVisibility(mVideoController.mChannelFlipperHolder, View.VISIBLE);
            mMediaAssetHolder.setVisibility(View.GONE);
            mDisplaySize = DrareRaUtils.getDisplaySize(this);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDisplaySize.x, (int) (mDisplaySize.x * mAspectRatio));
            lp.gravity = Gravity.CENTER_VERTICAL;
            mSurfaceViewHolder.setLayoutParams(lp);
            mSurfaceViewHolder.invalidate();
        } else {
            mVideoController.setViewVisibility(mVideoController.mChannelFlipperHolder, View.GONE);
            if (mIsPortrait) {
                mMediaAssetHolder.setVisibility(View.VISIBLE);
            } else {
                mVideoController.setViewVisibility(mVideoController.mChannelFlipperHolder, View.VISIBLE);
                mVideoContainer.setBackgroundColor(getResources().getColor(R.color.black));
                mMediaAssetHolder.setVisibility(View.GONE);
            }
            mDisplaySize = DrareRaUtils.getDisplaySize(this);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDisplaySize.x, (int) (mDisplaySize.x * mAspectRatio));
            lp.gravity = Gravity.TOP;
            mSurfaceViewHolder.setLayoutParams(lp);
            mSurfaceViewHolder.invalidate();
        }
    }

    @Override
    public void onBuffer(MediaPlayer mp, int i) {

        mBufferPercentage = i;
    }

    /**
     * Resetting the position means a later seek or remote load starts from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        mPlayerPosition = 0;
        if (mVideoController != null) {
            mVideoController.show(0);
        }
    }

    /**
     * For MEDIA_ERROR_UNKNOWN every extra code, recognised or not, moves to the next source; other
     * error codes are ignored.
     */
    @Override
    public void onError(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        playNextStream();
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        playNextStream();
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        playNextStream();
                        break;
                    default:
                        playNextStream();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards an incoming call to the Cast receiver unless the "incoming_call" preference, which
     * defaults to true, is off. On API 21 and above the number is formatted for the device's
     * country. A formatted number goes to GetContact for a name and photo lookup; when formatting
     * yields null, an unknown, private caller message with the default image is sent directly.
     * AllShare does not receive it.
     */
    @Override
    public void onIncomingCall(MediaPlayer mp, int state, String incomingNumber) {

        Boolean enabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("incoming_call", true);
        String formattedIncomingNumber = null;
        if (enabled) {
            if (incomingNumber != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mDevice != null) {
                        formattedIncomingNumber = PhoneNumberUtils.formatNumber(incomingNumber, mDevice.getLocaleISOCountry());
                    }
                } else {
                    formattedIncomingNumber = PhoneNumberUtils.formatNumber(incomingNumber);
                }
                if (formattedIncomingNumber != null) {
                    ArrayList<String> data = new ArrayList<>();
                    data.add(formattedIncomingNumber);
                    data.add(Integer.toString(state));
                    try {
                        new GetContact().execute(data);
                    } catch (Exception e) {
                    }
                } else {
                    //number could not be formatted
                    String caller = getString(R.string.string_phone_caller_unknown);
                    String callerId = getString(R.string.string_phone_id_private);
                    String callerPhoto = Convert.BitMapToString(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));
                    try {
                        // The template seeds "type" and "state", which are overwritten at once;
                        // the photo is the bitmap encoded as a string by Convert.BitMapToString.
                        JSONObject dataMessage = new JSONObject("{\"type\":\"\",\"state\":\"\"}");
                        dataMessage.put("type", 0);
                        dataMessage.put("state", state);
                        dataMessage.put("caller", caller);
                        dataMessage.put("caller_id", callerId);
                        dataMessage.put("caller_photo", callerPhoto);
                        dataMessage.put("title", getString(R.string.string_phone_title));
                        if (mCastManager != null) {
                            if (mCastManager.isConnected()) {
                                mCastManager.sendDataMessage(dataMessage.toString());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Local buffering events are translated into Cast player-state constants because the
     * controller reads one state vocabulary for both local and remote playback.
     */
    @Override
    public void onInfo(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                setControllerPlaybackStatus(MediaStatus.PLAYER_STATE_BUFFERING);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                setControllerPlaybackStatus(MediaStatus.PLAYER_STATE_PLAYING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInfo(int what) {

    }

    @Override
    public void onInitializePlayerStart(String url) {

        // Both initialization callbacks switch the location back to LOCAL, since a local player is
        // being prepared.
        setPlaybackLocation(PlaybackLocation.LOCAL);
        setControllerPlaybackStatus(MediaStatus.PLAYER_STATE_BUFFERING);
    }

    @Override
    public void onInitializePlayerSuccess(MediaPlayer mp) {

        setPlaybackLocation(PlaybackLocation.LOCAL);
        setControllerPlaybackStatus(MediaStatus.PLAYER_STATE_PLAYING);
    }

    @Override
    public void onPaused(MediaPlayer mp) {

        setControllerPlaybackStatus(MediaStatus.PLAYER_STATE_PAUSED);
    }

    /**
     * Routes playback once the local source is ready. With a remote device already current, movies
     * restore a saved position and go through loadVODOnSelectedPlatform, while channels go through
     * loadTVOnSelectedPlatform. With neither cast manager present, movies seek locally and
     * channels start locally. Otherwise the same platform loaders pick the connected target or
     * fall back to local.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV || mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
            if (mIsOnDemand) {
                startMovieFromPreviousPosition();
                loadVODOnSelectedPlatform();
            } else {
                loadTVOnSelectedPlatform();
            }
        } else {
            if (mCastManager == null && mAllShareCastManager == null) {
                if (mIsOnDemand) {
                    startMovieFromPreviousPosition();
                    seekToPosition();
                } else {
                    startLocalPlayer();
                }
            } else {
                if (mIsOnDemand) {
                    startMovieFromPreviousPosition();
                    loadVODOnSelectedPlatform();
                } else {
                    loadTVOnSelectedPlatform();
                }
            }
        }
    }

    @Override
    public void onStop(MediaPlayer mp) {

        setControllerPlaybackStatus(MediaStatus.PLAYER_STATE_IDLE);
    }

    @Override
    public boolean canPause() {

        return true;
    }

    @Override
    public boolean canSeekBackward() {

        return true;
    }

    @Override
    public boolean canSeekForward() {

        return true;
    }

    @Override
    public int getBufferPercentage() {

        // Buffer progress is tracked only for the local player, so remote playback reports 0.
        return (mPlaybackLocation == PlaybackLocation.REMOTE) ? 0 : mBufferPercentage;
    }

    /**
     * Refreshes mPlayerPosition from the active target and returns it; when the remote is not
     * playing or the call fails, the last cached value is returned. The AllShare path sends a
     * play-position request to the player and then reads the manager's stored position.
     */
    @Override
    public int getCurrentPosition() {

        if (mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                if (null != mCastManager) {
                    try {
                        if (mCastManager.isRemoteMediaPlaying()) {
                            mPlayerPosition = (int) mCastManager.getCurrentMediaPosition();
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                if (mAllShareCastManager.isRemoteMediaPlaying()) {
                    mAllShareCastManager.getRemoteMediaPlayer().requestPlayPosition();
                    mPlayerPosition = (int) mAllShareCastManager.getCurrentMediaPosition();
                }
            }
        } else {
            if (mSurfaceView != null) {
                mPlayerPosition = mSurfaceView.getCurrentPosition();
            }
        }
        return mPlayerPosition;
    }

    /**
     * Returns milliseconds from the active target, or 0 when unknown (Chromecast counts only once
     * media is loaded); initTeaser relies on that 0 to fall back to the stream duration.
     */
    @Override
    public int getDuration() {

        int duration = 0;
        if (mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                if (null != mCastManager) {
                    try {
                        if (mCastManager.isRemoteMediaLoaded()) {
                            duration = (int) mCastManager.getMediaDuration();
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                duration = (int) mAllShareCastManager.getMediaDuration();
            }
        } else if (mPlaybackLocation == PlaybackLocation.LOCAL) {
            if (mSurfaceView != null) {
                duration = mSurfaceView.getDuration();
            }
        }
        return duration;
    }

    @Override
    public boolean isFullScreen() {

        return fullscreen;
    }

    /**
     * Has a side effect: during remote playback a still-running local surface is stopped and the
     * controller's code-2 messages are removed, so polling this state keeps only the receiver
     * playing.
     */
    @Override
    public boolean isPlaying() {

        boolean isPlaying = false;
        if (mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mSurfaceView.isPlaying()) {
                mSurfaceView.stop();
                mVideoController.removeMessages(2);
            }
            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                try {
                    isPlaying = mCastManager.isRemoteMediaPlaying();
                } catch (Exception e) {
                }
            } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                isPlaying = mAllShareCastManager.isRemoteMediaPlaying();
            }
        } else if (mPlaybackLocation == PlaybackLocation.LOCAL) {
            isPlaying = mSurfaceView.isPlaying();
        }
        return isPlaying;
    }

    /**
     * Chromecast and the local surface take milliseconds; AllShare takes whole seconds, so 90500
     * ms becomes 90.
     */
    @Override
    public void seekTo(int position) {

        if (mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST) {
                if (null != mCastManager) {
                    try {
                        mCastManager.seek(position);
                    } catch (Exception e) {
                    }
                }
            } else if (mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV) {
                mAllShareCastManager.seek((position / 1000));
            }
        } else {
            mSurfaceView.seekTo(position);
        }
    }

    /**
     * Only requests the orientation; fullscreen and the layout are updated in
     * onConfigurationChanged.
     */
    @Override
    public void toggleFullScreen() {

        if (!fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The action bar follows the controller's visibility.
     */
    @Override
    public void onControllerVisibilityStateChanged(boolean visible) {

        if (getSupportActionBar() != null) {
            if (visible) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * Switches channel through setAssetInfo, which rebuilds the sources, and restarts from the
     * first source. Remote playback reloads on the current device from position 0; local playback
     * stops, resets and prepares the surface with the new URL, and onPrepared then routes it.
     * Failures are swallowed and the old channel continues.
     */
    @Override
    public void onControllerChannelClicked(Channel channel, int position) {

        try {
            setAssetInfo(channel, position);
            String dataSource = null;
            if (mDataSources != null && mDataSources.size() > 0) {
                mStreamIndex = 0;
                dataSource = mDataSources.get(mStreamIndex);
            }
            if (mPlaybackLocation == PlaybackLocation.REMOTE) {
                if (mSurfaceView != null) {
                    mSurfaceView.setContentUrl(dataSource);
                }
                loadRemoteMedia(0, true, mCurrentDevice);
            } else {
                if (mSurfaceView != null) {
                    mSurfaceView.stop();
                    mSurfaceView.reset();
                    mSurfaceView.setContentUrl(dataSource);
                    mSurfaceView.setDataSource();
                    mSurfaceView.prepare();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles only the local surface; remote playback is not affected by this button here.
     */
    @Override
    public void onControllerPlaybackButtonClicked() {

        try {
            VideoPlayerSurfaceView mSurfaceView = this.mSurfaceView;
            if (mSurfaceView != null) {
                if (this.mSurfaceView.isPlaying()) {
                    this.mSurfaceView.pause();
                } else {
                    this.mSurfaceView.start();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStopLocalPlayback() {

        if (mSurfaceView != null) {
            mSurfaceView.stop();
        }
    }

    /**
     * Same channel-switch steps as onControllerChannelClicked, driven by a tap in the channel
     * list.
     */
    private AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (mChannels != null && mChannels.size() > 0) {
                try {
                    setAssetInfo(mChannels.get(position), position);
                    String dataSource = null;
                    if (mDataSources != null && mDataSources.size() > 0) {
                        mStreamIndex = 0;
                        dataSource = mDataSources.get(mStreamIndex);
                    }
                    if (mPlaybackLocation == PlaybackLocation.REMOTE) {
                        if (mSurfaceView != null) {
                            mSurfaceView.setContentUrl(dataSource);
                        }
                        loadRemoteMedia(0, true, mCurrentDevice);
                    } else {
                        if (mSurfaceView != null) {
                            mSurfaceView.stop();
                            mSurfaceView.reset();
                            mSurfaceView.setContentUrl(dataSource);
                            mSurfaceView.setDataSource();
                            mSurfaceView.prepare();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Receives AllShare events. A status update records the state, resyncs the controller and
     * decides whether VideoService should stop. Selecting a device with an id makes the TV the
     * target: unpurchased movies start a teaser, purchased movies continue at mPlayerPosition and
     * channels start at 0. Either kind of disconnect falls back to LOCAL and stops the service
     * without restarting local playback.
     */
    private AllShareVideoCastConsumerImpl mAllShareCastConsumer = new AllShareVideoCastConsumerImpl() {

        @Override
        public void onAllShareRemoteMediaPlayerStatusUpdated(SmcAvPlayer mediaPlayer, int state, int extra) {

            mRemotePlaybackState = state;
            dispatchStatusToSenderScreen();
            onRemoteMediaPlayerStatusUpdated();
        }

        @Override
        public void onDeviceSelected(SmcDevice device) {

            if (device.getId() != null) {
                if (mVideoController != null) {
                    mVideoController.displayOnScreen(getResources().getString(R.string.string_connecting_to_device, device.getName()));
                }
                mCurrentDevice = MediaDevice.MEDIA_DEVICE_SMART_TV;
                setPlaybackLocation(PlaybackLocation.REMOTE);
                if (mIsOnDemand) {
                    if (!mHasPurchased) {
                        initTeaser();
                    } else {
                        loadRemoteMedia(mPlayerPosition, true, mCurrentDevice);
                    }
                } else {
                    loadRemoteMedia(0, true, mCurrentDevice);
                }
            }
        }

        @Override
        public void onDisconnected(SmcDeviceFinder smcDeviceFinder, SmcDevice smcDevice, int reason) {

            mCurrentDevice = MediaDevice.MEDIA_DEVICE_LOCAL;
            setPlaybackLocation(PlaybackLocation.LOCAL);
            if (videoServiceIsRunning()) {
                stopVideoService();
            }
        }

        @Override
        public void onUserDisconnect(SmcDevice smcDevice) {

            mCurrentDevice = MediaDevice.MEDIA_DEVICE_LOCAL;
            setPlaybackLocation(PlaybackLocation.LOCAL);
            if (videoServiceIsRunning()) {
                stopVideoService();
            }
        }
    };

    /**
     * VideoCastConsumer
     *
     */
    private VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {

            if (mVideoController != null) {
                mVideoController.displayOnScreen(getResources().getString(R.string.string_connecting_to_device, mCastManager.getDeviceName()));
            }
            mCurrentDevice = MediaDevice.MEDIA_DEVICE_CHROMECAST;
            setPlaybackLocation(PlaybackLocation.REMOTE);
            if (mIsOnDemand) {
                if (!mHasPurchased) {
                    initTeaser();
                } else {
                    loadRemoteMedia(mPlayerPosition, true, mCurrentDevice);
                }
            } else {
                loadRemoteMedia(0, true, mCurrentDevice);
            }
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {

            mCurrentDevice = MediaDevice.MEDIA_DEVICE_LOCAL;
            setPlaybackLocation(PlaybackLocation.LOCAL);
            if (videoServiceIsRunning()) {
                stopVideoService();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {

            DrareRaUtils.showToast(VideoPlayerActivity.this, R.string.connection_temp_lost);
        }

        @Override
        public void onConnectivityRecovered() {

            DrareRaUtils.showToast(VideoPlayerActivity.this, R.string.connection_recovered);
        }

        @Override
        public void onDisconnected() {

            mCurrentDevice = MediaDevice.MEDIA_DEVICE_LOCAL;
            setPlaybackLocation(PlaybackLocation.LOCAL);
            if (videoServiceIsRunning()) {
                stopVideoService();
            }
        }

        @Override
        public void onFailed(int resourceId, int statusCode) {

        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {

            // The base handling runs first, then a running VideoService is stopped.
            super.onConnectionFailed(result);
            if (videoServiceIsRunning()) {
                stopVideoService();
            }
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {

            // Keep the latest remote media information
            try {
                mRemoteMediaInformation = mCastManager.getRemoteMediaInformation();
            } catch (Exception e) {
            }
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {

            // Keeping track of the playback state
            if (mCastManager != null) {
                // The state is read before dispatchStatusToSenderScreen and the service check,
                // both of which use mRemotePlaybackState.
                mRemotePlaybackState = mCastManager.getPlaybackStatus();
                dispatchStatusToSenderScreen();
            }
            VideoPlayerActivity.this.onRemoteMediaPlayerStatusUpdated();
        }
    };

    /**
     * Ties token refresh to the surface's life: creating it starts an immediate schedule when none
     * exists, and destroying it stops the schedule and marks the surface as destroyed for the
     * resume paths.
     */
    private VideoPlayerSurfaceView.SurfaceChangeListener mSurfaceChangeListener = new VideoPlayerSurfaceView.SurfaceChangeListener() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            if (scheduledExecutorService == null) {
                if (mDataSources != null) {
                    scheduleInitialExecutorService();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder, int position) {

            mSurfaceWasDestroyed = true;
            if (!mHasPurchased) {
                if (mIsOnDemand) {
                    // The teaser position is saved so initTeaser can continue from it once the
                    // surface is back.
                    mTeaserPreviousPosition = mPlayerPosition;
                }
            }
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
            }
        }
    };

    /**
     * Fetches a fresh handshake token in the background: movies by the id passed in, channels by
     * purchase state and the whole channel list. A failure yields null and nothing is applied;
     * otherwise onPostExecute applies the result on the UI thread.
     */
    private class GetHandshakeToken extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject o = null;
            try {
                HttpRequest http = new HttpRequest(VideoPlayerActivity.this);
                if (mIsOnDemand) {
                    o = http.getHandshakeMovieToken(mHasPurchased, params[0]);
                } else {
                    o = http.getHandshakeChannelTokenInCountry(mHasPurchased, mChannels);
                }
            } catch (Exception e) {
            }
            return o;
        }

        protected void onPostExecute(JSONObject result) {

            if (result != null) {
                if (mIsOnDemand) {
                    setMovieToken(result);
                } else {
                    setTVToken(result);
                }
            }
        }
    }

    /**
     * Looks up the caller in the contacts and sends the incoming call details to the cast device.
     */
    private class GetContact extends AsyncTask<ArrayList<String>, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(ArrayList<String>... inData) {

            JSONObject object = null;
            String caller = getString(R.string.string_phone_caller_unknown);
            String callerId = getString(R.string.string_phone_id_private);
            String callerPhoto = Convert.BitMapToString(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));
            ArrayList<String> data = inData[0];
            // An empty number skips the lookup and keeps the defaults.
            if (!data.get(0).equals("")) {
                callerId = data.get(0);
                JSONObject result = null;
                if (mDevice != null) {
                    result = mDevice.getContactByPhoneNumber(callerId);
                }
                if (result != null) {
                    caller = result.optString("name");
                    long contactId = result.optLong("contact_id");
                    // optLong returns 0 for a missing "contact_id", so no photo lookup is made
                    // then.
                    if (0 != contactId) {
                        if (mDevice != null) {
                            Bitmap contactPhoto = mDevice.getContactPhoto(contactId);
                            callerPhoto = Convert.BitMapToString(contactPhoto);
                        }
                    }
                }
            }
            try {
                object = new JSONObject("{\"type\":\"\",\"state\":\"\"}");
                object.put("type", 0);
                object.put("state", data.get(1));
                object.put("caller", caller);
                object.put("caller_id", callerId);
                object.put("caller_photo", callerPhoto);
                object.put("title", getString(R.string.string_phone_title));
            } catch (Exception e) {
                // A failed build returns null, and onPostExecute then sends nothing.
                object = null;
            }
            return object;
        }

        protected void onPostExecute(JSONObject result) {

            try {
                if (result != null) {
                    if (mCastManager != null) {
                        if (mCastManager.isConnected()) {
                            mCastManager.sendDataMessage(result.toString());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
