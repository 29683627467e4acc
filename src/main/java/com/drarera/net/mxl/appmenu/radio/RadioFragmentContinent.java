/*
 * Lists the continents in a RecyclerView and, on a tap, passes the chosen Continent to a
 * RadioFragmentCountry shown through the host RadioActionBarActivity. onCreate builds the adapter
 * around an empty list. onActivityCreated then fills that same list from two string-array
 * resources and the icon table, matched by index. Taps arrive through a
 * RecyclerViewOnItemTouchListener, whose item listener is set again in setUserVisibleHint. The
 * instance is retained across configuration changes, and onDestroy drops every reference.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.appmenu.places.Continent;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadioFragmentContinent extends Fragment
{
	// Main View
	private View mRootView;
	// Recycler View
	private RecyclerView mRecyclerView;
	// Array of continents
	private String[] mRContinents;
	// Array of continent codes
	private String[] mRContinentCodes;
	// Activity
	private FragmentActivity mActivity;
	// ArrayList holding continents
	private ArrayList<Continent> mContinents;
	// RadioFragmentCountry
	RadioFragmentCountry mFragmentCountry;
	// RadioActionBarActivity
	private RadioActionBarActivity mRadioActionBarActivity;
	// HitsTracker
	private HitsTracker mHitsTracker;
	// ContinentRecyclerViewAdapter
	private ContinentRecyclerViewAdapter mRecyclerViewAdapter;
	// Image Ids for Continents
	private final static Integer[] mImages = {R.drawable.ic_africa,
											  R.drawable.ic_antarctica,
											  R.drawable.ic_asia,
											  R.drawable.ic_australia,
											  R.drawable.ic_europe,
											  R.drawable.ic_north_america,
											  R.drawable.ic_south_america};

	/**
	 * Stores the host with both of its types. Only a RadioActionBarActivity host lets taps switch
	 * content and lets onCreate set the title.
	 */
	@Override
	public void onAttach(Activity activity)
	{	
		super.onAttach(activity);
		if(activity instanceof FragmentActivity)
		{
			mActivity = (FragmentActivity) activity;
		}
		if(activity instanceof RadioActionBarActivity)
		{
			mRadioActionBarActivity = (RadioActionBarActivity) activity;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets has options menu to false
		setHasOptionsMenu(false);
		// Because the instance is retained, onCreate runs once, so the list, the adapter and the
		// single RadioFragmentCountry outlive activity re-creation.
		setRetainInstance(true);
		mActivity = getActivity();
		mContinents = new ArrayList< Continent>();
		mHitsTracker = new HitsTracker(mActivity);
		// The same RadioFragmentCountry is reused for every tap; onClick replaces its arguments
		// each time before switching to it.
		mFragmentCountry = new RadioFragmentCountry();
		mRecyclerViewAdapter = new ContinentRecyclerViewAdapter(mActivity, mContinents);
		if(mActivity instanceof RadioActionBarActivity)
		{
			mRadioActionBarActivity = (RadioActionBarActivity) mActivity;
		}
		if(mRadioActionBarActivity != null)
		{
			mRadioActionBarActivity.setTitle(getString(R.string.string_continents));
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// On InflateException the root is set to null and initViews is skipped, so the fragment
		// has no view.
		try
		{
			mRootView = inflater.inflate(R.layout.radios_continent, container, false);
			initViews();
		}
		catch(InflateException e)
		{
			mRootView = null;
		}
		return mRootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			// Entry i becomes Continent(mImages[i], name i, code i); for example, index 0 pairs
			// ic_africa with the first name and the first code. The names array may hold at most
			// seven entries, and the codes array needs at least as many entries as the names
			// array.
			mRContinents = getResources().getStringArray(R.array.array_continents);
			mRContinentCodes = getResources().getStringArray(R.array.array_continent_codes);
			// Fill in the continents list from the resource arrays
			if(mContinents != null && mContinents.size() > 0)
			{
				// Clearing first stops the list from doubling when onActivityCreated runs again on
				// the retained instance, for example after a rotation.
				mContinents.clear();
			}
			for(int i = 0; i < mRContinents.length; ++i)
			{
				mContinents.add(new Continent(mImages[i], mRContinents[i], mRContinentCodes[i]));
			}
			// Show the list
			mRecyclerView.setVisibility(View.VISIBLE);
		}
		catch(Resources.NotFoundException e)
		{
		}
    }
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onStart()
	{
		super.onStart();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// A page hit is sent on every resume, not only on the first display.
		if(mHitsTracker != null)
		{
			mHitsTracker.send("/Radio/Browse/Location/Continents");
		}
	}
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
		// The touch listener is null after cleanUp, so the item listener is set again only while
		// the fragment is still alive.
		if(isVisibleToUser && recyclerViewTouchListener != null)
		{
			recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
		}
    }
	@Override
	public void onStop()
	{
		super.onStop();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		cleanUp();
	}
	private void cleanUp()
	{
		// Runs from onDestroy, which a retained fragment reaches only when it is truly destroyed,
		// not on each configuration change.
		mActivity = null;
		mContinents = null;
		mRecyclerViewAdapter = null;
		mHitsTracker = null;
		mRContinents = null;
		mRContinentCodes = null;
		mRadioActionBarActivity = null;
		mRecyclerView = null;
		mRootView = null;
		mFragmentCountry = null;
		onRecyclerViewItemClickListener = null;
		recyclerViewTouchListener = null;
	}
	private void initViews()
	{
		if(mRootView != null)
		{
			// Initialize recycler view
			mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.radioContinentRecyclerView);
			// The layout manager gets mActivity, which onAttach and onCreate have already set
			// before onCreateView runs.
			mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
			mRecyclerView.setAdapter(mRecyclerViewAdapter);
			mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);
		}
	}
	RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener()
	{

		@Override
		public void onClick(View view, int position)
		{
			if(mContinents != null)
			{
				try
				{
					// position indexes mContinents in display order. The Continent goes under the
					// "continent" key for RadioFragmentCountry to read.
					Continent continent = mContinents.get(position);
					Bundle bundle = new Bundle();
					bundle.putParcelable("continent", continent);
					mFragmentCountry.setArguments(bundle);
					if(mRadioActionBarActivity != null)
					{
						// "Continents" is both the fragment tag and the back-stack name.
						// RadioActionBarActivity's up handling matches it case-insensitively and
						// shows the localized continents string as the title.
						mRadioActionBarActivity.switchContent(mFragmentCountry, "Continents");
					}
				}
				catch(Exception e)
				{
					
				}
			}
		}
		@Override
		public void onLongClick(View view, int position)
		{
		}
	};
	/**
	 * Field initializers run in order during construction, before onAttach, so mActivity and
	 * mRecyclerView are still null here. onRecyclerViewItemClickListener is non-null only because
	 * it is declared above this line.
	 */
	RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView, onRecyclerViewItemClickListener);
	// Inner class
	public class ContinentRecyclerViewAdapter extends RecyclerView.Adapter<ContinentRecyclerViewAdapter.ViewHolder>
	{
		private Context mContext;
		/**
		 * Starts as an empty list; the constructor replaces it with the fragment's own list, so
		 * later changes to that list change what the adapter reports.
		 */
		private List<Continent> mData = Collections.emptyList();
		private LayoutInflater mInflater;

		public ContinentRecyclerViewAdapter(Context context, ArrayList<Continent> data)
		{
			mContext = context;
			mData = data;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
		{
			// inflate the layout
			View view = mInflater.inflate(R.layout.radios_continent_list_recycler_view, null);
			return new ViewHolder(view);
		}
		@Override
		public void onBindViewHolder(ViewHolder viewholder, int i)
		{
			// Row i binds straight from the shared list, so its icon and name follow the order set
			// in onActivityCreated.
			Continent rowItem = mData.get(i);
			viewholder.iconView.setImageResource(rowItem.getIcon());
			viewholder.continent.setText(rowItem.getName());
		}
		@Override
		public int getItemCount()
		{
			// The count reads the live size of the shared list, so it is zero until
			// onActivityCreated fills the list.
			return mData.size();
		}
		
		/**
		 * Looks up the icon and name views once per holder, so onBindViewHolder only sets their
		 * values.
		 */
		class ViewHolder extends RecyclerView.ViewHolder
		{
			ImageView iconView;
			TextView continent;

			public ViewHolder(View itemView)
			{
				super(itemView);
				iconView = (ImageView) itemView.findViewById(R.id.continentIconView);
				continent = (TextView) itemView.findViewById(R.id.continentView);
			}
		}
	}
}
