/*
 * Decides whether the device may watch TV, then shows either a two-page pager (live and on-demand)
 * or an error panel with a retry button. onActivityCreated looks up the views, starts a background
 * JSON status check through the LoaderManager, attaches a banner ad and shows a one-time helper
 * overlay. onLoadFinished reads the status and calls either setViewPager or setError. Cast
 * listeners and UI counters are added in onResume and removed in onPause, in pairs. The instance
 * is retained across activity recreation, so onCreate state outlives the views, and onDestroy
 * releases the ad and clears references.
 */
package com.drarera.net.mxl.appmenu.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.media.MediaRouter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.ChromeCast.cast.callbacks.VideoCastConsumer;
import com.drarera.net.mxl.ChromeCast.cast.callbacks.VideoCastConsumerImpl;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.media.cast.AllShareVideoCastConsumerImpl;
import com.drarera.net.mxl.media.cast.AllShareVideoCastManager;
import com.drarera.net.mxl.settings.TVHoneyComb;
import com.drarera.net.mxl.settings.TVSettings;
import com.drarera.net.mxl.utils.Convert;
import com.drarera.net.mxl.utils.DrareRaUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is first part of application menu.
 * This class
 * - displays status of users device i.e. blocked or active
 * - load content
 * - populate content into viewpager
 */
public class TelevisionFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<JSONObject> {
    public static final String PREFS_NAME = "drarera_television_settings";
    /**
     * General preferences file; it holds the flag that records whether the helper overlay was
     * already shown.
     */
    private static final String PREFS_GENERAL_SETTINGS = "drarera_general_settings";
    /**
     * Boolean key; false or absent means the helper overlay still has to be shown.
     */
    private static final String PROPERTY_NAV_HELPER = "navHelperTV";
    /**
     * The only loader ID that onCreateLoader and onLoadFinished act on; getDeviceStatus also uses
     * it to find a loader that already exists.
     */
    public static final int STATUS_LOADER_ID = 4000;

    /**
     * A new adapter is built on each Active status in setViewPager; reloadViewPager reaches the
     * pages through it.
     */
    TelevisionFragmentPagerAdapter mPagerAdapter;
    /**
     * On-demand page instance, set by the adapter's getItem or looked up by reloadViewPager when
     * null.
     */
    VODListFragment televisionFragmentOnDemandList;
    public Bundle mBundle;
    /**
     * Shown when the status is Active and hidden by setError.
     */
    public ViewPager viewPager;

    private boolean mIsLargeScreen = false;
    /**
     * Evaluated once per instance; it gates every use of the AllShare manager, which is only
     * fetched on API 16 and above.
     */
    private boolean mIsJellyBeanOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    /**
     * Created once in onCreate; because the instance is retained, the same AdView is moved into
     * each new layout by onActivityCreated.
     */
    private AdView mAdView;
    private AllShareVideoCastManager mAllShareCastManager;
    /**
     * Anonymous subclass with no overrides; it is registered with the AllShare manager in onResume
     * and removed in onPause.
     */
    private AllShareVideoCastConsumerImpl mAllShareCastConsumer = new AllShareVideoCastConsumerImpl() {
    };
    private Context mContext;
    private FragmentActivity mActivity;
    private HitsTracker mHitsTracker;
    private ImageButton mDataLoaderButton;
    private LinearLayout mAdViewLayout;
    private LinearLayout mDataLoaderContainer;
    private LiveTelevisionFragment mLiveTelevisionFragment;
    private LoaderManager mLoaderManager;
    /**
     * Route button item returned by the cast manager in onCreateOptionsMenu; the delayed check in
     * the cast listener reads it.
     */
    private MenuItem mediaRouteMenuItem;
    private MenuItem mAllShareMediaRouteMenuItem;
    private ProgressBar mDataLoaderProgress;
    private SharedPreferences mSharedPrefsGeneral;
    private TextView mDataLoaderStatus;
    /**
     * Built by setupCastListener in onCreate, then added in onResume and removed in onPause.
     */
    private VideoCastConsumer mCastConsumer;
    private VideoCastManager mCastManager;
    private View mRootView;
    /**
     * Provides the online check and the status call that runs on the loader thread.
     */
    private XLDevice mDevice;

