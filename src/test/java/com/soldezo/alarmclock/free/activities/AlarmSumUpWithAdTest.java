/*
 * Checks the free flavour's sum-up screen, which follows a closed or snoozed alarm. AlarmRig
 * drives each test: it starts the app, binds the alarm services, schedules an alarm, fires it
 * through the shadowed AlarmManager and builds whichever screen was started next. The first test
 * advances the main looper in two steps to show that the sum-up waits between 9 and 11 seconds
 * before finishing and handing over to ExiterAlarmOn. The second builds the preparing screen
 * directly, lets its countdown run, reads the AlarmManager entry it leaves behind and fires that
 * entry to open the sum-up.
 */
package com.soldezo.alarmclock.free.activities;

import static com.soldezo.alarmclock.lib.activities.AlarmRig.root;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.activities.AlarmRig;
import com.soldezo.alarmclock.lib.activities.ExiterAlarmOn;
import com.soldezo.alarmclock.lib.services.AlarmReceiverService;
import com.soldezo.alarmclock.lib.services.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The free flavour's screens after an alarm, with the ads stand-in that never loads an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSumUpWithAdTest {

    /**
     * The Robolectric application, used as the context for the intent that opens the preparing
     * screen.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sumUpWithoutAnAdClosesItselfAfterTenSeconds() throws Exception {
        Activity main = AlarmRig.launch();
        // Both services are created and bound before the alarm fires, so the app's bindService
        // calls during the firing receive a real binder.
        AlarmRig.bindable(AlarmService.class);
        AlarmRig.bindable(AlarmReceiverService.class);
        AlarmRig.alarmIn(main, 2, "Morning");
        AlarmRig.fire(main);
        // The alarm has no task by default, so Close is on screen right away; tapping it starts
        // the sum-up, which next() then builds.
        Ui.tap(root(AlarmRig.next()), "Close");
        Activity sumUp = AlarmRig.next();
        assertTrue(sumUp instanceof AlarmSumUpScreenWithAd);
        // The looper is advanced 9 s here and 2 s below, 11 s in all. The sum-up is still open at
        // 9 s and closing at 11 s, so its timeout falls inside that window.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue("closed too early", !sumUp.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(sumUp.isFinishing());
        // The exiter is what the sum-up starts when it times out.
        assertTrue(AlarmRig.next() instanceof ExiterAlarmOn);
    }

    @Test
    public void preparingScreenCountsDownThenAlarmManagerOpensTheSumUp() throws Exception {
        // With "snoozed" set to true, the screen reads "Alarm snoozed"; "desc" must come back on
        // the sum-up.
        Intent preparing = new Intent(app, AlarmSumUpPreparingScreen.class).putExtra("desc", "Morning")
                .putExtra("snoozed", true);
        Activity screen = Robolectric.buildActivity(AlarmSumUpPreparingScreen.class, preparing).setup().visible().get();
        assertTrue(Ui.texts(root(screen)).toString(), Ui.texts(root(screen)).contains("Alarm snoozed"));
        // Six seconds lets the countdown finish. The screen then posts the sum-up on AlarmManager
        // instead of starting it itself.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(Ui.texts(root(screen)).toString(), screen.isFinishing());
        // Integer division of the millisecond gap. An entry about 4 s ahead passes, and 3 to 5
        // leaves room for the time the test itself takes.
        long inSeconds = (AlarmRig.scheduled(screen).getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        assertTrue("sum-up in " + inSeconds + " s", inSeconds >= 3 && inSeconds <= 5);

        // Fires the entry the preparing screen left on AlarmManager. The sum-up it opens must
        // carry both the snooze state and the description.
        AlarmRig.fire(screen);
        Activity sumUp = AlarmRig.next();
        assertTrue(sumUp instanceof AlarmSumUpScreenWithAd);
        assertTrue(Ui.texts(root(sumUp)).toString(), Ui.texts(root(sumUp)).containsAll(java.util.Arrays.asList("Alarm snoozed", "Morning")));
    }
}
