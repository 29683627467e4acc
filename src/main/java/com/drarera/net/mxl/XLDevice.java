package com.drarera.net.mxl;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.drarera.net.mxl.net.HttpConnection;
import com.drarera.net.mxl.settings.GeneralSettings;
import com.drarera.net.mxl.utils.Convert;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app identity that goes with every request, the screen, the network state and the
 * contacts. The identity strings are never null: each is "" where the device has no such value or
 * the app may not read it. Country codes are upper case, as Locale.getCountry gives them.
 */
public class XLDevice
{
	private static final String PLATFORM = "android";
	private static final String APPLICATION_TYPE = "mobile";

	private Context mContext;

	public XLDevice(Context context)
	{
		mContext = context;
	}

	public String getPlatform()
	{
		return PLATFORM;
	}

	public String getApplicationType()
	{
		return APPLICATION_TYPE;
	}

	public String getApplicationVersion()
	{
		try
		{
			return nonNull(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	/**
	 * Made once, on first use, and kept in the app's configuration file, so it lasts until the app
	 * is removed or its data is cleared.
	 */
	public String getApplicationInstallationID()
	{
		String id = XLConfiguration.getConfig(mContext);
		if (id == null || id.isEmpty())
		{
			id = UUID.randomUUID().toString();
			XLConfiguration.setConfig(mContext, id);
		}
		return id;
	}

	public String getApplicationUniqueID()
	{
		return nonNull(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public String getXLID()
	{
		return nonNull(PreferenceManager.getDefaultSharedPreferences(mContext).getString(GeneralSettings.XL_ID_KEY, ""));
	}

	/**
	 * MCC and MNC of the network, e.g. "23410".
	 */
	public String getNetworkOperator()
	{
		return nonNull(getTelephonyManager().getNetworkOperator());
	}

	public String getNetworkCountryIso()
	{
		return nonNull(getTelephonyManager().getNetworkCountryIso()).toUpperCase(Locale.US);
	}

	public String getSimCountryIso()
	{
		return nonNull(getTelephonyManager().getSimCountryIso()).toUpperCase(Locale.US);
	}

	public String getIMEI()
	{
		try
		{
			return nonNull(getTelephonyManager().getDeviceId());
		} catch (SecurityException e)
		{
			return "";
		}
	}

	public String getMacAddress()
	{
		WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try
		{
			return wifiManager == null ? "" : nonNull(wifiManager.getConnectionInfo().getMacAddress());
		} catch (SecurityException e)
		{
			return "";
		}
	}

	public String getSimSerialNumber()
	{
		try
		{
			return nonNull(getTelephonyManager().getSimSerialNumber());
		} catch (SecurityException e)
		{
			return "";
		}
	}

	/**
	 * The country of the device language, e.g. "GB", the key of Constant.getDistanceUnit.
	 */
	public String getLocaleISOCountry()
	{
		return Locale.getDefault().getCountry().toUpperCase(Locale.US);
	}

	public String getOSVersion()
	{
		return nonNull(Build.VERSION.RELEASE);
	}

	public DisplayMetrics getDisplayMetrics()
	{
		return mContext.getResources().getDisplayMetrics();
	}

	/**
	 * The best recording quality of the back camera (CamcorderProfile.QUALITY_2160P down to
	 * QUALITY_480P), telling the TV server what the device can play; QUALITY_LOW below that.
	 */
	public int getVideoQuality()
	{
		int[] qualities = {CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P,
				CamcorderProfile.QUALITY_480P};
		for (int quality : qualities)
		{
			if (hasCamcorderProfile(quality))
			{
				return quality;
			}
		}
		return CamcorderProfile.QUALITY_LOW;
	}

	/**
	 * The profile of getVideoQuality, or null when the device has no camera to say it.
	 */
	public CamcorderProfile getCamcorderProfile()
	{
		int quality = getVideoQuality();
		return hasCamcorderProfile(quality) ? CamcorderProfile.get(quality) : null;
	}

	public boolean isOnline()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public boolean hasPhoneCapability()
	{
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * The contact with this phone number as {"name":…, "contact_id":…}, or null when there is none
	 * or the contacts may not be read.
	 */
	public JSONObject getContactByPhoneNumber(String number)
	{
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
		try (Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null))
		{
			if (cursor != null && cursor.moveToFirst())
			{
				return new JSONObject().put("name", cursor.getString(0)).put("contact_id", cursor.getLong(1));
			}
		} catch (SecurityException | JSONException e)
		{
		}
		return null;
	}

	/**
	 * Null when the contact has no photo or the contacts may not be read.
	 */
	public Bitmap getContactPhoto(long contactId)
	{
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri))
		{
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException | SecurityException e)
		{
			return null;
		}
	}

	/**
	 * Posts the device identity to the main server's device status endpoint and returns its reply,
	 * {"device":{"status":"Active"|"Blocked"|"TVBlockage"|…}}, or null when there is no JSON reply.
	 * It blocks on the network, so it runs on a worker thread.
	 */
	public JSONObject getStatus()
	{
		JSONObject status = null;
		HttpURLConnection connection = null;
		String url = Constant.getServer("main")
				+ "repository/?device=status&platform=" + getPlatform()
				+ "&app_type=" + getApplicationType()
				+ "&app_version=" + getApplicationVersion();
		try
		{
			// The same identity fields, each Base64 with the DEFAULT flag, as the license request
			// in helper.IAB.Key.
			String content = "app_installation_id=" + encode(getApplicationInstallationID())
					+ "&app_unique_id=" + encode(getApplicationUniqueID())
					+ "&xl_id=" + encode(getXLID())
					+ "&gsm_operator_code=" + encode(getNetworkOperator())
					+ "&gsm_operator_iso_country=" + encode(getNetworkCountryIso())
					+ "&imei=" + encode(getIMEI())
					+ "&mac=" + encode(getMacAddress())
					+ "&sim_serial_number=" + encode(getSimSerialNumber());
			byte[] contentBytes = content.getBytes();
			connection = new HttpConnection(url).openConnectionPost(contentBytes.length);
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(contentBytes);
			}
			try (InputStream in = new BufferedInputStream(connection.getInputStream()))
			{
				status = new JSONObject(Convert.streamToString(in));
			}
		} catch (Exception e)
		{
		} finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return status;
	}

	private TelephonyManager getTelephonyManager()
	{
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private boolean hasCamcorderProfile(int quality)
	{
		try
		{
			return CamcorderProfile.hasProfile(quality);
		} catch (RuntimeException e)
		{
			return false;
		}
	}

	private static String encode(String value)
	{
		return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
	}

	private static String nonNull(String value)
	{
		return value == null ? "" : value;
	}
}
