/*
 * Settings screen for newer platforms. It installs the support toolbar as its action bar with an
 * up button, then puts a GeneralSettingsPreferenceFragment into the content frame, and that
 * fragment does all preference loading and summary work. Pressing up returns to the parent
 * activity through NavUtils.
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
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeneralSettingsHoneyComb extends ActionBarActivity {
	private Toolbar mToolbar;
	private TextView mDeviceID;
	private TextView mToken;
	private XLDevice mDevice;
	private ActionBar mActionbar;
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate. Other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
            	NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_preference);
		// Must run before setSupportActionBar because it sets mToolbar, which would otherwise
		// still be null.
		initViews();
		setSupportActionBar(mToolbar);
		mDevice = new XLDevice(GeneralSettingsHoneyComb.this);
		mActionbar = getSupportActionBar();
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setHomeButtonEnabled(true);
		mActionbar.setTitle(getString(R.string.string_settings));
		// replace removes whatever fragment is already in the frame, so the frame holds only the
		// new instance.
		getFragmentManager().beginTransaction().replace(R.id.general_prefs_content_frame, new GeneralSettingsPreferenceFragment()).commit();
	}
	
	private void initViews(){
		mToolbar = (Toolbar) findViewById(R.id.general_prefs_toolbar);
	}
}
