/*
 * Runs a radio player screen. It binds to AudioService, registers itself as the player event
 * listener, and shows the playback state on a bottom bar with a logo, title, subtitle, loader and
 * play/stop button, above a four-page ViewPager of child fragments. onCreate takes a starting
 * station from the arguments and binds; onServiceConnected then tunes to that station, or asks the
 * service to tune in with no station when none was given. After that, each service callback
 * reloads mAsset from the service and redraws the bar. Favorites are checked, added and removed by
 * AsyncTasks against FavoriteRadioStationsDatabase; these update the menu icon and the favorites
 * page. The instance is retained, so views are rebuilt in onCreateView while the service binding
 * lasts until onDestroy.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.Custom;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.callbacks.IXLMediaPlayerEventListener;
import com.drarera.net.mxl.database.FavoriteRadioStationsDatabase;
import com.drarera.net.mxl.extend.view.PagerTitleStrip;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.media.Metadata;
import com.drarera.net.mxl.media.player.XLMediaPlayer;
import com.drarera.net.mxl.service.AudioService;
import com.drarera.net.mxl.service.VideoService;
import com.drarera.net.mxl.settings.TVHoneyComb;
import com.drarera.net.mxl.settings.TVSettings;
import com.drarera.net.mxl.utils.Convert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RadioFragment extends Fragment implements IXLMediaPlayerEventListener{

	/**
	 * Name of the private preferences file that holds the flag for the one-time navigation helper.
	 */
	private static final String PREFS_GENERAL_SETTINGS = "drarera_general_settings";
	SharedPreferences sharedNavPrefs;
	/**
	 * Boolean key that navigationHelper sets to true; showNavHelper reads it with a default of
	 * false, so the helper shows until it has been opened once.
	 */
	private static final String PROPERTY_NAV_HELPER = "navHelperRadio";

	private View mRootView;
    /**
     * Current station. It is seeded from the arguments in onCreate, then replaced by the service's
     * broadcast asset on resume and on most player callbacks; the share, call and favorite actions
     * all read it.
     */
    public RadioStation mAsset;

    /**
     * Filled only when schedule metadata arrives in onMetaDataReceive; it stays null until then.
     */
    public Schedule mSchedule;

	private Button mPlayStopButton;
	private ProgressBar mLoader;

	private ImageView mLogoView;
	private TextView mTitle;
	private TextView mSubTitle;
	private LinearLayout mAdViewLayout;

	private MenuItem mFavIcon;
	private MenuItem mMediaRouteMenuItem;

	private AudioService mAudioService;
	/**
	 * True from onServiceConnected until onServiceDisconnected or the unbind in onDestroy.
	 * onCreate checks it to avoid binding twice, and tuneIn checks it to choose between tuning and
	 * binding.
	 */
	private boolean bindedToAudioService = false;
    
  //Ad Mob
    private AdView mAdView;

	private XLMediaPlayer mXLMediaPlayer;
	private FragmentActivity mActivity;
    private VideoCastManager mCastManager;
	private AudioService.PlaybackLocation mPlaybackLocation;
	private XLDevice mDevice;
	private HitsTracker mHitsTracker;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Last favorite state reported by an IsFavorite, add or delete task; the favorite menu action
	 * chooses between removing and adding from this value.
	 */
	public boolean currentStationIsOnFavoriteList = false;

    //pagerselector related
    private ViewPager mViewPager;
    private PagerTitleStrip mViewPagerStrip;
    RadioFragmentPagerAdapter radioFragmentPagerAdapter;
    /**
     * Set only inside the pager adapter's getItem, so both stay null until the pager has created
     * the Now and Favorite pages.
     */
    RadioFragmentNow myChildFragmentNowPlaying; //reference to the child fragment, we interact with
    RadioFragmentFavorite myChildFragmentFavoriteList; //reference to the child fragment, we interact with


	/**
	 * Not a Fragment callback, so it runs only when a caller passes key events in. Volume up and
	 * down go to the service as key codes, other keys are ignored, and nothing is returned to say
	 * whether the key was consumed.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        	if(mAudioService != null) {
	        		mAudioService.setVolume(KeyEvent.KEYCODE_VOLUME_UP);
	        	}
	    	break;
	        
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	if(mAudioService != null) {
	        		mAudioService.setVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
	        	}
	    	break;

            default: break;

	    }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first removes items the host activity added, so only the radio menu and the
		// optional Cast button appear.
		menu.clear();
		inflater.inflate(R.menu.radio_menu, menu);
        mFavIcon = menu.findItem(R.id.action_favorite);
		// The Cast route item is added only when a cast manager exists, and the returned item is
		// kept.
		if(mCastManager != null) {
			mMediaRouteMenuItem = mCastManager.addMediaRouterButton(menu, R.id.radio_media_route_menu_item);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /**
         * keep the tab strip in sync with the pager after a configuration change
         */
        if(mViewPagerStrip != null) mViewPagerStrip.notifyDataSetChanged();

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.radio_settings:				
				openPreference();
			break;
			
		case R.id.action_phone_call:
				makePhoneCall();
		break;

        case R.id.menu_radio_share:
				shareIt();
		 break;

        case R.id.action_favorite:
                // Uses the flag left by the last completed favorite task, because the database
                // check itself runs asynchronously.
                if(currentStationIsOnFavoriteList) {
                    deleteFromFavoriteList();
                }else {
                    addToFavorite();
                }
        break;

			
		}
		return true;	
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Re-finds the favorite item if the reference was lost, then starts an IsFavorite check
		// that sets the icon when it completes.
		if(mFavIcon == null) mFavIcon = menu.findItem(R.id.action_favorite);
		isStationFavorite();
	}
	
	private ServiceConnection mAudioServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			/**
			 * we've bound to AudioService, cast the IBinder and get the service instance
			 */
			bindedToAudioService = true;
			
			AudioService.MediaPlayerBinder binder = (AudioService.MediaPlayerBinder) serviceBinder;
			mAudioService = binder.getService();
			
			if(mAudioService != null) {
				// The service replays its state to the new listener, which replaces mAsset.
				RadioStation asset = mAsset;
				mAudioService.setEventListener(RadioFragment.this);
                
                if(asset != null) {
                	notifyAudioServiceStationChange(asset);
                } else {
                	tuneIn();
                }
			}	
			
		}
	    
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the flag makes the next tuneIn call bind again instead of calling the
			// service.
			bindedToAudioService = false;
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a FragmentActivity host; any other activity throws ClassCastException
		// here.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A retained instance keeps its fields and the service binding across configuration
		// changes, because onCreate and onDestroy do not run again for a rotation.
		setRetainInstance(true);
        /**
         * if the arguments carry a station list and a valid position, start with that station
         */
		Bundle args = getArguments();
        if(args != null) {
            // A position of -1 means no station was chosen. For example, position 2 with a
            // five-station list picks the third station. A missing list or an out-of-range index
            // throws, the exception is swallowed, mAsset stays null, and the service connection
            // then calls tuneIn().
            int position = args.getInt("position", -1);
            if(position > -1) {
                try {
                    ArrayList<RadioStation> radioStations = args.getParcelableArrayList("stations");
                    mAsset = radioStations.get(position);
                }catch (Exception ignored) {}
            }
        }

		mActivity = getActivity();
		 //AdMob
        mAdView = new AdView(mActivity);
		mCastManager = VideoCastManager.getInstance();
		mDevice = new XLDevice(mActivity);
		mHitsTracker = new HitsTracker(mActivity);
	    mImageDownLoader = new ImageDownLoader(mActivity);
        sharedNavPrefs = mActivity.getSharedPreferences(PREFS_GENERAL_SETTINGS, Context.MODE_PRIVATE);

        // The AdView is configured once. It is added to each new layout in onActivityCreated and
        // removed in onDestroyView, so the same instance moves between recreated views.
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Constant.RADIO_AD_UNIT_ID);
	    mCastManager.reconnectSessionIfPossible();
	
	    // Skips binding when the retained instance is already bound.
	    if(!bindedToAudioService) bindToAudioService();
	    	    
	}


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //tab pager; the retained instance gets a new child fragment manager on each attach
        radioFragmentPagerAdapter = new RadioFragmentPagerAdapter(getChildFragmentManager());
		// If inflation fails, mRootView keeps its earlier value (null on first creation), and
		// initViews does nothing when it is null.
		try {
	        mRootView = inflater.inflate(R.layout.radios_viewpager, container, false);
	        initViews();
	    } catch (InflateException e) {}
			
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);

        //admob layout, found in initViews, populated here
		if(mAdViewLayout != null) mAdViewLayout.addView(mAdView);

		//load an Ad
		if(mAdView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
	    }

        /**
         * if we need to show the help portal
         */
		showNavHelper();

    }

	@Override
	public void onResume() {
		super.onResume();

		// Re-registers as the listener, asks the service to resend metadata, and pulls the
		// playback location and station, so the bar matches what played while the screen was away.
		if(mAudioService != null) {
			mAudioService.setEventListener(this);
			mAudioService.sendMetaData();
			
			mPlaybackLocation = mAudioService.getPlaybackLocation();		
			mAsset = mAudioService.getBroadcastAsset();
						
			showInfo();			
			
			if(mAudioService.isPlaying()) {
				// Remote playback shows the Cast device name, or a generic remote-device string
				// when there is no cast manager.
				if(mPlaybackLocation == AudioService.PlaybackLocation.REMOTE) {
					mSubTitle.setText(getString(R.string.string_media_device_playing, mCastManager != null ? mCastManager.getDeviceName(): getResources().getString(R.string.string_remote_device)));
				} else {
					mSubTitle.setText(getResources().getString(R.string.string_media_playing));
				}
			}
			updateStopPlay();
		}
		
	    // Sends one "/Radio" hit on every resume.
	    if(mHitsTracker != null) mHitsTracker.send("/Radio");

		// Stops VideoService whenever it is running when this screen resumes.
		if(videoServiceIsRunning()) mActivity.stopService(new Intent(mActivity, VideoService.class));

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() { 
		super.onStop();	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the AdView lets the next onActivityCreated add it to a new layout.
		if(mAdViewLayout != null && mAdView != null) mAdViewLayout.removeView(mAdView);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(bindedToAudioService) {
			// Unbinds through the application context, the same context bindToAudioService bound
			// with.
			mActivity.getApplicationContext().unbindService(mAudioServiceConnection);
			bindedToAudioService = false;
		}
		
		if(mCastManager != null) mCastManager.decrementUiCounter();;
		// Drops every reference after unbinding; the player callbacks check isAdded before
		// touching views.
		cleanUp();
	}
	
	/**
	 * Scans running services for the AudioService class name to decide whether it needs starting
	 * before binding.
	 */
	private boolean AudioServiceIsRunning() {
	    ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.drarera.net.mxl.service.AudioService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

    private boolean videoServiceIsRunning() {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.drarera.net.mxl.service.VideoService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * When the service is not running it is started first, so it keeps running after this fragment
	 * unbinds; both branches bind with BIND_AUTO_CREATE.
	 */
	private void bindToAudioService() {
		Intent audioService = new Intent(mActivity, AudioService.class);
		
		if(AudioServiceIsRunning()) {
			mActivity.getApplicationContext().bindService(audioService, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {	        
			mActivity.startService(audioService);
			mActivity.getApplicationContext().bindService(audioService, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Releases the AdView and nulls all held references. mCastManager is nulled twice, which has
	 * no further effect.
	 */
	private void cleanUp() {
		if(mAdView != null) {
			mAdView.destroy();
		}
		mAdView = null;
		mAudioService = null;
		mPlaybackLocation = null;
		mPlayStopButton = null;
		mActivity = null;
		mHitsTracker = null;
		mImageDownLoader = null;
		mLogoView = null;
		mAdViewLayout = null;
		mMediaRouteMenuItem = null;
		mFavIcon = null;
		mLoader = null;
		mSubTitle = null;
		mTitle = null;
		mCastManager = null;
		mRootView = null;
		mViewPager = null;
        mViewPagerStrip = null;
        mDevice = null;
        mXLMediaPlayer = null;
        mSchedule = null;
        mAsset = null;
        radioFragmentPagerAdapter = null;
        myChildFragmentNowPlaying = null;
        myChildFragmentFavoriteList = null;
        sharedNavPrefs = null;
		mCastManager = null;	
	}
	
	/**
	 * The adapter must already exist, which onCreateView guarantees. It is attached before
	 * setCurrentItem and before the strip is linked, so the strip reads titles from a populated
	 * pager. Pages run 0 Browse, 1 Now, 2 Favorite, 3 Recent.
	 */
	private void initViews() {
		
		if(mRootView != null) {	
			
			mAdViewLayout = (LinearLayout) mRootView.findViewById(R.id.radio_bottom_adMob); 	 
			
			mPlayStopButton = (Button) mRootView.findViewById(R.id.radioPlayStopBtn);
			mLoader = (ProgressBar)mRootView.findViewById(R.id.radioLoader);	
			
			try {
				// Tints the loader spinner white; a missing drawable or any other failure leaves
				// the default color.
				mLoader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
			} catch(Exception e) {}
			
			mPlayStopButton.setOnClickListener(new View.OnClickListener() {		
			      @Override
			      public void onClick(View v) {
				      togglePlay();			
					}
				});
			
			mLogoView = (ImageView) mRootView.findViewById(R.id.radio_bottom_logo);
			mTitle = (TextView) mRootView.findViewById(R.id.radio_bottom_title);
			mSubTitle = (TextView) mRootView.findViewById(R.id.radio_bottom_subTitle);


            //tab pager
            mViewPager = (ViewPager) mRootView.findViewById(R.id.pager);
            mViewPagerStrip = (PagerTitleStrip) mRootView.findViewById(R.id.pager_title_strip);
            //setup the adapter
            mViewPager.setAdapter(radioFragmentPagerAdapter);
            //open on the now playing page
            mViewPager.setCurrentItem(1);
            //setup the pager strip
            mViewPagerStrip.setViewPager(mViewPager);
        }
	}

	/**
	 * Shows the help layout in a full-screen dialog with a transparent background, placed from the
	 * top-left with 10dp and 100dp offsets (at density 2.0 that is 20px and 200px). A tap on the
	 * container or outside the dialog closes it.
	 */
	private void navigationHelper() {
		final Dialog overlayDialog = new Dialog(mActivity);
		overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overlayDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		overlayDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		final WindowManager.LayoutParams wmlp = overlayDialog.getWindow().getAttributes();
	  	wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
	  	wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;			
	  	wmlp.gravity = Gravity.TOP | Gravity.LEFT;
	  	wmlp.x = (int) Convert.dipToPixels(10, mActivity); //x position
	  	wmlp.y = (int) Convert.dipToPixels(100, mActivity);
		
		overlayDialog.setContentView(R.layout.radio_nav_help);
		
		LinearLayout helpContainer = (LinearLayout) overlayDialog.findViewById(R.id.radioNavHelperContainer);
	    helpContainer.setOnClickListener(new View.OnClickListener() {		
			
			@Override
			public void onClick(View v) {
				overlayDialog.dismiss();	
			}
		});
	    
	    overlayDialog.setCanceledOnTouchOutside(true);			
	    overlayDialog.show();
	    // The adjusted attributes are applied after show, once the window has been laid out.
	    overlayDialog.getWindow().setAttributes(wmlp);
        if(sharedNavPrefs != null) {
            // commit writes synchronously, so the flag is stored before any later showNavHelper
            // check.
            sharedNavPrefs.edit().putBoolean(PROPERTY_NAV_HELPER, true).commit();
        }
	}
	
	private void openPreference() {
		Intent openTVSettings;
		
		// Devices on Honeycomb or later open TVHoneyComb; older devices open TVSettings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			openTVSettings = new Intent(mActivity, TVHoneyComb.class);
        } else {
        	openTVSettings  = new Intent(mActivity, TVSettings.class);
        }
		
        startActivity(openTVSettings);
	}
	
	/**
	 * Swaps the loader and the logo. The logo becomes INVISIBLE rather than GONE, so the bar
	 * layout does not shift; when mLoader is null, nothing changes.
	 */
	private void showProgress(boolean showMe) {
		if(mLoader != null) {
			mLoader.setVisibility(showMe ? View.VISIBLE : View.GONE);
			if(mLogoView != null) { 
				mLogoView.setVisibility(showMe ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
	
	private void shareIt() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody = getResources().getString(R.string.string_share_def_body);
        String subject = getResources().getString(R.string.string_share_def_subject);
        
        // Falls back to the default subject and body when there is no station or its name is
        // empty.
        if(mAsset != null && !mAsset.getName().isEmpty()) {
        	shareBody = getResources().getString(R.string.string_share_radio_body, mAsset.getName());
        	subject = getResources().getString(R.string.string_share_radio_subject, mAsset.getName());
        }

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	/**
	 * Sets the title, starts an async favorite check, and loads the station logo through
	 * ImageDownLoader.
	 */
	private void showInfo() {		
		if(mAsset != null) {
				
			if(mTitle != null) mTitle.setText(mAsset.getName());
			isStationFavorite();
			if(mLogoView != null) {
				mImageDownLoader.DisplayImage(mAsset.getLogoUrl(), mLogoView, 70);
			}
		}
	}
	
	/**
	 * INVISIBLE keeps the button's space, so the bar does not reflow during loading.
	 */
	private void shouldEnableControllers(boolean shoudEnable) {
		if(mPlayStopButton != null) {
			mPlayStopButton.setEnabled(shoudEnable);
			mPlayStopButton.setVisibility(shoudEnable ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Queries the database off the UI thread. On Honeycomb or later the database gets an error
	 * handler that closes a corrupted open database. Any exception gives false, so the outline
	 * icon is shown.
	 */
	private class IsFavorite extends AsyncTask<Void, Integer, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if(mAsset != null) {
				try {
					FavoriteRadioStationsDatabase favoriteDB = null;
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						favoriteDB = new FavoriteRadioStationsDatabase(mActivity, new DatabaseErrorHandler(){

							@Override
							public void onCorruption(SQLiteDatabase dbObj) {
								if(dbObj.isOpen()) { dbObj.close(); }
							}
							
						});
					} else {
						favoriteDB = new FavoriteRadioStationsDatabase(mActivity);
					}
					
					if(favoriteDB != null) {
						return favoriteDB.isOnFavoriteList(mAsset);
					}	
				} catch(Exception e) {}
			}			
			return false;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean isOnFavorite) {
			int faveIcon = R.drawable.ic_favorite_thick_outline;
			currentStationIsOnFavoriteList = false;
			if(isOnFavorite) {
				faveIcon = R.drawable.ic_favorite_thick_fill;
				currentStationIsOnFavoriteList = true;
			}
						
			if(mFavIcon != null) {				
				mFavIcon.setIcon(faveIcon);
			} else {
				// Without a menu item, the task invalidates the menu; onPrepareOptionsMenu then
				// finds the item and runs the check again.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mActivity != null) mActivity.invalidateOptionsMenu();	
			}

		}

	}

    public void addToFavorite() {
        // Unlike delete and check, adding also requires the fragment to be attached.
        if(isAdded() && mAsset != null) {
            try {
                new AddToFavoriteList().execute();
            } catch (ClassCastException ex) {}
        }
    }

    public void deleteFromFavoriteList() {
        if(mAsset != null) {
            try {
                new DeleteFromFavoriteList().execute();
            } catch (ClassCastException ex) {}
        }
    }

    public void isStationFavorite() {
        if(mAsset != null) {
            try {
                new IsFavorite().execute();
            } catch (ClassCastException ex) {}
        }
    }

	/**
	 * Removes the current station on a background thread. On success it clears the flag, sets the
	 * outline icon and reloads the favorites page; on failure it shows an error toast.
	 */
	private class DeleteFromFavoriteList extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            if(mAsset != null) {
                try {
                    FavoriteRadioStationsDatabase favoriteDB;

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        favoriteDB = new FavoriteRadioStationsDatabase(mActivity, new DatabaseErrorHandler(){

                            @Override
                            public void onCorruption(SQLiteDatabase dbObj) {
                                if(dbObj.isOpen()) { dbObj.close(); }
                            }

                        });
                    } else {
                        favoriteDB = new FavoriteRadioStationsDatabase(mActivity);
                    }

                    if(favoriteDB != null) {
                        return favoriteDB.deleteFromFavoriteList(mAsset);
                    }
                } catch (Exception ignored) {}
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean wasDeleted) {
            if (wasDeleted) {
                currentStationIsOnFavoriteList = false;

                if (mFavIcon != null) mFavIcon.setIcon(R.drawable.ic_favorite_thick_outline);
                //update the favorite list
                if (myChildFragmentFavoriteList != null) myChildFragmentFavoriteList.getFavorites();

            } else {
                // Error toasts are placed at the top with a vertical offset of 130.
                Custom.toast(mActivity, getResources().getString(R.string.string_error_favorite_remove), Gravity.TOP, 0, 130);
            }
        }
    }


    private class AddToFavoriteList extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if(mAsset != null) {
                try {
                    FavoriteRadioStationsDatabase favoriteDB;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        favoriteDB = new FavoriteRadioStationsDatabase(mActivity, new DatabaseErrorHandler(){
                            @Override
                            public void onCorruption(SQLiteDatabase dbObj) {
                                if(dbObj.isOpen()) { dbObj.close(); }
                            }
                        });
                    } else {
                        favoriteDB = new FavoriteRadioStationsDatabase(mActivity);
                    }

                    if(favoriteDB != null) {
                        // Any non-negative returned id counts as added, e.g. 0 or 12 is true and
                        // -1 is false.
                        return favoriteDB.insertToFavoriteRadioStations(mAsset) > -1;
                    }

                } catch (Exception ignored) { }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean wasAdded) {
            if (wasAdded) {
                currentStationIsOnFavoriteList = true;
                if (mFavIcon != null) mFavIcon.setIcon(R.drawable.ic_favorite_thick_fill);
                //update the favorite list
                if (myChildFragmentFavoriteList != null) myChildFragmentFavoriteList.getFavorites();

                //attempted favorite, update the menu Icon ....
                isStationFavorite();
            } else {
                Custom.toast(mActivity, getResources().getString(R.string.favorite_toast_adding_error), Gravity.TOP, 0, 130);
            }
        }
    }

    /**
     * Checks in order: attached, station present, device can place calls, studio number non-empty.
     * Each failed check shows its own toast, except that a missing station reuses the no-dialer
     * message.
     */
    public void makePhoneCall() {

        if(!isAdded()) {return;}

        if(mAsset != null ) {

            if(mDevice.hasPhoneCapability()) {

                try {

                    if(!mAsset.getStudioNumber().isEmpty()) {

                        // The number is URL-encoded before it goes into the tel: URI, for example
                        // "+1 555" becomes "%2B1%20555".
                        String phoneNumber = URLEncoder.encode(mAsset.getStudioNumber(), "UTF-8").replace("+", "%20");
                        // ACTION_CALL dials directly; a SecurityException, such as one thrown
                        // without call permission, is caught below and shown as a toast.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));

                    }else {

                        Custom.toast(mActivity, getResources().getString(R.string.error_no_phone_dialer), Gravity.TOP, 0, 130);
                    }

                } catch (UnsupportedEncodingException | SecurityException e) {

                    Custom.toast(mActivity, getResources().getString(R.string.error_phone_dialer_error), Gravity.TOP, 0, 130);
                }

            } else{

                Custom.toast(mActivity, getResources().getString(R.string.error_no_phone), Gravity.TOP, 0, 130);
            }

        }else {

            Custom.toast(mActivity, getResources().getString(R.string.error_no_phone_dialer), Gravity.TOP, 0, 130);
        }
    }

    private void showNavHelper() {
        if(sharedNavPrefs !=  null) {
            try {
                // A value stored under this key with a non-boolean type throws ClassCastException,
                // which is ignored, so the helper is not shown.
                boolean hasShownHelp = sharedNavPrefs.getBoolean(PROPERTY_NAV_HELPER, false);
                if (!hasShownHelp){
                    navigationHelper();
                }
            }catch (ClassCastException ignored){}
        }
    }

	private void togglePlay() {
		if(mAudioService != null) {
			// Records the pause as user-requested before asking the service to toggle.
			mAudioService.setPauseReason(AudioService.PauseReason.USER_REQUEST);
			mAudioService.togglePlaybackRequest();
		}
	}
	
	/**
	 * Shows the loader first. When not yet bound, it binds instead, and onServiceConnected later
	 * performs the tune-in.
	 */
	private void tuneIn() {
		showProgress(true);
		
		if(bindedToAudioService) {
			if(mAudioService != null) {
				mAudioService.tuneIn();
			}
		}else {
			bindToAudioService();
		}
	}
	
	/**
	 * Does nothing until the service is connected.
	 */
	public void notifyAudioServiceStationChange(RadioStation station) {
		if(mAudioService != null) {
			mAudioService.tuneIn(station);
		}
	}

    /**
     * Positions follow the adapter: 0 Browse, 1 Now, 2 Favorite, 3 Recent.
     */
    public void setPagerCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
    }
	
	/**
	 * Hides the loader, makes sure the button is visible, then picks the stop or play background
	 * from the service's playing state; Lollipop and later use the theme-aware getDrawable
	 * overload.
	 */
	public void updateStopPlay() {
		showProgress(false);
		if(mPlayStopButton != null && mPlayStopButton.getVisibility() != View.VISIBLE) {
			mPlayStopButton.setVisibility(View.VISIBLE);
		}
		if(mAudioService != null && mPlayStopButton != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(mAudioService.isPlaying()) {
                    mPlayStopButton.setBackground(getResources().getDrawable(R.drawable.button_stop, null));
                } else {
                    mPlayStopButton.setBackground(getResources().getDrawable(R.drawable.button_play, null));
                }
            }else {
                if(mAudioService.isPlaying()) {
                    mPlayStopButton.setBackgroundResource(R.drawable.button_stop);
                } else {
                    mPlayStopButton.setBackgroundResource(R.drawable.button_play);
                }
            }
		}
	}
	

	@Override
	public void onBuffer(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

        if (!isAdded()) { return; }

		// When the player's error flag is set the refresh is skipped, and the error path updates
		// the bar instead.
		mXLMediaPlayer = (XLMediaPlayer)mp;		
		
		if(mXLMediaPlayer != null) {			
			if(!mXLMediaPlayer.isError()) {
	    		updateStopPlay();
	    		showProgress(false);
			}
		}
	}

	@Override
	public void onError(MediaPlayer mp, int what, int extra) {

        if (!isAdded()) { return; }

		// Maps errors to subtitle text. With MEDIA_ERROR_UNKNOWN, an I/O extra gives the
		// unavailable message when online or the internet message when offline, malformed or
		// unsupported gives the cannot-play message, and any other extra gives stopped.
		// SERVER_DIED gives its own message. Other what codes set no text, but the controls are
		// still restored below.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				if(mDevice.isOnline()) {
					onInfo(getString(R.string.string_media_unavailable));
				} else {
					onInfo(getString(R.string.string_error_internet));
				}
				break;

			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				onInfo(getString(R.string.string_media_cannot));
				break;
			
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				onInfo(getString(R.string.string_media_cannot));
				break;
				
			default:
				onInfo(getString(R.string.string_media_stopped));
				break;
			}
				
			break;
			
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			onInfo(getString(R.string.string_media_died));
			break;
		}

		if(!mPlayStopButton.isEnabled()) {
			shouldEnableControllers(true);
		}
		
		updateStopPlay();
	}
	
	@Override
	public void onIncomingCall(MediaPlayer mp, int state, String incomingNumber) {
        if(!isAdded()) return;
	}

    /**
     * fires when new metadata arrives from the audio service; picks up the broadcast schedule.
     */
    @Override
	public void onMetaDataReceive(Metadata meta) {
        // Returns early when detached, when the metadata is null, or when there is no service;
        // only schedule metadata is handled.
        if(!isAdded() || meta == null || mAudioService == null) {return;}

        switch (meta.getType()) {
            case MEDIA_TYPE_SCHEDULE:
                mSchedule = mAudioService.getBroadcastSchedule();
                break;
        }
	}


	@Override
	public void onNewTrack(int asset) { }

	@Override
	public void onPaused(MediaPlayer mp) {

        if(!isAdded()) {
            return;
        }

		// Reloads the station from the service before showing the paused message, then re-enables
		// the controls that initialization disabled.
		if(mAudioService != null) {
			mAsset = mAudioService.getBroadcastAsset();
			showInfo();
		}
		
		onInfo(getResources().getString(R.string.string_media_paused));		
		
		if(!mPlayStopButton.isEnabled()) {
			shouldEnableControllers(true);
		}	
		
		updateStopPlay();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
        if(!isAdded()) return;
		
		if(mAudioService != null) mAsset = mAudioService.getBroadcastAsset();
		showInfo();
		updateStopPlay();	
	}

	@Override
	public void onInfo(String message) {
		if(isAdded() && mSubTitle != null) {
			mSubTitle.setText(message);
		}
	}
	
	@Override
	public void onInfo(int what) {		
		// Shows the loader in place of the logo while buffering and restores the logo when
		// buffering ends; other codes are ignored.
		if(!isAdded()) return;

		switch(what) {
			case  MediaPlayer.MEDIA_INFO_BUFFERING_START:
				if(mLogoView != null) mLogoView.setVisibility(View.INVISIBLE);
				if(mLoader != null) mLoader.setVisibility(View.VISIBLE);
				
				break;
					
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				if(mLogoView != null) mLogoView.setVisibility(View.VISIBLE);
				if(mLoader != null) mLoader.setVisibility(View.GONE);
				break;
		}
	}

	@Override
    public void onInfo(MediaPlayer mp, int what, int extra) {

        if(!isAdded()) return;

        // Subtitle text for buffering start and end; the logo and loader swap is handled by the
        // single-argument overload.
        switch(what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                onInfo(getString(R.string.string_media_buffering));
                break;


            case  MediaPlayer.MEDIA_INFO_BUFFERING_END:
                onInfo(getString(R.string.string_media_playing));
                break;
        }
	}

	@Override
	public void onInitializePlayerStart(String message) {
		// Clears the title and hides the play button while the player initializes, so it cannot be
		// pressed mid-setup.
		if(isAdded()) {
	        showProgress(true);
			shouldEnableControllers(false);
			
			if(mTitle != null) mTitle.setText("");
			onInfo(message);
		}
	}

	@Override
	public void onInitializePlayerSuccess(MediaPlayer mp) {
		if(!isAdded()) return;
		
		if(mAudioService != null) {			
			mAsset = mAudioService.getBroadcastAsset();
			showInfo();
			
			// The subtitle is set only when playback has already started; otherwise it keeps the
			// message from initialization.
			if(mAudioService.isPlaying()) {
				mSubTitle.setText(getResources().getString(R.string.string_media_playing));
			}	
		}

		if(!mPlayStopButton.isEnabled()) {
			shouldEnableControllers(true);
		}	
		
		updateStopPlay();
	}

	@Override
	public void onStop(MediaPlayer mp) {

		if(!isAdded()) return;
		
		// Refreshes the station and shows the stopped message, then restores the controls and the
		// play background.
		if(mAudioService != null) {
			mAsset = mAudioService.getBroadcastAsset();
			showInfo();
		}
		
		onInfo(getString(R.string.string_media_stopped));
		
		if(!mPlayStopButton.isEnabled()) {
			shouldEnableControllers(true);
		}	
		
		updateStopPlay();
	}

    /**
     * Creates the four pages lazily and records each created fragment by position. Creating the
     * Now or Favorite page also stores it in the parent's child references, which the favorite
     * tasks use to reload the list.
     */
    public class RadioFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private SparseArray<Fragment> pageReference = new SparseArray<>();

        public RadioFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            //create the fragment for the position we are currently at
            Fragment fragment = new Fragment();
            switch(position)   {

                case 0:
                    fragment = new RadioFragmentBrowseList();
                    break;

                case 1:
                    fragment = new RadioFragmentNow();
                    //set parent reference when needed.
                    myChildFragmentNowPlaying = (RadioFragmentNow) fragment;
                    break;


                case 2:
                    fragment = new RadioFragmentFavorite();
                    //set parent reference when needed.
                    myChildFragmentFavoriteList = (RadioFragmentFavorite) fragment;
                    break;


                case 3:
                    fragment = new RadioFragmentRecent();
                    break;

            }

            // Entries are replaced only by a later getItem for the same position, so getFragment
            // returns the last fragment created there.
            pageReference.put(position, fragment);
            return fragment;

        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes any adapter notifyDataSetChanged rebuild every page, which
            // reruns getItem and reassigns the child references.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions other than 0–3 get a null title.
            CharSequence title = null;
            switch (position){
                case 0:
                    title = getResources().getString(R.string.pager_strip_browse);
                    break;

                case 1:
                    title = getResources().getString(R.string.pager_strip_now);
                    break;

                case 2:
                    title = getResources().getString(R.string.pager_strip_favorite);
                    break;

                case 3:
                    title = getResources().getString(R.string.pager_strip_recent);
                    break;

            }
            return title;
        }

        public Fragment getFragment(int key) {
            return pageReference.get(key);
        }


    }

}
