/*
 * Shows one place chosen from a list passed in the launching intent: name, address, city, phone
 * and coordinates go into text views, and the place's photo becomes the header background.
 * onCreate binds the views, sets up the toolbar, ad banner, caches and tracker, then calls
 * showDetails, which reads the extras and hands the chosen place to setPlace. setPlace fills the
 * views, wires the buttons and calls setBackground, which tries the memory cache, then the file
 * cache, and only then downloads the image on a background task. onDestroy calls cleanUp, which
 * cancels that task and nulls the field references.
 */
package com.drarera.net.mxl.appmenu.places;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.Custom;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.cache.FileCache;
import com.drarera.net.mxl.cache.MemoryCache;
import com.drarera.net.mxl.utils.BitmapUtils;
import com.drarera.net.mxl.utils.http.FetchBitmapTask;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PlaceDetailsActionBarActivity extends AppCompatActivity
{

	//************************************************************** Variables
	//****** Basics:
	private Toolbar mToolbar;
	private ActionBar mActionBar;
	/**
	 * Holds this activity so the anonymous click listeners can pass it as the Context for new
	 * intents and toasts.
	 */
	private AppCompatActivity mActivity;

	//****** Others:
	private XLDevice mDevice;

	//****** Views:
	private RelativeLayout mTopContainer;

	private TextView mPlaceInfoName, mPlaceInfoCity, mPlaceInfoAddress,
			mPlaceInfoPhoneNumber, mPlaceInfoPosition;
	private TextView mInfoDescription;

	private Button mMapButton, mNaviButton, mHelpButton;

	//****** Containers:
	private ArrayList<Place> mPlaces;
	/**
	 * When this list arrives in the intent it wins over mPlaces, and mPosition is used as an index
	 * into it.
	 */
	private ArrayList<Place> mPopularPlaces;

	//****** Analytics:
	private HitsTracker mHitsTracker;

	//****** Ads:
	private AdView mAdView;
	private LinearLayout mAdViewLayout;

	//****** Others:
	private int mPosition;

	//****** Data:
	private Intent mIntent;

	private FileCache mFileCache;
	private MemoryCache mMemoryCache;
	/**
	 * The pending image download, if any; it is cleared when it finishes, but only while it is
	 * still the current one.
	 */
	private FetchBitmapTask mBitmapDecoderTask;

	//************************************************************** Callbacks
	//****** System:
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Returning true lets the options menu be shown; no items are inflated here.
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews, because findViewById only searches the inflated
		// content.
		setContentView(R.layout.place_details_activity);

		// init views:
		initViews();

		// Needs mToolbar from initViews; getSupportActionBar below returns the toolbar-backed bar
		// only after this call.
		setSupportActionBar(mToolbar);

		mActionBar = getSupportActionBar();
		mActivity = this;

		// mActivity was set just above, so these constructors get a non-null context.
		mAdView = new AdView(mActivity);
		mFileCache = new FileCache(mActivity);
		mMemoryCache = new MemoryCache();
		mDevice = new XLDevice(mActivity);
		mHitsTracker = new HitsTracker(mActivity);

		if (mActionBar != null)
		{
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(getString(R.string.string_places));
		}

		// banner ad: 320dp x 50dp
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(Constant.RADIO_AD_UNIT_ID);

		// showDetails reads mIntent, so it must be stored before that call.
		mIntent = getIntent();

		showDetails();

		// The banner is added only if the ad slot exists in the layout; the ad is requested either
		// way.
		if (mAdViewLayout != null)
			mAdViewLayout.addView(mAdView);

		if (mAdView != null)
		{
			// request ad:
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	@Override public void onResume()
	{
		super.onResume();

		// Sent on every resume, so coming back from the map, dialer or add-location screen counts
		// another hit.
		if (mHitsTracker != null)
			mHitsTracker.send("/Places/Details");
	}

	@Override public void onDestroy()
	{
		super.onDestroy();

		cleanUp();
	}

	//************************************************************** Methods
	//****** Private:
	private void cleanUp()
	{
		mActionBar = null;
		mActivity = null;
		// The ad view is destroyed before its reference is dropped, and the pending fetch is
		// cancelled before its field is cleared.
		if (mAdView != null)
			mAdView.destroy();
		mAdView = null;
		mPlaces = null;
		mPopularPlaces = null;

		mMapButton = null;
		mNaviButton = null;
		mHelpButton = null;

		if (mBitmapDecoderTask != null)
			mBitmapDecoderTask.cancel(false);
		mBitmapDecoderTask = null;
		mFileCache = null;
		mHitsTracker = null;
		mIntent = null;
		mAdViewLayout = null;
		mMemoryCache = null;
		mTopContainer = null;

		mPlaceInfoAddress = null;
		mPlaceInfoCity = null;
		mPlaceInfoName = null;
		mPlaceInfoPosition = null;
		mInfoDescription = null;
		mPlaceInfoPhoneNumber = null;

		mToolbar = null;
		mDevice = null;
	}

	private void initViews()
	{
		mTopContainer = (RelativeLayout) findViewById(R.id.placeDetailsMainContainer);
		mPlaceInfoName = (TextView) findViewById(R.id.placeDetailsInfoName);
		mPlaceInfoAddress = (TextView) findViewById(R.id.placeDetailsInfoAddress);
		mPlaceInfoPosition = (TextView) findViewById(R.id.placeDetailsInfoPosition);
		mPlaceInfoCity = (TextView) findViewById(R.id.placeDetailsInfoCity);
		mPlaceInfoPhoneNumber = (TextView) findViewById(R.id.placeDetailsInfoPhoneNumber);

		mNaviButton = (Button) findViewById(R.id.placesNaviButton);
		mMapButton = (Button) findViewById(R.id.placesMapButton);
		mHelpButton = (Button) findViewById(R.id.placesHelpButton);

		mInfoDescription = (TextView) findViewById(R.id.placesInfoDescription);
		mAdViewLayout = (LinearLayout) findViewById(R.id.placeInfoAdMob);

		mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
	}

	private void showDetails()
	{
		// get current place from places list:
		if (mIntent != null && mIntent.hasExtra("position"))
		{
			// The "position" extra must be present; -1 here means nothing is shown.
			mPosition = mIntent.getIntExtra("position", -1);
			mPlaces = mIntent.getParcelableArrayListExtra("places");
			mPopularPlaces = mIntent.getParcelableArrayListExtra("popular_places");

			// display:
			if (mPosition > -1)
			{
				// popular places first:
				if (mPopularPlaces != null)
				{
					// With both lists present and position 2, the third popular place is shown and
					// mPlaces is not read for display.
					setPlace(mPopularPlaces.get(mPosition));
				} else if (mPlaces != null)
				{
					setPlace(mPlaces.get(mPosition));
				}
			}
		}
	}

	/**
	 * Shows the image for url as the header background; a null or empty url leaves the current
	 * background unchanged.
	 */
	private void setBackground(String url)
	{
		// Asks an earlier fetch to stop, so that a slower earlier download cannot replace this
		// place's image when it completes.
		if (mBitmapDecoderTask != null)
			mBitmapDecoderTask.cancel(false);

		if (url != null && !url.isEmpty())
		{
			// check memory cache:
			Bitmap bmp = mMemoryCache.get(url);
			if (bmp != null)
				updateBackground(bmp);
			else
			{
				// check file cache:
				File file = mFileCache.getFile(url);
				// One size is used for both width and height, both for decoding the cached file
				// and for the download.
				int targetSize = getResources().getDimensionPixelSize(R.dimen.now_album_art_image_size);
				bmp = BitmapUtils.decodeStream(file, targetSize);

				if (bmp != null)
					updateBackground(bmp);
				else
				{
					// get bitmap from server:
					Uri imgUri = Uri.parse(url);
					mBitmapDecoderTask = new FetchBitmapTask(targetSize, targetSize) {
						@Override
						protected void onPostExecute(Bitmap bitmap)
						{
							super.onPostExecute(bitmap);
							updateBackground(bitmap);

							// A newer call may already have replaced the field; only the task that
							// is still current clears it.
							if (this == mBitmapDecoderTask)
								mBitmapDecoderTask = null;
						}
					};
					mBitmapDecoderTask.execute(imgUri, file);
				}
			}
		}
	}

	/**
	 * A null place leaves the views and button listeners untouched. The listeners capture place,
	 * so clicks always act on the place shown here.
	 */
	private void setPlace(Place place)
	{
		if (place != null)
		{
			mPlaceInfoName.setText(place.getName());
			mPlaceInfoAddress.setText(place.getAddress());
			// For latitude 52.5 and longitude 13.4 this shows "LAT: 52.5 / LONG: 13.4".
			mPlaceInfoPosition.setText(
					"LAT: " + place.getLatitude() + " / LONG: " + place.getLongitude());
			mPlaceInfoCity.setText(place.getCity());
			mPlaceInfoPhoneNumber.setText(place.getPhoneNumber());
			mInfoDescription.setText("");

			// The country name is formatted into the button label.
			mHelpButton.setText(getString(R.string.string_add_a_location, place.getCountry()));

			mNaviButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					String uri = "google.navigation:q=" +
							place.getLatitude() + "," + place.getLongitude();

					// For the example above the URI is "google.navigation:q=52.5,13.4", opened by
					// whichever app handles that scheme.
					Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(i);
				}
			});

			mMapButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					try
					{
						// The position and both lists are passed on unchanged; any failure to
						// start the screen is ignored.
						Intent i = new Intent(mActivity, MapPane.class);
						i.putExtra("position", mPosition);
						i.putParcelableArrayListExtra("places", mPlaces);
						i.putParcelableArrayListExtra("popular_places", mPopularPlaces);
						startActivity(i);
					} catch (Exception ignored)
					{
					}
				}
			});

			mHelpButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					try
					{
						Intent i = new Intent(mActivity, PlaceAddNewLocationActionBarActivity.class);
						i.putExtra("country_name", place.getCountry());
						i.putExtra("country_code", place.getCountryISOCode());
						startActivity(i);
					} catch (Exception ignored)
					{
					}
				}
			});

			mPlaceInfoPhoneNumber.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					makePhoneCall(place.getPhoneNumber());
				}
			});

			// update background image:
			setBackground(place.getLocationPhotoUrl());
		}
	}

	/**
	 * Wraps the bitmap in a drawable sized with this activity's resources and sets it on the top
	 * container.
	 */
	private void updateBackground(Bitmap art)
	{
		Drawable backgroundDrawable = new BitmapDrawable(getResources(), art);

		// View.setBackground exists only from API 16; older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			mTopContainer.setBackground(backgroundDrawable);
		else
			mTopContainer.setBackgroundDrawable(backgroundDrawable);
	}

	/**
	 * Checks in order: a device helper exists (it is null after cleanUp), the device can make
	 * calls, and the number is not empty; each failed check shows its own error toast.
	 */
	private void makePhoneCall(String number)
	{
		if (mDevice != null)
		{
			if (mDevice.hasPhoneCapability())
			{
				try
				{
					// A null number throws here and ends in the catch below, which shows the
					// dialer error toast.
					if (!number.isEmpty())
					{
						// URLEncoder turns "+" into "%2B" and spaces into "+", so "+1 555 0100"
						// becomes "%2B1%20555%200100".
						String encodedNumber = URLEncoder.encode(number, "UTF-8").replace("+", "%20");
						Uri phoneNumberUri = Uri.parse("tel:" + encodedNumber);
						// ACTION_CALL dials straight away and needs the CALL_PHONE permission; a
						// refusal is caught below.
						startActivity(new Intent(Intent.ACTION_CALL, phoneNumberUri));
					} else
					{
						Custom.toast(mActivity, getResources().getString(R.string.error_no_phone_dialer),
								Gravity.TOP, 0, 130);
					}
				} catch (Exception e)
				{
					Custom.toast(mActivity, getResources().getString(R.string.error_phone_dialer_error),
							Gravity.TOP, 0, 130);
				}
			} else
			{
				Custom.toast(mActivity, getResources().getString(R.string.error_no_phone),
						Gravity.TOP, 0, 130);
			}
		}
	}
}
