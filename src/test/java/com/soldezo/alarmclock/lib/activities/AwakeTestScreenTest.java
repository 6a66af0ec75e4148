/*
 * Runs the awake test that follows a closed alarm. The setup creates an alarm for the current
 * minute on every day, with the awake test on and its length set to 10. It binds the alarm,
 * receiver and music services, then starts the alarm directly with StartAlarmNowReceiver instead
 * of waiting for AlarmManager. Closing the alarm must post the awake test about five minutes
 * ahead. Firing that entry opens AwakeTestScreen showing the alarm's description. The tests then
 * either slide the handle, which leads to ExiterAwakeTest, or let the 10 seconds run out, which
 * reopens the alarm screen flagged as an awake-test repeat.
 */
package com.soldezo.alarmclock.lib.activities;

import static com.soldezo.alarmclock.lib.activities.AlarmRig.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.receivers.StartAlarmNowReceiver;
import com.soldezo.alarmclock.lib.services.AlarmReceiverService;
import com.soldezo.alarmclock.lib.services.AlarmService;
import com.soldezo.alarmclock.lib.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** An alarm with the awake test schedules it on close; the test passes by a slide, or rings the alarm again. */
@RunWith(RobolectricTestRunner.class)
public class AwakeTestScreenTest {

    /**
     * The alarm's id, checked against the "_id" of the screen that reopens.
     */
    long id;
    Activity awake;

    @Before
    public void alarmClosedAndAwakeTestDue() throws Exception {
        Activity main = AlarmRig.launch();
        AlarmDatabase db = AlarmDatabase.getInstance(main);
        Calendar now = Calendar.getInstance();
        String time = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        id = AlarmDefaults.createAlarmWithDays(main, db, time, "Rise", "1111111");
        db.updateAlarmField(id, "awake", "1");
        db.updateAlarmField(id, "awLeng", "10");
        AlarmRig.bindable(AlarmService.class);
        AlarmRig.bindable(AlarmReceiverService.class);
        AlarmRig.bindable(MusicService.class);
        // Starts the alarm at once, so the test needs no AlarmManager entry for the alarm itself.
        StartAlarmNowReceiver.launchAlarmNow(main, id, new Bundle());
        Activity alarm = AlarmRig.next();
        Ui.tap(root(alarm), "Close");
        // Adding 30 s rounds to the nearest minute. For example, 299,400 ms left gives (299,400 +
        // 30,000) / 60,000 = 5.
        long inMinutes = (AlarmRig.scheduled(alarm).getTriggerAtMs() - System.currentTimeMillis() + 30000) / 60000;
        assertEquals("awake test delay", 5, inMinutes);
        AlarmRig.fire(alarm);
        awake = AlarmRig.next(AwakeTestScreen.class);
        assertTrue(Ui.texts(root(awake)).toString(), Ui.texts(root(awake)).toString().contains("Rise"));
    }

    @Test
    public void slidingInTimePassesTheTest() throws Exception {
        AlarmRig.slideDown(awake);
        assertTrue(awake.isFinishing());
        assertTrue(AlarmRig.next() instanceof ExiterAwakeTest);
    }

    @Test
    public void missingTheTestRingsTheAlarmAgain() throws Exception {
        // awLeng is 10, so 10 s without a slide ends the test and rings the alarm again.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(awake.isFinishing());
        Activity again = AlarmRig.next(AlarmOnScreen.class);
        assertEquals(id, again.getIntent().getLongExtra("_id", -1));
        // The reopened alarm carries AWAKE_TEST and stays open, waiting to be handled again.
        assertTrue(again.getIntent().getBooleanExtra("AWAKE_TEST", false));
        assertFalse(again.isFinishing());
    }
}
