/*
 * Lists the radio stations of one country, fetched page by page from a web service with
 * HttpRequest.getStationsInCountry inside an AsyncTaskLoader. The country comes from the "country"
 * Parcelable argument read in onCreate. Each finished load stores the JSON in mStations, and
 * populateList appends its "radio_station" entries to the list the adapter shares, advancing
 * offset so the next request continues from there. Loads start on resume, on pull-to-refresh, from
 * the reload button and whenever a scroll starts settling. When the device is offline or the
 * response is null, a status panel with a reload button replaces the list. Tapping a station
 * reports it to the registered OnRadioStationSelectedListener and records it in the
 * recent-stations database in the background.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.app.Activity;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.adapters.RadioStationRecyclerViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.database.RecentRadioStationsDatabase;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;
import com.drarera.net.mxl.net.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that extends Fragment
 * 
 * <p>
 * This class is responsible for showing the radio stations available inside a country.
 * Displays results in a list item, which when clicked, proceeds to play that radio station.
 * </p>
 *
 */
public class RadioFragmentStations extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {
    private FragmentActivity               mActivity;
    private RecyclerView                   mRecyclerView;
    private SwipeRefreshLayout             mSwipeRefresh;
    private ArrayList<RadioStation>        mRadioStations;
    private RadioStationRecyclerViewAdapter mRecyclerViewAdapter;
    private HitsTracker                    mHitsTracker;
    /**
     * Most recent response object; populateList reads its "radio_station" entry.
     */
    private JSONObject                     mStations;
    private View                           mRootView;
    /**
     * The progress bar, container, reload button and status text below form the panel shown in
     * place of the list while fetching or after an error.
     */
    private ProgressBar                    mLoader;
    private LinearLayout                   mLoaderContainer;
    private ImageButton                    mReloader;
    private TextView                       mStatus;
    private LoaderManager                  mLoaderManager;
    /**
     * offset counts the stations appended so far and is sent as the start of the next page; limit
     * is the page size of 30. For example, after two full pages offset is 60, so the third request
     * starts at 60.
     */
    private int                            offset = 0,  limit = 30;
    /**
     * Loader key in the activity's loader manager; the recent fragment uses 330.
     */
    private static final int               RADIO_LOADER_ID = 3013;
    private String                         mCountryName;
    private String                         mCountryCode;
    private String                         mContinent;
    private RadioActionBarActivity         mRadioActionBarActivity;
    private RadioStation                   mRadioStation;
    /**
     * Set through setOnRadioStationSelectedListener; taps on the list are ignored while it is
     * null.
     */
    private OnRadioStationSelectedListener mListener;
    private boolean                        isLargeScreen = false;
    /**
     * Its isOnline check decides whether getRadioStations starts a request or shows the
     * no-internet panel.
     */
    private XLDevice                       mDevice;
    
    /**
     * Constructor
     */
    public RadioFragmentStations(){
    }
    
    /**
      * Callback interface to be implemented by the container class
      */
    public interface OnRadioStationSelectedListener {

        /**
         * Callback  method  that returns selected radio station
         */
    	public void onRadioStationSelected(RadioStation radioStation);
    }
    
