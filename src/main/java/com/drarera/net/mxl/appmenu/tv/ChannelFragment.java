/*
 * Shows the channels of one country, whose code and name come from the fragment arguments, as a
 * list with pull-to-refresh. The full channel list is copied from a parent LiveTelevisionFragment,
 * once in onActivityCreated and again whenever the parent reports a finished load through
 * mOnLoadFinishedListener. populateList then filters that list by country code into the list the
 * adapter displays. A swipe asks the parent to reload, and tapping a row starts
 * VideoPlayerActivity with the filtered list and the tapped position. onCreate must run before
 * onCreateView, because it creates the lists and adapter that initViews binds.
 */
package com.drarera.net.mxl.appmenu.tv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.adapters.TVRecyclerViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;
import com.drarera.net.mxl.media.player.VideoPlayerActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChannelFragment extends Fragment {

    private boolean isLargeScreen = false;

    private String mCountryCode;
    private String mCountryName;

    private FragmentActivity mActivity;

    private LinearLayout mDataLoaderContainer;
    private SwipeRefreshLayout mDataRefresh;
    private RecyclerView mRecyclerView;
    private TVRecyclerViewAdapter mRecyclerViewAdapter;
    private TextView mCountryHolder;

    /**
     * mChannels holds every channel copied from the parent; mCountryChannelData is the filtered
     * subset and is the same list object the adapter was given, so it is changed in place and
     * never reassigned.
     */
    private ArrayList<Channel> mChannels;
    private ArrayList<Channel> mCountryChannelData;

    private HitsTracker mHitsTracker;
    private LiveTelevisionFragment mLiveTelevisionFragment;
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this.getActivity();
        mChannels = new ArrayList<>();
        mCountryChannelData = new ArrayList<>();
        mHitsTracker = new HitsTracker(mActivity);

        mRecyclerViewAdapter = new TVRecyclerViewAdapter(mActivity, mCountryChannelData);

        // Only a LiveTelevisionFragment parent supplies data; with any other parent mChannels
        // stays empty and a swipe just stops the spinner.
        if (getParentFragment() instanceof LiveTelevisionFragment) {
            mLiveTelevisionFragment = (LiveTelevisionFragment) getParentFragment();
            mLiveTelevisionFragment.setOnLoadFinishedListener(mOnLoadFinishedListener);
        }

        // Without arguments mCountryCode stays null, and equalsIgnoreCase(null) is false, so
        // populateList matches no channel.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            mCountryCode = arguments.getString("country_code");
            mCountryName = arguments.getString("country_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation fails the exception is swallowed, initViews is skipped and a null view is
        // returned, so the view fields stay null; onActivityCreated checks mDataLoaderContainer
        // for that.
        try {
            mRootView = inflater.inflate(R.layout.television_channel_list, container, false);
            initViews();
        } catch (InflateException ie) {
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mDataLoaderContainer != null && mDataLoaderContainer.getVisibility() == View.VISIBLE) {
            mDataLoaderContainer.setVisibility(View.GONE);
        }

        // Replaces rather than appends, so recreating the view does not duplicate channels already
        // held.
        if (mLiveTelevisionFragment != null) {
            if (mChannels.size() > 0) {
                mChannels.clear();
            }
            mChannels.addAll(mLiveTelevisionFragment.channelData);
        }

        populateList();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mHitsTracker != null) {
            // Reports a path built from the country name, for example "/TV/Location/Peru".
            mHitsTracker.send("/TV/Location/" + mCountryName);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the fragment becomes visible, the item click listener is attached again to the
        // shared touch listener.
        if (isVisibleToUser) {
            if (recyclerViewTouchListener != null) {
                recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);

        if (mRootView != null) {

            mDataLoaderContainer = (LinearLayout) mRootView.findViewById(R.id.tvChannelListDataLoaderContainer);
            mCountryHolder = (TextView) mRootView.findViewById(R.id.tvChannelListCountryName);

            // Swipe view.
            mDataRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.tvChannelListSwipeRefresh);
            mDataRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // With a parent the spinner keeps running until onLoadFinished stops it;
                    // without one it is stopped at once, since nothing will reload.
                    if (mLiveTelevisionFragment != null) {
                        mLiveTelevisionFragment.loadData();
                    } else {
                        mDataRefresh.setRefreshing(false);
                    }
                }
            });

            // Recycler view.
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.tvChannelListRecyclerView);
            // The adapter was created in onCreate around mCountryChannelData, so setting it here
            // shows whatever populateList later puts in that list.
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);

            mCountryHolder.setText(mCountryName);
        }
    }

    private void populateList() {
        // An empty mChannels leaves the current filtered list and display untouched rather than
        // clearing them.
        if (mChannels.size() > 0) {
            mCountryChannelData.clear();
            for (int i = 0; i < mChannels.size(); ++i) {
                Channel channel = mChannels.get(i);
                if (channel == null) {
                    continue;
                }
                // Matching ignores case, so a channel code "pe" matches a fragment code "PE".
                if (channel.getCountryCode().equalsIgnoreCase(mCountryCode)) {
                    mCountryChannelData.add(channel);
                }
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    private void startVideoPlayer(int position) {
        // The player gets the same filtered list the adapter shows, so the clicked position picks
        // the same channel there; the subscriber flag is the inverse of the parent's isFTA and is
        // left out when there is no parent.
        if (mCountryChannelData.size() > 0) {
            try {
                Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
                // Channels.
                intent.putExtra("category", VideoPlayerActivity.AssetCategory.Live);
                intent.putExtra("position", position);
                if (mLiveTelevisionFragment != null) {
                    intent.putExtra("subscriber", !mLiveTelevisionFragment.isFTA);
                }
                intent.putParcelableArrayListExtra("asset", mCountryChannelData);
                mActivity.startActivity(intent);
            } catch (IndexOutOfBoundsException ex) {

            }
        }
    }

    LiveTelevisionFragment.OnLoadFinishedListener mOnLoadFinishedListener = new LiveTelevisionFragment.OnLoadFinishedListener() {
        @Override
        public void onLoadFinished(ArrayList<Channel> channelData, ArrayList<Country> countryData, JSONObject remoteData) {
            if (mDataLoaderContainer != null && mDataLoaderContainer.getVisibility() == View.VISIBLE) {
                mDataLoaderContainer.setVisibility(View.GONE);
            }

            if (mDataRefresh.isRefreshing()) {
                mDataRefresh.setRefreshing(false);
            }

            // A response with neither a "channel" object nor a "channel" array keeps the current
            // list, though the loader and refresh indicator were already cleared above.
            if (remoteData.optJSONObject("channel") == null && remoteData.optJSONArray("channel") == null) {
                return;
            }

            if (mChannels.size() > 0) {
                mChannels.clear();
            }

            mChannels.addAll(channelData);

            populateList();
        }

        @Override
        public void onLoadFailed() {

        }
    };

    RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            startVideoPlayer(position);
        }

        @Override
        public void onLongClick(View view, int position) {

        }
    };

    /**
     * Built during object construction, so declaration order matters:
     * onRecyclerViewItemClickListener is declared above and is already set when passed here;
     * initViews attaches this listener to the RecyclerView.
     */
    RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView, onRecyclerViewItemClickListener);
}
