/*
 * First step of the add-location flow: it shows a message naming the country and a start button.
 * The country name and code come from the fragment arguments in onCreate; the message is filled in
 * onActivityCreated, after onCreateView has bound the text view. The start button builds a
 * PlaceFragmentAddNewLocationChoice with the same two values and asks the host activity to switch
 * to it under the tag "choice". A page hit is sent when the fragment is reported visible.
 */
package com.drarera.net.mxl.appmenu.places;

import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;

public class PlaceFragmentAddNewLocationStart extends Fragment
{

	//************************************************************** Variables
	//****** Mandatory variables:
	private String mCountry;
	private String mCountryCode;

	//****** Others:
	private View mRootView;

	//****** Views:
	private Button mStartButton;
	private TextView mText;

	//****** Basics:
	private FragmentActivity mActivity;
	private PlaceAddNewLocationActionBarActivity mAddNewLocationActivity;

	//****** Helpers:
	private HitsTracker mHitsTracker;

	//************************************************************** Callbacks
	//****** System:
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);
		// Retaining keeps mCountry and mCountryCode when the host is recreated, while the views
		// are inflated again.
		setRetainInstance(true);

		mActivity = getActivity();
		mHitsTracker = new HitsTracker(mActivity);

		// get parameters from caller (activity):
		Bundle args = getArguments();
		if (args != null)
		{
			mCountry = args.getString("country_name");
			mCountryCode = args.getString("country_code");
		}

		// Stays null when the host is another activity type; the start button then does nothing.
		if (mActivity instanceof PlaceAddNewLocationActionBarActivity)
			mAddNewLocationActivity = (PlaceAddNewLocationActionBarActivity) mActivity;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			mRootView = inflater.inflate(R.layout.place_new_start, container, false);

			initViews();
		} catch (InflateException e)
		{
			// With a null view, mText stays null, and onActivityCreated skips setting the message.
			mRootView = null;
		}

		return mRootView;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A retained instance is attached to each new activity, so the host references are
		// refreshed here.
		mActivity = getActivity();
		mAddNewLocationActivity = (mActivity instanceof PlaceAddNewLocationActionBarActivity)
				? (PlaceAddNewLocationActionBarActivity) mActivity : null;

		// The country name is formatted into the message; a null country is passed to the format
		// as it is.
		if (mText != null)
			mText.setText(getString(R.string.string_help_us, mCountry));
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

		if (isVisibleToUser)
		{
			// The tracker is created in onCreate, and this hint can arrive before that, hence the
			// null check.
			if (mHitsTracker != null)
				mHitsTracker.send("/Places/Add/Start");
		}
	}

	//************************************************************** Methods
	//****** Private:
	private void initViews()
	{
		if (mRootView != null)
		{
			mText = (TextView) mRootView.findViewById(R.id.addRequestMessage);
			mStartButton = (Button) mRootView.findViewById(R.id.placesHelpStartButton);

			mStartButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					try
					{
						// The new step gets only the country name and code; the choice key is
						// added later by that fragment.
						Fragment choice = new PlaceFragmentAddNewLocationChoice();

						Bundle args = new Bundle();
						args.putString("country_name", mCountry);
						args.putString("country_code", mCountryCode);
						choice.setArguments(args);

						if (mAddNewLocationActivity != null)
							mAddNewLocationActivity.switchContent(choice, "choice");
					} catch (Exception e)
					{
						Log.e("PlaceFragmentAddNewLocationStart", "Could not switch to the choice step", e);
					}
				}
			});
		}
	}
}
