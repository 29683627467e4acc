/*
 * Builds a home screen that shows weather, a swipeable forecast, nearby places, radio stations and
 * TV channels for the device's current location. On each resume it copies the location held by the
 * host activity, fills in a country from the network or SIM when none is known, and runs one
 * background loader that passes that location as JSON to HttpRequest.getPlacesInCountry. The
 * loader's reply is split into places, weather, radio and television objects, which setWeather,
 * populatePlaces, setPlaces, setRadioStations and setTVStations turn into views built in code. A
 * location broadcast on the application context triggers the same request without hiding the
 * current content, and the stop and destroy callbacks stop or destroy the loader, cancel the image
 * task and release references. Two one-time helpers are tracked by boolean flags in a private
 * preferences file.
 */
package com.drarera.net.mxl.appmenu.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.appmenu.places.Place;
import com.drarera.net.mxl.appmenu.places.PlaceDetailsActionBarActivity;
import com.drarera.net.mxl.appmenu.radio.RadioStation;
import com.drarera.net.mxl.appmenu.tv.Channel;
import com.drarera.net.mxl.cache.FileCache;
import com.drarera.net.mxl.cache.MemoryCache;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.navigation.ContentFragment;
import com.drarera.net.mxl.navigation.DrawerFragment;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.settings.GeneralSettings;
import com.drarera.net.mxl.settings.GeneralSettingsHoneyComb;
import com.drarera.net.mxl.utils.BitmapUtils;
import com.drarera.net.mxl.utils.Calculate;
import com.drarera.net.mxl.utils.Convert;
import com.drarera.net.mxl.utils.DrareRaAnimation;
import com.drarera.net.mxl.utils.TimeDateUtils;
import com.drarera.net.mxl.utils.Utils;
import com.drarera.net.mxl.utils.http.FetchBitmapTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callback: onCreateLoader builds the request and onLoadFinished spreads
 * the JSON reply into the fields below, then calls every render method. The instance is retained
 * across configuration changes, so the lists, caches, ad view and JSON data outlive any single
 * view hierarchy, while the view fields are replaced on each onCreateView.
 */
public class HomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {
    /**
     * Name of the private preferences file that holds the two helper flags; opened in onCreate
     * with MODE_PRIVATE and read by both helper methods.
     */
    private static final String PREFS_GENERAL_SETTINGS = "drarera_general_settings";
    /**
     * Broadcast action the location receiver reacts to; it is public, so code outside this class
     * can use it, and any other action reaching the receiver is ignored.
     */
    public static final String LOCATION_UPDATE = "com.drarera.net.mxl.action.LOCATION_UPDATE";
    /**
     * Preference key set to true as soon as the navigation overlay is shown, so
     * showDrareRaNavigator opens it only while the key is absent or false.
     */
    private static final String PROPERTY_NAV_HELPER = "navHelperHome";
    /**
     * Preference key set to true only when the user taps the forecast helper, not when it appears;
     * until then the helper is revealed again each time forecast pages are built.
     */
    private static final String PROPERTY_FORECAST_HELPER = "home_weather_forecast_helper";

    private LinearLayout mAdViewLayout;
    private LinearLayout mDataContainer;
    private LinearLayout mDataLoaderContainer;
    private RelativeLayout mWeatherMainContainer;
    private LinearLayout mPlacesContainer;
    private LinearLayout mRadioContainer;
    private LinearLayout mTVContainer;
    private ViewFlipper mWeatherForecastViewFlipper;
    private ProgressBar mDataLoaderProgress;
    private ProgressBar mDataLoaderMiniProgress;
    private ImageButton mDataLoaderButton;
    private ImageButton mDataLoaderMiniButton;
    private TextView mDataLoaderStatus;
    private TextView mLocationInfo;
    private TextView mAddressInfo;
    private TextView mWeatherCondition;
    private TextView mWeatherTemperature;
    private TextView mWeatherTemperatureUnit;
    private TextView mPlacesHeader;
    private TextView mRadioHeader;
    private TextView mTVHeader;

    /**
     * Host activity captured in onCreate and used as the Context for every view built in code;
     * cleanUp nulls it, which is why the receiver must be unregistered first.
     */
    private FragmentActivity mActivity;
    /**
     * Created once and registered on the application context, which outlives the activity, so
     * onDestroy has to unregister it or it would keep receiving location updates.
     */
    private BroadcastReceiver mLocationUpdateReceiver;
    private SharedPreferences mSharedPrefsGeneral;
    private MainActionBarActivity mParentActivity;
    /**
     * The activity's loader manager rather than the fragment's, so the loader with
     * PLACES_LOADER_ID belongs to the activity and is looked up by id on every fetch, stop and
     * destroy.
     */
    private LoaderManager mLoaderManager;
    private AdView mAdView;
    private View mRootView;
    private XLDevice mDevice;
    private HitsTracker mHitsTracker;
    /**
     * Loads forecast icons, place icons and station or channel logos into the ImageViews the
     * render methods create; each call passes a target size in pixels.
     */
    private ImageDownLoader mImageDownLoader;
    /**
     * The file cache and the memory cache are read only by setWeather for the weather background:
     * memory first, then the decoded file, and a network task only when both miss.
     */
    private FileCache mFileCache;
    private MemoryCache mMemoryCache;
    /**
     * Latest background image task, kept so the next weather update can cancel it; the task's own
     * onPostExecute clears this field only while it is still the current task.
     */
    private FetchBitmapTask mBitmapDecoderTask;

    /**
     * Places in the shuffled order setPlaces displayed them, at most ten; sent to the details
     * screen as popular_places, where the clicked row's container index points into it.
     */
    private ArrayList<Place> mPopular;
    /**
     * Every prominent and then obscure place from the last reply, in reply order, filled by
     * populatePlaces and sent to the details screen as places.
     */
    private ArrayList<Place> mPlaces;
    /**
     * Stations and, below, channels are kept in the shuffled order they were displayed, so a row's
     * index inside its container equals its index in these lists when passed on click.
     */
    private ArrayList<RadioStation> mRadioStations;
    private ArrayList<Channel> mChannels;
    /**
     * One entry per forecast day from the last reply; cleared and refilled in onLoadFinished
     * before setWeather renders the flipper pages from it.
     */
    private ArrayList<WeatherForecast> mWeatherForecast;

    /**
     * The single loader id used for every request, so only one places request is tracked at a time
     * and each later fetch restarts the same loader.
     */
    private static final int PLACES_LOADER_ID = 1000;
    /**
     * Set true on the loader's worker thread when a request starts and false in onLoadFinished;
     * onDestroy destroys the loader only while it is true.
     */
    private boolean isLoading = false;

    /**
     * Coordinates copied from the host activity; the initial 0 and 0 mean no fix, which is still
     * sent in the request and makes setPlaces leave out the distance panel.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;

    /**
     * Address parts copied from the host activity; country name and code may instead be derived
     * from the network or SIM, and become empty strings when neither gives a two-letter code.
     */
    private String mAddress;
    private String mCountryName;
    private String mCountryCode;
    private String mPostalCode;
    private String mLocality;

    /**
     * Request body built by getCurrentLocationData and read by the loader's worker thread, so it
     * must be assigned before initLoader or restartLoader runs.
     */
    private JSONObject mCurrentLocationInfoObject;
    /**
     * Sections of the last successful reply, all set together in onLoadFinished; each render
     * method treats a null section as nothing to show and hides that section's header.
     */
    private JSONObject mPlacesObjects;
    private JSONObject mWeatherObjects;
    /**
     * The weather reply's local entry; when present setWeather prefers it, labelled with its
     * locality, over the country-level weather.
     */
    private JSONObject mLocalWeatherObjects;
    private JSONObject mLocalRadioObjects;
    private JSONObject mTVInfoObjects;
    
