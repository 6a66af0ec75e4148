/*
 * Checks what the application's start does to data that an older version left. The first test
 * plants a version of 66, a stored last alarm and an accepted-terms flag in preferences. It then
 * grants storage, mounts external storage and launches with a PrintStream that captures what the
 * start reports. The version must be raised, the last alarm must load and the AlarmClock folder
 * must be written. The second test puts the database and preferences into credential-protected
 * storage by hand, then runs onCreate again to see them moved.
 */
package com.soldezo.alarmclock.lib.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.AlarmApplication;
import com.soldezo.alarmclock.lib.AlarmData;
import com.soldezo.alarmclock.lib.AlarmPrefs;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.util.PreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the app's start does to the data an older version left: version upgrade, storage set-up and migration. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpgradeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferencesHelper.getPreferences(app);

    @Test
    public void startUpgradesVersion66WithAStoredLastAlarmAndSetsUpStorage() {
        // the last alarm as version 66 stored it: no description, time, days and skip yet
        prefs.edit().putInt("version", 66).putString("alarmLast", "hello|you;0||0|5|0;0||0|5|0;0;00000000;"
                + "1|1|1|1|0|1|1|1;0|1|2|3|4|5|6|7|0;00000000;true;true;false;true;5;5;5;1;5;60;0")
                .putBoolean("eulaOk", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Mounted storage and both permissions let the start write the AlarmClock folder that is
        // checked at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream asked = new ByteArrayOutputStream();
        Ui.launch(new PrintStream(asked));
        // the terms accepted then (policy 71) had usage statistics, which the current policy took out
        assertTrue(asked.toString(), asked.toString().contains("Removed: Usage statistics"));
        // The start raises the stored version from 66 to 89.
        assertEquals(89, prefs.getInt("version", 0));
        AlarmData last = AlarmPrefs.loadLastAlarm(prefs);
        assertEquals("", last.description);
        assertEquals("09:00", last.time);
        assertEquals("1|hello+Dyou", last.reminder);
        // no error screen was offered
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100));
        File folder = new File(Environment.getExternalStorageDirectory(), "AlarmClock");
        assertTrue(new File(folder, ".nomedia").exists());
        assertTrue(new File(folder, "RewriteTexts.txt").length() > 0);
        // sdcardfiles records that the storage files were written.
        assertTrue(prefs.getBoolean("sdcardfiles", false));
    }

    @Test
    public void startMovesDataOfAnOlderVersionIntoDeviceProtectedStorage() throws Exception {
        // app's own context is credential-protected storage, while device is its device-protected
        // counterpart.
        Context device = app.createDeviceProtectedStorageContext();
        // Starts from fresh singletons, so getInstance opens the database anew.
        Ui.newProcess();
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        long id = AlarmDefaults.createAlarmWithDays(app, db, "06:45", "Old", "1111100");
        prefs.edit().putString("kept_key", "kept").commit();
        // where an older version kept them: credential-protected storage
        db.close();
        // The closed database file is moved out of device-protected storage into the
        // credential-protected storage of app.
        assertTrue(app.moveDatabaseFrom(device, "data"));
        assertTrue(app.moveSharedPreferencesFrom(device, PreferenceManager.getDefaultSharedPreferencesName(app)));
        // The migrator's preferences in device storage are cleared, so no earlier record there
        // carries over into the onCreate below.
        device.getSharedPreferences("StorageMigratorPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        ((AlarmApplication) app).onCreate();
        assertEquals("Old", AlarmDatabase.getInstance(app).getAlarmField(id, "desc"));
        assertEquals("kept", PreferencesHelper.getPreferences(app).getString("kept_key", null));
        // The credential copy of the database is gone, so the data was moved rather than copied.
        assertFalse(app.getDatabasePath("data").exists());
    }
}
