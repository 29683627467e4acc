/*
 * Overlays playback controls on a host-supplied anchor ViewGroup, adding itself to it to show and
 * removing itself to hide. It drives the seek bar and time labels from an EventListener the host
 * supplies, through a weakly referenced Handler: FADE_OUT hides the controller, and SHOW_PROGRESS
 * refreshes progress and reschedules itself about once per second while the controller is shown,
 * playing and not being dragged. Playback is either local, where play/pause is delegated to the
 * host, or remote, where the Chromecast manager or the AllShare smart-TV manager is commanded
 * directly and state callbacks (setPlaybackStatus) update spinner, replay, play/pause and a status
 * text. Live assets show a swipeable channel flipper whose page index equals the channel index;
 * movies show title, genre and cover. Construction may pop a one-time navigation help dialog,
 * remembered in shared preferences.
 */
package com.drarera.net.mxl.media.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.google.android.gms.cast.MediaStatus;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.appmenu.tv.Channel;
import com.drarera.net.mxl.appmenu.tv.Movie;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.media.MediaDevice;
import com.drarera.net.mxl.media.cast.AllShareVideoCastManager;
import com.drarera.net.mxl.media.player.VideoPlayerActivity.AssetCategory;
import com.drarera.net.mxl.media.player.VideoPlayerActivity.PlaybackLocation;
import com.drarera.net.mxl.utils.Convert;
import com.drarera.net.mxl.utils.DrareRaAnimation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * CONTROLS FOR VIDEO PLAYER
 */
public  class VideoControllerView extends FrameLayout {

	/** THIS IS USED TO SHOW NAVIGATION HELPER **/
	private static final String PROPERTY_NAV_HELPER = "navHelperVideo";
	/**
	 * Preferences file that holds the PROPERTY_NAV_HELPER flag; the flag is written as true once
	 * the help dialog has been shown, so it appears only until then.
	 */
	private static final String PREFS_GENERAL_SETTINGS = "drarera_general_settings";

    /** CONSTANTS FOR HANDLER **/
	private static final int FADE_OUT = 1;
	/**
	 * Handler message codes: FADE_OUT calls hide(), SHOW_PROGRESS calls setProgress() and may
	 * reschedule itself; removeMessages(SHOW_PROGRESS) also zeroes the counters.
	 */
	private static final int SHOW_PROGRESS = 2;

	/** CONTROLLER VIEWS **/
	public RelativeLayout mChannelFlipperHolder;
	/**
	 * One page per channel, built by setFlipperContent in mChannels order, so getDisplayedChild()
	 * is used directly as an index into mChannels.
	 */
	private ViewFlipper mChannelFlipper;
	/**
	 * Made visible only when Chromecast reports IDLE_REASON_FINISHED for a non-live asset; every
	 * other state handler hides it.
	 */
	private Button mReplay;
	private ImageButton mFfwdButton;
	private ImageButton mNextButton;
	private ImageButton mPrevButton;
	private ImageButton mRewButton;
	private ImageView mCover;
	private ImageView mFullscreenButton;
	private ImageView mPlayPause;
	/**
	 * Indeterminate spinner tinted white in initControllerView; shown only for the buffering
	 * states.
	 */
	private ProgressBar mLoading;
	public RelativeLayout mCurrentMovieDetailHolder;
	private SeekBar mProgress;
	private TextView mCountDown;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private TextView mGenreView;
	/**
	 * Status line for remote playback, filled by displayOnScreen; cleared and hidden when playback
	 * goes local.
	 */
	private TextView mIndicator;
	private TextView mPlayerState;
	private TextView mTitleView;
	private LinearLayout mCountDownContainer;
	
	/** EXTERNAL INTERNAL LISTENERS **/
	private EventListener mEventListener;
	/**
	 * Both may be null; the matching button is then disabled by installPrevNextListeners and
	 * setEnabled.
	 */
	private OnClickListener mNextListener;
	private OnClickListener mPrevListener;

    /** BUFFERS FOR OBJECTS **/
	private static final int sDefaultTimeout = 3000;
	/**
	 * Starts as an immutable empty list; setAsset(List<Movie>, int) replaces it with the caller's
	 * own list rather than copying it.
	 */
	private List<Movie> mMovies;
	/**
	 * Parent the controller attaches to in show() and detaches from in hide(); while null, neither
	 * method adds or removes any view.
	 */
	private ViewGroup mAnchor;
	private VideoPlayerActivity.AssetCategory mCategory;
	private VideoPlayerActivity.PlaybackLocation mPlaybackLocation;
	private AllShareVideoCastManager mAllShareCastManager;
	/**
	 * Owned by this view; setAsset(ArrayList<Channel>, int) clears it and copies the caller's
	 * elements in, so the caller's list object is never held.
	 */
	private ArrayList<Channel> mChannels;
	private Channel mChannel;
	private Context mContext;
	private ImageDownLoader mImageDownLoader;
	private JSONObject mMediaAsset;
	private Movie mMovie;
	private View mRoot;
	/**
	 * Singleton Chromecast manager, used for remote commands and for the device name in status
	 * texts.
	 */
	private VideoCastManager mCastManager;

    /** STATE FLAGS **/
	private boolean mDragging;
	/**
	 * Every constructor sets this to true, and setPrevNextListeners only forces the next/prev
	 * buttons visible when it is false.
	 */
	private boolean mFromXml;
	/**
	 * True from the moment show() adds the view to mAnchor until hide() runs; gates re-attaching
	 * and the progress rescheduling.
	 */
	private boolean mShowing;
	private boolean mUseFastForward;
	/**
	 * Below API 16 the AllShare manager is never fetched, so mAllShareCastManager stays null and
	 * every smart-TV branch does nothing.
	 */
	private boolean mIsJellyBeanOrAbove;
	private boolean mListenersSet;

    /** BUFFERS FOR VALUES **/
	@SuppressWarnings("unused")
	private int mMoviePosition;
	/**
	 * Index into mChannels; used as the flipper's displayed child when the pages are rebuilt.
	 */
	private int mCurrentChannelPosition;
	/**
	 * Read only by updatePausePlay, where value 2 switches the playing icon from pause to stop.
	 */
	private int mStreamType;

	SharedPreferences sharedNavPrefs;
	
