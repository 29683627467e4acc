/*
 * Turns incoming Google Cloud Messaging messages into system notifications. onHandleIntent reads a
 * numeric type from the message extras and hands off to a handler, which copies title, text and
 * page from the extras into fields and drops the message unless its territory matches this device.
 * The handler then starts an AsyncTask that fetches fuller content by id, and may also start an
 * artwork download, before build() posts the notification. These steps share state through the
 * instance fields, and a CountDownLatch holds the worker thread until build() has run, so the wake
 * lock is released only afterwards.
 */
package com.drarera.net.mxl.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.WebActivity;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.appmenu.news.Article;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.receivers.GoogleCloudMessageReceiver;
import com.drarera.net.mxl.utils.http.FetchBitmapTask;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

public class GcmService extends IntentService {

	/**
	 * Notification ids passed to NotificationManager.notify. Types 0, 1, 3 and 4 all post under
	 * PAGE_NOTIFICATION_ID, and types 2 and 7 share NEWS_SPORT_NOTIFICATION_ID, so a newer message
	 * of a sharing type replaces the older one on screen.
	 */
	public final static int ALERT_NOTIFICATION_ID = 21;
	public final static int ANNOUNCEMENT_NOTIFICATION_ID = 22; 
	public final static int NEWS_SPORT_NOTIFICATION_ID = 23; 
	public final static int PAGE_NOTIFICATION_ID = 24; 

	private Context mContext;

	private Bitmap mLargeIcon;
	private Bundle mExtras; 
	private FetchBitmapTask mBitmapDecoderTask;
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	/**
	 * Title, text and target page written first by the handlers from the extras and possibly
	 * overwritten by the fetch tasks, then read by build().
	 */
	private String mContentText;
	private String mContentTitle;
	private String mContentPage;

	/**
	 * Decides which handler runs, what build() puts in the intent, which activity opens and which
	 * notification id is used.
	 */
	private int mNotificationType;

	/**
	 * Set before an async fetch starts and counted down at the end of build(). While it is null,
	 * onHandleIntent does not wait.
	 */
	private CountDownLatch mBuildLatch;

	/**
	 * Supplies the device country that the handlers compare with a message's territory.
	 */
	private XLDevice mDevice;

	public GcmService() {
		super("GcmIntentService");
	}

