/*
 * Hosts a MediaPlayer-based video player on a SurfaceView and ties the player's life to the
 * surface. When the surface is created, the view takes a Wi-Fi lock, listens for call state,
 * builds and asynchronously prepares an XLMediaPlayer for the URL given to setContentUrl, and
 * starts a 200 ms sampler that records the playback position. When the surface is destroyed, it
 * shuts the sampler down, reports the last sampled position, and releases the player, lock and
 * call listener. Player events go to the Context, which must implement
 * IXLMediaPlayerEventListener. Call-state changes go to the listener set with setEventListener.
 */
package com.drarera.net.mxl.media.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.appmenu.tv.Channel;
import com.drarera.net.mxl.appmenu.tv.Movie;
import com.drarera.net.mxl.callbacks.IAudioFocusListener;
import com.drarera.net.mxl.callbacks.IXLMediaPlayerEventListener;
import com.drarera.net.mxl.helper.AudioFocusHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The <code>SurfaceView</code> allows direct access to the media player and its hardware surface.
 */
public class VideoPlayerSurfaceView extends SurfaceView implements IAudioFocusListener {

    private Context mContext;

    /**
     * Last playback position in milliseconds, sampled every 200 ms by monitorCurrentMovie; it is
     * what surfaceDestroyed reports and what saveCurrentMoviePosition stores, so it can be up to
     * one sampling period behind the player.
     */
    private int mCurrentPosition;

    /**
     * True only for the Movie and Video categories (see setAssetCategory); the error listener
     * saves the position only when this is set.
     */
    private boolean isOndemand = false;

    private TelephonyManager mTelephonyManager;

    private WifiManager.WifiLock mWifiLock;

    /**
     * Whether this view believes it holds audio focus; after construction only tryToGetAudioFocus
     * and giveUpAudioFocus change it.
     */
    AudioFocus mAudioFocus;

    AudioFocusHelper mAudioFocusHelper;

    private String mContentUrl;

    private XLMediaPlayer mXLMediaPlayer;

    /**
     * Set by the sampler once playback has been seen running, and cleared on completion or after
     * an error has saved the position, so a position is saved at most once per interrupted run.
     */
    private boolean wasPlaying;

    private SurfaceHolder mSurfaceHolder;

    private static final String TAG = VideoPlayerSurfaceView.class.getSimpleName();

    private VideoPlayerActivity.AssetCategory mCategory;

    private int mSurfaceWidth;

    private int mSurfaceHeight;

    private IXLMediaPlayerEventListener mMediaPlayerListener;

    private int mVideoWidth;

    private int mVideoHeight;

    private SurfaceChangeListener mSurfaceListener;

    /**
     * A new single-thread scheduler is created on each surface creation and shut down on each
     * surface destruction.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Receives the sampler's ticks so that monitorCurrentMovie runs on this Handler's looper
     * thread rather than on the scheduler thread.
     */
    Handler mHandler;

