package com.drarera.net.mxl;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarera.net.mxl.analytics.HitsTracker;

/**
 * This activity can be launched by other activities in the present Apk to load
 * the web address passed in its extras.
 * 
 */
public class WebActivity extends ActionBarActivity
{

	private WebView mWebView;
	private boolean isLargeScreen;
	private Toolbar mToolbar;
	private ActionBar mActionBar;
	private FragmentActivity mActivity;
	private String mWebAddress;
	private HitsTracker mHitsTracker;
	private XLDevice mDevice;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = false;
		switch (item.getItemId())
		{
			// Launched Home screen
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);

				flag = true;
				break;
			default:
				flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack())
        {
			mWebView.goBack();
		} else
		{
			finish();
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Request the progress indicator in the window.
		try
		{
			getWindow().requestFeature(Window.FEATURE_PROGRESS); // Must be
																	// requested
																	// before
																	// the
																	// setContentView
																	// function

		} catch (Exception e)
		{
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);

		initViews();
		setSupportActionBar(mToolbar);

		this.mActionBar = getSupportActionBar();
		mActivity = this;

		// Load the device info
		mDevice = new XLDevice(mActivity);

		// Initialize the hits tracker
		mHitsTracker = new HitsTracker(mActivity);

		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);

		Bundle urlBundle = getIntent().getExtras();

		if (urlBundle != null)
		{
			mWebAddress = urlBundle.getString("webAddress");
			String title = urlBundle.getString("title");

			if (title != null)
			{
				mActionBar.setTitle(title.isEmpty() ? getResources().getString(R.string.app_name) : title);
			} else
			{
				mActionBar.setTitle(getResources().getString(R.string.app_name));
			}

			if (mWebAddress != null)
			{
				setupAdsWebView();
				if (mWebView != null)
				{
					mWebView.loadUrl(mWebAddress);
				}
			}
		}

	}

	@Override
	public void onStart()
	{
		if (mHitsTracker != null)
		{
			mHitsTracker.send("/WebActivity");
		}
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		cleanUp();
	}

	// ****************************************************
	// DRARERA Methods
	// ****************************************************

	/**
	 * Release every object reference held by the activity.
	 */
	private void cleanUp()
	{
		mActionBar = null;
		mHitsTracker = null;
		mActivity = null;
		mWebAddress = null;
		mToolbar = null;
		mWebView = null;
		mDevice = null;
	}

	/**
	 * This method initializes views objects by referencing to UI resources.
	 */
	private void initViews()
	{
		isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);

		mWebView = (WebView) findViewById(R.id.webActivityContainer);
		mToolbar = (Toolbar) findViewById(R.id.webview_toolbar);

	}

	/**
	 * This method defines the layout and the appearance of the content contained
	 * in a webView. It also implements features like injecting a JavaScript
	 * interface into the webView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupAdsWebView()
	{

		String platform = "DrareRa";

		// If the SDK is higher than 17 add Javascript interface
		// method
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && mWebView != null)
		{
			mWebView.addJavascriptInterface(new JsObject(mActivity), "DrareRa");
		}

		if (mWebView != null)
		{
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setVerticalScrollBarEnabled(true);
			mWebView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});

			// -----------------------------------------------
			// Add WebViewClients to the WebView
			// -----------------------------------------------
			mWebView.setWebChromeClient(new WebChromeClient()
			{

				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					mActivity.setProgress(newProgress * 100);
				}

				// De-activate the full screen functionality of the web view
				@Override
				public void onShowCustomView(View view, CustomViewCallback callback)
				{
				}

				// De-activate the full screen functionality of the web view
				@Override
				public void onHideCustomView()
				{

				}

				// Show JS Alert messages in custom toasts
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result)
				{
					Custom.toast(mActivity, message, Gravity.CENTER, 0, 0);
					result.confirm();
					return true;
				}
			});

			mWebView.setWebViewClient(new WebViewClient()
			{
				// Load urls internally within the web view
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					return false; // then it is not handled by default action
				}
			});

			// -----------------------------------------------
			// Customise the UA of the WebView
			// -----------------------------------------------
			String deviceType = "small";
			if (mDevice != null)
			{
				deviceType = "small[" + "w:" + mDevice.getDisplayMetrics().widthPixels + ",h:" + mDevice.getDisplayMetrics().heightPixels + "]";
				if (isLargeScreen)
				{
					deviceType = "xLarge[" + "w:" + mDevice.getDisplayMetrics().widthPixels + ",h:" + mDevice.getDisplayMetrics().heightPixels + "]";
				}
				platform = "DrareRa(" + mDevice.getPlatform() + " " + mDevice.getApplicationType() + " " + mDevice.getApplicationVersion() + ";"
						+ mDevice.getApplicationInstallationID() + " " + deviceType + ";" + mDevice.getOSVersion() + ")";

			}

			WebSettings settings = mWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);

			// Set the UserAgent
			settings.setUserAgentString(platform);

			// Fit the WebView into the screen
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);

		}

	}
}
