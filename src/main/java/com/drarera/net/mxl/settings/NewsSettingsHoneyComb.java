/*
 * Hosts the notification settings fragment in an activity that uses a toolbar as its support
 * action bar. onCreate installs the toolbar, enables the up arrow, sets the title and places the
 * fragment in the content frame. Selecting the home item navigates up to the parent activity
 * within the same task.
 */
package com.drarera.net.mxl.settings;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.drarera.net.mxl.R;

@TargetApi(11)
public class NewsSettingsHoneyComb extends ActionBarActivity {

	private Toolbar mToolbar;
	private ActionBar mActionbar;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_fragment);

		mToolbar = ( Toolbar ) findViewById(R.id.prefs_toolbar);
		setSupportActionBar(mToolbar);
		// getSupportActionBar now returns the bar backed by this toolbar, so the up-arrow and
		// title settings below apply to it.
		mActionbar = getSupportActionBar();
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setHomeButtonEnabled(true);
		mActionbar.setTitle(getString(R.string.string_settings));
		getFragmentManager().beginTransaction().replace(R.id.prefs_content_frame, new NewsSettingsPreferenceFragment()).commit();
	}

}
