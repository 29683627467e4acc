/*
 * Plays live radio stations and album or playlist tracks, either on a local XLMediaPlayer or on a
 * cast receiver through VideoCastManager, and keeps the notification, lock screen, media session,
 * Bluetooth metadata broadcast, in-app listeners and cast receiver in step. An asset enters
 * through setAsset, tuneIn or startMusic. Its Base64-encoded stream list is expanded into
 * mDataSources, and the player is driven through reset, setDataSource and prepareAsync, then
 * started from the prepared callback. Most state changes end in sendNotification, which publishes
 * the current mMetadata to those outputs. AsyncTasks fetch the default station, the featured
 * album, the programme schedule and caller details, and apply their results on the main thread.
 * Audio focus, telephony, connectivity intents and cast callbacks pause, stop or resume playback,
 * using wasPlaying and mPauseReason to decide whether a resume is due.
 */
package com.drarera.net.mxl.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.drarera.net.mxl.ChromeCast.DataMessage;
import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.ChromeCast.cast.callbacks.VideoCastConsumerImpl;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.appmenu.music.Album;
import com.drarera.net.mxl.appmenu.music.Artist;
import com.drarera.net.mxl.appmenu.music.Track;
import com.drarera.net.mxl.appmenu.radio.RadioStation;
import com.drarera.net.mxl.appmenu.radio.Schedule;
import com.drarera.net.mxl.audio.Audio;
import com.drarera.net.mxl.cache.FileCache;
import com.drarera.net.mxl.cache.MemoryCache;
import com.drarera.net.mxl.callbacks.IAudioFocusListener;
import com.drarera.net.mxl.callbacks.IXLMediaPlayerEventListener;
import com.drarera.net.mxl.database.DefaultRadioStationDatabase;
import com.drarera.net.mxl.helper.AudioFocusHelper;
import com.drarera.net.mxl.helper.MediaButtonHelper;
import com.drarera.net.mxl.media.MediaMetadata;
import com.drarera.net.mxl.media.Metadata;
import com.drarera.net.mxl.media.player.XLMediaPlayer;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.receivers.AudioReceiver;
import com.drarera.net.mxl.remotecontrol.AudioRemoteControlClientCompat;
import com.drarera.net.mxl.remotecontrol.AudioRemoteControlHelper;
import com.drarera.net.mxl.utils.BitmapUtils;
import com.drarera.net.mxl.utils.Convert;
import com.drarera.net.mxl.utils.http.FetchBitmapTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AudioFocusHelper reports focus changes through onGainedAudioFocus and onLostAudioFocus, which
 * this class implements for IAudioFocusListener.
 */
public class AudioService extends Service implements IAudioFocusListener {

