package com.drarera.net.mxl.helper;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class DrareRaBackupAgent extends BackupAgentHelper {
	private static final String PREFS_GENERAL_SETTINGS = "drarera_general_settings";
	private static final String PREFS_RADIO_SETTINGS = "drarera_radiostation_settings";
	// A key to uniquely identify the set of backup data
	static final String PREFS_BACKUP_KEY = "prefs";

	@Override
	public void onCreate() {
		// The named preference files and the default one, which the settings screens write, are
		// backed up and restored together under PREFS_BACKUP_KEY.
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
				PREFS_GENERAL_SETTINGS, PREFS_RADIO_SETTINGS, getPackageName() + "_preferences");
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
