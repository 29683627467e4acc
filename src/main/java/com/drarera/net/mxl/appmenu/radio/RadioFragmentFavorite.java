/*
 * Shows the user's favorite radio stations in a list and lets them play one. onResume and
 * swipe-to-refresh both call getFavorites, which runs a loader that reads
 * FavoriteRadioStationsDatabase off the main thread. onLoadFinished copies the result into
 * mRadioStations, the same list the adapter was built with, and switches between the list and an
 * empty-state view. A tap, or confirming the dialog shown on a long press, hands the chosen
 * station to the parent RadioFragment and records it in RecentRadioStationsDatabase from a
 * background task. The instance is retained across configuration changes, so onAttach re-takes
 * activity-bound references and onDestroy nulls them.
 */
package com.drarera.net.mxl.appmenu.radio;

import android.app.Activity;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.adapters.RadioStationRecyclerViewAdapter;
import com.drarera.net.mxl.analytics.HitsTracker;
import com.drarera.net.mxl.database.FavoriteRadioStationsDatabase;
import com.drarera.net.mxl.database.RecentRadioStationsDatabase;
import com.drarera.net.mxl.dialog.CustomDialog;
import com.drarera.net.mxl.listeners.RecyclerViewOnItemTouchListener;

import java.util.ArrayList;

public class RadioFragmentFavorite extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<RadioStation>> {
	private View mRootView = null;
	private RecyclerView mRecyclerView = null;
	private FragmentActivity mActivity = null;
	private LoaderManager mLoaderManager = null;
	private SwipeRefreshLayout mSwipeRefresh = null;
	private LinearLayout mNoFavoriteView = null;
	
