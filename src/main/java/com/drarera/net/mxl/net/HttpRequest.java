/*
 * Sends requests to the app's music, news, maps, radio, TV and main back ends and turns each reply
 * into a JSONObject, or null. Each public method takes the same path. It picks a server base from
 * Constant (getAnnouncement uses mServer instead) and appends an endpoint query carrying the
 * platform, app type and app version from the XLDevice. It may write a form-style POST body, then
 * reads the whole reply as text and parses it. A reply is kept only when it has a "success" object
 * whose "value" is not the string "false"; getPlaceTypes is the exception and keeps any parsed
 * reply. Each method clears mDevice when it runs, so an instance serves one call, and any later
 * call on it returns null without a request.
 */
package com.drarera.net.mxl.net;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.appmenu.places.Place;
import com.drarera.net.mxl.appmenu.tv.Channel;
import com.drarera.net.mxl.utils.Convert;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds one XLDevice and, for announcements only, a server base. An instance is good for one
 * request, because every request method drops its device reference before returning.
 */
public class HttpRequest {

	/**
	 * Server base read only by getAnnouncement. It is set by the two-argument constructor, left
	 * null by the one-argument constructor, and cleared when getAnnouncement finishes.
	 */
	protected String mServer;
	/**
	 * Supplies the platform, version and device identifiers for URLs and POST bodies. It is
	 * non-null right after construction, and every request method sets it to null. Every method
	 * tests it before doing anything, so it also serves as a one-shot guard.
	 */
	private XLDevice mDevice;

	/**
	 * Creates the device helper from the context but sets no server base. This covers every method
	 * except getAnnouncement, which builds its URL from mServer.
	 */
	public HttpRequest(Context context) {
		super();
		mDevice = new XLDevice(context);
	}
	
	/**
	 * Also resolves the repository name to a server base through Constant.getServer and keeps it
	 * in mServer for getAnnouncement.
	 */
	public HttpRequest(Context context, String repository) {
		super();
		mDevice = new XLDevice(context);
		mServer = Constant.getServer(repository);
	}

	/**
	 * Posts an announcement id to the notification endpoint on mServer. It returns the parsed
	 * reply only when the reply reports success; otherwise it returns null, which also covers a
	 * cleared mDevice and any exception.
	 */
	public JSONObject getAnnouncement(String announcementID) {

		// jo stays null unless parsing succeeds and the success check keeps it, so null is the
		// default outcome of every path.
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;

		// When mDevice is already null because an earlier call on this instance used it up, the
		// method skips the request and returns null.
		if (mDevice != null) {
			// The endpoint name and the three device values are joined into the query string as
			// they are, with no URL encoding.
			String apiURL = this.mServer
					+ "repository/?notification=v5_announcement&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();

			try {

				// The announcement id goes into the body as given, in key=value form, without
				// Base64 or URL encoding.
				String data = "notification_message_id=" + announcementID;

				connection = new HttpConnection(apiURL);

				// The byte array, not the string, fixes the length given to the connection, so the
				// length and the written bytes both come from this one array.
				byte[] postDataBytes = data.getBytes();

				// The body length is passed when the connection is opened, before any byte is
				// written, so the body must not change after this line.
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				// The body is written before getInputStream is called, because asking
				// HttpURLConnection for its input stream sends the request and ends the output
				// phase.
				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				dataOutputStream.write(postDataBytes);

				// The buffered stream is read to its end and turned into a single string by
				// Convert.streamToString.
				inputStream = new BufferedInputStream(urlConnection.getInputStream());

				String jsonString = Convert.streamToString(inputStream);

				// Error markers and an empty body are rewritten into a failure object so that they
				// take the same path as a failure the server reports. For example, the body
				// "ERROR" becomes {"success":{"value":"false"}} and ends as null. Other text that
				// is not JSON makes the JSONObject constructor throw, and the catch also leaves
				// null.
				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);

				// optJSONObject gives null when "success" is missing or is not an object, and such
				// replies are dropped in the else branch below.
				JSONObject joo = jo.optJSONObject("success");

				if (joo != null) {
					// optString never returns null. A missing "value" gives "", which passes the
					// test below and keeps the reply. Only the exact, case-sensitive string
					// "false" rejects it; for example, "False" or "0" keeps the reply.
					String v = joo.optString("value");
					// The empty true branch leaves jo as parsed, and only the else branch clears
					// it.
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				} else {
					jo = null;
				}

			} catch (Exception e) {
			} finally {

				// The finally block runs after both success and failure. The connection is closed
				// first and then each stream, but only the ones created before any exception.
				if (connection != null) {
					connection.closeConnection();
				}

				// Close errors are ignored, so they cannot replace the result already held in jo.
				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				// Both fields are cleared even after a failure, which makes the instance unusable
				// for further calls. Because this happens only inside the mDevice check, a call
				// that found mDevice already null leaves mServer as it was.
				this.mServer = null;
				this.mDevice = null;
			}
		}

