/*
 * Second step of the add-location flow: it receives the country name and code as arguments and
 * offers a yes and a no button. Either button builds a PlaceFragmentAddNewLocationSubmit with the
 * same country values plus choice "yes" or "no", and asks the host activity to switch to it under
 * the tag "submit". The instance is retained, so the host reference is taken in onCreate and
 * refreshed in onActivityCreated. A page hit is sent each time the fragment is reported visible to
 * the user.
 */
package com.drarera.net.mxl.appmenu.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;

public class PlaceFragmentAddNewLocationChoice extends Fragment
{

	//************************************************************** Variables
	//****** Mandatory variables:
	private String mCountry;
	/**
	 * Both country fields stay null if no arguments were set, and they are then passed on as null.
	 */
	private String mCountryCode;

	//****** Others:
	private View mRootView;

	//****** Basics:
	private PlaceAddNewLocationActionBarActivity mAddNewLocationActivity;

	//****** Helpers:
	private HitsTracker mHitsTracker;

	//************************************************************** Callbacks
	//****** System:
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);
		// Retaining keeps the country fields across recreation of the host, so the host reference
		// has to be refreshed later.
		setRetainInstance(true);

		Bundle args = getArguments();
		if (args != null)
		{
			mCountry = args.getString("country_name");
			mCountryCode = args.getString("country_code");
		}

		FragmentActivity activity = getActivity();
		// The tracker is created here, but setUserVisibleHint can run before onCreate, which is
		// why the null check is made there.
		mHitsTracker = new HitsTracker(activity);

		if (activity instanceof PlaceAddNewLocationActionBarActivity)
			mAddNewLocationActivity = (PlaceAddNewLocationActionBarActivity) activity;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			mRootView = inflater.inflate(R.layout.place_new_choice, container, false);

			initViews();
		} catch (InflateException e)
		{
			// A failed inflation returns a null view; initViews is not reached, so no buttons are
			// wired.
			mRootView = null;
		}

		return mRootView;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();
		// Set to null when the host is another activity type; the buttons then do nothing.
		mAddNewLocationActivity = (activity instanceof PlaceAddNewLocationActionBarActivity)
				? (PlaceAddNewLocationActionBarActivity) activity : null;
	}

	@Override public void onResume()
	{
		super.onResume();
	}

	@Override public void onPause()
	{
		super.onPause();
	}

	@Override public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// Only the change to visible sends a hit; hiding the page sends nothing.
		if (isVisibleToUser)
		{
			if (mHitsTracker != null)
				mHitsTracker.send("/Places/Add/Choice");
		}
	}

	//************************************************************** Methods
	//****** Private:
	private void initViews()
	{
		if (mRootView != null)
		{
			// Both buttons are looked up in the inflated layout and are dereferenced directly, so
			// the layout must contain both ids.
			final Button yesButton = (Button) mRootView.findViewById(R.id.placesHelpAtYesButton);
			final Button noButton = (Button) mRootView.findViewById(R.id.placesHelpAtNoButton);

			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					try
					{
						Fragment yes = new PlaceFragmentAddNewLocationSubmit();

						Bundle args = new Bundle();
						args.putString("country_name", mCountry);
						args.putString("country_code", mCountryCode);
						// The choice key is the only difference between the two buttons'
						// arguments.
						args.putString("choice", "yes");
						yes.setArguments(args);

						if (mAddNewLocationActivity != null)
							mAddNewLocationActivity.switchContent(yes, "submit");
					} catch (Exception e)
					{
						Log.e("PlaceFragmentAddNewLocationChoice", "Could not switch to the submit step", e);
					}
				}
			});

			noButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					try
					{
						Fragment no = new PlaceFragmentAddNewLocationSubmit();

						Bundle args = new Bundle();
						args.putString("country_name", mCountry);
						args.putString("country_code", mCountryCode);
						args.putString("choice", "no");
						no.setArguments(args);

						if (mAddNewLocationActivity != null)
							mAddNewLocationActivity.switchContent(no, "submit");
					} catch (Exception e)
					{
						Log.e("PlaceFragmentAddNewLocationChoice", "Could not switch to the submit step", e);
					}
				}
			});
		}
	}
}
