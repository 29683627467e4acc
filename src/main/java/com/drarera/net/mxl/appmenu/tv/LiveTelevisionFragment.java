/*
 * Drives a live-TV screen that picks between subscriber and free channel lists, pages channel data
 * through a loader, and runs an in-app subscription purchase. Each resume calls turnOnTV, which
 * resets paging and runs startFTA: a matching fta_location country loads the LOADER_ACTIVE_ID list
 * directly, and any other country asks the billing backend through VerifySubscription. An active
 * subscription loads LOADER_ACTIVE_ID; otherwise the LOADER_NOACTIVE_ID list is loaded and
 * IabHelper is set up. An owned SKU found in the inventory is sent to the backend by
 * ProcessPayment, and an "ok" answer switches to the subscriber list. Loader results go through
 * populate into the shared channelData and countryData lists and then to the
 * OnLoadFinishedListener, while child LocationFragment and ChannelFragment views are swapped
 * inside tvFragmentContainer.
 */
package com.drarera.net.mxl.appmenu.tv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarera.net.mxl.Custom;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.dialog.CustomDialog;
import com.drarera.net.mxl.finance.Billing;
import com.drarera.net.mxl.finance.Transaction;
import com.drarera.net.mxl.helper.IAB.IabHelper;
import com.drarera.net.mxl.helper.IAB.IabResult;
import com.drarera.net.mxl.helper.IAB.Inventory;
import com.drarera.net.mxl.helper.IAB.Purchase;
import com.drarera.net.mxl.media.player.VideoPlayerActivity;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.utils.TimeDateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Retained fragment acting as loader callbacks for JSONObject results, where the loader id decides
 * which channel request is made.
 */
