/*
 * Shows the countries of one continent in a list, fetched from the network, and opens a stations
 * screen for the country the user taps. The continent comes from a Parcelable "continent"
 * argument. On each resume getCountries starts or restarts an AsyncTaskLoader that calls
 * HttpRequest.getCountries off the main thread. onLoadFinished hands the JSON to populateList,
 * which fills mCountries; the adapter holds that same list and draws it. When the device is
 * offline or the response is null, a panel with a status message and a reload button replaces the
 * list, and both the reload button and swipe-to-refresh go back through getCountries.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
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
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.appmenu.places.Continent;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;
import com.drarera.net.mxl.net.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RadioFragmentCountry extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * Fixed id lets getCountries find an existing loader and restart it instead of creating
	 * another, and lets onDestroy remove it by the same id.
	 */
	private static final int LOADER_ID = 3012;
	
	private View mRootView;
	/**
	 * Last non-null response from the loader; populateList reads the "country" entries from here.
	 */
	private JSONObject mObjCountries;
	/**
	 * The adapter holds this same list object, so it must be cleared and filled in place;
	 * assigning a new list here would leave the adapter drawing the old one.
	 */
	private ArrayList<Country> mCountries;
	
	private FragmentActivity mActivity;

	private HitsTracker mHitsTracker;
	
	private CountryRecyclerViewAdapter mRecyclerViewAdapter;

	private RecyclerView mRecyclerView;
	
	private LoaderManager mLoaderManager;
	
	private RadioActionBarActivity mRadioActionBarActivity;
	/**
	 * One stations fragment is reused for every tap; each click replaces its arguments with the
	 * chosen country.
	 */
	private RadioFragmentStations mRadioStationsFragment;

	private XLDevice mDevice;
	
	/**
	 * Continent name sent with the code to the network request, and also used for the title, the
	 * analytics path and switchContent.
	 */
	private String mContinent;
	private String mContinentCode;
	
	private LinearLayout mLoaderContainer;
	private ImageButton mReloader;
	private ProgressBar mLoader;
	private TextView mStatus;
	private SwipeRefreshLayout mSwipeRefresh;

	@Override
	public void onAttach(final Activity activity){
		super.onAttach(activity);
		// Refreshed on every attach, since the retained instance outlives its activity.
		mActivity = (FragmentActivity)activity;
		mLoaderManager = mActivity.getSupportLoaderManager();
		mRadioActionBarActivity = (activity instanceof RadioActionBarActivity) ? (RadioActionBarActivity)activity : null;
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Because the instance is retained, onCreate runs once while onCreateView runs again for
        // each new activity, so the view fields are rebuilt but the data fields carry over.
        setRetainInstance(true);
        
        mActivity = getActivity();
 
        mCountries 				= new ArrayList<Country>();
        mDevice    				= new XLDevice(mActivity);
        mHitsTracker 			= new HitsTracker(mActivity);
        mLoaderManager			= mActivity.getSupportLoaderManager();
        mRadioStationsFragment 	= new RadioFragmentStations();
        mRecyclerViewAdapter 	= new CountryRecyclerViewAdapter(mActivity, mCountries);
        
		// The fragment must be created with an arguments Bundle; if "continent" is absent, name
		// and code stay null and are used as null later on.
		Continent mContinentObj = getArguments().getParcelable("continent");
        
        if(mActivity instanceof RadioActionBarActivity){
        	mRadioActionBarActivity = (RadioActionBarActivity)mActivity;
        }
        
        if(mContinentObj != null){
        	mContinent = mContinentObj.getName();
        	mContinentCode = mContinentObj.getCode();
        	if(mRadioActionBarActivity != null){
        		mRadioActionBarActivity.setTitle(mContinent);
        	}
        }
        
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		try {
			// If inflation throws, initViews is skipped and mRootView keeps its previous value,
			// which is null on first creation.
			mRootView = inflater.inflate(R.layout.radios_countries, container, false);
			initViews();
		} catch (InflateException e) {}
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
    /*********************************************************************************************************************************************/
    /* Life cycle events for Keeping track of what to do when the Activity changes state
    /*********************************************************************************************************************************************/
	
	@Override
    public void onResume(){
        super.onResume();
        // The touch listener is created along with the fragment instance; the click callback is
        // attached to it again on every resume.
        if(recyclerViewTouchListener != null){
        	recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
        }	
		// Runs on every resume, not only the first, so coming back from the stations screen
		// fetches the list again.
		getCountries();
		if(mHitsTracker != null){
			// With continent "Europe" the tracked path is "/Radio/Browse/Location/Europe"; a null
			// continent is concatenated as the text "null".
			mHitsTracker.send("/Radio/Browse/Location/" + mContinent);
		}
    }
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroyView(){
	    super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader is destroyed so it no longer holds this fragment's callbacks and no result
		// is delivered after cleanUp below has nulled the fields.
		if(mLoaderManager != null){
			mLoaderManager.destroyLoader(LOADER_ID);
		}
		cleanUp();
	}
	
	/**
	 * Runs only after the loader is destroyed; it drops every reference, so the instance cannot be
	 * shown again afterwards.
	 */
	private void cleanUp(){
		mCountries 			= null;
		mReloader 			= null;
		mRecyclerViewAdapter= null;
		mActivity 			= null;
		mHitsTracker 		= null;
		mObjCountries		= null;
		mLoaderContainer	= null;
		mLoaderManager		= null;
		mLoader				= null;
		mRadioActionBarActivity = null;
		mRadioStationsFragment 	= null;
		mRecyclerView			= null;
		mContinent				= null;
		mContinentCode			= null;
		mStatus					= null;
		mSwipeRefresh			= null;
		mRootView				= null;
		mDevice					= null;
	}
	
	/*********************************************************************************************************************************************/
    /* Gets a reference to all Views used and initializes
    /*********************************************************************************************************************************************/
	private void initViews(){
		if(mRootView != null){
			mLoaderContainer = (LinearLayout)mRootView.findViewById(R.id.loaderContainer);
			mSwipeRefresh = (SwipeRefreshLayout)mRootView.findViewById(R.id.radioCountryListSwipeRefresh);
			mLoader = (ProgressBar)mRootView.findViewById(R.id.loaderProgress);
			mReloader = (ImageButton)mRootView.findViewById(R.id.loaderButton);
			mStatus   = (TextView)mRootView.findViewById(R.id.loaderStatus);
			try {
				// Tints the spinner white; any exception is ignored so a missing drawable does not
				// stop the rest of the view setup.
				mLoader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
			} catch (Exception e) {}

			mReloader.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v) {
        			// Shows the spinner first; if the device is still offline, getCountries at
        			// once replaces it with the offline message.
        			startLoading();
        			getCountries();
        		}
        	});
			mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.radioCountryListRecyclerView);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
	        mRecyclerView.setAdapter(mRecyclerViewAdapter);
			mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);
			mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					// The loader panel is shown only when the list is hidden, as after an error;
					// otherwise the swipe layout's own indicator shows progress.
					if(mRecyclerView != null && mRecyclerView.getVisibility() != View.VISIBLE){
						startLoading();
					}
					getCountries();
				}
			});
			
		}
	}
		
	
	
	/********************************************************************************************************************************************/
	/* Fills the country list from the loaded JSON data
	/********************************************************************************************************************************************/
	
	private void populateList(){
    	JSONObject obj = mObjCountries;
    	try {
    		// We're having a list of Country(s)
	    	if(obj != null){
	    		// The "country" key may hold an array or a single object; optJSONArray returns
	    		// null for an object, which leads to the single-country branch.
	    		JSONArray mCountriesArray = mObjCountries.optJSONArray("country");
	    		if(mCountriesArray != null){
    	    		for(int i = 0; i < mCountriesArray.length(); i++){
    	    			// A non-object element throws JSONException, which skips to the catch:
    	    			// countries added so far stay in the list, but the adapter is not notified
    	    			// and the panel is not hidden.
    	    			JSONObject cObj = mCountriesArray.getJSONObject(i);
    		    		mCountries.add(new Country(cObj));
    	    		}
	    		}
	    		else{
	    			// Single country
	    			JSONObject cObj = mObjCountries.optJSONObject("country");
	    			if(cObj != null){
		    			mCountries.add(new Country(cObj));
	    			}
	    		}
	    		// Enough by itself because the adapter reads mCountries directly.
	    		mRecyclerViewAdapter.notifyDataSetChanged();
	    		if(mLoaderContainer != null){
	    			mLoaderContainer.setVisibility(View.GONE);
	    		}
	    		if(mSwipeRefresh != null){
	    			mSwipeRefresh.setVisibility(View.VISIBLE);
	    		}
    		}
    	} catch (JSONException e) {}
	}
	
	/*
	 * Retrieves the list of mCountries
	 */
	private void getCountries(){
		// The device check comes before any loader work, so an offline device shows the error
		// panel without starting a request.
		if(mDevice.isOnline()){
			if(mLoaderManager != null){
		        Loader<Object> loader = mLoaderManager.getLoader(LOADER_ID);
				if(loader == null){
					// initLoader is used the first time; later calls use restartLoader, because
					// initLoader on an existing loader would hand back its old result instead of
					// fetching again.
					mLoaderManager.initLoader(LOADER_ID, null, this);
				}
				else{
					mLoaderManager.restartLoader(LOADER_ID, null, this);
				}
			}
		}
		else{
			if(mSwipeRefresh != null){
				mSwipeRefresh.setVisibility(View.GONE);
			}
			if(mLoaderContainer != null){
				mLoaderContainer.setVisibility(View.VISIBLE);
				// mLoader, mReloader and mStatus are set together with mLoaderContainer in
				// initViews, so checking the container alone covers them.
				mLoader.setVisibility(View.GONE);
				mReloader.setVisibility(View.VISIBLE);
				
				mStatus.setText(getString(R.string.string_error_internet));				
			}
		}
	}
	
	/*
	 * Helper method for starting the loading animation
	 * */
	private void startLoading(){
		if(mLoaderContainer != null){
			mLoaderContainer.setVisibility(View.VISIBLE);
			mLoader.setVisibility(View.VISIBLE);
			mReloader.setVisibility(View.GONE);
			mStatus.setText(getString(R.string.string_fetching));
		}
	}
	
	/*********************************************************************************************************************************************/
	/* Setup Loaders to load all mCountries from network
	/*********************************************************************************************************************************************/
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		// This local mLoader hides the ProgressBar field of the same name inside this method.
		AsyncTaskLoader<JSONObject> mLoader = new AsyncTaskLoader<JSONObject>(mActivity){
			@Override
	        public JSONObject loadInBackground(){
				JSONObject mCountriesObj = null;
				try {
					HttpRequest request = new HttpRequest(mActivity);
					mCountriesObj = request.getCountries(mContinent, mContinentCode);
				} catch (Exception e) {}
				return mCountriesObj;
	        }
		};
		
		// Starts the background task now; the anonymous loader does not override onStartLoading,
		// so without this call it would not begin.
		mLoader.forceLoad();
		return mLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
		// Results that arrive while the fragment is not added are dropped, since getString and the
		// views need an attached fragment.
		if(isAdded()){
			if(mSwipeRefresh != null){
				if(mSwipeRefresh.isRefreshing()){
					mSwipeRefresh.setRefreshing(false);
				}
			}

			// Only a non-null result replaces the list; on failure the old countries stay in
			// mCountries while the list view is hidden.
			if(data != null){
				if(mCountries != null){
					if(mCountries.size() > 0){
						// Cleared before populateList adds entries, so a refresh of 12 countries
						// gives 12 rows, not 24.
						mCountries.clear();
					}
				}
				mObjCountries = data;
				populateList();
			}
			else{
				if(mLoaderContainer != null){
					mLoaderContainer.setVisibility(View.VISIBLE);
					mLoader.setVisibility(View.GONE);
					mReloader.setVisibility(View.VISIBLE);
					mStatus.setText(getString(R.string.string_failed_valid_data));
				}
				if(mSwipeRefresh != null){
					mSwipeRefresh.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}

	/*********************************************************************************************************************************************/
	/* RecyclerViewAdapter for Countries */
	public class CountryRecyclerViewAdapter extends RecyclerView.Adapter<CountryRecyclerViewAdapter.ViewHolder>{
		private Context mContext;
		private LayoutInflater mInflater;
		
		/**
		 * The empty default is replaced by the constructor with the fragment's shared list.
		 */
		private List<Country> mData = Collections.emptyList();
	    
		public CountryRecyclerViewAdapter(Context context, ArrayList<Country> data){
			mContext = context;
			mData = data;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public CountryRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewParent, int viewType) {
			// Inflated with no parent, so the row root's layout parameters are not applied.
			View itemView = mInflater.inflate(R.layout.radios_countries_list_recycler_view, null);
			return new ViewHolder(itemView);
		}
	
		@Override
		public void onBindViewHolder(CountryRecyclerViewAdapter.ViewHolder holder, int position) {
			Country rowItem = mData.get(position);
			holder.country.setText(rowItem.getName());
		}
		
		@Override
		public int getItemCount(){
			return mData.size();
		}
	
		class ViewHolder extends RecyclerView.ViewHolder {
			TextView country;
			
			public ViewHolder(View itemView){
				super(itemView);
				country = (TextView) itemView.findViewById(R.id.radioCountryListName);
			}
		}
	} //*** RecyclerViewAdapter for Countries
	
	/*********************************************************************************************************************************************/
	/* OnClick Listener for RecyclerViews
	/*********************************************************************************************************************************************/
	RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener(){
		// The position comes from the touch listener and indexes mCountries, the same list the
		// adapter draws; an out-of-range index throws and is ignored by the catch.
		public void onClick(View v, int position) {
			if(mCountries != null){
				try {
					Country objCountry = mCountries.get(position);
					Bundle objBundle = new Bundle();
					objBundle.putParcelable("country", objCountry);
					// Replaces the stations fragment's arguments with the tapped country under
					// "country".
					mRadioStationsFragment.setArguments(objBundle);
					if(mRadioActionBarActivity != null){
						mRadioActionBarActivity.switchContent(mRadioStationsFragment, mContinent);
					}
					
				} catch (Exception e) {}
			}
		}
		
		public void onLongClick(View v, int position) {
			
		}

	};

	RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView, onRecyclerViewItemClickListener);
	

	/*********************************************************************************************************************************************/
	/* Country Parcelable Class
	/*********************************************************************************************************************************************/
	public static class Country implements Parcelable {
		private String mCountryCode;
		private String mCountryName;
		private String mCountryISOCode;
		private String mCapital;
		private String mRegion;
		private String mContinent;
		
		/**
		 * Reads the fields in the same order writeToParcel writes them; the two methods must
		 * change together.
		 */
		public Country(Parcel in){
			mCountryCode = in.readString();
			mCountryName = in.readString();
			mCountryISOCode = in.readString();
			mCapital = in.readString();
			mRegion = in.readString();
			mContinent = in.readString();
		}
		
		public Country(JSONObject obj){
			try {
				// optString returns "" for a missing key; each "{}" is removed, so an entry such
				// as "Name":{} ends up as an empty name.
				mCountryCode 		= obj.optString("Code").replace("{}", "");
				mCountryName 		= obj.optString("Name").replace("{}", "");
				mCountryISOCode 	= obj.optString("ISOCode").replace("{}", "");
				mCapital 			= obj.optString("Capital").replace("{}", "");
				mRegion 			= obj.optString("Region").replace("{}", "");
				mContinent 			= obj.optString("Continent").replace("{}", "");
			} catch (Exception e) {}
		}
		
		public String getName(){
			return mCountryName;
		}

		public String getCode(){
			return mCountryCode;
		}
		
		public String getISOCode(){
			return mCountryISOCode;
		}
		
		public String getCapital(){
			return mCapital;
		}
		
		public String getRegion(){
			return mRegion;
		}
		
		public String getContinent(){
			return mContinent;
		}
		
	    @Override
	    public int describeContents() {
	            return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	            dest.writeString(mCountryCode);
				dest.writeString(mCountryName);
				dest.writeString(mCountryISOCode);
				dest.writeString(mCapital);
				dest.writeString(mRegion);
				dest.writeString(mContinent);
	    }
	    
	    /**
	     * Parcel unmarshalling looks up this static field by the name CREATOR to rebuild a
	     * Country.
	     */
	    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
	        public Country createFromParcel(Parcel in){
	                return new Country(in);
	        }
	        public Country[] newArray(int size){
	                return new Country[size];
	        }
		};

	}
		
}
