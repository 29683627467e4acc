/*
 * Shows a pageable list of local radio stations and reports the one the user taps. Each request
 * goes through the activity's loader manager. An AsyncTaskLoader asks HttpRequest for stations
 * starting at offset, in pages of limit. onLoadFinished passes the JSON to populateList, which
 * appends entries to the list the adapter shares and advances offset. Resume, swipe-to-refresh,
 * the reload button and a settling scroll all call getLocalStations. A tapped station goes to the
 * host's listener and is saved to the recent-stations database by a background task.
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

public class RadioFragmentLocal extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {
    /**
     * Identifies the one loader this fragment uses in the activity's loader manager.
     * getLocalStations uses it to find an existing loader, and onDestroy uses it to remove that
     * loader.
     */
    private static final int RADIO_LOADER_ID = 3010;

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    private ArrayList<RadioStation> mRadioStations;
    private RadioStationRecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * offset counts stations appended from array responses and is sent as the starting index of
     * the next request. limit is the page size. The loader reads both on its worker thread.
     */
    private int offset = 0;
    private int limit = 30;

    private View mRootView;
    private LinearLayout mLoaderContainer;
    private ImageButton mReloader;
    private ProgressBar mLoader;
    private TextView mStatus;

    private JSONObject mStations;
    private FragmentActivity mActivity;
    private HitsTracker mHitsTracker;
    private OnLocalStationSelectedListener mListener;
    private LoaderManager mLoaderManager;
    private XLDevice mDevice;
    private RadioStation mRadioStation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        mLoaderManager = mActivity.getSupportLoaderManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the list, adapter and offset when the activity is recreated,
        // so pages already loaded are not fetched again.
        setRetainInstance(true);
        setHasOptionsMenu(false);
        mActivity = getActivity();
        mDevice = new XLDevice(mActivity);
        mRadioStations = new ArrayList<RadioStation>();
        // The adapter is built on the same list object that populateList appends to, so new
        // stations appear after notifyDataSetChanged.
        mRecyclerViewAdapter = new RadioStationRecyclerViewAdapter(mActivity, mRadioStations);
        mHitsTracker = new HitsTracker(mActivity);
        mLoaderManager = mActivity.getSupportLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation throws, the exception is swallowed and initViews is skipped. The method
        // then returns whatever mRootView already held, which is null on a first creation.
        try {
            mRootView = inflater.inflate(R.layout.radios_stations, container, false);
            initViews();
        } catch (InflateException e) {
            //CRASH PREVENTED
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
        // The click callback is bound on every resume before a fetch, which starts at the current
        // offset and appends to the list.
        if (recyclerViewTouchListener != null)
            recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
        getLocalStations();

        if (mHitsTracker != null)
            mHitsTracker.send("/Radio/Browse/Local/Stations");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With offset reset, a new fragment starts paging from the first station. The loader is
        // destroyed so the loader manager no longer holds this fragment.
        offset = 0;
        if (mLoaderManager != null)
            mLoaderManager.destroyLoader(RADIO_LOADER_ID);

        cleanUp();
    }

    /**
     * Clean up method after the fragment destroyed
     */
    @SuppressWarnings("UnusedAssignment")
    private void cleanUp() {
        // Drops every reference to views, the activity, data and helpers, so the destroyed
        // fragment keeps none of them reachable.
        mRadioStations = null;

        mReloader = null;
        mRecyclerViewAdapter = null;
        mActivity = null;
        mStations = null;
        mLoaderManager = null;

        mLoaderContainer = null;
        mHitsTracker = null;
        mListener = null;
        mLoader = null;
        mStatus = null;
        mRadioStation = null;

        mRecyclerView = null;
        mSwipeRefresh = null;
        mRootView = null;
        mDevice = null;
    }

    /**
     * Initialize the views
     */
    private void initViews() {
        if (mRootView != null) {
            mLoaderContainer = (LinearLayout) mRootView.findViewById(R.id.loaderContainer);
            mReloader = (ImageButton) mRootView.findViewById(R.id.loaderButton);
            mLoader = (ProgressBar) mRootView.findViewById(R.id.loaderProgress);
            mStatus = (TextView) mRootView.findViewById(R.id.loaderStatus);

            mSwipeRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.radioStationMainListSwipeRefresh);

            try {
                // Tints the progress spinner white. Any failure, such as a missing indeterminate
                // drawable, leaves the default colour.
                mLoader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            } catch (Exception ignored) {

            }
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.radioStationMainListRecyclerView);
            // The list gets its layout, adapter, tap handling and the scroll listener that
            // requests further pages.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);
            mRecyclerView.setOnScrollListener(onScrollListener);

            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // When the list is hidden, as in the offline or failure state, the progress
                    // panel is shown first. The fetch still starts from offset, so a refresh
                    // appends the next page rather than reloading from the start.
                    if (mRecyclerView != null)
                        if (mRecyclerView.getVisibility() != View.VISIBLE)
                            startLoading();
                    getLocalStations();
                }
            });

            mReloader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reload button shows the progress panel and then retries the fetch.
                    startLoading();
                    getLocalStations();
                }
            });
        }
    }

    /**
     * Adds the loaded stations to the list and shows it
     */
    private void populateList() {
        // A response holds "radio_station" either as an array or as a single object. For an array,
        // every element is appended and offset rises once per element: with offset 0 and 30
        // elements, both offset and list size become 30.
        if (mStations != null) {
            boolean shouldNotifyAdapter = false;

            try {
                JSONArray stations = mStations.optJSONArray("radio_station");
                if (stations != null) {
                    for (int i = 0; i < stations.length(); i++) {
                        // An element that is not an object throws JSONException, which ends the
                        // loop. Elements appended before it remain in the list.
                        JSONObject obj = stations.getJSONObject(i);
                        mRadioStations.add(new RadioStation((obj)));
                        offset++;
                    }
                    shouldNotifyAdapter = true;
                } else {
                    // A single object is appended only when offset is at least the list size, and
                    // offset is not advanced. After a 30-station page, offset 30 > 29, so the
                    // station is added and the size becomes 31. A second single-object reply gives
                    // 30 > 30, which is false, so it is skipped.
                    if (offset > mRadioStations.size() - 1) {
                        JSONObject station = mStations.optJSONObject("radio_station");
                        if (station != null)
                            mRadioStations.add(new RadioStation((station)));
                        shouldNotifyAdapter = true;
                    }
                }
            } catch (JSONException ignored) {
                // Stations appended before the malformed entry are still shown.
                shouldNotifyAdapter = true;
            }

            if (shouldNotifyAdapter)
                mRecyclerViewAdapter.notifyDataSetChanged();
            // A successful load always hides the loading panel and shows the list, whether or not
            // anything was added.
            if (mLoaderContainer != null) {
                mLoaderContainer.setVisibility(View.GONE);
            }
            if (mSwipeRefresh != null)
                mSwipeRefresh.setVisibility(View.VISIBLE);
            if (mRecyclerView != null) mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method to load local radio stations; Internet connection required
     */
    private void getLocalStations() {
        // Fetches only when mDevice.isOnline() is true. Otherwise the offline panel is shown.
        if (mDevice.isOnline()) {
            if (mLoaderManager != null) {
                Loader<JSONObject> stationsRateLimitLoader = mLoaderManager.getLoader(RADIO_LOADER_ID);
                // initLoader creates the loader on the first call. Later calls use restartLoader,
                // so each call makes a fresh request with the current offset rather than returning
                // the previous result.
                if (stationsRateLimitLoader == null) {
                    mLoaderManager.initLoader(RADIO_LOADER_ID, null, this);
                } else {
                    mLoaderManager.restartLoader(RADIO_LOADER_ID, null, this);
                }
            }
        } else {
            // In the offline state the list is hidden and the panel shows the reload button and
            // the internet error text.
            if (mRecyclerView != null) mRecyclerView.setVisibility(View.GONE);

            if (mLoaderContainer != null) {
                mLoaderContainer.setVisibility(View.VISIBLE);
                mLoader.setVisibility(View.GONE);
                mReloader.setVisibility(View.VISIBLE);
                mStatus.setText(getString(R.string.string_error_internet));
            }
        }
    }

    /**
     * Starts the loading progress
     */
    private void startLoading() {
        // Switches the panel to its fetching state: spinner visible, reload button hidden.
        if (mLoaderContainer != null) {
            mLoaderContainer.setVisibility(View.VISIBLE);
            mLoader.setVisibility(View.VISIBLE);
            mReloader.setVisibility(View.GONE);
            mStatus.setText(getString(R.string.string_fetching));
        }
    }

    /**
     * Method to set listener from activity
     *
     * @param listener: object calling the listener
     */
    public void setOnLocalStationSelectedListener(OnLocalStationSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // The loader is built around the fragment's activity. Any exception in the request,
        // including a network failure, makes loadInBackground return null, which onLoadFinished
        // treats as a failed load.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                JSONObject object = null;
                try {
                    HttpRequest httpRequest = new HttpRequest(mActivity);
                    object = httpRequest.getLocalStations(offset, limit);
                } catch (Exception ignored) {

                }
                return object;
            }
        };
        // The loader does not override onStartLoading, so forceLoad is what starts the request as
        // soon as the loader is created.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
        // Results that arrive after the fragment is detached are dropped. This matters because
        // getString needs an attached fragment.
        if (isAdded()) {
            // The refresh spinner is stopped on both success and failure.
            if (mSwipeRefresh != null)
                if (mSwipeRefresh.isRefreshing())
                    mSwipeRefresh.setRefreshing(false);
            if (object != null) {
                mStations = object;
                populateList();
            } else {
                // On failure the panel shows the reload button and an invalid-data message. Hiding
                // the swipe layout also hides the list inside it.
                if (mLoaderContainer != null) {
                    mLoaderContainer.setVisibility(View.VISIBLE);
                    mLoader.setVisibility(View.GONE);
                    mReloader.setVisibility(View.VISIBLE);
                    mStatus.setText(getString(R.string.string_failed_valid_data));
                }
                if (mSwipeRefresh != null)
                    mSwipeRefresh.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing is cleared on reset, so loaded stations stay in the list.
     */
    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    /**
     * rv listener (recyclerView)
     */
    RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // Without a registered listener a tap does nothing at all, and the station is not
            // saved to the recent list either.
            if (mListener != null) {
                try {
                    // The chosen station is kept in a field and handed to AddToRecentList, which
                    // saves it in the background. Any failure, including a position
                    // outside the list, is swallowed.
                    mRadioStation = mRadioStations.get(position);
                    mListener.onLocalStationSelected(mRadioStation);
                    new AddToRecentList(mActivity, mRadioStation).execute();
                } catch (Exception ignored) {

                }
            }
        }

        @Override
        public void onLongClick(View view, int position) {

        }
    };

    /**
     * Routes taps on list items to onRecyclerViewItemClickListener. initViews attaches it to the
     * list, and onResume rebinds the callback.
     */
    RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView, onRecyclerViewItemClickListener);

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // A request for the next page is made each time a fling begins settling, regardless of
            // how far down the list is scrolled.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                getLocalStations();
            }
        }
    };

    /**
     * Saves one tapped station to the recent-stations database off the main thread. It holds its
     * own references so that it does not depend on the fragment's fields.
     */
    private class AddToRecentList extends AsyncTask<String, Integer, Boolean> {
        private final FragmentActivity mTaskActivity;
        private final RadioStation mTaskStation;

        AddToRecentList(FragmentActivity activity, RadioStation station) {
            mTaskActivity = activity;
            mTaskStation = station;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            RecentRadioStationsDatabase recentDB;
            // From Honeycomb on, the database is opened with a corruption handler that closes the
            // damaged database if it is open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recentDB = new RecentRadioStationsDatabase(mTaskActivity, new DatabaseErrorHandler() {
                    @Override
                    public void onCorruption(SQLiteDatabase dbObj) {
                        if (dbObj.isOpen()) {
                            dbObj.close();
                        }
                    }
                });
            } else
                recentDB = new RecentRadioStationsDatabase(mTaskActivity);
            if (recentDB != null) {
                try {
                    // Any result above -1 counts as a successful insert. An exception gives false.
                    return recentDB.insertToRecentRadioStations(mTaskStation) > -1;
                } catch (Exception ignored) {

                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean successful) {
            if (successful) {
            }
        }
    }

    /**
     * Implemented by the host, which receives the station behind a tapped row.
     */
    public interface OnLocalStationSelectedListener {
        void onLocalStationSelected(RadioStation object);
    }
}