public class LiveTelevisionFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<JSONObject> {
    public static final int PAGER_ID = 0;
    /**
     * Loader id that makes loadInBackground call getChannels and set isFTA to false.
     */
    private static final int LOADER_ACTIVE_ID = 4010;
    /**
     * Loader id that makes loadInBackground call getFreeChannels and set isFTA to true.
     */
    private static final int LOADER_NOACTIVE_ID = 4020;
    /**
     * Request code for launchPurchaseFlow; onActivityResult hands the matching result back to
     * IabHelper.
     */
    private static final int PURCHASE_REQUEST = 4803;
    /**
     * The three SKUs are checked in the order SKU_LIVE_NEW, SKU_LIVE_OLD_SECOND,
     * SKU_LIVE_OLD_FIRST by mGotInventoryListener, but only SKU_LIVE_NEW is ever sold by
     * subScribe.
     */
    private static final String SKU_LIVE_OLD_FIRST = "drarera_live_stream_01";
    private static final String SKU_LIVE_OLD_SECOND = "drarera.tv.live.01";
    private static final String SKU_LIVE_NEW = "tv.live.10001";
    /**
     * Inventory callback used right after billing setup: it takes the first owned SKU in the order
     * new, old second, old first, wraps it in a Transaction and starts ProcessPayment to register
     * it with the backend.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query or a null inventory leaves every field unchanged and starts no
            // payment.
            if (result.isSuccess() && inventory != null) {
                mIABInventory = inventory;
                if (inventory.hasPurchase(SKU_LIVE_NEW)) {
                    mPurchase = inventory.getPurchase(SKU_LIVE_NEW);
                } else if (inventory.hasPurchase(SKU_LIVE_OLD_SECOND)) {
                    mPurchase = inventory.getPurchase(SKU_LIVE_OLD_SECOND);
                } else if (inventory.hasPurchase(SKU_LIVE_OLD_FIRST)) {
                    mPurchase = inventory.getPurchase(SKU_LIVE_OLD_FIRST);
                }
                if (mPurchase != null) {
                    try {
                        mTransaction = new Transaction(mPurchase, inventory);
                        new ProcessPayment().execute();
                    } catch (ClassCastException ignored) {
                    }
                }
            }
        }
    };
    /**
     * Inventory callback used after a successful purchase; unlike mGotInventoryListener it only
     * accepts SKU_LIVE_NEW.
     */
    IabHelper.QueryInventoryFinishedListener mGetInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isSuccess() && inventory != null) {
                mIABInventory = inventory;
                if (inventory.hasPurchase(SKU_LIVE_NEW)) {
                    /* new model subscription  */
                    try {
                        mPurchase = inventory.getPurchase(SKU_LIVE_NEW);
                        mTransaction = new Transaction(mPurchase, inventory);
                        new ProcessPayment().execute();
                    } catch (ClassCastException ignored) {
                    }
                }
            }
        }
    };
    /**
     * Purchase-flow callback registered by subScribe.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isSuccess()) {
                // Only a successful SKU_LIVE_NEW purchase re-queries the inventory, which reaches
                // ProcessPayment through mGetInventoryListener.
                if (info != null && info.getSku().equals(SKU_LIVE_NEW)) {
                    if (mIABHelper != null && mGetInventoryListener != null) {
                        mIABHelper.queryInventoryAsync(mGetInventoryListener);
                    }
                    if (mHitsTracker != null) {
                        // Analytics hit that pairs the purchase with the SKU details from the
                        // inventory stored by the last successful query.
                        mHitsTracker.send(info, mIABInventory.getSkuDetails(info.getSku()), "Live TV");
                    }
                }
            } else {
                String message = null;
                boolean toast = false;
                // Only response 7 produces a toast and a backend re-check through
                // VerifySubscription; every other failure code leaves message null and shows
                // nothing.
                switch (result.getResponse()) {
                    /* item already owned */
                    case 7:
                        message = getResources().getString(R.string.string_inapp_already_subscriber);
                        try {
                            new VerifySubscription().execute();
                        } catch (ClassCastException ignored) {}
                        toast = true;
                        break;
                    default:
                        break;
                }
                if (toast) {
                    Custom.toast(mActivity, message, Gravity.CENTER, 0, -200);
                }
            }
        }
    };
    private FragmentActivity mActivity;
    private MainActionBarActivity mGrandParentActivity;
    public IabHelper mIABHelper;
    /**
     * Billing setup result, null until setup finishes; the FAB ignores clicks while it is null.
     */
    private IabResult mIABResult;
    private Inventory mIABInventory;
    private Transaction mTransaction;
    private HitsTracker mHitsTracker;
    public FragmentManager fragmentManger;
    private Purchase mPurchase;
    private View mRootView;
    private ImageButton mFAB;
    private LoaderManager mLoaderManager;
    public ArrayList<Channel> channelData;
    public ArrayList<Country> countryData;
    private Button mReloader;
    private XLDevice mDevice;
    private LinearLayout mSubStatusHolder;
    private TextView mSubStatusText;
    private TextView mTitle;
    /**
     * Number of channels received since the last reset, sent as the paging offset of the next
     * request; zero also tells populate to start the lists over.
     */
    private int offset = 0;
    /**
     * Page size sent with every channel request.
     */
    private int limit = 30;
    private int totalChannels = 0;
    private OnLoadFinishedListener mOnLoadFinishedListener;
    private TelevisionFragment myParentFragment;
    /**
     * Written on the loader's background thread and read by loadData and
     * startChannelSelectOnHomeScreen to choose the mode.
     */
    public boolean isFTA = false;

    @Override
    public Loader<JSONObject> onCreateLoader(final int arg0, Bundle arg1) {
        // The id passed in selects the request; offset and limit are read when the load runs, not
        // when the loader is created.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                JSONObject jo = null;
                HttpRequest httpRequest = new HttpRequest(mActivity);
                switch (arg0) {
                    case LOADER_ACTIVE_ID:
                        isFTA = false;
                        jo = httpRequest.getChannels(offset, limit);
                        break;
                    case LOADER_NOACTIVE_ID:
                        isFTA = true;
                        jo = httpRequest.getFreeChannels(offset, limit);
                        break;
                    // An unknown id returns null, which onLoadFinished reports as a failed load.
                    default:
                        break;
                }
                return jo;
            }
        };
        // AsyncTaskLoader's default onStartLoading does nothing, so without forceLoad no request
        // would run.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> arg0, JSONObject data) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            if (data == null) {
                if (mOnLoadFinishedListener != null) {
                    mOnLoadFinishedListener.onLoadFailed();
                }
            } else {
                populate(data);
            }
            // Runs after both a failed and a successful load, so a pending home-screen channel is
            // still opened on failure.
            startChannelSelectOnHomeScreen();
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> arg0) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IabHelper consumes the result of its own purchase flow; anything it does not handle goes
        // to the default handling.
        if (mIABHelper == null || !mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        /* prevent fragment to be recreated when orientation change */
        setRetainInstance(true);
        // populate appends each page to these lists and starts them over when a first page arrives.
        channelData = new ArrayList<>();
        countryData = new ArrayList<>();
        mActivity = getActivity();
        mDevice = new XLDevice(mActivity);
        fragmentManger = getChildFragmentManager();
        mHitsTracker = new HitsTracker(mActivity);
        // Uses the activity's loader manager, so ids 4010 and 4020 live at activity level and are
        // destroyed explicitly in onDestroy.
        mLoaderManager = mActivity.getSupportLoaderManager();
        if (mActivity instanceof MainActionBarActivity) {
            mGrandParentActivity = (MainActionBarActivity) mActivity;
            // The parent TelevisionFragment is found through the activity's mFragmentContent; its
            // mBundle supplies the channel to open in startChannelSelectOnHomeScreen.
            if (mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof TelevisionFragment) {
                myParentFragment = (TelevisionFragment) mGrandParentActivity.mFragmentContent;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When inflation fails, null is returned and initViews never runs, so every view field
        // stays null; the null checks elsewhere depend on this.
        try {
            mRootView = inflater.inflate(R.layout.television_live_fragment, container, false);
            initViews();
        } catch (InflateException ignored) {
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshed here because a retained instance outlives the activity that onCreate saw.
        mActivity = getActivity();
        mLoaderManager = mActivity.getSupportLoaderManager();
        /* this mean it is first time that fragment is being loaded */
        if (savedInstanceState == null) {
            LocationFragment locationFragment = new LocationFragment();
            // The country list is the first child screen and is put on the back stack as
            // "location".
            if (fragmentManger != null) {
                FragmentTransaction ft = fragmentManger.beginTransaction();
                ft.replace(R.id.tvFragmentContainer, locationFragment);
                ft.addToBackStack("location");
                ft.commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts the whole flow: paging is reset and the subscription or country
        // check runs again.
        turnOnTV();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIABHelper != null) {
            mIABHelper.dispose();
        }
        // Both loader ids are destroyed because this fragment may have started either of them.
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(LOADER_ACTIVE_ID);
            mLoaderManager.destroyLoader(LOADER_NOACTIVE_ID);
        }
        cleanUp();
    }

    /**
     * Nulls the references so the null-guarded methods become no-ops; channelData, countryData and
     * fragmentManger are kept.
     */
    private void cleanUp() {
        mActivity = null;
        mHitsTracker = null;
        mIABHelper = null;
        mIABResult = null;
        mFAB = null;
        mIABInventory = null;
        mLoaderManager = null;
        mSubStatusHolder = null;
        mGrandParentActivity = null;
        mOnLoadFinishedListener = null;
        mPurchase = null;
        myParentFragment = null;
        mSubStatusText = null;
        mTitle = null;
        mRootView = null;
        mDevice = null;
    }

    /**
     * The first call creates the loader; later calls restart it, because initLoader on an existing
     * loader would hand back the cached result instead of fetching with the current offset.
     */
    private void loadChannels() {
        if (mLoaderManager != null && (mLoaderManager.getLoader(LOADER_ACTIVE_ID) == null)) {
            mLoaderManager.initLoader(LOADER_ACTIVE_ID, null, this);
        } else if (mLoaderManager != null) {
            mLoaderManager.restartLoader(LOADER_ACTIVE_ID, null, this);
        }
    }

    /**
     * Shows the subscription banner and the FAB as entry points to the purchase, then loads the
     * free channel list with the same create-or-restart rule as loadChannels.
     */
    private void loadFTAChannels() {
        if (mSubStatusHolder != null && mSubStatusHolder.getVisibility() != View.VISIBLE) {
            mSubStatusHolder.setVisibility(View.VISIBLE);
            mSubStatusText.setSelected(true);
            mSubStatusHolder.setClickable(true);
        }
        if (mFAB != null && mFAB.getVisibility() != View.VISIBLE) {
            mFAB.setVisibility(View.VISIBLE);
        }
        if (mLoaderManager != null && (mLoaderManager.getLoader(LOADER_NOACTIVE_ID) == null)) {
            mLoaderManager.initLoader(LOADER_NOACTIVE_ID, null, this);
        } else if (mLoaderManager != null) {
            mLoaderManager.restartLoader(LOADER_NOACTIVE_ID, null, this);
        }
    }

    /**
     * Looks up the views and wires the three click handlers; it only runs when inflation
     * succeeded.
     */
    private void initViews() {
        if (mRootView != null) {
            mSubStatusText = (TextView) mRootView.findViewById(R.id.tvSubscriptionStatusText);
            mSubStatusHolder = (LinearLayout) mRootView.findViewById(R.id.tvSubscriptionStatusHolder);
            mFAB = (ImageButton) mRootView.findViewById(R.id.tvChannelListFAB);
            mTitle = (TextView) mRootView.findViewById(R.id.tvLiveTitle);
            mReloader = (Button) mRootView.findViewById(R.id.tvLiveReloader);
            mReloader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                }
            });
            mFAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The FAB does nothing until billing setup has reported; a failed setup shows
                    // an error dialog instead of the purchase.
                    if (mIABResult != null) {
                        if (mIABResult.isSuccess()) {
                            subScribe();
                        } else {
                            CustomDialog.CustomDialogButtonClickListener defaultDialog = new CustomDialog.CustomDialogButtonClickListener() {
                                @Override
                                public void onPositiveButtonClick() {}
                                @Override
                                public void onNegativeButtonClick() {}
                            };
                            CustomDialog customDialog = new CustomDialog(mActivity, getString(R.string.app_name), getString(R.string.string_error_iab_setup), getString(R.string.btn_ok), null, defaultDialog);
                            customDialog.show();
                        }
                    }
                }
            });
            mSubStatusHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the FAB, the banner also shows the error dialog while setup has not
                    // reported yet.
                    if (mIABResult != null && mIABResult.isSuccess()) {
                        subScribe();
                    } else {
                        CustomDialog.CustomDialogButtonClickListener defaultDialog = new CustomDialog.CustomDialogButtonClickListener() {
                            @Override
                            public void onPositiveButtonClick() {}
                            @Override
                            public void onNegativeButtonClick() {}
                        };
                        CustomDialog customDialog = new CustomDialog(mActivity, getString(R.string.app_name), getString(R.string.string_error_iab_setup), getString(R.string.btn_ok), null, defaultDialog);
                        customDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Accumulates pages into the shared lists. For example, after a reset the first 30-item
     * "channel" array clears both lists, adds 30 channels and moves offset to 30, so the next
     * loadData asks for offset 30 and appends. A single "channel" object is added without moving
     * offset or totalChannels. Countries are appended only when their name is not already listed.
     * Any exception abandons the rest of the method, including the listener call, and keeps
     * whatever was already added.
     */
    private void populate(JSONObject data) {
        try {
            if (offset == 0) {
                channelData.clear();
                countryData.clear();
            }
            JSONArray channels = data.optJSONArray("channel");
            if (channels != null) {
                totalChannels += channels.length();
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject obj = channels.getJSONObject(i);
                    channelData.add(new Channel(obj));
                    offset++;
                }
            } else {
                JSONObject channel = data.optJSONObject("channel");
                if (channel != null) {
                    channelData.add(new Channel(channel));
                }
            }
            JSONArray locations = data.optJSONArray("location");
            if (locations != null) {
                for (int i = 0; i < locations.length(); i++) {
                    Country country = new Country();
                    // getString throws when "country" or "code" is missing, which ends the whole
                    // method through the catch.
                    country.name = locations.getJSONObject(i).getString("country");
                    country.code = locations.getJSONObject(i).getString("code");
                    if (!hasCountry(country.name)) {
                        countryData.add(country);
                    }
                }
            } else {
                JSONObject location = data.optJSONObject("location");
                if (location != null) {
                    Country country = new Country();
                    country.name = location.getString("country");
                    country.code = location.getString("code");
                    if (!hasCountry(country.name)) {
                        countryData.add(country);
                    }
                }
            }
            // The listener receives the live lists themselves, which later pages keep changing.
            if (mOnLoadFinishedListener != null) {
                mOnLoadFinishedListener.onLoadFinished(channelData, countryData, data);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Linear scan that matches on name only, so a second entry with the same name but another code
     * is dropped.
     */
    private boolean hasCountry(String name) {
        for (Country country : countryData) {
            if (country.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the reload button; it reruns the full start sequence from offset zero.
     */
    public void reset() {
        turnOnTV();
    }

    /**
     * Clears the title and hides the reload button first, then writes the message and shows the
     * button again.
     */
    private void setError(String message) {
        setProgressIndicator(false);
        if (mTitle != null) {
            mTitle.setText(message);
        }
        showReloader(true);
    }

    /**
     * Clears the title text and hides the reload button.
     */
    private void setProgressIndicator(boolean set) {
        if (mTitle != null) {
            mTitle.setText(null);
        }
        showReloader(false);
    }

    private void showReloader(boolean set) {
        if (mReloader != null) {
            mReloader.setVisibility(set ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates the helper only once and only when the main activity supplies a public key, which is
     * trimmed first. A successful setup queries the inventory with mGotInventoryListener, and any
     * outcome is stored in mIABResult for the click handlers.
     */
    private void setupInAppBilling() {
        if (mIABHelper == null) {
            if (mGrandParentActivity != null && mGrandParentActivity.mPublicKey != null) {
                mIABHelper = new IabHelper(mActivity, mGrandParentActivity.mPublicKey.trim());
                mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        mIABResult = result;
                        if (result.isSuccess()) {
                            if (mIABHelper != null && mGotInventoryListener != null) {
                                mIABHelper.queryInventoryAsync(mGotInventoryListener);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * When the parent's bundle holds a position of 0 or more and a channel list, opens the
     * ChannelFragment for that channel's country and starts VideoPlayerActivity with the whole
     * list. For example, position 2 plays channels.get(2); an index out of range is swallowed by
     * the catch.
     */
    private void startChannelSelectOnHomeScreen() {
        if (myParentFragment != null && myParentFragment.mBundle != null) {
            // Start watching TV content if it is provided
            try {
                int position = myParentFragment.mBundle.getInt("position", -1);
                if (position > -1) {
                    ArrayList<Channel> channels = myParentFragment.mBundle.getParcelableArrayList("channels");
                    if (channels != null) {
                        Channel channel = channels.get(position);
                        Country country = new Country();
                        country.name = channel.getCountryName();
                        country.code = channel.getCountryCode();
                        switchContent(country);
                        Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
                        intent.putExtra("category", VideoPlayerActivity.AssetCategory.Live);
                        intent.putExtra("position", position);
                        // The subscriber flag is the opposite of the mode set by the last load.
                        intent.putExtra("subscriber", !isFTA);
                        intent.putParcelableArrayListExtra("asset", channels);
                        mActivity.startActivity(intent);
                        // prevent it to get reloaded when activity changes, like switching orientation
                        myParentFragment.mBundle = null;
                    }
                }
            } catch (Exception ignore) {}
        }
    }

    private void startFTA() {
        // The device locale country is compared first, then the country code held by the main
        // activity; either match loads the LOADER_ACTIVE_ID list with no backend check.
        if (mDevice.getLocaleISOCountry().equalsIgnoreCase(getResources().getString(R.string.fta_location))) {
            getChannels();
        } else {
            try {
                if (mGrandParentActivity != null && mGrandParentActivity.mCountryCode != null && mGrandParentActivity.mCountryCode.equalsIgnoreCase(getResources().getString(R.string.fta_location))) {
                    getChannels();
                } else {
                    // getResources throws IllegalStateException once the fragment is detached, and
                    // that case simply does nothing.
                    new VerifySubscription().execute();
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * When offline, no loader starts and the title shows the network error with the reload button.
     */
    private void getChannels() {
        if (mDevice.isOnline()) {
            if (mLoaderManager != null && (mLoaderManager.getLoader(LOADER_ACTIVE_ID) == null)) {
                mLoaderManager.initLoader(LOADER_ACTIVE_ID, null, this);
            } else if (mLoaderManager != null) {
                mLoaderManager.restartLoader(LOADER_ACTIVE_ID, null, this);
            }
        } else {
            setError(getResources().getString(R.string.string_error_internet));
        }
    }

    private void subScribe() {
        if (mIABHelper != null) {
            try {
                // The device's application unique ID is passed as the purchase payload; any
                // exception from the flow becomes a generic error toast.
                mIABHelper.launchPurchaseFlow(mActivity, SKU_LIVE_NEW, PURCHASE_REQUEST, mPurchaseFinishedListener, mDevice.getApplicationUniqueID());
            } catch (Exception ex) {
                Custom.toast(mActivity, getResources().getString(R.string.string_error_occurred), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Zeroing offset makes the first populate of the new load clear both lists.
     */
    private void turnOnTV() {
        offset = 0;
        totalChannels = 0;
        setProgressIndicator(true);
        startFTA();
    }

    /**
     * Fetches the next page in whichever mode the last load used, continuing from the current
     * offset.
     */
    public void loadData() {
        if (isFTA) {
            loadFTAChannels();
        } else {
            loadChannels();
        }
    }

    /**
     * Replaces the child screen with the channel list of one country, passed as "country_name" and
     * "country_code" arguments, and puts it on the back stack as "location_channels".
     */
    public void switchContent(Country country) {
        if (fragmentManger != null) {
            ChannelFragment channelFragment = new ChannelFragment();
            Bundle args = new Bundle();
            args.putString("country_name", country.name);
            args.putString("country_code", country.code);
            channelFragment.setArguments(args);
            FragmentTransaction ft = fragmentManger.beginTransaction();
            ft.replace(R.id.tvFragmentContainer, channelFragment);
            ft.addToBackStack("location_channels");
            ft.commit();
        }
    }

    /**
     * Puts a new country list in the container, on the back stack as "location".
     */
    public void switchContentWithCountryList() {
        if (fragmentManger != null) {
            LocationFragment locationFragment = new LocationFragment();
            FragmentTransaction ft = fragmentManger.beginTransaction();
            ft.replace(R.id.tvFragmentContainer, locationFragment);
            ft.addToBackStack("location");
            ft.commit();
        }
    }

    public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
        mOnLoadFinishedListener = listener;
    }

    /**
     * Registers an owned purchase with the backend while a progress dialog is shown. An "ok"
     * answer reloads the subscriber list from offset zero and drops the transaction. Any other
     * answer shows a toast for the two known codes and falls back to the free list. A null answer
     * does the same and turns the banner into a non-clickable error line.
     */
    private class ProcessPayment extends AsyncTask<String, Integer, String> {
        /**
         * Built with mActivity when the task is constructed, so the task must be created while the
         * activity is attached.
         */
        private final ProgressDialog dialog = new ProgressDialog(mActivity);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(getResources().getString(R.string.string_payment_process));
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                // Returns null when no transaction is pending or the backend call throws, which
                // onPostExecute treats as an error.
                if (mTransaction != null) {
                    Billing billing = new Billing(mActivity);
                    return billing.newTransaction(mTransaction);
                }
            } catch (Exception ignore) {}
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (response != null) {
                if (response.equalsIgnoreCase("ok")) {
					/* load subscribers content */
                    offset = 0;
                    totalChannels = 0;
                    loadChannels();
                    if (mTransaction != null) {
                        mTransaction = null;
                    }
                } else {
                    if (response.equalsIgnoreCase("max_dev_reached")) {
                        Custom.toast(mActivity, getResources().getString(R.string.string_max_dev), Gravity.CENTER_VERTICAL, 0, 0);
                    }
                    if (response.equalsIgnoreCase("original_no_subscr")) {
                        Custom.toast(mActivity, getResources().getString(R.string.string_original_expired), Gravity.CENTER_VERTICAL, 0, 0);
                    }
					/* home screen in case of non subscribers */
                    loadFTAChannels();
                }
            } else {
                /* home screen in case of non subscribers */
                loadFTAChannels();
                if (mSubStatusHolder != null) {
                    mSubStatusHolder.setClickable(false);
                    mSubStatusText.setText(getResources().getString(R.string.string_error_occurred));
                }
            }
        }
    }

    /**
     * Asks the backend for the current subscription and chooses between subscriber and free
     * content from the answer.
     */
    private class VerifySubscription extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... arg0) {
            JSONObject json = null;
            try {
                Billing billing = new Billing(mActivity);
                json = billing.GetActiveSubscription();
            } catch (RuntimeException ignored) {
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (isAdded()) {
                if (json != null) {
                    JSONObject subscr = json.optJSONObject("subscription");
                    if (subscr != null) {
                        // optString returns an empty string for a missing field, which fails the
                        // comparison and leads to the free path; the match ignores case.
                        String status = subscr.optString("status");
                        if (status != null && status.equalsIgnoreCase("ACTIVE_SUBSCR")) {
							/* video screen when subscription is active */
                            loadChannels();
                            String stringExpiringDate = subscr.optString("expiring_date");
                            // The expiry banner is only filled in when the banner is still hidden,
                            // and it is made non-clickable so it cannot start a purchase.
                            if (stringExpiringDate != null && mSubStatusHolder != null && mSubStatusHolder.getVisibility() != View.VISIBLE) {
                                mSubStatusHolder.setVisibility(View.VISIBLE);
                                mSubStatusHolder.setClickable(false);
                                mSubStatusText.setText(getString(R.string.string_subscription_expiring_date, TimeDateUtils.toSubscriptionDate(stringExpiringDate)));
                            }
                            // Returning here skips the free path and the billing setup below.
                            return;
                        }
                    }
                }
				/* home screen in case of non subscribers or subscription expired*/
                loadFTAChannels();
                // Billing is set up only on the non-subscriber path, and that setup is where an
                // owned SKU leads to ProcessPayment.
                setupInAppBilling();
            }
        }
    }

    /**
     * Receives each parsed page with the accumulated lists and the raw JSON, or a failure signal
     * when a load returns null.
     */
    public interface OnLoadFinishedListener {
        void onLoadFinished(ArrayList<Channel> channelData, ArrayList<Country> countryData, JSONObject data);
        void onLoadFailed();
    }
}
