/*
 * Shows the country list of a parent LiveTelevisionFragment in a swipe-to-refresh RecyclerView and
 * lets the user pick a country, which switches the parent's content. The parent does the loading.
 * This fragment fills its own mCountryData from the parent's countryData when the activity is
 * created, or from the listener it registers in onResume when a load finishes. mCountryData is the
 * same list the adapter was given in onCreate, so it is cleared and refilled in place and then the
 * adapter is told to redraw. A loader panel with status text, a progress bar and a retry button
 * takes the list's place while fetching or after a failure.
 */
package com.drarera.net.mxl.appmenu.tv;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.adapters.CountryRecyclerViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocationFragment extends Fragment {

    private FragmentActivity mActivity;
    private View mRootView;

    private SwipeRefreshLayout mDataRefresh;
    private LinearLayout mDataLoaderContainer;
    private TextView mDataLoaderStatus;
    private ProgressBar mDataLoaderProgress;
    private ImageButton mDataLoaderButton;
    private RecyclerView mRecyclerView;
    private CountryRecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Shared by reference with mRecyclerViewAdapter, so it is changed in place rather than
     * reassigned; a new list would not reach the adapter.
     */
    private ArrayList<Country> mCountryData;
    /**
     * Stays null unless the parent fragment is a LiveTelevisionFragment, and every use of it is
     * guarded, so without such a parent no data arrives and clicks do nothing.
     */
    private LiveTelevisionFragment mLiveTelevisionFragment;
    private HitsTracker mHitsTracker;
    
    /**
     * Receives the results of the parent's loads: it hides the loader panel, shows the list, stops
     * the refresh spinner and copies the new countries into the shared list; the channel and
     * remote data are not used here.
     */
    LiveTelevisionFragment.OnLoadFinishedListener mOnLoadFinishedListener = new LiveTelevisionFragment.OnLoadFinishedListener() {

        @Override
        public void onLoadFinished(ArrayList<com.drarera.net.mxl.appmenu.tv.Channel> channelData,
                                   ArrayList<com.drarera.net.mxl.appmenu.tv.Country> countryData, JSONObject remoteData) {

            if ( mDataLoaderContainer != null && mDataLoaderContainer.getVisibility() == View.VISIBLE )
                mDataLoaderContainer.setVisibility(View.GONE);
            if ( mDataRefresh != null && mDataRefresh.getVisibility() != View.VISIBLE )
                mDataRefresh.setVisibility(View.VISIBLE);
            if ( mDataRefresh.isRefreshing() )
                mDataRefresh.setRefreshing(false);
            // Clearing before addAll stops a reload from appending, so a second load of 5
            // countries leaves 5 rows, not 10.
            if ( mCountryData.size() > 0 )
                mCountryData.clear();
            
            mCountryData.addAll(countryData);
            populateList();
        }

        // Switches to the error panel, which shows the retry button and the failed-data message.
        @Override public void onLoadFailed() {
            setDataError(getResources().getString(R.string.string_failed_valid_data));
        }
    };
    
    /**
     * Maps a tapped row position to the country at that index in mCountryData and asks the parent
     * to switch to it; the size check ignores taps while the list is empty.
     */
    RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener() {
        
        @Override
        public void onClick(View view, int position) {
            if ( mCountryData.size() > 0 ) {
                // Fetch the selected Country
                Country country = mCountryData.get(position);
                if ( mLiveTelevisionFragment != null )
                    mLiveTelevisionFragment.switchContent(country);
            }
        }

        @Override public void onLongClick(View view, int position) { }
    };
    
    /**
     * Attached to the RecyclerView in initViews; setUserVisibleHint sets the click callback on it
     * again whenever the page becomes visible.
     */
    RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity,
            mRecyclerView, onRecyclerViewItemClickListener);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once here; the adapter and the HitsTracker are both built with this activity.
        mActivity = getActivity();

        mCountryData = new ArrayList<Country>();
        mHitsTracker = new HitsTracker(mActivity);

        // The adapter is created before any view exists and gets the very list instance that later
        // callbacks refill.
        mRecyclerViewAdapter = new CountryRecyclerViewAdapter(mActivity, mCountryData);

        // The instanceof test also rejects a null parent, so a top-level fragment simply leaves
        // mLiveTelevisionFragment null.
        if ( getParentFragment() instanceof LiveTelevisionFragment)
            mLiveTelevisionFragment = (LiveTelevisionFragment) getParentFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // An InflateException is swallowed, initViews is skipped and null is returned as the view,
        // leaving every view field null.
        try {
            mRootView = inflater.inflate(R.layout.television_channel_location, container, false);

            initViews();
        } catch (InflateException e) { }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if ( mLiveTelevisionFragment != null ) {

            // Covers a parent that finished loading before this fragment was created, so the list
            // shows without waiting for another callback; an empty or null list leaves the layout
            // as inflated until the listener fires.
            if ( mLiveTelevisionFragment.countryData != null && mLiveTelevisionFragment.countryData.size() > 0) {
                if ( mDataLoaderContainer != null && mDataLoaderContainer.getVisibility() == View.VISIBLE )
                    mDataLoaderContainer.setVisibility(View.GONE);
                if ( mDataRefresh.isRefreshing() )
                    mDataRefresh.setRefreshing(false);

                if ( mCountryData.size() > 0 )
                    mCountryData.clear();

                mCountryData.addAll(mLiveTelevisionFragment.countryData);
                populateList();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering on every resume attaches this fragment's callback to the parent each time it
        // comes back to the foreground.
        if ( mLiveTelevisionFragment != null )
            mLiveTelevisionFragment.setOnLoadFinishedListener(mOnLoadFinishedListener);

        // Sends a page hit with the fixed path "/TV/Location" on every resume.
        if ( mHitsTracker != null )
            mHitsTracker.send("/TV/Location");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if ( isVisibleToUser && recyclerViewTouchListener != null )
            recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Finds the loader panel, the refresh layout and the list, then wires the refresh gesture, the
     * adapter with its touch listener, and the retry button; it does nothing when mRootView is
     * null.
     */
    private void initViews() {

        if ( mRootView != null ) {
            mDataLoaderContainer = (LinearLayout) mRootView.findViewById(R.id.tvChannelLocationDataLoaderContainer);
            mDataLoaderStatus = (TextView) mRootView.findViewById(R.id.tvChannelLocationDataLoaderStatus);
            mDataLoaderProgress = (ProgressBar) mRootView.findViewById(R.id.tvChannelLocationDataLoaderProgress);
            mDataLoaderButton = (ImageButton) mRootView.findViewById(R.id.tvChannelLocationDataLoaderButton);
            mDataRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.tvChannelLocationSwipeRefresh);

            try {
                // The tint is applied inside a try so that a null indeterminate drawable or a
                // color-filter failure does not stop the rest of the setup.
                mDataLoaderProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#01729f"), PorterDuff.Mode.SRC_IN);
            } catch (Exception ignored) { }

            // A pull-to-refresh hides the loader panel and asks the parent to reload;
            // onLoadFinished or setDataError stops the spinner afterwards.
            mDataRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if ( mDataLoaderContainer != null && mDataLoaderContainer.getVisibility() == View.VISIBLE )
                        mDataLoaderContainer.setVisibility(View.GONE);

                    if (mLiveTelevisionFragment != null)
                        mLiveTelevisionFragment.loadData();
                }
            });

            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.tvChannelLocationRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);

            // The retry button first puts the panel into its fetching state through load() and
            // then starts the parent's reload.
            mDataLoaderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( mLiveTelevisionFragment != null ) {
                        load();

                        mLiveTelevisionFragment.loadData();
                    }
                }
            });
        }
    }

    /**
     * Puts the loader panel into its fetching state. The list is hidden with INVISIBLE, so it
     * keeps its layout space. The panel and progress bar are shown, the retry button is removed
     * and the status reads the fetching string. Nothing changes if the panel was not found.
     */
    private void load() {

        if ( mDataLoaderContainer != null ) {

            if ( mDataRefresh != null && mDataRefresh.getVisibility() == View.VISIBLE )
                mDataRefresh.setVisibility(View.INVISIBLE);

            if (mDataLoaderContainer.getVisibility() != View.VISIBLE)
                mDataLoaderContainer.setVisibility(View.VISIBLE);
            if (mDataLoaderProgress != null && mDataLoaderProgress.getVisibility() != View.VISIBLE)
                mDataLoaderProgress.setVisibility(View.VISIBLE);
            if (mDataLoaderButton != null && mDataLoaderButton.getVisibility() == View.VISIBLE)
                mDataLoaderButton.setVisibility(View.GONE);
            if (mDataLoaderStatus != null) {
                if (mDataLoaderStatus.getVisibility() != View.VISIBLE)
                    mDataLoaderStatus.setVisibility(View.VISIBLE);

                mDataLoaderStatus.setText(R.string.string_fetching);
            }
        }
    }

    /**
     * Only notifies the adapter; the caller has already replaced the contents of mCountryData.
     */
    private void populateList() {

        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Counterpart of load() for failures: it stops the spinner, hides the list, removes the
     * progress bar and shows the retry button with the given message so the user can start another
     * load.
     */
    private void setDataError(String message ) {

        if ( mDataRefresh.isRefreshing())
            mDataRefresh.setRefreshing(false);
        if ( mDataLoaderContainer != null ) {

            if ( mDataRefresh != null && mDataRefresh.getVisibility() == View.VISIBLE )
                mDataRefresh.setVisibility(View.INVISIBLE);

            if ( mDataLoaderContainer.getVisibility() != View.VISIBLE )
                mDataLoaderContainer.setVisibility(View.VISIBLE );
            if ( mDataLoaderProgress != null && mDataLoaderProgress.getVisibility() == View.VISIBLE )
                mDataLoaderProgress.setVisibility( View.GONE );
            if ( mDataLoaderButton != null && mDataLoaderButton.getVisibility() != View.VISIBLE )
                mDataLoaderButton.setVisibility(View.VISIBLE);
            if ( mDataLoaderStatus != null ) {
                if ( mDataLoaderStatus.getVisibility() != View.VISIBLE )
                    mDataLoaderStatus.setVisibility(View.VISIBLE);

                mDataLoaderStatus.setText(message );
            }
        }
    }

}