	@Override
	public void onCreate(){
		super.onCreate();
		mDevice = new XLDevice(this);
		mContext = getApplicationContext();
		mContentTitle = "";
		mContentText = "";
		// Title and text start empty so the fallback checks in getArticle and getNotification see
		// empty strings rather than null until a handler fills them.
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// cancel(false) lets a running download finish but keeps its onPostExecute from running,
		// so build() is not called on a destroyed service.
		if(mBitmapDecoderTask!=null)
			mBitmapDecoderTask.cancel(false);
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time. Anything other than a data
	 * message skips straight to releasing the wake lock.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		final String messageType = gcm. getMessageType(intent);
		if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

			mExtras = intent.getExtras();
			if(mExtras!=null&&!mExtras.isEmpty()){
				if(mExtras.getString("notification_type_id")!=null){
					// notification_type_id must be a decimal integer string such as "5";
					// Integer.valueOf throws NumberFormatException on anything else. Types 0, 1, 3
					// and 4 share one handler, and unknown types post nothing.
					mNotificationType = Integer.valueOf(mExtras.getString("notification_type_id"));	

					switch(mNotificationType) {

					case 0 : 
					case 1 :
					case 3 : 
					case 4 : 
						handleNotification();	
						break;
					case 2 : 
						handleNewsNotification();	
						break;
					case 5 :
						handleAlertNotification();
						break;
					case 6 : 
						handleAnnouncementNotification();
						break;
					case 7 : 
						handleSportNotification();
						break;
					default : 
						break;
					}
				}
			}
		}
		// The AsyncTask callbacks, and so build(), run on the main thread. Waiting here keeps the
		// service and its wake lock alive until the notification is posted.
		if(mBuildLatch!=null){
			try{
				mBuildLatch.await();
			}catch(InterruptedException e){
				// Restores the interrupt flag that await() cleared, so later code can still see
				// it.
				Thread.currentThread().interrupt();
			}
			mBuildLatch = null;
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GoogleCloudMessageReceiver.completeWakefulIntent(intent);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void build() {
		// Types 5 to 7 open a web page inside a synthesized back stack. The other types open the
		// main activity at a pager position carried in pager_id.
		Boolean stackBuild = false;
		Bundle extras = new Bundle();

		switch(mNotificationType) {

		case 0 :
			extras.putInt("pager_id", 0);
			break;
		case 1 :
			extras.putInt("pager_id", 1);
			break;
		case 2 :
			extras.putInt("pager_id", 2);
			break;
		// The pager positions skip 3: type 3 opens position 4 and type 4 opens position 5.
		case 3 : 
			extras.putInt("pager_id", 4);
			break;
		case 4 : 
			extras.putInt("pager_id", 5);
			break;
		case 5 :
			stackBuild = true;
			extras.putString("webAddress", mContentPage);
			break;
		case 6 : 
			stackBuild = true;
			extras.putString("webAddress", mContentPage);
			break;
		case 7 : 
			stackBuild = true;
			extras.putString("webAddress", mContentPage);
			break;
		default : 
			break;
		}

		// From Lollipop the platform builder is used and always gets BigTextStyle. Older releases
		// use the support builder and add BigTextStyle only from Jelly Bean.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){

			Notification.Builder mBuilder = new Notification.Builder(mContext);

			// The vibrate array alternates off and on times in milliseconds: wait 1s, buzz 1s,
			// pause 1s, buzz 1s, pause 1s. The ARGB light blinks 500 ms on and 500 ms off.
			// Html.fromHtml renders markup in the title and text.
			mBuilder.setSmallIcon(R.drawable.ic_notification)
			.setLargeIcon(mLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
			.setLights(0xFF0C8CF9, 500, 500)
			.setDefaults(Notification.DEFAULT_SOUND)
			.setTicker(Html.fromHtml(mContentTitle))
			.setContentTitle(Html.fromHtml(mContentTitle))
			.setContentText(Html.fromHtml(mContentText))
			.setStyle(new Notification.BigTextStyle()
			.bigText(Html.fromHtml(mContentText)))
			.setAutoCancel(true);

			PendingIntent contentPendingIntent = null;

			final Intent intent = makeIntent(extras);

			if(stackBuild){
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addParentStack(WebActivity.class);
				stackBuilder.addNextIntent(intent);
				// The request code is the notification type, so each type keeps one PendingIntent.
				// FLAG_UPDATE_CURRENT replaces its extras with those of the newest message.
				contentPendingIntent =stackBuilder.getPendingIntent(mNotificationType,PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				contentPendingIntent = PendingIntent.getActivity
						(mContext, mNotificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			if(contentPendingIntent!=null) {
				mBuilder.setContentIntent(contentPendingIntent);
				mNotification = mBuilder.build();
			}
		}else{

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

			mBuilder.setSmallIcon(R.drawable.ic_notification)
			.setLargeIcon(mLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
			.setLights(0xFF0C8CF9, 500, 500)
			.setDefaults(Notification.DEFAULT_SOUND)
			.setTicker(Html.fromHtml(mContentTitle))
			.setContentTitle(Html.fromHtml(mContentTitle))
			.setContentText(Html.fromHtml(mContentText))
			.setAutoCancel(true);

			if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.JELLY_BEAN){
				mBuilder.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(Html.fromHtml(mContentText)));
			}

			PendingIntent contentPendingIntent = null;

			final Intent intent = makeIntent(extras);

			if(stackBuild){
				// TaskStackBuilder.addParentStack reads the parent declared for WebActivity, so
				// Back from the page goes to that parent rather than leaving the app. Below
				// Honeycomb a plain activity PendingIntent is used instead.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
					stackBuilder.addParentStack(WebActivity.class);
					stackBuilder.addNextIntent(intent);
					contentPendingIntent =stackBuilder.getPendingIntent(mNotificationType,PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					contentPendingIntent = PendingIntent.getActivity
							(mContext, mNotificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
			} else {
				contentPendingIntent = PendingIntent.getActivity
						(mContext, mNotificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			if(contentPendingIntent!=null) {
				mBuilder.setContentIntent(contentPendingIntent);
				mNotification = mBuilder.build();
			}
		}

		if(mNotificationManager!=null&&mNotification!=null){

			switch(mNotificationType) {
			case 0 : 
				mNotificationManager.notify(PAGE_NOTIFICATION_ID, mNotification);
				break;
			case 1 :
				mNotificationManager.notify(PAGE_NOTIFICATION_ID, mNotification);
				break;
			case 2 : 
				mNotificationManager.notify(NEWS_SPORT_NOTIFICATION_ID, mNotification); 
				break;
			case 3 : 
				mNotificationManager.notify(PAGE_NOTIFICATION_ID, mNotification);
				break;
			case 4 : 
				mNotificationManager.notify(PAGE_NOTIFICATION_ID, mNotification);
				break;
			case 5 :
				mNotificationManager.notify(ALERT_NOTIFICATION_ID, mNotification); 
				break;
			case 6 : 
				mNotificationManager.notify(ANNOUNCEMENT_NOTIFICATION_ID, mNotification);
				break;
			case 7 : 
				mNotificationManager.notify(NEWS_SPORT_NOTIFICATION_ID, mNotification); 
				break;
			default : 
				break;
			}
		}
		// Releases onHandleIntent. This is the only place the latch is counted down.
		if(mBuildLatch!=null)
			mBuildLatch.countDown();
	}

	private void cleanUp() {
		mLargeIcon = null;
		mExtras = null;
		mContext = null;
		mBitmapDecoderTask = null;
		mNotificationManager = null;
		mNotification = null;
		mContentText = null;
		mContentTitle = null;
		mContentPage = null;
		mDevice = null;
	}

	/**
	 * Types 0 to 4 open MainActionBarActivity and types 5 to 7 open WebActivity. Any other type
	 * returns null. CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of its task
	 * instead of stacking a new one.
	 */
	private Intent makeIntent(Bundle extras) {
		Intent intent = null;

		switch(mNotificationType) {
		case 0 : 
		case 1 :
		case 2 :
		case 3 :
		case 4 :
			intent = new Intent(mContext, MainActionBarActivity.class);
			break;
		case 5 : 
		case 6 : 
		case 7 :
			intent = new Intent(mContext, WebActivity.class);
			break;
		default : 
			break;
		}

		if(intent!=null){
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtras(extras);
		}

		return intent;
	}

	/**
	 * A territory of "all_tt" matches every device. Any other value must equal the device's ISO
	 * country, ignoring case. The extras must contain territory, because equalsIgnoreCase is
	 * called on it directly.
	 */
	private void handleAlertNotification() {

		if(!mExtras.isEmpty()){
			mContentTitle = mExtras.getString("collapse_key");
			mContentText = mExtras.getString("message");
			mContentPage = mExtras.getString("content_page");
			final String alertId = mExtras.getString("alert_id");
			final String territory = mExtras.getString("territory");

			if(territory.equalsIgnoreCase("all_tt")){
				getNotification(alertId);	
			} else {
				if(mDevice!=null&&territory.equalsIgnoreCase(mDevice.getLocaleISOCountry()))
					getNotification(alertId);
			}
		}
	}

	private void handleAnnouncementNotification() {
		if(mExtras!=null&&!mExtras.isEmpty()){
			mContentTitle = mExtras.getString("collapse_key");
			mContentText = mExtras.getString("announcement");
			mContentPage = mExtras.getString("content_page");
			final String announcementId = mExtras.getString("announcement_id");
			final String territory = mExtras.getString("territory");

			if(territory.equalsIgnoreCase("all_tt")){
				getNotification(announcementId);	
			} else {
				if(mDevice!=null&&territory.equalsIgnoreCase(mDevice.getLocaleISOCountry()))
					getNotification(announcementId);
			}
		}
	}

	/**
	 * Posts only while the "news_notification" preference is on, which it is by default. The
	 * summary and collapse_key serve as fallback text if the article fetch yields nothing.
	 */
	private void handleNewsNotification() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final Boolean notification = prefs.getBoolean("news_notification", true);

		if(notification&&mExtras!=null&&!mExtras.isEmpty()){

			mContentText = mExtras.getString("summary");
			mContentTitle = mExtras.getString("collapse_key");
			final String articleId = mExtras.getString("article_id");
			final String territory = mExtras.getString("territory");

			if(territory.equalsIgnoreCase("all_tt")){
				getArticle(articleId);	
			} else {
				if(mDevice!=null&&territory.equalsIgnoreCase(mDevice.getLocaleISOCountry()))
					getArticle(articleId);
			}
		}
	}

	private void handleNotification() {

		if(mExtras!=null&&!mExtras.isEmpty()){
			mContentTitle = mExtras.getString("collapse_key");
			mContentText = mExtras.getString("message");
			final String notificationId = mExtras.getString("notification_id");
			final String territory = mExtras.getString("territory");

			if(territory.equalsIgnoreCase("all_tt")){
				getNotification(notificationId);	
			} else {
				if(mDevice!=null&&territory.equalsIgnoreCase(mDevice.getLocaleISOCountry()))
					getNotification(notificationId);
			}
		}
	}

	/**
	 * The sports preference gates this in the same way. Here the title is built from both teams,
	 * for example "Lions" and "Tigers" give "Lions - Tigers", and collapse_key becomes the body
	 * text.
	 */
	private void handleSportNotification() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final Boolean notification = prefs.getBoolean("sports_notification", true);

		if(notification&&mExtras!=null&&!mExtras.isEmpty()){

			mContentText = mExtras.getString("collapse_key");
			mContentTitle = mExtras.getString("team_a") + " - " + mExtras.getString("team_b");
			mContentPage = mExtras.getString("content_page");
			final String notificationId = mExtras.getString("notification_id");
			final String territory = mExtras.getString("territory");

			if(territory.equalsIgnoreCase("all_tt")){
				getNotification(notificationId);	
			} else {
				if(mDevice!=null&&territory.equalsIgnoreCase(mDevice.getLocaleISOCountry()))
					getNotification(notificationId);
			}
		}
	}

	/**
	 * A non-empty id starts a fetch that finishes with build(). A null or empty id builds at once
	 * from the extras, but only when both title and text are non-empty; otherwise nothing is
	 * posted and no latch is set.
	 */
	private void getArticle(String id) {

		if(id!=null){
			if(!id.isEmpty()){

				try{
					// The latch is created before execute() so that onHandleIntent, which runs
					// after this returns, always finds it and waits.
					mBuildLatch = new CountDownLatch(1);
					new GetArticle().execute(id);
				}catch(ClassCastException e){
					if(mContentText!=null&&mContentTitle!=null){
						if(!mContentText.isEmpty()&&!mContentTitle.isEmpty()){
							build();
						}	
					}		
				}
			} else {
				if(mContentText!=null&&mContentTitle!=null){
					if(!mContentText.isEmpty()&&!mContentTitle.isEmpty()){
						build();
					}	
				}		
			}
		} else {
			if(mContentText!=null&&mContentTitle!=null){
				if(!mContentText.isEmpty()&&!mContentTitle.isEmpty()){
					build();
				}	
			}		
		}
	}

	/**
	 * Same branching as getArticle, but the fetch goes through GetNotification.
	 */
	private void getNotification(String id) {

		if(id!=null){
			if(!id.isEmpty()){

				try{
					mBuildLatch = new CountDownLatch(1);
					new GetNotification().execute(id);
				}catch(ClassCastException e){
					if(mContentText!=null&&mContentTitle!=null){
						if(!mContentText.isEmpty()&&!mContentTitle.isEmpty()){
							build();
						}	
					}		
				}
			} else {
				if(mContentText!=null&&mContentTitle!=null){
					if(!mContentText.isEmpty()&&!mContentTitle.isEmpty()){
						build();
					}	
				}		
			}
		} else {
			if(mContentText!=null&&mContentTitle!=null){
				if(!mContentText.isEmpty()&&!mContentTitle.isEmpty()){
					build();
				}	
			}		
		}

	}

	/**
	 * Fetches a notification record by id and replaces the text and title from the extras with its
	 * full message and title. A failed request returns null, and onPostExecute then builds from
	 * the extras content, so every path ends in build().
	 */
	private class GetNotification extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {
				// Any exception from the request or its setup is swallowed, leaving json null.
				HttpRequest httpRequest = new HttpRequest(GcmService.this, "main");
				json = httpRequest.getAnnouncement(params[0]); 
			} catch(Exception e){

			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			if(json!=null){
				JSONObject reader = json.optJSONObject("notification");

				if(reader!=null){
					final com.drarera.net.mxl.Notification announcement = new com.drarera.net.mxl.Notification(reader);

					// Cancelling a previous download keeps its onPostExecute, and so a second
					// build(), from running.
					if(mBitmapDecoderTask!=null)
						mBitmapDecoderTask.cancel(false);

					mContentText = announcement.getFullMessage(); 
					mContentTitle = announcement.getTitle();

					final String url = announcement.getArtworkUrl();

					// With artwork, build() waits for the bitmap so it can be set as the large
					// icon. If the download returns null, the notification has no large icon.
					if(url!=null&&!url.isEmpty()){
						final Uri imgUri = Uri.parse(url);

						mBitmapDecoderTask = new FetchBitmapTask(){
							@Override
							protected void onPostExecute(Bitmap bitmap) {
								super.onPostExecute(bitmap);
								mLargeIcon = bitmap;
								// Clears the field only if no newer download has replaced this
								// task, so onDestroy can still cancel the current one.
								if (this == mBitmapDecoderTask) {
									mBitmapDecoderTask = null;
								}
								build();
							}
						};
						mBitmapDecoderTask.execute(imgUri);
					} else {
						build();
					}
				} else {
					build();
				}
			} else {
				build();
			}
		}
	}

	/**
	 * Works like GetNotification, but fetches an article and uses its summary and headline. It
	 * creates HttpRequest without the "main" argument that GetNotification passes.
	 */
	private class GetArticle extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {
				HttpRequest httpRequest = new HttpRequest(GcmService.this);
				json = httpRequest.getArticle(params[0]); 
			} catch(Exception e){

			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if(json!=null){
				// A response without an "article" object still calls build(), which posts the
				// summary and collapse_key taken from the extras.
				JSONObject reader = json.optJSONObject("article");
				if(reader!=null){
					final Article article = new Article(reader);

					if(mBitmapDecoderTask!=null)
						mBitmapDecoderTask.cancel(false);
					mContentText = article.getSummary(); 
					mContentTitle = article.getHeadline();

					final String url = article.getArtworkUrl();

					if(url!=null&&!url.isEmpty()){
						final Uri imgUri = Uri.parse(url);

						// The artwork download ends in build() with the bitmap as the large icon,
						// and that build() counts down the latch.
						mBitmapDecoderTask = new FetchBitmapTask(){
							@Override
							protected void onPostExecute(Bitmap bitmap) {
								super.onPostExecute(bitmap);
								mLargeIcon = bitmap;
								if (this == mBitmapDecoderTask) {
									mBitmapDecoderTask = null;
								}
								build();
							}
						};
						mBitmapDecoderTask.execute(imgUri);
					} else {
						build();
					}
				} else {
					build();
				}
			}  else{
				build();
			}
		}
	}
}
