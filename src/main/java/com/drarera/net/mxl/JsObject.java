package com.drarera.net.mxl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

/**
 * This is the definition of an object to be used for injection into a WebView to expose some native functionalities to JavaScript.
 *
 */

public class JsObject
{
	private Context mContext;

	/** Instantiate the interface and set the context */
	public JsObject(Context context)
	{
		mContext = context;
	}

	/** Start launching WebActivity contained in the present Apk */
	@JavascriptInterface
	@SuppressWarnings("unused")
	public void startWebActivity(String webAddress)
	{
		Intent webIntent = new Intent(mContext, WebActivity.class);
		Bundle webBundle = new Bundle();
		webBundle.putString("webAddress", webAddress);
		webIntent.putExtras(webBundle);
		mContext.startActivity(webIntent);
	}

	/** Open Google Play store application */
	@JavascriptInterface
	@SuppressWarnings("unused")
	public void openStore(String address)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException anfe)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.drarera.net.mxl"));
			mContext.startActivity(intent);
		}
	}
}
