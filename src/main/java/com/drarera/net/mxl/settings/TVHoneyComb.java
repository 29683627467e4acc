/*
 * Places the TV preference fragment in the content frame under a toolbar that serves as the
 * support action bar, with the up arrow shown and the settings title set.
 */
package com.drarera.net.mxl.settings;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.drarera.net.mxl.R;

@TargetApi(11)
public class TVHoneyComb extends ActionBarActivity {

	private Toolbar mToolbar;
	private ActionBar mActionbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_fragment);

		mToolbar = ( Toolbar ) findViewById(R.id.prefs_toolbar);
		setSupportActionBar(mToolbar);
		mActionbar = getSupportActionBar();
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setHomeButtonEnabled(true);
		mActionbar.setTitle(getString(R.string.string_settings));
		// No onOptionsItemSelected override is defined here, so the home item gets the
		// superclass's default handling.
		getFragmentManager().beginTransaction().replace(R.id.prefs_content_frame, new TVPreferenceFragment()).commit();
	}

}