    /**
     * Local view of the audio-focus state; the helper's request and abandon results decide the
     * transitions.
     */
    enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
        Focused           // we have full audio focus
    }

    public interface SurfaceChangeListener {
        void surfaceCreated(SurfaceHolder holder);

        void surfaceDestroyed(SurfaceHolder holder, int position);
    }

    public VideoPlayerSurfaceView(Context context) {
        super(context);
        mContext = context;

        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "DrareRaWifilock");

        mAudioFocus = AudioFocus.NoFocusNoDuck;
        mAudioFocusHelper = null;

        mHandler = new MessageHandler(this);

        // Before Froyo there is no focus helper, so the view treats itself as always focused and
        // the focus methods become no-ops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            mAudioFocusHelper = new AudioFocusHelper(context, this);
        } else mAudioFocus = AudioFocus.Focused;

        // setup callbacks
        setupSurfaceCallbacks();
    }

    public VideoPlayerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "DrareRaWifilock");

        mAudioFocus = AudioFocus.NoFocusNoDuck;
        mAudioFocusHelper = null;

        mHandler = new MessageHandler(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
          mAudioFocusHelper = new AudioFocusHelper(context, this);
        } else mAudioFocus = AudioFocus.Focused;

        // setup callbacks
        setupSurfaceCallbacks();
    }

    public VideoPlayerSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The delegated constructor has already run the same setup; this repeats it with the same
        // context.
        mContext = context;

        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "DrareRaWifilock");

        mAudioFocus = AudioFocus.NoFocusNoDuck;
        mAudioFocusHelper = null;

        mHandler = new MessageHandler(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
          mAudioFocusHelper = new AudioFocusHelper(context, this);
        } else mAudioFocus = AudioFocus.Focused;

        // setup callbacks
        setupSurfaceCallbacks();
    }

    /**
     * Holds the view only weakly, so queued messages and the scheduler's pending ticks do not keep
     * a detached view alive.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<VideoPlayerSurfaceView> mView;

        MessageHandler(VideoPlayerSurfaceView player) {
            mView = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerSurfaceView view = mView.get();
            view.monitorCurrentMovie();
        }
    }

    /**
     * Builds the player only when both a content URL and a live surface holder exist, and only if
     * no player is held; a released player (null) is therefore rebuilt on the next call, which is
     * how the error listener restarts playback.
     */
    private void createMediaPlayerIfNeeded() {
        // If the media player is not initialized & <code>mContentUrl</code> is given,
        // then create the player and try
        if((mContentUrl != null ) && (mSurfaceHolder != null)) {
            // request the audio focus first
            tryToGetAudioFocus();

            // Audio focus is requested even when a player already exists, so this call also
            // re-acquires focus for an existing player.
            if(mXLMediaPlayer == null) {
                try {
                    // notify listeners if available
                    ((IXLMediaPlayerEventListener)mContext).onInitializePlayerStart("Connecting...");

                    // create the mediaplayer object
                    mXLMediaPlayer = new XLMediaPlayer();
                    // Calls run in the platform's required order (stream type, data source,
                    // display, listeners, then prepareAsync); onPrepared reports through
                    // mediaPreparedListener once the stream is ready.
                    mXLMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    mXLMediaPlayer.setDataSource(mContentUrl);
                    mXLMediaPlayer.setDisplay(mSurfaceHolder);

                    // bind callbacks to player
                    mXLMediaPlayer.setOnBufferingUpdateListener(mediaOnBufferingUpdateListener);
                    mXLMediaPlayer.setOnCompletionListener(mediaOnCompletionListener);
                    mXLMediaPlayer.setOnErrorListener(mediaErrorListener);
                    mXLMediaPlayer.setOnInfoListener(mediaOnInfoListener);
                    mXLMediaPlayer.setOnPreparedListener(mediaPreparedListener);
                    mXLMediaPlayer.setOnVideoSizeChangedListener(mediaSizeChangedListener);

                    // This prevents the screen from getting dim/lock
                    mXLMediaPlayer.setScreenOnWhilePlaying(true);

                    // prepare player for playback, asynchronously
                    mXLMediaPlayer.prepareAsync();

                } catch (IOException ioe) {

                    // the data source could not be set -- mark the player as failed
                    mXLMediaPlayer.setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ERROR);
                    ((IXLMediaPlayerEventListener)mContext).onError(mXLMediaPlayer,
                            MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    // Release nulls the field, so a later surface creation or error restart can
                    // try again from scratch.
                    release();
                    return;

                } catch (IllegalArgumentException e) {

                    // player has got in to invalid state
                    if(mXLMediaPlayer != null) mXLMediaPlayer.setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ERROR);
                    // Here the failed player object stays assigned in the ERROR state, so later
                    // calls skip creation until release() clears it.
                    return;
                }
            }
        }
    }

    /**
     * Give up the audio focus if we hold it.
     */
    private void giveUpAudioFocus() {
        // Focus is abandoned only if held and the helper reports success; otherwise the state
        // stays Focused.
        if (mAudioFocus == AudioFocus.Focused &&
                mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    /**
     * Runs on each 200 ms tick; while the player is not playing, the last recorded position and
     * the wasPlaying flag stay as they were.
     */
    private void monitorCurrentMovie() {
        if (isPlaying()) {
            mCurrentPosition = mXLMediaPlayer.getCurrentPosition();
            wasPlaying = true;
        }
    }

    private void saveCurrentMoviePosition() {
        // Writes the title, the integer id and the sampled position under private preference keys;
        // any exception, for example with no movie set, is swallowed and the write is skipped from
        // that point.
        SharedPreferences settings = mContext.getSharedPreferences("drarera_television_settings", Context.MODE_PRIVATE);
        if (settings != null) {
            try {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("movie_failed_title", mMovie.getTitle()).apply();
                editor.putInt("movie_failed_id", Integer.valueOf(mMovie.getId())).apply();
                editor.putInt("movie_failed_position", mCurrentPosition).apply();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Schedules an executor service which records the playback
     * position every 200 milliseconds.
     */
    private void scheduleExecutorService() {
        // Fixed delay: the first tick comes 200 ms after scheduling, and each next one 200 ms
        // after the previous send returns.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                    mHandler.sendMessage(mHandler.obtainMessage());
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Do the surface setup.
     */
    private void setupSurfaceCallbacks() {
        // The zero video size keeps onMeasure from applying aspect correction until real
        // dimensions are known.
        mVideoWidth = 0;
        mVideoHeight = 0;
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Try to get the system audio focus.
     */
    private void tryToGetAudioFocus() {
        // The state flips to Focused only when the helper's request succeeds, so a refused request
        // is retried on the next start or player creation.
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null &&
                mAudioFocusHelper.requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Returns if media player is currently playing
     */
    public boolean isPlaying() {
        // A player marked ERROR is reported as not playing without asking the platform, and so is
        // one whose platform query throws.
        if(mXLMediaPlayer != null && !mXLMediaPlayer.isError()) {
            try {
                return mXLMediaPlayer.isPlaying();
            } catch(IllegalStateException e) {
                // Media Player is in illegal state
                return false;
            }
        }
        return false;
    }

    /**
     * Pause the view
     */
    public void pause() {
        // Only a player that reports playing is paused; the listener's onPaused fires only after
        // pause succeeds.
        if(isPlaying()) {
            try {
                mXLMediaPlayer.pause();
                mXLMediaPlayer.setMediaPlayerState(XLMediaPlayer.MediaPlayerState.PAUSED);
                ((IXLMediaPlayerEventListener)mContext).onPaused(mXLMediaPlayer);
            } catch (IllegalStateException e) { }
        }
    }

    /**
     * Prepare the player for playback, asynchronously. After setting the
     * source, you must call prepare() or prepareAsync() and wait for onPrepared(MediaPlayer)
     * to be called before start() is called.
     */
    public void prepare() {
        ((IXLMediaPlayerEventListener)mContext).onInitializePlayerStart(
                getResources().getString(R.string.string_media_connecting));

        // Only the Connecting notice is sent when no player exists; with a player, the outcome
        // arrives later through mediaPreparedListener or mediaErrorListener.
        if(mXLMediaPlayer != null) {
            try {
                mXLMediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                // Media Player is in illegal state
                throw new IllegalStateException(e.toString());
            }
        }
    }

    /**
     * Releases resources associated with this MediaPlayer object. It is
     * considered good practice to call this method when you're done using
     * the MediaPlayer.
     */
    public void release() {
        // The field is cleared only when release succeeds; if it throws, the reference is kept.
        if (mXLMediaPlayer != null) {
            try {
                mXLMediaPlayer.release();
                mXLMediaPlayer = null;
            } catch (IllegalStateException e) { }
        }
    }

    /**
     * Release the mediaplayer resources.
     */
    public void releaseVideoPlayer() {
        // The lock is non-reference-counted (see surfaceCreated), so this single release frees it
        // however many times it was acquired.
        if(mWifiLock != null && mWifiLock.isHeld()) mWifiLock.release();

        if(mTelephonyManager != null) {
            // Unregisters the call listener and drops the manager; surfaceCreated fetches it
            // again, so this pairs with the next surface creation.
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
        }
        // Stop runs before release so that a playing stream also gives up audio focus.
        stop();
        release();
    }

    /**
     * Resets the MediaPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepare().
     */
    public void reset() {
        // XLMediaPlayer.reset marks the state EMPTY, so a data source and prepare are needed
        // before the next start.
        if(mXLMediaPlayer != null) {
            try {
                mXLMediaPlayer.reset();
            } catch (IllegalStateException e) {
                // Media Player is in illegal state
                throw new IllegalStateException(e.toString());
            }
        }
    }

    /**
     * Resume playback.
     */
    public void resume() {
        if(mXLMediaPlayer != null) {
            try {
                mXLMediaPlayer.start();
            } catch (IllegalStateException e) { }
        }
    }

    /**
     * Requests a change to the view's layout, which will
     * also adjust the surface size of the video.
     */
    public void requestLayoutChange() {
        // requestLayout re-runs onMeasure, which recomputes the aspect-corrected size from the
        // video dimensions.
        requestLayout();
        invalidate();
    }

    /**
     * Seeks to specified time position.
     * @param pos
     *         The desired position value to seek to
     */
    public void seekTo(int pos) {
        if(mXLMediaPlayer != null) {
            try {
                mXLMediaPlayer.seekTo(pos);
            } catch (IllegalStateException e) { }
        }
    }

    // Player call backs

    private MediaPlayer.OnVideoSizeChangedListener mediaSizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                }
            };

    /**
     * Forwards the platform's buffering percentage (0 to 100) unchanged to the Context listener.
     */
    private MediaPlayer.OnBufferingUpdateListener mediaOnBufferingUpdateListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    ((IXLMediaPlayerEventListener)mContext).onBuffer(mp, percent);
                }
            };

    private MediaPlayer.OnCompletionListener mediaOnCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ((IXLMediaPlayerEventListener)mContext).onCompletion(mp);
                    // Clearing the flag stops a later error from saving a position for a run that
                    // already finished.
                    if (wasPlaying) {
                        wasPlaying = false; // video finished playing
                    }
                }
            };

    private Movie mMovie;

    private MediaPlayer.OnErrorListener mediaErrorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    // Marking ERROR first makes isPlaying return false, so the stop and release
                    // steps below do not query the failed player.
                    mXLMediaPlayer.setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ERROR);

                    if (isOndemand && wasPlaying) {
                        saveCurrentMoviePosition();
                        wasPlaying = false; // playback was interrupted
                    }

                    // Only these two codes trigger a restart; the restart succeeds only while a
                    // URL and surface holder exist, and any other code is just reported.
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            // something really bad happened...
                            // reset and release the player
                            reset();
                            // Release nulls the field, which is what lets
                            // createMediaPlayerIfNeeded build a fresh player.
                            release();
                            // now start over
                            createMediaPlayerIfNeeded();
                            break;

                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            try {
                                // something really bad happened...

                                // just release the player
                                // and create a new one
                                release();
                                createMediaPlayerIfNeeded();

                            } catch(IllegalStateException e) {
                                // something is seriously wrong
                            }
                            break;
                    }

                    // notify listener
                    ((IXLMediaPlayerEventListener)mContext).onError(mp, what, extra);
                    // Returning true marks the error as handled, so the platform does not also
                    // call the completion listener.
                    return true;
                }
            };

    private MediaPlayer.OnInfoListener mediaOnInfoListener =
            new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // notify listener
                    ((IXLMediaPlayerEventListener)mContext).onInfo(mp, what, extra);
                    return true;
                }
            };

    private MediaPlayer.OnPreparedListener mediaPreparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    ((IXLMediaPlayerEventListener)mContext).onPrepared(mp);
                    // The surface is sized to the video only when both dimensions are known; with
                    // either at zero, the surface keeps its current size.
                    if (mVideoWidth != 0 && mVideoHeight != 0) {
                        getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                        if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {

                        }
                    }
                }
            };

    private PhoneStateListener phoneStateListener =
            new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber){
                    // This goes to the listener from setEventListener, not to the Context; with
                    // none set, call changes are ignored.
                    if(mMediaPlayerListener != null)
                        mMediaPlayerListener.onIncomingCall(mXLMediaPlayer, state, incomingNumber);
                }
            };

    /**
     * Update the player with the current media source.
     */
    public void setDataSource() {
        // Any failure, such as calling this in a state that does not allow a data source, is
        // swallowed and the player is left unchanged.
        if(mXLMediaPlayer != null) {
            try {
                mXLMediaPlayer.setDataSource(mContentUrl);
            } catch (Exception e) { }
        }
    }

    public void setAsset(List<Movie> category, int position) {
        // An out-of-range position throws inside the try and is ignored, so mMovie keeps its
        // previous value.
        if (category != null && category.size() > 0) {
            try {
                mMovie = category.get(position);
            } catch (Exception ignored) { }
        }
    }

    public void setAssetCategory(VideoPlayerActivity.AssetCategory category) {
        mCategory = category;
        // Only on-demand categories make the error listener persist the playback position.
        if (category == VideoPlayerActivity.AssetCategory.Movie || category == VideoPlayerActivity.AssetCategory.Video) {
            isOndemand = true;
        } else {
            isOndemand = false;
        }
    }

    public void setAsset(ArrayList<Channel> category, int position) { }

    public void setCurrentChannel(Channel channel, int position) {
    }

    /**
     * This expects stream media src.
     * @param dataSource
     */
    public void setContentUrl(String dataSource) {
        // Must be set before the surface is created, because createMediaPlayerIfNeeded does
        // nothing without a URL.
        mContentUrl = dataSource;
    }

    public void setEventListener(IXLMediaPlayerEventListener listener) {
        mMediaPlayerListener = listener;
    }

    public void setSurfaceChangeListener(SurfaceChangeListener callback) {
        this.mSurfaceListener = callback;
    }

    /**
     * Gets the playing stream's position at the point of time.
     */
    public int getCurrentPosition() {
        // This is the live position from the player, unlike mCurrentPosition, which is the last
        // 200 ms sample.
        return mXLMediaPlayer != null ? mXLMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Gets the media source uri
     */
    public String getDataSource() {
        return mContentUrl;
    }

    /**
     * Gets the duration of the playing stream.
     */
    public int getDuration() {
        // Reports 0 unless the player is playing, so a paused or preparing stream has no duration
        // here.
        return isPlaying() ? mXLMediaPlayer.getDuration() : 0;
    }

    /**
     * Gets the player object
     */
    public MediaPlayer getMediaPlayer() {
        return mXLMediaPlayer;
    }

    /**
     * Start playing stream.
     */
    public void start() {
        // gain audio focus (if necessary)
        tryToGetAudioFocus();

        // The Context gets onInitializePlayerSuccess only when start does not throw.
        if(mXLMediaPlayer != null) {
            try {
                mXLMediaPlayer.start();
                ((IXLMediaPlayerEventListener)mContext).onInitializePlayerSuccess(mXLMediaPlayer);
            } catch(IllegalStateException e) { }
        }
    }

    /**
     * Restarts the stream from its data source; the given position is not used.
     * @param startPosition
     */
    public void start(int startPosition) {
        // gain audio focus (if necessary)
        tryToGetAudioFocus();

        // Rebuilds the stream in order: stop if playing, reset to EMPTY, set the same URL again,
        // then prepare asynchronously; playback must be started again after onPrepared.
        if(mXLMediaPlayer != null) {
            try {
                stop();
                reset();
                setDataSource();
                prepare();
            } catch(IllegalStateException e) { }
        }
    }

    /**
     * Stop the playing stream.
     */
    public void stop() {
        if(mXLMediaPlayer != null) {
            try {
                // Only a playing player is stopped; a paused one is left alone and keeps the focus
                // state it had.
                if(isPlaying()) {
                    mXLMediaPlayer.stop();
                    mXLMediaPlayer.setMediaPlayerState(XLMediaPlayer.MediaPlayerState.STOPPED);
                    giveUpAudioFocus();
                }
            } catch (IllegalStateException e) { }
        }
    }

    SurfaceHolder.Callback mSHCallback =
            new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                    // The surface size is recorded for onPrepared's comparison; it does not
                    // trigger a relayout.
                    mSurfaceWidth = w;
                    mSurfaceHeight = h;
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {

                    mSurfaceHolder = holder;

                    // The surface listener must be set before the surface appears; it gets the
                    // holder before the player is built.
                    mSurfaceListener.surfaceCreated(holder);

                    // acquire wifi lock
                    if(mWifiLock != null) {
                        // With reference counting off, repeated surface creations cannot stack
                        // acquisitions, and one release frees the lock.
                        mWifiLock.setReferenceCounted(false);
                        if(!mWifiLock.isHeld()) mWifiLock.acquire();
                    }

                    // listen for call state changes
                    if(mTelephonyManager == null) {
                        // releaseVideoPlayer nulls the manager, so a surface recreated after a
                        // destroy must fetch it again before listening.
                        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    }
                    if(mTelephonyManager != null) {
                        mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }

                    createMediaPlayerIfNeeded();

                    // The sampler starts with the player even while preparation is still pending;
                    // ticks do nothing until playback runs.
                    scheduleExecutorService();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                    if (scheduledExecutorService != null) {
                        // Shutdown stops further ticks before the position is reported, so
                        // mCurrentPosition does not change after this point.
                        scheduledExecutorService.shutdown();
                    }

                    // Reports the last sampled position, which can trail the real one by up to 200
                    // ms.
                    mSurfaceListener.surfaceDestroyed(holder, mCurrentPosition);

                    // Clearing the holder keeps createMediaPlayerIfNeeded from building a player
                    // without a surface.
                    mSurfaceHolder = null;

                    // Disconnect the surfaceholder & release everything else
                    releaseVideoPlayer();

                    // abandon audio focus
                    giveUpAudioFocus();
                }
            };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Both dimensions start from the parent's spec; with no known video size the view takes
        // them as they are.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Compares aspect ratios by cross-multiplying to avoid division; for example, a
            // 1000x1000 box with 1920x1080 video gives 1920000 > 1080000, so height becomes
            // 1000*1080/1920 = 562 with integer division.
            if ( mVideoWidth * height  > width * mVideoHeight ) {
                // image too tall, correcting
                height = width * mVideoHeight / mVideoWidth;
            } else if ( mVideoWidth * height  < width * mVideoHeight ) {
                // image too wide, correcting
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }



    @Override
    public void onGainedAudioFocus() {
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
    }
}
