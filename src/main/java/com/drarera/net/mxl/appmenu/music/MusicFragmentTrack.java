/*
 * Shows the now-playing track's title, an artist-and-album line and cover artwork, updated
 * whenever a local broadcast with METADATA_UPDATE arrives. The receiver registered in onCreate
 * copies four extras into fields, hides the progress bar and calls display. display shows the
 * no-cover bitmap first, then looks for the artwork in the memory cache, then the file cache, then
 * over the network through a FetchBitmapTask. Only one fetch task is tracked at a time, and
 * display cancels it before starting another. onDestroy unregisters the receiver and cancels the
 * task before cleanUp clears the fields both of them use.
 */
package com.drarera.net.mxl.appmenu.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.cache.FileCache;
import com.drarera.net.mxl.cache.MemoryCache;
import com.drarera.net.mxl.utils.BitmapUtils;
import com.drarera.net.mxl.utils.Convert;
import com.drarera.net.mxl.utils.http.FetchBitmapTask;

import java.io.File;

public class MusicFragmentTrack extends Fragment {
    private FragmentActivity mActivity;
    private ImageView mAlbumArtworkHolder;
    private Bitmap mAlbumArtwork;
    private FetchBitmapTask mBitmapDecoderTask;
    private ProgressBar mProgressBar;
    private TextView mTitle;
    private TextView mSubTitle;
    private View mRootView;
    private XLDevice mDevice;
    private boolean isLargeScreen = false;
    private boolean mIsPortrait = false;

    private String mKeyTitle;
    private String mKeyAlbum;
    private String mKeyArtist;
    private String mKeyArtworkUrl;
    /**
     * Target edge length, in pixels, for both the disk decode and the network fetch, taken from
     * the album-art dimension resource.
     */
    private int mDimensionInPixels;

    private BroadcastReceiver mMetadataReceiver;

    private HitsTracker mHitsTracker;
    private MemoryCache mMemoryCache;
    private FileCache mFileCache;

