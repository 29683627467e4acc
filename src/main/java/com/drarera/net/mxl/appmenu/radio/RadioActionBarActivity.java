package com.drarera.net.mxl.appmenu.radio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.settings.TVHoneyComb;
import com.drarera.net.mxl.settings.TVSettings;

/**
 * Custom implementation of {@link AppCompatActivity} that includes the 
 * standard XL menu items
 */
public class RadioActionBarActivity extends AppCompatActivity 
{
	// ActionBar
	private ActionBar mActionBar;
	
	private Toolbar mToolbar;
	
	// Activity reference
	private AppCompatActivity mActivity;

	//AdMob Object
	private AdView mAdView;
	
	// AudioManager object
	private AudioManager mAudioManager;
	//Cast Manager Object
	private VideoCastManager mCastManager;
	
	// Support Fragment Manager object
	private FragmentManager mFragmentManager;
	
	// HitsTracker object
	private HitsTracker mHitsTracker;
	
	// ActionBar MenuItems
	private MenuItem mFavIcon;
	private MenuItem mMediaRouteMenuItem;
	private MenuItem mShareIcon;
	private MenuItem mTelIcon;
	// LinearLayout to display Adds
	private LinearLayout mAdViewLayout;
	
	private RadioMiniController mMiniController;
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		super.onCreateOptionsMenu(menu);
		// Make sure the only default menu is displayed
		menu.clear();
		// Inflate the menu and add it to the Action Bar as items
		getMenuInflater().inflate(R.menu.radio_menu, menu);
		// Add items to all the menu icons
		mFavIcon = menu.findItem(R.id.action_favorite);
		// mMediaRouteMenuItem starts out as the share item and is replaced by the cast route
		// button only when a cast manager exists.
		mMediaRouteMenuItem = mShareIcon = menu.findItem(R.id.menu_radio_share);
		mTelIcon = menu.findItem(R.id.action_phone_call);
		// Make sure none of the menus displayed
		if(mFavIcon.isVisible())
		{
			mFavIcon.setVisible(false);
		}
		if(mShareIcon.isVisible())
		{
			mShareIcon.setVisible(false);
		}
		if(mTelIcon.isVisible())
		{
			mTelIcon.setVisible(false);
		}
        if(mCastManager != null)
        {
            mMediaRouteMenuItem = mCastManager.addMediaRouterButton(menu, R.id.radio_media_route_menu_item);
        }
		// Returning true is what makes the inflated menu show.
		return true;
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back and volume keys return true, so the system does not also handle them. Other keys
		// return false without calling super.
		boolean handled = false;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Finish activity or switch back to the previous fragment
				// whichever takes priority
				if(mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0)
				{
					String fragmentTag = null;
					// Switch the fragment back to the previous one whose name is stored in the stack
					FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount()-1);				
					// Callers of switchContent pass the title of the screen they leave as the back
					// stack name, so popping restores that screen's title.
					fragmentTag = backEntry.getName();
					// Update the Action Bar title along the way
					if(mActionBar != null)
					{
						mActionBar.setTitle(fragmentTag);
					}
					// Popping happens after the title update. Back finishes the activity only once
					// the stack is empty.
					mFragmentManager.popBackStack();
				}
				else
				{
					finish();
				}
				handled = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				setVolume(KeyEvent.KEYCODE_VOLUME_UP);
				handled = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				setVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
				handled = true;
				break;
			default:
				break;
					
		}
		return handled;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle item selection
        switch (item.getItemId())
        {
        	// Unlike the back key, this path swaps a "continents" tag, matched in any case, for
        	// the localized title.
        	case android.R.id.home:
		        // Switch back with the fragment back stack available else just finish
        		if(mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0)
        		{
        			String fragmentTag = null;
    		        // Switch the fragment back to the previous one whose name is stored in the stack
        			FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount()-1);				
        			fragmentTag = backEntry.getName();
        			// Update the Action Bar title along the way
		        	if(mActionBar != null)
		        	{
		        		// Check if we have that Continents switch name as it contains Continents with 's'
		        		if(fragmentTag.equalsIgnoreCase("continents"))
		        		{
		        			fragmentTag = getString(R.string.string_continents);
		        		}
			        	mActionBar.setTitle(fragmentTag);
		        	}
		        	mFragmentManager.popBackStack();
        		}
        		else
        		{
        			// navigateUpFromSameTask needs a parent activity declared in the manifest for
        			// this activity.
        			NavUtils.navigateUpFromSameTask(this);
        		}
        		return true;
        	case R.id.radio_settings:
        		openPreference();
        		return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.radios_browse_activity);
    	
    	// Must run after setContentView, because the toolbar and mini controller come from that
    	// layout. It must also run before setSupportActionBar, which takes mToolbar.
    	initViews();
    	
    	setSupportActionBar(mToolbar);
		
    	mActionBar = getSupportActionBar();
    	
    	// Get reference to the activity
    	mActivity = this;
    	
    	// Load banner ads
    	mAdView = new AdView(mActivity);
        // Cast Manager Object
        mCastManager = VideoCastManager.getInstance();
    	// Support Fragment Manager for the activity
    	mFragmentManager = getSupportFragmentManager();
    	
    	// Set up Hits Tracker
    	mHitsTracker = new HitsTracker(mActivity);
    	
    	// Set up the Audio Manager
    	setAudioManager();
    	
    	// Display back button in action bar
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		
		// AdMob requires both the size and the unit id to be set before loadAd is called.
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(Constant.RADIO_AD_UNIT_ID);
		
        mCastManager.reconnectSessionIfPossible();

        //Get data from the intent
		Intent extras = getIntent();
		if(extras != null)
		{
			// Position 0, the default, loads the local list. Position 1 loads continents. These
			// match the row order of RadioFragmentBrowseList.
			int extra = extras.getIntExtra("position", 0);
			if(mFragmentManager != null)
			{
				Fragment fragment;
				if(savedInstanceState == null)
				{
					ContentFragment contentFragment = new ContentFragment();
					// Load up the activity we need to switch
					fragment = contentFragment.getFragment(extra);
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					// The first fragment is added without a back stack entry, so back from it finishes
					// the activity.
					fragmentTransaction.add(R.id.navigation_content, fragment);
					fragmentTransaction.commit();
				}
				else
				{
					// Fragments restored from saved state are already in place
					fragment = mFragmentManager.findFragmentById(R.id.navigation_content);
					if(fragment instanceof RadioFragmentStations)
					{
						((RadioFragmentStations) fragment).setOnRadioStationSelectedListener(mMiniController);
					}
				}
				// Get an instance to the fragment loaded to set the listener on it
				if(fragment instanceof RadioFragmentLocal)
				{
					RadioFragmentLocal localStations = (RadioFragmentLocal) fragment;
					// The instance is wired directly, so this does not wait for the asynchronous
					// commit.
					localStations.setOnLocalStationSelectedListener(mMiniController);
				}
			}
		}
		// Add AdMob view to the layout
		if(mAdViewLayout != null)
		{
			mAdViewLayout.addView(mAdView);
		}
		// Load up the AdMob view
		if(mAdView != null)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
		    mAdView.loadAd(adRequest);
		}
	}
    @Override
    public void onResume()
    {
        super.onResume();
        // Track activity resume
        mCastManager = VideoCastManager.getInstance();
        if(mCastManager != null)
        {
            // Paired with decrementUiCounter in onPause, so each resume/pause cycle leaves the
            // count unchanged.
            mCastManager.incrementUiCounter();
        }
        if(mHitsTracker != null)
        {
            mHitsTracker.send("/Radio/Browse/Location");
        }
    }
    @Override
	public void onPause()
	{
		super.onPause();
		if(mCastManager != null)
        {
            mCastManager.decrementUiCounter();
        }
	}
    @Override
	public void onStart()
	{
		super.onStart();
	}
    @Override
	public void onStop()
	{
		super.onStop();
	}
    /*
     * Releases all the memory used by Activity and it's members
     */
    @Override
	public void onDestroy()
	{
		super.onDestroy();
		finishActivity();
		// After this, every field is null. Later callbacks that check for null do nothing.
		cleanUp();

	}
	private void cleanUp()
	{
		mActionBar = null;
		mActivity = null;
		if(mAdView != null) {
			mAdView.destroy();
		}
		mAdView = null;
		mAudioManager = null;
		mFragmentManager = null;
		mHitsTracker = null;
		mAdViewLayout = null;
		mFavIcon = null;
		mMediaRouteMenuItem = null;
		mShareIcon = null;
		mTelIcon = null;
		mMiniController = null;
        mToolbar = null;
        mCastManager = null;
	}
    /*
     * Initialize reference variables for all incoming views from
     * XML layout.
     */
	private void initViews()
	{
		mAdViewLayout = (LinearLayout) findViewById(R.id.radioBrowseActivityAdMob);
		mMiniController = (RadioMiniController) findViewById(R.id.radioXLMiniController);
        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
	}
    /*
     * Set volume rocker of device to control Media/Music Streams only.
     */
    private void setAudioManager()
	{
		// Adjust Volume of the Media Stream
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Audio Manager
		mAudioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
	}
    private void openPreference()
    {
    	Intent i;
		// API 11 and later open TVHoneyComb. Older versions open TVSettings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			i = new Intent(mActivity, TVHoneyComb.class);
		}
		else
		{
			i = new Intent(mActivity, TVSettings.class);
		}
		startActivity(i);
    }
	/*
     * Sets the device volume on the speaker
     * or if it's connected to a cast-capable device,
     * then it will set the volume on that device
     */
    public void setVolume(int direction)
    {
        // Cast volume runs from 0 to 1 in steps of 0.1, for example 0.95 + 0.1 = 1.05, which is
        // clamped to 1. Any exception from the cast manager is ignored, and the key still counts
        // as handled.
        if(mCastManager != null && mCastManager.isConnected())
        {
           try
           {
        	   double current = mCastManager.getVolume();
               switch(direction)
               {
               		case KeyEvent.KEYCODE_VOLUME_UP:
               			current += 0.1;
               			if(current > 1)
               			{
               				current = 1;
               			}
               			break;
               		case KeyEvent.KEYCODE_VOLUME_DOWN:
               			current -= 0.1;
               			if(current < 0)
               			{
               				current = 0;
               			}
               			break;
               		default:
               			break;
               }
               mCastManager.setVolume(current);
           }
           catch(Exception e)
           {
           }
        }
        else
        {
    		// Local volume moves one integer step within 0..max. For example, with a max of 15, a
    		// current value of 15 stays at 15.
    		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		switch(direction)
    		{
    			case KeyEvent.KEYCODE_VOLUME_UP:
    				++currentVolume;
    				if(currentVolume > maxVolume)
    				{
    					currentVolume = maxVolume;
    				}

    				break;
    			case KeyEvent.KEYCODE_VOLUME_DOWN:
    				--currentVolume;
    				if(currentVolume < 0)
    				{
    					currentVolume = 0;
    				}
    				break;
    			default:
    				break;
    		}
    		if(mAudioManager != null)
    		{
    			// Flag 0 changes the volume without showing the system volume panel.
    			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    		}
    	}
	}
	public void finishActivity()
	{
	}
	public void switchContent(Fragment f, String fragmentTag)
	{
		if(mFragmentManager != null)
		{
			Fragment fragment = f;
			String tag = fragmentTag;
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Display the correct view with the switched fragment
			ft.replace(R.id.navigation_content, fragment, tag);
			ft.addToBackStack(tag);
			ft.commit();
			// Get an instance to the fragment loaded to set the listener on it
			if(fragment instanceof RadioFragmentStations)
			{
				RadioFragmentStations radioFragmentStations = (RadioFragmentStations) fragment;
				// Stations fragments report their selections to the mini controller.
				radioFragmentStations.setOnRadioStationSelectedListener(mMiniController);		
			}
		}
	}
	/* ******************************************************************************************************************************
	 * 											Inner Class (ContentFragment)
	 * ***************************************************************************************************************************** */
	/*
	 * Class for ActionBarNavigation
	 * Provides actual fragment implementation
	 */
	class ContentFragment
	{
		// List item title 
		private String mTitle;
		// List item position
		private int mItemPosition;
		/* Empty constructor
		 * 
		 */
		public ContentFragment(){};
		
		/**
		 * Returns the fragment for a list position and stores its title as a side effect. Any
		 * other position returns null and leaves the title unchanged.
		 */
		public Fragment getFragment(int position)
		{
			Fragment fragment = null;
			mItemPosition = position;
			switch(position)
			{
				case 0:
					fragment = new RadioFragmentLocal();
					mTitle = getString(R.string.string_local);
					break;
				case 1:
					fragment = new RadioFragmentContinent();
					mTitle = getString(R.string.string_continents);
					break;
				default:
					break;
			}
			return fragment;
		}
		public int getItemPosition()
		{
			return mItemPosition;
		}
		public String getItemTitle()
		{
			return mTitle;
		}
	}
}
