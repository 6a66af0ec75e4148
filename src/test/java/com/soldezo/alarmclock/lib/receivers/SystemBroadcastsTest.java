/*
 * Sends boot, locked boot, time-zone, enable-alarm and alarm-icon broadcasts to the app under
 * Robolectric and checks what follows: the next alarm scheduled with AlarmManager, the activity or
 * service started and the broadcasts sent back. Each test starts from a database fetched in the
 * @Before step and from one enabled alarm made by enabledAlarm where needed. posted reads the
 * scheduled PendingIntent's saved intent without removing it.
 */
package com.soldezo.alarmclock.lib.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.AlarmOnScreen;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.services.AlarmEnableService;
import com.velvatro.util.PreferencesHelper;

import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The boot, time-zone, enable-alarm and alarm-icon broadcasts, sent as the system or another app sends them. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferencesHelper.getPreferences(app);
    private AlarmDatabase db;

    @Before
    public void newProcess() {
        Ui.newProcess();
        // Fetched after the newProcess call, anew before each test.
        db = AlarmDatabase.getInstance(app);
    }

    private long enabledAlarm() {
        // Created at 07:30 with a seven-character days string, then switched on, since the
        // receivers under test schedule only enabled alarms.
        long id = AlarmDefaults.createAlarmWithDays(app, db, "07:30", "Work", "1111111");
        db.setAlarmEnabled(id, true);
        return id;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        Ui.idle();
    }

    /** The broadcast the context's AlarmManager will send for the next alarm, or null. */
    private static Intent posted(Context context) {
        ScheduledAlarm next = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // peekNextScheduledAlarm leaves the alarm queued, so several reads within one test see the
        // same entry.
        return next == null ? null : shadowOf(next.operation).getSavedIntent();
    }

    @Test
    public void bootPostsTheNextAlarm() {
        long id = enabledAlarm();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent fire = posted(app);
        assertEquals(AlarmShouldStartReceiver.class.getName(), fire.getComponent().getClassName());
        assertEquals(id, fire.getLongExtra("_id", -1));
        // The scheduled intent must carry the same start time the database holds in timeM.
        assertEquals(db.getAlarmLongField(id, "timeM"), fire.getLongExtra("wanted_start", 0));
    }

    @Test
    public void bootRestartsTheAlarmThatWasRingingOnce() {
        long id = enabledAlarm();
        // With this alarm's id stored under alarmOnID, the locked boot is expected to reopen the
        // alarm screen for it.
        prefs.edit().putInt("version", 89).putLong("alarmOnID", id).commit();
        broadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(StringResources.app_alarm_receiver_action), screen.getAction());
        assertEquals(id, screen.getLongExtra("_id", -1));
        assertEquals(AlarmOnScreen.startedByBoot, screen.getStringExtra("STARTED_BY"));
        // the unlocked boot that follows a locked one checks nothing again
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Null means the second boot started no further activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void timeZoneChangeReschedulesOnlyWhenTheOffsetChanged() {
        enabledAlarm();
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            // The stored id Etc/GMT-5 means UTC+5 under the tz sign convention, the same offset as
            // the new default, so nothing is rescheduled.
            prefs.edit().putString("TIMEZONE", "Etc/GMT-5").commit();
            broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            assertNull(posted(app));
            // GMT+01:00 differs from the stored UTC+5, so this change posts the alarm again and
            // stores the new zone id.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
            broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            assertEquals(AlarmShouldStartReceiver.class.getName(), posted(app).getComponent().getClassName());
            assertEquals("GMT+01:00", prefs.getString("TIMEZONE", null));
        } finally {
            // The default zone is JVM-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void enableBroadcastTurnsTheAlarmOnOnceAtTheGivenTime() {
        long id = enabledAlarm();
        db.setAlarmEnabled(id, false);
        broadcast(new Intent("com.soldezo.alarmclock.action.enable_alarm")
                .putExtra("com.soldezo.alarmclock.alarm_id", id)
                .putExtra("com.soldezo.alarmclock.alarm_time_hour", 6)
                .putExtra("com.soldezo.alarmclock.alarm_time_minute", 5));
        // The receiver only starts the service, so the test builds it from the recorded intent and
        // runs its start command with flags 0 and start id 1.
        AlarmEnableService service = Robolectric.buildService(AlarmEnableService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertEquals("1", db.getAlarmField(id, "enabled"));
        assertEquals("06:05", db.getAlarmField(id, "time"));
        // An all-zero days string goes with the test's "once": the alarm is set for the given time
        // with no repeat days.
        assertEquals("0000000", db.getAlarmField(id, "days"));
        assertEquals(id, posted(service).getLongExtra("_id", -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void alarmIconIsShownAgainWhenAnotherAppHidesIt() {
        Intent hidden = new Intent("android.intent.action.ALARM_CHANGED").putExtra("alarmSet", false);
        broadcast(hidden);
        // Without the showIcon preference, the only recorded broadcast is the test's own.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        prefs.edit().putBoolean("showIcon", true).commit();
        broadcast(hidden);
        // one answer, which the receiver itself then ignores
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Two broadcasts sent by the test plus the receiver's single answer, which is the last one
        // at index 2.
        assertEquals(3, sent.size());
        assertTrue(sent.get(2).getBooleanExtra("myAlarmIconBroadcast", false));
        assertTrue(sent.get(2).getBooleanExtra("alarmSet", false));
    }
}
