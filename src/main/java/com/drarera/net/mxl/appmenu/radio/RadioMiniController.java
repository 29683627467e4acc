/*
 * A compact player bar that binds to AudioService on construction and mirrors the service's player
 * events as a title, subtitle, logo or spinner and a play/stop button. Once the connection
 * arrives, onServiceConnected registers this view as the event listener and asks the service to
 * tune in. Attach and detach register and clear that listener and end the binding. Later events
 * refresh the shown station from the service's broadcast asset. Station picks from the two radio
 * fragments go straight to the service, so nothing happens until the connection exists.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.callbacks.IXLMediaPlayerEventListener;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.media.Metadata;
import com.drarera.net.mxl.media.player.XLMediaPlayer;
import com.drarera.net.mxl.service.AudioService;

public class RadioMiniController extends RelativeLayout implements IXLMediaPlayerEventListener,
        RadioFragmentStations.OnRadioStationSelectedListener,
        RadioFragmentLocal.OnLocalStationSelectedListener {

    protected TextView mTitle;
    protected Button mPlayPause;
    protected ProgressBar mLoader;
    protected ImageView mLogoView;
    protected TextView mSubTitle;

    private View mContainer;

    private Context mContext;

    private RadioStation mAsset;

    /**
     * Set only by the connection callbacks. It starts false, so each constructor issues a bind.
     */
    private boolean bindedToAudioService = false;

    /**
     * True from the moment a bind is issued, before any connection arrives, so detach unbinds even
     * if the service never connected.
     */
    private boolean mBindRequested = false;

    /**
     * Kept after onServiceDisconnected and after unbinding; only the connection callback replaces
     * it.
     */
    private AudioService mAudioService;

    private XLDevice mDevice;

    private XLMediaPlayer mXLMediaPlayer;

    private ImageDownLoader mImageDownLoader;

    public RadioMiniController(Context context) {
        super(context);
        inflate(context, R.layout.radios_mini_controller, this);
        mContext = context;
        mDevice = new XLDevice(context);
        mImageDownLoader = new ImageDownLoader(context);
        initViews();
        if (!bindedToAudioService)
            bindToAudioService();
    }

    public RadioMiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.radios_mini_controller, this);
        mContext = context;
        mDevice = new XLDevice(context);
        mImageDownLoader = new ImageDownLoader(context);
        initViews();
        if (!bindedToAudioService)
            bindToAudioService();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared only while this view is still the service's listener; a screen resumed before
        // this detach (RadioFragment.onResume) has already registered itself.
        if (mAudioService != null && mAudioService.getMediaPlayerClient() == this) {
            mAudioService.setEventListener(null);
        }
        // mBindRequested becomes true when a bind is issued. Resetting it here keeps a second
        // detach from unbinding again.
        if (mBindRequested) {
            mContext.unbindService(mAudioServiceConnection);
            mBindRequested = false;
            // Clearing the connected flag makes a later tuneIn issue a fresh bind instead of
            // calling the service.
            this.bindedToAudioService = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before the asynchronous connection arrives this is null, and onServiceConnected
        // registers the listener instead.
        if (mAudioService != null) {
            mAudioService.setEventListener(this);
        }
    }

    private ServiceConnection mAudioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            bindedToAudioService = true;
            // The binder must be AudioService's MediaPlayerBinder; any other binder type throws a
            // ClassCastException here.
            AudioService.MediaPlayerBinder binder = (AudioService.MediaPlayerBinder) serviceBinder;
            mAudioService = binder.getService();
            if (mAudioService != null) {
                mAudioService.setEventListener(RadioMiniController.this);
                // bindedToAudioService was set just above, so tuneIn calls the service directly
                // rather than binding again.
                tuneIn();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mAudioService still holds the old instance, so null checks
            // elsewhere do not detect the loss.
            bindedToAudioService = false;
        }
    };


    /**
     * Matches running services by a literal class-name string, which must equal AudioService's
     * fully qualified name or startService runs on every bind.
     */
    private boolean AudioServiceIsRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.drarera.net.mxl.service.AudioService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void bindToAudioService() {
        Intent audioServiceIntent = new Intent(mContext, AudioService.class);
        if (AudioServiceIsRunning()) {
            mContext.bindService(audioServiceIntent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Starting the service before binding keeps it running after this view unbinds. In the
            // other branch the bind alone keeps it alive.
            mContext.startService(audioServiceIntent);
            mContext.bindService(audioServiceIntent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Set whatever bindService returned, so detach always pairs it with one unbindService.
        mBindRequested = true;
    }

    private void initViews() {
        mLogoView = (ImageView) findViewById(R.id.radioMiniControllerLogo);
        mTitle = (TextView) findViewById(R.id.radioMiniControllerTitle);
        mSubTitle = (TextView) findViewById(R.id.radioMiniControllerSubtitle);
        mPlayPause = (Button) findViewById(R.id.radioMiniControllerPlayStop);
        mLoader = (ProgressBar) findViewById(R.id.radioMiniControllerProgress);
        mContainer = findViewById(R.id.radioMiniController);

        try {
            // Tints the spinner white. Any exception here is ignored, and the spinner keeps its
            // default color.
            mLoader.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);

        } catch (Exception e) {
        }

        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    private void shouldEnableControllers(boolean status) {
        if (mPlayPause != null) {
            mPlayPause.setEnabled(status);
            // INVISIBLE rather than GONE keeps the button's space in the layout while it is
            // disabled.
            mPlayPause.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showProgress(boolean status) {
        if (mLoader != null) {
            // The spinner and logo swap places. The logo goes INVISIBLE so the layout holds while
            // loading, and the spinner goes GONE when done.
            mLoader.setVisibility(status ? View.VISIBLE : View.GONE);
            if (mLogoView != null) {
                mLogoView.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    private void showInfo() {
        if (mAsset != null) {
            if (mTitle != null) {
                // The station name already has the frequency appended by RadioStation's JSON
                // constructor.
                mTitle.setText(mAsset.getName());
            }
            if (mLogoView != null) {
                mImageDownLoader.DisplayImage(mAsset.getLogoUrl(), mLogoView, 70);
            }
        }
    }

    private void togglePlay() {
        if (mAudioService != null) {
            // The reason is recorded before the toggle, so the service sees it when it handles the
            // request.
            mAudioService.setPauseReason(AudioService.PauseReason.USER_REQUEST);
            mAudioService.togglePlaybackRequest();
        }
    }

    private void tuneIn() {
        // The spinner appears even when only a bind is issued. A later player event hides it
        // through updateStopPlay.
        showProgress(true);
        if (bindedToAudioService) {
            if (mAudioService != null) {
                mAudioService.tuneIn(mContext);
            }
        } else {
            bindToAudioService();
        }
    }

    public void updateStopPlay() {
        showProgress(false);
        // Only visibility is restored here; enabling the button is left to
        // shouldEnableControllers.
        if (mPlayPause != null && mPlayPause.getVisibility() != VISIBLE) {
            mPlayPause.setVisibility(VISIBLE);
        }
        if (mAudioService != null && mPlayPause != null) {
            // The service's playing state picks the icon: stop while playing, play otherwise.
            if (mAudioService.isPlaying()) {
                // From Lollipop the theme-aware getDrawable overload is used; older versions set
                // the resource id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPlayPause.setBackground(getResources().getDrawable(R.drawable.button_stop, null));
                } else {
                    mPlayPause.setBackgroundResource(R.drawable.button_stop);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPlayPause.setBackground(getResources().getDrawable(R.drawable.button_play, null));
                } else {
                    mPlayPause.setBackgroundResource(R.drawable.button_play);
                }
            }
        }
    }

    /* Events */
    @Override
    public void onBuffer(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The cast assumes the service's player is an XLMediaPlayer; any other MediaPlayer throws
        // a ClassCastException before the null check.
        mXLMediaPlayer = (XLMediaPlayer) mediaPlayer;
        // Completion after an error changes nothing here, leaving onError's message and button
        // state in place.
        if (mXLMediaPlayer != null && !mXLMediaPlayer.isError()) {
            updateStopPlay();
            showProgress(false);
        }
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                // For an unknown error the extra code picks the message. For example, an I/O extra
                // while isOnline is false shows the internet error string.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        if (mDevice.isOnline())
                            onInfo(getResources().getString(R.string.string_media_unavailable));
                        else
                            onInfo(getResources().getString(R.string.string_error_internet));
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        onInfo(getResources().getString(R.string.string_media_cannot));
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        onInfo(getResources().getString(R.string.string_media_cannot));
                        break;
                    default:
                        onInfo(getResources().getString(R.string.string_media_stopped));
                        break;
                }
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                onInfo(getResources().getString(R.string.string_media_died));
                break;
            // Other error codes leave the subtitle as it was but still re-enable and refresh the
            // button below.
            default:
                break;
        }
        if (!mPlayPause.isEnabled()) {
            shouldEnableControllers(true);
        }
        updateStopPlay();
    }

    @Override
    public void onIncomingCall(MediaPlayer mediaPlayer, int state, String inCommingNumber) {

    }

    @Override
    public void onMetaDataReceive(Metadata metadata) {

    }

    @Override
    public void onNewTrack(int current) {

    }

    @Override
    public void onPaused(MediaPlayer mediaPlayer) {
        if (mAudioService != null) {
            // The asset is re-read from the service, so the bar shows whatever the service is
            // broadcasting, not a station chosen here.
            mAsset = mAudioService.getBroadcastAsset();
            showInfo();
        }
        onInfo(getResources().getString(R.string.string_media_paused));
        if (!mPlayPause.isEnabled()) {
            shouldEnableControllers(true);
        }
        updateStopPlay();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mAudioService != null) {
            mAsset = mAudioService.getBroadcastAsset();
        }
        // Runs even without the service, showing the last known asset; with mAsset still null it
        // does nothing.
        showInfo();
        updateStopPlay();
    }

    @Override
    public void onInfo(String message) {
        if (mSubTitle != null) {
            mSubTitle.setText(message);
        }
    }

    @Override
    public void onInfo(int what) {
        switch (what) {
            // Same spinner and logo swap as showProgress, driven by the player's buffering codes.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mLogoView != null) {
                    mLogoView.setVisibility(View.INVISIBLE);
                }
                if (mLoader != null) {
                    mLoader.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (mLogoView != null) {
                    mLogoView.setVisibility(View.VISIBLE);
                }
                if (mLoader != null) {
                    mLoader.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onInfo(final MediaPlayer mp, final int what, int message) {
        // Sets only the subtitle text; the visual swap for the same codes is in onInfo(int).
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                onInfo(getResources().getString(R.string.string_media_buffering));
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                onInfo(getResources().getString(R.string.string_media_playing));
                break;
            default:
                break;
        }
    }

    @Override
    public void onInitializePlayerStart(String message) {
        showProgress(true);
        shouldEnableControllers(false);
        if (mTitle != null) {
            // The title is blanked until onInitializePlayerSuccess reloads the asset, and the
            // button stays disabled until then.
            mTitle.setText("");
        }
        onInfo(message);
    }

    @Override
    public void onInitializePlayerSuccess(MediaPlayer mp) {
        if (mAudioService != null) {
            mAsset = mAudioService.getBroadcastAsset();
            showInfo();
            // The playing text is set only when playback has begun; otherwise the start message
            // from initialization stays.
            if (mAudioService.isPlaying()) {
                mSubTitle.setText(getResources().getString(R.string.string_media_playing));
            }
        }
        if (!mPlayPause.isEnabled()) {
            shouldEnableControllers(true);
        }
        updateStopPlay();
    }

    @Override
    public void onStop(MediaPlayer mp) {
        if (mAudioService != null) {
            mAsset = mAudioService.getBroadcastAsset();
            showInfo();
        }
        onInfo(getResources().getString(R.string.string_media_stopped));
        if (!mPlayPause.isEnabled()) {
            shouldEnableControllers(true);
        }
        updateStopPlay();
    }

    @Override
    public void onRadioStationSelected(RadioStation radioStation) {
        // Ignored until the service connects, so a pick made before then is lost.
        if (mAudioService != null) {
            mAudioService.tuneIn(radioStation);
        }
    }

    @Override
    public void onLocalStationSelected(RadioStation radioStation) {
        if (mAudioService != null) {
            mAudioService.tuneIn(radioStation);
        }
    }
}
