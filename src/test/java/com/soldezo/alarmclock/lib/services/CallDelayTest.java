/*
 * Robolectric tests that put the shadow TelephonyManager into an off-hook call, fire alarm and
 * awake-test broadcasts at their receivers, and then hand every service start those receivers
 * queued to one PhoneStateChangeListenerService controller. Each test ends the call and checks
 * when an alarm screen activity starts, and for which alarm. Without READ_PHONE_STATE the only
 * trigger is main-looper time. Nothing may start within 9 s of the call going idle, and exactly
 * one screen, for the last alarm, must start by 39 s. With the permission, the phone-state
 * broadcast starts the screen without further waiting.
 */
package com.soldezo.alarmclock.lib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.receivers.AlarmShouldStartReceiver;
import com.soldezo.alarmclock.lib.receivers.AwakeTestReceiver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Alarms and awake tests that come during a call wait in PhoneStateChangeListenerService until it ends. */
@RunWith(RobolectricTestRunner.class)
public class CallDelayTest {

    /**
     * The Robolectric application that every helper and test uses to send broadcasts and to read
     * started services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's own TelephonyManager, so a test sets the call state directly before
     * and after the broadcasts.
     */
    private final ShadowTelephonyManager phone =
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    /** The broadcast the app's scheduler posts for an alarm, sent now. */
    private void alarmFires(long id) {
        // The intent carries the alarm id and the current wall-clock time as its wanted start.
        app.sendBroadcast(new Intent(app, AlarmShouldStartReceiver.class)
                .putExtra("_id", id).putExtra("wanted_start", System.currentTimeMillis()));
        // sendBroadcast only queues delivery on the main looper, so idling runs the receiver
        // before the next alarm or the service is built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one service, given each start the receivers asked for, as Android does. */
    private ServiceController<PhoneStateChangeListenerService> delayService() {
        ServiceController<PhoneStateChangeListenerService> service =
                Robolectric.buildService(PhoneStateChangeListenerService.class).create();
        // This drains the shadow's queue of started services; getNextStartedService returns null
        // once it is empty. Each queued intent goes to the same instance, so two alarms and an
        // awake test give three start commands to one service.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(start).startCommand(0, 1);
        }
        return service;
    }

    private void assertAlarmScreenStartsOnceFor(long id) {
        // The first activity started since the queue was last read; the assertion below then
        // requires the queue to be empty, which is what "once" means here.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(StringResources.app_alarm_receiver_action), screen.getAction());
        assertEquals(id, screen.getLongExtra("_id", -1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alarmsDuringACallStartOnceAfterTheWaitAndOutrankTheAwakeTest() {
        // The call is off-hook before any broadcast, so every receiver sees a call in progress.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        alarmFires(41);
        alarmFires(42);
        app.sendBroadcast(new Intent(app, AwakeTestReceiver.class).putExtra("_id", 7L));
        shadowOf(Looper.getMainLooper()).idle();
        // The service is built only after all three broadcasts have been idled, so it receives
        // every start they asked for.
        ServiceController<PhoneStateChangeListenerService> service = delayService();
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Nine seconds after the call went idle, nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(app).getNextStartedActivity());
        // By 39 s in total, only alarm 42 (the last one fired) starts: not alarm 41, and not the
        // awake test with id 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertAlarmScreenStartsOnceFor(42);
        service.destroy();
    }

    @Test
    public void withPhonePermissionTheAlarmStartsWhenTheCallEnds() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        alarmFires(42);
        ServiceController<PhoneStateChangeListenerService> service = delayService();
        // With the call still off-hook, 30 s of looper time alone starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(shadowOf(app).getNextStartedActivity());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With the permission granted, the end of the call reaches the service through this
        // broadcast with EXTRA_STATE_IDLE rather than through waiting.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertAlarmScreenStartsOnceFor(42);
        service.destroy();
    }
}
