/*
 * Checks the notifications the app posts through Robolectric's shadow NotificationManager. The
 * next-alarm notification uses id 1 and is posted by AlarmScheduler whenever it schedules an
 * alarm. The error notification uses id 100 and is posted by LogSenderActivity.showError.
 * scheduleAlarmInTwoHours creates a one-time alarm two hours ahead, enables it, schedules it and
 * returns its stored trigger time. That is the time the second test measures the follow-up check
 * against. The preferences are written before scheduling, because the scheduler reads the time
 * limit and show-off options when it posts.
 */
package com.soldezo.alarmclock.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.LogSenderActivity.ErrorIDs;
import com.velvatro.util.PreferencesHelper;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** The next-alarm notification the scheduler keeps up, and the error notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences the scheduler reads; the time-limit test writes into them before scheduling.
     */
    private final SharedPreferences prefs = PreferencesHelper.getPreferences(app);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Schedules a one-shot alarm two hours from now through the app's scheduler. */
    private long scheduleAlarmInTwoHours() {
        Ui.newProcess();
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // Formats the time as HH:mm. Calendar.add rolls past midnight, so 23:30 becomes "01:30";
        // no date is stored because the days string "0000000" makes this a one-time alarm.
        String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        long id = AlarmDefaults.createAlarmWithDays(app, db, time, "Gym", "0000000");
        db.setAlarmEnabled(id, true);
        // The alarm must be enabled before this call; updateAlarmTime computes "timeM" and posts
        // the notification and AlarmManager entries.
        AlarmScheduler.updateAlarmTime(app, db, id);
        // "timeM" holds the trigger time in epoch milliseconds, which the time-limit test
        // subtracts from directly.
        return db.getAlarmLongField(id, "timeM");
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into "null", so a failed check shows that value
        // rather than throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void nextAlarmNotificationOpensTheApp() {
        scheduleAlarmInTwoHours();
        Notification n = notifications.getNotification(1);
        assertEquals("Next alarm", text(n, Notification.EXTRA_TITLE));
        assertTrue(text(n, Notification.EXTRA_TEXT), text(n, Notification.EXTRA_TEXT).endsWith(" : Gym"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's PendingIntent opens the same component as the launcher intent.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                open.getComponent());
    }

    @Test
    public void alarmBeyondTheTimeLimitShowsNoneAndPostsACheckForLater() {
        // The limit is one hour and "show off" is on, so an alarm two hours away yields a "No
        // alarm" notification instead of none at all.
        prefs.edit().putInt(app.getString(StringResources.notif_timelimit_key), 1)
                .putBoolean(app.getString(StringResources.notif_show_off_key), true).commit();
        long alarmAt = scheduleAlarmInTwoHours();
        assertEquals("No alarm in the next 1 h", text(notifications.getNotification(1), Notification.EXTRA_TITLE));
        ScheduledAlarm check = null;
        // Scans every AlarmManager entry for the universal-check broadcast; the last match wins.
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("com.soldezo.alarmclock.action.universal_check".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                check = a;
            }
        }
        // The check is due when the alarm enters the one-hour window. For an alarm at T, that is T
        // − 3,600,000 ms.
        assertEquals(alarmAt - 3600 * 1000L, check.getTriggerAtMs());
    }

    @Test
    public void errorNotificationOpensItsScreenWhichCanHideThatError() throws Exception {
        LogSenderActivity.showError(app, ErrorIDs.MUSIC_FILE_CORRUPTED);
        Notification n = notifications.getNotification(100);
        assertEquals("Alarm problem", text(n, Notification.EXTRA_TITLE));
        // Sending the PendingIntent makes the shadow record the activity start, which is then
        // built from that exact intent.
        n.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        LogSenderActivity screen = Robolectric.buildActivity(LogSenderActivity.class, open).setup().get();
        List<String> shown = Ui.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("The music could not be played."));
        assertTrue(shown.toString(), shown.contains("Choose other music"));
        // leaving the screen with the default option ("only new errors") hides this error from now on
        screen.finish();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
        LogSenderActivity.showError(app, ErrorIDs.MUSIC_FILE_CORRUPTED);
        assertNull(notifications.getNotification(100));
        // Hiding applies to that one error id only; a different error still posts under id 100.
        LogSenderActivity.showError(app, ErrorIDs.DATABASE_LOADING);
        assertNotNull(notifications.getNotification(100));
    }
}
