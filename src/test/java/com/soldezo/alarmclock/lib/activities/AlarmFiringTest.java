/*
 * Runs whole alarms end to end with AlarmRig. An alarm is saved and scheduled, its AlarmManager
 * broadcast is fired, and the alarm screen that starts is built. The AlarmService start intent is
 * replayed into the sound controller created in start(), because Robolectric records startService
 * calls without running them. Then the screen is snoozed, closed, left alone or interrupted, and
 * the database, AlarmManager, vibrator and next screens are checked. start() must run first in
 * each test. It launches the app, gets the database and binds both services before anything fires.
 */
package com.soldezo.alarmclock.lib.activities;

import static com.soldezo.alarmclock.lib.activities.AlarmRig.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.free.activities.AlarmOnScreenWithAd;
import com.soldezo.alarmclock.free.activities.AlarmSumUpScreenWithAd;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.services.AlarmReceiverService;
import com.soldezo.alarmclock.lib.services.AlarmService;
import com.velvatro.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.util.concurrent.TimeUnit;

/** An alarm saved and scheduled fires through the receivers, rings on the alarm screen and ends in a snooze or a close. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFiringTest {

    Application app = RuntimeEnvironment.getApplication();
    Activity main;
    AlarmDatabase db;
    /**
     * Kept so tests can replay AlarmService's start intent and later destroy the service, which
     * runs its cleanup.
     */
    ServiceController<AlarmService> sound;

    @Before
    public void start() {
        main = AlarmRig.launch();
        db = AlarmDatabase.getInstance(main);
        sound = AlarmRig.bindable(AlarmService.class);
        AlarmRig.bindable(AlarmReceiverService.class);
    }

    @Test
    public void alarmRingsUntilItsTaskIsDoneAndClosesToTheSumUp() throws Exception {
        // A second alarm later on, so that once the first is closed the next-alarm notification
        // must name "Gym".
        AlarmRig.alarmIn(main, 30, "Gym");
        long id = AlarmRig.alarmIn(main, 2, "Wake up");
        // With this methods value, Close stays hidden until solveMemory has played the task (see
        // the asserts at 292 and 296).
        db.updateAlarmField(id, "methods", "01000000");
        db.updateAlarmField(id, "vibrate", "1");
        AlarmRig.fire(main);
        Activity alarm = AlarmRig.next();
        assertTrue(alarm instanceof AlarmOnScreenWithAd);
        assertTrue(Ui.texts(root(alarm)).contains("Wake up"));
        // started() returns the last AlarmService intent that has extras. It is fed to the
        // controller as start id 1, so the service actually picks and plays the sound.
        sound.withIntent(AlarmRig.started(AlarmService.class)).startCommand(0, 1);
        assertEquals("the alarm's own sound", "Noise 1", sound.get().getPlayer().getTitle());
        Vibrator vibrator = (Vibrator) app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNull("closed before the task", Ui.find(root(alarm), "Close"));

        AlarmRig.solveMemory(alarm);
        // Recreating the screen goes through saved state; Close being present afterwards shows the
        // solved task survived.
        alarm = AlarmRig.turn(alarm);
        assertNotNull("the solved task came back after turning", Ui.find(root(alarm), "Close"));
        Ui.tap(root(alarm), "Close");
        assertTrue(AlarmRig.stopped(AlarmService.class));
        // stopService is only recorded, so the controller must destroy the service for its
        // onDestroy to stop the vibration.
        sound.destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
        // A one-time alarm is switched off once it is closed.
        assertEquals("one-time alarm still on", "0", db.getAlarmField(id, "enabled"));
        Notification next = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertNotNull("no next-alarm notification", next);
        assertTrue(next.extras.getString(Notification.EXTRA_TEXT).endsWith(" : Gym"));

        Activity sumUp = AlarmRig.next();
        assertTrue(sumUp instanceof AlarmSumUpScreenWithAd);
        assertTrue(Ui.texts(root(sumUp)).toString(), Ui.texts(root(sumUp)).contains("Alarm dismissed"));
        // The exit button on the sum-up leads to the exiter.
        sumUp.findViewById(ViewIds.exit).performClick();
        assertTrue(AlarmRig.next() instanceof ExiterAlarmOn);
    }

    @Test
    public void heldBackVibrationStartsAfterTheRiseAndWaitsOutATaskPauseAndACall() throws Exception {
        // Turns on the smooth volume rise, smooth tasks and call blocking. The vibration is then
        // held back during the rise and paused by a task pause or a ringing call.
        PreferencesHelper.getPreferences(app).edit().putBoolean("smooth_volume_enabled_key", true)
                .putBoolean("smooth_tasks_enabled_key", true).putBoolean("phone_block_during_alarm_key", true).commit();
        long id = AlarmRig.alarmIn(main, 2, "Soft");
        db.updateAlarmField(id, "methods", "01000000");
        db.updateAlarmField(id, "vibrate", "1");
        db.updateAlarmField(id, "dim", "1");
        AlarmRig.fire(main);
        AlarmOnScreen alarm = (AlarmOnScreen) AlarmRig.next();
        sound.withIntent(AlarmRig.started(AlarmService.class)).startCommand(0, 1);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Vibrator.class));
        assertFalse("vibrates during the rise", vibrator.isVibrating());
        // the pattern is 0.8 s on and 0.5 s off: each look falls in an "on" part if it runs
        ShadowLooper.idleMainLooper(60100, TimeUnit.MILLISECONDS);
        assertTrue(vibrator.isVibrating());

        // onResult(1) starts the task's pause, which stops the vibration at once.
        alarm.onResult(1);
        assertFalse("vibrates during the task's pause", vibrator.isVibrating());
        // A ringing call arrives while the pause is running. After 11.5 s more the vibration is
        // still off, so the call keeps it held after the pause.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper(11500, TimeUnit.MILLISECONDS);
        assertFalse("vibrates during a call", vibrator.isVibrating());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Once the call goes idle, running the pending work resumes the vibration.
        Ui.idle();
        assertTrue("still after the call", vibrator.isVibrating());
    }

    @Test
    public void snoozedAlarmRingsAgainAfterTheSnoozeTime() throws Exception {
        long id = AlarmRig.alarmIn(main, 2, "Nap");
        AlarmRig.fire(main);
        Activity alarm = AlarmRig.next();
        // The default snooze is 5 minutes. The result is in whole minutes, and 4 to 6 covers the
        // time elapsed and the truncation.
        Ui.tap(root(alarm), "Snooze 5");
        long inMinutes = (AlarmRig.scheduled(alarm).getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue("snoozed for " + inMinutes, inMinutes >= 4 && inMinutes <= 6);
        // Unlike a close, a snooze keeps the one-time alarm enabled.
        assertEquals("1", db.getAlarmField(id, "enabled"));
        assertTrue(Ui.texts(root(AlarmRig.next())).contains("Alarm snoozed"));

        // The snooze entry on AlarmManager reopens the same alarm, identified by the "_id" extra.
        AlarmRig.fire(alarm);
        Activity again = AlarmRig.next();
        assertEquals(id, again.getIntent().getLongExtra("_id", -1));
        assertTrue(Ui.texts(root(again)).contains("Nap"));
    }

    @Test
    public void snoozeWithARangeAsksForTheLength() throws Exception {
        long id = AlarmRig.alarmIn(main, 2, "Range");
        // Snooze 10 with 15 as its upper bound; the button then shows the range 5-15 and opens a
        // dialog with a seek bar.
        db.updateAlarmField(id, "sleeper", "10");
        db.updateAlarmField(id, "sleeper2", "15");
        AlarmRig.fire(main);
        Activity alarm = AlarmRig.next();
        Ui.tap(root(alarm), "Snooze 10 (5-15)");
        View dialog = Ui.root(Ui.dialog());
        assertTrue(Ui.texts(dialog).toString(), Ui.texts(dialog).contains("10 min"));
        // Progress 10 must give about 15 minutes, the top of the range on the button, which the 14
        // to 16 check allows for.
        Ui.first(dialog, SeekBar.class).setProgress(10);
        Ui.tap(dialog, "OK");
        long inMinutes = (AlarmRig.scheduled(alarm).getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue("snoozed for " + inMinutes, inMinutes >= 14 && inMinutes <= 16);
    }

    @Test
    public void freeSnoozesRunOutAndComeBackAfterAClose() throws Exception {
        long id = AlarmRig.alarmIn(main, 2, "Free");
        db.updateAlarmField(id, "methods", "01000000");
        // Two free snoozes are allowed. The badge shows how many are left, and clicking its parent
        // snoozes without doing the task.
        db.updateAlarmField(id, "fsnooze_s", "2");
        AlarmRig.fire(main);
        Activity alarm = AlarmRig.next();
        // Each pass snoozes with a free snooze ("2", then "1"), fires the snooze and takes the
        // reopened alarm screen.
        for (String left : new String[] {"2", "1"}) {
            ((View) Ui.find(root(alarm), left).getParent()).performClick();
            assertTrue(alarm.isFinishing());
            AlarmRig.fire(alarm);
            alarm = AlarmRig.next(AlarmOnScreen.class);
        }
        // "fsnooze_u" counts the used free snoozes; at 2 of 2 the badge has no children left.
        assertEquals("2", db.getAlarmField(id, "fsnooze_u"));
        assertEquals("badge with no free snooze left", 0,
                ((android.view.ViewGroup) alarm.findViewById(ViewIds.freeSnoozes)).getChildCount());
        // With none left, the task must be solved before Snooze 5. That snooze resets the used
        // count to "0".
        AlarmRig.solveMemory(alarm);
        Ui.tap(root(alarm), "Snooze 5");
        assertEquals("0", db.getAlarmField(id, "fsnooze_u"));
    }

    @Test
    public void untouchedAlarmSnoozesItselfThenQuitsAtTheLimit() throws Exception {
        // The inactivity delay is 1 and the limit 2. 61 s of idle looper time is enough for the
        // untouched screen to snooze itself, and the second time it hits the limit.
        PreferencesHelper.getPreferences(app).edit().putInt("inactivity_delay_key", 1).putInt("inactivity_max_key", 2).commit();
        long id = AlarmRig.alarmIn(main, 2, "Idle");
        AlarmRig.fire(main);
        Activity alarm = AlarmRig.next();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(alarm.isFinishing());
        assertTrue(Ui.texts(root(AlarmRig.next(AlarmSumUpScreen.class))).contains("Alarm snoozed"));

        AlarmRig.fire(alarm);
        alarm = AlarmRig.next();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // At the limit the alarm is dismissed rather than snoozed, and the one-time alarm is
        // switched off.
        assertTrue(Ui.texts(root(AlarmRig.next(AlarmSumUpScreen.class))).contains("Alarm dismissed"));
        assertEquals("0", db.getAlarmField(id, "enabled"));
    }

    @Test
    public void broadcastFarFromTheAlarmTimeDoesNotRing() throws Exception {
        // The alarm is 20 minutes away, so firing now is early. No screen may start, and an
        // AlarmManager entry must still be posted.
        AlarmRig.alarmIn(main, 20, "Later");
        AlarmRig.fire(main);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull("not rescheduled", AlarmRig.scheduled(main));
    }

    @Test
    public void withoutTheSumUpTheAlarmEndsInTheExiter() throws Exception {
        // With the sum-up turned off, Close leads straight to the exiter.
        PreferencesHelper.getPreferences(app).edit().putBoolean("alarmsumup_key", false).commit();
        AlarmRig.alarmIn(main, 2, "Plain");
        AlarmRig.fire(main);
        Ui.tap(root(AlarmRig.next()), "Close");
        assertTrue(AlarmRig.next() instanceof ExiterAlarmOn);
    }
}
