/*
 * Drives a music screen that binds to AudioService, mirrors its playback state in a seek bar, time
 * labels and a play/pause button, and hosts a two-page pager plus a banner ad. Binding starts in
 * onCreate, and once onServiceConnected delivers the service, the fragment registers itself as the
 * event listener and asks the service to start music. From then on the service's callbacks update
 * the controls. A MessageHandler posts SHOW_PROGRESS repeatedly while playback runs, and the seek
 * bar sends user drags back to the service on a shared 0 to 1000 scale. Because the instance is
 * retained, the service binding, handler and ad view outlive view recreation, and onDestroy
 * unbinds and then drops every reference.
 */
package com.drarera.net.mxl.appmenu.music;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.callbacks.IXLMediaPlayerEventListener;
import com.drarera.net.mxl.extend.view.PagerTitleStrip;
import com.drarera.net.mxl.media.Metadata;
import com.drarera.net.mxl.media.player.XLMediaPlayer;
import com.drarera.net.mxl.service.AudioService;
import com.drarera.net.mxl.service.VideoService;
import com.drarera.net.mxl.utils.Convert;

import java.lang.ref.WeakReference;

/**
 * Receives player events from AudioService through IXLMediaPlayerEventListener. Most handlers do
 * work only while isAdded() is true, because the service may report after the fragment is
 * detached.
 */
public class MusicFragment extends Fragment implements IXLMediaPlayerEventListener {

    private AdView mAdView;
    private LinearLayout mAdViewLayout;
    private AudioManager mAudioManager;
    private AudioService mAudioService;
    private AudioService.PlaybackLocation mPlaybackLocation;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;
    private ImageButton mPausePlayButton;

    private FragmentActivity mActivity;
    /**
     * Created at field initialisation so it exists before any callback arrives. cleanUp sets it to
     * null, after onDestroy has already removed pending SHOW_PROGRESS messages.
     */
    private Handler mHandler = new MessageHandler(this);
    private HitsTracker mHitsTracker;
    private MenuItem mediaRouteMenuItem;
    private MusicFragmentPagerAdapter mPagerAdapter;
    private PagerTitleStrip mViewPagerStrip;

    private ViewPager mViewPager;

    /* Display */
    private Metadata mMetadata;                       // Track current metadata

    /* Play */
    private int mBufferPercentage = 0;                    // Buffer percentage
    private boolean bindedToAudioService = false;     // AudioService bind status
    /**
     * Message code for the periodic progress refresh. It is removed whenever updates must stop:
     * drag start, pause, track change, player setup and destroy.
     */
    private static final int SHOW_PROGRESS = 2;

    /* Seekbar Interactivity */
    private boolean mDragging;
    /**
     * Uses a 0 to 1000 scale. setProgress writes the position scaled to it, and the seek listener
     * converts it back.
     */
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;

    /* Audio Service Connector */
    private ServiceConnection mAudioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // The flag is set before startMusic below, so startMusic takes the bound branch rather
            // than binding again.
            bindedToAudioService = true;

            AudioService.MediaPlayerBinder binder = (AudioService.MediaPlayerBinder) serviceBinder;
            mAudioService = binder.getService();
            // onResume repeats this registration each time the fragment returns to the foreground.
            mAudioService.setEventListener(MusicFragment.this);

