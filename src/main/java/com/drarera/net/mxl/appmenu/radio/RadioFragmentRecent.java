/*
 * Shows the stations stored in the recent-stations database as a list, and reloads them through an
 * AsyncTaskLoader each time the fragment resumes or the user pulls to refresh. The loader reads
 * RecentRadioStationsDatabase off the main thread. onLoadFinished copies the result into the list
 * the adapter was given, then shows either the list or the empty-state text. Tapping an entry
 * passes that station to the activity's RadioFragment and starts a background task that inserts it
 * into the recent table again, after which the list reloads. The instance is retained across
 * configuration changes, and onDestroy tears down the loader before nulling every field.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.app.Activity;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.adapters.RadioStationRecyclerViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.database.RecentRadioStationsDatabase;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;

import java.util.ArrayList;

/**
 * Class that extends Fragment
 * 
 * <p>
 * This class is responsible for showing the recently played radio stations.
 * Displays results in a list item, which when clicked, proceeds to play that radio station.
 * </p>
 *
 */
public class RadioFragmentRecent extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<RadioStation>> {
    private FragmentActivity               mActivity;
    private Menu                           mMenu;
    private RecyclerView                   mRecyclerView;
    private SwipeRefreshLayout             mSwipeRefresh;
    private TextView                       mNoRecentView;
    /**
     * This same list object is handed to the adapter in onCreate, and onLoadFinished refills it
     * with clear and addAll rather than assigning a new list.
     */
    private ArrayList<RadioStation>        mRadioStations;
    private RadioStationRecyclerViewAdapter mRecyclerViewAdapter;
    private HitsTracker                    mHitsTracker;
    private View                           mRootView;
    private LoaderManager                  mLoaderManager;
    /**
     * Key of the loader inside the activity's loader manager, which both radio fragments use; the
     * stations fragment uses 3013.
     */
    private static final int               RECENT_LOADER_ID = 330;
    /**
     * Set only when the hosting activity's mFragmentContent is a RadioFragment; while it is null,
     * taps on the list do nothing.
     */
    private RadioFragment                  mRadioFragment;
    /**
     * Last tapped station; AddToRecentList copies it into its own field when it is constructed.
     */
    private RadioStation                   mRadioStation;
    private MainActionBarActivity          mGrandParentActivity;
    private boolean                        isLargeScreen = false;
    
    /**
     * Constructor
     */
    public RadioFragmentRecent(){
        // empty
    }
    
    
    
    
    /**
     * Keeps the menu so setUserVisibleHint can empty it again later, and removes any items already
     * present before calling super.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        if(menu.hasVisibleItems())
            menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setRetainInstance keeps this object across configuration changes, so the setup below
        // runs once and onDestroy runs only when the fragment is finally removed.
        setHasOptionsMenu(false);
        setRetainInstance(true);
        
        mActivity          = getActivity();
        mRadioStations     = new ArrayList<RadioStation>();
        mRecyclerViewAdapter  = new RadioStationRecyclerViewAdapter(mActivity, mRadioStations);
        mHitsTracker       = new HitsTracker(mActivity);
        // The activity's loader manager is used rather than the fragment's, so the loader is keyed
        // by RECENT_LOADER_ID at activity level.
        mLoaderManager     = mActivity.getSupportLoaderManager();

        if(mActivity instanceof MainActionBarActivity) {
            mGrandParentActivity = (MainActionBarActivity)mActivity;
            if(mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof RadioFragment)
                mRadioFragment = (RadioFragment)mGrandParentActivity.mFragmentContent;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation throws InflateException, initViews is skipped and the method returns
        // mRootView as it stood, which is null on the first call.
        try {
            // Initialize rootview
            mRootView = inflater.inflate(R.layout.radios_recent, container, false);
            initViews();
        } catch (InflateException e) {
            // does nothing because nothing to do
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

        // Reloading on every resume lets stations recorded elsewhere while this page was hidden
        // appear. getRecentStations calls initLoader the first time and restartLoader afterwards,
        // so each call runs a fresh database read.
        getRecentStations();
        
        if(mHitsTracker != null)
            mHitsTracker.send("/Radio/Recent");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The loader lives in the activity's loader manager, so it is torn down whether or not a
        // load is still in progress.
        if(mLoaderManager != null)
            mLoaderManager.destroyLoader(RECENT_LOADER_ID);
        
        // cleanUp is called only here, after the loader has been destroyed, so no loader callback
        // expects these fields afterwards.
        cleanUp();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // clear the menu
        if(isVisibleToUser && mMenu != null && mMenu.hasVisibleItems())
            mMenu.clear();

    }
    
    /**
     * Release all un-needed variables & set to null
     */
    private void cleanUp(){
        mRadioStations  = null;
        mActivity       = null;
        mRecyclerViewAdapter = null;
        mLoaderManager  = null;
        mNoRecentView   = null;
        
        mHitsTracker    = null;
        mGrandParentActivity = null;
        mMenu              = null;
        mRadioFragment  = null;
        mRadioStation   = null;
        mRecyclerView   = null;
        mSwipeRefresh   = null;
        mRootView       = null;
    }
    
