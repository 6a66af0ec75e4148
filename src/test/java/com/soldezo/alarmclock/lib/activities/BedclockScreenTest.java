/*
 * Checks the bedside clock. A tap on the main screen's DigitalClock starts BedclockScreen, which
 * AlarmRig builds. The same clock view is then tapped twice. The first tap lowers the window
 * brightness to 0.1 and leaves the screen open. The second tap finishes it.
 */
package com.soldezo.alarmclock.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.soldezo.alarmclock.Ui;
import com.velvatro.views.DigitalClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's clock opens the bedside clock; a tap dims it, the next closes it. */
@RunWith(RobolectricTestRunner.class)
public class BedclockScreenTest {

    @Test
    public void clockTapOpensTheBedsideClockWhichDimsThenCloses() throws Exception {
        Activity main = AlarmRig.launch();
        Ui.first(main.getWindow().getDecorView(), DigitalClock.class).performClick();
        Activity bed = AlarmRig.next();
        assertTrue(bed instanceof BedclockScreen);
        // The first child of the content frame is the view that takes the taps.
        View clock = ((ViewGroup) bed.findViewById(android.R.id.content)).getChildAt(0);
        clock.performClick();
        // screenBrightness is a window attribute from 0 to 1, so 0.1 means the screen was dimmed.
        assertEquals(0.1f, bed.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(bed.isFinishing());
        clock.performClick();
        assertTrue(bed.isFinishing());
    }
}