	/** INSTANCE FOR SHOWING **/
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new MessageHandler(this);
    /**
     * Chooses between the Chromecast and AllShare code paths; starts UNKNOWN and is updated by
     * setPlaybackLocation and setPlaybackStatus.
     */
    private MediaDevice mCurrentDevice;

	/**
	 * Constructor used for layout inflation; mUseFastForward keeps its default false. Like the
	 * other constructors it may show the help dialog immediately, so the context must be able to
	 * host a Dialog.
	 */
	public VideoControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurrentDevice = MediaDevice.MEDIA_DEVICE_UNKNOWN;
		mIsJellyBeanOrAbove = android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN;
		mCastManager = VideoCastManager.getInstance();
		mChannels = new ArrayList<Channel>();
		mCurrentChannelPosition = 0;
		mContext = context;
		mFromXml = true;
		mImageDownLoader = new ImageDownLoader(mContext);
		mMoviePosition = 0;
		mMovies = Collections.emptyList();
		mRoot = null;
        sharedNavPrefs = mContext.getSharedPreferences(PREFS_GENERAL_SETTINGS, Context.MODE_PRIVATE);
        if(mIsJellyBeanOrAbove){
        	mAllShareCastManager = AllShareVideoCastManager.getInstance();
        }
        
		// Runs during construction, before any anchor is set; the dialog's dismiss handler calls
		// show(), which only attaches once setAnchorView has been called.
		showNavHelper();
	}

	/**
	 * Programmatic constructor; it repeats the field setup of the XML constructor and additionally
	 * stores useFastForward.
	 */
	public VideoControllerView(Context context, boolean useFastForward) {
		super(context);
		mCurrentDevice = MediaDevice.MEDIA_DEVICE_UNKNOWN;
		mIsJellyBeanOrAbove = android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN;
		mCastManager = VideoCastManager.getInstance();
		mChannels = new ArrayList<Channel>();
		mCurrentChannelPosition = 0;
		mContext = context;
		mFromXml = true;
		mImageDownLoader = new ImageDownLoader(mContext);
		mMoviePosition = 0;
		mMovies = Collections.emptyList();
		mRoot = null;
		mUseFastForward = useFastForward;
        sharedNavPrefs = mContext.getSharedPreferences(PREFS_GENERAL_SETTINGS, Context.MODE_PRIVATE);
        if(mIsJellyBeanOrAbove){
        	mAllShareCastManager = AllShareVideoCastManager.getInstance();
        }
        
		showNavHelper();
	}

	/**
	 * Delegates to the two-argument constructor with fast-forward on, then repeats the same setup.
	 * showNavHelper therefore runs twice, but if the first run shows the dialog, its apply()
	 * updates the in-memory preferences at once, so the second run finds the flag set and shows no
	 * second dialog.
	 */
	public VideoControllerView(Context context) {
		this(context, true);
		mCurrentDevice = MediaDevice.MEDIA_DEVICE_UNKNOWN;
		mIsJellyBeanOrAbove = android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN;
		mCastManager = VideoCastManager.getInstance();
		mChannels = new ArrayList<Channel>();
		mCurrentChannelPosition = 0;
		mContext = context;
		mFromXml = true;
		mImageDownLoader = new ImageDownLoader(mContext);
		mMoviePosition = 0;
		mMovies = Collections.emptyList();
		mRoot = null;
        sharedNavPrefs = mContext.getSharedPreferences(PREFS_GENERAL_SETTINGS, Context.MODE_PRIVATE);
        if(mIsJellyBeanOrAbove){
        	mAllShareCastManager = AllShareVideoCastManager.getInstance();
        }
        
		showNavHelper();
	}

	/** HANDLES THE FADE OUT AND PROGRESS UPDATE MESSAGES **/
	private static class MessageHandler extends Handler {
		
		/**
		 * Weak reference, so messages still queued after the view is discarded do not keep it
		 * alive.
		 */
		private final WeakReference<VideoControllerView> mView; 

		MessageHandler(VideoControllerView view) {
			mView = new WeakReference<VideoControllerView>(view);
		}
		
        public void handleMessage(Message msg) {
        	int pos;
        	
            VideoControllerView view = mView.get();
            // Messages are dropped once the view has been collected or while no listener is set,
            // which also ends the self-rescheduling chain.
            if (view == null || view.mEventListener == null) {
                return;
            }

            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
                case SHOW_PROGRESS:
                	pos = view.setProgress();
                    if (!view.mDragging && view.mShowing && view.mEventListener.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick to the next whole second of playback: a position of
                        // 12345 ms gives 12345 % 1000 = 345, a delay of 655 ms, so the labels
                        // update near 13000 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
	}
	
	/**
	 * Next and previous are enabled only when a listener exists for them.
	 * disableUnsupportedButtons then runs after the buttons are switched, so enabling the view
	 * cannot turn on play/pause, rewind or fast-forward when the listener reports them
	 * unsupported.
	 */
	@Override
	public void setEnabled(boolean enabled) {

		if (mPlayPause != null) {
			mPlayPause.setEnabled(enabled);
		}
		if (mFfwdButton != null) {
			mFfwdButton.setEnabled(enabled);
		}
		if (mRewButton != null) {
			mRewButton.setEnabled(enabled);
		}
		if (mNextButton != null) {
			mNextButton.setEnabled(enabled && mNextListener != null);
		}
		if (mPrevButton != null) {
			mPrevButton.setEnabled(enabled && (mPrevListener != null));
		}
		if (mProgress != null) {
			mProgress.setEnabled(enabled);
		}
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	@Override
	public void onFinishInflate() {
		// mRoot is null after every constructor, so this initializes views only when
		// makeControllerView has already built a root.
		if (mRoot != null) {
			initControllerView(mRoot);
		}
	}

	protected View makeControllerView() {
		// Inflated with no parent; setAnchorView adds the result to this FrameLayout with
		// MATCH_PARENT params, and initControllerView binds the fields to the new views.
		mRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_controller, null);
		initControllerView(mRoot);
		return mRoot;
	}
	
	private void addChannelViewFlipper(){
		// Rebuilds every flipper page from mChannels; with a null or empty list the flipper keeps
		// its current pages and visibility.
		if(mChannels != null && mChannels.size() > 0){
			//BEFORE ADDING ONTO IT - REMOVE ALL THE VIEWS
			if(mChannelFlipper != null && mChannelFlipper.getChildCount() > 0){
				mChannelFlipper.removeAllViews();
			}
			
			//LOOP THROUGH ALL CHANNELS
			for (int i = 0; i < mChannels.size(); i++) {
				Channel channel = mChannels.get(i);	
				setFlipperContent(channel);
			}
			
			if(mChannelFlipper != null){
				// Restores the current channel after the rebuild; mCurrentChannelPosition must be
				// below the number of pages just added.
				mChannelFlipper.setDisplayedChild(mCurrentChannelPosition);
			}
			if(mChannelFlipper != null && mChannelFlipper.getVisibility() != View.VISIBLE){
				mChannelFlipper.setVisibility(View.VISIBLE);
			}
		}
	}

	private void doPauseResume() {
		if (mPlaybackLocation == PlaybackLocation.REMOTE) {
			/** PAUSE REMOTE PLAYBACK **/
			mHandler.removeMessages(SHOW_PROGRESS);
			if(mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST){
				if(mCastManager != null){
					try {
						// The Chromecast path toggles: pause while playing; otherwise play only if
						// media is still loaded; with neither, no command is sent.
						if (mCastManager.isConnected() && mCastManager.isRemoteMediaPlaying()) {
							mCastManager.pause();
						} else if (mCastManager.isConnected() && mCastManager.isRemoteMediaLoaded()) {
							mCastManager.play();
						}
						// Refreshes status and metadata after the command; any exception, such as
						// a dropped connection, is swallowed, leaving the UI as it was.
						mCastManager.getPlaybackStatus();
						mCastManager.onRemoteMediaPlayerMetadataUpdated();
					} catch (Exception e) {} 
				}
			}else if(mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV){
				if(mAllShareCastManager != null){
					// 2 = PLAYING
					if(mAllShareCastManager.getRemoteMediaPlayerState() == 2){
						// Any state other than 2 resumes the TV player, so buffering or idle also
						// trigger resume().
						mAllShareCastManager.getRemoteMediaPlayer().pause();
					}else{
						mAllShareCastManager.getRemoteMediaPlayer().resume();
					}
				}
			}
		} else {
			/** PAUSE LOCAL PLAYBACK **/
			if (mEventListener != null) {
				// Local playback is toggled entirely by the host; the icon changes when
				// updatePausePlay runs later.
				mEventListener.onControllerPlaybackButtonClicked();
			}
		}
	}

	private void doToggleFullscreen() {
		if (mEventListener != null) {
			mEventListener.toggleFullScreen();
		}
	}

	/**
	 * Binds all controller fields to the inflated root. The flipper, spinner and status text are
	 * used without null checks, so the layout must contain them; the other views are null-checked.
	 */
	private void initControllerView(View v) {

		/** CHANNEL FLIPPER **/
		mChannelFlipperHolder = (RelativeLayout) v.findViewById(R.id.mediaChannelFlipperHolder);
		mChannelFlipper = (ViewFlipper) v.findViewById(R.id.mediaChannelFlipper);
		mChannelFlipper.setOnTouchListener(onViewFlipperTouchListener);
		
		/** MOVIE DETAILS **/
		mCurrentMovieDetailHolder = (RelativeLayout) v.findViewById(R.id.currentMovieDetailHolder);
		
		/** PLAY PAUSE IMAGE **/
		mPlayPause = (ImageView) v.findViewById(R.id.pause);
		
		/** STATE TEXT VIEW **/
		mPlayerState = (TextView) v.findViewById(R.id.videoPlayerState);
		
		/** CURRENT MOVIE THUMB **/
		mCover = (ImageView) v.findViewById(R.id.currentMovieDetailsThumb);
		
		/** CURRENT MOVIE NAME **/
		mTitleView = (TextView) v.findViewById(R.id.currentMovieDetailsTitle);
		
		/** CURRENT MOVIE GENRE **/
		mGenreView = (TextView) v.findViewById(R.id.currentMovieDetailsGenre);
		
		mLoading = (ProgressBar) v.findViewById(R.id.remoteProgress);
		try{
			// Tints the spinner white; a missing drawable or any other exception is ignored and
			// the spinner keeps its default color.
			mLoading.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);	
		}catch(Exception ex){}	
		
		/** REMOTE LABEL OVERLAY **/
		mIndicator = (TextView) v.findViewById(R.id.remoteDevice);
		// Selection lets a marquee-ellipsized TextView scroll, so long device names remain
		// readable.
		mIndicator.setSelected(true);
		
		/** REPLAY BUTTON **/
		mReplay = (Button) v.findViewById(R.id.replay);
		
		/** COUNTDOWN **/
		mCountDownContainer = (LinearLayout) v.findViewById(R.id.countDownContainer);
		mCountDown = (TextView) v.findViewById(R.id.countDown);
		
		/** PLAY PAUSE **/
		if (mPlayPause != null) {
			// Several views request focus in turn; show() later re-requests focus for play/pause
			// so it ends up focused when shown.
			mPlayPause.requestFocus();
			mPlayPause.setOnClickListener(mPlayPauseListener);
		}
		
		/** REPLAY **/
		if(mReplay != null){
			mReplay.requestFocus();
			mReplay.setOnClickListener(mReplayListener);
		}

		mFullscreenButton = (ImageView) v.findViewById(R.id.fullscreen);
		if (mFullscreenButton != null) {
			mFullscreenButton.requestFocus();
			mFullscreenButton.setOnClickListener(mFullscreenListener);
		}

		mEndTime = (TextView) v.findViewById(R.id.endTime);
		mCurrentTime = (TextView) v.findViewById(R.id.startTime);
		// With max 1000 the bar works in tenths of a percent; setProgress and onProgressChanged
		// both scale by 1000 against this.
		mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			mProgress.setMax(1000);
		}

		installPrevNextListeners();
	}

	/**
	 * Zeroes both time labels and both progress layers; reached through
	 * removeMessages(SHOW_PROGRESS) when remote playback stops ticking.
	 */
	private void resetCounter(){
		if(mCurrentTime != null){
			mCurrentTime.setText("0:00");
		}
		if(mEndTime != null){
			mEndTime.setText("0:00");
		}
		if(mProgress != null){
			mProgress.setProgress(0);
			mProgress.setSecondaryProgress(0);
		}
	}

	/**
	 * Builds one flipper page (logo left, channel name and city to its right) and appends it;
	 * mChannelFlipper must already be bound.
	 */
	private void setFlipperContent(Channel channel){
		
		//THE LAYOUT PARAMS
		ViewGroup.LayoutParams contentHolderParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout contentHolder = new RelativeLayout(mContext);
		contentHolder.setLayoutParams(contentHolderParams);
		contentHolder.setPadding(0, (int)Convert.dipToPixels(3, mContext), 0, 0);

		/** CREATE A BG IMAGE **/
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)Convert.dipToPixels(100, mContext), (int)Convert.dipToPixels(50, mContext));
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(imageParams);
		imageView.setTag(channel.getChannelName());
		// IDs let the RelativeLayout rules reference the logo and name views; every page reuses
		// the same IDs, which resolve within each page's own RelativeLayout.
		imageView.setId(R.id.flipperImageId);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		/** NAME OF THE CHANNEL **/
		RelativeLayout.LayoutParams channelNameHolderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		channelNameHolderParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		channelNameHolderParams.setMargins((int)Convert.dipToPixels(16, mContext), 0, (int)Convert.dipToPixels(16, mContext), 0);
		TextView channelNameHolder = new TextView(mContext);
		channelNameHolder.setId(R.id.flipperNameId);
		channelNameHolder.setLayoutParams(channelNameHolderParams);
		channelNameHolder.setTextColor(getResources().getColor(R.color.darkwhite));
		channelNameHolder.setTextSize(18);
		channelNameHolder.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

		/** LOCATION OF THE CHANNEL **/
		RelativeLayout.LayoutParams channelLocationHolderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		channelLocationHolderParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		// Places the city below the name and right of the logo, giving a two-line block beside the
		// image.
		channelLocationHolderParams.addRule(RelativeLayout.BELOW, channelNameHolder.getId());
		channelLocationHolderParams.setMargins((int)Convert.dipToPixels(16, mContext), (int)Convert.dipToPixels(2, mContext), (int)Convert.dipToPixels(16, mContext), 0);
		TextView channelLocationHolder = new TextView(mContext);
		channelLocationHolder.setLayoutParams(channelLocationHolderParams);
		channelLocationHolder.setTextColor(getResources().getColor(R.color.darkwhite));
		channelLocationHolder.setTextSize(15);
		channelLocationHolder.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

		/** SETTING THE DATA **/
		channelNameHolder.setText(channel.getChannelName());
		channelLocationHolder.setText(channel.getCity());

		/** ADDING THE VIEWS**/
		contentHolder.addView(imageView);
		contentHolder.addView(channelNameHolder);
		contentHolder.addView(channelLocationHolder);
		mChannelFlipper.addView(contentHolder);

		/** SETTING BITMAP TO IMAGE **/
		mImageDownLoader.DisplayImage(channel.getLogoUrl(), imageView, 120);	
	}

	/** GESTURE DETECTOR **/
	private View.OnTouchListener onViewFlipperTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(gestureDetector != null){
				return gestureDetector.onTouchEvent(event);
			}else{
				return false;
			}
		}
	};

	/**GESTURE DETECTOR **/
	private GestureDetector.SimpleOnGestureListener viewFlipperGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onDown(MotionEvent event) {
			// Highlights the flipper holder on touch-down; fling and confirmed single tap switch
			// back to the normal overlay background.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				mChannelFlipperHolder.setBackground(getResources().getDrawable(R.drawable.shape_video_overlay_channel_flipper));
			}else{
				mChannelFlipperHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_video_overlay_channel_flipper));
			}
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				mChannelFlipperHolder.setBackground(getResources().getDrawable(R.drawable.shape_video_overlay));
			}else{
				mChannelFlipperHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_video_overlay));
			}

			// Horizontal travel in pixels needed to change pages: a press at x=300 released at
			// x=200 moves 100 > 50 and shows the next channel.
			float sensitvity = 50;
			if((e1.getX() - e2.getX()) > sensitvity){
				// Stops at the last page, with no wrap-around; the mirrored check below stops at
				// page 0.
				if((mChannelFlipper.getDisplayedChild()+1) != mChannelFlipper.getChildCount()){
					mChannelFlipper.setInAnimation(DrareRaAnimation.inFromRightAnimation());
					mChannelFlipper.setOutAnimation(DrareRaAnimation.outToLeftAnimation());
					mChannelFlipper.showNext();
				}
			}
			else if((e2.getX() - e1.getX()) > sensitvity){
				if((mChannelFlipper.getDisplayedChild()) != 0){
					mChannelFlipper.setInAnimation(DrareRaAnimation.inFromLeftAnimation());
					mChannelFlipper.setOutAnimation(DrareRaAnimation.outToRightAnimation());	
					mChannelFlipper.showPrevious();
				}
			}
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Consumes the tap-up so the detector can go on to deliver onSingleTapConfirmed.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				mChannelFlipperHolder.setBackground(getResources().getDrawable(R.drawable.shape_video_overlay));
			}else{
				mChannelFlipperHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_video_overlay));
			}

			/** NOTIFY THE SELECTED CHANNEL **/
			if(mChannels != null && mChannels.size() > 0){
				try{
					//STOP THE PROGRESS UPDATES
					mHandler.removeMessages(SHOW_PROGRESS);
					//INTO THE FLIPPER
					if(mChannelFlipper != null){
						int position =  mChannelFlipper.getDisplayedChild();
						if (mEventListener != null) {
							mEventListener.onControllerChannelClicked(mChannels.get(position), position);
						}
					}
				}catch (Exception ex) {}	
			}
			return true;
		}	
	};

	/**
	 * Initialized as a field and declared after viewFlipperGestureListener; declared the other way
	 * round, it would receive a null listener.
	 */
	GestureDetector gestureDetector = new GestureDetector(mContext, viewFlipperGestureListener);

	/**
	 * Reads position and duration in milliseconds from the listener, updates the bar and labels,
	 * and returns the position for tick alignment. Returns 0 without touching the UI when no
	 * listener is set or the user is dragging.
	 */
	private int setProgress() {
		int position;
		
		if (mEventListener == null || mDragging) {
			return 0;
		}
		int duration = 0;
		position = mEventListener.getCurrentPosition();
		duration = mEventListener.getDuration();
		if (mProgress != null) {
			// A duration of 0 or less (for example an unknown length) leaves the primary progress
			// as it was, but the labels and buffer bar still update.
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgress.setProgress((int) pos);
			}
			int percent = mEventListener.getBufferPercentage();
			// Buffer percentage 0-100 is scaled to the 0-1000 range: 40 % becomes 400.
			mProgress.setSecondaryProgress(percent * 10);
		}

		if (mCurrentTime != null) {
			mCurrentTime.setText(Convert.stringToTime(position));
		}
		if (mEndTime != null) {
			mEndTime.setText(Convert.stringToTime(duration));
		}

		return position;
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		
		// While dragging, ticks are cancelled and setProgress returns early, so the handler cannot
		// move the thumb under the user's finger.
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (mEventListener == null || !fromuser) {
				// We're not interested in programmatically generated changes to the progress bar's position.
				return;
			}

			long duration = mEventListener.getDuration();
			// Seeks on every user-driven change during the drag, not only on release: progress 250
			// with a 600000 ms duration seeks to 150000 ms.
			long newposition = (duration * progress) / 1000L;
			mEventListener.seekTo((int) newposition);
			if (mCurrentTime != null) {
				mCurrentTime.setText(Convert.stringToTime((int) newposition));
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// Dragging must be cleared before setProgress, which returns early while it is set;
			// SHOW_PROGRESS then restarts the tick chain.
			mDragging = false;
			setProgress();
			updatePausePlay();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);

			// For local playback this only re-arms the 3 s fade; remote playback is left pinned,
			// as set by show(0) in toggleVisibility.
			if (mShowing && mPlaybackLocation == PlaybackLocation.LOCAL) {
				show();
			}
		}
	};

	private View.OnClickListener mRewListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mEventListener == null) {
				return;
			}
			
			int pos = mEventListener.getCurrentPosition();
			// Near the start the result can be negative; it is passed to seekTo unclamped, so the
			// host's seekTo decides what happens.
			pos -= 5000; // milliseconds
			mEventListener.seekTo(pos);
			setProgress();
			show(sDefaultTimeout);
		}
	};

	private View.OnClickListener mFfwdListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mEventListener == null) {
				return;
			}
			int pos = mEventListener.getCurrentPosition();
			// Skips 15 s ahead; the value is not limited to the duration here, so the host's
			// seekTo handles overshoot.
			pos += 15000; // milliseconds
			mEventListener.seekTo(pos);
			setProgress();
			show(sDefaultTimeout);
		}
	};

	/**
	 * Attaches the current next/prev listeners, disabling each button whose listener is null; it
	 * does nothing while those button fields are unbound.
	 */
	private void installPrevNextListeners() {
		if (mNextButton != null) {
			mNextButton.setOnClickListener(mNextListener);
			mNextButton.setEnabled(mNextListener != null);
		}

		if (mPrevButton != null) {
			mPrevButton.setOnClickListener(mPrevListener);
			mPrevButton.setEnabled(mPrevListener != null);
		}
	}

	/**
	 * Must be set before the controller is shown or hidden, and before remote state callbacks
	 * arrive, because those paths call the listener without a null check.
	 */
	public void setEventListener(EventListener listener) {
		mEventListener = listener;
	}

	/**
	 * Each call discards the previous controller views and inflates a fresh set, rebinding every
	 * view field; state such as mShowing and queued messages is kept.
	 */
	public void setAnchorView(ViewGroup view) {
		mAnchor = view;

		LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	/**
	 * Without an anchor this does nothing. Otherwise, a removeView failure is ignored, and the
	 * showing flag is still cleared and the host notified. A queued FADE_OUT is left in place.
	 */
	public void hide() {
		if (mAnchor != null) {
			try {
				mAnchor.removeView(this);
				mHandler.removeMessages(SHOW_PROGRESS);
			} catch (IllegalArgumentException ex) {}
			mShowing = false;
			mEventListener.onControllerVisibilityStateChanged(mShowing);
		}
	}

	/** CHROMECAST STATE MANAGEMENT **/
	public void setChromeCastState(int state) {
		switch (state) {

		case MediaStatus.PLAYER_STATE_PLAYING:
			/** THE MEDIA HAS PLAYING **/
			mLoading.setVisibility(View.INVISIBLE);
			mReplay.setVisibility(View.INVISIBLE); // HIDE THE REPLAY
			mPlayPause.setVisibility(View.VISIBLE);	// SHOW THE PLAY PAUSE
			// The first text names the connected device and is used when a name is available; the
			// second is the generic fallback chosen by show(String, String).
			show(getResources().getString(R.string.string_media_device_playing, (mCastManager != null
					? mCastManager.getDeviceName()
							: getResources().getString(R.string.string_remote_device))),
							getResources().getString(R.string.string_media_playing));
			/** YOU'D HAVE TO START SENDING THE MESSAGE HERE AS WELL **/
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			if(mPlaybackLocation == PlaybackLocation.REMOTE){
				// Once remote playback is confirmed, the host is told to stop its local player so
				// both do not play at once.
				mEventListener.onStopLocalPlayback();
			}
			break;
		case MediaStatus.PLAYER_STATE_PAUSED:
			mLoading.setVisibility(View.INVISIBLE);
			mReplay.setVisibility(View.INVISIBLE); // HIDE THE REPLAY
			mPlayPause.setVisibility(View.VISIBLE);
			show(getResources().getString(R.string.string_media_device_paused,
					(mCastManager != null ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))),
					getResources().getString(R.string.string_media_paused));
			// Goes through removeMessages, so pausing also resets the labels and bar to 0:00.
			removeMessages(SHOW_PROGRESS);
			break;
		case MediaStatus.PLAYER_STATE_BUFFERING:
			/** THE MEDIA IS BUFFERING **/
			mPlayPause.setVisibility(View.INVISIBLE);
			mReplay.setVisibility(View.INVISIBLE); // HIDE THE REPLAY
			mLoading.setVisibility(View.VISIBLE);
			show(getResources().getString(R.string.string_media_device_buffering,
					(mCastManager != null ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))),
					getResources().getString(R.string.string_media_buffering));
			removeMessages(SHOW_PROGRESS);
			break;
		case MediaStatus.PLAYER_STATE_IDLE:
			mLoading.setVisibility(View.INVISIBLE);
			// The idle reason is examined only while connected; otherwise a generic idle text is
			// shown.
			if (mCastManager != null && mCastManager.isConnected()) {
				switch (mCastManager.getIdleReason()) {
				case MediaStatus.IDLE_REASON_CANCELED:
					show(getResources().getString(R.string.string_media_device_stopped,
							(mCastManager != null ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))),
							getResources().getString(R.string.string_media_stopped));
					// Live streams keep play/pause visible so they can be restarted; movies hide
					// it, and only a finished movie gets the replay button.
					if (mCategory == AssetCategory.Live) {
						mPlayPause.setVisibility(View.VISIBLE);
					} else {
						mPlayPause.setVisibility(View.INVISIBLE);
						mReplay.setVisibility(View.INVISIBLE);	
					}
					break;
				case MediaStatus.IDLE_REASON_ERROR:
					show(getResources().getString(R.string.string_media_device_error,
							(mCastManager != null ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))),
							getResources().getString(R.string.string_media_error));
					if (mCategory == AssetCategory.Live) {
						mPlayPause.setVisibility(View.VISIBLE);
					} else {
						mPlayPause.setVisibility(View.INVISIBLE);
						mReplay.setVisibility(View.INVISIBLE);	
					}
					break;
				case MediaStatus.IDLE_REASON_FINISHED:
					show(getResources().getString(R.string.string_media_device_ended,(mCastManager != null ? mCastManager.getDeviceName()
							: getResources().getString(R.string.string_remote_device))),getResources().getString(R.string.string_media_ended));
					if (mCategory == AssetCategory.Live) {
						mPlayPause.setVisibility(View.VISIBLE);
					} else {
						mPlayPause.setVisibility(View.INVISIBLE);
						mReplay.setVisibility(View.VISIBLE); // SHOW THE REPLAY
					}
					break; 
				case 3: // INTERRUPTED
					show(getResources().getString(R.string.string_media_device_interrupted,
							(mCastManager != null ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))),
							getResources().getString(R.string.string_media_interrupted));
					break;
				default:
					break;
				}

			} else {
				show(getResources().getString(R.string.string_media_device_idle,
						(mCastManager != null ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))),
						getResources().getString(R.string.string_media_idle));
			}
			// Every idle outcome stops progress ticks and zeroes the counters.
			removeMessages(SHOW_PROGRESS);
			break;
		default:
			break;
		}
	}

	/** ALL SHARE STATE MANAGEMENT **/
	public void setAllShareState(int state){
		switch (state) {
		
		case 2: // PLAYING
			/** THE MEDIA HAS PLAYING **/
			mLoading.setVisibility(View.INVISIBLE);
			mReplay.setVisibility(View.INVISIBLE); // HIDE THE REPLAY
			mPlayPause.setVisibility(View.VISIBLE);	// SHOW THE PLAY PAUSE
			show(getResources().getString(R.string.string_media_device_playing, (mAllShareCastManager != null
					? mAllShareCastManager.getDeviceName()
							: getResources().getString(R.string.string_remote_device))),
							getResources().getString(R.string.string_media_playing));
			/** YOU'D HAVE TO START SENDING THE MESSAGE HERE AS WELL **/
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			if(mPlaybackLocation == PlaybackLocation.REMOTE){
				mEventListener.onStopLocalPlayback();
			}
			break;
		case 3: // PAUSED
			mLoading.setVisibility(View.INVISIBLE);
			mReplay.setVisibility(View.INVISIBLE); // HIDE THE REPLAY
			mPlayPause.setVisibility(View.VISIBLE);
			show(getResources().getString(R.string.string_media_device_paused,
					(mAllShareCastManager != null ? mAllShareCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))),
					getResources().getString(R.string.string_media_paused));
			removeMessages(SHOW_PROGRESS);
			break;
		case 1: // BUFFERING
			/** THE MEDIA IS BUFFERING **/
			mPlayPause.setVisibility(View.INVISIBLE);
			mReplay.setVisibility(View.INVISIBLE); // HIDE THE REPLAY
			mLoading.setVisibility(View.VISIBLE);
			show(getResources().getString(R.string.string_media_device_buffering,
					(mAllShareCastManager != null ? mAllShareCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))),
					getResources().getString(R.string.string_media_buffering));
			removeMessages(SHOW_PROGRESS);
			break;
		case 0: // IDLE
			mLoading.setVisibility(View.INVISIBLE);
				show(getResources().getString(R.string.string_media_device_idle,
						(mAllShareCastManager != null ? mAllShareCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))),
						getResources().getString(R.string.string_media_idle));
			removeMessages(SHOW_PROGRESS);
			break;
		default:
			break;
		}
	}
	/**
	 * Sets the category (live or movie) of the current asset.
	 */
	public void setAssetCategory(AssetCategory category) {
		mCategory = category;
	}

	/**
	 * Used to show and update text on the counter over the video
	 */
	public void setCountDown(int time){
		// Requires initControllerView to have run, since the container and text are used without
		// null checks; the container is made visible on first use and stays visible.
		if(mCountDownContainer.getVisibility() != View.VISIBLE){
			mCountDownContainer.setVisibility(View.VISIBLE);
		}
		mCountDown.setText(Convert.stringToTime(time));

	}

	/**
	 * Toggles only the seek bar, passing the flag straight through: false blocks seeking, true
	 * allows it.
	 */
	public void disableControllersForTeaser(boolean enabled) {
		if (mProgress != null) {
			mProgress.setEnabled(enabled);
		}
	}

	/**
	 * channelPosition must be a valid index into channels. The list is copied and the Channel
	 * objects are shared; with a null or empty list nothing is stored, but the on-screen data is
	 * still refreshed from the current category.
	 */
	public void setAsset( ArrayList<Channel> channels, int channelPosition) {
		
		if(channels != null && channels.size() > 0) { 
			
			if(mChannels != null){
				if(mChannels.size() > 0){
					mChannels.clear();
				}
				// Copying keeps the flipper-index-to-channel mapping stable if the caller later
				// changes its own list.
				mChannels.addAll(channels);
			}
			Channel channel = channels.get(channelPosition);
			setChannel(channel, channelPosition);		
		}
		updateOnScreenMediaData();
	}
	
	
	/**
	 * Keeps a reference to the caller's list; moviePosition must be a valid index into it.
	 */
	public void setAsset( List<Movie> movies, int moviePosition) {
		
		if(movies != null && movies.size() > 0) {	
			
			if(mMovies != null){
				// When a different, non-empty list was held before, that earlier list is cleared,
				// which also empties it for whoever else holds it.
				if(mMovies.size() > 0 && mMovies != movies){
					mMovies.clear();
				}
				mMovies = movies;	
			}
			Movie movie = mMovies.get(moviePosition);
			setMovie(movie, moviePosition);
		}
		
		updateOnScreenMediaData();
	}
	
	/**
	 * Only stores the selection; the flipper moves to it the next time updateOnScreenMediaData
	 * rebuilds the pages.
	 */
	public void setChannel(Channel channel, int channelPosition) {
		mChannel = channel;
		mCurrentChannelPosition = channelPosition;
	}
	
	public void setMovie(Movie movie, int moviePosition) {
		mMovie = movie;
		mMoviePosition = moviePosition;
		
	}
	
	/**
	 * Switching to remote shows the controller with no timeout; switching to local hides it and
	 * clears the remote status text.
	 */
	public void setPlaybackLocation(PlaybackLocation location, MediaDevice mediaDevice) {
		mCurrentDevice = mediaDevice;
		mPlaybackLocation = location;
		toggleVisibility();
	}

	/**
	 * Chromecast and any unrecognised device use the MediaStatus mapping; only SMART_TV uses the
	 * AllShare codes. The play/pause icon is then refreshed from the listener's isPlaying.
	 */
	public void setPlaybackStatus(int state, MediaDevice mediaDevice) {
		mCurrentDevice = mediaDevice;
		if(mediaDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST){
			setChromeCastState(state);
		}else if(mediaDevice == MediaDevice.MEDIA_DEVICE_SMART_TV){
			setAllShareState(state);
		}else{
			setChromeCastState(state);
		}
		updatePausePlay();
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	/**
	 * Null-safe visibility setter, so callers need not check the view.
	 */
	public void setViewVisibility (View v, int visibility){
		if(v != null){
			v.setVisibility(visibility);
		}
	}
	/** WILL SHOW THE CONTROLLER WITH THE DEFAULT VALUE OF 3s **/
	public void show() {
		// Shows for sDefaultTimeout, i.e. 3000 ms.
		show(sDefaultTimeout);							
	}

	/**
	 * Show the controller on screen. It will go away automatically after 'timeout' milliseconds of inactivity.
	 *
	 * param timeout - The timeout in milliseconds. Use 0 to show the controller until hide() is called.
	 */
	public void show(int timeout) {
		// Attaches only on the first call while hidden and anchored; later calls just refresh the
		// UI and re-arm the fade.
		if (!mShowing && mAnchor != null) {
			setProgress();
			if (mPlayPause != null) {
				mPlayPause.requestFocus();
			}
			disableUnsupportedButtons();
			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP);
			mAnchor.addView(this, tlp);
			mShowing = true;
			mEventListener.onControllerVisibilityStateChanged(mShowing);
		}
		// These refreshes run on every call, including repeated calls while already showing.
		updatePausePlay();
		updateFullScreen();
		updateOnScreenMediaData();

		// START THE PROGRESS UPDATES AND SCHEDULE THE FADE OUT
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		Message msg = mHandler.obtainMessage(FADE_OUT);
		// A non-zero timeout replaces any pending fade: show(3000) at t=0 and again at t=2000
		// hides at t=5000.
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * For local playback the generic text is always used. For remote playback, the device-specific
	 * text is used only when the active manager reports a non-empty device name; with any other
	 * device, nothing is displayed.
	 */
	public void show(String textForKnownDevice, String textForUnKnownDevice){
		if(mPlaybackLocation == PlaybackLocation.REMOTE){
			if(mCurrentDevice == MediaDevice.MEDIA_DEVICE_CHROMECAST){
				if(mCastManager != null 
						&& mCastManager.getDeviceName() != null && !mCastManager.getDeviceName().isEmpty()){
					displayOnScreen(textForKnownDevice);
				}else{
					displayOnScreen(textForUnKnownDevice);
				}
			}else if(mCurrentDevice == MediaDevice.MEDIA_DEVICE_SMART_TV){
				if(mAllShareCastManager != null 
						&& mAllShareCastManager.getDeviceName() != null && !mAllShareCastManager.getDeviceName().isEmpty()){
					displayOnScreen(textForKnownDevice);
				}else{
					displayOnScreen(textForUnKnownDevice);
				}
			}
		}else{
			displayOnScreen(textForUnKnownDevice);
		}	
	}

	public void toggleVisibility() {

		if (mPlaybackLocation == PlaybackLocation.REMOTE) {
			// The spinner is hidden on every location change; the remote state callbacks show it
			// again if buffering.
			mLoading.setVisibility(View.GONE);
			if (!mShowing) {
				// Timeout 0 schedules no fade; if the controller is already showing, only the
				// progress ticks are restarted.
				show(0);
			} else {
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
			}

		} else {
			mLoading.setVisibility(View.GONE);
			mIndicator.setVisibility(View.GONE);
			mIndicator.setText("");
			updatePausePlay();
			if (mShowing) {
				hide();
			}
		}
	}

	public void displayOnScreen(String text){
		mIndicator.setText(text);
		mIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * Removing SHOW_PROGRESS also blanks the counters, so every path that stops ticking this way
	 * leaves 0:00 on screen.
	 */
	public void removeMessages(int msg){
		mHandler.removeMessages(msg);
		if(msg == SHOW_PROGRESS){
			resetCounter();
		}
	}
	
	/**
	 * Chooses shrink or stretch from the host's current fullscreen state; it does nothing before
	 * the views exist or without a listener.
	 */
	public void updateFullScreen() {
		if (mRoot == null || mFullscreenButton == null || mEventListener == null) {
			return;
		}

		if (mEventListener.isFullScreen()) {
			mFullscreenButton.setImageResource(R.drawable.sel_fullscreen_shrink);
		} else {
			mFullscreenButton.setImageResource(R.drawable.sel_fullscreen_stretch);
		}
	}
	
	public void updatePausePlay() {
		if (mRoot == null || mPlayPause == null || mEventListener == null) {
			return;
		}

		// The icon shows the action available: pause (or stop) while playing, play otherwise.
		if (mEventListener.isPlaying()) {
			// 2 = LIVE STREAM
			if(mStreamType == 2){
				mPlayPause.setImageResource(R.drawable.ic_av_stop_dark);	
			}else{
				mPlayPause.setImageResource(R.drawable.ic_av_pause_dark);	
			}
		} else {
			mPlayPause.setImageResource(R.drawable.ic_av_play_dark);
		}
	}
	
	/**
	 * Updates the on-screen channel flipper or movie details
	 */
	private void updateOnScreenMediaData(){
		if(mCategory == AssetCategory.Live){
			addChannelViewFlipper();
		}else if (mCategory == AssetCategory.Movie){
			if(mCurrentMovieDetailHolder != null && mCurrentMovieDetailHolder.getVisibility() != View.VISIBLE){
				mCurrentMovieDetailHolder.setVisibility(View.VISIBLE);
			}
			if(mMovie != null){
				mTitleView.setText(mMovie.getTitle());
				mGenreView.setText(mMovie.getGenre());
				// The cover is requested with a 50 dp pixel size converted for the current
				// density.
				mImageDownLoader.DisplayImage(mMovie.getCoverUrl(), mCover, (int)Convert.dipToPixels(50, mContext));
			}
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		// Returns false so the trackball event still goes on to normal handling after re-showing
		// the controller.
		show(sDefaultTimeout);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (mEventListener == null) {
			// With no listener, every key is swallowed here.
			return true;
		}

		int keyCode = event.getKeyCode();

		// Only the first ACTION_DOWN acts; repeats and key-ups of the handled keys are still
		// consumed without effect.
		final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				doPauseResume();
				show(sDefaultTimeout);
				if (mPlayPause != null) {
					mPlayPause.requestFocus();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			// Both play and stop/pause keys route to the toggle, so the isPlaying checks keep them
			// one-directional: play only acts when paused, stop/pause only when playing.
			if (uniqueDown && !mEventListener.isPlaying()) {
				doPauseResume();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mEventListener.isPlaying()) {
				doPauseResume();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// Allow these key events to be handled by the OS / other views
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// Back and menu are consumed, so they only hide the controller and do not reach
			// default handling through this view.
			if (uniqueDown) {
				hide();
			}
			return true;
		}

		// Any other key re-arms the fade before being passed on.
		show(sDefaultTimeout);

		return super.dispatchKeyEvent(event);
	}

	private View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
		}
	};

	private View.OnClickListener mFullscreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			doToggleFullscreen();
			show(sDefaultTimeout);
		}
	};

	private View.OnClickListener mReplayListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Replay reuses the toggle: on Chromecast, finished media that is still loaded is
			// started again with play().
			doPauseResume();
		}
	};

	/**
	 * Can only disable, never enable, so it is run after the enabling code to override it for
	 * unsupported actions.
	 */
	private void disableUnsupportedButtons() {
		if (mEventListener == null) {
			return;
		}

		try {
			if (mPlayPause != null && !mEventListener.canPause()) {
				mPlayPause.setEnabled(false);
			}
			if (mRewButton != null && !mEventListener.canSeekBackward()) {
				mRewButton.setEnabled(false);
			}
			if (mFfwdButton != null && !mEventListener.canSeekForward()) {
				mFfwdButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
			// We were given an old version of the interface, that doesn't have
			// the canPause/canSeekXYZ methods. This is OK, it just means that we end up here.
		}
	}

	/**
	 * SHOW THE NAV HELPER ...CALLED WHEN THE VIEW IS DISPLAYED
	 */
	private void showNavHelper(){
		if(sharedNavPrefs != null){
			boolean hasHelp;
			try{
				hasHelp = sharedNavPrefs.getBoolean(PROPERTY_NAV_HELPER, false);
				if(!hasHelp){
					navigationHelper();
				}	
			}catch(ClassCastException ex){
			}
		}
	}

	/**
	 * Shows a transparent, full-screen, untitled dialog with the help layout; a tap on its
	 * container dismisses it and shows the controller, and touching outside cancels it.
	 */
	private void navigationHelper(){
		final Dialog overlayDialog = new Dialog(mContext);
		overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overlayDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		overlayDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		WindowManager.LayoutParams params = overlayDialog.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.x = (int)Convert.dipToPixels(10, mContext);
		params.y = (int)Convert.dipToPixels(20, mContext);
		overlayDialog.getWindow().setAttributes(params);
		overlayDialog.setContentView(R.layout.video_nav_help);
		LinearLayout lL = (LinearLayout) overlayDialog.findViewById(R.id.videoNavHelperContainer);
		lL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				overlayDialog.dismiss();
				// Attaches the controller only if an anchor has been set by the time of the tap.
				show(sDefaultTimeout);
			}
		});
		overlayDialog.setCanceledOnTouchOutside(true);
		overlayDialog.show();
		
		if(sharedNavPrefs != null){
			// Set right after show(), so the help counts as seen even if dismissed at once;
			// apply() updates memory immediately and writes to disk in the background.
			sharedNavPrefs.edit().putBoolean(PROPERTY_NAV_HELPER, true).apply();		
		}
        
	}
	
	/**
	 * Can be called before or after the views exist; if mRoot is already built, the listeners are
	 * installed immediately.
	 */
	public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
		mNextListener = next;
		mPrevListener = prev;
		mListenersSet = true;

		if (mRoot != null) {
			installPrevNextListeners();

			if (mNextButton != null && !mFromXml) {
				mNextButton.setVisibility(View.VISIBLE);
			}
			if (mPrevButton != null && !mFromXml) {
				mPrevButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Callbacks from the controller to the host activity
	 */
	public interface EventListener {
		void toggleFullScreen();
		/**
		 * Called with the new state each time show() attaches or hide() runs.
		 */
		void onControllerVisibilityStateChanged(boolean isVisible);
		/**
		 * Position in milliseconds; seek-bar drags, rewind and fast-forward all call this, and the
		 * latter two can pass values outside 0..duration.
		 */
		void seekTo(int i);
		void onControllerPlaybackButtonClicked();
		boolean isFullScreen();
		boolean isPlaying();
		/**
		 * Milliseconds; 0 or less keeps the seek bar's primary progress unchanged.
		 */
		int getDuration();
		int getCurrentPosition();
		/**
		 * Expected in 0-100; multiplied by 10 for the 0-1000 seek bar.
		 */
		int getBufferPercentage();
		/**
		 * These three are consulted by disableUnsupportedButtons; false disables the matching
		 * control.
		 */
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		/**
		 * Called when a remote player reports PLAYING during remote playback.
		 */
		void onStopLocalPlayback();
		/**
		 * Receives the channel at the flipper's displayed index and that index.
		 */
		void onControllerChannelClicked(Channel channel, int position);
	}
}