	private RadioStationRecyclerViewAdapter mRecyclerViewAdapter = null;
	private boolean isLargeScreen = false;
	/**
	 * Key for this fragment's loader in the activity's LoaderManager; the activity's other loaders
	 * share that manager, so this id must not collide with theirs.
	 */
	private static final int FAVORITE_LOADER_ID = 320;
	private HitsTracker mHitsTracker = null;
	private MainActionBarActivity mGrandParentActivity = null;  
	/**
	 * Parent that plays the selected station. It stays null unless the activity's mFragmentContent
	 * was a RadioFragment at onCreate, and while it is null taps and long presses do nothing.
	 */
	private RadioFragment mRadioFragment = null;
	/**
	 * Created once in onCreate and passed to the adapter. onLoadFinished refills this same object
	 * instead of replacing it, so the adapter keeps seeing the current data.
	 */
	private ArrayList<RadioStation> mRadioStations;
	private Menu mMenu;
	private RadioStation mRadioStation = null;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Kept so that setUserVisibleHint can clear the items again when this page becomes visible
		// later.
		mMenu = menu;
		if (menu.hasVisibleItems()) {
			menu.clear();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A retained instance is attached to each new activity after a configuration change,
		// so the activity-bound references are taken again here.
		if (mActivity != null) {
			mActivity = getActivity();
			mLoaderManager = mActivity.getSupportLoaderManager();
			// mRadioFragment is kept: the parent RadioFragment is retained as well, and the new
			// activity has not set mFragmentContent yet while it re-attaches its fragments.
			mGrandParentActivity = (mActivity instanceof MainActionBarActivity) ? (MainActionBarActivity)mActivity : null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false); 
		setRetainInstance(true);
		mActivity = getActivity();
		mRadioStations = new ArrayList<RadioStation>();
		mRecyclerViewAdapter = new RadioStationRecyclerViewAdapter(mActivity, mRadioStations);
		mHitsTracker = new HitsTracker(mActivity);
		mLoaderManager = mActivity.getSupportLoaderManager();
		if (mActivity instanceof MainActionBarActivity) {
			mGrandParentActivity = (MainActionBarActivity)mActivity;
			if (mGrandParentActivity.mFragmentContent != null && mGrandParentActivity.mFragmentContent instanceof RadioFragment) {
				mRadioFragment = (RadioFragment)mGrandParentActivity.mFragmentContent;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// If inflation throws, the exception is swallowed before initViews runs, and mRootView
			// is returned as it stands.
			mRootView = inflater.inflate(R.layout.radios_favorites, container, false);
			initViews();
		} catch (InflateException e) {}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so favorites changed elsewhere appear when the user returns.
		getFavorites();
		 if (mHitsTracker != null) {
			mHitsTracker.send("/Radio/Favorite");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the loader first stops further callbacks. cleanUp then nulls mLoaderManager,
		// which turns any later getFavorites call into a no-op.
		if (mLoaderManager != null) {
			mLoaderManager.destroyLoader(FAVORITE_LOADER_ID);
		}
		cleanUp();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before onCreate, when mMenu is still null, so each reference is checked
		// before use.
		if (isVisibleToUser) {
			if (mMenu != null && mMenu.hasVisibleItems()) {
				mMenu.clear();
			}
			if (recyclerViewTouchListener != null) {
				// Re-registers the tap and long-press handlers on the touch listener that
				// initViews attached to the list.
				recyclerViewTouchListener.setOnItemTouchListener(onRecyclerViewItemClickListener);
			}
		} 
	}
	
	/**
	 * Nulls the activity, view, adapter and data references so the retained fragment no longer
	 * keeps them reachable after destruction.
	 */
	private void cleanUp() {
		mRadioStations = null;
		mRecyclerViewAdapter = null;
		mActivity = null;
		mLoaderManager = null;
		mNoFavoriteView = null;
		mHitsTracker = null;
		mGrandParentActivity = null;
		mMenu = null;
		mRadioFragment = null;
		mRadioStation = null;
		mRecyclerView = null; 
		mSwipeRefresh = null;
		mRootView = null;
	}
	
	private void initViews() {
		isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
		if (mRootView != null) {
			mSwipeRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.radioStationListSwipeRefresh);
			mNoFavoriteView = (LinearLayout)mRootView.findViewById(R.id.radioStationListNoFavoriteView);
			if (mSwipeRefresh != null) {
				// A pull reloads through the same loader, and onLoadFinished turns the spinner off
				// when the result arrives.
				mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						getFavorites();
					}
				});
			}
			mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.radioStationListRecyclerView);
			if (mRecyclerView != null) { 
				mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
				mRecyclerView.setAdapter(mRecyclerViewAdapter);
				mRecyclerView.addOnItemTouchListener(recyclerViewTouchListener);
			}
		}
	}
	
	private void populateList() {
		if (mRecyclerViewAdapter != null) {
			mRecyclerViewAdapter.notifyDataSetChanged();
		}
		// Counterpart of the empty branch in onLoadFinished: it shows the list again and hides the
		// no-favorites view.
		if (mNoFavoriteView != null) {
			mNoFavoriteView.setVisibility(LinearLayout.GONE);
		}
		if (mSwipeRefresh != null) {
			mSwipeRefresh.setVisibility(SwipeRefreshLayout.VISIBLE);
		}
	}
	
	public void getFavorites() {
		if (mLoaderManager != null) {
			// restartLoader discards the current loader and loads again. initLoader on an existing
			// id would only redeliver its last result, so a refresh would show stale data.
			if (mLoaderManager.getLoader(FAVORITE_LOADER_ID) != null) {
				mLoaderManager.restartLoader(FAVORITE_LOADER_ID, null, this);
			} else { 
				mLoaderManager.initLoader(FAVORITE_LOADER_ID, null, this);
			}
		}
	}

	@Override
	public Loader<ArrayList<RadioStation>> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<ArrayList<RadioStation>> loader;
		loader = new AsyncTaskLoader<ArrayList<RadioStation>>(getActivity()) {
			@Override
			public ArrayList<RadioStation> loadInBackground() {
				ArrayList<RadioStation> response = null;
				FavoriteRadioStationsDatabase favoriteDB = null;
				// The constructor that takes a DatabaseErrorHandler is used only from API 11,
				// where that interface exists. The handler closes a corrupt database if it is
				// still open.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					favoriteDB = new FavoriteRadioStationsDatabase(mActivity, new DatabaseErrorHandler() {
						public void onCorruption(SQLiteDatabase dbObj) {
							if (dbObj.isOpen()) {
								dbObj.close();
							}
						}
					});
				} else {
					favoriteDB = new FavoriteRadioStationsDatabase(mActivity);
				}
				// Any exception leaves response null, which onLoadFinished treats like an empty
				// list.
				try {
					response = favoriteDB.getFavoriteRadioStations();
				} catch (Exception e) { }
				return response;
			} 
		};
		// This anonymous loader does not override onStartLoading, so without forceLoad the
		// background read would not start.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<RadioStation>> loader, ArrayList<RadioStation> radioStations) {
		// Skips results delivered after the fragment has left its activity, when its views and
		// lists may already be nulled.
		if (isAdded()) {
		  if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
		      mSwipeRefresh.setRefreshing(false);
		  }
		  // Example: a result of three stations clears the old contents, adds all three and
		  // notifies the adapter. A null or empty result instead shows the no-favorites view and
		  // hides the swipe layout.
		  if (radioStations != null && radioStations.size() > 0) {
		      if (mRadioStations != null) {
		          if (mRadioStations.size() > 0) {
		              mRadioStations.clear();
		          }
		          mRadioStations.addAll(radioStations);
		      }
		      populateList();
		  } else {
		     if (mNoFavoriteView != null) {
		     	mNoFavoriteView.setVisibility(LinearLayout.VISIBLE);
		     }
		     if (mSwipeRefresh != null) {
		      mSwipeRefresh.setVisibility(SwipeRefreshLayout.GONE); 
		     }
		 }
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<RadioStation>> loader) { }
	
	/**
	 * Both handlers read mRadioStation after setting it and hand it to AddToRecentList, which keeps
	 * its own reference for the background thread.
	 */
	RecyclerViewOnItemTouchListener.onItemClickListener onRecyclerViewItemClickListener = new RecyclerViewOnItemTouchListener.onItemClickListener() { 
		// position indexes mRadioStations. An out-of-range index or a null list throws, the
		// exception is swallowed, and nothing plays.
		public void onClick(View view, final int position) { 
			if (mRadioFragment != null) {
				try {
					mRadioStation = mRadioStations.get(position); 
					mRadioFragment.notifyAudioServiceStationChange(mRadioStation);
					new AddToRecentList(mRadioStation).execute();
				} catch (Exception e) { }
			}
		} 
		public void onLongClick(View view, final int position) {
			if (mRadioFragment != null) {
				try {
					mRadioStation = mRadioStations.get(position);
					CustomDialog.CustomDialogButtonClickListener dialogButtonClickListener = new CustomDialog.CustomDialogButtonClickListener() { 
						public void onPositiveButtonClick() {
							mRadioFragment.notifyAudioServiceStationChange(mRadioStation);
							new AddToRecentList(mRadioStation).execute();
						}
						public void onNegativeButtonClick() { }
					};
					// The dialog shows the station's name and slogan with a play button. Only the
					// positive button acts, repeating the tap's play-and-record steps.
					CustomDialog dialog = new CustomDialog(mActivity, mRadioStation.getName(), mRadioStation.getSlogan(), getString(R.string.string_play), null, dialogButtonClickListener);
					dialog.show();
				} catch (Exception e) { }
			}
		}
	};
	
	/**
	 * Field initializers run in textual order, so onRecyclerViewItemClickListener above is already
	 * set when it is passed here.
	 */
	RecyclerViewOnItemTouchListener recyclerViewTouchListener = new RecyclerViewOnItemTouchListener(mActivity, mRecyclerView, onRecyclerViewItemClickListener);
	
	private class DeleteFromFavoriteList extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean responded = false;
			new FavoriteRadioStationsDatabase(mActivity);
			return responded;
		} 
		@Override
		protected void onPostExecute(final Boolean responded) {
			// A true result reloads the list through the loader so the change shows.
			if (responded) {
				getFavorites();
			}
		} 
	}
	
	private class AddToRecentList extends AsyncTask<String, Integer, Boolean> { 
		private final RadioStation mStation;
		AddToRecentList(RadioStation station) {
			mStation = station;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			RecentRadioStationsDatabase recentDB = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				recentDB = new RecentRadioStationsDatabase(mActivity, new DatabaseErrorHandler() {
					public void onCorruption(SQLiteDatabase dbObj) {
						if (dbObj.isOpen()) {
							dbObj.close();
						}
					}
				});
			} else {
				recentDB = new RecentRadioStationsDatabase(mActivity);
			}
			if (recentDB != null) {
			  try {
				// Reports success when the insert returns a value above -1. A thrown exception
				// falls through to the false return below.
				return recentDB.insertToRecentRadioStations(mStation) > -1L;
			  } catch (Exception e) { }
			} 
			return false;
		} 
		@Override
		protected void onPostExecute(final Boolean successful) {
			if (successful) {
			}
		} 
	}
}
