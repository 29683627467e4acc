/*
 * Shows a form for adding a new place and sends it to the server. On each resume, GetPlaceTypes
 * fetches the category names and then reveals the form in one of two ways. When mChoice is "yes",
 * location updates start and GetLocation reverse-geocodes a fix into the address fields. Otherwise
 * the form opens with the country passed in the arguments and zero coordinates. An optional camera
 * photo is kept as mPicturePath; submitPlace checks the fields, fills mPlace, mPhotoOrientation
 * and mFileExtension, and SubmitPlace reads them on a background thread, then swaps the form for a
 * thank-you message.
 */
package com.drarera.net.mxl.appmenu.places;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarera.net.mxl.Custom;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.utils.BitmapUtils;
import com.drarera.net.mxl.utils.Convert;
import com.drarera.net.mxl.utils.file.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment retains its instance, so field values such as mPicturePath and mSubmitted survive
 * an activity restart.
 */
public class PlaceFragmentAddNewLocationSubmit extends Fragment {
    private View mRootView;
    private Button mSubmitButton;
    private ProgressBar mSubmitProgress;
    private LinearLayout mLoaderContainer;
    private ProgressBar mLoader;
    private TextView mStatus;
    private ImageButton mReloader;
    private EditText mNameView;
    private EditText mPhoneView;
    private AutoCompleteTextView mTypeView;
    private EditText mAddressView;
    private EditText mCityView;
    private TextView mCountryView;
    private TextView mISOView;
    private TextView mLatView;
    private TextView mLongView;
    private ImageView mPlaceImageView;

    private XLDevice mDevice;
    private FragmentActivity mActivity;
    private HitsTracker mHitsTracker;
    private Place mPlace;
    /**
     * mCountry and mCountryCode come from the arguments and are shown only on the manual path,
     * where no geocoder fills them.
     */
    private String mCountry;
    private String mCountryCode;
    /**
     * "yes" fills the address from the device location; "no" makes address and city required
     * fields in submitPlace.
     */
    private String mChoice;

    private LinearLayout mInputContainer;
    private LocationManager mLocationManager;
    private String mNetworkProvider;
    private String mGPSProvider;
    /**
     * fileUri is the MediaStore entry created before the camera opens, and selectedImage is set to
     * it when the result comes back.
     */
    private Uri selectedImage;
    private Bitmap photo;
    private Uri fileUri;
    /**
     * A non-empty mPicturePath is what makes submitPlace attach a photo; without it the place is
     * sent with the "none" placeholder.
     */
    private String mPicturePath;
    private String mPhotoOrientation;
    private String mFileExtension;
    /**
     * Set only after a successful submission; it stops onResume from fetching types and revealing
     * the form again.
     */
    private boolean mSubmitted;

