package com.soldezo.alarmclock;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as its host (see {@link Ui#launch}), and prints what
 * each start-up dialog asks and what the main screen shows.
 * Run it alone: mvn -B -ntp -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startsToTheMainScreenWithItsAlarmList() {
        Activity activity = Ui.launch(System.out);
        View screen = activity.findViewById(android.R.id.content);
        System.out.println("SCREEN " + activity.getTitle() + " " + Ui.texts(screen));
        ListView alarms = Ui.any(screen, ListView.class);
        assertNotNull("no alarm list on the main screen", alarms);
        assertNotNull("the alarm list has no adapter", alarms.getAdapter());
    }
}
