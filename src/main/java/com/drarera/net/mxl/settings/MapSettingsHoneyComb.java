/*
 * Map settings screen for newer platforms. It makes the layout's toolbar the support action bar
 * with an up button and places a MapSettingsPreferenceFragment into the content frame. Selecting
 * up returns to the parent activity through NavUtils.
 */
package com.drarera.net.mxl.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.drarera.net.mxl.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MapSettingsHoneyComb extends ActionBarActivity{
	private Toolbar mToolbar;
	private ActionBar mActionbar;
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
            case android.R.id.home:
            	NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_preference);
		// The toolbar is found before setSupportActionBar, which needs it. The title is then set
		// on the action bar obtained afterwards.
		mToolbar = (Toolbar) findViewById(R.id.map_prefs_toolbar);
		setSupportActionBar(mToolbar);
		mActionbar = getSupportActionBar();
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setHomeButtonEnabled(true);
		mActionbar.setTitle(getString(R.string.string_settings));
		getFragmentManager().beginTransaction().replace(R.id.map_prefs_content_frame, new MapSettingsPreferenceFragment()).commit();
	}
}