    public TelevisionFragment() {
    }

    /**
     * Pager adapter holding the live TV and on-demand pages
     */
    public class TelevisionFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to the last Fragment built for it by getItem, so callers can reach
         * the live page objects; a rebuilt page overwrites the entry, and entries are never
         * removed.
         */
        private SparseArray<Fragment> pageReference = new SparseArray<Fragment>();

        public TelevisionFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Placeholder kept only for positions other than 0 and 1, which getCount never asks
            // for.
            Fragment fragment = new Fragment();
            switch (position) {
                case 0:
                    fragment = new LiveTelevisionFragment();
                    mLiveTelevisionFragment = (LiveTelevisionFragment) fragment;
                    break;
                case 1:
                    fragment = new VODListFragment();
                    // The newest on-demand instance is kept. When getItem rebuilds page 1
                    // later, this field points to the rebuilt instance.
                    televisionFragmentOnDemandList = (VODListFragment) fragment;
                default:
                    break;
            }
            pageReference.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages: live at 0 and on-demand at 1.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as gone, so pages are
            // always rebuilt through getItem.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Stays null for positions other than 0 and 1.
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.string_live);
                    break;
                case 1:
                    title = getResources().getString(R.string.string_movies);
                    break;
                default:
                    break;
            }
            return title;
        }

        /**
         * Returns null if getItem has not yet run for that position.
         */
        public Fragment getFragment(int key) {
            return pageReference.get(key);
        }
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // The anonymous loader reads id from the enclosing method, so a single class serves any
        // ID.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(
                mActivity) {
            @Override
            public JSONObject loadInBackground() {
                JSONObject result = null;

                // Only STATUS_LOADER_ID produces a result; any other ID returns null.
                switch (id) {
                    case STATUS_LOADER_ID:
                        result = mDevice.getStatus();
                        break;
                }
                return result;
            }
        };

        // This loader does not override onStartLoading, so without forceLoad no background load
        // would begin.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {

        // Results can arrive after the fragment is detached, when getResources would throw
        // IllegalStateException, so they are dropped.
        if (!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            case STATUS_LOADER_ID:
                if (result != null) {
                    try {
                        // Expects {"device":{"status":...}}; a response without a "device" object
                        // is treated as failed verification.
                        JSONObject obj = result.optJSONObject("device");
                        if (obj != null) {
                            // getString throws JSONException if "status" is missing; the catch
                            // below turns that into the failed-verification message.
                            String status = obj.getString("status");
                            // Removes every literal "{}" before comparing, so "Active{}" counts as
                            // "Active".
                            status = status.replace("{}", "");
                            // Comparisons are case-sensitive, so "active" lands in the
                            // failed-verification branch.
                            if (status.equals("Active")) {
                                setViewPager();
                            } else if (status.equals("Blocked") || status.equals("TVBlockage")) {
                                setError(getResources().getString(R.string.string_device_blocked));
                            } else {
                                setError(getResources().getString(R.string.string_failed_verification));
                            }
                        } else {
                            setError(getResources().getString(R.string.string_failed_verification));
                        }
                    } catch (JSONException e) {
                        setError(getResources().getString(R.string.string_failed_verification));
                    }
                } else {
                    setError(getResources().getString(R.string.string_failed_verification));
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends the result to the page that is showing; without a pager, an adapter or a tracked
        // page of a known type, the default handling runs.
        if (viewPager != null) {
            TelevisionFragmentPagerAdapter adapter =
                    (TelevisionFragmentPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                Fragment fragment =
                        adapter.getFragment(viewPager.getCurrentItem());
                if (fragment != null) {
                    if (fragment instanceof LiveTelevisionFragment) {
                        LiveTelevisionFragment liveTVFragment = (LiveTelevisionFragment) fragment;
                        liveTVFragment.onActivityResult(requestCode, resultCode, data);
                        return;
                    } else if (fragment instanceof VODListFragment) {
                        VODListFragment vodFragment = (VODListFragment) fragment;
                        vodFragment.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears all items in the menu before inflating, so only tv_menu and the route buttons
        // remain.
        menu.clear();
        inflater.inflate(R.menu.tv_menu, menu);

        // The field is null after cleanUp; onCreate and onResume set it.
        if (mCastManager != null) {
            mediaRouteMenuItem = mCastManager.addMediaRouterButton(menu,
                    R.id.media_route_menu_item);
        }
        // Same API gate as the one that decides whether the AllShare manager is fetched at all.
        if (mIsJellyBeanOrAbove && mAllShareCastManager != null) {
            mAllShareMediaRouteMenuItem = mAllShareCastManager.addMediaRouterButton(menu,
                    R.id.media_allshare);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_settings:
                openPreference();
                break;
        }
        // Returns true for every item, so each selection is reported as handled, not only
        // settings.
        return true;
    }

    /**
     * Not a Fragment callback, so it runs only when called directly; it maps the two volume keys
     * to the cast volume and ignores all others.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                setVolume(KeyEvent.KEYCODE_VOLUME_UP);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                setVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        // Because the instance is retained, onCreate and the objects it builds run once, while
        // onCreateView and onActivityCreated run again for each new activity.
        setRetainInstance(true);
        mActivity = getActivity();
        mAdView = new AdView(mActivity);
        mBundle = getArguments();
        // Application context is used for intents, toasts and the settings flag so they don't keep
        // the activity alive.
        mContext = mActivity.getApplicationContext();
        mDevice = new XLDevice(mActivity);
        mHitsTracker = new HitsTracker(mActivity);
        mLoaderManager = mActivity.getSupportLoaderManager();
        mSharedPrefsGeneral = mActivity.getSharedPreferences(PREFS_GENERAL_SETTINGS,
                Context.MODE_PRIVATE);
        mCastManager = VideoCastManager.getInstance();
        mCastManager.reconnectSessionIfPossible();
        if (mIsJellyBeanOrAbove) {
            mAllShareCastManager = AllShareVideoCastManager.getInstance();
        }
        // Must run before onResume, which registers mCastConsumer.
        setupCastListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // If inflation throws InflateException, mRootView keeps its earlier value (null the
            // first time), and initViews then skips all view lookups.
            mRootView = inflater.inflate(R.layout.television_viewpager, container, false);
        } catch (InflateException e) {
            // nothing to do here
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance is attached to each new activity, so the host is refreshed here.
        mActivity = getActivity();

        /**
         * Initialize views
         * Get device status. On get device status,
         * device status loader is called
         * and sets view pager to show content
         */
        initViews();
        // Must come after initViews, because the status check switches the progress, error and
        // pager views that initViews finds.
        getDeviceStatus();

        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // An AdView's size and unit ID can only be set once; the retained AdView already has
            // them when the view is rebuilt.
            if (mAdView.getAdSize() == null) {
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Constant.TV_AD_UNIT_ID);
            }

            if (mAdViewLayout != null) {
                // A view can have only one parent; the retained AdView may still sit in the old
                // layout, and addView would throw IllegalStateException if it were not removed
                // first.
                if (mAdView.getParent() != null) {
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                }
                mAdViewLayout.addView(mAdView);
            }

            mAdView.loadAd(adRequest);
        }

        // Called on every onActivityCreated, but the overlay appears only until its flag has been
        // stored.
        showNavHelper();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The singleton is fetched again on every resume, so registration always uses the current
        // instance.
        mCastManager = VideoCastManager.getInstance();
        if (mCastManager != null) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            // Each increment here is matched by a decrement in onPause.
            mCastManager.incrementUiCounter();
        }

        if (mIsJellyBeanOrAbove) {
            mAllShareCastManager = AllShareVideoCastManager.getInstance();
            mAllShareCastManager.addAllShareVideoCastConsumer(mAllShareCastConsumer);
            mAllShareCastManager.incrementUiCounter();
            // Reset on every resume because a retained instance can be attached to a new activity.
            mAllShareCastManager.setTargetActivity(mActivity);
        }

        if (mHitsTracker != null) {
            // Sends one tracker hit per resume.
            mHitsTracker.send("/TV");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCastManager != null) {
            mCastManager.removeVideoCastConsumer(mCastConsumer);
            mCastManager.decrementUiCounter();
        }

        if (mIsJellyBeanOrAbove && mAllShareCastManager != null) {
            mAllShareCastManager.removeAllShareVideoCastConsumer(mAllShareCastConsumer);
            mAllShareCastManager.decrementUiCounter();
        }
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
        // Runs after super.onDestroy, so the ad is destroyed and all references are dropped only
        // once the fragment is finished.
        cleanUp();
    }

    private void cleanUp() {
        // The ad is destroyed before its reference is dropped, so it is released and not just
        // forgotten.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = null;
        mDataLoaderButton = null;
        mContext = null;
        mHitsTracker = null;
        mAdViewLayout = null;
        mDataLoaderContainer = null;
        mLiveTelevisionFragment = null;
        mLoaderManager = null;
        mediaRouteMenuItem = null;
        mDataLoaderProgress = null;
        mActivity = null;
        mSharedPrefsGeneral = null;
        mDataLoaderStatus = null;
        mCastManager = null;
        mCastConsumer = null;
        mRootView = null;
        mDevice = null;
        mPagerAdapter = null;
        televisionFragmentOnDemandList = null;
        mBundle = null;
        viewPager = null;
    }

    /**
     * Initialize views
     */
    private void initViews() {

        // Read on each call because the value can change with the configuration; navigationHelper
        // uses it to position the overlay.
        mIsLargeScreen = getResources().getBoolean(R.bool.is_large_screen);

        // If inflation failed, every view field stays null; setError and showProgressBar check for
        // null before using them.
        if (mRootView != null) {

            mDataLoaderContainer = (LinearLayout) mRootView.findViewById(R.id.tvDataLoaderContainer);
            mDataLoaderStatus = (TextView) mRootView.findViewById(R.id.tvDataLoaderStatus);
            mDataLoaderProgress = (ProgressBar) mRootView.findViewById(R.id.tvDataLoaderProgress);
            mDataLoaderButton = (ImageButton) mRootView.findViewById(R.id.tvDataLoaderButton);
            // The retry button runs the whole status check again.
            mDataLoaderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getDeviceStatus();
                }
            });

            // get view pager to show content
            viewPager = (ViewPager) mRootView.findViewById(R.id.tv_pager);


            mAdViewLayout = (LinearLayout) mRootView.findViewById(R.id.radio_bottom_adMob);
        }
    }

    /**
     * Call loader to check current status of device i.e. whether active or blocked
     */
    private void getDeviceStatus() {
        // The panel stays in the loading state until the loader delivers a result or the offline
        // error replaces it.
        showProgressBar();
        // When offline, no loader is started and the internet error is shown at once.
        if (mDevice.isOnline()) {
            if (mLoaderManager != null) {
                Loader<JSONObject> statusLoader = mLoaderManager
                        .getLoader(STATUS_LOADER_ID);
                // initLoader on an existing loader would just redeliver its last result, so
                // restartLoader is used to get a fresh status from a new loader.
                if (statusLoader == null) {
                    mLoaderManager.initLoader(STATUS_LOADER_ID, null,
                            TelevisionFragment.this);
                } else {
                    mLoaderManager.restartLoader(STATUS_LOADER_ID, null,
                            TelevisionFragment.this);
                }
            }
        } else {
            setError(getResources().getString(R.string.string_error_internet));
        }
    }

    /**
     * This method is called only once when used for first time.
     * It shows helpful tip etc.
     */
    private void navigationHelper() {

        // Built from the activity, not the application context, because a dialog needs an activity
        // window.
        final Dialog overlayDialog = new Dialog(mActivity);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full screen, transparent background and match-parent size make the helper layout cover
        // the whole screen.
        overlayDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overlayDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        overlayDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        WindowManager.LayoutParams params = overlayDialog.getWindow()
                .getAttributes();

        // Set width, height and gravity
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Large screens anchor the overlay to the left edge; other screens anchor it at the top
        // centre.
        if (mIsLargeScreen) {
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }
        // Offsets of 10 and 20 dp are converted to pixels; at a density of 2.0 they become 20 and
        // 40 px.
        params.x = (int) Convert.dipToPixels(10, mActivity);
        params.y = (int) Convert.dipToPixels(20, mActivity);

        overlayDialog.getWindow().setAttributes(params);
        overlayDialog.setContentView(R.layout.nav_tv_helper);

        LinearLayout helperContainer = (LinearLayout) overlayDialog
                .findViewById(R.id.tvNavHelperContainer);
        // Tapping the helper dismisses it, and touches outside the dialog also cancel it.
        helperContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlayDialog.dismiss();
            }
        });

        overlayDialog.setCanceledOnTouchOutside(true);
        overlayDialog.show();

        // The flag is written with commit as soon as the overlay is shown, so it appears only
        // once, however it is closed.
        if (mSharedPrefsGeneral != null) {
            mSharedPrefsGeneral.edit().putBoolean(PROPERTY_NAV_HELPER, true)
                    .commit();
        }
    }

    /**
     * show application preference
     */
    private void openPreference() {
        Intent intent;

        // API 11 and above open TVHoneyComb; older versions open TVSettings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent = new Intent(mContext, TVHoneyComb.class);
        } else {
            intent = new Intent(mContext, TVSettings.class);
        }
        startActivity(intent);
    }

    /**
     * show error label
     *
     * @param message
     */
    private void setError(String message) {

        // Switches the panel to the error state: the container and retry button are shown, the
        // spinner and pager are hidden, and the message is set.
        if (mDataLoaderContainer != null && mDataLoaderContainer.getVisibility() == View.GONE) {
            mDataLoaderContainer.setVisibility(View.VISIBLE);
        }

        if (mDataLoaderButton != null && mDataLoaderButton.getVisibility() != View.VISIBLE) {
            mDataLoaderButton.setVisibility(View.VISIBLE);
        }

        if (mDataLoaderProgress != null && mDataLoaderProgress.getVisibility() == View.VISIBLE) {
            mDataLoaderProgress.setVisibility(View.GONE);
        }

        viewPager.setVisibility(View.GONE);

        mDataLoaderStatus.setText(message);
    }

    private void setupCastListener() {
        // Only the connection callbacks and first device detection do any work; onFailed ignores
        // all failures.
        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onFailed(int resourceId, int statusCode) {

            }

            @Override
            public void onConnectionSuspended(int cause) {
                DrareRaUtils.showToast(mContext, R.string.connection_temp_lost);
            }

            @Override
            public void onConnectivityRecovered() {
                DrareRaUtils.showToast(mContext, R.string.connection_recovered);
            }

            @Override
            public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
                // The flag is stored before the delayed check is posted, so this branch runs only
                // while the flag is unset.
                if (!TVSettings.isFtuShown(mContext)) {
                    // First time a cast device is seen: mark the first-time
                    // experience as shown and check the route button after a delay.
                    TVSettings.setFtuShown(mContext);
                    new Handler().postDelayed(new Runnable() {

                                                  @Override
                                                  public void run() {
                                                      if (mediaRouteMenuItem.isVisible()) {

                                                      }
                                                  }
                                              },
                            1000);
                }
            }
        };
    }

    /**
     * Show content on view pager
     */
    private void setViewPager() {

        // Hides the loading and error panel so the pager is the only content left.
        if (mDataLoaderContainer != null && mDataLoaderContainer.getVisibility() == View.VISIBLE) {
            mDataLoaderContainer.setVisibility(View.GONE);
        }

        if (viewPager != null) {
            // A new adapter is built on each call and uses the activity's fragment manager, so
            // pages are created again through getItem.
            mPagerAdapter = new TelevisionFragmentPagerAdapter(mActivity.getSupportFragmentManager());
            if (viewPager.getVisibility() != View.VISIBLE) viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(mPagerAdapter);
            // Always opens on the live page.
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Set volume of stream
     *
     * @param direction volume key code
     */
    private void setVolume(int direction) {
        // Volume keys do nothing without a cast manager; any exception from reading or setting the
        // volume is caught, and the volume stays as it was.
        if (mCastManager != null) {
            try {
                double volume = mCastManager.getVolume();
                switch (direction) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // Steps of 0.1 are clamped to the range 0.0 to 1.0: 0.95 up gives 1.05 and
                        // becomes 1.0, while 0.05 down gives -0.05 and becomes 0.0.
                        volume += 0.1;
                        if (volume > 1.0) {
                            volume = 1.0;
                        }
                        break;

                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        volume -= 0.1;
                        if (volume < 0.0) {
                            volume = 0.0;
                        }
                        break;
                }
                mCastManager.setVolume(volume);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Show navigation helper dialog if not shown
     */
    private void showNavHelper() {
        // show navigation helper if it's first time
        if (mSharedPrefsGeneral != null) {
            try {
                // If the key was stored with another type, getBoolean throws ClassCastException
                // and the helper is skipped.
                boolean hasHelp = mSharedPrefsGeneral.getBoolean(PROPERTY_NAV_HELPER, false);
                if (!hasHelp) {
                    navigationHelper();
                }
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Show progressbar to indicate device status is checking
     */
    private void showProgressBar() {
        // Loading state: the retry button is hidden, the spinner is shown and the status reads
        // "loading".
        if (mDataLoaderButton != null && mDataLoaderButton.getVisibility() == View.VISIBLE) {
            mDataLoaderButton.setVisibility(View.GONE);
        }

        if (mDataLoaderProgress != null && mDataLoaderProgress.getVisibility() != View.VISIBLE) {
            mDataLoaderProgress.setVisibility(View.VISIBLE);
        }

        if (mDataLoaderStatus != null) {
            mDataLoaderStatus.setText(getResources().getString(R.string.string_loading));
        }
    }

    /**
     * Scrolls to page 0 or 1 if needed, then resets the live page or reloads the on-demand list;
     * other values change nothing, and mPagerAdapter must already exist from an Active status.
     */
    public void reloadViewPager(int pager) {
        int position = viewPager.getCurrentItem();
        switch (pager) {
            case 0:
                if (position != pager) {
                    viewPager.setCurrentItem(pager, true);
                }
                // The live page is looked up in the adapter each time, because getItem may have
                // rebuilt it.
                mLiveTelevisionFragment = ((LiveTelevisionFragment) (mPagerAdapter.getFragment(pager)));
                if (mLiveTelevisionFragment != null) {
                    mLiveTelevisionFragment.reset();
                }
                break;
            case 1:
                if (position != pager) {
                    viewPager.setCurrentItem(pager, true);
                }
                // The adapter is used only when the field is null; otherwise the instance that
                // getItem last stored is reloaded.
                if (null == televisionFragmentOnDemandList) {
                    televisionFragmentOnDemandList = ((VODListFragment) (mPagerAdapter.getFragment(pager)));
                }
                televisionFragmentOnDemandList.reloadContent();
                break;
        }
    }
}
