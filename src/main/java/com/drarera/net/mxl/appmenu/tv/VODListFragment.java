/*
 * Shows a paged list of on-demand movies fetched from the server through a loader, and lets the
 * user play movies they own or buy the rest through in-app billing. Every purchase uses one
 * product id; a previous unconsumed purchase of it is consumed before a new purchase flow starts.
 * After a successful purchase the inventory is queried again, the purchase is wrapped in a
 * Transaction, and ProcessPayment sends it to the backend. A result of "ok" resets the list and
 * reloads it. Otherwise the user may retry, or save the payload in shared preferences so it is
 * replayed the next time the page becomes visible.
 */
package com.drarera.net.mxl.appmenu.tv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.adapters.VODRecyclerViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.dialog.CustomDialog;
import com.drarera.net.mxl.finance.Billing;
import com.drarera.net.mxl.finance.Transaction;
import com.drarera.net.mxl.helper.IAB.IabHelper;
import com.drarera.net.mxl.helper.IAB.IabResult;
import com.drarera.net.mxl.helper.IAB.Inventory;
import com.drarera.net.mxl.helper.IAB.Purchase;
import com.drarera.net.mxl.helper.IAB.SkuDetails;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;
import com.drarera.net.mxl.media.player.VideoPlayerActivity;
import com.drarera.net.mxl.net.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the movie JSON as its loader callbacks; the billing helper exists only while the page
 * is visible to the user.
 */
public class VODListFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {

    /**
     * Sent to the player as the "category" extra so it knows which list the asset list came from.
     */
    public static final int PAGER_ID = 1;

    /**
     * A single id is used by both initLoader and restartLoader, so every fetch reuses the same
     * loader instead of creating new ones.
     */
    private static final int ONDEMAND_LOADER_ID = 0x1004;

    /**
     * One product id covers every movie; the movie being bought is identified only through the
     * developer payload built in launchFlow.
     */
    private static final String SKU_VOD = "tv.vod.x10002";

    /**
     * Request code given to launchPurchaseFlow; onActivityResult hands results to the helper,
     * which recognises this code.
     */
    private static final int PURCHASE_REQUEST = 5801;

    private FragmentActivity mActivity;

    private MainActionBarActivity mGrandParentActivity;

    private HitsTracker mHitsTracker;

    private XLDevice mDevice;

    private IabHelper mIABHelper;

    /**
     * Result of billing setup; it stays null until setup reports back, and purchase() and
     * launchFlow() refuse to buy unless it is a success.
     */
    private IabResult mIABResult;

    /**
     * Latest inventory from either inventory listener; it supplies the displayed price and any
     * purchase of the product that is still owned.
     */
    private Inventory mIABInventory;

    private JSONObject mMovieData;

    /**
     * Built from an owned purchase and read by ProcessPayment on its worker thread; cleared after
     * the backend accepts it.
     */
    private Transaction mTransaction;

    /**
     * Number of movies added so far, sent to the server as the start of the next page. For
     * example, after two pages of 30 it is 60. It is set back to 0 only after a successful
     * payment.
     */
    private int offset = 0;

    /**
     * Page size requested from the server on each load.
     */
    private int limit = 30;

    private LinearLayout mDataLoaderContainer;

    private LoaderManager mLoaderManager;

    /**
     * One list instance is shared with the adapter and handed to the player, so it is cleared in
     * place rather than replaced.
     */
    private ArrayList<Movie> mMovies;

    /**
     * Remembers which movie to buy while the old purchase is being consumed asynchronously;
     * mConsumeFinishedListener reads it.
     */
    private Movie mConsumeMovie;

    private ProgressBar mDataLoaderProgress;

    private Purchase mPurchase;

    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mDataRefresh;

    private TextView mDataLoaderStatus;

    private TextView mTitle;

    private VODRecyclerViewAdapter mRecyclerViewAdapter;

    private Button mDataLoaderButton;

    private View mRootView;

