/*
 * Shows what is on air for a radio station in one of two stacked panels: the current schedule's
 * program name, presenter and picture, or the station's name, slogan and logo. Tapping either
 * panel swaps to the other with an animation. Data comes from the parent RadioFragment on each
 * resume and from local METADATA_UPDATE broadcasts, and both paths end in display(). display()
 * chooses the panel, and updateImage fills each picture from the memory cache, then the file
 * cache, then a network fetch. The instance is retained, so the caches, receiver and placeholders
 * outlive configuration changes, while the views are rebound after each reinflation.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.cache.FileCache;
import com.drarera.net.mxl.cache.MemoryCache;
import com.drarera.net.mxl.utils.BitmapUtils;
import com.drarera.net.mxl.utils.http.FetchBitmapTask;

import java.io.File;

public class RadioFragmentNow extends Fragment {

	/**
	 * Senders must put a Parcelable Schedule under "schedule" and a RadioStation under
	 * "radio_station" in the extras; a missing key reads as null.
	 */
	public static final String METADATA_UPDATE = "com.drarera.net.mxl.action.METADATA_UPDATE";
	/**
	 * One animation instance is shared by both holders and is started on whichever holder
	 * switchView makes visible.
	 */
	private  Animation hyperspaceJumpAnimation ;
	private RadioStation mRadioStation;
	private Schedule mSchedule;
	private View mRootView;
	private ImageView mAlbumArt;
	private int mDimensionInPixels;
	private ImageView mLogoArt;
	private LinearLayout mAlbumArtHolder;
	private LinearLayout mLogoHolder;
	private TextView mTitle;
	private TextView mSubTitle;
	private FragmentActivity mActivity;
	private BroadcastReceiver mMetadataReceiver;
	private MainActionBarActivity mGrandParentActivity;
	private RadioFragment mRadioFragment;
	private Bitmap mAlbumArtPlaceHolder;
	private Bitmap mLogoPlaceHolder;
    /**
     * Holds the most recently started network fetch; a finishing task clears this only if it is
     * still the current one, so an older task ending late cannot drop a newer reference.
     */
    private FetchBitmapTask mBitmapDecoderTask;
	private MemoryCache mMemoryCache;
	private FileCache mFileCache;
	private int mLogoDimensionInPixels;
	private HitsTracker mHitsTracker;
	private boolean isLargeScreen = false;
	private boolean mIsPortrait = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {        
    	super.onConfigurationChanged(newConfig);   
    	LayoutInflater inflater = LayoutInflater.from(getActivity());    
    	ViewGroup vGroup = (ViewGroup) getView();
    	if (vGroup!=null) {    		
    		vGroup.removeAllViewsInLayout();
    	}
    	
        // With a non-null group, inflate attaches the layout to it and returns the group itself,
        // so mRootView becomes the fragment's existing view and initViews rebinds every field to
        // the fresh children before display() fills them.
        mRootView = inflater.inflate(R.layout.radios_now, vGroup);    
        initViews();      
 	        mIsPortrait = (newConfig.orientation== Configuration.ORIENTATION_PORTRAIT)?true:false;
 	        display();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		// Retained instance: onCreate and onDestroy run once for it, so the receiver registered
		// below on the application context is unregistered from that context in onDestroy.
		setRetainInstance(true);
		mActivity = getActivity();
		mDimensionInPixels = getResources().getDimensionPixelSize(R.dimen.now_album_art_image_size);
		mHitsTracker = new HitsTracker (mActivity);
		mLogoDimensionInPixels = getResources().getDimensionPixelSize(R.dimen.now_logo_art_image_size);
		mFileCache = new FileCache(mActivity);
		mMemoryCache = new MemoryCache();
		// The parent RadioFragment is found through the activity's mFragmentContent field; if the
		// activity is not a MainActionBarActivity or that content is not a RadioFragment,
		// mRadioFragment stays null and only broadcasts supply data.
		if (mActivity instanceof MainActionBarActivity) {
			mGrandParentActivity = (MainActionBarActivity)mActivity;
			if (mGrandParentActivity.mFragmentContent!=null && 
					mGrandParentActivity.mFragmentContent instanceof RadioFragment) {
				mRadioFragment = (RadioFragment)mGrandParentActivity.mFragmentContent;
			}
		}
		 hyperspaceJumpAnimation = AnimationUtils.loadAnimation (mActivity, R.anim.hyperspace_jump);
		 // The receiver is registered once here on the application context and removed in
		 // onDestroy, so updates still arrive while the views are being recreated.
		 registerBroadcastReceivers();
		 // Placeholders are decoded once and reused by clearArtwork and clearLogo whenever the
		 // schedule or station is null.
		 mAlbumArtPlaceHolder = BitmapFactory.decodeResource(mActivity.getApplicationContext().getResources(),R.drawable.no_image);
		 mLogoPlaceHolder = BitmapFactory.decodeResource(mActivity.getApplicationContext().getResources(),R.drawable.no_logo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// attachToRoot is false because the fragment manager adds the returned view; if
			// inflation throws, mRootView keeps its previous value, which is null on first
			// creation.
			mRootView = inflater.inflate(R.layout.radios_now, container, false);
			initViews();
		} catch (InflateException e) {
			// This is ok.
		}
		return mRootView;
	}	
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
 		mIsPortrait = (getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)?true:false;       
    }

	@Override
	public void onResume() {
		super.onResume();
		// Values from the parent overwrite any that a broadcast delivered while paused, and
		// display() then redraws from them.
		if (mRadioFragment!=null) {
			mRadioStation = mRadioFragment.mAsset; 
			mSchedule = mRadioFragment.mSchedule;	
		}	
		display();
		if (mHitsTracker!=null) {
			mHitsTracker.send("/Radio/Now");
		}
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
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must run before cleanUp, which nulls mActivity, the context the receiver is unregistered
		// from.
		unregisterBroadcastReceivers();
		cleanUp();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void cleanUp() {
		hyperspaceJumpAnimation = null;
		mMetadataReceiver = null;
		mActivity = null;
		mHitsTracker = null;
		mAlbumArt  = null;
		mLogoArt = null;
		mAlbumArtHolder = null;
		mLogoHolder = null;
		mGrandParentActivity= null;
		mRadioFragment= null;
		mRadioStation = null;
		mSchedule = null;
		mTitle= null;
		mSubTitle= null;
		mRootView = null;
		mAlbumArtPlaceHolder= null;
		mLogoPlaceHolder= null;
	}
	
	private void clearArtwork() {
		if(mAlbumArtPlaceHolder!= null && mAlbumArt!= null) {
			mAlbumArt.setImageBitmap(mAlbumArtPlaceHolder);
		}
	}

	private void clearLogo() {
		if(mLogoPlaceHolder!= null && mLogoArt!= null) {
			mLogoArt.setImageBitmap(mLogoPlaceHolder);
		}
	}
	
	private void initViews() {
		isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
		if(mRootView!= null) {
			mTitle = (TextView)mRootView.findViewById(R.id.nowTitle);
			mSubTitle = (TextView)mRootView.findViewById(R.id.nowSubTitle);
			mAlbumArtHolder = (LinearLayout)mRootView.findViewById(R.id.nowAlbumArtContainer);
			mAlbumArt = (ImageView)mRootView.findViewById(R.id.nowAlbumArt);
			mLogoHolder = (LinearLayout)mRootView.findViewById(R.id.nowLogoContainer);
			mLogoArt = (ImageView)mRootView.findViewById(R.id.nowLogoArt);
			mSubTitle.setSelected(true);
			mAlbumArtHolder.bringToFront();	
			mAlbumArtHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchView();
				}
			});
			mLogoHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchView();
				}
			});
		}
	}


	private void recycleBitmap() {		
		if(mAlbumArt!= null){
			Drawable d = mAlbumArt.getDrawable();
			if (d!=null && d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				if (bd.getBitmap()!=null) {					
					bd.getBitmap().recycle();
				}
			}
		}		
		if(mLogoArt!= null){
			Drawable d = mLogoArt.getDrawable();
			if (d!=null && d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				if (bd.getBitmap()!=null) {					
					bd.getBitmap().recycle();
				}
			}
		}
	}

	/**
	 * LocalBroadcastManager delivers on the main thread, so onReceive can call display() and touch
	 * views directly.
	 */
	private void registerBroadcastReceivers() {
		mMetadataReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent!=null) {
					final String action = intent.getAction();
					if (METADATA_UPDATE.equals(action)) {						
						final Bundle extras= intent.getExtras();
						// Both fields are replaced on every update, so an intent carrying only a
						// station leaves mSchedule null and display() switches to the logo panel
						// with the artwork reset to its placeholder.
						mSchedule = extras.getParcelable("schedule");
						mRadioStation = extras.getParcelable("radio_station");	
						display();
					}
				}				
			}
		};
		LocalBroadcastManager.getInstance(mActivity.getApplicationContext()).registerReceiver(mMetadataReceiver, new IntentFilter(METADATA_UPDATE));	
	}

	/**
	 * Toggles whichever holder is visible and swaps the text to match. If the matching data object
	 * is null the old text stays, and if neither holder is visible nothing changes.
	 */
	private void switchView() {
		if (mAlbumArtHolder.getVisibility() ==View.VISIBLE) {
			mAlbumArtHolder.setVisibility(View.GONE);
			if (mRadioStation!= null) {
				if (mTitle!= null) {
					mTitle.setText(mRadioStation.getName());
				}
				if (mSubTitle!= null) {
					mSubTitle.setText(mRadioStation.getSlogan());
				}
			}
			mLogoHolder.setVisibility(View.VISIBLE);
			mLogoHolder.startAnimation(hyperspaceJumpAnimation);
			mLogoHolder.bringToFront();
		}
		else if (mLogoHolder.getVisibility() ==View.VISIBLE) {
			mLogoHolder.setVisibility(View.GONE);
			if (mSchedule!= null) {
				if (mTitle!= null) {
					mTitle.setText(mSchedule.getProgramName());
				}
				if (mSubTitle!= null) {
					mSubTitle.setText(mSchedule.getPresenterName());
				}
			}
			mAlbumArtHolder.setVisibility(View.VISIBLE);
			mAlbumArtHolder.startAnimation(hyperspaceJumpAnimation);
			mAlbumArtHolder.bringToFront();
		}		
	}
	
	private void unregisterBroadcastReceivers() {
		if(mMetadataReceiver != null) {
			LocalBroadcastManager.getInstance(mActivity.getApplicationContext()).unregisterReceiver(mMetadataReceiver);	
		}		
	}

	/**
	 * Lookup order is memory cache, then decoded cache file, then a network fetch that receives
	 * both the parsed URI and the cache file. For example, an URL that is in neither cache starts
	 * one FetchBitmapTask at preferredSize by preferredSize and leaves the view's current image in
	 * place until it finishes.
	 */
	private void updateImage(String url, final ImageView imageView, int preferredSize) {
		
        // Each view's pending fetch, kept in its tag, is cancelled first, even when the new URL
        // turns out to be null or empty; the other view's fetch goes on.
        if (imageView.getTag() instanceof FetchBitmapTask) {
            ((FetchBitmapTask) imageView.getTag()).cancel(false);
        }
        if(url == null || url.isEmpty() ) {
    		return;
        }
    	Bitmap bitmap = mMemoryCache.get(url);
    	if (bitmap != null) {    		
			imageView.setImageBitmap(bitmap);
		}
    	else {
			File f = mFileCache.getFile(url);
			bitmap =  BitmapUtils.decodeStream(f, preferredSize);
            if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
            else {
            	Uri imgUri = Uri.parse(url);
                mBitmapDecoderTask =  new FetchBitmapTask(preferredSize,preferredSize) {
                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        imageView.setImageBitmap(bitmap);
                        // The identity check matters because the logo and album-art fetches share
                        // this field: when both views start fetches, the field points at the later
                        // task, and the earlier one must not clear it.
                        if (this == mBitmapDecoderTask) {
                			mBitmapDecoderTask = null;
                		}	
                    }   
                };
                // Storing the task in the view's tag lets the next updateImage for the same view
                // cancel it.
                imageView.setTag(mBitmapDecoderTask);
                mBitmapDecoderTask.execute(imgUri,f);   
            }
    	}    	
	}
	
	/**
	 * Cases: with both a schedule and a station, both holders are visible and clickable, with the
	 * album art in front and program and presenter text shown. A schedule alone shows the album
	 * art, and the logo is reset to its placeholder. A station alone shows the logo with name and
	 * slogan. With neither, both images are reset and visibility is left as it was.
	 */
	public void display() {
		if (mSchedule!= null) {
			if (mTitle!= null) {
				mTitle.setText(mSchedule.getProgramName());
			}
			if (mSubTitle!= null) {
				mSubTitle.setText(mSchedule.getPresenterName());					
			}
			// The logo holder is made visible again at 362 when a station exists; it only stays
			// GONE when there is no station.
			mLogoHolder.setVisibility(View.GONE);
			mLogoHolder.setClickable(true);
			mAlbumArtHolder.setVisibility(View.VISIBLE);
			mAlbumArtHolder.setClickable(true);
			mAlbumArtHolder.bringToFront();
			updateImage(mSchedule.getPresenterPictureUrl(), mAlbumArt, mDimensionInPixels);
		}
		else {
			clearArtwork(); 
		}
		if (mRadioStation!= null) {
			mLogoHolder.setClickable(true);
			mLogoHolder.setVisibility(View.VISIBLE);
			if (mSchedule == null) {
				mLogoHolder.bringToFront();
				// With no schedule both panels become unclickable, so switchView cannot reveal an
				// album-art panel that has no data.
				mLogoHolder.setClickable(false);
				mAlbumArtHolder.setClickable(false);
				mAlbumArtHolder.setVisibility(View.GONE);
				if (mTitle!= null) {
					mTitle.setText(mRadioStation.getName());
				}
				if (mSubTitle!= null) {
					mSubTitle.setText(mRadioStation.getSlogan());					
				}
			}			
			updateImage(mRadioStation.getLogoUrl(), mLogoArt, mLogoDimensionInPixels);
		}
		else {
			clearLogo();
		}			
		
	}
}
