package com.drarera.net.mxl.helper;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupHelper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrareRaBackupAgentTest {

    @Test
    public void theBackupCoversTheSettingsAndTheOneTimeHelperFlags() {
        Application app = RuntimeEnvironment.getApplication();
        DrareRaBackupAgent agent = Robolectric.buildBackupAgent(DrareRaBackupAgent.class).create().get();
        // The preference files of the helper that the backup manager runs under the key "prefs".
        BackupHelper helper = ReflectionHelpers.<Map<String, BackupHelper>>getField(agent.getDispatcher(), "mHelpers").get("prefs");
        List<String> files = Arrays.asList(ReflectionHelpers.<String[]>getField(helper, "mPrefGroups"));

        // The settings screens write the default preferences; Home, Radio and TV their helper flags.
        assertTrue(files.contains(PreferenceManager.getDefaultSharedPreferencesName(app)));
        assertTrue(files.contains("drarera_general_settings"));
    }
}