    /**
     * Looks up the caller behind a call-state change and sends a caller card to the cast receiver.
     * It works on its own list, built by dispatchIncomingCall, so clearing that list at the end
     * never touches the service's shared mCallData.
     */
    private class GetContact extends AsyncTask<Void, Integer, JSONObject> {
        private final ArrayList<String> mCallData;
        GetContact(ArrayList<String> callData) {
            mCallData = callData;
        }
        @Override
        protected JSONObject doInBackground(Void... param) {
            JSONObject dataMessage = null;
            // Defaults describe a private, unknown caller: the unknown-caller and private-id
            // strings and the no_image drawable turned into a string. They stay in place when the
            // number is missing or empty or no contact matches.
            String caller = getString(R.string.string_phone_caller_unknown);
            String callerId = getString(R.string.string_phone_id_private);
            String callerPhoto = Convert.BitMapToString(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));
            JSONObject contact = null;
            // Index 0 holds the formatted number, and an empty string counts as no number. The
            // contact lookup runs only when mDevice exists, and the photo is fetched only when the
            // contact has a non-zero contact_id.
            if(mCallData != null && mCallData.size() > 0 && !mCallData.get(0).equals("")) {
                callerId = mCallData.get(0);
                if(mDevice != null) {
                    contact = mDevice.getContactByPhoneNumber(callerId);
                }
                if(contact != null) {
                    caller = contact.optString("name");
                    long contactId = contact.optLong("contact_id");
                    if(0L != contactId && mDevice != null) {
                        callerPhoto = Convert.BitMapToString(mDevice.getContactPhoto(contactId));
                    }
                }
            }
            try {
                // The template is parsed and then completed, so the message carries type 0, the
                // call state from index 1, the caller name, id, photo and title. An exception
                // part-way leaves dataMessage null or partly filled, and onPostExecute still sends
                // whatever is non-null.
                dataMessage = new JSONObject("{\"type\":\"\",\"state\":\"\"}");
                dataMessage.put("type", 0);
                dataMessage.put("state", mCallData.get(1));
                dataMessage.put("caller", caller);
                dataMessage.put("caller_id", callerId);
                dataMessage.put("caller_photo", callerPhoto);
                dataMessage.put("title", getString(R.string.string_phone_title));
                if(mCallData.size() > 0) {
                    mCallData.clear();
                }
            }
            catch(Exception ignored) {}
            return dataMessage;
        }
        /**
         * Runs on the main thread. The message is sent only while the cast manager reports a
         * connection; otherwise it is dropped.
         */
        @Override
        protected void onPostExecute(JSONObject dataMessage) {
            try {
                if(dataMessage != null && mCastManager != null && mCastManager.isConnected()) {
                    mCastManager.sendDataMessage(dataMessage.toString());
                }
            }
            catch (Exception ignored) {}
        }
    }
    /**
     * Fetches the programme guide for the current station and reschedules itself through
     * waitForSchedule, forming a polling loop. The delay comes from the current programme's
     * duration, so the next fetch is timed from the programme on air.
     */
    private class GetSchedule extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... param) {
            JSONObject obj = null;
            // With no station set, obj stays null and onPostExecute takes the fallback branch.
            if (mBroadcastAsset != null) {
                HttpRequest httpRequest = new HttpRequest(getApplicationContext());
                obj = httpRequest.getEPG(mBroadcastAsset.getId());
            }
            return obj;
        }
        @Override
        protected void onPostExecute(JSONObject obj) {
            // The delay is in seconds; waitForSchedule multiplies it by 1000.
            int elapsedTime = 300; // 5 minutes
            // A response without a "now" object still reschedules after 300 seconds but leaves
            // mSchedule and the metadata unchanged. With one, the programme duration becomes the
            // delay, and a negative value is made positive, so "-120" and "120" both wait 120
            // seconds.
            if (obj != null) {
                JSONObject onair = obj.optJSONObject("now");
                if (onair != null) {
                    Schedule schedule = new Schedule(onair);
                    mSchedule = schedule;
                    setMetaData(mSchedule);
                    elapsedTime = Integer.parseInt(schedule.getProgramDuration());
                    if(elapsedTime < 0)
                        elapsedTime = Math.abs(elapsedTime);
                }
                waitForSchedule(elapsedTime);
            }
            else {
                // A failed or skipped fetch drops the programme and shows the station metadata
                // instead, then retries after 300 seconds.
                if (mSchedule != null) {
                    mSchedule = null;
                }
                setMetaData(mBroadcastAsset);
                waitForSchedule(elapsedTime);
            }
        }
    }
    /**
     * Reads the locally stored default station and tunes to it. A database error counts as no
     * default, and the database is closed in both cases.
     */
    private class GetStationFromDefaultList extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            DefaultRadioStationDatabase ddDS = new DefaultRadioStationDatabase(AudioService.this);
            JSONObject defStation = null;
            try {
                ddDS.open();
                defStation = ddDS.getDefaultStation();
            }
            catch (Exception exception) {
                defStation = null;
            }
            finally {
                if(ddDS != null) {
                    ddDS.close();
                }
            }
            return defStation;
        }
        @Override
        protected void onPostExecute(JSONObject defStation) {
            // Without a stored default, playback is left untouched and only the listener is told.
            if(defStation == null) {
                if(mEventListener != null) {
                    mEventListener.onInfo(getResources().getString(R.string.string_no_default_station));
                }
            }
            else {
                // The stored record nests the station under "radio_station", the same shape that
                // GetDefaultStation writes with setAsDefaultStation.
                setAsset(new RadioStation(defStation.optJSONObject("radio_station")));
            }
        }
    }
    /**
     * Fetches the featured album and loads it through setAsset, which switches to downloaded audio
     * and starts from its first track. A failed request changes nothing and reports nothing.
     */
    private class GetFeaturedAlbum extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject item = null;
            try {
                HttpRequest httpRequest = new HttpRequest(AudioService.this);
                item = httpRequest.getFeaturedAlbum();
            }
            catch (Exception ignored) {}
            return item;
        }
        @Override
        protected void onPostExecute(JSONObject item) {
            if (item != null) {
                setAsset(new Album(item));
            }
        }
    }
    /**
     * Asks the server for a default station. The station is used only when the response has an
     * "override" object whose "value" equals "president" ignoring case, together with a
     * "radio_station" object. Any other outcome falls through to the locally stored default.
     */
    private class GetDefaultStation extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            if(mEventListener != null) {
                mEventListener.onInfo(getResources().getString(R.string.string_fetching));
            }
        }
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject httpObject = null;
            try {
                HttpRequest httpRequest = new HttpRequest(AudioService.this);
                httpObject = httpRequest.getDefaultStation();
            } catch (Exception ignored) {}
            return httpObject;
        }
        @Override
        protected void onPostExecute(JSONObject httpObject) {
            if (httpObject != null) {
                JSONObject obj = httpObject.optJSONObject("override");
                if(obj != null) {
                    String authorization = obj.optString("value");
                    if (authorization != null && authorization.equalsIgnoreCase("president")) {
                        JSONObject station = httpObject.optJSONObject("radio_station");
                        if (station != null) {
                            RadioStation radioStation = new RadioStation(station);
                            setAsset(radioStation);
                            // The authorised station becomes the local default, which a later
                            // start falls back to when the server names none.
                            DefaultRadioStationDatabase ddDS = new DefaultRadioStationDatabase(AudioService.this);
                            try {
                                ddDS.open();
                                ddDS.setAsDefaultStation(httpObject);
                            }
                            catch (Exception ignored) {}
                            finally {
                                ddDS.close();
                            }
                            // The shared decoder task is cancelled so an earlier artwork fetch
                            // cannot finish after this one. AsyncTask runs onCancelled instead of
                            // onPostExecute for a cancelled task.
                            if(mBitmapDecoderTask != null) {
                                mBitmapDecoderTask.cancel(false);
                            }
                            // mBroadcastAsset was just set by setAsset above, so this is the new
                            // station's logo URL.
                            Uri imgUri = Uri.parse(mBroadcastAsset.getLogoUrl());
                            mBitmapDecoderTask = new FetchBitmapTask(){
                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    if(mBroadcastAsset != null) {
                                        // The logo is stored on the station as a string. build
                                        // falls back to it for the notification icon when
                                        // mMetadata carries no artwork.
                                        mBroadcastAsset.setLogoData(Convert.BitMapToString(bitmap));
                                        setMetaData(mBroadcastAsset);
                                    }
                                    // Only the task that is still current clears the field, so a
                                    // newer task started in the meantime keeps its reference.
                                    if(this == mBitmapDecoderTask) {
                                        mBitmapDecoderTask = null;
                                    }
                                }
                            };
                            mBitmapDecoderTask.execute(imgUri);
                            return;
                        }
                    }
                }
            }
            // Reached on network failure, a missing override, an override with another value, or a
            // missing station object.
            new GetStationFromDefaultList().execute();
        }
    }

    private final static String TAG = AudioService.class.getSimpleName();
    /**
     * Used both by notify in build and by cancel in removeNotification, so the service posts a
     * single playback notification that it keeps replacing.
     */
    private final static int NOTIFICATION_ID = 1;
    /**
     * Left and right volume while another app holds focus but allows ducking; full volume is 1.0.
     */
    public static final float DUCK_VOLUME = 0.1f;
    /**
     * Action of the system-wide metadata broadcast sent by sendBlueToothMetadata.
     */
    private static final String AVCP_METADATA_CHANGED = "com.android.music.metachanged";
    private static final String AVCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    /**
     * Intent actions handled by onStartCommand. TOGGLE_PLAYBACK and STOP_XL are also attached to
     * the notification buttons by build and addPendingIntents.
     */
    public final static String ACTION_AUDIO_BECOMING_NOISY = "com.drarera.net.mxl.action.AUDIO_BECOMING_NOISY";
    public final static String ACTION_FAIL_OVER = "com.drarera.net.mxl.action.FAIL_OVER";
    public final static String ACTION_PAUSE = "com.drarera.net.mxl.action.PAUSE";
    public final static String ACTION_PLAY = "com.drarera.net.mxl.action.PLAY";
    public final static String ACTION_REWIND = "com.drarera.net.mxl.action.REWIND";
    public final static String ACTION_SKIP = "com.drarera.net.mxl.action.SKIP";
    public final static String ACTION_STOP = "com.drarera.net.mxl.action.STOP";
    public static final String ACTION_STOP_XL = "com.drarera.net.mxl.action.STOP_XL";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.drarera.net.mxl.action.TOGGLE_PLAYBACK";
    public static final String ACTION_VISIBILITY = "com.drarera.net.mxl.action.NOTIFICATION_VISIBILITY";

    private boolean mVisible;
    /**
     * True between a buffering start and its end, from either the local player or a cast buffering
     * status. The buffer watchdog, setEventListener and the lock-screen state read it.
     */
    private boolean mIsBuffering;
    private boolean mIsIcsOrAbove;
    private boolean mIsLollipopOrAbove;
    /**
     * Records whether playback was active when focus was lost or connectivity dropped, so a later
     * focus gain, call end or reconnect resumes only what was playing. The prepared callback
     * clears it.
     */
    private boolean wasPlaying = false;
    /**
     * Index into mTracks of the track being played. mTotalTracks is the list size taken when the
     * album was loaded.
     */
    private int mCurrentTrack;
    private int mStreamType;
    private int mPlaybackState;
    /**
     * Last known playback position, refreshed by getCurrentPosition. Music resumes from it when
     * playback moves to cast, and each track load resets it to 0.
     */
    private int mPlayerPosition;
    /**
     * Index of the entry in mDataSources to try next. playNextStream advances it after each player
     * error.
     */
    private int mStreamIndex;
    private int mTotalTracks;
    private int nextTrack;
    private int previousTrack;
    /**
     * Stream lists keyed by format, parsed from the current station or track and expanded by
     * setStreams.
     */
    private JSONObject mAssetStreams;
    /**
     * Message for the cast receiver. setChromeCastMetadata refills it and sendChromeCastMetadata
     * sends it.
     */
    private JSONObject mChromeCastDataMessage;
    private MediaInfo mChromeCastMediaInfo;
    private Audio.Type mAudioType = Audio.Type.Broadcast;
    private Album mAlbum;
    private AudioFocusHelper mAudioFocusHelper;
    private AudioManager mAudioManager;
    private BluetoothAdapter mBluetoothAdapter;
    private Bitmap mPlaceHolderArtwork;
    private ComponentName mMediaButtonReceiverComponent;
    private Context mContext;
    private CountDownTimer mBufferTimer;
    /**
     * One slot shared by station-logo fetches and lock-screen artwork fetches; starting either
     * cancels the task already in it.
     */
    private FetchBitmapTask mBitmapDecoderTask;
    private IXLMediaPlayerEventListener mEventListener;
    private MediaSession mMediaSession;
    /**
     * Reused across calls, so any key a later setMetaData does not overwrite keeps its earlier
     * value. sendNotification publishes the result to the media session.
     */
    private android.media.MediaMetadata.Builder mMetadataBuilder;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private PlaybackLocation mPlaybackLocation = PlaybackLocation.LOCAL;
    private RadioStation mBroadcastAsset;
    private RemoteViews mRemoteViews;
    private Schedule mSchedule;
    private String mDataSource = "";
    private TelephonyManager mTelephonyManager;
    /**
     * Timer thread for schedule polling. startMusic cancels and nulls it, and
     * setAsset(RadioStation) creates a new one, because a cancelled Timer cannot schedule again.
     */
    private Timer mTimer;
    private Track mTrack;
    private VideoCastManager mCastManager;
    private WifiManager.WifiLock mWifiLock;
    private XLMediaPlayer mMediaPlayer;
    private Metadata mMetadata;
    private ArrayList<Track> mTracks;
    /**
     * Parallel to mDataSources: entry i is the cast content type of source i.
     */
    private ArrayList<String> mContentTypes;
    /**
     * Decoded stream URLs in format order. Index 0 is the one offered to the cast receiver.
     */
    private ArrayList<String> mDataSources;
    /**
     * Scratch list for dispatchIncomingCall, emptied right after each copy.
     */
    private ArrayList<String> mCallData;
    private MemoryCache mMemoryCache;
    private FileCache mFileCache;

    /**
     * Returned from onBind; clients cast it to MediaPlayerBinder to reach this instance.
     */
    private final Binder mBinder = new MediaPlayerBinder();

    /**
     * Created with the service on its main thread. Timer callbacks post here so that schedule
     * AsyncTasks start from that thread.
     */
    private final Handler mTimerTaskHandler = new Handler();

    /**
     * Why playback last stopped. USER_REQUEST blocks the automatic resume after a focus gain, call
     * end or reconnect.
     */
    public enum PauseReason {
        UNKNOWN,
        USER_REQUEST,  // paused by user request
        FocusLoss,   // paused because of audio focus loss
        CONNECTIVITY_CHANGE,
        INCOMING_CALL,
    }
    /**
     * Read by audioFocusHandler: without focus playback pauses or stops, ducking lowers the
     * volume, and full focus restores it.
     */
    enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
        Focused           // we have full audio focus
    }
    /**
     * Most public methods branch on this between the local player and VideoCastManager.
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }
    /**
     * Also written by onStartCommand, the phone listener, the prepared callback and
     * setPauseReason.
     */
    public PauseReason mPauseReason = PauseReason.UNKNOWN;
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck; // Assume we do not have audio focus.
    AudioRemoteControlClientCompat mRemoteControlClientCompat;

    /**
     * Creates the helpers once per service instance. Lollipop and later use a MediaSession for the
     * notification style and metadata. Older versions get a RemoteViews layout and a media-button
     * receiver, used by build and setUpRemoteControlOnLockScreen. Cast callbacks and call-state
     * listening start here and end in relaxResources.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onCreate() {
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.mMetadata = new Metadata();
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mCastManager = VideoCastManager.getInstance();
        this.mChromeCastDataMessage = new JSONObject();
        this.mCallData = new ArrayList<String>();
        this.mContentTypes = new ArrayList<String>();
        this.mContext = getApplicationContext();
        this.mDataSources = new ArrayList<String>();
        // mDevice is declared near the end of the class. It is built here, before any AsyncTask
        // that reads it can run.
        this.mDevice = new XLDevice(this);
        this.mFileCache = new FileCache(mContext);
        this.mIsIcsOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        this.mIsLollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        this.mMemoryCache = new MemoryCache();
        // Full Wi-Fi lock held while streaming: play acquires it, and stop and relaxResources
        // release it.
        this.mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "DrareRaWifilock");
        this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        this.mTimer = new Timer();
        this.mTracks = new ArrayList<Track>();

        // Before FROYO there is no helper, so tryToGetAudioFocus and giveUpAudioFocus leave
        // mAudioFocus at Focused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAudioFocusHelper = new AudioFocusHelper(this.mContext, this);
        }
        else {
            mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus
        }

        if(mIsLollipopOrAbove) {
            this.mMetadataBuilder = new android.media.MediaMetadata.Builder();
            this.mMediaSession = new MediaSession(this, "DrareRaMediaSession");
            this.mMediaSession.setActive(true);
        }
        else {
            this.mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
            this.mMediaButtonReceiverComponent = new ComponentName(this.mContext, AudioReceiver.class);
        }

        if(mCastManager != null) {
            this.mCastManager.addVideoCastConsumer(mCastConsumer);
            // Restores a previous cast session when possible; its callbacks then arrive through
            // mCastConsumer.
            this.mCastManager.reconnectSessionIfPossible();
        }

        if(mTelephonyManager != null) {
            this.mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    /**
     * Handles actions from the notification, receivers and UI. With START_STICKY, Android may
     * restart the service with a null intent. The resulting NullPointerException, like the one
     * from a null action, is caught by the RuntimeException handler and ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String action = intent.getAction();
            // Becoming noisy counts as a user pause, so a later focus gain or call end does not
            // restart playback.
            if (action.equals(ACTION_AUDIO_BECOMING_NOISY)) {
                mPauseReason = PauseReason.USER_REQUEST;
                pause();
            }
            else if(action.equals(ACTION_TOGGLE_PLAYBACK)) {
                mPauseReason = PauseReason.USER_REQUEST;
                togglePlaybackRequest();
            }
            else if(action.equals(ACTION_PLAY)) {
                // PLAY and PAUSE toggle only when the current state differs, so a repeated intent
                // has no effect.
                if(!isPlaying()) togglePlaybackRequest();
            }
            else if(action.equals(ACTION_PAUSE)) {
                mPauseReason = PauseReason.USER_REQUEST;
                if(isPlaying()) togglePlaybackRequest();
            }
            else if(action.equals(ACTION_STOP_XL)) {
                stopApplication();
            }
            else if(action.equals(ACTION_SKIP)) {
                // The listener gets a loading message before moveTrackTo reloads the track, and
                // the notification is rebuilt for the new track.
                if(mEventListener != null) mEventListener.onInitializePlayerStart(getResources().getString(R.string.string_loading));
                moveTrackTo("next");
                sendNotification();
            }
            else if(action.equals(ACTION_REWIND)) {
                if(mEventListener != null) mEventListener.onInitializePlayerStart(getResources().getString(R.string.string_loading));
                moveTrackTo("previous");
                sendNotification();
            }
            else if(action.equals(ACTION_FAIL_OVER)) {
                // Fail-over applies only to local radio. A "connected" reason restarts a stream
                // that was playing before the drop. Any other reason stops a playing stream,
                // remembers wasPlaying and records CONNECTIVITY_CHANGE.
                if(mPlaybackLocation == PlaybackLocation.LOCAL && mAudioType == Audio.Type.Broadcast) {
                    String reason = intent.getStringExtra("reason");
                    if(reason != null) {
                        if(reason.equalsIgnoreCase("connected")) {
                            // After a connectivity loss, the stream is prepared again only if it
                            // is not already playing, and the reason then goes back to UNKNOWN.
                            if(mPauseReason == PauseReason.CONNECTIVITY_CHANGE && wasPlaying) {
                                if(!isPlaying()) {
                                    // reset puts the player back in the idle CREATED state, which
                                    // setDataSource needs before prepareAsync.
                                    reset();
                                    setDataSource();
                                    prepareAsync();
                                }
                                mPauseReason = PauseReason.UNKNOWN;
                            }
                            else if(mPauseReason != PauseReason.USER_REQUEST && wasPlaying) {
                                // With wasPlaying set and no user pause, the current source is
                                // restarted in full, even if it is playing.
                                stop();
                                reset();
                                setDataSource();
                                prepareAsync();
                            }
                        }
                        else {
                            if(isPlaying()) {
                                wasPlaying = true;
                                if(mAudioType == Audio.Type.Downloaded) {
                                    pause();
                                }
                                else {
                                    stop();
                                }
                            }
                            mPauseReason = PauseReason.CONNECTIVITY_CHANGE;
                        }
                    }
                }
            }
            else if (ACTION_VISIBILITY.equals(action)) {
                this.mVisible = intent.getBooleanExtra("visible", false);
            }
        }
        catch(RuntimeException e) {

        }
        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    /**
     * Releases everything through relaxResources(true), which ends with cleanUp.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAudioService();
    }

    /**
     * Turns the current asset into a playing source. For radio it takes
     * mDataSources[mStreamIndex]. An existing player is stopped, reset and played, which prepares
     * it again with the new source, while the first start goes through initPlayer. For music it
     * appends the album's tracks and loads track 0.
     */
    private void setAssetInfo() {
        if(mAudioType == Audio.Type.Broadcast) {
            if (mBroadcastAsset != null) {
                try {
                    mAssetStreams = new JSONObject(mBroadcastAsset.getStreams());
                    setStreams();
                    // mStreamIndex + 1 <= size is the same test as mStreamIndex < size.
                    // setAsset(RadioStation) sets the index to 0 before calling here.
                    if(mDataSources != null && mDataSources.size() > 0) {
                        if(mStreamIndex + 1 <= mDataSources.size()) {
                            String dataSource = mDataSources.get(mStreamIndex);
                            if (dataSource != null) {
                                setDataSource(dataSource);
                                if(mMediaPlayer != null) {
                                    // stop acts only when something is playing. reset then leaves
                                    // CREATED, so play's state machine calls setDataSource and
                                    // prepareAsync.
                                    stop();
                                    reset();
                                    play();
                                    getSchedule();
                                    return;
                                }
                                initPlayer();
                                return;
                            }
                        }
                    }
                }
                catch (Exception e) {
                }
            }
            // Reached with no station, no usable source, or a parse failure. The listener is told
            // the connection failed and receives onCompletion with the current player, which may
            // be null.
            stop();
            if (mEventListener != null) {
                mEventListener.onInfo(getResources().getString(R.string.string_media_could_not_connect));
                mEventListener.onCompletion(mMediaPlayer);
            }
        }
        else if(mAudioType == Audio.Type.Downloaded) {
            // mTracks is appended to, not replaced. startMusic(Album) clears it first, but a
            // direct setAsset(Album) call adds to what is there: 3 old tracks plus an album of 5
            // gives mTotalTracks 8, and index 0 is still the first old track.
            if (mAlbum != null && mTracks != null) {
                mTracks.addAll(mAlbum.getTracks());
                mTotalTracks = mTracks.size();
                mCurrentTrack = 0;
                loadTrack();
            }
        }
    }
    /**
     * Builds the MediaInfo the cast receiver loads. Radio is a live stream with generic metadata
     * and duration 0. Music is buffered, with track metadata and the track's duration string. Only
     * the first source and its content type are offered, and with no sources the previous
     * MediaInfo stays in place.
     */
    private void setChromeCastMediaInfo() {
        int streamType = MediaInfo.STREAM_TYPE_LIVE;
        JSONObject customData = new JSONObject();
        com.google.android.gms.cast.MediaMetadata md = null;
        String artist = null;
        String contentId = null;
        String contentType = null;
        // Radio keeps this "0", which Long.valueOf turns into a zero stream duration.
        String duration = "0";
        String title = null;
        String imagePath = null;
        try {
            if (mAudioType == Audio.Type.Broadcast) {
                md = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_GENERIC);
                if (mBroadcastAsset != null) {
                    customData.put("id", mBroadcastAsset.getId());
                    customData.put("type", "radio");
                    customData.put("streams", mBroadcastAsset.getStreams());
                    title = mBroadcastAsset.getName();
                    imagePath = mBroadcastAsset.getLogoUrl();
                    md.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, mBroadcastAsset.getSlogan());
                }
            }
            else if (mAudioType == Audio.Type.Downloaded) {
                streamType = MediaInfo.STREAM_TYPE_BUFFERED;
                md = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                if (mTrack != null) {
                    customData.put("type", "music");
                    customData.put("streams", mTrack.getStreams());
                    title = mTrack.getTitle();
                    duration = mTrack.getDuration();
                    // The track number must parse as an integer.
                    md.putInt(com.google.android.gms.cast.MediaMetadata.KEY_TRACK_NUMBER, Integer.valueOf(mTrack.getNumber()));
                    if (mAlbum != null) {
                        artist = mAlbum.getArtist().getName();
                        imagePath = mAlbum.getArtworkUrl();
                        md.putString(com.google.android.gms.cast.MediaMetadata.KEY_ALBUM_ARTIST, artist);
                        md.putString(com.google.android.gms.cast.MediaMetadata.KEY_ARTIST, artist);
                    }
                }
            }
            if(md != null) {
                md.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, title);
                if (imagePath != null && !imagePath.isEmpty()) {
                    md.addImage(new WebImage(Uri.parse(imagePath)));
                }
            }
            // mContentTypes is filled together with mDataSources, so index 0 of each belongs to
            // the same stream.
            if (mDataSources != null && mDataSources.size() > 0) {
                contentId = mDataSources.get(0);
                contentType = mContentTypes.get(0);
            }
            if (contentId != null && contentType != null) {
                mChromeCastMediaInfo = new MediaInfo.Builder(contentId)
                        .setContentType(contentType)
                        .setStreamType(streamType)
                        .setMetadata(md)
                        .setStreamDuration(Long.valueOf(duration))
                        .setCustomData(customData).build();
            }
        }
        catch(JSONException e) {
        }
    }
    /**
     * Copies mMetadata into mChromeCastDataMessage with a numeric metadataType: 0 for a schedule,
     * 1 for a track, 2 for a station, and a "nodata" placeholder otherwise. The message is sent
     * later, by sendChromeCastMetadata. The local variable shadows the field but holds the same
     * object.
     */
    private void setChromeCastMetadata() {
        Metadata mMetadata = this.mMetadata;
        try {
            if (mMetadata != null) {
                JSONObject obj = new JSONObject();
                mChromeCastDataMessage.put("type", DataMessage.DATA_TYPE_METADATA.ordinal());
                // The schedule form also reads begin, end and offset times from mSchedule, which
                // GetSchedule stores before calling setMetaData(Schedule).
                if(mMetadata.getType() == MediaMetadata.MEDIA_TYPE_SCHEDULE) {
                    mChromeCastDataMessage.put("metadataType", 0);
                    obj.put("artwork", mMetadata.getArtworkUrl());
                    obj.put("artist", mMetadata.getArtist());
                    obj.put("title", mMetadata.getTitle());
                    obj.put("duration", String.valueOf(mMetadata.getDuration()));
                    obj.put("begin_time", mSchedule.getStartTime());
                    obj.put("end_time", mSchedule.getEndTime());
                    obj.put("time_abbreviation", mSchedule.getTimeAbbreviation());
                    obj.put("gmt_offset", mSchedule.getTimeOffset());
                }
                else if(mMetadata.getType() == MediaMetadata.MEDIA_TYPE_TRACK) {
                    mChromeCastDataMessage.put("metadataType", 1);
                    obj.put("artwork", mMetadata.getArtworkUrl());
                    obj.put("artist", mMetadata.getArtist());
                    obj.put("title", mMetadata.getTitle());
                    obj.put("duration", String.valueOf(mMetadata.getDuration()));
                }
                else if(mMetadata.getType() == MediaMetadata.MEDIA_TYPE_RADIO_SHOW) {
                    mChromeCastDataMessage.put("metadataType", 2);
                    obj.put("artwork", mMetadata.getArtworkUrl());
                    // setMetaData(RadioStation) stores the slogan as artist and the station name
                    // as album, so here they go out under slogan and name.
                    obj.put("slogan", mMetadata.getArtist());
                    obj.put("name", mMetadata.getAlbumName());
                }
                else {
                    obj.put("nodata", "none");
                }
                mChromeCastDataMessage.put("metadata", obj);
            }
        }
        catch(Exception e) {

        }
    }
    private void setPlaybackLocation(PlaybackLocation location) {
        this.mPlaybackLocation = location;
    }
    /**
     * Rebuilds mDataSources and mContentTypes from mAssetStreams in a fixed format order: AAC,
     * MP3, HLS, MDASH, MSS, RTSP. Each format may hold an array of stream objects or a single
     * object. Entries with an empty url are skipped, and each url is Base64-decoded before it is
     * added. Playback and fail-over try sources in this order, so AAC comes first when present.
     */
    private void setStreams() {
        if(mAssetStreams != null) {
            // Both lists are cleared only when mDataSources is non-empty; since they grow
            // together, mContentTypes is then empty as well.
            if(mDataSources != null && mDataSources.size() > 0) {
                mDataSources.clear();
                mContentTypes.clear();
            }
            try {
                // optJSONArray returns null when the key is missing or holds an object, which
                // sends the single-object form to the else branch.
                JSONArray aacs = mAssetStreams.optJSONArray("AAC");
                JSONArray mp3s = mAssetStreams.optJSONArray("MP3");
                JSONArray hlss = mAssetStreams.optJSONArray("HLS");
                JSONArray mdashs = mAssetStreams.optJSONArray("MDASH");
                JSONArray msss = mAssetStreams.optJSONArray("MSS");
                JSONArray rtsps = mAssetStreams.optJSONArray("RTSP");

                if(aacs != null) {
                    for(int i = 0; i < aacs.length(); i++) {
                        JSONObject o = aacs.optJSONObject(i);
                        String oUrl = o.optString("url");
                        String oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            // new String(bytes) decodes the URL with the platform default charset.
                            mDataSources.add(new String(Base64.decode(oUrl, Base64.DEFAULT)));
                            mContentTypes.add(oContentType);
                        }
                    }
                }
                else {
                    JSONObject aac = mAssetStreams.optJSONObject("AAC");
                    if (aac != null) {
                        String aacUrl = aac.optString("url");
                        String aacContentType = aac.optString("chromecast_content_type");
                        if (aacUrl != null && !aacUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(aacUrl, Base64.DEFAULT)));
                            mContentTypes.add(aacContentType);
                        }
                    }
                }

                if(mp3s != null) {
                    for(int i = 0; i < mp3s.length(); i++) {
                        JSONObject o = mp3s.optJSONObject(i);
                        String oUrl = o.optString("url");
                        String oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(oUrl, Base64.DEFAULT)));
                            mContentTypes.add(oContentType);
                        }
                    }
                }
                else {
                    JSONObject mp3 = mAssetStreams.optJSONObject("MP3");
                    if (mp3 != null) {
                        String mp3Url = mp3.optString("url");
                        String mp3ContentType = mp3.optString("chromecast_content_type");
                        if (mp3Url != null && !mp3Url.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(mp3Url, Base64.DEFAULT)));
                            mContentTypes.add(mp3ContentType);
                        }
                    }
                }

                if(hlss != null) {
                    for(int i = 0; i < hlss.length(); i++) {
                        JSONObject o = hlss.optJSONObject(i);
                        String oUrl = o.optString("url");
                        String oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(oUrl, Base64.DEFAULT)));
                            mContentTypes.add(oContentType);
                        }
                    }
                }
                else {
                    JSONObject hls = mAssetStreams.optJSONObject("HLS");
                    if (hls != null) {
                        String hlsUrl = hls.optString("url");
                        String hlsContentType = hls.optString("chromecast_content_type");
                        if (hlsUrl != null && !hlsUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(hlsUrl, Base64.DEFAULT)));
                            mContentTypes.add(hlsContentType);
                        }
                    }
                }

                if(mdashs != null) {
                    for(int i = 0; i < mdashs.length(); i++) {
                        JSONObject o = mdashs.optJSONObject(i);
                        String oUrl = o.optString("url");
                        String oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(oUrl, Base64.DEFAULT)));
                            mContentTypes.add(oContentType);
                        }
                    }
                }
                else {
                    JSONObject mdash = mAssetStreams.optJSONObject("MDASH");
                    if (mdash != null) {
                        String mdashUrl = mdash.optString("url");
                        String mdashContentType = mdash.optString("chromecast_content_type");
                        if (mdashUrl != null && !mdashUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(mdashUrl, Base64.DEFAULT)));
                            mContentTypes.add(mdashContentType);
                        }
                    }
                }

                if(msss != null) {
                    for(int i = 0; i < msss.length(); i++) {
                        JSONObject o = msss.optJSONObject(i);
                        String oUrl = o.optString("url");
                        String oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(oUrl, Base64.DEFAULT)));
                            mContentTypes.add(oContentType);
                        }
                    }
                }
                else {
                    JSONObject mss = mAssetStreams.optJSONObject("MSS");
                    if (mss != null) {
                        String mssUrl = mss.optString("url");
                        String mssContentType = mss.optString("chromecast_content_type");
                        if (mssUrl != null && !mssUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(mssUrl, Base64.DEFAULT)));
                            mContentTypes.add(mssContentType);
                        }
                    }
                }

                if(rtsps != null) {
                    for(int i = 0; i < rtsps.length(); i++) {
                        JSONObject o = rtsps.optJSONObject(i);
                        String oUrl = o.optString("url");
                        String oContentType = o.optString("chromecast_content_type");
                        if (oUrl != null && !oUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(oUrl, Base64.DEFAULT)));
                            mContentTypes.add(oContentType);
                        }
                    }
                }
                else {
                    JSONObject rtsp = mAssetStreams.optJSONObject("RTSP");
                    if (rtsp != null) {
                        String rtspUrl = rtsp.optString("url");
                        String rtspContentType = rtsp.optString("chromecast_content_type");
                        if (rtspUrl != null && !rtspUrl.isEmpty()) {
                            mDataSources.add(new String(Base64.decode(rtspUrl, Base64.DEFAULT)));
                            mContentTypes.add(rtspContentType);
                        }
                    }
                }
            }
            catch(Exception e) {
            }
        }
        // Runs whether or not mAssetStreams is set, so the cast MediaInfo is rebuilt from the new
        // first source, or kept when there is none.
        setChromeCastMediaInfo();
    }

    /**
     * Switches to music and loads the album. Placeholder artwork changes only when the type
     * actually changes, through setAudioType.
     */
    public void setAsset(Album asset) {
        this.mAlbum = asset;
        if (this.mAudioType != Audio.Type.Downloaded) {
            setAudioType(Audio.Type.Downloaded);
        }
        setAssetInfo();
    }
    /**
     * Re-selecting the station already loaded (ids compared case-insensitively) while radio is the
     * audio type is a no-op: it does not reload or reset the stream index. A null asset clears the
     * station, and setAssetInfo then reports "could not connect".
     */
    public void setAsset(RadioStation asset) {
        // startMusic nulls mTimer, so a new Timer is needed before station schedule polling can
        // resume.
        if(mTimer == null) {
            mTimer = new Timer();
        }
        if(mBroadcastAsset != null && asset != null && mAudioType == Audio.Type.Broadcast) {
            if(mBroadcastAsset.getId().equalsIgnoreCase(asset.getId())) {
                return;
            }
        }
        this.mBroadcastAsset = asset;
        // A new station starts from its first stream.
        this.mStreamIndex = 0;
        if (this.mAudioType != Audio.Type.Broadcast) {
            setAudioType(Audio.Type.Broadcast);
        }
        // Metadata is set before playback starts, so the notification shows the station while it
        // connects.
        setMetaData(mBroadcastAsset);
        setAssetInfo();
    }
    /**
     * The placeholder is what the notification, session and lock screen show until real artwork
     * arrives: the no-logo image for radio and the no-image one for music.
     */
    public void setAudioType(Audio.Type type) {
        this.mAudioType = type;
        if (mAudioType == Audio.Type.Broadcast) {
            this.mPlaceHolderArtwork = BitmapFactory.decodeResource(getResources(), R.drawable.no_logo);
        } else if (mAudioType == Audio.Type.Downloaded) {
            this.mPlaceHolderArtwork = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
        }
    }
    /**
     * Hands the stored URL to the player. Any exception, including a call outside the idle state
     * or with no player, is ignored, and the following prepareAsync then does nothing either. The
     * callers reset first or use a newly created player.
     */
    public void setDataSource() {
        if(this.mDataSource != null) {
            try {
                this.mMediaPlayer.setDataSource(this.mDataSource);
            } catch (Exception ignored) {}
        }
    }
    /**
     * Only stores the URL; it reaches the player on the next setDataSource().
     */
    public void setDataSource(String url) {
        this.mDataSource = url;
    }
    /**
     * Brings a newly attached listener up to date by replaying the current state as the matching
     * callback: paused, playing, preparing or stopped. For cast it reruns the full status
     * dispatch. In any other local state, only an ongoing buffering is reported.
     */
    public void setEventListener(IXLMediaPlayerEventListener listener) {
        this.mEventListener = listener;
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            dispatchStatusToSenderScreen();
        }
        else if(this.mMediaPlayer != null && this.mEventListener != null) {
            XLMediaPlayer.MediaPlayerState state = this.mMediaPlayer.getMediaPlayerState();
            switch(state) {
                case PAUSED:
                    mEventListener.onPaused(this.mMediaPlayer);
                    break;
                case PLAYING:
                    mEventListener.onInitializePlayerSuccess(this.mMediaPlayer);
                    break;
                case PREPARED:
                    // A PREPARED player that already reports playing gets onPrepared; otherwise it
                    // is reported as still connecting.
                    if(isPlaying()) {
                        mEventListener.onPrepared(this.mMediaPlayer);
                    }
                    else {
                        mEventListener.onInitializePlayerStart(getString(R.string.string_media_connecting));
                    }
                    break;
                case STOPPED:
                    mEventListener.onStop(this.mMediaPlayer);
                    break;
                default:
                    if(mIsBuffering) {
                        mEventListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
                    }
                    break;
            }
        }
    }
    /**
     * Changes only the wrapper's recorded state; the underlying player is not touched.
     */
    public void setMediaPlayerState(XLMediaPlayer.MediaPlayerState state) {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.setMediaPlayerState(state);
        }
    }
    public void setPauseReason(PauseReason reason) {
        this.mPauseReason = reason;
    }
    /**
     * Moves the volume one step per key press. Locally it shifts the music stream index by 1
     * within 0..max, so at 15 of 15 another up stays 15. On cast it shifts by 0.1 within 0.0..1.0,
     * so 0.95 up becomes 1.0. Other key codes write back the volume as read, and cast errors are
     * ignored.
     */
    public void setVolume(int keyCode) {
        if(mPlaybackLocation == PlaybackLocation.LOCAL) {
            int myVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int myMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    ++myVolume;
                    if (myVolume > myMaxVolume) {
                        myVolume = myMaxVolume;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    --myVolume;
                    if (myVolume < 0) {
                        myVolume = 0;
                    }
                    break;
            }
            if (mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, myVolume, 0);
            }
        }
        else if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCastManager != null) {
                try {
                    double volume = mCastManager.getVolume();
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            volume = volume + 0.1;
                            if (volume > 1.0)
                                volume = 1.0;
                            break;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            volume = volume - 0.1;
                            if (volume < 0.0)
                                volume = 0.0;
                            break;
                    }
                    mCastManager.setVolume(volume);
                }
                catch(Exception e) {}
            }
        }
    }
    /**
     * Fills mMetadata, the session builder or remote control client, and the cast message from the
     * album and current track, then fetches the artwork. Without a current track, the title is the
     * album's genre and the duration 0. Ids must be numeric strings: otherwise Long.valueOf
     * throws, and the outer catch skips the rest of the method.
     */
    @SuppressLint("InlinedApi")
    public void setMetaData(Album album) {
        try {
            if(album != null) {
                String notificationTitle = "";
                Artist artist = album.getArtist();
                String keyId = album.getId();
                String keyArtworkUrl = album.getArtworkUrl();
                String keyTitle = album.getGenre();
                String keyArtist = artist.getName();
                String keyAlbum = album.getName();
                long keyDuration = 0L;
                // With a track, its id, duration and title replace the album values; the duration
                // must parse as a long.
                if(mTrack != null) {
                    keyId = mTrack.getId();
                    keyDuration = Long.parseLong(mTrack.getDuration());
                    keyTitle = mTrack.getTitle();
                    // This is from a Playlist.
                    if(album.getReleaseType().equalsIgnoreCase("playlist") && !mTrack.getExtras().isEmpty() && mTrack.getExtras().size() >= 2) {
                        // Playlist tracks carry their own artist at extras index 0 and album at
                        // index 1, and their non-empty names replace the playlist's. Artwork
                        // prefers the extra album's URL and falls back to the extra artist's
                        // picture.
                        Artist extra_artist = (Artist)mTrack.getExtras().get(0);
                        Album extra_album = (Album)mTrack.getExtras().get(1);
                        if(extra_artist.getName() != null && !extra_artist.getName().isEmpty()) {
                            keyArtist = extra_artist.getName();
                        }
                        if(extra_album.getName() != null && !extra_album.getName().isEmpty()) {
                            keyAlbum = extra_album.getName();
                        }
                        if(extra_album.getArtworkUrl() != null) {
                            if(!extra_album.getArtworkUrl().isEmpty()) {
                                keyArtworkUrl = extra_album.getArtworkUrl();
                            }
                            else if(extra_artist.getPictureUrl() != null && !extra_artist.getPictureUrl().isEmpty()) {
                                keyArtworkUrl = extra_artist.getPictureUrl();
                            }
                        }
                        else {
                            if(extra_artist.getPictureUrl() != null && !extra_artist.getPictureUrl().isEmpty()) {
                                keyArtworkUrl = extra_artist.getPictureUrl();
                            }
                        }
                    }
                }
                if(mMetadata != null) {
                    mMetadata.setId(Long.valueOf(keyId));
                    mMetadata.setAlbumName(keyAlbum);
                    mMetadata.setArtist(keyArtist);
                    mMetadata.setArtworkUrl(keyArtworkUrl);
                    // The placeholder goes in now; updateLockScreenMetadata replaces it once the
                    // artwork loads.
                    mMetadata.setArtwork(mPlaceHolderArtwork);
                    mMetadata.setDuration(keyDuration);
                    mMetadata.setType(MediaMetadata.MEDIA_TYPE_TRACK);
                    mMetadata.setTitle(keyTitle);
                }
                // On cast, the album slot names the device that is playing, so the lock screen and
                // session show the receiver.
                if(mPlaybackLocation == PlaybackLocation.REMOTE) {
                    if (mCastManager != null) {
                        notificationTitle = getString(R.string.string_media_device_playing, mCastManager.getDeviceName());
                    }
                    else {
                        notificationTitle = getString(R.string.string_remote_device);
                    }
                    keyAlbum = notificationTitle;
                }
                // Values are only staged here; sendNotification publishes the builder to the
                // session or applies the editor.
                if(mIsLollipopOrAbove) {
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, keyAlbum);
                    mMetadataBuilder.putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, mPlaceHolderArtwork);
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ARTIST, keyArtist);
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, keyArtist);
                    mMetadataBuilder.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, keyDuration);
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_TITLE, keyTitle);
                }
                else if(mIsIcsOrAbove) {
                    if(mRemoteControlClientCompat != null) {
                        mRemoteControlClientCompat.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, keyAlbum)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, keyArtist)
                                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mPlaceHolderArtwork)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, keyArtist)
                                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, keyDuration)
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, keyTitle);
                    }
                }
                setChromeCastMetadata();
                // Ends in sendNotification once the artwork comes from a cache or a fetch; a null
                // URL skips that step.
                getImageForLockScreen(keyArtworkUrl);
            }
        }
        catch(Exception e) {

        }
    }
    /**
     * Station metadata: title and album are the station name, artist is the slogan, duration is 0.
     * On cast, the album-artist slot names the playing device instead of the slogan. The id must
     * be numeric, as in setMetaData(Album).
     */
    @SuppressLint("InlinedApi")
    public void setMetaData(RadioStation station) {
        try {
            if(station != null) {
                String keyId = station.getId();
                String keyArtworkUrl = station.getLogoUrl();
                String keyTitle = station.getName();
                String keyArtist = station.getSlogan();
                String keyAlbum = station.getName();
                long keyDuration = 0L;
                if(mMetadata != null) {
                    mMetadata.setId(Long.valueOf(keyId));
                    mMetadata.setAlbumName(keyAlbum);
                    mMetadata.setArtist(keyArtist);
                    mMetadata.setArtworkUrl(keyArtworkUrl);
                    mMetadata.setArtwork(mPlaceHolderArtwork);
                    mMetadata.setDuration(keyDuration);
                    mMetadata.setType(MediaMetadata.MEDIA_TYPE_RADIO_SHOW);
                    mMetadata.setTitle(keyTitle);
                }
                String notificationArtist;
                if(mPlaybackLocation == PlaybackLocation.REMOTE) {
                    if (mCastManager != null) {
                        notificationArtist = getString(R.string.string_media_device_playing, mCastManager.getDeviceName());
                    } else {
                        notificationArtist = getString(R.string.string_remote_device);
                    }
                }
                else {
                    notificationArtist = station.getSlogan();
                }
                if(mIsLollipopOrAbove) {
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, keyAlbum);
                    mMetadataBuilder.putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, mPlaceHolderArtwork);
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ARTIST, notificationArtist);
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, keyArtist);
                    mMetadataBuilder.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, keyDuration);
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_TITLE, keyTitle);
                }
                else if(mIsIcsOrAbove) {
                    if(mRemoteControlClientCompat != null) {
                        mRemoteControlClientCompat.editMetadata(true)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, keyAlbum)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, notificationArtist)
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mPlaceHolderArtwork)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, keyArtist)
                            .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, keyDuration)
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, keyTitle);
                    }
                }
                setChromeCastMetadata();
                getImageForLockScreen(keyArtworkUrl);
            }
        }
        catch(Exception e) {
        }
    }
    /**
     * Programme metadata from the current schedule entry: presenter as artist, programme name as
     * title, station name as album, and the programme duration, with the id fixed at 0. The
     * Lollipop builder gets no album key here, so it keeps the album it last received, usually the
     * station name from setMetaData(RadioStation).
     */
    @SuppressLint("InlinedApi")
    public void setMetaData(Schedule schedule) {
        try {
            if(schedule != null) {
                String keyId = "0";
                String keyArtist = schedule.getPresenterName();
                String keyArtworkUrl = schedule.getPresenterPictureUrl();
                String keyTitle = schedule.getProgramName();
                String keyAlbum = "";
                if(mBroadcastAsset != null) {
                    keyAlbum = mBroadcastAsset.getName();
                }
                // Long.valueOf needs a numeric duration; GetSchedule parses the same string with
                // Integer.parseInt.
                long keyDuration = Long.valueOf(schedule.getProgramDuration());
                if(mMetadata != null) {
                    mMetadata.setId(Long.valueOf(keyId));
                    mMetadata.setAlbumName(keyAlbum);
                    mMetadata.setArtist(keyArtist);
                    mMetadata.setArtworkUrl(keyArtworkUrl);
                    mMetadata.setArtwork(mPlaceHolderArtwork);
                    mMetadata.setDuration(keyDuration);
                    mMetadata.setType(MediaMetadata.MEDIA_TYPE_SCHEDULE);
                    mMetadata.setTitle(keyTitle);
                }
                String notificationArtist;
                if(mPlaybackLocation == PlaybackLocation.REMOTE) {
                    if (mCastManager != null) {
                        notificationArtist = getString(R.string.string_media_device_playing, mCastManager.getDeviceName());
                    } else {
                        notificationArtist = getString(R.string.string_remote_device);
                    }
                }
                else {
                    notificationArtist = schedule.getPresenterName();
                }
                if(mIsLollipopOrAbove) {
                    mMetadataBuilder.putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, mPlaceHolderArtwork);
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_TITLE, keyTitle);
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, keyArtist);
                    mMetadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ARTIST, notificationArtist);
                    mMetadataBuilder.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, keyDuration);
                }
                else if(mIsIcsOrAbove) {
                    if(mRemoteControlClientCompat != null) {
                        mRemoteControlClientCompat.editMetadata(true)
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, keyTitle)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, keyArtist)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, notificationArtist)
                            .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, keyDuration)
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mPlaceHolderArtwork);
                    }
                }
                setChromeCastMetadata();
                getImageForLockScreen(keyArtworkUrl);
            }
        }
        catch(Exception e) {
        }
    }
    public void setStreamType(int type) {
        this.mStreamType = type;
        if(this.mStreamType == 0) {
        }
    }
    /**
     * Returns the last known position, first refreshing it from the active player. On cast it
     * refreshes only while the remote media is playing, so a paused receiver reports the last
     * value read during playback. A later cast load resumes music from this cached value.
     */
    public int getCurrentPosition() {
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCastManager != null) {
                try {
                    if(mCastManager.isConnected() && mCastManager.isRemoteMediaPlaying()) {
                        mPlayerPosition = (int)mCastManager.getCurrentMediaPosition();
                    }
                }
                catch(Exception e) {

                }
            }
        }
        else if(mPlaybackLocation == PlaybackLocation.LOCAL) {
            if (this.mMediaPlayer != null) {
                this.mPlayerPosition = this.mMediaPlayer.getCurrentPosition();
            }
        }
        return this.mPlayerPosition;
    }
    /**
     * Returns 0 when no duration can be read: no player, a local player that is not playing, or
     * cast media that is not loaded.
     */
    public int getDuration() {
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCastManager != null) {
                try {
                    if (mCastManager.isConnected() && mCastManager.isRemoteMediaLoaded()) {
                        return (int)mCastManager.getMediaDuration();
                    }
                }
                catch(Exception e) {

                }
            }
        }
        else if(mPlaybackLocation == PlaybackLocation.LOCAL) {
            if (this.mMediaPlayer != null) {
                if (this.isPlaying()) {
                    return this.mMediaPlayer.getDuration();
                }
            }
        }
        return 0;
    }
    public PlaybackLocation getPlaybackLocation(){
        return mPlaybackLocation;
    }
    public Audio.Type getAudioType() {
        return mAudioType;
    }
    public RadioStation getBroadcastAsset() {
        return this.mBroadcastAsset;
    }
    public Schedule getBroadcastSchedule() {
        return this.mSchedule;
    }
    public String getDataSource() {
        return this.mDataSource;
    }
    public MediaPlayer getMediaPlayer() {
        return this.mMediaPlayer;
    }
    public IXLMediaPlayerEventListener getMediaPlayerClient() {
        return this.mEventListener;
    }

    /*
     * Module methods only visible to other methods in this service.
     */
    private RemoteViews build(boolean playing) {
        // Builds and posts the ongoing playback notification from mMetadata. It falls back to the
        // station or album, then to fixed default texts, and returns the pre-Lollipop RemoteViews,
        // which is null on Lollipop and later because it is never created there.
        Bundle bundle = new Bundle();
        Bitmap mLargeIcon = mPlaceHolderArtwork;
        Intent mIntent = new Intent(this.mContext, MainActionBarActivity.class);
        String mTicker = "Multi XL";
        String mTitle = "Multi XL";
        String mText = "Live audio";
        int mPlayId = R.drawable.ic_av_play_sm_dark;
        String ButtonText = "Play";

        if(this.mMetadata != null) {
            // Radio artwork falls back to the station's stored logo string, then to the
            // placeholder. The text is "artist - album", for example "Presenter - Station" for a
            // programme or "Slogan - Station" for a station, otherwise the slogan.
            if(this.mAudioType == Audio.Type.Broadcast) {
                if(this.mMetadata.getArtwork() != null) {
                    mLargeIcon = this.mMetadata.getArtwork();
                }
                else if(this.mBroadcastAsset != null) {
                    mLargeIcon = Convert.StringToBitMap(this.mBroadcastAsset.getLogoData());
                }
                else {
                    mLargeIcon = mPlaceHolderArtwork;
                }
                if(this.mMetadata.getTitle() != null) {
                    mTicker = this.mMetadata.getTitle();
                }
                else if(this.mBroadcastAsset != null) {
                    mTicker = this.mBroadcastAsset.getName();
                }
                else {
                    mTicker = "Multi XL";
                }
                if(this.mMetadata.getTitle() != null) {
                    mTitle = this.mMetadata.getTitle();
                }
                else if(this.mBroadcastAsset != null) {
                    mTitle = this.mBroadcastAsset.getName();
                }
                else {
                    mTitle = "Multi XL";
                }
                if(this.mMetadata.getArtist() != null) {
                    mText = this.mMetadata.getArtist()+" - "+this.mMetadata.getAlbumName();
                }
                else if(this.mBroadcastAsset != null) {
                    mText = this.mBroadcastAsset.getSlogan();
                }
                else {
                    mText = "Live audio";
                }
            }
            else if(this.mAudioType == Audio.Type.Downloaded) {
                if(this.mMetadata.getArtwork() != null) {
                    mLargeIcon = this.mMetadata.getArtwork();
                }
                else {
                    mLargeIcon = mPlaceHolderArtwork;
                }
                if(this.mMetadata.getTitle() != null) {
                    mTicker = this.mMetadata.getTitle();
                }
                else {
                    mTicker = this.mAlbum.getName();
                }
                if(this.mMetadata.getTitle() != null) {
                    mTitle = this.mMetadata.getTitle();
                }
                else {
                    mTitle = this.mAlbum.getName();
                }
                if(this.mMetadata.getArtist() != null) {
                    mText = this.mMetadata.getArtist()+" - "+this.mMetadata.getAlbumName();
                }
                else {
                    mText = this.mAlbum.getArtist().getName();
                }
            }
        }
        // pager_id is passed to MainActionBarActivity as an extra: 4 for radio, 1 for music.
        if (mAudioType == Audio.Type.Broadcast) {
            bundle.putInt("pager_id", 4);
            mPlayId = R.drawable.ic_av_play_sm_dark;
            ButtonText = "Play";
            // A playing stream shows stop for radio and pause for music, matching
            // togglePlaybackRequest, which stops radio and pauses music. While casting, the text
            // names the device.
            if(isPlaying()) {
                mPlayId = R.drawable.ic_av_stop_sm_dark;
                ButtonText = "Stop";
                if(mPlaybackLocation == PlaybackLocation.REMOTE) {
                    if (mCastManager != null) {
                        mText = getString(R.string.string_media_device_playing, mCastManager.getDeviceName());
                    }
                    else {
                        mText = getString(R.string.string_remote_device);
                    }
                }
            }
        }
        else if (mAudioType == Audio.Type.Downloaded) {
            bundle.putInt("pager_id", 1);
            mPlayId = R.drawable.ic_av_play_sm_dark;
            ButtonText = "Play";
            if(isPlaying()) {
                mPlayId = R.drawable.ic_av_pause_sm_dark;
                ButtonText = "Pause";
                if(mPlaybackLocation == PlaybackLocation.REMOTE) {
                    if (mCastManager != null) {
                        mText = getString(R.string.string_media_device_playing, mCastManager.getDeviceName());
                    }
                    else {
                        mText = getString(R.string.string_remote_device);
                    }
                }
            }
        }

        mIntent.putExtras(bundle);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // SINGLE_TOP reuses the activity when it is already on top, and FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing PendingIntent.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mContentIntent = PendingIntent.getActivity(this.mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both action PendingIntents use request code 0 but have different actions, so they
            // stay distinct.
            Intent mPauseIntent = new Intent(ACTION_TOGGLE_PLAYBACK);
            mPauseIntent.setPackage(this.getPackageName());
            PendingIntent mPausePendingIntent = PendingIntent.getService(this, 0, mPauseIntent, 0);
            Intent mStopIntent = new Intent(ACTION_STOP_XL);
            mStopIntent.setPackage(this.getPackageName());
            PendingIntent mStopPendingIntent = PendingIntent.getService(this, 0, mStopIntent, 0);
            Notification.Builder mBuilder = new Notification.Builder(mContext);
            mBuilder.setContentIntent(mContentIntent)
                    .setContentTitle(mTitle)
                    .setContentText(mText)
                    .setColor(Color.argb(255, 1, 114, 159))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(mLargeIcon)
                    .setTicker(mTicker)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1).setMediaSession(mMediaSession.getSessionToken()))
                    .addAction(mPlayId, ButtonText, mPausePendingIntent)
                    .addAction(R.drawable.ic_av_close_sm_dark, "Exit", mStopPendingIntent);
            mNotification = mBuilder.build();
        }
        else {
            // Custom layout for older versions; the button click handlers are attached only on ICS
            // and later.
            if(mIsIcsOrAbove) {
                addPendingIntents(mRemoteViews);
            }
            mRemoteViews.setImageViewBitmap(R.id.icon_view, mLargeIcon);
            mRemoteViews.setTextViewText(R.id.title_view, mTitle);
            mRemoteViews.setTextViewText(R.id.subtitle_view, mText);
            mRemoteViews.setImageViewResource(R.id.play_pause, mPlayId);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
            mBuilder.setContentIntent(mContentIntent)
                    .setContentTitle(mTitle)
                    .setContentText(mText)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(mLargeIcon)
                    .setTicker(mTicker)
                    .setContent(mRemoteViews)
                    .setAutoCancel(false)
                    .setOngoing(true);
            mNotification = mBuilder.build();
            // The custom layout is also set directly as contentView on the built notification.
            mNotification.contentView = mRemoteViews;
        }
        if (this.mNotificationManager != null) {
            this.mNotificationManager.notify(AudioService.NOTIFICATION_ID, mNotification);
        }
        return mRemoteViews;
    }
    /**
     * Applies mAudioFocus to the local player. Without focus, music pauses and keeps its position
     * while radio stops. Ducking drops both channels to DUCK_VOLUME, and full focus restores 1.0.
     */
    private void audioFocusHandler() {
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            if (mAudioType == Audio.Type.Downloaded) {
                pause();
            }
            else {
                stop();
            }
        } else {
            if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
                }
            } else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                }
            }
        }
    }
    /**
     * Wires the custom layout's play_pause and removeView buttons to the service's toggle and stop
     * actions.
     */
    private void addPendingIntents(RemoteViews rv) {
        Intent pauseIntent = new Intent(ACTION_TOGGLE_PLAYBACK);
        pauseIntent.setPackage(this.getPackageName());
        PendingIntent pplayPauseIntent = PendingIntent.getService(this, 0, pauseIntent, 0);

        Intent stopIntent = new Intent(ACTION_STOP_XL);
        stopIntent.setPackage(this.getPackageName());
        PendingIntent pstopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        rv.setOnClickPendingIntent(R.id.play_pause, pplayPauseIntent);
        rv.setOnClickPendingIntent(R.id.removeView, pstopIntent);
    }
    /**
     * Drives the XLMediaPlayer state machine towards playback. CREATED means the player is idle
     * and needs a source. STOPPED and ENDED must be reset first, because MediaPlayer only accepts
     * setDataSource in its idle state; so must ERROR before it goes through initPlayer, as EMPTY
     * does. PAUSED and PREPARED only need start.
     */
    private void checkMediaPlayerStateAndStart() {
        // The current focus is applied first, so with a ducking focus the volume is already
        // reduced before playback starts.
        audioFocusHandler();
        if(this.mMediaPlayer != null) {
            XLMediaPlayer.MediaPlayerState state = this.mMediaPlayer.getMediaPlayerState();
            switch(state) {
                case CREATED:
                    setDataSource();
                    prepareAsync();
                    break;
                case EMPTY:
                    initPlayer();
                    break;
                case ERROR:
                    reset();
                    initPlayer();
                    break;
                case PAUSED:
                case PREPARED:
                    resume();
                    break;
                case STOPPED:
                case ENDED:
                    reset();
                    setDataSource();
                    prepareAsync();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Drops the service's references after relaxResources; nothing is released here. Later calls
     * on this instance meet null fields, so it runs as the last step of relaxResources.
     */
    private void cleanUp() {
        mMetadataBuilder = null;
        mAlbum = null;
        mTracks = null;
        mCallData = null;
        mContentTypes = null;
        mDataSources = null;
        mAudioType = null;
        mAudioFocusHelper = null;
        mAudioManager = null;
        mBluetoothAdapter = null;
        mPlaceHolderArtwork = null;
        mMediaButtonReceiverComponent = null;
        mContext = null;
        mBufferTimer = null;
        mBitmapDecoderTask = null;
        mEventListener = null;
        mAssetStreams = null;
        mChromeCastDataMessage = null;
        mChromeCastMediaInfo = null;
        mMediaSession = null;
        mNotificationManager = null;
        mNotification = null;
        mPlaybackLocation = null;
        mBroadcastAsset = null;
        mRemoteViews = null;
        mSchedule = null;
        mMetadata = null;
        mDataSource = null;
        mTelephonyManager = null;
        mTimer = null;
        mTrack = null;
        mCastManager = null;
        mWifiLock = null;
        mDevice = null;
        mMediaPlayer = null;
        mMemoryCache = null;
        mFileCache = null;
    }
    /**
     * Creates the player once and registers its listeners, so completion, errors, buffering, info
     * and preparation reach this service. The partial wake lock keeps the CPU running during
     * playback. A new player is recorded as CREATED, ready for setDataSource.
     */
    private void createMediaPlayerIfNeeded() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new XLMediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK); // Set the wake lock. Media Player will acquire it and keep the CPU running during playback.
            setMediaPlayerState(XLMediaPlayer.MediaPlayerState.CREATED);
        }
    }
    /**
     * Sends knownSender only when casting to a device with a non-empty name; in all other cases it
     * sends unknownSender.
     */
    private void dispatch(String knownSender, String unknownSender) {
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            if(mCastManager != null && mCastManager.getDeviceName() != null) {
                if (!mCastManager.getDeviceName().equals("")) {
                    if(mEventListener != null) {
                        mEventListener.onInfo(knownSender);
                    }
                }
                else {
                    if(mEventListener != null) {
                        mEventListener.onInfo(unknownSender);
                    }
                }
            }
            else {
                if(mEventListener != null) {
                    mEventListener.onInfo(unknownSender);
                }
            }
        }
        else {
            if(mEventListener != null) {
                mEventListener.onInfo(unknownSender);
            }
        }
    }
    /**
     * Forwards a call to the cast receiver as a caller card when the "incoming_call" preference
     * (default true) is on and a number is present. A formatted number goes to GetContact for a
     * background lookup. Without one, because formatting gave null or, on Lollipop, mDevice is
     * missing, a private unknown-caller card is built and sent at once.
     */
    @SuppressLint("InlinedApi")
    private void dispatchIncomingCall(int state, String number) {
        Boolean mQuestion = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("incoming_call", true);
        if(mQuestion && number != null) {
            String mName = null;
            String mId = null;
            String mPhoto = null;
            if (mIsLollipopOrAbove) {
                if(mDevice != null) {
                    // On Lollipop and later the number is formatted for the device's ISO country
                    // code.
                    mId = PhoneNumberUtils.formatNumber(number, mDevice.getLocaleISOCountry());
                }
            } else {
                mId = PhoneNumberUtils.formatNumber(number);
            }
            if(mId != null) {
                // GetContact expects the number at index 0 and the call state at index 1. It
                // works on its own copy, and the shared list is cleared here.
                mCallData.add(mId);
                mCallData.add(Integer.toString(state));
                ArrayList<String> callData = new ArrayList<String>(mCallData);
                mCallData.clear();
                try {
                    new GetContact(callData).execute();
                }
                catch(Exception e) {

                }
            }
            else  {
                    mName = getString(R.string.string_phone_caller_unknown);
                    mId = getString(R.string.string_phone_id_private);
                    mPhoto = Convert.BitMapToString(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));
                    try {
                        JSONObject dataMessage = new JSONObject("{\"type\":\"\",\"state\":\"\"}");
                        dataMessage.put("type", 0);
                        dataMessage.put("state", state);
                        dataMessage.put("caller", mName);
                        dataMessage.put("caller_id", mId);
                        dataMessage.put("caller_photo", mPhoto);
                        dataMessage.put("title", getString(R.string.string_phone_title));
                        if(mCastManager != null && mCastManager.isConnected()){
                            mCastManager.sendDataMessage(dataMessage.toString());
                        }
                    }
                    catch(Exception e) {
                    }
            }
        }
    }
    /**
     * Turns the cast player's status into listener callbacks, status messages and a notification
     * refresh, and marks playback as REMOTE. Idle reports a stop when nothing plays, with a
     * message chosen by the idle reason, or a plain idle message when disconnected. Playing ends
     * buffering and stops the local player, so sound comes only from the receiver. Paused and
     * buffering report their state, and other statuses change nothing.
     */
    private void dispatchStatusToSenderScreen() {
        if (mPlaybackLocation != PlaybackLocation.REMOTE) {
            setPlaybackLocation(PlaybackLocation.REMOTE);
        }
        if(mCastManager != null) {
            int error = -1;
            mPlaybackState = mCastManager.getPlaybackStatus();
            MediaInfo mediaInfo = mChromeCastMediaInfo;
            if(mediaInfo != null) {
                mediaInfo.getStreamType();
            }
            switch(mPlaybackState) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    this.mIsBuffering = false;
                      if(!isPlaying()) {
                          if (mEventListener != null) {
                              mEventListener.onStop(mMediaPlayer);
                          }
                      }
                      if(mCastManager != null) {
                          if(mCastManager.isConnected()) {
                              error = mCastManager.getIdleReason();
                              switch (error) {
                                  case MediaStatus.IDLE_REASON_FINISHED:
                                      dispatch(getResources().getString(R.string.string_media_device_ended, ((mCastManager != null) ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))), getResources().getString(R.string.string_media_ended));
                                      // A finished cast track advances music the same way local
                                      // completion does.
                                      if(mAudioType == Audio.Type.Downloaded) {
                                          moveToNextTrackIfPossible();
                                      }
                                      break;
                                  case MediaStatus.IDLE_REASON_CANCELED:
                                      dispatch(getResources().getString(R.string.string_media_device_stopped, ((mCastManager != null) ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))), getResources().getString(R.string.string_media_stopped));
                                      break;
                                  case 3:
                                      dispatch(getResources().getString(R.string.string_media_device_interrupted, ((mCastManager != null) ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))), getResources().getString(R.string.string_media_interrupted));
                                      break;
                                  case MediaStatus.IDLE_REASON_ERROR:
                                      dispatch(getResources().getString(R.string.string_media_device_error, ((mCastManager != null) ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))), getResources().getString(R.string.string_media_error));
                                      break;
                                  default:
                                      break;
                              }
                          }
                          else {
                              dispatch(getResources().getString(R.string.string_media_device_idle, ((mCastManager != null) ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))), getResources().getString(R.string.string_media_idle));
                          }
                      }
                      else {
                          dispatch(getResources().getString(R.string.string_media_device_idle, ((mCastManager != null) ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))), getResources().getString(R.string.string_media_idle));
                      }
                      sendNotification();
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    this.mIsBuffering = false;
                    if(mEventListener != null) {
                        mEventListener.onInitializePlayerSuccess(mMediaPlayer);
                    }
                    dispatch(getResources().getString(R.string.string_media_device_playing, ((mCastManager != null) ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))), getResources().getString(R.string.string_media_playing));
                    stopLocalPlayback();
                    if(mEventListener != null) {
                        mEventListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END);
                    }
                    sendNotification();
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    this.mIsBuffering = false;
                    dispatch(getResources().getString(R.string.string_media_device_paused, ((mCastManager != null) ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))), getResources().getString(R.string.string_media_paused));
                    if(!isPlaying()) {
                        if(mEventListener != null) {
                            mEventListener.onPaused(mMediaPlayer);
                        }
                    }
                    sendNotification();
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    this.mIsBuffering = true;
                    if(mEventListener != null) {
                        mEventListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
                    }
                    dispatch(getResources().getString(R.string.string_media_device_buffering, ((mCastManager != null) ? mCastManager.getDeviceName() : getResources().getString(R.string.string_remote_device))), getResources().getString(R.string.string_media_buffering));
                    sendNotification();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * The server is asked only when the device is online. Offline, or if execute throws a
     * ClassCastException, the listener is told the connection failed and nothing is tuned.
     */
    private void getDefaultStation() {
        if(this.mDevice != null && this.mDevice.isOnline()) {
            try {
                new GetDefaultStation().execute();
                return;
            }
            catch(ClassCastException exception) {
            }
        }
        if(mEventListener != null) {
            mEventListener.onInfo(getResources().getString(R.string.string_media_could_not_connect));
        }
    }
    private void getFeaturedAlbum() {
        try {
            new GetFeaturedAlbum().execute();
        }
        catch(ClassCastException exception) {
        }
    }
    /**
     * Offline, no fetch runs. Only GetSchedule reschedules itself, so polling then stops until
     * getSchedule is called again, for example from the prepared callback.
     */
    private void getSchedule() {
        if(this.mDevice != null && this.mDevice.isOnline()) {
            try {
                new GetSchedule().execute();
            }
            catch(ClassCastException exception) {
            }
        }
    }
    /**
     * The state changes only when the abandon succeeds, so a failed abandon leaves mAudioFocus at
     * Focused.
     */
    private void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }
    /**
     * Every track load starts at position 0, on the first of the track's freshly parsed sources.
     * An existing player is stopped and restarted; with no player, a new one is built.
     */
    private void loadTrack() {
        this.mPlayerPosition = 0;
        this.mStreamIndex = 0;
        // A negative index, as when moveTrackTo runs with no tracks, skips loading.
        if(this.mTracks != null && this.mCurrentTrack > -1) {
            int track = this.mCurrentTrack;
            int TSize = this.mTracks.size();
            try {
                if (track <= TSize) {
                    this.mTrack = this.mTracks.get(this.mCurrentTrack);
                    this.mAssetStreams = new JSONObject(this.mTrack.getStreams());
                    setStreams();
                    if (mDataSources != null && mDataSources.size() > 0) {
                        String dataSource = this.mDataSources.get(this.mStreamIndex);
                        if (dataSource != null) {
                            setDataSource(dataSource);
                            if (this.mMediaPlayer != null) {
                                stop();
                                reset();
                                play();
                            } else {
                                initPlayer();
                            }
                            // Metadata follows the source change, so the notification shows the
                            // new track while it prepares.
                            setMetaData(this.mAlbum);
                        }
                    }
                }
            }
            catch (Exception exception) {
            }
        }
    }
    /**
     * Loads the current cast MediaInfo on the receiver from the given position. It does nothing
     * until setStreams has built one, and cast errors are ignored.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (mChromeCastMediaInfo != null && mCastManager != null) {
            try {
                mCastManager.loadMedia(mChromeCastMediaInfo, autoPlay, position, null);
            }
            catch(Exception e) {
            }
        }
    }
    /**
     * This is a single-shot watchdog: 30000 ms total, with unused 1000 ms ticks. If the stream is
     * still buffering when it fires, it is restarted with stop and play. Only one watchdog exists
     * at a time. Once it fires, mBufferTimer is cleared, so a later buffering start can arm a new
     * watchdog.
     */
    private void monitorBuffer() {
        if(mBufferTimer == null) {
            mBufferTimer = new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    // When stop succeeds the player is STOPPED, so play resets it and prepares the
                    // same source again.
                    if (mIsBuffering) {
                        stop();
                        play();
                        if(mBufferTimer != null) {
                            mBufferTimer.cancel();
                            mBufferTimer = null;
                        }
                        mIsBuffering = false;
                    }
                    mBufferTimer = null;
                }
            }.start();
        }
    }
    /**
     * After the last track, playback wraps to track 0 without starting: with 5 tracks, finishing
     * index 4 gives 4 + 1 == 5. The listener gets onCompletion, and the player is stopped and
     * reset with track 0's source staged; since reset leaves CREATED, a later play prepares it. On
     * cast, track 0 is loaded paused. An earlier track simply moves to the next one through
     * moveTrackTo.
     */
    private void moveToNextTrackIfPossible() {
        if(this.mAudioType == Audio.Type.Downloaded) {
            if ((this.mCurrentTrack + 1) == this.mTotalTracks) {
                this.mPlayerPosition = 0;
                this.mStreamIndex = 0;
                if (this.mEventListener != null) {
                    this.mEventListener.onCompletion(this.mMediaPlayer);
                }
                stop();
                reset();
                this.mCurrentTrack = 0;
                try {
                    this.mTrack = this.mTracks.get(this.mCurrentTrack);
                    // setStreams also rebuilds the cast MediaInfo that loadRemoteMedia uses below.
                    this.mAssetStreams = new JSONObject(this.mTrack.getStreams());
                    setStreams();
                    if (mDataSources != null && mDataSources.size() > 0) {
                        String dataSource = this.mDataSources.get(this.mStreamIndex);
                        if (dataSource != null) {
                            setDataSource(dataSource);
                        }
                    }
                }
                catch (Exception e) {
                }
                if (mPlaybackLocation == PlaybackLocation.REMOTE) {
                    if (this.mCastManager != null && this.mCastManager.isConnected()) {
                        loadRemoteMedia(this.mPlayerPosition, false);
                    }
                }
                setMetaData(this.mAlbum);
            }
            else {
                moveTrackTo("next");
            }
        }
    }
    /**
     * On cast, paused remote media is resumed; otherwise the media is loaded, radio from 0 and
     * music from mPlayerPosition. Locally it requests focus, advances the player state machine and
     * refreshes the notification. In both cases the Wi-Fi lock is held afterwards.
     */
    private void play() {
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCastManager != null) {
                try {
                    if(mCastManager.isConnected() && mCastManager.isRemoteMediaLoaded() && mCastManager.isRemoteMediaPaused()) {
                        mCastManager.play();
                    } else {
                        if (mAudioType == Audio.Type.Broadcast) {
                            loadRemoteMedia(0, true);
                        } else {
                            loadRemoteMedia(this.mPlayerPosition, true);
                        }
                    }
                }
                catch(Exception e) {
                }
            }
        }
        else {
            tryToGetAudioFocus();
            checkMediaPlayerStateAndStart();
            sendNotification();
        }
        if(mWifiLock != null) {
            if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
            }
        }
    }
    /**
     * Called from the error listener to try another source: it plays mDataSources[mStreamIndex],
     * then advances the index. With two sources, the first error replays index 0 (index becomes
     * 1), the second tries index 1 (index becomes 2), and the third finds 3 <= 2 false and gives
     * up. An exception resets the index to 0.
     */
    private void playNextStream() {
        if (mDataSources != null && mDataSources.size() > 0) {
            if ((mStreamIndex + 1) <= mDataSources.size()) {
                try {
                    String dataSource = mDataSources.get(mStreamIndex);
                    setDataSource(dataSource);
                    checkMediaPlayerStateAndStart();
                    mStreamIndex++;
                }
                catch (Exception e) {
                    mStreamIndex = 0;
                }
            }
        }
    }
    private void removeNotification() {
        if(mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }
    /**
     * Broadcasts the current metadata system-wide under AVCP_METADATA_CHANGED, only while the
     * Bluetooth adapter is enabled. Position is the track index for tracks and 0 for stations and
     * programmes.
     */
    private void sendBlueToothMetadata() {
        if(mMetadata != null && mBluetoothAdapter != null) {
            if(this.mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(AVCP_METADATA_CHANGED);
                intent.putExtra("id", mMetadata.getId());
                intent.putExtra("artist", this.mMetadata.getArtist());
                intent.putExtra("album", this.mMetadata.getAlbumName());
                intent.putExtra("track", this.mMetadata.getTitle());
                intent.putExtra("playing", isPlaying());
                intent.putExtra("duration", this.mMetadata.getDuration());
                if (mMetadata.getType() == MediaMetadata.MEDIA_TYPE_TRACK) {
                    intent.putExtra("position", mCurrentTrack);
                }
                else {
                    intent.putExtra("position", 0);
                }
                sendBroadcast(intent);
            }
        }
    }
    /**
     * In-app broadcast of the current item. Radio sends the station and schedule as parcelables
     * under METADATA_UPDATE; music sends artwork URL, title, artist and album strings under
     * TRACK_METADATA_UPDATE. Music with no mMetadata sends no broadcast. The listener receives
     * mMetadata in every case, even when it is null.
     */
    private void sendLocalMetadata() {
        Bundle bundle = new Bundle();
        Intent intent = null;
        if(this.mAudioType == Audio.Type.Broadcast) {
            MediaMetadata station_state = MediaMetadata.MEDIA_TYPE_SCHEDULE;
            intent = new Intent("com.drarera.net.mxl.action.METADATA_UPDATE");
            bundle.putParcelable("radio_station", mBroadcastAsset);
            bundle.putParcelable("schedule", mSchedule);
        }
        else if(this.mAudioType == Audio.Type.Downloaded) {
            MediaMetadata track_state = MediaMetadata.MEDIA_TYPE_TRACK;
            if(this.mMetadata != null) {
                intent = new Intent("com.drarera.net.mxl.action.TRACK_METADATA_UPDATE");
                bundle.putString("keyArtworkUrl", mMetadata.getArtworkUrl());
                bundle.putString("keyTitle", mMetadata.getTitle());
                bundle.putString("keyArtist", mMetadata.getArtist());
                bundle.putString("keyAlbum", mMetadata.getAlbumName());
            }
        }
        if (intent != null) {
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        if(this.mEventListener != null) {
            mEventListener.onMetaDataReceive(this.mMetadata);
        }
    }
    /**
     * Sends the message prepared by setChromeCastMetadata, only while casting and connected.
     */
    private void sendChromeCastMetadata() {
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCastManager != null) {
                try {
                    if(mCastManager.isConnected()) {
                        mCastManager.sendDataMessage(mChromeCastDataMessage.toString());
                    }
                }
                catch(Exception e) {
                }
            }
        }
    }
    /**
     * Publishes the current state in order: the Bluetooth broadcast, the media session metadata or
     * remote control client, the lock-screen playback state, the notification, then the in-app and
     * cast metadata.
     */
    @SuppressLint("InlinedApi")
    private void sendNotification() {
        sendBlueToothMetadata();
        if(mIsLollipopOrAbove) {
            if(this.mMetadataBuilder != null) {
                this.mMediaSession.setMetadata(this.mMetadataBuilder.build());
            }
        }
        else if(mIsIcsOrAbove) {
            if(this.mRemoteControlClientCompat != null) {
                this.mRemoteControlClientCompat.editMetadata(true).apply();
            }
        }
        updateLockScreenRemoteControl();
        this.build(isPlaying());
        this.sendMetaData();
    }
    /**
     * Sets up lock-screen controls on ICS and later, before Lollipop. The client is registered
     * once, with media buttons routed to AudioReceiver. Music gets play, pause, next and previous;
     * radio gets only play-pause. The first state is PLAYING only when both a station and an album
     * are set, otherwise PAUSED, and updateLockScreenRemoteControl sets it from then on.
     */
    @TargetApi(14)
    private void setUpRemoteControlOnLockScreen() {
        if(!mIsLollipopOrAbove) {
            if(mIsIcsOrAbove) {
                tryToGetAudioFocus();
                // Also requests transient, duckable focus directly from AudioManager with no
                // listener, in addition to the helper's request.
                mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                if (mRemoteControlClientCompat == null) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    intent.setComponent(mMediaButtonReceiverComponent);
                    mRemoteControlClientCompat = new AudioRemoteControlClientCompat(PendingIntent.getBroadcast(mContext, 0, intent, 0));
                    AudioRemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
                    MediaButtonHelper.registerMediaButtonEventReceiverCompat(this.mAudioManager, this.mMediaButtonReceiverComponent);
                    if (mAudioType == Audio.Type.Downloaded) {
                        mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
                    } else {
                        mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
                    }
                    if (this.mBroadcastAsset != null && this.mAlbum != null) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    } else {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    }
                }
            }
        }
    }
    /**
     * Disconnects a cast session, then sends the STOP_APPLICATION broadcast; the service itself is
     * not stopped here.
     */
    private void stopApplication() {
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            try {
                if (mCastManager != null) {
                    mCastManager.disconnect();
                }
            }
            catch(Exception e) {}
        }
        sendBroadcast(new Intent("com.drarera.net.mxl.action.STOP_APPLICATION"));
    }
    /**
     * The state changes only when the request is granted; without a helper nothing changes.
     */
    private void tryToGetAudioFocus() {
        if (this.mAudioFocus != AudioFocus.Focused && this.mAudioFocusHelper != null && this.mAudioFocusHelper.requestFocus()) {
            this.mAudioFocus = AudioFocus.Focused;
        }
    }
    /**
     * Sets the pre-Lollipop lock-screen state, checked in this order: buffering, playing, paused,
     * stopped, error. The client is created the first time playback is seen. A player in none of
     * these states leaves the previous state shown.
     */
    @TargetApi(14)
    private void updateLockScreenRemoteControl() {
        if(!mIsLollipopOrAbove) {
            if (mIsIcsOrAbove) {
                if (mRemoteControlClientCompat == null && isPlaying()) {
                    setUpRemoteControlOnLockScreen();
                }
                if (mRemoteControlClientCompat != null) {
                    if (isBuffering()) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
                    } else {
                        if (isPlaying()) {
                            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        } else {
                            if (isPaused()) {
                                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                            } else {
                                if (isStopped()) {
                                    mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                                } else {
                                    if (mPlaybackLocation == PlaybackLocation.LOCAL && mMediaPlayer != null) {
                                        XLMediaPlayer.MediaPlayerState state = mMediaPlayer.getMediaPlayerState();
                                        if (state == XLMediaPlayer.MediaPlayerState.ERROR) {
                                            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_ERROR);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Loads artwork for the URL from the memory cache, then from the file cache decoded at the
     * album-art size, then through a background fetch that also receives the cache file. Each path
     * ends in updateLockScreenMetadata. Any pending fetch is cancelled first, so artwork for an
     * older item cannot arrive after a newer one's.
     */
    private void getImageForLockScreen(String url) {
        if(mBitmapDecoderTask != null) {
            mBitmapDecoderTask.cancel(false);
        }
        if(url != null) {
            Bitmap bitmap = mMemoryCache.get(url);
            if(bitmap != null) {
                updateLockScreenMetadata(bitmap);
            }
            else {
                File f = mFileCache.getFile(url);
                int preferredSize = getResources().getDimensionPixelSize(R.dimen.now_album_art_image_size);
                bitmap = BitmapUtils.decodeStream(f, preferredSize);
                if(bitmap != null) {
                    updateLockScreenMetadata(bitmap);
                }
                else {
                    Uri imgUri = Uri.parse(url);
                    mBitmapDecoderTask = new FetchBitmapTask(preferredSize, preferredSize) {
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            super.onPostExecute(bitmap);
                            updateLockScreenMetadata(bitmap);
                            if(this == mBitmapDecoderTask) {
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
     * Stores the artwork in mMetadata and in the session or remote-control metadata, then calls
     * sendNotification. A null bitmap from a failed fetch clears the artwork, so build falls back
     * to the station logo or the placeholder.
     */
    @SuppressLint("InlinedApi")
    private void updateLockScreenMetadata(Bitmap bitmap) {
        if(mMetadata != null) {
            mMetadata.setArtwork(bitmap);
        }
        try {
            if (mIsLollipopOrAbove) {
                if (mMetadataBuilder != null) {
                    mMetadataBuilder.putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
                }
            }
            else if (mIsIcsOrAbove) {
                if (mRemoteControlClientCompat != null) {
                    mRemoteControlClientCompat.editMetadata(true).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
                }
            }
            sendNotification();
        }
        catch(Exception e) {
        }
    }
    /**
     * One-shot: after seconds × 1000 ms the Timer thread posts getSchedule to the main-thread
     * handler, so 300 gives 300000 ms. When mTimer is null, as after startMusic or relaxResources,
     * nothing is scheduled and polling ends.
     */
    private void waitForSchedule(int seconds) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerTaskHandler.post(new Runnable() {
                    public void run() {
                        getSchedule();
                    }
                });
            }
        };
        if(mTimer != null) {
            mTimer.schedule(timerTask, seconds * 1000);
        }
    }

    /*
     * Public methods
     */
    public boolean isBuffering() {
        return this.mIsBuffering;
    }
    /**
     * Asks the active player. Locally, a paused player also sets the wrapper's state to PAUSED.
     * Errors read as false.
     */
    public boolean isPaused() {
        boolean result = false;
        try {
            if (mPlaybackLocation == PlaybackLocation.LOCAL) {
                if (this.mMediaPlayer != null) {
                    result = this.mMediaPlayer.isPaused();
                    if (result) {
                        XLMediaPlayer.MediaPlayerState state = this.mMediaPlayer.getMediaPlayerState();
                        if (state != XLMediaPlayer.MediaPlayerState.PAUSED) {
                            setMediaPlayerState(XLMediaPlayer.MediaPlayerState.PAUSED);
                        }
                    }
                }
            }
            else {
                if(mCastManager != null) {
                    if (mCastManager.isConnected()) {
                        result = mCastManager.isRemoteMediaPaused();
                    }
                }
            }
        }
        catch(Exception e) {

        }
        return result;
    }
    /**
     * Locally, a wrapper in an error state reads as not playing without querying the player; a
     * playing player sets the wrapper's state to PLAYING. On cast, the result is true only when
     * connected and the remote media is playing. Exceptions read as false.
     */
    public boolean isPlaying() {
        boolean result = false;
        try {
            if (mPlaybackLocation == PlaybackLocation.LOCAL) {
                if (this.mMediaPlayer != null) {
                    if (!this.mMediaPlayer.isError()) {
                        result = this.mMediaPlayer.isPlaying();
                        if (result) {
                            XLMediaPlayer.MediaPlayerState state = this.mMediaPlayer.getMediaPlayerState();
                            if (state != XLMediaPlayer.MediaPlayerState.PLAYING) {
                                setMediaPlayerState(XLMediaPlayer.MediaPlayerState.PLAYING);
                            }
                        }
                    }
                }
            }
            else {
                if(mCastManager != null) {
                    if (mCastManager.isConnected()) {
                        result = mCastManager.isRemoteMediaPlaying();
                    }
                }
            }
        }
        catch(Exception e) {

        }
        return result;
    }
    /**
     * On cast, any connected state other than playing counts as stopped, paused included;
     * disconnected reads as false.
     */
    public boolean isStopped() {
        boolean result = false;
        try {
            if (mPlaybackLocation == PlaybackLocation.LOCAL) {
                if (this.mMediaPlayer != null) {
                    result = this.mMediaPlayer.isStopped();
                    if (result) {
                        XLMediaPlayer.MediaPlayerState state = this.mMediaPlayer.getMediaPlayerState();
                        if (state != XLMediaPlayer.MediaPlayerState.STOPPED) {
                            setMediaPlayerState(XLMediaPlayer.MediaPlayerState.STOPPED);
                        }
                    }
                }
            }
            else {
                if(mCastManager != null) {
                    if (mCastManager.isConnected()) {
                        if(!mCastManager.isRemoteMediaPlaying()) {
                            result = true;
                        }
                        else {
                            result = false;
                        }
                    }
                }
            }
        }
        catch(Exception e) {

        }
        return result;
    }

    /**
     * Starts a new player in order: focus, creation, pre-Lollipop lock-screen setup, source, then
     * asynchronous preparation. Playback itself begins in the prepared listener, which calls play.
     */
    public void initPlayer() {
        this.tryToGetAudioFocus();
        this.createMediaPlayerIfNeeded();
        this.setUpRemoteControlOnLockScreen();
        this.setDataSource();
        this.prepareAsync();
    }
    /**
     * Moves mCurrentTrack one step and reloads. Next clamps to the last index: with 3 tracks at
     * index 2, next gives 3, clamped back to 2, so the same track reloads. Previous clamps to 0,
     * and any other direction reloads the current track. With no tracks, next gives -1 and
     * loadTrack skips.
     */
    public void moveTrackTo(String direction) {
        if("next".equals(direction)) {
            mCurrentTrack++;
            previousTrack = (mCurrentTrack - 1);
            nextTrack = (mCurrentTrack + 1);
            if(mCurrentTrack > (mTotalTracks - 1))
                mCurrentTrack = (mTotalTracks - 1);
            if(nextTrack > (mTotalTracks - 1))
                nextTrack = (mTotalTracks - 1);
        }
        if("previous".equals(direction)) {
            mCurrentTrack--;
            previousTrack = (mCurrentTrack - 1);
            nextTrack = (mCurrentTrack + 1);
            if(mCurrentTrack < 0)
                mCurrentTrack = 0;
            if(previousTrack < 0)
                previousTrack = 0;
        }
        loadTrack();
    }
    /**
     * Acts only when something plays. A local pause updates the wrapper's state; a cast pause is
     * sent only while the remote media plays. The listener and notification are updated only once
     * isPlaying reads false. An exception marks a local player ERROR and removes the notification.
     */
    public void pause() {
        boolean result = isPlaying();
        try {
            if (result) {
                if (mPlaybackLocation == PlaybackLocation.LOCAL) {
                    mMediaPlayer.pause();
                    setMediaPlayerState(XLMediaPlayer.MediaPlayerState.PAUSED);
                } else { // remote
                    if (mCastManager != null) {
                        if (mCastManager.isConnected() && mCastManager.isRemoteMediaPlaying()) {
                            mCastManager.pause();
                        }
                    }
                }
                if(!isPlaying()) {
                    if (mEventListener != null) {
                        mEventListener.onPaused(mMediaPlayer);
                    }
                    sendNotification();
                }
            }
        }
        catch (Exception e) {
            if (mPlaybackLocation == PlaybackLocation.LOCAL) {
                setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ERROR);
            }
            removeNotification();
        }
    }
    /**
     * Starts asynchronous preparation and tells the listener it is connecting. An
     * IllegalStateException, raised when the player holds no source, is ignored and no message is
     * sent.
     */
    public void prepareAsync() {
        if(this.mMediaPlayer != null) {
            try {
                this.mMediaPlayer.prepareAsync();
                if (this.mEventListener != null) {
                    mEventListener.onInitializePlayerStart(getResources().getString(R.string.string_media_connecting));
                }
            }
            catch (IllegalStateException ignored) {
            }
        }
    }
    /**
     * With stop true, releases the player, audio focus, foreground status, Wi-Fi lock, schedule
     * timer, cast session and consumer, media session, notification, call listener, remote control
     * client and pending artwork fetch. cleanUp then drops the references; this also happens when
     * stop is false, and then nothing is released first.
     */
    @SuppressLint("InlinedApi")
    public void relaxResources(boolean stop) {
        if (stop) {
            giveUpAudioFocus();
            release();
            stopForeground(true);
            if (mWifiLock != null) {
                if (mWifiLock.isHeld()) {
                    mWifiLock.release();
                }
            }
            if(mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if(mCastManager != null) {
                if (mCastManager.isConnected()) {
                    mCastManager.disconnect();
                }
                mCastManager.decrementUiCounter();
                mCastManager.removeVideoCastConsumer(mCastConsumer);
                mCastManager = null;
            }
            if(mIsLollipopOrAbove) {
                if(mMediaSession != null) {
                    mMediaSession.release();
                }
            }
            removeNotification();
            if(mTelephonyManager != null) {
                mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            if(mRemoteControlClientCompat != null) {
                AudioRemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
                mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
                mRemoteControlClientCompat = null;
            }
            if(mBitmapDecoderTask != null) {
                mBitmapDecoderTask.cancel(false);
            }
        }
        cleanUp();
    }
    /**
     * EMPTY is recorded before the release, and the field is nulled so createMediaPlayerIfNeeded
     * builds a fresh player next time.
     */
    public void release() {
        if(this.mMediaPlayer != null) {
            try {
                setMediaPlayerState(XLMediaPlayer.MediaPlayerState.EMPTY);
                this.mMediaPlayer.release();
                this.mMediaPlayer = null;
            }
            catch (IllegalStateException exception) {
            }
        }
    }
    /**
     * After reset the player is idle, recorded as CREATED, so setDataSource and prepareAsync are
     * the next valid calls. Errors are ignored.
     */
    public void reset() {
        if (mMediaPlayer != null) {
            try {
                this.mMediaPlayer.reset();
                setMediaPlayerState(XLMediaPlayer.MediaPlayerState.CREATED);
            }
            catch (Exception e) {
            }
        }
    }
    /**
     * Starts a prepared or paused player when it is not already playing; a failure marks a local
     * player ERROR.
     */
    public void resume() {
        if (mMediaPlayer != null){
            try {
                if (!isPlaying()) {
                    this.mMediaPlayer.start();
                    if (mEventListener != null) {
                        mEventListener.onInitializePlayerSuccess(mMediaPlayer);
                    }
                }
            }
            catch (Exception e){
                if (mPlaybackLocation == PlaybackLocation.LOCAL) {
                    setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ERROR);
                }
            }
        }
    }
    /**
     * Starting music cancels EPG polling. mTimer stays null until a station is set again, so
     * waitForSchedule schedules nothing meanwhile. With no album loaded, the featured album is fetched instead. If an
     * album is already the current type but not playing, nothing happens.
     */
    public void startMusic() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(this.mAlbum != null) {
            if (!(this.mAudioType == Audio.Type.Downloaded)) {
                stop();
                startMusic(this.mAlbum);
            }
            else {
                if(isPlaying()) {
                    if (this.mEventListener != null) {
                        mEventListener.onPrepared(mMediaPlayer);
                        mEventListener.onInitializePlayerSuccess(mMediaPlayer);
                    }
                    sendNotification();
                }
            }
        }
        else {
            getFeaturedAlbum();
        }
    }
    /**
     * Stops schedule polling and empties the track list before setAsset, because setAssetInfo
     * appends the album's tracks to mTracks.
     */
    public void startMusic(Album asset) {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (this.mTracks != null && this.mTracks.size() > 0) {
            this.mTracks.clear();
        }
        setAsset(asset);
    }
    /**
     * Seeks the active player. On cast it needs a connection; locally an IllegalStateException,
     * such as one raised before preparation, is ignored.
     */
    public void seekTo(int position) {
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            if (mCastManager != null) {
                try {
                    if (mCastManager.isConnected()) {
                        mCastManager.seek(position);
                    }
                }
                catch(Exception e) {
                }
            }
        }
        else {
            if(this.mMediaPlayer != null) {
                try {
                    this.mMediaPlayer.seekTo(position);
                }
                catch (IllegalStateException ignored){
                }
            }
        }
    }
    /**
     * Pushes metadata to the in-app listeners and, while casting, to the receiver.
     */
    public void sendMetaData() {
        sendLocalMetadata();
        sendChromeCastMetadata();
    }
    /**
     * Acts only when something plays. Locally the wrapper becomes STOPPED and the listener and
     * notification are updated; on cast the receiver is stopped. The Wi-Fi lock is released in
     * both cases. A later play prepares the stream again, because STOPPED leads to reset in
     * checkMediaPlayerStateAndStart.
     */
    public void stop() {
        boolean result = isPlaying();
        try {
            if (result) {
                if (mPlaybackLocation == PlaybackLocation.LOCAL) {
                    mMediaPlayer.stop();
                    mMediaPlayer.setMediaPlayerState(XLMediaPlayer.MediaPlayerState.STOPPED);
                    if(!isPlaying()) {
                        if (mEventListener != null) {
                            mEventListener.onStop(mMediaPlayer);
                        }
                        sendNotification();
                    }
                } else { // remote
                    if (mCastManager != null) {
                        if (mCastManager.isConnected() && mCastManager.isRemoteMediaPlaying()) {
                            mCastManager.stop();
                        }
                    }
                }
                if (mWifiLock != null) {
                    if (mWifiLock.isHeld()) {
                        mWifiLock.release();
                    }
                }
            }
        }
        catch (Exception e) {
            if(mPlaybackLocation == PlaybackLocation.LOCAL) {
                setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ERROR);
            }
            removeNotification();
        }
    }
    /**
     * Silences the phone's own player while casting, so sound comes only from the receiver; in
     * local mode it does nothing.
     */
    public void stopLocalPlayback() {
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
           if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                try {
                    mMediaPlayer.stop();
                    setMediaPlayerState(XLMediaPlayer.MediaPlayerState.STOPPED);
                }
                catch(Exception _exception) {
                    setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ERROR);
                }
            }
        }
    }
    public void stopAudioService() {
        this.relaxResources(true);
    }
    /**
     * Radio is stopped rather than paused, so the next play resets the player and reconnects the
     * live stream. Music pauses and keeps its position. When nothing plays, play starts or
     * resumes.
     */
    public void togglePlaybackRequest() {
        if(this.isPlaying()) {
            if(this.mAudioType == Audio.Type.Broadcast) {
                stop();
            }
            else if(this.mAudioType == Audio.Type.Downloaded) {
                pause();
            }
        }
        else {
            play();
        }
    }
    /**
     * Switching from music stops it and reloads the current station. On radio and playing, the
     * listener is notified again; on radio but not playing, nothing happens. Without a station,
     * the default is fetched from the server.
     */
    public void tuneIn() {
        if(mBroadcastAsset != null) {
            if(mAudioType != Audio.Type.Broadcast) {
                stop();
                tuneIn(mBroadcastAsset);
            }
            else {
                if(isPlaying()) {
                    if(mEventListener != null) {
                        mEventListener.onPrepared(mMediaPlayer);
                        mEventListener.onInitializePlayerSuccess(mMediaPlayer);
                    }
                    sendNotification();
                }
            }
        }
        else {
            getDefaultStation();
        }
    }
    /**
     * Reports the current state to the listener again without changing playback: on cast through
     * the status dispatch, locally from the player's recorded state.
     */
    public void tuneIn(Context context) {
        if(mPlaybackLocation == PlaybackLocation.REMOTE) {
            if(mCastConsumer != null) {
                mCastConsumer.onRemoteMediaPlayerStatusUpdated();
            }
        }
        else {
            if(mMediaPlayer != null) {
                XLMediaPlayer.MediaPlayerState state = mMediaPlayer.getMediaPlayerState();
                switch(state) {
                    case PAUSED:
                        if(mEventListener != null) {
                            mEventListener.onPaused(mMediaPlayer);
                        }
                        break;
                    case PLAYING:
                        if(mEventListener != null) {
                            mEventListener.onInitializePlayerSuccess(mMediaPlayer);
                        }
                        break;
                    case PREPARED:
                        if(mEventListener != null) {
                            if(isPlaying()) {
                                mEventListener.onPrepared(mMediaPlayer);
                            }
                            else {
                                mEventListener.onInitializePlayerStart(getString(R.string.string_media_connecting));
                            }
                        }
                        break;
                    case STOPPED:
                        if(mEventListener != null) {
                            mEventListener.onStop(mMediaPlayer);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    public void tuneIn(RadioStation asset) {
        setAsset(asset);
    }

    /**
     * Restores the volume and restarts playback only when it was interrupted and not paused by the
     * user. wasPlaying comes from onLostAudioFocus.
     */
    @Override
    public void onGainedAudioFocus() {
        this.mAudioFocus = AudioFocus.Focused;
        if(wasPlaying && mPauseReason != PauseReason.USER_REQUEST) {
            this.audioFocusHandler();
            this.checkMediaPlayerStateAndStart();
            sendNotification();
        }
    }
    /**
     * Records whether playback was active before applying the loss, so the matching gain knows
     * whether to resume. Ducking lowers the volume; a full loss pauses music or stops radio.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        this.mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if(isPlaying()){
            wasPlaying = true;
            audioFocusHandler();
        }
        else {
            wasPlaying = false;
        }
    }

    /**
     * Binder for bound components in the same process, which call the service directly through
     * getService.
     */
    public class MediaPlayerBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }
    
    /**
     * Device helper used for online checks, contact lookups and the country code; cleanUp nulls
     * it.
     */
    private XLDevice mDevice;
    /**
     * Cast session callbacks. Connecting switches to REMOTE and loads the current media on the
     * receiver, music from mPlayerPosition and radio from 0. Losing the application or the
     * connection switches back to LOCAL and toggles playback, which starts local playback when the
     * local player is not playing.
     */
    private VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            setPlaybackLocation(PlaybackLocation.REMOTE);
            if(mEventListener != null) {
                mEventListener.onInfo(getResources().getString(R.string.string_connecting_to_device, mCastManager.getDeviceName()));
            }
            if(mAudioType == Audio.Type.Downloaded) {
                loadRemoteMedia(mPlayerPosition, true);
            }
            else {
                loadRemoteMedia(0, true);
            }
        }
        @Override
        public void onApplicationDisconnected(int errorCode) {
            setPlaybackLocation(PlaybackLocation.LOCAL);
            togglePlaybackRequest();
        }
        @Override
        public void onDisconnected() {
            setPlaybackLocation(PlaybackLocation.LOCAL);
            togglePlaybackRequest();
        }
        @Override
        public void onFailed(int resourceId, int statusCode) {
        }
        // Only radio metadata is applied again: the schedule when one is shown, otherwise the
        // station.
        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            if(mMetadata != null) {
                if(mAudioType == Audio.Type.Broadcast) {
                    if(mMetadata.getType() == MediaMetadata.MEDIA_TYPE_SCHEDULE) {
                        setMetaData(mSchedule);
                    }
                    else {
                        setMetaData(mBroadcastAsset);
                    }
                }
                else if(mAudioType == Audio.Type.Downloaded) {
                }
            }
        }
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            dispatchStatusToSenderScreen();
        }
        @Override
        public void onConnectionSuspended(int cause) {
            if (mEventListener != null) {
                mEventListener.onInfo(getString(R.string.connection_temp_lost));
            }
        }
        @Override
        public void onConnectivityRecovered() {
            if (mEventListener != null) {
                mEventListener.onInfo(getString(R.string.connection_recovered));
            }
            // After recovery, the receiver's status is read again through
            // dispatchStatusToSenderScreen.
            if (mCastManager != null && mCastConsumer != null) {
                mCastConsumer.onRemoteMediaPlayerStatusUpdated();
            }
        }
    };

    /**
     * Passes buffering percentages straight to the listener.
     */
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if(mEventListener != null) {
                mEventListener.onBuffer(mp, percent);
            }
        }
    };
    /**
     * Music moves to the next track or wraps to the first. Radio reports completion and an ended
     * message, and ENDED is recorded only when a listener is attached.
     * checkMediaPlayerStateAndStart restarts STOPPED and ENDED the same way.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            setMediaPlayerState(XLMediaPlayer.MediaPlayerState.STOPPED);
            if(mAudioType == Audio.Type.Downloaded) {
                moveToNextTrackIfPossible();
            }
            else {
                if (mEventListener != null) {
                    mEventListener.onCompletion(mp);
                    mEventListener.onInfo(getString(R.string.string_media_ended));
                    setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ENDED);
                }
            }
        }
    };
    /**
     * Returning true tells MediaPlayer the error is handled, so onCompletion does not follow. The
     * player is marked ERROR, focus and the notification are dropped, and playNextStream tries
     * another source.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @SuppressLint("InlinedApi")
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ERROR);
            giveUpAudioFocus();
            removeNotification();
            if(mEventListener != null) {
                    mEventListener.onError(mp, what, extra);
            }
            playNextStream();
            return true;
        }
    };
    /**
     * For radio, a buffering start arms the 30-second watchdog; a buffering end clears the flag
     * that the watchdog checks.
     */
    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if(mEventListener != null) {
                mEventListener.onInfo(mp, what, extra);
            }
            switch(what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mIsBuffering = true;
                    if(mAudioType == Audio.Type.Broadcast) {
                        monitorBuffer();
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mIsBuffering = false;
                    break;
            }
            return true;
        }
    };
    /**
     * Preparation has finished: the state becomes PREPARED and the location LOCAL, the
     * interruption record is cleared, and play finds PREPARED and starts the player. Radio then
     * starts schedule polling. With a cast session connected, the media is also loaded on the
     * receiver from 0, and dispatchStatusToSenderScreen stops local playback once the receiver
     * reports playing.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp0) {
            setMediaPlayerState(XLMediaPlayer.MediaPlayerState.PREPARED);
            setPlaybackLocation(PlaybackLocation.LOCAL);
            wasPlaying = false;
            mPauseReason = PauseReason.UNKNOWN;
            play();
            if(mEventListener != null) {
                mEventListener.onPrepared(mp0);
            }
            sendNotification();
            if(mAudioType == Audio.Type.Broadcast){
                getSchedule();
            }
            if(mCastManager != null && mCastManager.isConnected()) {
                if(mEventListener != null) {
                    mEventListener.onInfo(getString(R.string.string_connecting_to_device, mCastManager.getDeviceName()));
                }
                loadRemoteMedia(0, true);
            }
        }
    };
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        }
    };
    /**
     * Every call state change, including the return to idle, sets the pause reason to
     * INCOMING_CALL, unless the user paused and nothing is playing. That is why the idle branch
     * passes its USER_REQUEST check unless the user paused.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if(mPauseReason != PauseReason.USER_REQUEST || isPlaying()) {
                mPauseReason = PauseReason.INCOMING_CALL;
            }
            if(mEventListener != null) {
                mEventListener.onIncomingCall(mMediaPlayer, state, incomingNumber);
            }
            // On cast, the local player is stopped and the call is forwarded to the receiver as a
            // caller card.
            if(mPlaybackLocation == PlaybackLocation.REMOTE) {
                if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    try {
                        mMediaPlayer.stop();
                        setMediaPlayerState(XLMediaPlayer.MediaPlayerState.STOPPED);
                    }
                    catch(Exception _exception) {
                        setMediaPlayerState(XLMediaPlayer.MediaPlayerState.ERROR);
                    }
                }
                dispatchIncomingCall(state, incomingNumber);
            }
            else {
                // Locally, ringing and off-hook stop both radio and music. Idle resumes only when
                // wasPlaying was set earlier, by onLostAudioFocus or the fail-over handling, and
                // the user did not pause.
                switch(state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (wasPlaying && mPauseReason != PauseReason.USER_REQUEST) {
                            audioFocusHandler();
                            checkMediaPlayerStateAndStart();
                            sendNotification();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        stop();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        stop();
                        break;
                }
            }
        }
    };
}
