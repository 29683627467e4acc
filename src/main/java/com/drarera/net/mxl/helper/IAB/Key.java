/*
 * Fetches five key strings from the main server by POSTing device and installation identifiers,
 * plus five embedded constants, and parsing the JSON reply. The constructor builds the device
 * wrapper and resolves the server base URL. getKey uses both to build the request, reads the
 * reply, and then clears them. Any failure gives null rather than an exception, so callers must
 * check the result.
 */
package com.drarera.net.mxl.helper.IAB;

import android.content.Context;
import android.util.Base64;

import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.net.HttpConnection;
import com.drarera.net.mxl.utils.Convert;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class Key {
	private XLDevice mDevice;
	/**
	 * Each P_KEY constant is Base64-encoded again and sent as p_key_a through p_key_e; its
	 * contents are not interpreted here.
	 */
	private static final String P_KEY_A =
			"DXExDxEGeHthUyoxUBMkH1VOBWF1EAV+OQwXL3hkG3UMCXE6Dj8nenRycQAuDiE6DFpqRGhSNxlcOgkIJF93CA==";
	private static final String P_KEY_B =
			"aAZ3PmUGVxBiFW8gVVENC0paGRkZel8Lbi9pA0RPfnNCNxIpZnFNLkYqAR5xT1wlEwAURw==";
	private static final String P_KEY_C =
			"TQV/XgBNGUMrXSxobHxYFyg1QjZjAFNxBxsgGj5jGwAFT0FkZzULfm4MDTdHfT0BNC4ZeRZ8cEpleXIKFTpgNncwdQEHegwSdVA7VTVNAyVhNDMOBBcHCFZ3AQIATjphDlZ0YgIcfhQOPg==";
	private static final String P_KEY_D =
			"cyA3biEoJHV4bHxaIA97DkkOSl1eAxQgMl8GCCkEe3drZRg/fgBLeXZ0ejBTC1QNH0EjAUIELhIHCXgBV34IfUAgTVIzQj0IZw==";
	private static final String P_KEY_E =
			"cT0sQB49OnJSDSRnQwdMWQgWZ3teIVISBHgKDwsAfV5uEC0pZRpJKVlUYjxERiRHDD4+eGVTc1QcBl8pFgReXXYXEUw4eTQbI1EaZwZwPSRnOhR8RARsDmIFOX0pOR10cw==";
	/**
	 * Base URL for the request; "repository/" is appended directly, with no separator added.
	 */
	protected String mServer;

	public Key(Context ctx) {
		mDevice = new XLDevice(ctx);
		mServer = Constant.getServer("main");
	}

	/**
	 * Returns {a, b, c, d, e} from the reply's "keys" object, or null when the device was already
	 * released, the reply reports failure, "keys" is absent, or any step throws.
	 */
	public String[] getKey() {
		DataOutputStream dos = null;
		HttpConnection httpConn = null;
		HttpURLConnection conn = null;
		String[] p_keys = null;
		InputStream inStrm = null;
		if (mDevice != null) {
			// Platform, app type and version go unencoded in the query string, while the
			// identifiers travel in the body.
			String fullUrl = this.mServer
					+ "repository/"
					+ "?device=license"
					+ "&platform="
					+ mDevice.getPlatform()
					+ "&app_type="
					+ mDevice.getApplicationType()
					+ "&app_version="
					+ mDevice.getApplicationVersion();
			try {
				// Values use Base64.DEFAULT and are not URL-encoded, so '+', '/', '=' and line
				// breaks go out as-is. A getter returning null throws here and ends in a null
				// result.
				StringBuilder content = new StringBuilder("app_installation_id=");
				content.append(
						android.util.Base64.encodeToString(mDevice.getApplicationInstallationID()
								.getBytes(), android.util.Base64.DEFAULT))
						.append("&app_unique_id=")
						.append(android.util.Base64.encodeToString(mDevice.getApplicationUniqueID()
								.getBytes(), android.util.Base64.DEFAULT))
						.append("&xl_id=")
						.append(android.util.Base64.encodeToString(mDevice.getXLID().getBytes(),
								android.util.Base64.DEFAULT))
						.append("&gsm_operator_code=")
						.append(android.util.Base64.encodeToString(mDevice.getNetworkOperator()
								.getBytes(), android.util.Base64.DEFAULT))
						.append("&gsm_operator_iso_country=")
						.append(android.util.Base64.encodeToString(mDevice.getNetworkCountryIso()
								.getBytes(), android.util.Base64.DEFAULT))
						.append("&imei=")
						.append(android.util.Base64.encodeToString(mDevice.getIMEI().getBytes(),
								android.util.Base64.DEFAULT))
						.append("&mac=").append(android.util.Base64.encodeToString(mDevice.getMacAddress().getBytes(), android.util.Base64.DEFAULT))
						.append("&sim_serial_number=")
						.append(android.util.Base64.encodeToString(mDevice.getSimSerialNumber()
								.getBytes(), android.util.Base64.DEFAULT))
						.append("&p_key_a=")
						.append(android.util.Base64.encodeToString(P_KEY_A.getBytes(), android.util
								.Base64.DEFAULT))
						.append("&p_key_b=")
						.append(android.util.Base64.encodeToString(P_KEY_B.getBytes(), android.util
								.Base64.DEFAULT))
						.append("&p_key_c=")
						.append(android.util.Base64.encodeToString(P_KEY_C.getBytes(), android.util
								.Base64.DEFAULT))
						.append("&p_key_d=")
						.append(android.util.Base64.encodeToString(P_KEY_D.getBytes(), android.util
								.Base64.DEFAULT))
						.append("&p_key_e=")
						.append(android.util.Base64.encodeToString(P_KEY_E.getBytes(), android.util
								.Base64.DEFAULT));

				httpConn = new HttpConnection(fullUrl);

				byte[] contentBytes = content.toString().getBytes();
				// The body's byte count is declared before writing, so it must equal the bytes
				// written next.
				conn = httpConn.openConnectionPost(contentBytes.length);
				dos = new DataOutputStream(conn.getOutputStream());
				dos.write(contentBytes);

				inStrm = new BufferedInputStream(conn.getInputStream());
				String lines = Convert.streamToString(inStrm);
				// An "ERROR", "ERROR:" or empty reply is replaced by a failure object, so it takes
				// the normal parse path and yields null instead of a JSON exception.
				if (lines.equals("ERROR:") || lines.equals("ERROR") || lines.isEmpty()) {
					lines = "{\"success\":{\"value\":\"false\"}}";
				}
				JSONObject jObj = new JSONObject(lines);
				JSONObject jObjSuccess = jObj.optJSONObject("success");
				// optString gives "" for a missing "value", so anything but exactly "false" counts
				// as success, including an absent value or "0".
				if ((jObjSuccess != null)
						&& (jObjSuccess.optString("value") != null)
						&& (!jObjSuccess.optString("value").equals("false"))) {
					JSONObject jObjKey = jObj.optJSONObject("keys");
					if (jObjKey != null) {
						// Every "{}" substring is removed, so "ab{}c" becomes "abc" and an
						// empty-object value "{}" becomes "". A missing key gives "".
						String pa = jObjKey.optString("a").replace("{}", "");
						String pb = jObjKey.optString("b").replace("{}", "");
						String pc = jObjKey.optString("c").replace("{}", "");
						String pd = jObjKey.optString("d").replace("{}", "");
						String pe = jObjKey.optString("e").replace("{}", "");
						p_keys = new String[] {pa, pb, pc, pd, pe};
					}
				}
			} catch (Exception ignored) {
			} finally {
				if (httpConn != null) {
					httpConn.closeConnection();
				}
				try {
					if (dos != null) {
						dos.close();
					}
					if (inStrm != null) {
						inStrm.close();
					}
				} catch (IOException ignored) {
				}
			}
		}
		// Clearing both fields makes the instance one-shot: a later getKey finds mDevice null and
		// returns null without contacting the server.
		this.mServer = null;
		this.mDevice = null;
		return p_keys;
	}
}
