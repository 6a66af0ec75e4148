/*
 * Drives one snooze from ringing to ringing again under Robolectric: an alarm due in two minutes
 * gets a snooze value naming a sound, the three services are made bindable, the alarm fires and
 * "Snooze 5" is tapped on its screen. The music screen must then open with MusicService playing
 * that sound. A second fire must finish the music screen, stop the service and open AlarmOnScreen
 * for the same alarm id.
 */
package com.soldezo.alarmclock.lib.activities;

import static com.soldezo.alarmclock.lib.activities.AlarmRig.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.services.AlarmReceiverService;
import com.soldezo.alarmclock.lib.services.AlarmService;
import com.soldezo.alarmclock.lib.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A snooze with snooze music opens the music screen, which plays until the snoozed alarm rings again. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerScreenTest {

    @Test
    public void snoozeMusicPlaysUntilTheAlarmRingsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AlarmRig.launch();
        long id = AlarmRig.alarmIn(main, 2, "Doze");
        // The snooze column is written straight to the database, so the alarm carries a snooze
        // sound without going through the editor.
        AlarmDatabase.getInstance(main).updateAlarmField(id, "snooze", "5|1|0|5|Noise 2");
        AlarmRig.bindable(AlarmService.class);
        AlarmRig.bindable(AlarmReceiverService.class);
        // The music controller is kept so the player's title can be read once the snooze starts.
        ServiceController<MusicService> music = AlarmRig.bindable(MusicService.class);
        AlarmRig.fire(main);
        Activity alarm = AlarmRig.next();
        Ui.tap(root(alarm), "Snooze 5");

        Activity player = AlarmRig.next(MusicPlayerScreen.class);
        assertTrue(Ui.texts(root(player)).toString(), Ui.texts(root(player)).containsAll(java.util.Arrays.asList("Snoozed until", "Playing")));
        assertEquals("the snooze music's own sound", "Noise 2", music.get().getPlayer().getTitle());

        // A second fire stands for the snoozed alarm coming due.
        AlarmRig.fire(alarm);
        assertTrue("music screen left open", player.isFinishing());
        assertTrue(AlarmRig.stopped(MusicService.class));
        assertEquals(id, AlarmRig.next(AlarmOnScreen.class).getIntent().getLongExtra("_id", -1));
    }
}