    /**
     * On the first attach the list is still null, so setup is left to onCreate. On a re-attach,
     * the fields below are rebuilt for the new activity, and a new adapter wraps the existing list
     * so stations already loaded are kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // A retained instance is re-attached to the new activity after a configuration change.
        if(mRadioStations != null){
            mActivity           = (FragmentActivity) activity;
            mDevice             = new XLDevice(mActivity);
            mRecyclerViewAdapter  = new RadioStationRecyclerViewAdapter(mActivity, mRadioStations);
            mHitsTracker        = new HitsTracker(mActivity);
            mLoaderManager      = mActivity.getSupportLoaderManager();
            mRadioActionBarActivity = (mActivity instanceof RadioActionBarActivity) ? (RadioActionBarActivity)mActivity : null;
            
            if(mRadioActionBarActivity != null && mCountryName != null)
                mRadioActionBarActivity.setTitle(mCountryName + ": "+getResources().getString(R.string.string_radio));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance means this setup, including resetting offset, runs once per
        // fragment and not on rotation.
        setHasOptionsMenu(false);
        setRetainInstance(true);
        
        mActivity          = getActivity();
        mDevice            = new XLDevice(mActivity);
        mRadioStations     = new ArrayList<RadioStation>();
        offset             = 0;
        mRecyclerViewAdapter  = new RadioStationRecyclerViewAdapter(mActivity, mRadioStations);
        mHitsTracker       = new HitsTracker(mActivity);
        mLoaderManager     = mActivity.getSupportLoaderManager();
        
        if(mActivity instanceof RadioActionBarActivity)
            mRadioActionBarActivity = (RadioActionBarActivity)mActivity;
        
        // The fragment must be created with an arguments bundle; a null bundle would throw on the
        // getParcelable call.
        Bundle  bundle = this.getArguments();
        RadioFragmentCountry.Country countryClass = bundle.getParcelable("country");
        
        // set variables
        if(countryClass != null){
            // The continent and ISO code are sent with each request, and the continent and name
            // also build the analytics path.
            mContinent      = countryClass.getContinent();
            mCountryCode    = countryClass.getISOCode();
            mCountryName    = countryClass.getName();

            // The title becomes the country name, a colon and the radio string resource.
            if(mRadioActionBarActivity != null)
                mRadioActionBarActivity.setTitle(mCountryName + ": "+getResources().getString(R.string.string_radio));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation throws InflateException, initViews is skipped and whatever mRootView held
        // is returned.
        try {
            // Initialize rootview
            mRootView = inflater.inflate(R.layout.radios_stations, container, false);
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
        
        // The touch listener is built without a click callback, so this is where taps become
        // connected to station selection.
        if(recyclerViewTouchListener != null)
            recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
        
        // Every resume issues another request at the current offset, so pages keep being appended
        // to the list.
        getRadioStations();
        
        if(mHitsTracker != null)
            mHitsTracker.send("/Radio/Browse/Location/"+mContinent+"/"+mCountryName+"/"+"Stations");
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        
        // The loader lives in the activity's loader manager, so it is destroyed here explicitly
        // before the fields are nulled.
        if(mLoaderManager != null)
            mLoaderManager.destroyLoader(RADIO_LOADER_ID);
        
        cleanUp();
    }
    
    /**
     * Release all un-needed variables & set to null
     */
    private void cleanUp(){
        mRadioStations  = null;
        mReloader       = null;
        mActivity       = null;
        mStations       = null;
        mLoaderManager  = null;
        mLoaderContainer = null;
        mHitsTracker    = null;
        mListener       = null;
        mLoader         = null;
        mRadioActionBarActivity = null;
        mRadioStation   = null;
        
        mRecyclerViewAdapter  = null;
        mRecyclerView = null;
        mContinent      = null;
        mCountryCode    = null;
        mCountryName    = null;
        mSwipeRefresh   = null;
        mStatus         = null;
        mRootView       = null;
        mDevice         = null;
    }
    
