/*
 * Shows a paged list of places for the user's location, fetched from a server in the background
 * and appended as each page arrives. onCreate takes coordinates from the parent activity and
 * builds the adapter, and onCreateView wires the list, pull-to-refresh and retry button. onResume
 * copies the address fields and calls getPlaces, which builds a JSON location object and starts or
 * restarts a loader. The loader calls HttpRequest.getPlacesInCountry with the shared offset and
 * limit, and onLoadFinished hands the response to populateList. populateList appends places to
 * mPlaces and advances offset, so every later fetch, whether from resume, fling, refresh or retry,
 * asks for the following page.
 */
package com.drarera.net.mxl.appmenu.places;

import android.content.Intent;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.adapters.PlaceRecyclerViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;
import com.drarera.net.mxl.net.HttpRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {

    private FragmentActivity mActivity;
    private LoaderManager mLoaderManager;
    private XLDevice mDevice;
    /**
     * A single id is used both to create the loader and to look it up or destroy it later, so the
     * same loader instance is reused across pages.
     */
    private static final int PLACE_LOADER_ID = 4001;
    /**
     * Set to true on the loader's background thread and back to false in onLoadFinished; onDestroy
     * only tears the loader down while this is true.
     */
    private boolean isLoading = false;
    private String mAddress;
    private String mLocality;
    private String mPostalCode;
    private String mCountryName;
    private String mCountryCode;
    /**
     * Stays 0.0 unless a MainActionBarActivity parent supplies coordinates in onCreate, onResume
     * or populateList.
     */
    private double mLatitude = 0.000000;
    private double mLongitude = 0.000000;
    private JSONObject mPOIs;
    private JSONObject mLocationInfoObject;
    /**
     * Count of places appended so far, sent as the paging start; populateList increments it once
     * per added place, and nothing shown ever resets it.
     */
    private int offset = 0;
    /**
     * Page size passed to the server with each request.
     */
    private int limit = 30;
    private MainActionBarActivity mParentActivity;
    private AdView mAdView;
    private ArrayList<Place> mPlaces;
    private RecyclerView mRecyclerView;
    private PlaceRecyclerViewAdapter mRecyclerViewAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private LinearLayout mLoaderContainer;
    private LinearLayout mAdViewLayout;
    private ProgressBar mProgressIndicator;
    private ImageButton mReloadButton;
    private TextView mStatusView;
    private View mRootView;
    private HitsTracker mHitsTracker;

    /**
     * Opens the detail screen with the tapped position and the whole list, so the detail screen
     * can move between places; an out-of-range position or any other exception is swallowed and
     * nothing opens.
     */
    RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            Intent i; Place place;
            try {
                place = mPlaces.get(position);
                i = new Intent(mActivity, PlaceDetailsActionBarActivity.class);
                i.putExtra("position", position);
                i.putParcelableArrayListExtra("places", mPlaces);
                startActivity(i);
            } catch (Exception error) {
            }
        }

        @Override
        public void onLongClick(View view, int position) {

        }
    };

    RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView, onRecyclerViewItemClickListener);

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the settling state, which follows a fling, triggers a fetch, so each fling asks
            // for the next page from the current offset.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                getPlaces();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mAdView = new AdView(mActivity);
        mDevice = new XLDevice(mActivity);
        mLoaderManager =  mActivity.getSupportLoaderManager();
        mPlaces = new ArrayList<Place>();
        mHitsTracker = new HitsTracker(mActivity);
        // The instanceof test already rejects null; only a MainActionBarActivity parent provides
        // location data, and otherwise the coordinates stay at 0.0.
        if(mActivity != null && (mActivity instanceof  MainActionBarActivity)) {
            mParentActivity = (MainActionBarActivity) mActivity;
            mLatitude = mParentActivity.mLatitude;
            mLongitude = mParentActivity.mLongitude;
        }
        // The adapter gets the coordinates known now; populateList passes newer ones through
        // setPosition after each page.
        mRecyclerViewAdapter = new PlaceRecyclerViewAdapter(mActivity, mPlaces, mLatitude, mLongitude);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mRootView = inflater.inflate(R.layout.place_fragment, container, false);
            initViews();
        } catch (InflateException e) {
            mRootView = null;
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner is only attached when the layout provided an ad container, but the ad request
        // is made either way.
        if(mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(Constant.HOME_AD_UNIT_ID);
            if(mAdViewLayout != null) {
                mAdViewLayout.addView(mAdView);
            }
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Address fields are refreshed from the parent on every resume, since the parent may have
        // resolved a newer location while this fragment was in the background.
        if(mParentActivity != null) {
            mAddress = mParentActivity.mStreetAddress;
            mCountryName = mParentActivity.mCountryName;
            mCountryCode = mParentActivity.mCountryCode;
            mPostalCode = mParentActivity.mPostalCode;
            mLocality = mParentActivity.mLocality;
            mLatitude = mParentActivity.mLatitude;
            mLongitude = mParentActivity.mLongitude;
        }
        // mPlaces is not cleared here, so returning to the fragment appends the page that starts
        // at the current offset.
        getPlaces();
        if(mHitsTracker != null) {
            mHitsTracker.send("/Places");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // Re-attaches the click callback each time the fragment becomes visible to the user.
            if(recyclerViewTouchListener != null) {
                recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is destroyed only while a request is in flight; a finished loader is left
        // alone.
        if(isLoading && mLoaderManager != null) {
            mLoaderManager.destroyLoader(PLACE_LOADER_ID);
        }
        cleanUp();
    }

    private void cleanUp() {
        if(mAdView != null) {
            mAdView.destroy();
        }
    }

    private void getPlaces() {
        // The country fallback runs only when neither name nor code is known. The network country
        // ISO is tried first, then the SIM one, and each must be exactly two characters. It is
        // matched against Locale.getCountry() to get a display name in the default locale; for
        // example, a code of FR would match a locale whose country is FR.
        if (mCountryName == null && mCountryCode == null) {
            if(mDevice != null) {
                Locale[] locales = Locale.getAvailableLocales();
                mCountryCode = mDevice.getNetworkCountryIso();
                if(mCountryCode != null && mCountryCode.length() == 2) {
                    for (Locale locale : locales) {
                        if (locale.getCountry().equals(mCountryCode)) {
                            mCountryName = locale.getDisplayCountry() ;
                            break ;
                        }
                    }
                } else {
                    mCountryCode = mDevice.getSimCountryIso();

                    if(mCountryCode != null && mCountryCode.length() == 2) {
                        for (Locale locale : locales) {
                            if (locale.getCountry().equals(mCountryCode)) {
                                mCountryName = locale.getDisplayCountry() ;
                                break ;
                            }
                        }
                    } else {
                        // Setting both to empty strings keeps the fallback from running again on
                        // later calls. If a code is found but no locale matches, the name stays
                        // null while the code is set, which also skips the fallback next time.
                        mCountryName = "";
                        mCountryCode = "";
                    }
                }
            }
        }

        // Null fields become the literal text null inside quotes, and the coordinates are sent as
        // quoted strings such as "0.0". A value containing a double quote makes the JSONObject
        // parse throw, and no request is made.
        String jsonString = "{\"locality\":\"" + mLocality + "\",\"postalCode\":\"" + mPostalCode
                + "\",\"countryName\":\"" + mCountryName + "\",\"countryCode\":\"" + mCountryCode + "\",\"latitude\":\"" + mLatitude + "\",\"longitude\":\"" + mLongitude + "\"}";
        try {
            mLocationInfoObject = new JSONObject(jsonString);
            // initLoader on an existing loader would hand back its previous result, so later calls
            // restart it to fetch the next page. Nothing is requested while offline; the
            // no-internet error and the retry button are shown instead.
            if(mDevice.isOnline() && mLoaderManager != null) {
                Loader<JSONObject> loader = mLoaderManager.getLoader(PLACE_LOADER_ID);
                if(loader == null) {
                    mLoaderManager.initLoader(PLACE_LOADER_ID, null, this);
                } else {
                    mLoaderManager.restartLoader(PLACE_LOADER_ID, null, this);
                }
            } else if(!mDevice.isOnline() && mLoaderContainer != null) {
                mLoaderContainer.setVisibility(View.VISIBLE);
                mProgressIndicator.setVisibility(View.GONE);
                mReloadButton.setVisibility(View.VISIBLE);
                mStatusView.setText(mActivity.getString(R.string.string_error_internet));
            }
        } catch (JSONException ignored) { }

    }

    private void initViews() {
        // Without an inflated root, none of the views or listeners are set up, and every later
        // null check on them skips its work.
        if (mRootView != null) {
            mAdViewLayout = (LinearLayout) mRootView.findViewById(R.id.placesAdMob);
            mLoaderContainer = (LinearLayout) mRootView.findViewById(R.id.loaderContainer);
            mProgressIndicator = (ProgressBar) mRootView.findViewById(R.id.loaderProgress);
            mStatusView = (TextView) mRootView.findViewById(R.id.loaderStatus);
            mReloadButton = (ImageButton) mRootView.findViewById(R.id.loaderButton);

            mSwipeRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.placesSwipeRefresh);
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.placesRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);
            mRecyclerView.setOnScrollListener(onScrollListener);

            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // If the list is not showing, the loading panel is displayed first. Refresh
                    // does not clear mPlaces or reset offset, so a pull fetches the next page
                    // rather than reloading the first one.
                    if(mRecyclerView != null && mRecyclerView.getVisibility() != View.VISIBLE) {
                        startLoading();
                    }
                    getPlaces();
                }
            });

            mReloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the progress state and then repeats the same request built from
                    // the current fields.
                    startLoading();
                    getPlaces();
                }
            });
        }
    }

    private void populateList() {
        if (mPOIs != null) {
            boolean shouldNotifyAdapter = false;
            try {
                // The server may return "place" either as an array or as a single object, so both
                // shapes are handled.
                JSONArray places = mPOIs.optJSONArray("place");
                if (places != null) {
                    for (int i = 0; i < places.length(); i++) {
                        JSONObject obj = places.getJSONObject(i);
                        mPlaces.add(new Place(obj));
                        offset++;
                    }
                    shouldNotifyAdapter = true;
                } else {
                    // A single object is admitted only while offset is at least the list size. For
                    // example, with 30 places and offset 30, the test 30 > 29 passes and the place
                    // is appended.
                    if(offset > mPlaces.size() - 1) {
                        JSONObject place = mPOIs.optJSONObject("place");
                        if (place != null) {
                            mPlaces.add(new Place(place));
                            offset++;
                        }
                        shouldNotifyAdapter = true;
                    }
                }
            } catch (JSONException ignored) {}

            if(shouldNotifyAdapter) {
                // Coordinates are re-read so the adapter can use the latest position for the new
                // rows.
                if(mParentActivity != null) {
                    mLatitude = mParentActivity.mLatitude;
                    mLongitude = mParentActivity.mLongitude;
                    mRecyclerViewAdapter.setPosition(mLatitude, mLongitude);
                }
                mRecyclerViewAdapter.notifyDataSetChanged();
            }

            // The loading panel is hidden and the list shown whenever a response arrived, even if
            // it held no places.
            if (mLoaderContainer != null) {
                mLoaderContainer.setVisibility(View.GONE);
            }

            if(mSwipeRefresh != null) {
                mSwipeRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startLoading() {
        if (mLoaderContainer != null) {
            mLoaderContainer.setVisibility(View.VISIBLE);
            mProgressIndicator.setVisibility(View.VISIBLE);
            mReloadButton.setVisibility(View.GONE);
            // The progress state is shown with the reload button hidden, so retry cannot be
            // pressed while the panel shows progress.
            mStatusView.setText(getString(R.string.string_fetching));
        }
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // offset, limit and mLocationInfoObject are read when the background work runs, not when
        // the loader is created, so they must be set before getPlaces starts or restarts the
        // loader.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                isLoading = true;
                JSONObject response = null;
                try {
                    HttpRequest httpRequest = new HttpRequest(mActivity);
                    response = httpRequest.getPlacesInCountry(mLocationInfoObject, offset, limit);
                } catch (Exception e) {
                    // Exception while making a request
                }
                // Any failure, including an exception from HttpRequest, yields null, which
                // onLoadFinished shows as the invalid-data error.
                return response;
            }
        };
        // forceLoad is called because this loader does not override onStartLoading, so it would
        // not start fetching on its own.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject response) {
        isLoading = false;

        // Results that arrive after the fragment is detached are dropped apart from clearing
        // isLoading, because the views and getString need an attached fragment.
        if (isAdded()) {
            if(mSwipeRefresh != null) {
                if(mSwipeRefresh.isRefreshing()) {
                    mSwipeRefresh.setRefreshing(false);
                }
            }
            if (response != null) {
                mPOIs = response;
                populateList();
            } else {
                // A null response shows the failure message with the retry button and hides the
                // swipe-refresh container holding the list.
                if (mLoaderContainer != null) {
                    mLoaderContainer.setVisibility(View.VISIBLE);
                    mProgressIndicator.setVisibility(View.GONE);
                    mReloadButton.setVisibility(View.VISIBLE);
                    mStatusView.setText(getString(R.string.string_failed_valid_data));
                }
                if(mSwipeRefresh != null) {
                    mSwipeRefresh.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Nothing is released on reset; places already copied into mPlaces remain in the list.
     */
    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }
}