		// Returns null after any failure, including exceptions the catch ignored, a rejected
		// success flag or an earlier use of the instance.
		return jo;
	}

    /**
     * Requests a page of albums from the music server. The body holds eight Base64-encoded device
     * identifiers followed by offset and limit as plain numbers, and the reply is returned only on
     * success.
     */
    public JSONObject getAlbums( int offset , int limit )
    {
        JSONObject jo = null;
        InputStream inputStream = null;
        DataOutputStream dataOutputStream = null;
        HttpURLConnection urlConnection = null;
        HttpConnection connection = null;
        // The base comes from Constant under the fixed key "music", so mServer plays no part here.
        String server =  Constant.getServer("music");

        if (mDevice != null) {
            // The URL and the XLDevice getters it calls run before the try, so an exception thrown
            // there is not caught and leaves the method without clearing mDevice.
            String apiURL = server
                    + "repository/?music=albums_v5&platform="
                    + mDevice.getPlatform() + "&app_type="
                    + mDevice.getApplicationType() + "&app_version="
                    + mDevice.getApplicationVersion();

            try {

                // Each identifier is Base64-encoded with Base64.DEFAULT before it goes into the
                // body, while offset and limit are added as decimal text. For example, offset 20
                // and limit 10 end the body with "&offset=20&limit=10". A null from any of these
                // getters throws on getBytes inside the try, and the call returns null.
                String data =
                        "app_installation_id="
                                + Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
                                + "&app_unique_id="
                                + Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
                                + "&xl_id="
                                + Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
                                + "&gsm_operator_code="
                                + Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
                                + "&gsm_operator_iso_country="
                                + Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
                                + "&imei="
                                + Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT)
                                + "&mac="
                                + Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
                                + "&sim_serial_number="
                                + Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT)
                                + "&offset="
                                + String.valueOf(offset)
                                + "&limit="
                                + String.valueOf(limit);


                // A new HttpConnection is made for each request and is not reused across methods
                // or calls.
                connection = new HttpConnection(apiURL);

                byte[] postDataBytes = data.getBytes();

                urlConnection = connection.openConnectionPost(postDataBytes.length);

                dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

                dataOutputStream.write(postDataBytes);

                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                // The reply is read in full before it is parsed, so a large page is held in memory
                // twice, once as text and once as the JSONObject.
                String jsonString = Convert.streamToString(inputStream);

                // Uses the same normalising of error markers and empty bodies as getAnnouncement.
                if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
                    jsonString = "{\"success\":{\"value\":\"false\"}}";
                }

                jo = new JSONObject(jsonString);

                JSONObject joo = jo.optJSONObject("success");

                if (joo != null) {
                    String v = joo.optString("value");
                    if( v != null  && !v.equals( "false" ) )
                    {
                    }else
                    {
                        jo = null;
                    }
                } else {
                    jo = null;
                }

            } catch (Exception e) {
            } finally {

                // Closes the connection and streams whether the request succeeded or not.
                if (connection != null) {
                    connection.closeConnection();
                }

                try {

                    if (dataOutputStream != null)
                        dataOutputStream.close();
                    if (inputStream != null)
                        inputStream.close();

                } catch (IOException e) {
                }
            }
        }

        // mDevice is cleared outside the mDevice check, after the finally, so it is dropped
        // whether or not a request was made. It is not cleared when an exception escapes from the
        // URL building above.
        this.mDevice = null;

        return jo;
    }

	/**
	 * Works like the paged album request, with a genre filter placed between the SIM serial field
	 * and the offset.
	 */
	public JSONObject getAlbums( String genre , int offset , int limit )
	{		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		// Uses the music server base, as the other album calls do.
		String server =  Constant.getServer("music");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?music=albums_v5&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// The genre is Base64-encoded like the identifiers. A null genre throws on
				// getBytes inside the try, so the method returns null.
				String data = 
						"app_installation_id=" 
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&imei="
								+ Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&sim_serial_number="
								+ Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT)
								+ "&genre="
								+ Base64.encodeToString(genre.getBytes(), Base64.DEFAULT)
								+ "&offset="
								+ String.valueOf(offset)
								+ "&limit="
								+ String.valueOf(limit);
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				// Replies of "ERROR:", "ERROR" or "" end as null through the substituted failure
				// object.
				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
				
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}
			}
		}

		// The instance cannot be used again once this line has run.
		this.mDevice = null;

		return jo;			
	}
	
	/**
	 * Fetches the featured album from its own music endpoint, sending only the identifier fields
	 * with no paging.
	 */
	public JSONObject getFeaturedAlbum()
	{		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("music");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?music=featured_v5&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// The body is the same eight identifier fields that the album calls send, in the
				// same order, with nothing else added.
				String data = 
						"app_installation_id=" 
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&imei="
								+ Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&sim_serial_number="
								+ Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT);
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				// From here on, the handling of the reply matches the album calls.
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
				
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}
			}
		}

		// Clears the device after the request, whether it succeeded or failed.
		this.mDevice = null;

		return jo;			
	}
	
	/**
	 * Reads the genre list through openConnection with no body. No output stream exists here, so
	 * only the input stream needs closing.
	 */
	public JSONObject getGenres() {

		JSONObject jo = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		// Only the query string identifies the device; no identifiers are sent in a body.
		String server =  Constant.getServer("music");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?music=genres&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				
				connection = new HttpConnection(apiURL);

				// No body is written, and the request goes out when getInputStream is called on
				// the next line.
				urlConnection = connection.openConnection();
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());

				String jsonString = Convert.streamToString(inputStream);
				
				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				// A successful reply goes back to the caller as parsed, with its "success" object
				// still inside.
				jo = new JSONObject(jsonString);
				
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {
				
				// Only two resources were opened, so the cleanup skips the output stream.
				if (connection != null) {
					connection.closeConnection();
				}
				
				try {
					
					if (inputStream != null)
						inputStream.close();
					
				} catch (IOException e) {
				}
			}
		}
		
		this.mDevice = null;
		
		return jo;		
	}
	
	/**
	 * Posts one article id to the news server. The id is sent as plain text, not Base64-encoded
	 * like the identifier fields in the music and TV calls.
	 */
	public JSONObject getArticle( String id )
	{
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		// The key "news" selects the server for this method and for the other news requests below.
		String server =  Constant.getServer("news");
		
		if (mDevice != null) 
		{
			String apiURL = server
					+ "repository/?news=v5_article&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// The id is placed in the body as given; a null id gives the text
				// "article_id=null" rather than an exception.
				String data = "article_id="+id;
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				// mDevice is cleared inside the finally, which runs only when mDevice was non-null
				// on entry. The effect is the same as in the methods that clear it after the
				// mDevice check.
				this.mDevice = null;				
			}
		}

		return jo;		
	}
	
	/**
	 * Posts only a category to the news category endpoint; the overload below adds paging on the
	 * same endpoint.
	 */
	public JSONObject getNews( String category )
	{
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("news");
		
		if (mDevice != null) 
		{
			String apiURL = server
					+ "repository/?news=v5_category&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// The category is concatenated as given, so a null category is sent as the text
				// "null".
				String data = "category="+category;
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				// Because mDevice is cleared here, a second getNews call on the same instance
				// returns null.
				this.mDevice = null;				
			}
		}

		return jo;		
	}
	
	/**
	 * Paged form of the category request, sent to the same v5_category endpoint.
	 */
	public JSONObject getNews( String category , int offset , int limit)
	{
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("news");
		
		if (mDevice != null) 
		{
			String apiURL = server
					+ "repository/?news=v5_category&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// For example, category "sports" with offset 0 and limit 15 gives the body
				// "category=sports&offset=0&limit=15". Negative or zero values are sent unchanged.
				String data = "category="+category+"&offset="+String.valueOf(offset)+"&limit="+String.valueOf(limit);
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				this.mDevice = null;				
			}
		}

		return jo;		
	}

	/**
	 * Sends the same body as the paged getNews, but to the v5_all news endpoint.
	 */
	public JSONObject getArticles( String category , int offset , int limit) {		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("news");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?news=v5_all&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// The field names and order match the paged getNews body.
				String data = "category="+category+"&offset="+String.valueOf(offset)+"&limit="+String.valueOf(limit);
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
				
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				// Clears the device once the request is done, whatever its outcome.
				this.mDevice = null;				
			}
		}

		return jo;			
	}
	
	/**
	 * Sends the identifier fields and six location fields taken from param to the maps v5
	 * endpoint, and returns the reply only on success.
	 */
	public JSONObject getPlacesInCountry( JSONObject param )
	{		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("maps");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?maps=v5&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// param.getString throws JSONException when any of countryCode, countryName,
				// postalCode, locality, latitude or longitude is missing. A null param throws as
				// well. The catch turns both cases into a null result. Each value found is
				// Base64-encoded.
				String data = 
						"app_installation_id=" 
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&countryCode="
								+ Base64.encodeToString( param.getString("countryCode").getBytes(), Base64.DEFAULT)
								+ "&countryName="
								+ Base64.encodeToString( param.getString("countryName").getBytes(), Base64.DEFAULT)
								+ "&postalCode="
								+ Base64.encodeToString( param.getString("postalCode").getBytes(), Base64.DEFAULT)
								+ "&locality="
								+ Base64.encodeToString( param.getString("locality").getBytes(), Base64.DEFAULT)
								+ "&latitude="
								+ Base64.encodeToString( param.getString("latitude").getBytes(), Base64.DEFAULT)
								+ "&longitude="
								+ Base64.encodeToString( param.getString("longitude").getBytes(), Base64.DEFAULT);
				
				// The request is sent only after the whole body, including all six param lookups,
				// has been built without error.
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);
				
				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
				
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}
			}
		}

		// Clears the device whether or not the lookup succeeded.
		this.mDevice = null;

		return jo;			
	}
	
	/**
	 * Paged form of the place lookup, sent to the v5_places endpoint with the same identifier and
	 * location fields.
	 */
	public JSONObject getPlacesInCountry(JSONObject param, int offset, int limit)
	{		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("maps");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?maps=v5_places&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// Offset and limit sit between latitude and longitude instead of at the end, and
				// they are the only plain-text values in this body.
				String data = 
						"app_installation_id=" 
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&countryCode="
								+ Base64.encodeToString( param.getString("countryCode").getBytes(), Base64.DEFAULT)
								+ "&countryName="
								+ Base64.encodeToString( param.getString("countryName").getBytes(), Base64.DEFAULT)
								+ "&postalCode="
								+ Base64.encodeToString( param.getString("postalCode").getBytes(), Base64.DEFAULT)
								+ "&locality="
								+ Base64.encodeToString( param.getString("locality").getBytes(), Base64.DEFAULT)
								+ "&latitude="
								+ Base64.encodeToString( param.getString("latitude").getBytes(), Base64.DEFAULT)
								+ "&offset="
								+ String.valueOf(offset)
								+ "&limit="											
								+ String.valueOf(limit)
								+ "&longitude="
								+ Base64.encodeToString( param.getString("longitude").getBytes(), Base64.DEFAULT);
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);

				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}
			}
		}

		// The instance cannot be used again once this line has run.
		this.mDevice = null;

		return jo;			
	}
	
	/**
	 * Fetches the place types through openConnectionGet with an empty argument. Unlike the other
	 * methods, it does not inspect "success": any reply that parses is returned. The failure
	 * object substituted for an error or empty reply is also returned, so a reported failure still
	 * reaches the caller as a non-null object.
	 */
	public JSONObject getPlaceTypes() {

		JSONObject jo = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("maps");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?maps=place_types&platform&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				
				connection = new HttpConnection(apiURL);

				// The empty argument is the only input given to the GET call, and no body is
				// written.
				urlConnection = connection.openConnectionGet("");
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());

				String jsonString = Convert.streamToString(inputStream);
				
				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				// The parsed object is returned as it is. For example, an empty body reaches the
				// caller as {"success":{"value":"false"}} rather than null.
				jo = new JSONObject(jsonString);				
				
			} catch (Exception e) {
			} finally {
				
				if (connection != null) {
					connection.closeConnection();
				}
				
				try {
					
					if (inputStream != null)
						inputStream.close();
					
				} catch (IOException e) {
				}
				
				// The device is still cleared, so this instance serves no further call.
				this.mDevice = null;	
			}
		}
		
		return jo;		
	}
	
	/**
	 * Submits a new place and its photo to the maps server and returns the reply only on success.
	 * The text fields of place, orientation and ext are Base64-encoded here, while the photo is
	 * added exactly as getBase64LocationPhoto returns it.
	 */
	public JSONObject placeSubmission( Place place , String orientation , String ext) {

		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("maps");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?maps=place_submission&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {
																
				// A null from any Place getter, orientation or ext throws a NullPointerException
				// inside the try. The exception is logged, and the method returns null.
				String data =
						"app_installation_id="
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&name="
								+ Base64.encodeToString(place.getName().getBytes(), Base64.DEFAULT)
								+ "&address="
								+ Base64.encodeToString(place.getAddress().getBytes(), Base64.DEFAULT)
								+ "&city="
								+ Base64.encodeToString(place.getCity().getBytes(), Base64.DEFAULT)
								+ "&country="
								+ Base64.encodeToString(place.getCountry().getBytes(), Base64.DEFAULT)
								+ "&iso_code="
								+ Base64.encodeToString(place.getCountryISOCode().getBytes(), Base64.DEFAULT)
								+ "&location_photo="
								+ place.getBase64LocationPhoto()
								+ "&photo_orientation="
								+ Base64.encodeToString(orientation.getBytes(), Base64.DEFAULT)
								+ "&file_extension="
								+ Base64.encodeToString(ext.getBytes(), Base64.DEFAULT)
								+ "&type="
								+ Base64.encodeToString(place.getCategory().getBytes(), Base64.DEFAULT)
								+ "&phone_number="
								+ Base64.encodeToString(place.getPhoneNumber().getBytes(), Base64.DEFAULT)
								+ "&latitude="
								+ Base64.encodeToString(place.getLatitude().getBytes(), Base64.DEFAULT)
								+ "&longitude="
								+ Base64.encodeToString(place.getLongitude().getBytes(), Base64.DEFAULT);
				
				connection = new HttpConnection(apiURL);

				// The body includes the photo, so its byte length, and with it the length given to
				// openConnectionPost, grows with the image.
				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);
				
				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);			
				
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
				// This is the only method that logs its failure. String.valueOf turns a null
				// message into the text "null", and the tag is an empty string.
				Log.e("",String.valueOf(e.getMessage()));
			} finally {
				
				if (connection != null) {
					connection.closeConnection();
				}
				
				try {
					
					if (dataOutputStream != null)
						dataOutputStream.close();
					
					if (inputStream != null)
						inputStream.close();
					
				} catch (IOException e) {
				}
			}
		}
		
		// Clears the device after the submission, whether it succeeded or failed.
		this.mDevice = null;
		
		return jo;			
	}
	
	/**
	 * Reads the default radio station through a body-less openConnection request and returns the
	 * reply only on success.
	 */
	public JSONObject getDefaultStation() {

		JSONObject jo = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		// The key "radio" selects the server for this method and for the other radio requests
		// below.
		String server =  Constant.getServer("radio");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?radio=v5_default&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				
				connection = new HttpConnection(apiURL);

				urlConnection = connection.openConnection();
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());

				String jsonString = Convert.streamToString(inputStream);
								
				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
				
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {
				
				if (connection != null) {
					connection.closeConnection();
				}
				
				try {
					
					if (inputStream != null)
						inputStream.close();
					
				} catch (IOException e) {
				}
				
				// The device is cleared inside the finally, so it happens only when a request was
				// attempted.
				this.mDevice = null;	
			}
		}
		
		return jo;		
	}
	
	/**
	 * Posts id as plain text to the radio schedule endpoint and returns the reply only on success.
	 */
	public JSONObject getEPG( String id ) {
		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("radio");
		
		if( mDevice != null )
		{
			
			String apiURL = server
					+ "repository/?radio=v5_schedule&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// The id is sent without encoding; a null id is sent as the text "id=null".
				String data = "id="+id;
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				this.mDevice = null;				
			}
		}

		return jo;		
		
	}
	
	/**
	 * Lists the radio stations for the device's network country. The country ISO comes from
	 * mDevice and is sent raw, unlike the Base64 identifier fields elsewhere.
	 */
	public JSONObject getLocalStations( int offset , int limit ) {		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("radio");
		
		if( mDevice != null )
		{
			String apiURL = server
					+ "repository/?radio=v5_stations&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				// For example, a network country ISO of "fr" with offset 0 and limit 20 gives the
				// body "country_code=fr&offset=0&limit=20".
				String data = "country_code="+mDevice.getNetworkCountryIso()+"&offset="+String.valueOf(offset)+"&limit="+String.valueOf(limit);
				
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				// Clears the device once the station list request is done.
				this.mDevice = null;				
			}
		}

		return jo;		
	}
	
	/**
	 * Uses the same stations endpoint as getLocalStations, but the caller names the continent and
	 * country code instead of the device supplying them.
	 */
	public JSONObject getStationsInCountry( String continent , String country_code , int offset , int limit ) {		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("radio");
		
		if( mDevice != null )
		{
			String apiURL = server
					+ "repository/?radio=v5_stations&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				
				// The continent is an extra field compared with getLocalStations, and all four
				// values are sent as plain text.
				String data = "continent="+continent + "&country_code="+country_code+"&offset="+String.valueOf(offset)+"&limit="+String.valueOf(limit);
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				this.mDevice = null;				
			}
		}

		return jo;		
	}
	
	/**
	 * Requests a page of TV channels. Along with the identifier fields, it sends the client
	 * locale, the screen size, a video quality value and the device's camcorder profile.
	 */
	public JSONObject getChannels( int offset , int limit ) {		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		// The key "tv" selects the server for this method and for the other TV requests below.
		String server =  Constant.getServer("tv");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?television=v5_channels&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			// videoQuality and the URL are built before the try, so an exception from these
			// getters reaches the caller and leaves mDevice set.
			String videoQuality = String.valueOf(mDevice.getVideoQuality());
			String videoProfile = "";
			
			try {
				
				// videoProfile stays "" when there is no camcorder profile. Otherwise it is a
				// bracketed list of nine profile fields, in the form
				// "[audioBitRate:A,audioChannels:C,...,videoFrameWidth:W]". The list is sent
				// without Base64, so its brackets, colons and commas appear as they are in the
				// body.
				if( mDevice.getCamcorderProfile() != null)
				{
					videoProfile = 
							"[audioBitRate:"+String.valueOf(mDevice.getCamcorderProfile().audioBitRate)+","+
							"audioChannels:"+String.valueOf(mDevice.getCamcorderProfile().audioChannels)+","+
							"audioCodec:"+String.valueOf(mDevice.getCamcorderProfile().audioCodec)+","+
							"audioSampleRate:"+String.valueOf(mDevice.getCamcorderProfile().audioSampleRate)+","+
							"fileFormat:"+String.valueOf(mDevice.getCamcorderProfile().fileFormat)+","+
							"videoBitRate:"+String.valueOf(mDevice.getCamcorderProfile().videoBitRate)+","+
							"videoCodec:"+String.valueOf(mDevice.getCamcorderProfile().videoCodec)+","+
							"videoFrameHeight:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameHeight)+","+
							"videoFrameWidth:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameWidth)+"]";
				}
				
				// client_locale comes from getLocaleISOCountry and is separate from the network
				// country in gsm_operator_iso_country. The screen size is taken from
				// getDisplayMetrics in pixels.
				String data =
						"app_installation_id="
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+"&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+"&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&imei="
								+ Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT)
								+ "&client_locale="
								+ Base64.encodeToString(mDevice.getLocaleISOCountry().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&sim_serial_number="
								+ Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT)
								+ "&offset="
								+ String.valueOf(offset)
								+ "&limit="
								+ String.valueOf(limit)
								+ "&screen_width="
								+ String.valueOf(mDevice.getDisplayMetrics().widthPixels)
								+ "&screen_height="
								+ String.valueOf(mDevice.getDisplayMetrics().heightPixels)
								+ "&video_quality="
								+ videoQuality
								+ "&video_profile="
								+ videoProfile;
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}
			}
		}

		// Clears the device after the channel request, whether it succeeded or failed.
		this.mDevice = null;

		return jo;		
	}
	
	/**
	 * Sends the same body as getChannels, with the same fields and order, to the v5_fta endpoint
	 * instead.
	 */
	public JSONObject getFreeChannels( int offset , int limit ) {		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("tv");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?television=v5_fta&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			// Built outside the try, as in getChannels, so a failure here reaches the caller.
			String videoQuality = String.valueOf(mDevice.getVideoQuality());
			String videoProfile = "";
			
			try {
				
				if( mDevice.getCamcorderProfile() != null)
				{
					videoProfile = 
							"[audioBitRate:"+String.valueOf(mDevice.getCamcorderProfile().audioBitRate)+","+
							"audioChannels:"+String.valueOf(mDevice.getCamcorderProfile().audioChannels)+","+
							"audioCodec:"+String.valueOf(mDevice.getCamcorderProfile().audioCodec)+","+
							"audioSampleRate:"+String.valueOf(mDevice.getCamcorderProfile().audioSampleRate)+","+
							"fileFormat:"+String.valueOf(mDevice.getCamcorderProfile().fileFormat)+","+
							"videoBitRate:"+String.valueOf(mDevice.getCamcorderProfile().videoBitRate)+","+
							"videoCodec:"+String.valueOf(mDevice.getCamcorderProfile().videoCodec)+","+
							"videoFrameHeight:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameHeight)+","+
							"videoFrameWidth:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameWidth)+"]";
				}
				
				String data =
						"app_installation_id="
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&imei="
								+ Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT)
								+ "&client_locale="
								+ Base64.encodeToString(mDevice.getLocaleISOCountry().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&sim_serial_number="
								+ Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT)
								+ "&offset="
								+ String.valueOf(offset)
								+ "&limit="
								+ String.valueOf(limit)
								+ "&screen_width="
								+ String.valueOf(mDevice.getDisplayMetrics().widthPixels)
								+ "&screen_height="
								+ String.valueOf(mDevice.getDisplayMetrics().heightPixels)
								+ "&video_quality="
								+ videoQuality
								+ "&video_profile="
								+ videoProfile;

				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
				
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}
			}
		}

		// The instance cannot be used again once this line has run.
		this.mDevice = null;

		return jo;		
	}
	
	/**
	 * Requests a movie handshake for the movie id from the TV server and returns the reply only on
	 * success. It sends the same device, screen and video fields as the channel calls, plus
	 * relevance and movie_id, with no paging.
	 */
	public JSONObject getHandshakeMovieToken( Boolean transaction , String id ) {		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("tv");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?television=v5_movie_handshake&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			String videoQuality = String.valueOf(mDevice.getVideoQuality());
			String videoProfile = "";
			// relevance defaults to "freebee" and becomes "has_ownership" only when transaction is
			// true.
			String relevance = "freebee";
			
			try {
				
				// transaction is a Boolean object, so a null value fails to unbox with a
				// NullPointerException. The catch turns that into a null result.
				if( transaction )
				{
					relevance = "has_ownership";
				}
				
				
				if( mDevice.getCamcorderProfile() != null)
				{
					videoProfile = 
							"[audioBitRate:"+String.valueOf(mDevice.getCamcorderProfile().audioBitRate)+","+
							"audioChannels:"+String.valueOf(mDevice.getCamcorderProfile().audioChannels)+","+
							"audioCodec:"+String.valueOf(mDevice.getCamcorderProfile().audioCodec)+","+
							"audioSampleRate:"+String.valueOf(mDevice.getCamcorderProfile().audioSampleRate)+","+
							"fileFormat:"+String.valueOf(mDevice.getCamcorderProfile().fileFormat)+","+
							"videoBitRate:"+String.valueOf(mDevice.getCamcorderProfile().videoBitRate)+","+
							"videoCodec:"+String.valueOf(mDevice.getCamcorderProfile().videoCodec)+","+
							"videoFrameHeight:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameHeight)+","+
							"videoFrameWidth:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameWidth)+"]";
				}
				
				// relevance and movie_id are Base64-encoded, and a null id throws on getBytes,
				// which gives a null result.
				String data =
						"app_installation_id="
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&imei="
								+ Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT)
								+ "&client_locale="
								+ Base64.encodeToString(mDevice.getLocaleISOCountry().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&sim_serial_number="
								+ Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT)
								+"&relevance="
								+ Base64.encodeToString( relevance.getBytes(), Base64.DEFAULT)
								+ "&movie_id="
								+ Base64.encodeToString( id.getBytes(), Base64.DEFAULT)
								+ "&screen_width="
								+ String.valueOf(mDevice.getDisplayMetrics().widthPixels)
								+ "&screen_height="
								+ String.valueOf(mDevice.getDisplayMetrics().heightPixels)
								+ "&video_quality="
								+ videoQuality
								+ "&video_profile="
								+ videoProfile;

				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
				
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}
			}
		}

		// Clears the device after the handshake request.
		this.mDevice = null;

		return jo;		
	}
	
	/**
	 * Requests a channel handshake. relevance becomes "commercial" when transaction is true, and
	 * the country code comes from the channel list, which is otherwise not sent.
	 */
	public JSONObject getHandshakeChannelTokenInCountry( Boolean transaction , ArrayList<Channel> data ) {		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("tv");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?television=v5_channel_handshake&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			String videoQuality = String.valueOf(mDevice.getVideoQuality());
			String videoProfile = "";
			
			String relevance = "freebee";
			// countryCode stays "" when data is null or empty, and that empty value is still
			// encoded and sent.
			String countryCode = "";
			
			try {
				
				if( transaction )
				{
					relevance = "commercial";
				}

                // The country of the first channel decides the handshake country
                if (data != null && data.size() > 0) {
                    // The channel's getCountryCode result is encoded with getBytes below, so a
                    // null code throws and the call returns null.
                    Channel channel = data.get(0);
                    countryCode = channel.getCountryCode();
                }
				
				
				
				if( mDevice.getCamcorderProfile() != null)
				{
					videoProfile = 
							"[audioBitRate:"+String.valueOf(mDevice.getCamcorderProfile().audioBitRate)+","+
							"audioChannels:"+String.valueOf(mDevice.getCamcorderProfile().audioChannels)+","+
							"audioCodec:"+String.valueOf(mDevice.getCamcorderProfile().audioCodec)+","+
							"audioSampleRate:"+String.valueOf(mDevice.getCamcorderProfile().audioSampleRate)+","+
							"fileFormat:"+String.valueOf(mDevice.getCamcorderProfile().fileFormat)+","+
							"videoBitRate:"+String.valueOf(mDevice.getCamcorderProfile().videoBitRate)+","+
							"videoCodec:"+String.valueOf(mDevice.getCamcorderProfile().videoCodec)+","+
							"videoFrameHeight:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameHeight)+","+
							"videoFrameWidth:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameWidth)+"]";
				}
				
				// The body is named data_post because the parameter already uses the name data.
				String data_post =
						"app_installation_id="
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&imei="
								+ Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT)
								+ "&client_locale="
								+ Base64.encodeToString(mDevice.getLocaleISOCountry().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&sim_serial_number="
								+ Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT)
								+"&relevance="
								+ Base64.encodeToString( relevance.getBytes(), Base64.DEFAULT)
								+ "&countryCode="
								+ Base64.encodeToString( countryCode.getBytes(), Base64.DEFAULT)								
								+ "&screen_width="
								+ String.valueOf(mDevice.getDisplayMetrics().widthPixels)
								+ "&screen_height="
								+ String.valueOf(mDevice.getDisplayMetrics().heightPixels)
								+ "&video_quality="
								+ videoQuality
								+ "&video_profile="
								+ videoProfile;

				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data_post.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
				
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}
			}
		}

		// Clears the device after the handshake request, whatever its outcome.
		this.mDevice = null;

		return jo;		
	}
	
	/**
	 * Requests a page of the movie catalogue with the same identifier, screen and video fields as
	 * getChannels.
	 */
	public JSONObject getMovies( int offset , int limit ) {		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("tv");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?television=v5_movies&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			String videoQuality = String.valueOf(mDevice.getVideoQuality());
			String videoProfile = "";
			
			try {
				
				if( mDevice.getCamcorderProfile() != null)
				{
					videoProfile = 
							"[audioBitRate:"+String.valueOf(mDevice.getCamcorderProfile().audioBitRate)+","+
							"audioChannels:"+String.valueOf(mDevice.getCamcorderProfile().audioChannels)+","+
							"audioCodec:"+String.valueOf(mDevice.getCamcorderProfile().audioCodec)+","+
							"audioSampleRate:"+String.valueOf(mDevice.getCamcorderProfile().audioSampleRate)+","+
							"fileFormat:"+String.valueOf(mDevice.getCamcorderProfile().fileFormat)+","+
							"videoBitRate:"+String.valueOf(mDevice.getCamcorderProfile().videoBitRate)+","+
							"videoCodec:"+String.valueOf(mDevice.getCamcorderProfile().videoCodec)+","+
							"videoFrameHeight:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameHeight)+","+
							"videoFrameWidth:"+String.valueOf(mDevice.getCamcorderProfile().videoFrameWidth)+"]";
				}
				
				// The field order matches getChannels, with offset and limit placed before the
				// screen size.
				String data =
						"app_installation_id="
								+ Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT)
								+ "&app_unique_id="
								+ Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT)
								+ "&xl_id="
								+ Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_code="
								+ Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT)
								+ "&gsm_operator_iso_country="
								+ Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT)
								+ "&imei="
								+ Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT)
								+ "&client_locale="
								+ Base64.encodeToString(mDevice.getLocaleISOCountry().getBytes(), Base64.DEFAULT)
								+ "&mac="
								+ Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT)
								+ "&sim_serial_number="
								+ Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT)
								+ "&offset="
								+ String.valueOf(offset)
								+ "&limit="
								+ String.valueOf(limit)
								+ "&screen_width="
								+ String.valueOf(mDevice.getDisplayMetrics().widthPixels)
								+ "&screen_height="
								+ String.valueOf(mDevice.getDisplayMetrics().heightPixels)
								+ "&video_quality="
								+ videoQuality
								+ "&video_profile="
								+ videoProfile;

				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
				
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);
								
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}
			}
		}

		// The instance cannot be used again once this line has run.
		this.mDevice = null;

		return jo;		
	}
	
	/**
	 * Posts continent and code as plain text to the world countries endpoint on the maps server,
	 * and returns the reply only on success.
	 */
	public JSONObject getCountries( String continent , String code ) {		
		
		JSONObject jo = null;
		InputStream inputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		String server =  Constant.getServer("maps");
		
		if( mDevice != null )
		{
			String apiURL = server
					+ "repository/?world=countries_listd_by_continent&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {
				
				
				
				// Neither value is encoded, and a null value is sent as the text "null".
				String data = "continent="+continent+"&code="+code;
				
				connection = new HttpConnection(apiURL);

				byte[] postDataBytes = data.getBytes();
				
				urlConnection = connection.openConnectionPost(postDataBytes.length);

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			
				dataOutputStream.write(postDataBytes);
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				
				String jsonString = Convert.streamToString(inputStream);

				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);

				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (dataOutputStream != null)
						dataOutputStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				// The device is cleared inside the finally, which runs only when a request was
				// attempted.
				this.mDevice = null;				
			}
		}

		return jo;		
	}
	
	/**
	 * Asks the main server for package version data through a body-less openConnection request,
	 * and returns the reply only on success.
	 */
	public JSONObject getCurrentPackage() {

		JSONObject jo = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		HttpConnection connection = null;
		// The key "main" selects the server, and this method is the only one here that uses it.
		String server =  Constant.getServer("main");
		
		if (mDevice != null) {
			String apiURL = server
					+ "repository/?get=package_version&platform="
					+ mDevice.getPlatform() + "&app_type="
					+ mDevice.getApplicationType() + "&app_version="
					+ mDevice.getApplicationVersion();
			
			try {

				
				connection = new HttpConnection(apiURL);

				urlConnection = connection.openConnection();
				
				inputStream = new BufferedInputStream(urlConnection.getInputStream());

				String jsonString = Convert.streamToString(inputStream);
								
				if( jsonString.equals( "ERROR:" ) || jsonString.equals( "ERROR" ) ||  jsonString.isEmpty()  ) {
					jsonString = "{\"success\":{\"value\":\"false\"}}";
				}

				jo = new JSONObject(jsonString);								
				
				JSONObject joo = jo.optJSONObject("success");
				
				if( joo != null )
				{
					String v = joo.optString("value");
					if( v != null  && !v.equals( "false" ) )
					{
					}else
					{
						jo = null;
					}
				}
				else
				{
					jo = null;
				}
				
			} catch (Exception e) {
			} finally {

				if (connection != null) {
					connection.closeConnection();
				}

				try {

					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
				}

				// Clears the device, so later calls on this instance return null.
				this.mDevice = null;
			}
		}

		// Returns null after any failure or rejected reply, and the parsed object when the reply
		// reports success.
		return jo;
	}
}