            startMusic();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes here. onDestroy reads it to decide whether to unbind.
            bindedToAudioService = false;
        }
    };

    /* Seekbar Listener */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {
            // remove not necessary updates at this point
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // mXLMediaPlayer is set only by onInitializePlayerSuccess, so drags before the player
            // is ready are ignored.
            if (mXLMediaPlayer == null || mCastManager == null) {
                return;
            }


            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = getDuration();
            // Maps the 0 to 1000 bar value back to a position. With duration 240000 and progress
            // 250, (240000 * 250) / 1000 = 60000. Multiplying as a long before dividing keeps
            // precision and avoids int overflow.
            long newPosition = (duration * progress) / 1000L;

            if (mAudioService != null) {
                mAudioService.seekTo((int) newPosition);
            }
            if (mCurrentTime != null) {
                mCurrentTime.setText(Convert.stringToTime((int) newPosition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // Now that mDragging is false, setProgress no longer returns early and redraws the bar
            // from the service's real position.
            setProgress();
            updatePausePlay();

            // Resume periodic progress updates
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /* Add View Pager */
    private View mRootView;

    /**
     * Buttons
     */
    private View.OnClickListener mPreviousButtonClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (mPreviousButton != null && mXLMediaPlayer != null && mAudioService != null) {
                // Clears the bar and labels and stops refresh ticks, so the old track's position
                // is not shown while the service switches tracks. Ticks resume when a later
                // callback such as onInitializePlayerSuccess posts SHOW_PROGRESS.
                resetPositionIndicator();
                mAudioService.moveTrackTo("previous");
            }
        }
    };

    private View.OnClickListener mPausePlayButtonClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Play and pause share one button, and togglePlay leaves the choice of action to the
            // service.
            togglePlay();
        }
    };

    private View.OnClickListener mNextButtonClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (mPreviousButton != null && mXLMediaPlayer != null && mAudioService != null) {
                resetPositionIndicator();
                mAudioService.moveTrackTo("next");
            }
        }
    };

    private XLMediaPlayer mXLMediaPlayer;
    private VideoCastManager mCastManager;

    /**
     * The key code itself is passed to the service as the volume direction, and other keys are
     * ignored. Nothing is returned, so callers get no signal that the key was handled.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mAudioService != null) {
                    mAudioService.setVolume(KeyEvent.KEYCODE_VOLUME_UP);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mAudioService != null) {
                    mAudioService.setVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before music_menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.music_menu, menu);
        if (mCastManager != null) {
            // The cast manager attaches the media route button to the music_media_route_menu_item
            // entry, and the returned item is kept in mediaRouteMenuItem.
            mediaRouteMenuItem = mCastManager.addMediaRouterButton(menu, R.id.music_media_route_menu_item);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mViewPagerStrip != null) {
            mViewPagerStrip.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_music_share:
                shareIt();
                break;
        }

        // Returns true for every item, including ones the switch does not handle.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        // initViews installs this adapter on the pager, so it must exist before onCreateView runs,
        // which onAttach guarantees by running first.
        mPagerAdapter = new MusicFragmentPagerAdapter(mActivity.getSupportFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance is retained across configuration changes, so the service binding and ad
        // view survive rotation; onAttach gives the pager adapter the new activity's fragment
        // manager. onConfigurationChanged only refreshes the title strip.
        setRetainInstance(true);

        mActivity = getActivity();

        mAdView = new AdView(mActivity);

        mCastManager = VideoCastManager.getInstance();
        mHitsTracker = new HitsTracker(mActivity);

        mAdView.setAdSize(AdSize.BANNER);
        // Size and unit id are set once here. The view is placed and loadAd is called later, in
        // onActivityCreated.
        mAdView.setAdUnitId(Constant.MUSIC_AD_UNIT_ID);

        setAudioManager();
        mCastManager.reconnectSessionIfPossible();

        // bindToAudioService starts the service if needed and binds. The connection callback then
        // starts playback.
        if(!bindedToAudioService) {
            bindToAudioService();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            mRootView = inflater.inflate(R.layout.music_viewpager, container, false);
            // initViews wires the controls and pager, and it relies on mPagerAdapter built in
            // onAttach.
            initViews();
        } catch (InflateException e) {

        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(mAdViewLayout != null) {
            // The retained ad view can still be inside the layout of the previous view hierarchy.
            // addView throws IllegalStateException for a view that already has a parent, so it is
            // detached first.
            if (mAdView.getParent() != null) {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }
            mAdViewLayout.addView(mAdView);
        }

        if(mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // A new request is built each time the activity is created, so the banner loads again
            // after a rotation.
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAudioService != null) {
            // The playback location is refreshed only here, and getBufferPercentage reads it to
            // hide buffering for remote playback.
            mPlaybackLocation = mAudioService.getPlaybackLocation();
            mAudioService.setEventListener(this);
            updatePausePlay();
        }

        // Paired with the decrement in onPause.
        if (mCastManager != null) {
            mCastManager.incrementUiCounter();
        }

        if(mHandler != null) {
            // Draws the current position at once, then starts the tick loop. The handler stops
            // re-posting by itself when playback is not running.
            setProgress();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

        if(mHitsTracker != null) {
            mHitsTracker.send("/Music");
        }

        // Entering this screen stops VideoService when the running-services scan finds it.
        if(videoServiceIsRunning()) {
            mActivity.stopService(new Intent(mActivity, VideoService.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCastManager != null) {
            mCastManager.decrementUiCounter();
        }

        if(mHandler != null) {
            // Stops refresh ticks while the fragment is not visible; onResume starts them again.
            mHandler.removeMessages(SHOW_PROGRESS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mHandler != null) {
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        if (bindedToAudioService) {
            // Unbinds through the application context, the same context bindToAudioService used to
            // bind.
            mActivity.getApplicationContext().unbindService(mAudioServiceConnection);
            bindedToAudioService = false;
        }

        if (mCastManager != null) {
            mCastManager.decrementUiCounter();
        }

        // cleanUp runs last because the steps above still need mHandler, mActivity and
        // mCastManager, which it sets to null.
        cleanUp();
    }

    /************************Private Methods *************************/
    private boolean audioServiceIsRunning() {

        ActivityManager manager = (ActivityManager) mActivity.getSystemService(mActivity.ACTIVITY_SERVICE);

        // Scans running services by fully qualified class name. The literal must match
        // AudioService's class name for the check to find it.
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if("com.drarera.net.mxl.service.AudioService".equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    private boolean videoServiceIsRunning() {

        ActivityManager manager = (ActivityManager) mActivity.getSystemService(mActivity.ACTIVITY_SERVICE);

        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The same scan as audioServiceIsRunning, matching VideoService by class name.
            if("com.drarera.net.mxl.service.VideoService".equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }
    private boolean isPlaying() {
        return mAudioService != null ? mAudioService.isPlaying() : false;
    }

    private int getBufferPercentage() {
        // Remote playback reports 0, so the secondary bar stays empty. Local playback uses the
        // last value delivered to onBuffer.
        return mPlaybackLocation == AudioService.PlaybackLocation.REMOTE ? 0 : mBufferPercentage;
    }

    private int getCurrentPosition() {
        return mAudioService != null ? mAudioService.getCurrentPosition() : 0;
    }

    private int getDuration() {
        return mAudioService != null ? mAudioService.getDuration() : 0;
    }

    /**
     * Returns the position it displayed, or 0 while dragging, so MessageHandler can time its next
     * tick. Example: position 90000 of duration 180000 gives 1000 * 90000 / 180000 = 500, the
     * bar's midpoint. With duration 0 the bar is left unchanged while the labels still update.
     */
    private int setProgress() {

        if (mDragging) {
            return 0;
        }

        int position = getCurrentPosition();
        int duration = getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = getBufferPercentage();
            // A buffer percent from 0 to 100, multiplied by 10, fits the 0 to 1000 scale; for
            // example, 45 percent becomes 450.
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null) {
            mEndTime.setText(Convert.stringToTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(Convert.stringToTime(position));
        }

        return position;
    }

    private void bindToAudioService() {

        Intent intent = new Intent(mActivity, AudioService.class);

        // A service that is not yet running is started before binding. As a started service on
        // Android, it stays alive after the fragment unbinds until something stops it.
        if(audioServiceIsRunning()) {
            mActivity.getApplicationContext().bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            mActivity.startService(intent);
            mActivity.getApplicationContext().bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Drops references after onDestroy so the retained fragment holds no views, activity, service
     * or listeners. The ad view is destroyed before its reference is cleared.
     */
    private void cleanUp() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = null;
        mAdViewLayout = null;
        mAudioManager = null;
        mAudioService = null;
        mPlaybackLocation = null;
        mPreviousButton = null;
        mNextButton = null;
        mPausePlayButton = null;
        mActivity = null;
        mHandler = null;
        mHitsTracker = null;
        mediaRouteMenuItem = null;
        mPagerAdapter = null;
        mViewPagerStrip = null;
        mMetadata = null;
        mProgress = null;
        mCurrentTime = null;
        mEndTime = null;
        mRootView = null;
        mCastManager = null;
        mXLMediaPlayer = null;
        mViewPager = null;

        mSeekListener = null;
        mPreviousButtonClickListener = null;
        mPausePlayButtonClickListener = null;
        mNextButtonClickListener = null;
    }

    private void initViews() {

        if(mRootView != null) {

            mPreviousButton = (ImageButton) mRootView.findViewById(R.id.musicPreviousBtn);
            mPausePlayButton = (ImageButton) mRootView.findViewById(R.id.musicPausePlayBtn);
            mNextButton = (ImageButton) mRootView.findViewById(R.id.musicNextBtn);
            mCurrentTime = (TextView) mRootView.findViewById(R.id.musicStartTime);
            mEndTime = (TextView) mRootView.findViewById(R.id.musicEndTime);
            mAdViewLayout = (LinearLayout) mRootView.findViewById(R.id.musicPagerAdMob);
            mProgress = (SeekBar) mRootView.findViewById(R.id.musicProgress);
            // Kept disabled until onInitializePlayerSuccess enables it, so the user cannot seek
            // before the player is ready.
            mProgress.setEnabled(false);

            mPausePlayButton.setOnClickListener(mPausePlayButtonClickListener);
            mPreviousButton.setOnClickListener(mPreviousButtonClickListener);
            mNextButton.setOnClickListener(mNextButtonClickListener);

            if (mProgress != null) {
                if (mProgress instanceof SeekBar) {
                    SeekBar seeker = mProgress;
                    seeker.setOnSeekBarChangeListener(mSeekListener);
                }
                // The 1000 maximum is the scale that setProgress and the seek listener both
                // assume.
                mProgress.setMax(1000);
            }

            mViewPager = (ViewPager) mRootView.findViewById(R.id.musicPager);
            mViewPagerStrip = (PagerTitleStrip) mRootView.findViewById(R.id.music_pager_title_strip);
            // Page 0 is the track page and page 1 the browse page, as the adapter defines them.
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(0);
            // The title strip follows this pager's page changes.
            mViewPagerStrip.setViewPager(mViewPager);
        }

    }

    /**
     * Zeroes the bar and labels and halts the tick loop. It is used on track change, completion
     * and error.
     */
    private void resetPositionIndicator() {
        if(mProgress != null) {
            mProgress.setProgress(0);
        }

        if(mEndTime != null) {
            mEndTime.setText("00:00");
        }

        if(mCurrentTime != null) {
            mCurrentTime.setText("00:00");
        }

        mHandler.removeMessages(SHOW_PROGRESS);
    }

    private void setAudioManager() {
        // While this activity is shown, the hardware volume keys control the music stream.
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mAudioManager = (AudioManager) mActivity.getSystemService(mActivity.AUDIO_SERVICE);
    }

    private void shareIt() {
        //sharing implementation here
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String subject = getResources().getString(R.string.string_share_def_subject);
        String shareBody = getResources().getString(R.string.string_share_def_body);

        // The default share text is replaced once onMetaDataReceive has stored metadata, and
        // album, artist and title fill the format strings.
        if(mMetadata != null) {
            subject = getResources().getString(R.string.string_share_music_subject, mMetadata.getAlbumName());
            shareBody = getResources().getString(R.string.string_share_music_body, mMetadata.getArtist(), mMetadata.getTitle(), mMetadata.getAlbumName());
        }

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    private void startMusic() {
        // If unbound, binding again leads back here through onServiceConnected, which calls
        // startMusic once the bound flag is set.
        if(bindedToAudioService) {
            if(mAudioService != null) {
                mAudioService.startMusic();
            }
        } else {
            bindToAudioService();
        }
    }

    private void togglePlay() {
        if(mAudioService != null) {
            // The pause reason is set before the toggle request, so the service has it when it
            // handles the toggle.
            mAudioService.setPauseReason(AudioService.PauseReason.USER_REQUEST);
            mAudioService.togglePlaybackRequest();
        }
    }

    /************************Public Methods *************************/
    public void notifyAudioServiceAlbumChange(Album album) {
        // Passes the chosen album to the service and does nothing until the service is connected.
        if(mAudioService != null) {
            mAudioService.startMusic(album);
        }
    }

    public void updatePausePlay() {
        if(mPausePlayButton != null && mAudioService != null) {
            // Reads the state from the service each time rather than caching it, so the icon
            // follows the player whenever this runs.
            if(mAudioService.isPlaying()) {
                mPausePlayButton.setBackgroundResource(R.drawable.button_pause);
            } else {
                mPausePlayButton.setBackgroundResource(R.drawable.button_play);
            }

        }
    }

    @Override
    public void onBuffer(MediaPlayer mp, int percent) {
        // The value is only stored here; setProgress shows it on its next tick.
        mBufferPercentage = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The isAdded check keeps service callbacks from touching views while the fragment is
        // detached.
        if(isAdded()) {
            resetPositionIndicator();
            updatePausePlay();
        }
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        if(isAdded()) {
            resetPositionIndicator();
            updatePausePlay();
        }
    }

    @Override
    public void onIncomingCall(MediaPlayer mp, int state, String incomingNumber) {
        if(isAdded()) {

        }
    }

    @Override
    public void onInfo(String info) {
        if(isAdded()) {

        }
    }

    @Override
    public void onInfo(MediaPlayer mp, int what, int extra) {

    }

    @Override
    public void onInfo(int what) {

    }

    @Override
    public void onInitializePlayerStart(String msg) {
        if(isAdded()) {
            // Stops ticks while a new player is set up; onInitializePlayerSuccess starts them
            // again.
            mHandler.removeMessages(SHOW_PROGRESS);
        }
    }

    @Override
    public void onInitializePlayerSuccess(MediaPlayer mp) {
        if(isAdded()) {
            // Storing the player enables the seek listener, which ignores drags while
            // mXLMediaPlayer is null.
            mXLMediaPlayer = (XLMediaPlayer) mp;
            mProgress.setEnabled(true);
            setProgress();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            updatePausePlay();
        }
    }

    @Override
    public void onMetaDataReceive(Metadata metadata) {
        if(isAdded()) {
            // Kept for shareIt, which builds its share text from these fields.
            mMetadata = metadata;
        }
    }

    @Override
    public void onNewTrack(int track) {
        if(isAdded()) {

        }
    }

    @Override
    public void onPaused(MediaPlayer mp) {
        if(isAdded()) {
            updatePausePlay();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if(isAdded()) {

        }
    }

    @Override
    public void onStop(MediaPlayer mp) {
        if(isAdded()) {
            updatePausePlay();
        }
    }

    /***********************SubClasses *****************************/
    private static class MessageHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep the fragment reachable. Messages that
         * arrive after it is collected are dropped.
         */
        private final WeakReference<MusicFragment> mView;

        MessageHandler(MusicFragment view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicFragment view = mView.get();

            if (view == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_PROGRESS: {

                    int pos = view.setProgress();
                    // Re-posts only while playing and not dragging, so the loop ends on pause or
                    // stop and restarts only when SHOW_PROGRESS is sent again.
                    if (!view.mDragging && view.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay waits until the position reaches the next multiple of 1000: at
                        // pos 12345, 12345 % 1000 = 345, so the next tick comes after 655.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }

                    break;
                }
            }
        }
    }

    /**
     * A non-static inner class, so getPageTitle can read the enclosing fragment's resources.
     */
    public class MusicFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private SparseArray<Fragment> pageReference = new SparseArray<>();

        public MusicFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than 0 and 1 would get a blank Fragment, but getCount limits the
            // pager to those two.
            Fragment fragment = new Fragment();

            switch(position) {
                case 0:
                    fragment = new MusicFragmentTrack();
                    break;
                case 1:
                    fragment = new MusicFragmentBrowse();
                    break;
            }

            // Records the created page so getFragment can return it. A later getItem for the same
            // position overwrites the entry.
            pageReference.put(position, fragment);

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /** Forces pages to be recreated on notifyDataSetChanged **/
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Stays null for positions outside 0 and 1.
            CharSequence title = null;

            switch(position) {
                case 0:
                    title = getResources().getString(R.string.pager_strip_track);
                    break;
                case 1:
                    title = getResources().getString(R.string.pager_strip_browse);
                    break;
            }

            return title;
        }

        /**
         * Returns null for a position whose page getItem has not created.
         */
        public Fragment getFragment(int key) {
            return pageReference.get(key);
        }
    }

}
