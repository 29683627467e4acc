/*
 * Shows a grid of albums fetched page by page over HTTP and hands a tapped album to the enclosing
 * music fragment. onResume, pull-to-refresh, the reload button and a settling scroll all call
 * getAlbums, which starts or restarts a single AsyncTaskLoader. The loader's JSON result reaches
 * onLoadFinished, and populateList then appends Album objects to mAlbums, the list the adapter was
 * built with. The offset field is both the paging cursor sent with each request and the running
 * count of albums parsed, so a refresh resets it while clearing the list. When a load fails or the
 * device is offline, the grid is swapped for a status panel with a reload button.
 */
package com.drarera.net.mxl.appmenu.music;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.adapters.MusicAlbumRecyclerViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;
import com.drarera.net.mxl.net.HttpRequest;
import com.drarera.net.mxl.utils.Convert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicFragmentBrowse extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {
    /**
     * Single loader slot, looked up by getAlbums to choose between initLoader and restartLoader.
     */
    private static final int ALBUM_LOADER_ID = 1130;
    private FragmentActivity mActivity;
    private LoaderManager mLoaderManager;
    /**
     * Latest non-null response, read by populateList and replaced on every successful load.
     */
    private JSONObject mAlbumObject;
    private ImageButton mReloader;
    private LinearLayout mLoaderContainer;
    private ProgressBar mLoader;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mDataRefresh;
    private TextView mStatus;
    private MainActionBarActivity mGrandParentActivity;
    private MusicFragment mMusicFragment;
    private View mRootView;
    private boolean isLargeScreen = false;
    private boolean isPortrait = false;
    private XLDevice mDevice;

    private MusicAlbumRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * This is the same list instance the adapter holds, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private ArrayList<Album> mAlbums;

    private HitsTracker mHitsTracker;

    /**
     * Paging cursor that populateList advances once per array entry, so after two full pages of 30
     * it reads 60 and the next request starts there.
     */
    private int offset = 0;
    private int limit = 30;
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // The background call reads offset and limit when it runs, not when the loader is created,
        // so a restart after populateList requests the next page.
        AsyncTaskLoader<JSONObject> loader = new AsyncTaskLoader<JSONObject>(mActivity) {
            @Override
            public JSONObject loadInBackground() {
                HttpRequest httpRequest = new HttpRequest(mActivity);
                return httpRequest.getAlbums(offset, limit);
            }
        };
        // forceLoad starts the background work at once, since an AsyncTaskLoader does not begin
        // fetching on its own when it has no delivered result.
        loader.forceLoad();
        return loader;
    }
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
        // Stops the pull-to-refresh spinner whether the load succeeded or failed.
        if (mDataRefresh != null && mDataRefresh.isRefreshing()) {
            mDataRefresh.setRefreshing(false);
        }
        if (result != null) {
            mAlbumObject = result;
            populateList();
        } else {
            // A null result counts as a failed fetch: the spinner is hidden, the reload button and
            // failure text are shown, and the grid is hidden.
            if (mLoaderContainer != null) {
                mLoaderContainer.setVisibility(View.VISIBLE);
                mLoader.setVisibility(View.GONE);
                mReloader.setVisibility(View.VISIBLE);
                mStatus.setText(getString(R.string.string_failed_valid_data));
            }
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Fallback column counts are 2 for phone portrait, 4 for phone landscape, 5 for
        // large-screen portrait and 8 for large-screen landscape.
        int spanCount = 2;
        if (isLargeScreen) {
            if (isPortrait) {
                spanCount = 5;
            } else {
                spanCount = 8;
            }
        } else {
            if (!isPortrait) {
                spanCount = 4;
            }
        }
        if (mDevice != null) {
            int screenWidth = mDevice.getDisplayMetrics().widthPixels;
            int containerWidth = Convert.dpToPixel(mActivity, 148);
            // When a device helper exists, the fallback is replaced by how many 148dp cells fit
            // across the width; integer division truncates before Math.round, so 1080 px over 444
            // px cells gives 2.
            spanCount = Math.round(screenWidth/containerWidth);
        }
        if (mRecyclerView != null) {
            // Installing a new layout manager is what applies the recomputed column count.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, spanCount));
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The fragment is retained across configuration changes, so mAlbums, offset and the
        // adapter survive rotation while onCreateView rebuilds the views.
        setRetainInstance(true);
        mActivity = getActivity();
        mDevice = new XLDevice(mActivity);
        mHitsTracker = new HitsTracker(mActivity);
        mLoaderManager = getLoaderManager();
        mAlbums = new ArrayList<>();
        mRecyclerViewAdapter = new MusicAlbumRecyclerViewAdapter(mActivity, mAlbums);
        // The music fragment is found through the activity's current content fragment; otherwise
        // mMusicFragment stays null and item taps do nothing.
        if (mActivity instanceof MainActionBarActivity) {
            mGrandParentActivity = (MainActionBarActivity) mActivity;
            if (mGrandParentActivity.mFragmentContent != null) {
                if (mGrandParentActivity.mFragmentContent instanceof MusicFragment) {
                    mMusicFragment = (MusicFragment) mGrandParentActivity.mFragmentContent;
                }
            }
        }
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation throws, initViews is skipped and mRootView keeps its previous value,
            // which is null on first creation.
            mRootView = inflater.inflate(R.layout.music_albums_fragment, container, false);
            initViews();
        } catch (InflateException e) {
        }
        return mRootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests from the current offset, so returning to this screen fetches the
        // page after the albums already listed.
        getAlbums();
        if (mHitsTracker != null) {
            mHitsTracker.send("/Music/Browse");
        }
    }
    /**
     * Reattaches the item-click callback each time this page becomes visible to the user.
     */
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            if (recyclerViewTouchListener != null) {
                recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, onDestroy ends its life, and any callback that arrives
        // later must tolerate the nulls set by cleanUp.
        cleanUp();
    }
    private void cleanUp() {
        mAlbums = null;
        mReloader = null;
        mActivity = null;
        mAlbumObject = null;
        mLoaderManager = null;
        mLoaderContainer = null;
        mHitsTracker = null;
        mGrandParentActivity = null;
        mRecyclerViewAdapter = null;
        mMusicFragment = null;
        mLoader = null;
        mRecyclerView = null;
        mDataRefresh = null;
        mStatus = null;
        mRootView = null;
        mDevice = null;
        onScrollListener = null;
        onRecyclerViewItemClickListener = null;
        recyclerViewTouchListener = null;
    }
    private void initViews() {
        // Read on every view creation, because the boolean resource can differ by screen-size
        // qualifier.
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
        if (mRootView != null) {
            mLoaderContainer = (LinearLayout)mRootView.findViewById(R.id.musicAlbumLoaderContainer);
            mReloader = (ImageButton) mRootView.findViewById(R.id.musicAlbumLoaderButton);
            mLoader = (ProgressBar) mRootView.findViewById(R.id.musicAlbumLoaderProgress);
            mStatus = (TextView) mRootView.findViewById(R.id.musicAlbumLoaderStatus);
            mDataRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.musicAlbumListSwipeRefresh);
            try {
                // Tints the spinner white; any failure here is ignored and the default tint
                // remains.
                mLoader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            } catch (Exception ex) { }

            // Uses the same column rules as onConfigurationChanged, so the two blocks must be kept
            // in step.
            int spanCount = 2;
            if (isLargeScreen) {
                if (isPortrait) {
                    spanCount = 5;
                } else {
                    spanCount = 8;
                }
            } else {
                if (!isPortrait) {
                    spanCount = 4;
                }
            }
            if (mDevice != null) {
                int screenWidth = mDevice.getDisplayMetrics().widthPixels;
                int containerWidth = Convert.dpToPixel(mActivity, 148);
                spanCount = Math.round(screenWidth/containerWidth);
            }
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.musicAlbumListRecyclerView);
            mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, spanCount));
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);
            // Paging is driven by scrolling: each fling that settles requests more albums.
            mRecyclerView.setOnScrollListener(onScrollListener);

            mDataRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting offset to 0 while clearing the list makes the next response rebuild
                    // the grid from the first page.
                    offset = 0;
                    mAlbums.clear();
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    if (mRecyclerView != null) {
                        // The loading panel appears only if the grid is hidden, that is, after an
                        // earlier failure; otherwise the swipe spinner alone shows progress.
                        if (mRecyclerView.getVisibility() != View.VISIBLE) {
                            startLoading();
                        }
                    }
                    getAlbums();
                }
            });

            mReloader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoading();
                    getAlbums();
                }
            });
        }
    }
    private void getAlbums() {
        if (mDevice.isOnline()) {
            if (mLoaderManager != null) {
                Loader<JSONObject> loader = mLoaderManager.getLoader(ALBUM_LOADER_ID);
                // initLoader is used on the first call and restartLoader afterwards, so every call
                // runs a fresh request that uses the current offset.
                if (loader == null) {
                    mLoaderManager.initLoader(ALBUM_LOADER_ID, null, this);
                } else {
                    mLoaderManager.restartLoader(ALBUM_LOADER_ID, null, this);
                }
            }
        } else {
            // When offline no request is made; the no-internet text and the reload button appear,
            // and the button calls back into this method.
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
            }
            if (mLoaderContainer != null) {
                mLoaderContainer.setVisibility(View.VISIBLE);
                mLoader.setVisibility(View.GONE);
                mReloader.setVisibility(View.VISIBLE);
                mStatus.setText(getString(R.string.string_error_internet));
            }
        }
    }
    private void populateList() {
        if (mAlbumObject != null) {
            boolean shouldNotifyAdapter = false;
            try {
                // The key may hold an array or a single object; optJSONArray returns null for the
                // object form, and the else branch handles that case.
                JSONArray albums = mAlbumObject.optJSONArray("xl_albums");
                if (albums != null) {
                    for (int i = 0; i < albums.length(); i++) {
                        // offset is advanced before getJSONObject, so an entry that throws still
                        // counts toward the next request's offset.
                        ++offset;
                        JSONObject obj = albums.getJSONObject(i);
                        mAlbums.add(new Album(mActivity, obj));
                    }
                    shouldNotifyAdapter = true;
                } else {
                    // A single object is appended only when offset exceeds the last list index;
                    // with offset 30 and 30 albums listed, 30 > 29 passes, and offset is not
                    // advanced on this path.
                    if (offset > mAlbums.size() - 1) {
                        JSONObject album = mAlbumObject.optJSONObject("xl_albums");
                        if (album != null) {
                            mAlbums.add(new Album(mActivity, album));
                        }
                        shouldNotifyAdapter = true;
                    }
                }
            } catch (JSONException ex) {
                // After a parse error the adapter is still refreshed, so albums added before the
                // failure still appear.
                shouldNotifyAdapter = true;
            }
            if (shouldNotifyAdapter) {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            // Any non-null response, even one with no albums, hides the status panel and shows the
            // grid.
            if (mLoaderContainer != null) {
                mLoaderContainer.setVisibility(View.GONE);
            }
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the spinner and the fetching text in place of the reload button while a request is
     * pending.
     */
    private void startLoading() {
        if (mLoaderContainer != null) {
            mLoaderContainer.setVisibility(View.VISIBLE);
            mLoader.setVisibility(View.VISIBLE);
            mReloader.setVisibility(View.GONE);
            mStatus.setText(getString(R.string.string_fetching));
        }
    }
    /**
     * Looks up the tapped position in mAlbums and passes that album to the music fragment; any
     * exception, such as a position out of range, is swallowed.
     */
    RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            if (mMusicFragment != null) {
                try {
                    Album album = mAlbums.get(position);
                    mMusicFragment.notifyAudioServiceAlbumChange(album);
                } catch (Exception ex) {}
            }
        }
        @Override
        public void onLongClick(View view, int position) {}
    };
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The SETTLING state follows a fling, and each one requests more albums starting from
            // the current offset.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                getAlbums();
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };
    RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView, onRecyclerViewItemClickListener);
}
