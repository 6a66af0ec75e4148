/*
 * Tests the quit block under Robolectric in two ways: the standalone trial activity, and the block
 * on a ringing alarm. In both tests AlarmService and AlarmReceiverService are made bindable
 * through AlarmRig before anything starts them. AlarmService's start command is then run by hand
 * with the intent AlarmRig recorded, so the sound is running when the window loses focus. Losing
 * focus triggers the block, and Ui.idle lets the posted reaction run before the asserts.
 */
package com.soldezo.alarmclock.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.receivers.KogDeviceAdminReceiver;
import com.soldezo.alarmclock.lib.services.AlarmReceiverService;
import com.soldezo.alarmclock.lib.services.AlarmService;
import com.velvatro.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The quit-block trial rings; leaving it locks the screen (device admin) and brings the trial back. */
@RunWith(RobolectricTestRunner.class)
public class QuitBlockTestActivityTest {

    @Test
    public void leavingTheTrialLocksTheScreenAndReturnsToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The trial locks the screen through device admin, so the app's admin receiver is made an
        // active admin before the trial is built.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, KogDeviceAdminReceiver.class));
        ServiceController<AlarmService> sound = AlarmRig.bindable(AlarmService.class);
        AlarmRig.bindable(AlarmReceiverService.class);
        ActivityController<QuitBlockTestActivity> trial = Robolectric.buildActivity(QuitBlockTestActivity.class,
                new Intent(app, QuitBlockTestActivity.class)).setup().visible().windowFocusChanged(true);
        // Robolectric only records a started service, so the recorded start intent is replayed
        // into the controller to run AlarmService's start command.
        sound.withIntent(AlarmRig.started(AlarmService.class)).startCommand(0, 1);

        trial.windowFocusChanged(false);
        Ui.idle();
        // The keyguard reports locked only if focus loss reached the device-admin lock.
        assertTrue("screen not locked",
                ((KeyguardManager) sound.get().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertTrue(AlarmRig.next() instanceof QuitBlockTestActivity);

        Activity first = trial.get();
        Ui.tap(first.getWindow().getDecorView(), "Exit");
        assertTrue(first.isFinishing());
        // Leaving by Exit stores quitblock_test_key as true and stops the sound, which is why
        // AlarmService must be stopped here.
        assertTrue(PreferencesHelper.getPreferences(app).getBoolean("quitblock_test_key", false));
        assertTrue(AlarmRig.stopped(AlarmService.class));
    }

    @Test
    public void withQuitBlockOnLeavingARingingAlarmBringsItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AlarmRig.launch();
        // The block is switched on in preferences before the alarm rings.
        PreferencesHelper.getPreferences(app).edit().putBoolean("quitblock_key", true).commit();
        ServiceController<AlarmService> sound = AlarmRig.bindable(AlarmService.class);
        AlarmRig.bindable(AlarmReceiverService.class);
        long id = AlarmRig.alarmIn(main, 2, "Stay");
        AlarmRig.fire(main);
        Activity alarm = AlarmRig.next();
        sound.withIntent(AlarmRig.started(AlarmService.class)).startCommand(0, 1);

        // Focus loss is delivered straight to the ringing screen; the next started activity must
        // be a new AlarmOnScreen for the same alarm id.
        alarm.onWindowFocusChanged(false);
        Ui.idle();
        Activity back = AlarmRig.next();
        assertTrue(back instanceof AlarmOnScreen);
        assertEquals(id, back.getIntent().getLongExtra("_id", -1));
    }
}
