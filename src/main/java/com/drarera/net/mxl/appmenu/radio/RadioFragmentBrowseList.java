/*
 * Lists radio browse entries and opens RadioActionBarActivity with the tapped row's position as
 * the "position" extra. onCreateView inflates the layout, and initViews then attaches the click
 * listener and fills an adapter by pairing each title from a string-array resource with a drawable
 * of the same index. onCreate and onActivityCreated each build a HitsTracker for the current
 * activity, and setUserVisibleHint uses it to send a page hit when the fragment becomes visible.
 * The instance is retained across configuration changes, so onActivityCreated refreshes mActivity
 * and the tracker for each new host activity.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;

public class RadioFragmentBrowseList extends Fragment
{
	// Activity
	private FragmentActivity mActivity;
	// List View
	private ListView mBrowseListView;
	// HitsTracker
	private HitsTracker mHitsTracker;
	// Fragment rootview
	private View rootView;
	// Array of radio service titles
	private String[] mRadioServiceTitles;
	// Image Ids for service
	private final static Integer[] mServiceImages = {R.drawable.ic_pinpoint,
													 R.drawable.ic_location};
	// GA Tracker
	Tracker mTracker;
	/*
	 * Opens RadioActionBarActivity with the position of the tapped
	 * list item so it can load the matching fragment
	 */
	private AdapterView.OnItemClickListener browseListviewClickListener = new AdapterView.OnItemClickListener() 
	{

		// The row index becomes the "position" extra, which RadioActionBarActivity passes to its
		// ContentFragment: 0 loads the local stations fragment and 1 loads the continents
		// fragment.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Load up the activity
			Intent intent = new Intent(mActivity, RadioActionBarActivity.class);
			// Add position to intent
			intent.putExtra("position", position);
			// Start Activity
			mActivity.startActivity(intent);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets has options menu to false
		setHasOptionsMenu(false);
		// A retained fragment runs onCreate only once, so the activity and tracker captured here
		// may belong to an earlier host; onActivityCreated replaces both.
		setRetainInstance(true);
		mActivity = getActivity();
		mHitsTracker = new HitsTracker(mActivity);
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // On InflateException, initViews is skipped and rootView keeps its previous value (null on
        // the first creation), which is then returned as the fragment's view.
        try
        {
            rootView = inflater.inflate(R.layout.radio_browse_list_view, container, false);
            initViews();
        }
        catch(InflateException e)
        {
        }
		return rootView;
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Refresh the activity references after a configuration change
		mActivity = getActivity();
		mHitsTracker = new HitsTracker(mActivity);
    } 
	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // A hit is sent only when the fragment becomes visible, not when it is hidden; the null
        // check covers calls made before onCreate has built the tracker.
        if(isVisibleToUser)
        {
        	if(mHitsTracker != null)
        	{
        		mHitsTracker.send("/Radio/Browse");
        	}
        }
    }
	private void initViews()
	{
		mBrowseListView = (ListView) rootView.findViewById(R.id.browseForStationslist);
		mBrowseListView.setOnItemClickListener(browseListviewClickListener);
		// Initiate the radio service titles array
		mRadioServiceTitles = getResources().getStringArray(R.array.service_radio_navigation_array);
		RadioBrowseListAdapter radioBrowseListAdapter = new RadioBrowseListAdapter(getActivity());
		// Titles and mServiceImages are matched by index, so title 0 gets ic_pinpoint and title 1
		// gets ic_location. The loop runs over the titles, so the string array must hold no more
		// entries than the two images.
		for(int i = 0; i < mRadioServiceTitles.length; ++i)
		{
			radioBrowseListAdapter.add(new RadioBrowseListItem(mServiceImages[i], mRadioServiceTitles[i]));
		}
		mBrowseListView.setAdapter(radioBrowseListAdapter);
	}
	private class RadioBrowseListItem
	{
		public String tag;
		public int iconRes;
	
		public RadioBrowseListItem(int iconRes, String tag)
		{
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}
	public class RadioBrowseListAdapter extends ArrayAdapter<RadioBrowseListItem>
	{
		public RadioBrowseListAdapter(Context context) 
		{
			super(context, 0);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null)
			{
				// A row is inflated only when no recycled view is offered; a recycled convertView
				// is reused and only its icon and text are rebound.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.radio_browse_item, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.radio_browse_icon);
			// getItem(position) returns the RadioBrowseListItem that initViews added at that
			// index, in resource order.
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.radio_browse_text);
			title.setText(getItem(position).tag);
			return convertView;
		}
	}
}