    /**
     * A tap on an owned movie plays it; any other movie opens the buy/preview dialog.
     */
    RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            if (mMovies.size() > 0) {
                Movie movie = mMovies.get(position);
                if (movie != null) {
                    // Ownership is a string flag matched case-insensitively, so "yes" and "YES"
                    // both count as owned.
                    if (movie.getOwnerShip().equalsIgnoreCase("yes")) {
                        startVideoPlayer(position);
                    } else {
                        startPurchase(movie, position);
                    }
                }
            }
        }

        @Override
        public void onLongClick(View view, int position) {
            //Do nothing onLongClick not needed.
        }
    };

    /* In-App Purchase Setup. */

    RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView, onRecyclerViewItemClickListener);

    /**
     * Used right after billing setup; it only stores the inventory, so that prices and leftover
     * purchases are known before the user taps.
     */
    IabHelper.QueryInventoryFinishedListener mGetInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isSuccess()) {
                mIABInventory = inventory;
            }
        }
    };

    /**
     * Used after a purchase, when a saved failed payment is found, and when purchase() has no
     * inventory yet. If the product is still owned, it builds the Transaction and starts
     * ProcessPayment. If not, it only stores the inventory, and the user has to tap again to buy.
     */
    IabHelper.QueryInventoryFinishedListener mPurchaseGetInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isSuccess() && inventory != null) {
                mIABInventory = inventory;
                if (inventory.hasPurchase(SKU_VOD)) {
                    try {
                        mPurchase = inventory.getPurchase(SKU_VOD);
                        mTransaction = new Transaction(mPurchase, inventory);
                        new ProcessPayment().execute();
                    } catch (ClassCastException e) {
                    }
                }
            }
        }
    };

    /**
     * Acts only on a successful purchase of this product. Re-querying the inventory hands the new
     * purchase to mPurchaseGetInventoryListener, which starts the backend payment; the purchase is
     * also reported to the tracker.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isSuccess() && purchase != null && purchase.getSku().equals(SKU_VOD)) {
                if (mIABHelper != null && mPurchaseGetInventoryListener != null) {
                    mIABHelper.queryInventoryAsync(mPurchaseGetInventoryListener);
                }
                if (mHitsTracker != null) {
                    // Now we report our purchase.
                    mHitsTracker.send(purchase, mIABInventory.getSkuDetails(SKU_VOD), "Video OnDemand");
                }
            }
        }
    };

    /**
     * Once the earlier purchase is consumed, the product can be bought again, so the flow is
     * launched for the remembered movie; a failed consume does nothing.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                launchFlow(mConsumeMovie);
            }
        }
    };

    /**
     * Fetches one page at the current offset and limit. Any exception gives a null result, which
     * onLoadFinished shows as an error.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int i, Bundle bundle) {
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                JSONObject json = null;
                try {
                    HttpRequest httpRequest = new HttpRequest(mActivity);
                    json = httpRequest.getMovies(offset, limit);
                } catch (Exception e) {
                    // Do nothing really.
                }
                return json;
            }
        };
        // AsyncTaskLoader does not start loading on its own unless onStartLoading is overridden,
        // so the load is forced here.
        loader.forceLoad();
        return loader;
    }

    /**
     * The result is ignored if the fragment is no longer attached, because the views and resources
     * it uses would be unavailable.
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> jsonObjectLoader, JSONObject json) {
        if (isAdded()) {
            if (mDataRefresh.isRefreshing()) mDataRefresh.setRefreshing(false);
            if (json != null) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mDataLoaderContainer.setVisibility(View.GONE);
                mMovieData = json;
                // New movies are appended to the existing list; they do not replace it.
                populateList();
            } else {
                setDataError(getResources().getString(R.string.string_failed_valid_data));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> jsonObjectLoader) {
    }

    /**
     * The helper handles results carrying PURCHASE_REQUEST; anything it does not claim goes to the
     * default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * setRetainInstance keeps this instance, so the list, offset and listeners survive
     * configuration changes. The activity's loader manager owns the loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        setRetainInstance(true);
        mActivity = getActivity();
        mDevice = new XLDevice(mActivity);
        mHitsTracker = new HitsTracker(mActivity);
        mLoaderManager = mActivity.getSupportLoaderManager();
        mMovies = new ArrayList<>();
        mRecyclerViewAdapter = new VODRecyclerViewAdapter(mActivity, mMovies);
        // Billing is only ever set up when the host is MainActionBarActivity, because the public
        // key comes from it.
        if (mActivity instanceof MainActionBarActivity)
            mGrandParentActivity = (MainActionBarActivity) mActivity;
    }

    /**
     * If inflation fails, the error is swallowed and a null view is returned, and initViews is
     * never reached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mRootView = inflater.inflate(R.layout.television_vod_fragment, container, false);
            initViews();
        } catch (InflateException e) {
            // Do nothing.
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the visible call once the view exists, since the earlier call returned early
        // while mRootView was null.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHitsTracker != null) {
            mHitsTracker.send("/TV/Movies");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The helper is disposed before cleanUp drops every reference, so no billing connection
     * outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIABHelper != null) {
            mIABHelper.dispose();
        }
        cleanUp();
    }

    /**
     * Becoming visible does the setup in order: touch handling, a new billing helper, a page load,
     * a check for a saved failed payment, and a tracking hit. The check must come after
     * setupInAppBilling because it needs mIABHelper. Becoming hidden disposes the helper and sets
     * it to null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before the view exists, the page is set up from onActivityCreated instead.
            if (mRootView == null) return;
            if (recyclerViewTouchListener != null) {
                recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
            }
            setupInAppBilling();
            getVODs();
            checkIfPaymentProcessFailedEarlier();
            if (mHitsTracker != null) {
                mHitsTracker.send("/TV/Movies");
            }
        } else {
            // Dispose of Billing Manager.
            if (mIABHelper != null) {
                mIABHelper.dispose();
                mIABHelper = null;
            }
        }
    }

    /**
     * A successful payment blanks the saved value to "", so only a non-empty payload containing
     * "movieId" counts as pending. It triggers an inventory query whose listener replays
     * ProcessPayment if the product is still owned.
     */
    private void checkIfPaymentProcessFailedEarlier() {
        try {
            SharedPreferences sharedPrefs = mActivity.getSharedPreferences("drarera_television_settings", Context.MODE_PRIVATE);
            String transaction = sharedPrefs.getString("TelevisionMoviePurchaseFailedRequestKey", null);
            if (transaction != null && transaction.length() > 0) {
                if (transaction.contains("movieId")) {
                    if (mIABHelper != null && mPurchaseGetInventoryListener != null) {
                        mIABHelper.queryInventoryAsync(mPurchaseGetInventoryListener);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Drops every reference held by the fragment; after this, any method that touches these fields
     * would fail.
     */
    private void cleanUp() {
        mMovies = null;
        mDataLoaderButton = null;
        mActivity = null;
        mHitsTracker = null;
        mIABHelper = null;
        mIABResult = null;
        mIABInventory = null;
        mMovieData = null;
        mTransaction = null;
        mDataLoaderContainer = null;
        mLoaderManager = null;
        mGrandParentActivity = null;
        mConsumeMovie = null;
        mDataLoaderProgress = null;
        mPurchase = null;
        mRecyclerView = null;
        mDataRefresh = null;
        mDataLoaderStatus = null;
        mTitle = null;
        mRootView = null;
        mRecyclerViewAdapter = null;
        mDevice = null;
    }

    /**
     * When offline, the error panel is shown instead. On the first call initLoader creates the
     * loader; later calls restart it, fetching the page at the current offset.
     */
    private void getVODs() {
        if (mDevice.isOnline()) {
            if (mLoaderManager != null) {
                // Check to see if a previous loader exist.
                Loader<JSONObject> loader = mLoaderManager.getLoader(ONDEMAND_LOADER_ID);
                if (loader == null) {
                    mLoaderManager.initLoader(ONDEMAND_LOADER_ID, null, this);
                } else {
                    mLoaderManager.restartLoader(ONDEMAND_LOADER_ID, null, this);
                }
            }
        } else {
            setDataError(getResources().getString(R.string.string_error_internet));
        }
    }

    /**
     * Looks up the loader panel, progress, button, refresh layout and list, then wires up the
     * list.
     */
    private void initViews() {
        if (mRootView != null) {
            mDataLoaderContainer = (LinearLayout) mRootView.findViewById(R.id.tvMovieListDataLoaderContainer);
            mDataLoaderStatus = (TextView) mRootView.findViewById(R.id.tvMovieListDataLoaderStatus);
            mDataLoaderProgress = (ProgressBar) mRootView.findViewById(R.id.tvMovieListDataLoaderProgress);
            mDataLoaderButton = (Button) mRootView.findViewById(R.id.tvMovieListDataLoaderButton);
            mDataRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.tvMovieListSwipeRefresh);
            try {
                // Tints the spinner; if tinting fails, the default look is kept.
                mDataLoaderProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#01729f"), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                // Do nothing.
            }

            // A pull-to-refresh restarts the loader at the current offset, so it appends the next
            // page rather than reloading from the start.
            mDataRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (mDataLoaderContainer != null)
                        mDataLoaderContainer.setVisibility(View.GONE);
                    loadMoreData();
                }
            });

            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.tvMovieListRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.setAdapter(mRecyclerViewAdapter);

            mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);
        }
    }

    /**
     * Buys the product for one movie. The developer payload is JSON carrying the app's unique id
     * and the movie id, for example {"applicationUniqueId":"<device id>","movieId":"<movie id>"}.
     * It only runs after billing setup has succeeded, and any exception silently drops the
     * attempt.
     */
    private void launchFlow(Movie movie) {
        if (mIABHelper != null && mIABResult.isSuccess()) {
            String extraData = "{\"applicationUniqueId\":\"\",\"movieId\":\"\"}";
            try {
                JSONObject json = new JSONObject(extraData);
                json.put("applicationUniqueId", mDevice.getApplicationUniqueID());
                json.put("movieId", movie.getId());
                extraData = json.toString();
                mIABHelper.launchPurchaseFlow(mActivity, SKU_VOD, PURCHASE_REQUEST, mPurchaseFinishedListener, extraData);
            } catch (Exception e) {
                // Do nothing here.
            }
        }
    }

    /**
     * Restarts the same loader with the current offset, which yields the next page.
     */
    private void loadMoreData() {
        if (mLoaderManager != null) {
            mLoaderManager.restartLoader(ONDEMAND_LOADER_ID, null, this);
        }
    }

    /**
     * The price comes from the product details and stays "" until the inventory is loaded. The
     * server's "movie" field may be an array or, when there is a single entry, a plain object.
     * Both branches bump offset once per movie, so 30 results move the next request from offset 0
     * to 30.
     */
    private void populateList() {
        try {
            String price = "";
            if (mIABInventory != null) {
                SkuDetails skuDetails = mIABInventory.getSkuDetails(SKU_VOD);
                if (skuDetails != null) {
                    price = skuDetails.getPrice();
                }
            }
            JSONArray moviesArray = mMovieData.optJSONArray("movie");
            if (moviesArray != null) {
                for (int i = 0; i < moviesArray.length(); i++) {
                    JSONObject json = moviesArray.getJSONObject(i);
                    mMovies.add(new Movie(json, price));
                    offset++;
                }
            } else {
                JSONObject durationJson = mMovieData.optJSONObject("movie");
                if (durationJson != null) {
                    mMovies.add(new Movie(durationJson, price));
                    offset++;
                }
            }
            // The adapter is refreshed only after every movie has been parsed; an exception skips
            // this call.
            mRecyclerViewAdapter.notifyDataSetChanged();
        } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
            // Do nothing really.
        }
    }

    /**
     * Hides the list and shows the panel with its message and button, with the spinner off; it
     * also stops any refresh animation.
     */
    private void setDataError(String error) {
        if (mDataRefresh.isRefreshing()) mDataRefresh.setRefreshing(false);
        if (mDataLoaderContainer != null) {
            mRecyclerView.setVisibility(View.GONE);
            mDataLoaderContainer.setVisibility(View.VISIBLE);
            if (mDataLoaderProgress != null) mDataLoaderProgress.setVisibility(View.GONE);
            if (mDataLoaderButton != null) mDataLoaderButton.setVisibility(View.VISIBLE);
            if (mDataLoaderStatus != null) {
                mDataLoaderStatus.setVisibility(View.VISIBLE);
                mDataLoaderStatus.setText(error);
            }
        }
    }


    /**
     * Needs the public key from the host activity, trimmed of whitespace. Setup is asynchronous:
     * mIABResult is set only in the callback, and on success the inventory is fetched for prices.
     */
    private void setupInAppBilling() {
        if (mGrandParentActivity != null && mGrandParentActivity.mPublicKey != null) {
            mIABHelper = new IabHelper(mActivity, mGrandParentActivity.mPublicKey.trim());
            mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    mIABResult = result;
                    if (result.isSuccess() && mIABHelper != null && mGetInventoryListener != null) {
                        mIABHelper.queryInventoryAsync(mGetInventoryListener);
                    }
                }
            });
        }
    }

    /**
     * The player gets the whole list and the tapped position, so it can use neighbouring items
     * too.
     */
    private void startVideoPlayer(int position) {
        if (mMovies.size() > 0) {
            try {
                Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
                intent.putExtra("category", PAGER_ID);
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("asset", mMovies);
                mActivity.startActivity(intent);
            } catch (IndexOutOfBoundsException e) {
                // Do nothing.
            }
        }
    }

    /**
     * Buy starts purchase(); Preview opens the player at this movie even though it is not owned.
     */
    private void startPurchase(final Movie movie, final int position) {

        CustomDialog.CustomDialogButtonClickListener dialogButtonClickListener = new CustomDialog.CustomDialogButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                purchase(movie);
            }

            @Override
            public void onNegativeButtonClick() {
                startVideoPlayer(position);
            }
        };

        CustomDialog dialog = new CustomDialog(mActivity, movie.getTitle(), movie.getSynopsis(), getString(R.string.string_buy), getString(R.string.string_preview), dialogButtonClickListener);
        dialog.show();
    }

    /**
     * Shown when the backend did not accept the payment. Retry runs ProcessPayment again with the
     * same mTransaction. Later saves its payload under the key checked by
     * checkIfPaymentProcessFailedEarlier.
     */
    private void reprocess() {
        CustomDialog.CustomDialogButtonClickListener dialogButtonClickListener = new CustomDialog.CustomDialogButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                try {
                    new ProcessPayment().execute();
                } catch (ClassCastException e) {
                }
            }

            @Override
            public void onNegativeButtonClick() {
                if (mTransaction != null) {
                    try {
                        // Save the failed movie purchase payload for later processing.
                        SharedPreferences sharedPrefs = mActivity.getSharedPreferences("drarera_television_settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("TelevisionMoviePurchaseFailedRequestKey", mTransaction.getPayload()).apply();
                    } catch (ClassCastException e) {
                    }
                }
            }
        };
        CustomDialog dialog = new CustomDialog(mActivity, getString(R.string.app_name), getString(R.string.string_error_payment_processing), getString(R.string.string_retry), getString(R.string.string_retry_later), dialogButtonClickListener);
        dialog.show();
    }

    /**
     * Picks the next step. If the product is already owned, it is consumed first and the flow
     * continues in mConsumeFinishedListener. If there is no inventory yet, it is fetched and no
     * flow starts. If there is no owned product, the flow starts directly. If setup failed or has
     * not finished, an OK-only error dialog is shown.
     */
    private void purchase(Movie movie) {
        if (mIABResult != null && mIABResult.isSuccess()) {
            if (mIABInventory != null) {
                if (mIABInventory.hasPurchase(SKU_VOD)) {
                    if (mIABHelper != null) {
                        mConsumeMovie = movie;
                        mIABHelper.consumeAsync(mIABInventory.getPurchase(SKU_VOD), mConsumeFinishedListener);
                    }
                } else {
                    launchFlow(movie);
                }
            } else {
                if (mIABHelper != null) {
                    mIABHelper.queryInventoryAsync(mPurchaseGetInventoryListener);
                }
            }
        } else {
            CustomDialog.CustomDialogButtonClickListener dialogButtonClickListener = new CustomDialog.CustomDialogButtonClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    //Do nothing onPositiveButtonClick not needed.
                }

                @Override
                public void onNegativeButtonClick() {
                    //Do nothing onNegativeButtonClick not needed.
                }
            };
            CustomDialog dialog = new CustomDialog(mActivity, getString(R.string.app_name), getString(R.string.string_error_iab_setup), getString(R.string.btn_ok), null, dialogButtonClickListener);
            dialog.show();
        }
    }

    /**
     * Public way to fetch at the current offset; ProcessPayment uses it after resetting the list.
     */
    public void reloadContent() {
        getVODs();
    }

    /**
     * Sends the current Transaction to the backend off the main thread while a non-dismissable
     * progress dialog is shown.
     */
    private class ProcessPayment extends AsyncTask<String, Integer, String> {

		/* Create a progressDialog.. */

        private final ProgressDialog dialog = new ProgressDialog(mActivity);

        @Override
        protected void onPreExecute() {

			/* Set properties for the dialog */

            dialog.setMessage(getResources().getString(R.string.string_payment_process));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (mTransaction != null) {
                    Billing billing = new Billing(mActivity);
                    // A missing transaction or any exception yields null, which onPostExecute
                    // treats as a failure.
                    return billing.newTransaction(mTransaction);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {

			/*
			 * Tricky part, so far we are on main thread yet, we have to dismiss
			 * the dialog which was created on the UI thread
			 */

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The backend answers "ok" in any letter case. Setting offset to 0 and clearing the
            // list makes the reload fetch the first page again, with ownership updated.
            if (response != null && response.equalsIgnoreCase("ok")) {
                offset = 0;
                mMovies.clear();
                mPurchase = null;
                mTransaction = null;
                mRecyclerViewAdapter.notifyDataSetChanged();
                reloadContent();
                try {
                    // If there was movie purchase process failure which we saved, we remove the info.
                    SharedPreferences sharedPrefs = mActivity.getSharedPreferences("drarera_television_settings", Context.MODE_PRIVATE);
                    // Blanking to "" marks the saved failure as handled, since the check ignores
                    // empty values.
                    sharedPrefs.edit().putString("TelevisionMoviePurchaseFailedRequestKey", "").apply();
                } catch (ClassCastException e) {
                }
            } else {
                // Any other or null response lets the user retry or postpone.
                reprocess();
            }

        }
    }

}