    /**
     * Hands every touch on the forecast flipper to gestureDetector, which calls the fling listener
     * below; it returns false when no detector exists.
     */
    private View.OnTouchListener onViewFlipperTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector != null ? gestureDetector.onTouchEvent(event) : false;
        }
    };
    
    /**
     * Turns each fling into one page step. With sensitivity 0 any horizontal difference counts: a
     * leftward fling, where start x exceeds end x, shows the next page unless the last is showing,
     * and a rightward one shows the previous unless the first is showing. Example: with 3 pages
     * and index 2 displayed, 2 + 1 equals 3, so a leftward fling does nothing. Animations are set
     * before each step so the motion matches the swipe direction.
     */
    private GestureDetector.SimpleOnGestureListener viewFlipperGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float sensitvity = 0;
            if ((e1.getX() - e2.getX()) > sensitvity) {
                if(mWeatherForecastViewFlipper.getDisplayedChild() + 1 != mWeatherForecastViewFlipper.getChildCount()) {
                    mWeatherForecastViewFlipper.setInAnimation(DrareRaAnimation.inFromRightAnimation());
                    mWeatherForecastViewFlipper.setOutAnimation(DrareRaAnimation.outToLeftAnimation());
                    mWeatherForecastViewFlipper.showNext();
                }
            } else if ((e2.getX() - e1.getX()) > sensitvity) {
                if(mWeatherForecastViewFlipper.getDisplayedChild() != 0) {
                    mWeatherForecastViewFlipper.setInAnimation(DrareRaAnimation.inFromLeftAnimation());
                    mWeatherForecastViewFlipper.setOutAnimation(DrareRaAnimation.outToRightAnimation());
                    mWeatherForecastViewFlipper.showPrevious();
                }
            }
            // The fling is reported as consumed even when no page changed because the flipper was
            // already at an end.
            return true;
        }
    };
    
    /**
     * Detector consulted by the flipper touch listener; it reports flings to
     * viewFlipperGestureListener.
     */
    GestureDetector gestureDetector = new GestureDetector(mActivity, viewFlipperGestureListener);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only home_menu's items are shown
        // while this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.home_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the settings item is handled here; every other id goes to the superclass and its
        // result is returned unchanged.
        switch (item.getItemId()) {
            case R.id.menu_home_settings:
                openPreference();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate and the receiver registration below run once,
        // while onCreateView and onActivityCreated run again for every new view hierarchy.
        setHasOptionsMenu(true);
        setRetainInstance(true);
        mActivity = getActivity();
        // Created here instead of in the layout, so this one ad view is reused by each
        // onActivityCreated and moved into whichever container the current layout provides.
        mAdView = new AdView(mActivity);
        mDevice = new XLDevice(mActivity);
        mHitsTracker = new HitsTracker(mActivity);
        mPlaces = new ArrayList<>();
        mPopular = new ArrayList<>();
        mChannels = new ArrayList<>();
        mRadioStations = new ArrayList<>();
        mWeatherForecast = new ArrayList<>();
        mSharedPrefsGeneral = mActivity.getSharedPreferences(PREFS_GENERAL_SETTINGS, Context.MODE_PRIVATE);
        mLoaderManager = mActivity.getSupportLoaderManager();
        mImageDownLoader = new ImageDownLoader(mActivity);
        mFileCache = new FileCache(mActivity);
        mMemoryCache = new MemoryCache();

        // mParentActivity is set only when the host is MainActionBarActivity. Otherwise no
        // location is copied, and the mini button refetches directly instead of asking for
        // location services. The location receiver is registered right after this, on the
        // application context, and is paired with the unregister in onDestroy.
        if (mActivity != null) {
            if (mActivity instanceof MainActionBarActivity) {
                mParentActivity = (MainActionBarActivity) mActivity;
            }
        }

        // register broadcast receivers
        registerBroadcastReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // On InflateException the fragment returns no view and initViews is not run, so all
            // view fields keep their previous or null values.
            mRootView = inflater.inflate(R.layout.home, container, false);
            initViews();
        } catch (InflateException e) {
            mRootView = null;
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs for every new view: the retained ad view gets its banner size and unit once, is
        // moved into the current homeAdMob container, and then loads a fresh ad request.
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The retained ad view takes its size and unit only once.
            if (mAdView.getAdSize() == null) {
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Constant.HOME_AD_UNIT_ID);
            }

            if (mAdViewLayout != null) {
                // Detaching from the old parent is required because a view may belong to only one
                // parent; adding it again without this throws IllegalStateException.
                if (mAdView.getParent() != null) {
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                }
                mAdViewLayout.addView(mAdView);
            }

            mAdView.loadAd(adRequest);
        }

        // Opens the one-time navigation overlay after the ad is placed; it is skipped once
        // PROPERTY_NAV_HELPER is true.
        showDrareRaNavigator();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means returning to this screen always shows the full loading
        // state and then fresh data for the latest host location.
        getData();
        if (mHitsTracker != null) {
            mHitsTracker.send("/Home");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops a running request when the screen is no longer visible; the loader itself stays
        // registered so the next getData can restart it by id.
        if (mLoaderManager != null) {
            if (mLoaderManager.getLoader(PLACES_LOADER_ID) != null) {
                if (mLoaderManager.getLoader(PLACES_LOADER_ID).isStarted()) {
                    mLoaderManager.getLoader(PLACES_LOADER_ID).stopLoading();
                }
            }
        }

        /*
         * send analytics
         */
        GoogleAnalytics.getInstance(mActivity).reportActivityStop(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is destroyed only while a request is in flight; a finished loader is left
        // with the activity's loader manager.
        if (isLoading) {
            if (mLoaderManager != null) {
                mLoaderManager.destroyLoader(PLACES_LOADER_ID);
            }
        }

        // A pending background image task is cancelled before the references it touches are
        // released in cleanUp.
        if (mBitmapDecoderTask != null) {
            mBitmapDecoderTask.cancel(false);
        }
        //unregister broadcast receivers
        unregisterBroadcastReceivers();
        /*
         * clean up
         */
        cleanUp();
    }

    /**
     * clean up
     */
    private void cleanUp() {
        // Destroys the ad view and then drops references to views, lists, JSON data and the
        // activity, so the retained instance holds none of them after onDestroy; it runs last
        // because unregisterBroadcastReceivers still needs mActivity.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = null;
        mPlaces = null;
        mPopular = null;
        mRadioStations = null;
        mChannels = null;
        mLocationUpdateReceiver = null;
        mDataLoaderButton = null;
        mDataLoaderMiniButton = null;
        mActivity = null;
        mHitsTracker = null;
        mImageDownLoader = null;
        mCurrentLocationInfoObject = null;
        mPlacesObjects = null;
        mWeatherObjects = null;
        mLocalRadioObjects = null;
        mTVInfoObjects = null;
        mLocalWeatherObjects = null;
        mAdViewLayout = null;
        mDataContainer = null;
        mDataLoaderContainer = null;
        mPlacesContainer = null;
        mRadioContainer = null;
        mTVContainer = null;
        mLoaderManager = null;
        mParentActivity = null;
        mDataLoaderMiniProgress = null;
        mDataLoaderProgress = null;
        mSharedPrefsGeneral = null;
        mAddress = null;
        mCountryName = null;
        mCountryCode = null;
        mLocality = null;
        mPostalCode = null;
        mAddressInfo = null;
        mDataLoaderStatus = null;
        mLocationInfo = null;
        mPlacesHeader = null;
        mRadioHeader = null;
        mTVHeader = null;
        mWeatherCondition = null;
        mWeatherTemperature = null;
        mWeatherTemperatureUnit = null;
        mRootView = null;
        mDevice = null;
        mBitmapDecoderTask = null;
        mWeatherMainContainer = null;
    }

    private void load() {
        // Every change here depends on the loader container existing. The data container becomes
        // INVISIBLE, keeping its layout space, while the loader shows its spinner and the fetching
        // text and hides the retry button.
        if (mDataLoaderContainer != null) {
            if (mDataContainer != null) {
                if (mDataContainer.getVisibility() == View.VISIBLE) {
                    mDataContainer.setVisibility(View.INVISIBLE);
                }
            }

            if (mDataLoaderContainer.getVisibility() != View.VISIBLE) {
                mDataLoaderContainer.setVisibility(View.VISIBLE);
            }

            if (mDataLoaderProgress != null) {
                if (mDataLoaderProgress.getVisibility() != View.VISIBLE) {
                    mDataLoaderProgress.setVisibility(View.VISIBLE);
                }
            }

            if (mDataLoaderButton != null) {
                if (mDataLoaderButton.getVisibility() == View.VISIBLE) {
                    mDataLoaderButton.setVisibility(View.GONE);
                }
            }

            if (mDataLoaderStatus != null) {
                if (mDataLoaderStatus.getVisibility() != View.VISIBLE) {
                    mDataLoaderStatus.setVisibility(View.VISIBLE);
                }
                mDataLoaderStatus.setText(R.string.string_fetching);
            }
        }
    }

    /*
     * get data
     */
    private void getData() {
        // The full refresh path: it puts the screen into the loading state, then copies the latest
        // location from the host activity before building the request; without a host activity the
        // previous values are sent again.
        load();

        if (mParentActivity != null) {
            mAddress = mParentActivity.mStreetAddress;
            mCountryName = mParentActivity.mCountryName;
            mCountryCode = mParentActivity.mCountryCode;
            mPostalCode = mParentActivity.mPostalCode;
            mLocality = mParentActivity.mLocality;
            mLatitude = mParentActivity.mLatitude;
            mLongitude = mParentActivity.mLongitude;
        }

        getCurrentLocationData();
    }

    /**
     * This overload only rebuilds and sends the request: it skips load() and the location copy, so
     * current content stays on screen while the mini spinner runs. The argument is never read,
     * which is why the receiver passes null.
     */
    private void getData(View v) {
        getCurrentLocationData();
    }

    /*
     * find places in a country
     */
    private void getCurrentLocationData() {
        // The country is derived only when both name and code are null. The network country comes
        // first, then the SIM country, and a value counts only with exactly two characters; the
        // display name comes from the first available Locale whose getCountry equals it. If
        // neither source gives two characters both become empty strings, which are no longer null,
        // so this derivation is not retried until the host activity supplies new values.
        if (mCountryName == null && mCountryCode == null) {
            if (mDevice != null) {
                Locale[] locales = Locale.getAvailableLocales();
                /* When network is available */
                mCountryCode = mDevice.getNetworkCountryIso();
                if (mCountryCode != null && mCountryCode.length() == 2) {
                    for (Locale locale : locales) {
                        // A two-letter code with no matching Locale leaves mCountryName null while
                        // mCountryCode keeps the code, and the request is sent that way.
                        if (locale.getCountry().equals(mCountryCode)) {
                            mCountryName = locale.getDisplayCountry();
                            break;
                        }
                    }
                } else {
                    /* When no network present, but sim card is present */
                    mCountryCode = mDevice.getSimCountryIso();
                    if (mCountryCode != null && mCountryCode.length() == 2) {
                        for (Locale locale : locales) {
                            if (locale.getCountry().equals(mCountryCode)) {
                                mCountryName = locale.getDisplayCountry();
                                break;
                            }
                        }
                    } else {
                        mCountryName = "";
                        mCountryCode = "";
                    }
                }
            }
        }

        // create location object, string values are escaped
        String locationJSONString = "{"
                + "\"locality\":" + JSONObject.quote(String.valueOf(mLocality)) + ","
                + "\"postalCode\":" + JSONObject.quote(String.valueOf(mPostalCode)) + ","
                + "\"countryName\":" + JSONObject.quote(String.valueOf(mCountryName)) + ","
                + "\"countryCode\":" + JSONObject.quote(String.valueOf(mCountryCode)) + ","
                + "\"latitude\":\"" + mLatitude + "\","
                + "\"longitude\":\"" + mLongitude + "\""
                + "}";

        // If the built string fails to parse, the JSONException is swallowed and neither a request
        // nor an error is started, so the loading state from load() stays on screen.
        try {
            // String.valueOf turns a null field into the text null before quoting, and the
            // coordinates are written as quoted strings. Example: a null locality and latitude 0
            // give "locality":"null" and "latitude":"0.0" in the object parsed here.
            mCurrentLocationInfoObject = new JSONObject(locationJSONString);

            // When offline nothing is started, so the no-internet error is shown instead.
            if (mDevice.isOnline()) {
                // The first request creates the loader with initLoader; later ones use
                // restartLoader, which calls onCreateLoader again, so a new request runs with the
                // current location object instead of reusing the old result.
                if (mLoaderManager != null) {
                    if (mLoaderManager.getLoader(PLACES_LOADER_ID) == null) {
                        mLoaderManager.initLoader(PLACES_LOADER_ID, null, this);
                    } else {
                        mLoaderManager.restartLoader(PLACES_LOADER_ID, null, this);
                    }
                }
            } else {
                setDataError(mActivity.getString(R.string.string_error_internet));
            }

        } catch (JSONException e) { }
    }

    /**
     * init views
     */
    private void initViews() {
        // Looks up every view in the freshly inflated layout; since the instance is retained,
        // these references are replaced each time onCreateView runs.
        if (mRootView != null) {
            mAdViewLayout = (LinearLayout) mRootView.findViewById(R.id.homeAdMob);
            mDataContainer = (LinearLayout) mRootView.findViewById(R.id.homeDataContainer);
            mDataLoaderContainer = (LinearLayout) mRootView.findViewById(R.id.loaderContainer);
            mDataLoaderStatus = (TextView) mRootView.findViewById(R.id.loaderStatus);
            mDataLoaderProgress = (ProgressBar) mRootView.findViewById(R.id.loaderProgress);
            mDataLoaderButton = (ImageButton) mRootView.findViewById(R.id.loaderButton);
            mDataLoaderMiniProgress = (ProgressBar) mRootView.findViewById(R.id.homeDataLoaderMiniProgress);
            mDataLoaderMiniButton = (ImageButton) mRootView.findViewById(R.id.homeDataLoaderMiniButton);
            mWeatherForecastViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.weatherForecastViewFlipper);
            // The flipper receives the touch listener that feeds swipes into the gesture detector.
            mWeatherForecastViewFlipper.setOnTouchListener(onViewFlipperTouchListener);
            mWeatherMainContainer = (RelativeLayout)mRootView.findViewById(R.id.weatherMainContainer);

            try {
                // Both spinners are tinted with one fixed color; any exception here is ignored and
                // the spinners keep their default look.
                mDataLoaderProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#01729f"), PorterDuff.Mode.SRC_IN);
                mDataLoaderMiniProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#01729f"), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) { }

            // The mini button refreshes in place: it swaps itself for the mini spinner, then
            // either asks the host activity to enable location services or, with no host activity,
            // sends the request again without the full loading state.
            mDataLoaderMiniButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMiniProgress();
                    if (mParentActivity != null) {
                        mParentActivity.appealRequestToEnableLocationServices();
                    } else {
                        getData(v);
                    }
                }
            });

            // The large retry button, made visible by setDataError, runs the full getData path,
            // including the loading state and the location copy.
            mDataLoaderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData();
                }
            });

            mAddressInfo = (TextView) mRootView.findViewById(R.id.homeAddressInfo);
            mLocationInfo = (TextView) mRootView.findViewById(R.id.homeLocationInfo);
            mWeatherCondition = (TextView) mRootView.findViewById(R.id.homeWeatherCondition);
            mWeatherTemperature = (TextView) mRootView.findViewById(R.id.homeWeatherTemperature);
            mWeatherTemperatureUnit = (TextView) mRootView.findViewById(R.id.homeWeatherTemperatureUnit);
            // Selecting the address view is what lets a TextView with marquee ellipsizing scroll
            // its text; it has no visible effect otherwise.
            mAddressInfo.setSelected(true);

            mPlacesHeader = (TextView) mRootView.findViewById(R.id.homePlacesheader);
            mPlacesContainer = (LinearLayout) mRootView.findViewById(R.id.homePlacesContainer);
            mRadioHeader = (TextView) mRootView.findViewById(R.id.homeRadioheader);
            mRadioContainer = (LinearLayout) mRootView.findViewById(R.id.homeRadioContainer);
            mTVHeader = (TextView) mRootView.findViewById(R.id.homeTVheader);
            mTVContainer = (LinearLayout) mRootView.findViewById(R.id.homeTVContainer);
        }
    }

    /**
     * navigation helper
     */
    private void navigationHelper() {
        //create a dialog
        final Dialog overlayDialog = new Dialog(mActivity);
        // Builds a borderless full-screen dialog with a transparent window, so the home_nav_help
        // layout appears over the home screen rather than in a framed box.
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set its flags
        overlayDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        overlayDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        //size and position it
        WindowManager.LayoutParams lp = overlayDialog.getWindow().getAttributes();
        // The window's attributes are taken now and applied again after show(); the offsets place
        // the dialog 10dp right and 20dp down from the top-left corner, converted to pixels.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = (int) Convert.dipToPixels(10, mActivity);
        lp.y = (int) Convert.dipToPixels(20, mActivity);

        //inflate view into the dialog
        overlayDialog.setContentView(R.layout.home_nav_help);
        // Tapping the helper container, or touching outside the dialog, dismisses it.
        LinearLayout lL = (LinearLayout) overlayDialog.findViewById(R.id.homeNavHelperContainer);

        //click to dismiss
        lL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayDialog.dismiss();
            }
        });

        //and show
        overlayDialog.setCanceledOnTouchOutside(true);
        overlayDialog.show();
        overlayDialog.getWindow().setAttributes(lp);

        //let's make this an one time thing.
        if (mSharedPrefsGeneral != null) {
            // The flag is written when the overlay is shown, not when it is dismissed, so the
            // overlay appears only once even if the user leaves without tapping it.
            mSharedPrefsGeneral.edit().putBoolean(PROPERTY_NAV_HELPER, true).apply();
        }
    }

    private void openPreference() {
        Intent i;
        // Honeycomb and later open GeneralSettingsHoneyComb; older releases open GeneralSettings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            i = new Intent(mActivity, GeneralSettingsHoneyComb.class);
        } else {
            i = new Intent(mActivity, GeneralSettings.class);
        }

        startActivity(i);
    }

    //populate places
    private void populatePlaces() {
        // Rebuilds mPlaces from the reply: prominent entries first, then obscure ones. Each key
        // may hold a single object or an array, so optJSONObject is tried before optJSONArray.
        // Example: a prominent object and a two-element obscure array give three places. Any
        // exception ends the rebuild at that point, keeping the places added so far.
        JSONObject placesObject,popularObject,obscureObject;
        placesObject = mPlacesObjects;

        try {
            if (placesObject != null) {

                // Clearing first keeps a refresh from appending to the previous reply's places.
                if (mPlaces != null) {
                    if (mPlaces.size() > 0) {
                        mPlaces.clear();
                    }
                }

                popularObject = mPlacesObjects.optJSONObject("prominent");
                if (popularObject != null) {
                    mPlaces.add(new Place(popularObject));
                } else {
                    JSONArray popularObjectsArray = mPlacesObjects.optJSONArray("prominent");
                    if (popularObjectsArray != null) {
                        for (int i = 0; i < popularObjectsArray.length(); i++) {
                            mPlaces.add(new Place(popularObjectsArray.getJSONObject(i)));
                        }
                    }
                }

                obscureObject = mPlacesObjects.optJSONObject("obscure");
                if (obscureObject != null) {
                    mPlaces.add(new Place(obscureObject));
                } else {
                    JSONArray obscureObjectsArray = mPlacesObjects.optJSONArray("obscure");
                    if (obscureObjectsArray != null) {
                        for (int i = 0; i < obscureObjectsArray.length(); i++) {
                            mPlaces.add(new Place(obscureObjectsArray.getJSONObject(i)));
                        }
                    }
                }
            }

        } catch (Exception e) { }
    }

    /**
     * register broadcast receivers
     */
    private void registerBroadcastReceivers() {

        // The receiver object is created once and reused; on LOCATION_UPDATE it copies the host's
        // new location, shows the mini spinner and calls getData(null), which leaves the current
        // content visible during the refresh.
        if (mLocationUpdateReceiver == null) {
            // location update broadcast receiver
            mLocationUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (LOCATION_UPDATE.equals(action)) {
                            if (mParentActivity != null) {
                                mAddress = mParentActivity.mStreetAddress;
                                mCountryName = mParentActivity.mCountryName;
                                mCountryCode = mParentActivity.mCountryCode;
                                mPostalCode = mParentActivity.mPostalCode;
                                mLocality = mParentActivity.mLocality;
                                mLatitude = mParentActivity.mLatitude;
                                mLongitude = mParentActivity.mLongitude;
                            }

                            startMiniProgress();
                            getData(null);
                        }
                    }
                }
            };
        }

        // Registered on the application context, so it must be unregistered on that context.
        // onDestroy does this before cleanUp clears mActivity.
        mActivity.getApplicationContext().registerReceiver(mLocationUpdateReceiver, new IntentFilter(LOCATION_UPDATE));
    }

    /**
     * set data error
     * @param errorMessage error message
     */
    private void setDataError(String errorMessage) {
        // Puts the screen into the error state, the reverse of load(): spinner gone, retry button
        // and message visible, and the data container GONE rather than INVISIBLE so it takes no
        // space. Like load(), it changes nothing when the loader container is missing.
        if (mDataLoaderContainer != null) {
            if (mDataLoaderContainer.getVisibility() != View.VISIBLE) {
                mDataLoaderContainer.setVisibility(View.VISIBLE);
            }
            if (mDataLoaderProgress != null) {
                if (mDataLoaderProgress.getVisibility() == View.VISIBLE) {
                    mDataLoaderProgress.setVisibility(View.GONE);
                }
            }

            if (mDataLoaderButton != null) {
                if (mDataLoaderButton.getVisibility() != View.VISIBLE) {
                    mDataLoaderButton.setVisibility(View.VISIBLE);
                }
            }

            if (mDataLoaderStatus != null) {
                if (mDataLoaderStatus.getVisibility() != View.VISIBLE) {
                    mDataLoaderStatus.setVisibility(View.VISIBLE);
                }
                mDataLoaderStatus.setText(errorMessage);
            }

            if (mDataContainer != null) {
                if (mDataContainer.getVisibility() != View.GONE) {
                    mDataContainer.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * set weather
     */
    private void setWeather() {
        // Chooses one weather source: the local weather when present, labelled with its locality,
        // otherwise the country-level weather, labelled with its country. With neither, the labels
        // are set to null text, the address shows the street address alone and the unit shows C.
        String address;
        String street;
        String postalCode;
        String location = null;
        String temperature = null;
        String condition = null;
        // The unit defaults to C and becomes F only when the chosen source's unit equals f,
        // ignoring case.
        String unit = "C";
        String weatherBackgroundImage = null;

        address = mAddress;
        postalCode = mPostalCode;
        // The address line is the street address alone unless both it and the postal code are
        // non-empty. Example: address A with postal code B gives A, B, while an empty postal code
        // gives just A.
        street = address;

        if (mLocalWeatherObjects != null) {
            Weather w = new Weather(mLocalWeatherObjects);

            location = w.getLocality();
            condition = w.getCondition();
            temperature = w.getTemperature();
            weatherBackgroundImage = w.getBackgroundImage();

            if (w.getUnit().equalsIgnoreCase("f")) {
                unit = "F";
            }

            if (address != null && postalCode != null) {
                if (!address.isEmpty() && !postalCode.isEmpty()) {
                    street = address + ", " + postalCode;
                }
            }

        } else {
            if (mWeatherObjects != null) {
                Weather w = new Weather(mWeatherObjects);
                location = w.getCountry();
                condition = w.getCondition();
                temperature = w.getTemperature();
                weatherBackgroundImage = w.getBackgroundImage();

                if (w.getUnit().equalsIgnoreCase("f")) {
                    unit = "F";
                }

                if (address != null && postalCode != null) {
                    if (!address.isEmpty() && !postalCode.isEmpty()) {
                        street = address + ", " + postalCode;
                    }
                }
            }
        }

        if (mLocationInfo != null) {
            mLocationInfo.setText(location);
        }

        if (mAddressInfo != null) {
            mAddressInfo.setText(street);
        }

        if (mWeatherCondition != null) {
            mWeatherCondition.setText(condition);
        }

        if (mWeatherTemperature != null) {
            // A degree sign is added only to a real value: 21 shows as 21°, while null clears the
            // text.
            mWeatherTemperature.setText(temperature != null ? temperature + "°" : null);
        }

        if (mWeatherTemperatureUnit != null) {
            mWeatherTemperatureUnit.setText(unit);
        }

        //set weather forecast
        setWeatherForecast();

        //cancel any current background tasks
        if (mBitmapDecoderTask != null) {
            // The previous background task is cancelled before a new lookup, so mBitmapDecoderTask
            // tracks at most one task at a time.
            mBitmapDecoderTask.cancel(false);
        }

        //update background
        if (weatherBackgroundImage != null && !weatherBackgroundImage.isEmpty()) {

            // The lookup runs only for a non-empty image name; a null or empty name leaves
            // whatever background is already set.
            Bitmap bitmap;
            //attempt to retrieve bitmap from memory cache
            bitmap = mMemoryCache.get(weatherBackgroundImage);
            //did we find bitmap in memory cache?
            if (bitmap != null) {
                //yes we did
                updateWeatherBackground(bitmap);
            } else {
                //attempt to retrieve cached bitmap
                File f = mFileCache.getFile(weatherBackgroundImage);

                //now decode stream
                int nowAlbumArtSize = getResources().getDimensionPixelSize(R.dimen.now_album_art_image_size);
                // The cached file is decoded at the now_album_art_image_size dimension in pixels;
                // a null result falls through to the background task, which receives the same
                // file.
                bitmap = BitmapUtils.decodeStream(f, nowAlbumArtSize);
                if (bitmap != null) {
                    //we found a bitmap
                    updateWeatherBackground(bitmap);
                } else {
                    //locate and load bitmap in background
                    Uri imgUri = Uri.parse(weatherBackgroundImage);
                    // The task gets the same square target size plus the image URI and the cache
                    // file; when it finishes it sets the background and clears the field only if
                    // no newer task has replaced it.
                    mBitmapDecoderTask = new FetchBitmapTask(nowAlbumArtSize, nowAlbumArtSize) {
                        @Override
                        protected void onPostExecute(Bitmap result) {
                            super.onPostExecute(result);
                            updateWeatherBackground(result);
                            //make decoder task null to facilitate garbage collection
                            if (this == mBitmapDecoderTask) {
                                mBitmapDecoderTask = null;
                            }
                        }
                    };

                    mBitmapDecoderTask.execute(imgUri, f);
                }
            }
        }
    }

    /**
     * set weather forecast
     */
    private void setWeatherForecast() {
        // Pages are rebuilt only when at least one forecast exists; a null or empty list leaves
        // the flipper and its pages as they were. Old pages are removed first so a refresh does
        // not append duplicates, then one page per forecast is added in list order, the flipper is
        // shown and the helper may appear.
        if (mWeatherForecast != null) {
            if (mWeatherForecast.size() > 0) {

                if (mWeatherForecastViewFlipper.getChildCount() > 0) {
                    mWeatherForecastViewFlipper.removeAllViews();
                }

                for (int i = 0; i < mWeatherForecast.size(); i++) {
                    WeatherForecast w = mWeatherForecast.get(i);
                    setFlipperContent(w);
                }

                if (mWeatherForecastViewFlipper != null) {
                    if (mWeatherForecastViewFlipper.getVisibility() != View.VISIBLE) {
                        mWeatherForecastViewFlipper.setVisibility(View.VISIBLE);
                    }
                }
                
                showWeatherForecastHelper();
            }
        }
    }

    /**
     * set flipper content
     * @param f forecast
     */
    private void setFlipperContent(WeatherForecast f) {
        //content holder layout layout params
        ViewGroup.LayoutParams contentHolderParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //holds flipper content
        RelativeLayout contentHolder = new RelativeLayout(mActivity);
        // Each page is a RelativeLayout with a 110dp icon on the left and four text lines stacked
        // to its right, each placed BELOW the previous by id. The ids repeat on every page, which
        // works because RelativeLayout resolves rules among one page's own children.
        contentHolder.setLayoutParams(contentHolderParams);
        contentHolder.setPadding(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(5, mActivity)), 0, 0);

        // Three branches pick the drawable and background calls the running release offers:
        // getDrawable with a theme from Lollipop, setBackground from Jelly Bean,
        // setBackgroundDrawable before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentHolder.setBackground(getResources().getDrawable(R.drawable.bg_border , null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentHolder.setBackground(getResources().getDrawable(R.drawable.bg_border));
        } else {
            contentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_border));
        }

        //weather icon
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) Convert.dipToPixels(110, mActivity), (int) Convert.dipToPixels(110, mActivity));

        //create an image view
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(imageParams);
        // The icon is tagged with the forecast's day and given a fixed id that the text lines use
        // in their RIGHT_OF rules.
        imageView.setTag(f.getDay());
        imageView.setId(R.id.flipperImageId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // day of the forecast
        RelativeLayout.LayoutParams dayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dayParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        dayParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), (0), ((int) Convert.dipToPixels(16, mActivity)), 0);
        //create a day holder view
        TextView dayView = new TextView(mActivity);
        dayView.setId(R.id.flipperDayId);
        dayView.setLayoutParams(dayParams);
        dayView.setTextColor(getResources().getColor(R.color.black));
        dayView.setTextSize(16);
        // The day line shows TimeDateUtils.toDay of the forecast date, while the smaller line
        // below shows the date string itself.
        dayView.setText(TimeDateUtils.toDay(f.getDate()));

        // date of the forecast
        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dateParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        dateParams.addRule(RelativeLayout.BELOW, dayView.getId());
        dateParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), (0), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(5, mActivity)));
        //create a date holder view
        TextView dateView = new TextView(mActivity);
        dateView.setId(R.id.flipperDateId);
        dateView.setLayoutParams(dateParams);
        dateView.setTextColor(getResources().getColor(R.color.black));
        dateView.setTextSize(10);
        dateView.setText(f.getDate());

        // condition of the forecast
        RelativeLayout.LayoutParams conditionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        conditionParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        conditionParams.addRule(RelativeLayout.BELOW, dateView.getId());
        conditionParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), (0), ((int) Convert.dipToPixels(16, mActivity)), 0);
        //create a condition holder view
        TextView conditionView = new TextView(mActivity);
        conditionView.setId(R.id.flipperConditionId);
        conditionView.setLayoutParams(conditionParams);
        conditionView.setTextColor(getResources().getColor(R.color.black));
        conditionView.setTextSize(10);
        conditionView.setText(f.getCondition());

        // temperature of the forecast
        RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        tempParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        tempParams.addRule(RelativeLayout.BELOW, conditionView.getId());
        tempParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), (0), ((int) Convert.dipToPixels(16, mActivity)), 0);
        //create a temp holder view
        TextView tempView = new TextView(mActivity);
        tempView.setId(R.id.flipperTempId);
        tempView.setLayoutParams(tempParams);
        tempView.setTextColor(getResources().getColor(R.color.black_opaque));
        tempView.setTextSize(10);
        // High and low are joined as high° / low°; for example 30 and 20 give 30° / 20°.
        tempView.setText(f.getHighTemperature()+ "° / " + f.getLowTemperature() + "°");
        
        //add all the above view to content holder
        contentHolder.addView(imageView);
        contentHolder.addView(dayView);
        contentHolder.addView(dateView);
        contentHolder.addView(conditionView);
        contentHolder.addView(tempView);
        
        //finally add content holder to flipper
        mWeatherForecastViewFlipper.addView(contentHolder);
        
        //image display
        mImageDownLoader.DisplayImage(f.getImageUrl(), imageView, Convert.dpToPixel(mActivity, 110));
    }

    /**
     * Renders the popular places section. A single prominent object gives one row; an array is
     * shuffled and at most ten rows are built, each place added to mPopular in display order so a
     * row's child index is its index there. A missing prominent key or a null places object hides
     * the header and empties the container. Each row shows icon, title, address and description,
     * plus a distance panel when a location is known.
     */
    private void setPlaces() {
        if (mPlacesObjects != null) {
            JSONObject obj, popularObject;

            if (mPlacesContainer != null) {
                // Old rows are removed first so each reply replaces the section instead of
                // extending it.
                mPlacesContainer.removeAllViews();
            }

            if (mPopular != null) {
                if (mPopular.size() > 0) {
                    mPopular.clear();
                }
            }

            popularObject = mPlacesObjects.optJSONObject("prominent");
            if (popularObject != null) {
                obj = popularObject;
                Place place = new Place(obj);
                mPopular.add(place);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, ((int) Convert.dipToPixels(16, mActivity)));

                RelativeLayout view = new RelativeLayout(mActivity);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                } else {
                    view.setBackgroundResource(R.drawable.selector_bg_white);
                }

                view.setLayoutParams(lp);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = new Intent(mActivity, PlaceDetailsActionBarActivity.class);
                            // The clicked row's index in the container is sent as position
                            // together with both place lists; any exception while building or
                            // starting the intent is ignored and nothing opens.
                            i.putExtra("position", mPlacesContainer.indexOfChild(v));
                            i.putParcelableArrayListExtra("places", mPlaces);
                            i.putParcelableArrayListExtra("popular_places", mPopular);
                            startActivity(i);
                        } catch (Exception e) { }
                    }
                });
                view.setPadding(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)));

                // set up layout
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(19, mActivity)));
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconParams.setMargins(0, 0, 0, 0);

                // add icon view to layout
                ImageView iconView = new ImageView(mActivity);
                iconView.setId(R.id.iconId);
                iconView.setLayoutParams(iconParams);
                iconView.setScaleType(ImageView.ScaleType.FIT_START);

                // set up title
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);

                titleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                // add title to layout
                TextView title = new TextView(mActivity);
                title.setId(R.id.titleId);
                title.setLayoutParams(titleParams);
                title.setText(place.getName());
                title.setTextColor(getResources().getColor(R.color.black));
                title.setTextSize(16);

                // set up subtitle
                RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                subTitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                subTitleParams.addRule(RelativeLayout.BELOW, title.getId());
                subTitleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), 0, 0, 0);

                // add subtitle to layout
                TextView subTitle = new TextView(mActivity);
                subTitle.setId(R.id.subTitleId);
                subTitle.setLayoutParams(subTitleParams);
                subTitle.setText(place.getAddress());
                subTitle.setTextColor(getResources().getColor(R.color.black_opaque));
                subTitle.setTextSize(14);

                // set up description
                RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(160, mActivity)), ((int) Convert.dipToPixels(60, mActivity)));
                descParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                descParams.addRule(RelativeLayout.BELOW, R.id.subTitleId);
                descParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), 0, 0, 0);

                // add description to layout
                TextView desc = new TextView(mActivity);
                desc.setLayoutParams(descParams);
                desc.setText(place.getDescription());
                desc.setTextColor(getResources().getColor(R.color.black_opaque));
                desc.setTextSize(12);
                desc.setHorizontalFadingEdgeEnabled(true);
                desc.setEllipsize(TextUtils.TruncateAt.END);

                // info display panel
                RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(80, mActivity)), RelativeLayout.LayoutParams.WRAP_CONTENT);
                infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, view.getId());

                RelativeLayout infoPanel = new RelativeLayout(mActivity);
                infoPanel.setLayoutParams(infoParams);
                infoPanel.setPadding(((int) Convert.dipToPixels(10, mActivity)), ((int) Convert.dipToPixels(5, mActivity)), ((int) Convert.dipToPixels(10, mActivity)), ((int) Convert.dipToPixels(5, mActivity)));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                    infoPanel.setBackground(getResources().getDrawable(R.drawable.bg_border, null));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                    infoPanel.setBackground(getResources().getDrawable(R.drawable.bg_border));
                } else {
                    view.setBackgroundResource(R.drawable.selector_bg_white);
                    infoPanel.setBackgroundResource(R.drawable.bg_border);
                }

                LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(((int) Convert.dipToPixels(12, mActivity)), ((int) Convert.dipToPixels(12, mActivity)));
                // The 20 right margin here and the 10 bottom margins of the info rows are raw
                // pixels, not converted from dp like the other sizes.
                lpImage.setMargins(0, 0, 20, 0);

                RelativeLayout.LayoutParams infoDistanceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                infoDistanceParams.setMargins(0, 0, 0, 10);

                LinearLayout infoDistanceView = new LinearLayout(mActivity);
                infoDistanceView.setId(R.id.infoDistanceId);
                infoDistanceView.setLayoutParams(infoDistanceParams);
                infoDistanceView.setOrientation(LinearLayout.HORIZONTAL);

                // The unit starts as km and is replaced by Constant.getDistanceUnit for the device
                // locale's country only when that country has two characters and a unit comes
                // back.
                String distanceUnit = "km";
                if (mDevice != null) {
                    if (mDevice.getLocaleISOCountry() != null && mDevice.getLocaleISOCountry().length() == 2) {
                        String unit = Constant.getDistanceUnit(mDevice.getLocaleISOCountry());
                        if (unit != null) {
                            distanceUnit = unit;
                        }
                    }
                }

                // Distance from the stored coordinates to the place, whose latitude and longitude
                // are parsed with Double.valueOf; the same value and unit feed the walk, bike and
                // car durations below.
                double dist = Calculate.distance(mLatitude, mLongitude, Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()), distanceUnit);

                ImageView infoDistanceImageView = new ImageView(mActivity);
                infoDistanceImageView.setLayoutParams(lpImage);
                infoDistanceImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                TextView infoDistanceTextView = new TextView(mActivity);
                // The distance text is the double as returned plus the unit; a distance of 2.5
                // with km reads 2.5 km.
                infoDistanceTextView.setText(String.valueOf(dist) + " " + distanceUnit);
                infoDistanceTextView.setTextColor(getResources().getColor(R.color.black));
                infoDistanceTextView.setTextSize(10);

                RelativeLayout.LayoutParams infoWalkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                infoWalkParams.addRule(RelativeLayout.BELOW, R.id.infoDistanceId);
                infoWalkParams.setMargins(0, 0, 0, 10);

                LinearLayout infoWalkView = new LinearLayout(mActivity);
                infoWalkView.setId(R.id.infoWalkId);
                infoWalkView.setLayoutParams(infoWalkParams);
                infoWalkView.setOrientation(LinearLayout.HORIZONTAL);

                ImageView infoWalkImageView = new ImageView(mActivity);
                infoWalkImageView.setLayoutParams(lpImage);
                infoWalkImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                TextView infoWalkTextView = new TextView(mActivity);
                infoWalkTextView.setText(String.valueOf(Calculate.distanceDuration(dist, "walk", distanceUnit)));
                infoWalkTextView.setTextColor(getResources().getColor(R.color.black_opaque));
                infoWalkTextView.setTextSize(10);

                RelativeLayout.LayoutParams infoBikeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                infoBikeParams.addRule(RelativeLayout.BELOW, R.id.infoWalkId);

                LinearLayout infoBikeView = new LinearLayout(mActivity);
                infoBikeView.setId(R.id.infoBikeId);
                infoBikeView.setLayoutParams(infoBikeParams);
                infoBikeView.setOrientation(LinearLayout.HORIZONTAL);

                ImageView infoBikeImageView = new ImageView(mActivity);
                infoBikeImageView.setLayoutParams(lpImage);
                infoBikeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                TextView infoBikeTextView = new TextView(mActivity);
                infoBikeTextView.setText(String.valueOf(Calculate.distanceDuration(dist, "bike", distanceUnit)));
                infoBikeTextView.setTextColor(getResources().getColor(R.color.black_opaque));
                infoBikeTextView.setTextSize(10);

                RelativeLayout.LayoutParams infoCarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                infoCarParams.addRule(RelativeLayout.BELOW, R.id.infoBikeId);
                infoCarParams.setMargins(0, 0, 0, 10);

                LinearLayout infoCarView = new LinearLayout(mActivity);
                infoCarView.setLayoutParams(infoCarParams);
                infoCarView.setOrientation(LinearLayout.HORIZONTAL);

                ImageView infoCarImageView = new ImageView(mActivity);
                infoCarImageView.setLayoutParams(lpImage);
                infoCarImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                TextView infoCarTextView = new TextView(mActivity);
                infoCarTextView.setText(String.valueOf(Calculate.distanceDuration(dist, "car", distanceUnit)));
                infoCarTextView.setTextColor(getResources().getColor(R.color.black_opaque));
                infoCarTextView.setTextSize(10);

                Drawable dDis, dWalk, dBike, dCar;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dDis = getResources().getDrawable(R.drawable.ic_distance, null);
                    dWalk = getResources().getDrawable(R.drawable.ic_directions_walk, null);
                    dBike = getResources().getDrawable(R.drawable.ic_directions_bike, null);
                    dCar = getResources().getDrawable(R.drawable.ic_directions_car, null);
                } else {
                    dDis = getResources().getDrawable(R.drawable.ic_distance);
                    dWalk = getResources().getDrawable(R.drawable.ic_directions_walk);
                    dBike = getResources().getDrawable(R.drawable.ic_directions_bike);
                    dCar = getResources().getDrawable(R.drawable.ic_directions_car);
                }

                infoDistanceImageView.setImageDrawable(dDis);
                infoWalkImageView.setImageDrawable(dWalk);
                infoBikeImageView.setImageDrawable(dBike);
                infoCarImageView.setImageDrawable(dCar);

                infoDistanceView.addView(infoDistanceImageView);
                infoDistanceView.addView(infoDistanceTextView);

                infoWalkView.addView(infoWalkImageView);
                infoWalkView.addView(infoWalkTextView);

                infoBikeView.addView(infoBikeImageView);
                infoBikeView.addView(infoBikeTextView);

                infoCarView.addView(infoCarImageView);
                infoCarView.addView(infoCarTextView);

                infoPanel.addView(infoDistanceView);
                infoPanel.addView(infoWalkView);
                infoPanel.addView(infoBikeView);
                infoPanel.addView(infoCarView);

                // The panel is attached only when both coordinates are nonzero, so with the
                // initial 0 and 0 no distance or travel times appear; a fix with either coordinate
                // exactly 0 also leaves it out.
                if (mLatitude != 0 && mLongitude != 0) {
                    view.addView(infoPanel);
                }

                view.addView(iconView);
                view.addView(title);
                view.addView(subTitle);
                view.addView(desc);

                mPlacesContainer.addView(view);

                // The icon is requested after the row is attached, at a 16dp target size converted
                // to pixels.
                mImageDownLoader.DisplayImage(place.getIconUrl(), iconView, Convert.dpToPixel(mActivity, 16));
                if (mPlacesHeader != null) {
                    if (mPlacesHeader.getVisibility() != View.VISIBLE) {
                        mPlacesHeader.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                JSONArray popularArray = mPlacesObjects.optJSONArray("prominent");
                if (popularArray != null) {
                    // cnt is increased before the check, so the loop stops right after the tenth
                    // row: 25 shuffled places give 10 rows and 10 entries in mPopular, while 4
                    // places give 4.
                    int cnt = 0;
                    try {
                        // Shuffling makes the rows and mPopular change order between refreshes,
                        // while mPlaces keeps reply order.
                        JSONArray sPopular = Utils.JSONShuffle(popularArray);
                        for (int i = 0; i < sPopular.length(); i++) {
                            cnt ++;

                            // getJSONObject throws for a non-object element; the catch below then
                            // ends the loop, keeping the rows already added.
                            obj = sPopular.getJSONObject(i);
                            Place place = new Place(obj);
                            mPopular.add(place);

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, 0, 0, ((int) Convert.dipToPixels(5, mActivity)));

                            RelativeLayout view = new RelativeLayout(mActivity);
                            view.setLayoutParams(lp);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent i = new Intent(mActivity, PlaceDetailsActionBarActivity.class);
                                        i.putExtra("position", mPlacesContainer.indexOfChild(v));
                                        i.putParcelableArrayListExtra("places", mPlaces);
                                        i.putParcelableArrayListExtra("popular_places", mPopular);
                                        startActivity(i);
                                    } catch (Exception e) { }
                                }
                            });
                            view.setPadding(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)));

                            // set up layout
                            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(19, mActivity)));
                            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            iconParams.setMargins(0, 0, 0, 0);

                            // add icon view to layout
                            ImageView iconView = new ImageView(mActivity);
                            iconView.setId(R.id.iconId);
                            iconView.setLayoutParams(iconParams);
                            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            // set up title
                            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(160, mActivity)), RelativeLayout.LayoutParams.WRAP_CONTENT);
                            titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                            titleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                            // add title to layout
                            TextView title = new TextView(mActivity);
                            title.setId(R.id.titleId);
                            title.setLayoutParams(titleParams);
                            title.setText(place.getName());
                            title.setTextColor(getResources().getColor(R.color.black));
                            title.setTextSize(16);
                            title.setMaxLines(1);
                            title.setEllipsize(TextUtils.TruncateAt.END);

                            // set up subtitle
                            RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(160, mActivity)), RelativeLayout.LayoutParams.WRAP_CONTENT);
                            subTitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                            subTitleParams.addRule(RelativeLayout.BELOW, title.getId());
                            subTitleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), 0, 0, 0);

                            // add subtitle to layout
                            TextView subTitle = new TextView(mActivity);
                            subTitle.setId(R.id.subTitleId);
                            subTitle.setLayoutParams(subTitleParams);
                            subTitle.setText(place.getAddress());
                            subTitle.setTextColor(getResources().getColor(R.color.black_opaque));
                            subTitle.setTextSize(14);
                            subTitle.setMaxLines(1);
                            subTitle.setEllipsize(TextUtils.TruncateAt.END);

                            // set up description
                            RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(160, mActivity)), ((int) Convert.dipToPixels(60, mActivity)));
                            descParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                            descParams.addRule(RelativeLayout.BELOW, R.id.subTitleId);
                            descParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), 0, 0, 0);

                            // add description to layout
                            TextView desc = new TextView(mActivity);
                            desc.setLayoutParams(descParams);
                            desc.setText(place.getDescription());
                            desc.setTextColor(getResources().getColor(R.color.black_opaque));
                            desc.setTextSize(12);
                            desc.setHorizontalFadingEdgeEnabled(true);
                            desc.setEllipsize(TextUtils.TruncateAt.END);

                            // info display panel
                            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(120, mActivity)), RelativeLayout.LayoutParams.WRAP_CONTENT);
                            infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, view.getId());

                            RelativeLayout infoPanel = new RelativeLayout(mActivity);
                            infoPanel.setLayoutParams(infoParams);
                            infoPanel.setPadding(((int) Convert.dipToPixels(10, mActivity)), ((int) Convert.dipToPixels(5, mActivity)), ((int) Convert.dipToPixels(10, mActivity)), ((int) Convert.dipToPixels(5, mActivity)));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                                infoPanel.setBackground(getResources().getDrawable(R.drawable.bg_border, null));
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                                infoPanel.setBackground(getResources().getDrawable(R.drawable.bg_border));
                            } else {
                                view.setBackgroundResource(R.drawable.selector_bg_white);
                                infoPanel.setBackgroundResource(R.drawable.bg_border);
                            }

                            LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(((int) Convert.dipToPixels(12, mActivity)), ((int) Convert.dipToPixels(12, mActivity)));
                            lpImage.setMargins(0, 0, 20, 0);

                            RelativeLayout.LayoutParams infoDistanceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            infoDistanceParams.setMargins(0, 0, 0, 10);

                            LinearLayout infoDistanceView = new LinearLayout(mActivity);
                            infoDistanceView.setId(R.id.infoDistanceId);
                            infoDistanceView.setLayoutParams(infoDistanceParams);
                            infoDistanceView.setOrientation(LinearLayout.HORIZONTAL);

                            String distanceUnit = "km";
                            if (mDevice != null) {
                                if (mDevice.getLocaleISOCountry() != null && mDevice.getLocaleISOCountry().length() == 2) {
                                    String unit = Constant.getDistanceUnit(mDevice.getLocaleISOCountry());
                                    if (unit != null) {
                                        distanceUnit = unit;
                                    }
                                }
                            }

                            double dist = Calculate.distance(mLatitude, mLongitude, Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()), distanceUnit);

                            ImageView infoDistanceImageView = new ImageView(mActivity);
                            infoDistanceImageView.setLayoutParams(lpImage);
                            infoDistanceImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            TextView infoDistanceTextView = new TextView(mActivity);
                            infoDistanceTextView.setText(String.valueOf(dist) + " " + distanceUnit);
                            infoDistanceTextView.setTextColor(getResources().getColor(R.color.black));
                            infoDistanceTextView.setTextSize(10);

                            RelativeLayout.LayoutParams infoWalkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            infoWalkParams.addRule(RelativeLayout.BELOW, R.id.infoDistanceId);
                            infoWalkParams.setMargins(0, 0, 0, 10);

                            LinearLayout infoWalkView = new LinearLayout(mActivity);
                            infoWalkView.setId(R.id.infoWalkId);
                            infoWalkView.setLayoutParams(infoWalkParams);
                            infoWalkView.setOrientation(LinearLayout.HORIZONTAL);

                            ImageView infoWalkImageView = new ImageView(mActivity);
                            infoWalkImageView.setLayoutParams(lpImage);
                            infoWalkImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            TextView infoWalkTextView = new TextView(mActivity);
                            infoWalkTextView.setText(String.valueOf(Calculate.distanceDuration(dist, "walk", distanceUnit)));
                            infoWalkTextView.setTextColor(getResources().getColor(R.color.black_opaque));
                            infoWalkTextView.setTextSize(10);

                            RelativeLayout.LayoutParams infoBikeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            infoBikeParams.addRule(RelativeLayout.BELOW, R.id.infoWalkId);

                            LinearLayout infoBikeView = new LinearLayout(mActivity);
                            infoBikeView.setId(R.id.infoBikeId);
                            infoBikeView.setLayoutParams(infoBikeParams);
                            infoBikeView.setOrientation(LinearLayout.HORIZONTAL);

                            ImageView infoBikeImageView = new ImageView(mActivity);
                            infoBikeImageView.setLayoutParams(lpImage);
                            infoBikeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            TextView infoBikeTextView = new TextView(mActivity);
                            infoBikeTextView.setText(String.valueOf(Calculate.distanceDuration(dist, "bike", distanceUnit)));
                            infoBikeTextView.setTextColor(getResources().getColor(R.color.black_opaque));
                            infoBikeTextView.setTextSize(10);

                            RelativeLayout.LayoutParams infoCarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            infoCarParams.addRule(RelativeLayout.BELOW, R.id.infoBikeId);
                            infoCarParams.setMargins(0, 0, 0, 10);

                            LinearLayout infoCarView = new LinearLayout(mActivity);
                            infoCarView.setLayoutParams(infoCarParams);
                            infoCarView.setOrientation(LinearLayout.HORIZONTAL);

                            ImageView infoCarImageView = new ImageView(mActivity);
                            infoCarImageView.setLayoutParams(lpImage);
                            infoCarImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            TextView infoCarTextView = new TextView(mActivity);
                            infoCarTextView.setText(String.valueOf(Calculate.distanceDuration(dist, "car", distanceUnit)));
                            infoCarTextView.setTextColor(getResources().getColor(R.color.black_opaque));
                            infoCarTextView.setTextSize(10);

                            Drawable dDis, dWalk, dBike, dCar;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                dDis = getResources().getDrawable(R.drawable.ic_distance, null);
                                dWalk = getResources().getDrawable(R.drawable.ic_directions_walk, null);
                                dBike = getResources().getDrawable(R.drawable.ic_directions_bike, null);
                                dCar = getResources().getDrawable(R.drawable.ic_directions_car, null);
                            } else {
                                dDis = getResources().getDrawable(R.drawable.ic_distance);
                                dWalk = getResources().getDrawable(R.drawable.ic_directions_walk);
                                dBike = getResources().getDrawable(R.drawable.ic_directions_bike);
                                dCar = getResources().getDrawable(R.drawable.ic_directions_car);
                            }

                            infoDistanceImageView.setImageDrawable(dDis);
                            infoWalkImageView.setImageDrawable(dWalk);
                            infoBikeImageView.setImageDrawable(dBike);
                            infoCarImageView.setImageDrawable(dCar);

                            infoDistanceView.addView(infoDistanceImageView);
                            infoDistanceView.addView(infoDistanceTextView);

                            infoWalkView.addView(infoWalkImageView);
                            infoWalkView.addView(infoWalkTextView);

                            infoBikeView.addView(infoBikeImageView);
                            infoBikeView.addView(infoBikeTextView);

                            infoCarView.addView(infoCarImageView);
                            infoCarView.addView(infoCarTextView);

                            infoPanel.addView(infoDistanceView);
                            infoPanel.addView(infoWalkView);
                            infoPanel.addView(infoBikeView);
                            infoPanel.addView(infoCarView);

                            if (mLatitude != 0 && mLongitude != 0) {
                                view.addView(infoPanel);
                            }

                            view.addView(iconView);
                            view.addView(title);
                            view.addView(subTitle);
                            view.addView(desc);

                            mPlacesContainer.addView(view);

                            mImageDownLoader.DisplayImage(place.getIconUrl(), iconView, Convert.dpToPixel(mActivity, 16));
                            if (mPlacesHeader != null) {
                                if (mPlacesHeader.getVisibility() != View.VISIBLE) {
                                    mPlacesHeader.setVisibility(View.VISIBLE);
                                }
                            }

                            //choose only 10 places
                            if (cnt >= 10) {
                                break;
                            }
                        }
                    } catch (JSONException e) {}
                } else {
                    // A prominent value that is neither an object nor an array counts as no
                    // places: the header hides and the container is emptied.
                    if (mPlacesHeader != null) {
                        if (mPlacesHeader.getVisibility() != View.INVISIBLE) {
                            mPlacesHeader.setVisibility(View.INVISIBLE);
                        }
                    }
                    mPlacesContainer.removeAllViews();
                }
            }

        } else {
            // With no places object at all, the section is emptied and its header hidden, keeping
            // its space.
            if (mPlacesHeader != null) {
                if (mPlacesHeader.getVisibility() != View.INVISIBLE) {
                    mPlacesHeader.setVisibility(View.INVISIBLE);
                }
            }
            mPlacesContainer.removeAllViews();
        }
    }

    /**
     * set radio stations
     */
    private void setRadioStations() {

        // Follows the setPlaces pattern for the station key, but tries the array first: a
        // non-empty array is shuffled and up to ten rows built, otherwise a single object gives
        // one row, otherwise the header hides. Each station is appended to mRadioStations in
        // display order, so a row's index in mRadioContainer matches its list index.
        if (mLocalRadioObjects != null) {
            JSONObject obj;

            if (mRadioContainer != null) {
                mRadioContainer.removeAllViews();
            }

            if (mRadioStations != null) {
                if (mRadioStations.size() > 0) {
                    mRadioStations.clear();
                }
            }

            JSONArray radioArray = mLocalRadioObjects.optJSONArray("station");
            // An empty array falls through to the single-object check, which finds no object and
            // hides the header.
            if (radioArray != null && radioArray.length() > 0) {
                int cnt = 0;
                try {
                    JSONArray sRadio = Utils.JSONShuffle(radioArray);
                    for (int i = 0; i < sRadio.length(); i++) {
                        cnt ++;
                        obj = sRadio.getJSONObject(i);
                        final RadioStation radioStation = new RadioStation(obj);

                        if (mRadioStations != null) {
                            mRadioStations.add(radioStation);
                        }
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, ((int) Convert.dipToPixels(16, mActivity)));
                        RelativeLayout view = new RelativeLayout(mActivity);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                        } else {
                            view.setBackgroundResource(R.drawable.selector_bg_white);
                        }

                        view.setLayoutParams(lp);
                        view.setPadding(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click needs a host activity with a drawer fragment: it asks
                                // that fragment's content for the fragment at index 4, gives it
                                // the station list and clicked index, then switches to it under
                                // the same index. Without the host or the drawer the click does
                                // nothing.
                                if (mParentActivity != null) {
                                    if (mParentActivity.mMenuListFragment != null) {
                                        DrawerFragment menuListFragment = mParentActivity.mMenuListFragment;
                                        ContentFragment content = menuListFragment.mContent;
                                        Fragment newContent = content.getFragment(4);

                                        if (newContent != null) {
                                            Bundle bundle = new Bundle();
                                            try {
                                                // An exception while filling the bundle is ignored,
                                                // and whatever was already put in it is still passed
                                                // to the fragment.
                                                bundle.putParcelableArrayList("stations", mRadioStations);
                                                bundle.putInt("position", mRadioContainer.indexOfChild(v));
                                            } catch (Exception e) {}

                                            newContent.setArguments(bundle);
                                            menuListFragment.switchFragment(4, newContent);
                                        }

                                    }
                                }
                            }
                        });

                        // set up logo layout
                        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(19, mActivity)));
                        logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        logoParams.setMargins(0, 0, 0, 0);

                        // add logo to layout
                        ImageView logoView = new ImageView(mActivity);
                        logoView.setId(R.id.iconId);
                        logoView.setLayoutParams(logoParams);
                        logoView.setScaleType(ImageView.ScaleType.FIT_START);

                        // set up title
                        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                        titleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                        // add title to layout
                        TextView title = new TextView(mActivity);
                        title.setId(R.id.titleId);
                        title.setLayoutParams(titleParams);
                        title.setText(radioStation.getName());
                        title.setTextColor(getResources().getColor(R.color.black));
                        title.setTextSize(16);

                        // set up subtitle
                        RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        subTitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                        subTitleParams.addRule(RelativeLayout.BELOW, title.getId());
                        subTitleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                        // add subtitle to layout
                        TextView subTitle = new TextView(mActivity);
                        subTitle.setLayoutParams(subTitleParams);
                        subTitle.setText(radioStation.getSlogan());
                        subTitle.setTextColor(getResources().getColor(R.color.black_opaque));
                        subTitle.setTextSize(14);

                        view.addView(logoView);

                        view.addView(title);
                        view.addView(subTitle);

                        mRadioContainer.addView(view);

                        // The logo is requested after the row is attached, at a 16dp target size
                        // converted to pixels.
                        mImageDownLoader.DisplayImage(radioStation.getLogoUrl(), logoView, Convert.dpToPixel(mActivity, 16));
                        if (mRadioHeader != null) {
                            if (mRadioHeader.getVisibility() != View.VISIBLE) {
                                mRadioHeader.setVisibility(View.VISIBLE);
                            }
                        }

                        //choose only 10
                        if (cnt >= 10) {
                            break;
                        }
                    }

                } catch (JSONException e) {}
            } else {
                JSONObject stationObj = mLocalRadioObjects.optJSONObject("station");
                if (stationObj != null) {
                    final RadioStation radioStation = new RadioStation(stationObj);
                    if (mRadioStations != null) {
                        mRadioStations.add(radioStation);
                    }

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 0, ((int) Convert.dipToPixels(16, mActivity)));

                    RelativeLayout view = new RelativeLayout(mActivity);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                    } else {
                        view.setBackgroundResource(R.drawable.selector_bg_white);
                    }

                    view.setLayoutParams(lp);
                    view.setPadding(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mParentActivity != null) {
                                if (mParentActivity.mMenuListFragment != null) {
                                    DrawerFragment menuListFragment = mParentActivity.mMenuListFragment;
                                    ContentFragment content = menuListFragment.mContent;
                                    Fragment newContent = content.getFragment(4);
                                    if (newContent != null) {
                                        Bundle radioBundle = new Bundle();
                                        try {
                                            radioBundle.putParcelableArrayList("stations", mRadioStations);
                                            radioBundle.putInt("position", mRadioContainer.indexOfChild(v));
                                        } catch (Exception e) {}

                                        newContent.setArguments(radioBundle);
                                        menuListFragment.switchFragment(4, newContent);
                                    }

                                }
                            }
                        }
                    });

                    // This single-station logo uses 32 by 37 raw pixels, not the 16 by 19 dp used
                    // for logos in the array path.
                    RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(32, 37);
                    logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    logoParams.setMargins(0, 0, 0, 0);

                    // add logo to layout
                    ImageView logoView = new ImageView(mActivity);
                    logoView.setId(R.id.iconId);
                    logoView.setLayoutParams(logoParams);
                    logoView.setScaleType(ImageView.ScaleType.FIT_START);

                    // set up title
                    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                    titleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                    // add title to layout
                    TextView title = new TextView(mActivity);
                    title.setId(R.id.titleId);
                    title.setLayoutParams(titleParams);
                    title.setText(radioStation.getName());
                    title.setTextColor(getResources().getColor(R.color.black));
                    title.setTextSize(16);

                    // set up subtitle
                    RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    subTitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                    subTitleParams.addRule(RelativeLayout.BELOW, title.getId());
                    subTitleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                    // add subtitle to layout
                    TextView subTitle = new TextView(mActivity);
                    subTitle.setLayoutParams(subTitleParams);
                    subTitle.setText(radioStation.getSlogan());
                    subTitle.setTextColor(getResources().getColor(R.color.black_opaque));
                    subTitle.setTextSize(14);

                    view.addView(logoView);

                    view.addView(title);
                    view.addView(subTitle);

                    mRadioContainer.addView(view);

                    mImageDownLoader.DisplayImage(radioStation.getLogoUrl(), logoView, Convert.dpToPixel(mActivity, 16));
                    if (mRadioHeader != null) {
                        if (mRadioHeader.getVisibility() != View.VISIBLE) {
                            mRadioHeader.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (mRadioHeader != null) {
                        if (mRadioHeader.getVisibility() != View.INVISIBLE) {
                            mRadioHeader.setVisibility(View.INVISIBLE);
                        }
                    }
                    mRadioContainer.removeAllViews();
                }
            }

        } else {
            // With no radio object, the header is hidden and any previous rows are removed.
            if (mRadioHeader != null) {
                if (mRadioHeader.getVisibility() != View.INVISIBLE) {
                    mRadioHeader.setVisibility(View.INVISIBLE);
                }
            }
            mRadioContainer.removeAllViews();
        }
    }

    /**
     * set TV stations
     */
    private void setTVStations() {

        // Mirrors setRadioStations for the channel key: rows are built from Channel objects into
        // mTVContainer and mChannels, shuffled and capped at ten, with a single-object fallback
        // and a hidden header when neither form is present.
        if (mTVInfoObjects != null) {
            JSONObject obj;

            if (mTVContainer != null) {
                mTVContainer.removeAllViews();
            }

            if (mChannels != null) {
                if (mChannels.size() > 0) {
                    mChannels.clear();
                }
            }

            JSONArray tvArray = mTVInfoObjects.optJSONArray("channel");
            if (tvArray != null && tvArray.length() > 0) {
                int cnt = 0;
                try {
                    JSONArray sTV = Utils.JSONShuffle(tvArray);
                    for (int i = 0; i < sTV.length(); i++) {
                        cnt ++;
                        obj = sTV.getJSONObject(i);
                        final Channel channel = new Channel(obj);
                        if (mChannels != null) {
                            mChannels.add(channel);
                        }

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, ((int) Convert.dipToPixels(16, mActivity)));

                        RelativeLayout view = new RelativeLayout(mActivity);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                        } else {
                            view.setBackgroundResource(R.drawable.selector_bg_white);
                        }
                        view.setLayoutParams(lp);
                        view.setPadding(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mParentActivity != null) {
                                    if (mParentActivity.mMenuListFragment != null) {
                                        DrawerFragment menuListFragment = mParentActivity.mMenuListFragment;
                                        ContentFragment content = menuListFragment.mContent;
                                        // Index 5 is used both to fetch and to switch to the
                                        // target fragment, which receives the channel list under
                                        // channels and the clicked row's container index under
                                        // position.
                                        Fragment newContent = content.getFragment(5);

                                        if (newContent != null) {
                                            Bundle bundle = new Bundle();
                                            try {
                                                bundle.putParcelableArrayList("channels", mChannels);
                                                bundle.putInt("position", mTVContainer.indexOfChild(v));
                                            } catch (Exception e) {}

                                            newContent.setArguments(bundle);
                                            menuListFragment.switchFragment(5, newContent);
                                        }

                                    }
                                }
                            }
                        });

                        // set up logo layout
                        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(19, mActivity)));
                        logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        logoParams.setMargins(0, 0, 0, 0);

                        // add logo to layout
                        ImageView logoView = new ImageView(mActivity);
                        logoView.setId(R.id.iconId);
                        logoView.setLayoutParams(logoParams);
                        logoView.setScaleType(ImageView.ScaleType.FIT_START);

                        // set up title
                        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                        titleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                        // add title to layout
                        TextView title = new TextView(mActivity);
                        title.setId(R.id.titleId);
                        title.setLayoutParams(titleParams);
                        title.setText(channel.getChannelName());
                        title.setTextColor(getResources().getColor(R.color.black));
                        title.setTextSize(16);

                        // set up subtitle
                        RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        subTitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                        subTitleParams.addRule(RelativeLayout.BELOW, title.getId());
                        subTitleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                        // add subtitle to layout
                        TextView subTitle = new TextView(mActivity);
                        subTitle.setLayoutParams(subTitleParams);
                        subTitle.setText(channel.getSlogan());
                        subTitle.setTextColor(getResources().getColor(R.color.black_opaque));
                        subTitle.setTextSize(14);

                        view.addView(logoView);

                        view.addView(title);
                        view.addView(subTitle);

                        mTVContainer.addView(view);

                        mImageDownLoader.DisplayImage(channel.getLogoUrl(), logoView, Convert.dpToPixel(mActivity, 16));
                        if (mTVHeader != null) {
                            if (mTVHeader.getVisibility() != View.VISIBLE) {
                                mTVHeader.setVisibility(View.VISIBLE);
                            }
                        }

                        //display only 10
                        if (cnt >= 10) {
                            break;
                        }
                    }
                } catch (JSONException e) {}
            } else {
                // An empty or missing channel array falls back to a single channel object, giving
                // exactly one row.
                JSONObject channelObj = mTVInfoObjects.optJSONObject("channel");
                if (channelObj != null) {
                    final Channel channel = new Channel(channelObj);

                    if (mChannels != null) {
                        mChannels.add(channel);
                    }

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 0, ((int) Convert.dipToPixels(16, mActivity)));

                    RelativeLayout view = new RelativeLayout(mActivity);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white, null));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(mActivity.getResources().getDrawable(R.drawable.selector_bg_white));
                    } else {
                        view.setBackgroundResource(R.drawable.selector_bg_white);
                    }
                    view.setLayoutParams(lp);
                    view.setPadding(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(16, mActivity)));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mParentActivity != null) {
                                if (mParentActivity.mMenuListFragment != null) {
                                    DrawerFragment menuListFragment = mParentActivity.mMenuListFragment;
                                    ContentFragment content = menuListFragment.mContent;
                                    Fragment newContent = content.getFragment(5);
                                    if (newContent != null) {
                                        Bundle television = new Bundle();
                                        try {
                                            television.putParcelableArrayList("channels", mChannels);
                                            television.putInt("position", mTVContainer.indexOfChild(v));
                                        } catch (Exception e) {}

                                        newContent.setArguments(television);
                                        menuListFragment.switchFragment(5, newContent);
                                    }

                                }
                            }
                        }
                    });

                    // set up logo layout
                    RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(((int) Convert.dipToPixels(16, mActivity)), ((int) Convert.dipToPixels(19, mActivity)));
                    logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    logoParams.setMargins(0, 0, 0, 0);

                    // add logo to layout
                    ImageView logoView = new ImageView(mActivity);
                    logoView.setId(R.id.iconId);
                    logoView.setLayoutParams(logoParams);
                    logoView.setScaleType(ImageView.ScaleType.FIT_START);

                    // set up title
                    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                    titleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                    // add title to layout
                    TextView title = new TextView(mActivity);
                    title.setId(R.id.titleId);
                    title.setLayoutParams(titleParams);
                    title.setText(channel.getChannelName());
                    title.setTextColor(getResources().getColor(R.color.black));
                    title.setTextSize(16);

                    // set up subtitle
                    RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    subTitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconId);
                    subTitleParams.addRule(RelativeLayout.BELOW, title.getId());
                    subTitleParams.setMargins(((int) Convert.dipToPixels(16, mActivity)), -5, 0, 0);

                    // add subtitle to layout
                    TextView subTitle = new TextView(mActivity);
                    subTitle.setLayoutParams(subTitleParams);
                    subTitle.setText(channel.getSlogan());
                    subTitle.setTextColor(getResources().getColor(R.color.black_opaque));
                    subTitle.setTextSize(14);

                    view.addView(logoView);

                    view.addView(title);
                    view.addView(subTitle);

                    mTVContainer.addView(view);

                    mImageDownLoader.DisplayImage(channel.getLogoUrl(), logoView, Convert.dpToPixel(mActivity, 16));
                    if (mTVHeader != null) {
                        if (mTVHeader.getVisibility() != View.VISIBLE) {
                            mTVHeader.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (mTVHeader != null) {
                        if (mTVHeader.getVisibility() != View.INVISIBLE) {
                            mTVHeader.setVisibility(View.INVISIBLE);
                        }
                    }
                    mTVContainer.removeAllViews();
                }
            }

        } else {
            // With no television object, the header is hidden and any previous rows are removed.
            if (mTVHeader != null) {
                if (mTVHeader.getVisibility() != View.INVISIBLE) {
                    mTVHeader.setVisibility(View.INVISIBLE);
                }
            }
            mTVContainer.removeAllViews();
        }
    }

    /*
     * show help for first time users
     */
    private void showDrareRaNavigator() {

        // Opens the navigation overlay only while PROPERTY_NAV_HELPER is false or absent; a
        // ClassCastException, thrown when the key holds a non-boolean value, is caught and the
        // overlay is skipped.
        if (mSharedPrefsGeneral != null) {
            try {
                boolean hasSeenNavigationHelp = mSharedPrefsGeneral.getBoolean(PROPERTY_NAV_HELPER, false);
                if (!hasSeenNavigationHelp) {
                    navigationHelper();
                }
            } catch (ClassCastException e) { }
        }
    }
    
    /*
     * show weather forecast helper, if hasn't been seen yet
     */
    private void showWeatherForecastHelper() {
        // The helper view in the layout is revealed while PROPERTY_FORECAST_HELPER is false;
        // tapping it hides it and stores true. Until it is tapped, every forecast rebuild reveals
        // it again.
        if(mSharedPrefsGeneral != null) {
            try {
                boolean hasSeenForecastHelp = mSharedPrefsGeneral.getBoolean(PROPERTY_FORECAST_HELPER, false);
                if(!hasSeenForecastHelp) {
                    //display the weather forecast helper if the root view is not null
                    if(mRootView != null) {
                        LinearLayout helperView = (LinearLayout)mRootView.findViewById(R.id.homeForecastHelper);
                        helperView.setVisibility(View.VISIBLE);
                        helperView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                                // apply() stores the flag without blocking the UI thread on the
                                // disk write.
                                mSharedPrefsGeneral.edit().putBoolean(PROPERTY_FORECAST_HELPER, true).apply();
                            }
                        });
                    }
                }
            } catch(ClassCastException e) {
                
            }
        }
    }

    /**
     * start mini progress view
     */
    private void startMiniProgress() {
        // Swaps the mini refresh button for its spinner; onLoadFinished swaps them back only on a
        // successful reply that contains places or weather.
        if (mDataLoaderMiniButton != null) {
            if (mDataLoaderMiniButton.getVisibility() == View.VISIBLE) {
                mDataLoaderMiniButton.setVisibility(View.GONE);
            }
        }

        if (mDataLoaderMiniProgress != null) {
            if (mDataLoaderMiniProgress.getVisibility() != View.VISIBLE) {
                mDataLoaderMiniProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
     * unregister broadcast receivers
     */
    private void unregisterBroadcastReceivers() {

        if (mLocationUpdateReceiver != null) {
            // Unregisters on the application context, the same one used for registration;
            // unregistering through a different context would throw IllegalArgumentException.
            mActivity.getApplicationContext().unregisterReceiver(mLocationUpdateReceiver);
        }
    }
    
    private void updateWeatherBackground(Bitmap bitmap) {
        // Wraps the bitmap with this fragment's resources so the screen density is applied; Jelly
        // Bean and later use setBackground, older releases setBackgroundDrawable.
        Drawable d = new BitmapDrawable(getResources(), bitmap);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWeatherMainContainer.setBackground(d);
        } else {
            mWeatherMainContainer.setBackgroundDrawable(d);
        }
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // The loader calls getPlacesInCountry on a worker thread with the location object built
        // just before; any exception yields null, which onLoadFinished reports as no data.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                // isLoading becomes true here, on the worker thread, once the request actually
                // starts rather than when the loader is created.
                isLoading = true;
                JSONObject results = null;

                try {
                    HttpRequest httpRequest = new HttpRequest(mActivity);

                    results = httpRequest.getPlacesInCountry(mCurrentLocationInfoObject);
                } catch (Exception e) { }

                return results;
            }
        };
        // forceLoad starts the request at creation, so both initLoader and restartLoader begin
        // fetching immediately.
        loader.forceLoad();

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonObject) {
        // Cleared first, so onDestroy will not destroy a loader whose request has finished.
        isLoading = false;

        // Results that arrive after the fragment is detached are dropped, because getResources and
        // the view fields need an attached fragment.
        if (isAdded()) {
            if (jsonObject != null) {
                // We must check the success status of the request
                JSONObject success = jsonObject.optJSONObject("success");
                if (success != null) {
                    try {
                        // success.value must be the string true: equals on a JSON boolean true
                        // returns false, so that reply is treated as no data. A missing value key
                        // throws JSONException, which is also shown as no data.
                        if (success.get("value").equals("true")) {
                            // The four sections are read with opt methods, so any of them may be
                            // null; each render method handles its own null case.
                            mPlacesObjects = jsonObject.optJSONObject("places");
                            mWeatherObjects = jsonObject.optJSONObject("weather");
                            mLocalRadioObjects = jsonObject.optJSONObject("radio");
                            mTVInfoObjects = jsonObject.optJSONObject("television");

                            // Radio or television alone is not enough to leave the loading view;
                            // at least places or weather must be present.
                            if (mPlacesObjects != null || mWeatherObjects != null) {
                                //show data
                                if (mDataLoaderContainer != null) {
                                    if (mDataLoaderContainer.getVisibility() == View.VISIBLE) {
                                        mDataLoaderContainer.setVisibility(View.GONE);
                                    }
                                }

                                if (mDataContainer != null) {
                                    if (mDataContainer.getVisibility() != View.VISIBLE) {
                                        mDataContainer.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Success swaps the mini spinner back to its button, ending a
                                // refresh started by the mini button or by a location update.
                                if (mDataLoaderMiniButton != null) {
                                    if (mDataLoaderMiniButton.getVisibility() != View.VISIBLE) {
                                        mDataLoaderMiniButton.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (mDataLoaderMiniProgress != null) {
                                    if (mDataLoaderMiniProgress.getVisibility() == View.VISIBLE) {
                                        mDataLoaderMiniProgress.setVisibility(View.GONE);
                                    }
                                }

                                if (mWeatherObjects != null) {
                                    // The local entry may be absent, in which case setWeather
                                    // falls back to the country-level weather.
                                    mLocalWeatherObjects = mWeatherObjects.optJSONObject("local");

                                    if (mWeatherForecast != null) {
                                        if (mWeatherForecast.size() > 0) {
                                            mWeatherForecast.clear();
                                        }
                                    }

                                    JSONObject forecastObject = mWeatherObjects.optJSONObject("forecast");
                                    if (forecastObject != null) {
                                        // cast may be an array of days or a single object; either
                                        // way mWeatherForecast ends with one entry per day, since
                                        // it was cleared just before.
                                        JSONArray forecastArray = forecastObject.optJSONArray("cast");
                                        if (forecastArray != null) {
                                            for (int i = 0; i < forecastArray.length(); i++) {
                                                // getJSONObject on a non-object element throws
                                                // JSONException, which the catch below turns into
                                                // the no-data error.
                                                mWeatherForecast.add(new WeatherForecast(forecastArray.getJSONObject(i)));
                                            }
                                        } else {
                                            JSONObject singleForecastObject = forecastObject.optJSONObject("cast");
                                            if (singleForecastObject != null) {
                                                mWeatherForecast.add(new WeatherForecast(singleForecastObject));
                                            }
                                        }
                                    }

                                }

                                //set weather
                                setWeather();
                                //now prepare to display other details
                                populatePlaces();
                                // The forecast list is filled before setWeather because setWeather
                                // builds the flipper from it; populatePlaces runs before setPlaces
                                // so both lists passed on a row click are complete.
                                setPlaces();
                                setRadioStations();
                                setTVStations();

                            } else {
                                //show no data
                                if (mDataContainer != null) {
                                    if (mDataContainer.getVisibility() == View.VISIBLE) {
                                        mDataContainer.setVisibility(View.INVISIBLE);
                                    }
                                }
                                // Hides the data and shows the no-data message with the retry
                                // button.
                                setDataError(getResources().getString(R.string.string_no_data));
                            }

                        } else {
                            setDataError(getResources().getString(R.string.string_no_data));
                        }
                    } catch (JSONException e) {
                        setDataError(getResources().getString(R.string.string_no_data));
                    }
                } else {
                    //show no data
                    setDataError(getResources().getString(R.string.string_no_data));
                }
            } else {

                setDataError(getResources().getString(R.string.string_no_data));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) { }
}
