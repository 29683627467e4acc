/*
 * Drawer menu that lists titled, iconed entries in a RecyclerView and, on a tap or a pager_id
 * argument, asks the hosting MainActionBarActivity to show the matching content fragment under
 * that entry's title. Titles come from a string array chosen by platform version in onCreate, and
 * icons from a fixed table, paired by index in getData. A ContentFragment built in onCreate
 * creates the content fragments and records the last position served. Callers set mTitle first,
 * then the Fragment overload of switchFragment hands title and fragment to the activity.
 */
package com.drarera.net.mxl.navigation;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.adapters.NavigationDrawerRecyclerViewAdapter;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

public class DrawerFragment extends Fragment {
    private CharSequence mTitle;
    private RecyclerView mRecyclerView;
    private NavigationDrawerRecyclerViewAdapter mRecyclerViewAdapter;
    private FragmentActivity mActivity;

    private View mRootView;

    public ContentFragment mContent;

    private String[] mServiceTitles;

    /**
     * Icons in menu order, paired by index with mServiceTitles; a titles array longer than these
     * seven entries makes getData throw ArrayIndexOutOfBoundsException.
     */
    private static final Integer[] mServiceImages = new Integer[]{
            R.drawable.ic_hm,
            R.drawable.ic_music,
            R.drawable.ic_news,
            R.drawable.ic_pinpoint,
            R.drawable.ic_radio,
            R.drawable.ic_tv,
            R.drawable.ic_settings
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Created before onCreateView and onActivityCreated run, because the click handler and
        // switchFragment(int) both read it.
        mContent = new ContentFragment();
        // Load the array resource of service titles
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mServiceTitles = getResources().getStringArray(R.array.array_menu_list);
        } else {
            mServiceTitles = getResources().getStringArray(R.array.array_menu_list_low);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mRootView = inflater.inflate(R.layout.navigation_drawer, container, false);
            initViews();
        } catch (InflateException e) {
            // If inflation throws, initViews is never reached and a null view is returned.
            mRootView = null;
        }
        return mRootView;
    }

    // retrieve pager position
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key reads as 0, and with a fresh mContent already at position 0, a request
            // for 0 is skipped and nothing is switched.
            int pagerId = args.getInt("pager_id");
            switchFragment(pagerId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTitle = null;
        // With mContent null, later calls to switchFragment(int) do nothing.
        mContent = null;
        mServiceTitles = null;
        mRootView = null;
    }

    public void switchFragment(int pagerPosition) {
        if (mContent != null && pagerPosition > -1) {
            try {
                // Switches only when the position differs from the one mContent last served, and
                // getFragment then records the new one. Any exception, such as a position past the
                // end of mServiceTitles, is swallowed and nothing changes.
                if (mContent.getItemPosition() != pagerPosition) {
                    mTitle = mServiceTitles[pagerPosition];
                    switchFragment(mContent.getFragment(pagerPosition));
                }
            } catch (Exception e) {
            }
        }
    }

    public void switchFragment(Fragment fragment) {
        // Does nothing while detached, when getActivity returns null, or when the host is another
        // activity type.
        if (getActivity() != null && getActivity() instanceof MainActionBarActivity) {
            MainActionBarActivity mainFragmentActivity = (MainActionBarActivity) getActivity();
            mainFragmentActivity.switchContent(mTitle, fragment);
        }
    }

    public void switchFragment(int pagerPosition, Fragment fragment) {
        if (pagerPosition > -1) {
            try {
                // Unlike switchFragment(int), this overload switches even when the position equals
                // mContent's last one, and it does not update that position.
                mTitle = mServiceTitles[pagerPosition];
                switchFragment(fragment);
            } catch (Exception e) {
            }
        }
    }

    private void initViews() {
        if (mRootView != null) {
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.navigationDrawerRecyclerView);
            mRecyclerViewAdapter = new NavigationDrawerRecyclerViewAdapter(mActivity, getData());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            mRecyclerView.addOnItemTouchListener(new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView,
                    new RecyclerViewOnItemTouchListener.onItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            // The touch position is treated as one past the title index, so a
                            // touch at 1 selects index 0, the home entry. A touch at 0 becomes -1,
                            // and the exception it causes is swallowed. Index 6 gets a title, but
                            // getFragment returns its HomeFragment default for it.
                            position = --position;
                            try {
                                mTitle = mServiceTitles[position];
                                Fragment newContent = mContent.getFragment(position);

                                if (newContent != null) {
                                    switchFragment(newContent);
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));
        }
    }

    private List<MenuItem> getData() {
        List<MenuItem> data = new ArrayList<>();

        // Preparing the list data
        for (int i = 0; i < mServiceTitles.length; i++) {
            MenuItem item = new MenuItem();
            item.title = mServiceTitles[i];
            item.iconRes = mServiceImages[i];
            data.add(item);
        }
        return data;
    }
}