    /**
     * Returning null accepts the typed text as is. Otherwise the whole source is returned with
     * every character removed that is not a letter, decimal digit or separator, so pasting "Bar &
     * Grill 2" gives "Bar  Grill 2".
     */
    InputFilter lDFilter = new InputFilter() {
        //allow only letters, digits and spaces
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for(int i = start; i < end; i++){
                if(Character.isLetterOrDigit(source.charAt(i)) || Character.isSpaceChar(source.charAt(i))){
                    continue;
                }
                else{
                    // The replacement is built from the full source text, not only the start to
                    // end range that was checked.
                    return String.valueOf(source).replaceAll("[^\\p{L}\\p{Nd}\\p{Z}]", "");

                }
            }
            return null;
        }
    };

    /**
     * Pasting "+44-12" fails at '+', and the replacement keeps only decimal digits, giving "4412".
     */
    InputFilter dFilter = new InputFilter() {
        //allow only digits
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for(int i = start; i < end; i++){
                if(!Character.isDigit(source.charAt(i))){
                    return String.valueOf(source).replaceAll("[^\\p{Nd}]", "");
                }
            }
            return null;
        }
    };

    /**
     * Same scheme as lDFilter but without digits, so "St. Ann's 2" becomes "St Anns ".
     */
    InputFilter lFilter = new InputFilter() {
        //allow only letters and spaces
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for(int i = start; i < end; i++){
                if(Character.isLetter(source.charAt(i)) || Character.isSpaceChar(source.charAt(i))){
                    continue;
                }
                else{
                    return String.valueOf(source).replaceAll("[^\\p{L}\\p{Z}]", "");

                }
            }
            return null;
        }
    };

    /**
     * Resolves the file path of the captured photo, shows a preview, and keeps the path so
     * submitPlace can decode it again for upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 300 must match the request code used by the picture click in initViews.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // The camera wrote the photo to fileUri and may return no data. The preview is
            // decoded from the file, as the uploaded image is later from mPicturePath.
            selectedImage = fileUri;

            // Cursor to get the file path of the captured image
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // The query asks only for the DATA column of the single entry inserted before capture,
            // so the first row holds the file path.
            Cursor cursor = mActivity.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            mPicturePath = cursor.getString(columnIndex);
            cursor.close();
            photo = BitmapUtils.decodeFile(mPicturePath, 500);

            mPlaceImageView.setImageBitmap(photo);
        }
    }

    /**
     * Reads the arguments and sets up the helpers. mActivity must be set here, before
     * onCreateView's listeners and the AsyncTasks use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // A retained instance keeps the running location listener and the form state across
        // configuration changes instead of rebuilding them.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            mCountry = args.getString("country_name");
            mCountryCode = args.getString("country_code");
            mChoice = args.getString("choice");
        }

        mActivity = getActivity();
        mDevice = new XLDevice(mActivity);
        mHitsTracker = new HitsTracker(mActivity);

        // Only the provider names are stored; updates are registered later, by
        // requestLocationUpdates, once the type list has loaded.
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        mNetworkProvider = LocationManager.NETWORK_PROVIDER;
        mGPSProvider = LocationManager.GPS_PROVIDER;
    }

    /**
     * If inflation fails, the fragment has no view and initViews is skipped, so every view field
     * stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            mRootView = inflater.inflate(
                    R.layout.place_new_submit, container, false
            );
            initViews();
        } catch (InflateException e) {
            mRootView = null;
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance is attached to each new activity, so the host is refreshed here.
        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The type list is fetched again on every resume until a place is submitted. When
        // offline, the form stays hidden because nothing reveals it.
        if (!mSubmitted && mDevice.isOnline()) {
            try {
                new GetPlaceTypes().execute();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the listener so that location fixes stop starting GetLocation once the fragment
     * is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mLocationManager != null && mLocationListener != null) mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * This hint can arrive before onCreate, when mHitsTracker is still null, so the hit is sent
     * only once the tracker exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mHitsTracker != null) {
                mHitsTracker.send("/Places/Add/Choice/Submit");
            }
        }
    }

    /**
     * Binds the views, attaches input filters and wires the click handlers. It does nothing when
     * inflation failed, so later code that uses these fields needs a root view.
     */
    private void initViews() {
        if (mRootView != null) {
            mInputContainer = (LinearLayout) mRootView.findViewById(R.id.placesInputContainer);
            mLoaderContainer = (LinearLayout) mRootView.findViewById(R.id.loaderContainer);
            mLoader = (ProgressBar) mRootView.findViewById(R.id.loaderProgress);
            mSubmitProgress = (ProgressBar) mRootView.findViewById(R.id.placesAddSubmitProgress);
            mStatus = (TextView) mRootView.findViewById(R.id.loaderStatus);
            mReloader = (ImageButton) mRootView.findViewById(R.id.loaderButton);
            mSubmitButton = (Button) mRootView.findViewById(R.id.placesAddSubmitButton);
            mNameView = (EditText) mRootView.findViewById(R.id.placesAddName);
            mPhoneView = (EditText) mRootView.findViewById(R.id.placesAddPhone);
            mTypeView = (AutoCompleteTextView) mRootView.findViewById(R.id.placesAddType);
            mAddressView = (EditText) mRootView.findViewById(R.id.placesAddAddress);
            mCityView = (EditText) mRootView.findViewById(R.id.placesAddCity);
            mCountryView = (TextView) mRootView.findViewById(R.id.placesAddCountry);
            mISOView = (TextView) mRootView.findViewById(R.id.placesAddISO);
            mLatView = (TextView) mRootView.findViewById(R.id.placesAddLat);
            mLongView = (TextView) mRootView.findViewById(R.id.placesAddLong);
            mPlaceImageView = (ImageView) mRootView.findViewById(R.id.placesAddPicture);
            // setFilters replaces the whole filter array, so any filter declared for these fields
            // in the layout no longer applies.
            mNameView.setFilters(new InputFilter[]{lDFilter});
            mAddressView.setFilters(new InputFilter[]{lDFilter});
            mPhoneView.setFilters(new InputFilter[]{dFilter});
            mTypeView.setFilters(new InputFilter[]{lFilter});
            mCityView.setFilters(new InputFilter[]{lFilter});
            // Tapping the picture opens the camera only on devices reporting a camera; otherwise
            // the tap does nothing.
            mPlaceImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // check to see if this device has a camera on it before taking picture
                    if (mActivity.getApplicationContext().getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        Intent i = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        // The camera writes the photo to a new MediaStore entry; the result
                        // arrives under code 300.
                        fileUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                        i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name

                        // start the image capture Intent
                        mActivity.startActivityForResult(i, 300);
                    }
                }
            });

            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPlace();
                }
            });

            // The reload button re-runs provider selection, for example after the user has turned
            // location on in settings.
            mReloader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestLocationUpdates();
                }
            });
        }
    }

    /**
     * Fetches the place categories. The key names of the "type" object become the suggestions for
     * mTypeView, and only a successful load reveals the form or starts location lookup.
     */
    private class GetPlaceTypes extends AsyncTask<Void, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Any request failure becomes a null result, which onPostExecute reports with an error
            // toast.
            JSONObject result = null;
            try {
                HttpRequest httpRequest = new HttpRequest(mActivity);
                result = httpRequest.getPlaceTypes();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                JSONObject type = jsonObject.optJSONObject("type");
                if (type != null) {
                    JSONArray types;
                    try {
                        // names() returns null for an object with no keys, so the loop throws, the
                        // catch absorbs it, and the form stays hidden.
                        types = type.names();
                        List<String> names = new ArrayList<>();
                        for (int j = 0; j < types.length(); j++) names.add(types.getString(j));
                        String[] placeTypes = names.toArray(new String[names.size()]);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, placeTypes);
                        mTypeView.setAdapter(adapter);
                        mTypeView.setThreshold(1); // start working from first character

                        // "yes" waits for a geocoded fix before showing the form; any other value
                        // shows it at once with the country from the arguments.
                        if (mChoice.equalsIgnoreCase("yes")) {
                            requestLocationUpdates();
                        } else {
                            if (mLoaderContainer != null) {
                                mStatus.setClickable(false);
                                mLoaderContainer.setVisibility(View.GONE);
                            }
                            if (mInputContainer != null) {
                                mSubmitButton.setVisibility(View.VISIBLE);
                                mInputContainer.setVisibility(View.VISIBLE);
                            }
                            mCountryView.setText(mCountry);
                            mISOView.setText(mCountryCode);
                            // On the manual path these zero coordinates are read back in
                            // submitPlace and sent unchanged.
                            mLatView.setText("0.0");
                            mLongView.setText("0.0");
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // Reached when the request failed or returned nothing; the loader stays visible,
                // and the next resume tries again.
                Custom.toast(mActivity, mActivity.getString(R.string.string_error_occurred), 16, 0, 0);
            }
        }
    }

    /**
     * Registers mLocationListener with the given provider only when online, on Gingerbread or
     * later, and when a Geocoder backend exists; otherwise it returns silently and the form stays
     * hidden.
     */
    private void requestLocationUpdates(String providers) {
        if (mDevice.isOnline() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
            if (mLocationManager != null && mLocationListener != null) {
                try {
                    // With a minimum of 300000 ms and 50 m, a fix is delivered at most every five
                    // minutes and only after the device has moved 50 metres. Failures such as a
                    // missing location permission are swallowed.
                    mLocationManager.requestLocationUpdates(providers, 300000, 50, mLocationListener);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Prefers GPS and falls back to the network provider. When both are off, it hides the form and
     * turns the status text into a link to the location settings.
     */
    private void requestLocationUpdates() {
        if (mLocationManager != null) {
            if (mLocationManager.isProviderEnabled(mGPSProvider)) {
                requestLocationUpdates(mGPSProvider);
            } else if (mLocationManager.isProviderEnabled(mNetworkProvider)) {
                requestLocationUpdates(mNetworkProvider);
            } else {
                if (mLoaderContainer != null) {
                    mLoaderContainer.setVisibility(View.VISIBLE);
                    mStatus.setClickable(true);
                    mStatus.setText(getString(R.string.string_location_service_enable_title));
                    mStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system location settings; after the user returns, the
                            // reload button or onProviderEnabled can restart the lookup.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                }
                if (mInputContainer != null) {
                    mSubmitButton.setVisibility(View.GONE);
                    mInputContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each delivered fix starts a GetLocation task when online. Provider changes re-register the
     * listener so lookups continue after the user toggles location sources.
     */
    LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mDevice.isOnline()) {
                try {
                    new GetLocation().execute(location);
                } catch (IllegalStateException e) {
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Re-registers the same listener with the provider that was just turned on.
            requestLocationUpdates(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (mLocationManager != null) {
                if (mLocationManager.isProviderEnabled(mGPSProvider)) {
                    requestLocationUpdates(mGPSProvider);
                } else if (mLocationManager.isProviderEnabled(mNetworkProvider)) {
                    requestLocationUpdates(mNetworkProvider);
                }
            }
        }
    };

    /**
     * Reverse-geocodes the first location passed in and asks for at most one address. Geocoder
     * failures yield null, which setLocation ignores, so the form waits for the next fix.
     */
    private class GetLocation extends AsyncTask<Location, Integer, List<Address>> {

        @Override
        protected List<Address> doInBackground(Location... location) {
            Geocoder geocoder = new Geocoder(mActivity, Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(location[0].getLatitude(), location[0].getLongitude(), 1);
            } catch (Exception e) {
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            setLocation(addresses);
        }
    }

    /**
     * Fills the form from the first address and then reveals it. A null list is ignored, while an
     * empty list makes get(0) throw, and the catch starts provider selection again.
     */
    private void setLocation(List<android.location.Address> addresses) {
        if (addresses != null) {
            try {
                String address = addresses.get(0).getAddressLine(0);
                String country = addresses.get(0).getCountryName();
                String isocode = addresses.get(0).getCountryCode();
                String city = addresses.get(0).getLocality();
                addresses.get(0).getPostalCode();
                // These defaults are used when the address carries no coordinate. The coordinates
                // sent come from the geocoded address, not from the raw fix.
                String latitude = "0";
                String longitude = "0";
                if (addresses.get(0).hasLatitude()) {
                    latitude = String.valueOf(addresses.get(0).getLatitude());
                }
                if (addresses.get(0).hasLongitude()) {
                    longitude = String.valueOf(addresses.get(0).getLongitude());
                }

                mAddressView.setText(address);
                mCityView.setText(city);
                mCountryView.setText(country);
                mISOView.setText(isocode);
                mLatView.setText(latitude);
                mLongView.setText(longitude);
                if (mLoaderContainer != null) {
                    mStatus.setClickable(false);
                    mLoaderContainer.setVisibility(View.GONE);
                }
                if (mInputContainer != null) {
                    mSubmitButton.setVisibility(View.VISIBLE);
                    mInputContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // if error occurs try again
                requestLocationUpdates();
            }
        }
    }

    /**
     * Reads every field as text and checks them in order (name, type, then address and city on the
     * manual path), so each tap shows at most one toast. It then builds mPlace and starts
     * SubmitPlace.
     */
    private void submitPlace() {
        String name = String.valueOf(mNameView.getText());
        String phone = String.valueOf(mPhoneView.getText());
        String type = String.valueOf(mTypeView.getText());
        String address = String.valueOf(mAddressView.getText());
        String city = String.valueOf(mCityView.getText());
        String country = String.valueOf(mCountryView.getText());
        String isocode = String.valueOf(mISOView.getText());
        String latitude = String.valueOf(mLatView.getText());
        String longitude = String.valueOf(mLongView.getText());

        if (name.length() < 1) {
            Custom.toast(mActivity, getString(R.string.string_specify_name), 16, 0, 0);
        } else if (type.length() < 1) {
            Custom.toast(mActivity, getString(R.string.string_specify_type), 16, 0, 0);
        } else {
            // On the "yes" path, address and city came from the geocoder and are not checked, so
            // they may be empty.
            if (mChoice.equalsIgnoreCase("no")) {
                if (address.length() < 1) {
                    Custom.toast(mActivity, getString(R.string.string_specify_address), 16, 0, 0);
                    return;
                }
                if (city.length() < 1) {
                    Custom.toast(mActivity, getString(R.string.string_specify_city), 16, 0, 0);
                    return;
                }
            }
            mPlace = new Place();
            mPlace.setName(name);
            mPlace.setCategory(type);
            mPlace.setPhoneNumber(phone);
            mPlace.setAddress(address);
            mPlace.setCity(city);
            mPlace.setCountry(country);
            mPlace.setCountryISOCode(isocode);
            mPlace.setLatitude(latitude);
            mPlace.setLongitude(longitude);
            // The defaults send the Base64 of "none" with orientation "portrait" and extension
            // "none" whenever no photo was taken.
            mPlace.setBase64LocationPhoto(Base64.encodeToString("none".getBytes(), Base64.DEFAULT));
            mPhotoOrientation = "portrait";
            mFileExtension = "none";

            // The photo is decoded again from its path. A 400 by 300 bitmap gives "landscape", 300
            // by 400 gives "portrait", and a square one keeps the "portrait" default.
            if (mPicturePath != null && !mPicturePath.isEmpty()) {
                try {
                    Bitmap bm = BitmapUtils.decodeFile(mPicturePath, 500);
                    if (bm.getWidth() > bm.getHeight()) {
                        //landscape
                        mPhotoOrientation = "landscape";
                    } else if (bm.getHeight() > bm.getWidth()) {
                        //portrait
                        mPhotoOrientation = "portrait";
                    }
                    // If decoding fails, the catch leaves the photo as "none". If the extension
                    // lookup fails, the orientation already set is kept.
                    mFileExtension = Utils.getExtension(mPicturePath);
                    mPlace.setBase64LocationPhoto(Convert.BitMapToString(bm));
                } catch (Exception e) {
                }
            }
            // When offline, nothing is sent and no message is shown; the form stays as it is for
            // another tap.
            if (mDevice.isOnline()) {
                try {
                    new SubmitPlace().execute();
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    /**
     * Sends mPlace with the orientation and extension chosen in submitPlace. Success requires a
     * "submission" object whose "status" equals "ok", ignoring case; any other reply restores the
     * button and shows an error.
     */
    private class SubmitPlace extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            mSubmitButton.setVisibility(View.GONE);
            mSubmitProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = null;
            try {
                HttpRequest httpRequest = new HttpRequest(mActivity);
                result = httpRequest.placeSubmission(mPlace, mPhotoOrientation, mFileExtension);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                JSONObject submission = jsonObject.optJSONObject("submission");
                if (submission != null) {
                    // optString returns an empty string for a missing key, which fails the "ok"
                    // comparison.
                    String status = submission.optString("status");
                    if (status != null && status.equalsIgnoreCase("ok")) {
                        if (mSubmitProgress != null) {
                            mSubmitProgress.setVisibility(View.GONE);
                        }
                        if (mInputContainer != null) {
                            mInputContainer.setVisibility(View.GONE);
                        }
                        if (mLoader != null) {
                            mLoader.setVisibility(View.GONE);
                        }
                        if (mStatus != null) {
                            mStatus.setClickable(false);
                            mStatus.setText(getString(R.string.string_submission_thank));
                            mStatus.setTextColor(getResources().getColor(R.color.black_opaque));
                        }
                        if (mSubmitButton != null) {
                            // The submit button is reused as an OK button that closes the
                            // activity, replacing the submitPlace listener.
                            mSubmitButton.setText(getString(R.string.ok));
                            mSubmitButton.setVisibility(View.VISIBLE);
                            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // close the activity
                                    mActivity.finish();
                                }
                            });
                        }
                        if (mLoaderContainer != null) {
                            mLoaderContainer.setVisibility(View.VISIBLE);
                        }

                        // Marks the form as done so onResume skips reloading, and stops location
                        // updates so a late fix cannot refill or reveal the hidden form.
                        mSubmitted = true;
                        if (mLocationManager != null && mLocationListener != null)
                            mLocationManager.removeUpdates(mLocationListener);

                        return;
                    }
                }
            }
            // Failure path: restores the submit button so the user can try again with the same
            // input.
            if (mSubmitButton != null) {
                mSubmitButton.setVisibility(View.VISIBLE);
            }
            if (mSubmitProgress != null) {
                mSubmitProgress.setVisibility(View.GONE);
            }
            Custom.toast(mActivity, getString(R.string.string_error_occurred), 16, 0, 0);
        }
    }

}