    /**
     * Function that initializes all the fragments views
     *<p>
     * @return void
     * </p>
     */
    private void initViews(){
        // Read from a boolean resource whose value can differ by device configuration.
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
        
        if(mRootView != null) {
            mSwipeRefresh = (SwipeRefreshLayout)mRootView.findViewById(R.id.radioRecentStationListSwipeRefresh);
            mNoRecentView = (TextView)mRootView.findViewById(R.id.radioRecentStationListNoFavoriteView);
            
            // Pull-to-refresh reruns the database load; onLoadFinished turns the spinner off
            // again.
            if(mSwipeRefresh != null){
                // set listener
            	mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getRecentStations();
                    }
                });
            }
            
            // recycler view
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.radioRecentStationListRecyclerView);
            if(mRecyclerView != null) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                mRecyclerView.setAdapter(mRecyclerViewAdapter);
                // This touch listener carries onRecyclerViewItemClickListener, which turns taps on
                // rows into playback and a recent-list insert.
                mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);
            }
        }
    }
    
    /**
     * Method that populates the recycler view with result
     */
    private void populateList(){
        // Called only when the load returned at least one station. It notifies the adapter about
        // the whole list, then hides the empty text and shows the list.
        if(mRecyclerViewAdapter != null)
            mRecyclerViewAdapter.notifyDataSetChanged();
    
        if(mNoRecentView != null)
            mNoRecentView.setVisibility(View.GONE);
        
        if(mSwipeRefresh != null)
            mSwipeRefresh.setVisibility(View.VISIBLE);
    }
    
    /**
     * Function that triggers the loader of the recent radio stations
     * <p/>
     */
    public void getRecentStations(){
        // restart or start loader
        if(mLoaderManager.getLoader(RECENT_LOADER_ID) != null)
            mLoaderManager.restartLoader(RECENT_LOADER_ID, null, this);
        else
            mLoaderManager.initLoader(RECENT_LOADER_ID, null, this);
    }

    /**
     * Creates a new loader reading the recent stations from the database.
     * 
     * @return Loader<ArrayList<RadioStation>> returns an asynchronous loader to load data
     */
    @Override
    public Loader<ArrayList<RadioStation>> onCreateLoader(int id, Bundle args) {
        // The anonymous loader does not override onStartLoading, so the forceLoad call below is
        // what actually starts loadInBackground.
        AsyncTaskLoader<ArrayList<RadioStation>> loader = new AsyncTaskLoader<ArrayList<RadioStation>>(mActivity) {
            @Override
            public ArrayList<RadioStation> loadInBackground() {
                RecentRadioStationsDatabase db = null;
                
                // The constructor that takes a DatabaseErrorHandler is used on API 11 and above.
                // On corruption the handler only closes the database if it is open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    db = new RecentRadioStationsDatabase(mActivity, new DatabaseErrorHandler() {
                        
                        @Override
                        public void onCorruption(SQLiteDatabase dbObj) {
                        	if (dbObj.isOpen()) {
                        		dbObj.close();
                        	}
                        }
                    });
                }else{
                    db = new  RecentRadioStationsDatabase(mActivity);
                }

                
                // Any exception from the read leaves this null, and onLoadFinished treats null the
                // same as an empty table by showing the empty-state text.
                ArrayList<RadioStation> radioStations = null;
                
                try{
                    radioStations = db.getRecentRadioStations();
                }catch(Exception e){
                }
                
                return radioStations;
            }
        };
        
        // begin loading 
        loader.forceLoad();
        
        return  loader;
    }
    
    /**
     * Shows the loaded recent stations, or the empty view when there are none
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<RadioStation>> loader, ArrayList<RadioStation> radioStations) {
        // The result can arrive after the fragment has been detached; it is then dropped instead
        // of touching views or resources.
        if (isAdded()) {
            if(mSwipeRefresh != null && mSwipeRefresh.isRefreshing())
                mSwipeRefresh.setRefreshing(false);
            
            // A null or empty result takes the else branch. For example, on a first run with
            // nothing played, the list is hidden and the empty text is shown.
            if(radioStations != null && radioStations.size() > 0 ){
                if(mRadioStations != null){
                    // The list is cleared before addAll so that a reload replaces the previous
                    // entries instead of appending duplicates.
                    if(mRadioStations.size() > 0)
                        mRadioStations.clear();
                    mRadioStations.addAll(radioStations);
                }
                
                populateList();
            }else{
                if(mNoRecentView != null)
                    mNoRecentView.setVisibility(View.VISIBLE);
                
                if(mSwipeRefresh != null)
                    mSwipeRefresh.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Additional callback our fragment must implement
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<RadioStation>> loader) {
    }
    
    /**
     * Adds a station to user's recent list
     */
    private class AddToRecentList extends AsyncTask<String, Integer, Boolean> {
        private final RadioStation mStation = mRadioStation;

        @Override
        protected Boolean doInBackground(String... params) {
            RecentRadioStationsDatabase db = null;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                db = new RecentRadioStationsDatabase(mActivity, new DatabaseErrorHandler() {
                    
                    @Override
                    public void onCorruption(SQLiteDatabase dbObj) {
                    	if (dbObj.isOpen()) {
                    		dbObj.close();
                    	}
                    }
                });
            }else{
                db = new  RecentRadioStationsDatabase(mActivity);
            }

            boolean responded = false;
            
            if(db != null){
                try{
                    // Uses the station captured when the task was created, so a quick second tap
                    // does not change which station gets stored.
                    long response = db.insertToRecentRadioStations(mStation);
                    // Only a response of 0 or more counts as stored; a -1 response or any
                    // exception from the insert leaves the result false.
                    responded = response > -1;
                }catch(Exception e){
                }
            }
            
            return responded;
        }
        
        @Override
        protected void onPostExecute(Boolean successful) {
            // After a successful insert, the list is reloaded so the tapped station shows up. The
            // loader-manager check skips the reload once cleanUp has nulled it.
            if(successful && mLoaderManager != null)
                getRecentStations();
        }
    }
    
    /**
     * Intended to delete a station from user's recent list; currently deletes nothing
     */
    private class DeleteFromRecentList extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
        	boolean responded = false;
            new  RecentRadioStationsDatabase(mActivity);
            
            return responded;
        }
        
        @Override
        protected void onPostExecute(Boolean successful) {
            if(successful){
            }
        }
    }
    
    /**
     * Click callback. The position indexes mRadioStations, the list the adapter displays. Any
     * exception here, such as an out-of-range position, is swallowed.
     */
    RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener() {
        @Override
        public void onLongClick(View view, int position) {
        }
        
        @Override
        public void onClick(View view, int position) {
            
            if(mRadioFragment != null){
                try{
                    // listen
                    mRadioStation = mRadioStations.get(position);
                    // Sets the tapped station first, so the AddToRecentList created next captures
                    // this same station.
                    mRadioFragment.notifyAudioServiceStationChange(mRadioStation);
                    
                	// add this radio station to recent block
                	new AddToRecentList().execute();
                }catch(Exception e){
                }
            }
        }
    };
    
    RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView, onRecyclerViewItemClickListener);
}