    /**
     * Function that initializes all the fragments views
     *<p>
     * @return void
     * </p>
     */
    private void initViews(){
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
        
        if(mRootView != null) {
            mLoaderContainer = (LinearLayout) mRootView.findViewById(R.id.loaderContainer);
            mSwipeRefresh = (SwipeRefreshLayout)mRootView.findViewById(R.id.radioStationMainListSwipeRefresh);
            mLoader          = (ProgressBar) mRootView.findViewById(R.id.loaderProgress);
            mStatus          = (TextView) mRootView.findViewById(R.id.loaderStatus);
            mReloader        = (ImageButton) mRootView.findViewById(R.id.loaderButton);
            
            try {
                // Tints the spinner white. Any exception, for example a missing progress view, is
                // ignored and the default color stays.
                mLoader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
            }
            
            // recycler view
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.radioStationMainListRecyclerView);
            // Unlike the recent fragment, these calls are not null-checked, so the layout must
            // contain the recycler, swipe and loader views.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);
            // Paging is driven from this listener; see onScrollStateChanged below.
            mRecyclerView.setOnScrollListener(onScrollListener);
            
            //set listener
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // When the list is hidden after an error, the progress panel is shown so the
                    // refresh has visible feedback.
                    if(mRecyclerView != null && mRecyclerView.getVisibility() != View.VISIBLE)
                        startLoading();
                        
                    getRadioStations();
                }
            });
            
            // set click listeners
            mReloader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reload button first switches the panel to its fetching state, then
                    // requests the page at the current offset.
                    startLoading();
                    getRadioStations();
                }
            });
      }
    }
    
    /**
     * Method that appends the loaded stations to the list and shows it
     */
    private void populateList(){
        // Does nothing if no response has been stored yet. Otherwise it appends the stored page to
        // the list, refreshes the adapter, and swaps the status panel for the list.
        if(mStations != null){
            boolean             shouldNotifyAdapter = false;
            
            try{
                // optJSONArray returns null when the key is missing or holds a single object
                // rather than an array, which sends control to the else-if branch.
                JSONArray array = mStations.optJSONArray("radio_station");
                
                if(array != null) {
                    for(int a = 0; a < array.length(); a++) {
                        JSONObject object = array.getJSONObject(a);
                        mRadioStations.add(new RadioStation(object));
                        // offset advances by one per appended station. A page of 30 read from
                        // offset 0 leaves offset at 30, the start of the next request.
                        offset++;
                    }

                    shouldNotifyAdapter = true;
                }else if (offset > (mRadioStations.size()-1)){
                    JSONObject object = mStations.optJSONObject("radio_station");
                    if(object != null){
                        mRadioStations.add(new RadioStation(object));
                        offset++;
                    }
                    
                    // The adapter is notified here even when the object was missing and nothing
                    // was added.
                    shouldNotifyAdapter = true;
                }

            }catch(JSONException e){
                // Stations appended before the malformed entry are still shown.
                shouldNotifyAdapter = true;
            }
            
            if(shouldNotifyAdapter)
                mRecyclerViewAdapter.notifyDataSetChanged();
            
            if(mLoaderContainer != null)
                mLoaderContainer.setVisibility(View.GONE);
            
            if(mSwipeRefresh != null)
                mSwipeRefresh.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Method that begins a request in the Loader background thread
     */
    private void getRadioStations(){
        // Online, the loader starts on the first call and is restarted afterwards. Each restart
        // runs a new loadInBackground that reads the current offset and limit.
        if(mDevice.isOnline()) {
            if(mLoaderManager != null) {
                Loader loader = mLoaderManager.getLoader(RADIO_LOADER_ID);
                if (loader == null)
                    mLoaderManager.initLoader(RADIO_LOADER_ID, null, this);
                else
                    mLoaderManager.restartLoader(RADIO_LOADER_ID, null, this);
            }
        }else{
            
            // Offline, the list is hidden and the panel shows the no-internet text with the reload
            // button instead of the spinner.
            if(mSwipeRefresh != null)
                mSwipeRefresh.setVisibility(View.GONE);
            
            if (mLoaderContainer != null) {
                mLoaderContainer.setVisibility(View.VISIBLE);
                // These three views are used without null checks once the container exists, so the
                // layout must include them together.
                mLoader.setVisibility(View.GONE);
                mReloader.setVisibility(View.VISIBLE);
                mStatus.setText(getString(R.string.string_error_internet));
            }
        }
    }
    
    /**
     * Method that shows the loading progressbar
     */
    private void startLoading(){
        if (mLoaderContainer != null) {
            mLoaderContainer.setVisibility(View.VISIBLE);
            mLoader.setVisibility(View.VISIBLE);
            mReloader.setVisibility(View.GONE);
            mStatus.setText(getString(R.string.string_fetching));
        }
    }
    
    /**
     * Sets the listener notified when a radio station is selected
     */
    public void setOnRadioStationSelectedListener(OnRadioStationSelectedListener mListen){
    	// Replaces any earlier listener; passing null turns selection reporting off.
    	mListener = mListen;
    }
    
    /**
     * Creates a new loader fetching the stations of the country.
     * 
     * @return Loader<JSONObject> returns an asynchronous loader to load data
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // As in the recent fragment, nothing overrides onStartLoading, so the forceLoad call below
        // starts the request.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                JSONObject jsonObject = null;
                
                try{
                    HttpRequest req = new HttpRequest(mActivity);
                    // Any exception from the request leaves null, which onLoadFinished shows as
                    // the failed-data status with a reload button.
                    jsonObject      = req.getStationsInCountry(mContinent, mCountryCode, offset, limit);
                }catch(Exception e){
                }
                
                return jsonObject;
            }
        };
        
        // begin loading 
        loader.forceLoad();
        
        return  loader;
    }

    /**
     * Shows the loaded stations of the selected country, or an error status
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
        // Results that arrive after the fragment has been detached are dropped.
        if (isAdded()){
            
            if(mSwipeRefresh != null && mSwipeRefresh.isRefreshing())
                mSwipeRefresh.setRefreshing(false);
            
            if(object != null){
                // Storing the response before populateList matters because populateList reads
                // mStations instead of taking a parameter.
                mStations = object;
                populateList();
            }else{
                // A null response shows the failed-data text with the reload button and hides the
                // list. Stations appended earlier stay in the adapter.
                if (mLoaderContainer != null) {
                    mLoaderContainer.setVisibility(View.VISIBLE);
                    mLoader.setVisibility(View.GONE);
                    mReloader.setVisibility(View.VISIBLE);
                    mStatus.setText(getString(R.string.string_failed_valid_data));
                }
                
                if(mSwipeRefresh != null)
                    mSwipeRefresh.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Additional callback our fragment must implement
     */
   @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }
    
    /**
     * Adds a station to user's recent list
     */
    private class AddToRecentList extends AsyncTask<String, Integer, Boolean> {
        /**
         * Copied from mRadioStation when onClick constructs the task, so a later tap cannot change
         * which station this task stores.
         */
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
                    long response = db.insertToRecentRadioStations(mStation);
                    // Only a response of 0 or more counts as stored; a -1 response or any
                    // exception leaves the result false.
                    responded = response > -1;
                }catch(Exception e){
                }
            }
            
            return responded;
        }
        
        @Override
        protected void onPostExecute(Boolean successful) {
            if(successful){
            }
        }
    }

    RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener() {
        @Override
        public void onLongClick(View view, int position) {
        }
        
        @Override
        public void onClick(View view, int position) {
            // Taps are ignored until a listener has been registered. Any exception, such as an
            // out-of-range position, is swallowed.
            if(mListener != null){
                try{
                    // listen
                    mRadioStation = mRadioStations.get(position);
                    // The listener is notified before the background insert starts, so selection
                    // does not wait for the database.
                    mListener.onRadioStationSelected(mRadioStation);
                    
                    // add this radio station to recent block
                    new AddToRecentList().execute();
                }catch(Exception e){
                }
            }
        }
    };
    
    /**
     * Created without a click callback; onResume attaches onRecyclerViewItemClickListener.
     */
    RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView);
    
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        // onScrolled is empty, so paging depends only on this state change and not on how close
        // the list is to its end.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // load the next page when the list starts settling after a fling
            if(newState == RecyclerView.SCROLL_STATE_SETTLING)
                getRadioStations();
        }
    };
}
