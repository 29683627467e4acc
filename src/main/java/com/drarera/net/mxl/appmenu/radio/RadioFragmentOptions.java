/*
 * Shows the local stations browse screen: it inflates the stations layout and reports a tracker
 * hit on each resume. The instance is retained; the activity, tracker and parent RadioFragment are
 * resolved in onAttach and released again in both onDetach and onDestroy. initViews reads the
 * large-screen flag but binds no views.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;

public class RadioFragmentOptions extends Fragment {

	private MainActionBarActivity mGrandParentActivity;
	private RadioFragment mRadioFragment;
	private FragmentActivity mActivity;
	private View mRootView;
	private HitsTracker mHitsTracker;
	private boolean isLargeScreen = false;

	public RadioFragmentOptions() {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
		mHitsTracker = new HitsTracker (mActivity);
		if (mActivity instanceof MainActionBarActivity) {
			mGrandParentActivity = (MainActionBarActivity)mActivity;
			// mRadioFragment stays null unless the host is a MainActionBarActivity whose
			// mFragmentContent is a RadioFragment.
			if (mGrandParentActivity.mFragmentContent!=null && 
					mGrandParentActivity.mFragmentContent instanceof RadioFragment) {
				mRadioFragment = (RadioFragment)mGrandParentActivity.mFragmentContent;
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		cleanUp();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across activity recreation, so onCreate runs once; activity references are
		// captured in onAttach and cleared in onDetach.
		setRetainInstance(true);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If inflation throws, the previous mRootView is returned, which is null on first
		// creation.
		try {
			mRootView = inflater.inflate(R.layout.radios_stations, container, false);
			initViews();
		} catch (InflateException e) {
			// This is ok.
		}
		return mRootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onResume() {
		super.onResume();
		if (mHitsTracker!=null) {
			mHitsTracker.send("/Radio/Browse/Local/Stations");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanUp();
	}
	
	private void cleanUp() {
		mActivity = null;
		mHitsTracker = null;
		mGrandParentActivity= null;
		mRootView = null;
		mRadioFragment = null;
	}

	private void initViews() {
		isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
		if(mRootView!= null) {

		}
	}

}