    /**
     * Action senders must broadcast through LocalBroadcastManager, with extras keyTitle,
     * keyArtist, keyAlbum and keyArtworkUrl.
     */
    public static final String METADATA_UPDATE = "com.drarera.net.mxl.action.TRACK_METADATA_UPDATE";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The fragment is retained, so the receiver and the last metadata survive rotation while
        // the views are rebuilt.
        setRetainInstance(true);
        mActivity = getActivity();
        mDevice = new XLDevice(mActivity);
        mDimensionInPixels = getResources().getDimensionPixelSize(R.dimen.now_album_art_image_size);
        mHitsTracker = new HitsTracker(mActivity);
        mFileCache = new FileCache(mActivity);
        mMemoryCache = new MemoryCache();
        // The receiver is registered in onCreate and removed only in onDestroy, so updates keep
        // arriving while the fragment is paused.
        registerBroadcastReceivers();
        // Placeholder cover that display shows before any real artwork resolves.
        mAlbumArtwork = BitmapFactory.decodeResource(mActivity.getApplicationContext().getResources(), R.drawable.no_cover);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mRootView = inflater.inflate(R.layout.music_track_now, container, false);
            initViews();
        } catch (InflateException e) { }
        return mRootView;
    }
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling must come before cleanUp, because cleanUp nulls mActivity
        // and the task reference that these steps read.
        unregisterBroadcastReceivers();
        if (mBitmapDecoderTask != null) {
            mBitmapDecoderTask.cancel(false);
        }
        cleanUp();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mHitsTracker != null) {
            mHitsTracker.send("/Music/Track");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    public void display() {
        mTitle.setText(mKeyTitle);
        mSubTitle.setText(mKeyArtist + " - " + mKeyAlbum);
        // The placeholder goes up first so the previous track's cover is not left on screen while
        // the new one is looked up.
        mAlbumArtworkHolder.setImageBitmap(mAlbumArtwork);
        if (mBitmapDecoderTask != null) {
            mBitmapDecoderTask.cancel(false);
        }
        // With no artwork URL, only the placeholder is shown.
        if (mKeyArtworkUrl != null) {
            Bitmap bitmap = mMemoryCache.get(mKeyArtworkUrl);
            if (bitmap != null) {
                mAlbumArtworkHolder.setImageBitmap(bitmap);
            } else {
                // The cache file is resolved once, so the same file serves the disk decode and is
                // also handed to the network task.
                File file = mFileCache.getFile(mKeyArtworkUrl);
                //try from disk first
                bitmap = BitmapUtils.decodeStream(file, mDimensionInPixels);
                if (bitmap != null) {
                    mAlbumArtworkHolder.setImageBitmap(bitmap);
                } else {
                    //finally get from internet
                    Uri imgUri = Uri.parse(mKeyArtworkUrl);
                    mBitmapDecoderTask = new FetchBitmapTask(mDimensionInPixels, mDimensionInPixels) {
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            super.onPostExecute(bitmap);
                            if (bitmap != null) {
                                // A fetched bitmap goes into the memory cache under its URL, so
                                // showing the same artwork again skips the disk and the network.
                                mMemoryCache.put(mKeyArtworkUrl, bitmap);
                                mAlbumArtworkHolder.setImageBitmap(bitmap);
                            }
                            // Clears the tracked task only if it is still the current one; a newer
                            // task started by a later display call keeps its reference.
                            if (this == mBitmapDecoderTask) {
                                mBitmapDecoderTask = null;
                            }
                        }
                    };
                    mBitmapDecoderTask.execute(imgUri, file);
                }
            }
        }
    }
    public void showProgress(boolean set) {
        mProgressBar.setVisibility(set? View.VISIBLE : View.GONE);
        // bringToFront raises the bar above its siblings so the artwork cannot cover it.
        mProgressBar.bringToFront();
    }

    private void cleanUp() {
        mAlbumArtwork = null;
        mMetadataReceiver = null;
        mBitmapDecoderTask = null;
        mActivity = null;
        mHitsTracker = null;
        mAlbumArtworkHolder = null;
        mProgressBar = null;
        mTitle = null;
        mSubTitle = null;
        mKeyTitle = null;
        mKeyAlbum = null;
        mKeyArtist = null;
        mKeyArtworkUrl = null;
        mRootView = null;
        mDevice = null;
        mMemoryCache = null;
        mFileCache = null;
    }
    private void initViews() {
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
        if (mRootView != null) {
            mAlbumArtworkHolder = (ImageView) mRootView.findViewById(R.id.musicAlbumArtwork);
            mTitle = (TextView) mRootView.findViewById(R.id.musicTrackTitle);
            mSubTitle = (TextView) mRootView.findViewById(R.id.musicTrackSubTitle);
            mProgressBar = (ProgressBar) mRootView.findViewById(R.id.musicProgressBar);
            // A TextView set to marquee ellipsizing scrolls only while it is selected.
            mSubTitle.setSelected(true);
            try {
                mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            } catch (Exception ex){}
            if (mDevice.getDisplayMetrics().heightPixels <= 480) {
                RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Convert.dipToPixels(160, mActivity));
                mainParams.setMargins(0, (int)Convert.dipToPixels(5, mActivity), 0, 0);
                FrameLayout.LayoutParams nowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Convert.dipToPixels(160, mActivity));
            }
        }
    }
    private void registerBroadcastReceivers() {
        mMetadataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (METADATA_UPDATE.equals(action)) {
                        // All four fields are overwritten on every update, so a missing extra
                        // becomes null instead of keeping the previous value.
                        Bundle extras       = intent.getExtras();
                        mKeyTitle           = extras.getString("keyTitle");
                        mKeyArtist          = extras.getString("keyArtist");
                        mKeyAlbum           = extras.getString("keyAlbum");
                        mKeyArtworkUrl      = extras.getString("keyArtworkUrl");
                        showProgress(false);
                        display();
                    }
                }
            }
        };
        // Registration uses the application context's LocalBroadcastManager, and unregistration
        // must go through the same instance to remove this receiver.
        LocalBroadcastManager.getInstance(mActivity.getApplicationContext()).registerReceiver(mMetadataReceiver, new IntentFilter(METADATA_UPDATE));
    }
    private void unregisterBroadcastReceivers() {
        if (mMetadataReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity.getApplicationContext()).unregisterReceiver(mMetadataReceiver);
        }
    }
}
