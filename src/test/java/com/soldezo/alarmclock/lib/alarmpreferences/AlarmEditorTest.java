/*
 * Drives the alarm editor from the main screen under Robolectric, using the Ui helper to find
 * views by their text, tap them and reach the showing dialog. Each test opens a new alarm's editor
 * with newAlarmInEditor, changes rows, saves with Create or Accept, and reads the stored row back
 * with saved. The saved helper requires exactly one alarm with that description, so every test
 * uses its own description. Seek bars are moved by one key step at a time through step, and the
 * time through setTime's picker dialog.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.views.DigitalClockStatic;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm editor, opened from the main screen's Add dialog or a row of the list. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorTest {

    /** An alarm created and then edited in the editor is saved with the chosen time, days, sound and tasks. */
    @Test
    public void createdAndEditedAlarmIsSaved() {
        Activity main = Ui.launch(null);
        View screen = newAlarmInEditor(main, "Morning run");
        setTime(screen, 6, 45);
        Ui.tap(screen, "Mon");
        Ui.tap(screen, "Fri");
        pickNoise(screen, "Noise 2");
        // The Math label's parent row holds both the switch icon and the difficulty bar used
        // below.
        View math = (View) Ui.find(screen, "Math").getParent();
        Ui.first(math, LinearLayout.class).performClick(); // its icon switches the task on
        Ui.tapRow(screen, "Math");
        // One step right on the Math bar is what later shows as "Difficulty Hard" and is saved as
        // a methDiff starting with 2.
        step(Ui.first(math, SeekBar.class));
        Ui.tapRow(screen, "Vibrate");
        Ui.tapRow(screen, "Snooze");
        // One step on the snooze bar; the saved sleeper value of 8 is checked after Create.
        step(Ui.first((View) Ui.find(screen, "Snooze").getParent(), SeekBar.class));
        // the awake test's delay bar starts at the shown delay: one step on gives one minute more (decision 19)
        Ui.tapRow(screen, "Awake test");
        step(Ui.first((View) Ui.find(screen, "Awake test").getParent(), SeekBar.class));
        // the Advanced row opens in place (decision 19: its toggle() had hidden the row's expand)
        Ui.tapRow(screen, "Advanced settings");
        assertNotNull(Ui.find(screen, "Task order"));
        assertNotNull(Ui.find(screen, "Loud noise: Noise 2   Volume 7"));
        assertNotNull(Ui.find(screen, "Difficulty Hard"));
        assertNotNull(Ui.find(screen, "Delay 6 min  Length 60 s"));
        Ui.tap(screen, "Create");

        // A frame lays out the main list again, so the new row's time text can be found.
        Ui.frame(screen);
        assertNotNull(Ui.find(screen, "06:45"));
        Cursor c = saved(main, "Morning run");
        assertEquals("06:45", c.getString(c.getColumnIndex("time")));
        // days has one digit per weekday, starting with Monday: Mon and Fri give 1000100.
        assertEquals("1000100", c.getString(c.getColumnIndex("days")));
        assertEquals("5|1|0|7|Noise 2", c.getString(c.getColumnIndex("sound")));
        // Only the first task digit is set, matching Math, the one task switched on.
        assertEquals("10000000", c.getString(c.getColumnIndex("methods")));
        assertTrue(c.getString(c.getColumnIndex("methDiff")).startsWith("2|"));
        assertEquals(1, c.getInt(c.getColumnIndex("vibrate")));
        assertEquals(8, c.getInt(c.getColumnIndex("sleeper")));
        assertEquals(6, c.getInt(c.getColumnIndex("awDelay")));
        c.close();

        // edit: the row opens the editor with the saved values; a new time and day are saved over them
        Ui.tapRow(screen, "Morning run");
        assertNotNull(Ui.find(screen, "Accept"));
        assertNotNull(Ui.find(screen, "Difficulty Hard"));
        // Sun is added to Mon and Fri, so 1000100 becomes 1000101; the untouched sound stays as
        // first saved.
        setTime(screen, 7, 5);
        Ui.tap(screen, "Sun");
        Ui.tap(screen, "Accept");
        c = saved(main, "Morning run");
        assertEquals("07:05", c.getString(c.getColumnIndex("time")));
        assertEquals("1000101", c.getString(c.getColumnIndex("days")));
        assertEquals("5|1|0|7|Noise 2", c.getString(c.getColumnIndex("sound")));
        c.close();
    }

    /** The editor's options: tasks settings and back, skip, run now, copy from, delete. */
    @Test
    public void optionsOfTheEditor() {
        Activity main = Ui.launch(null);
        View screen = newAlarmInEditor(main, "Swim club");
        pickNoise(screen, "Noise 3");

        Ui.tap(screen, "Options");
        Ui.tap(screen, "Tasks");
        assertNotNull(Ui.find(screen, "Rewrite"));
        // Back from the tasks settings returns to the same editor, still showing the typed
        // description.
        main.onBackPressed();
        Ui.idle();
        assertNotNull(Ui.find(screen, "Swim club"));

        Ui.tap(screen, "Options");
        Ui.tap(screen, "Set break");
        // The break is picked in the calendar dialog by the day-of-month number three days ahead,
        // so the skips saved on Create lie in the future.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        Ui.tap(Ui.root(Ui.dialog()), "" + day.get(Calendar.DAY_OF_MONTH));

        Ui.tap(screen, "Options");
        Ui.tap(screen, "Run now");
        // Run now starts an activity with the receiver's action, TEST_RUN set and the still
        // unsaved description.
        Intent run = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(main.getString(StringResources.app_alarm_receiver_action), run.getAction());
        assertTrue(run.getBooleanExtra("TEST_RUN", false));
        assertEquals("Swim club", run.getStringExtra("desc"));

        Ui.tap(screen, "Create");
        Cursor c = saved(main, "Swim club");
        assertTrue(c.getLong(c.getColumnIndex("skips")) > System.currentTimeMillis());
        c.close();

        // a new alarm copies the first one's settings
        Ui.tap(screen, "Add");
        // Modify opens the editor of a second new alarm; the first one is already saved.
        Ui.tap(Ui.root(Ui.dialog()), "Modify");
        Ui.tap(screen, "Options");
        Ui.tap(screen, "Copy from");
        // The adapter's cursor is taken before the tap, so its state can be read after the copy
        // dialog closes.
        Cursor list = ((CursorAdapter) Ui.first(Ui.root(Ui.dialog()), ListView.class).getAdapter()).getCursor();
        Ui.tapRow(Ui.root(Ui.dialog()), "Swim club");
        assertTrue("the copy list's cursor stays open", list.isClosed());
        // The second editor now shows the sound copied from Swim club.
        assertNotNull(Ui.find(screen, "Loud noise: Noise 3   Volume 7"));
        main.onBackPressed();
        Ui.idle();
        Ui.tap(Ui.root(Ui.dialog()), "No");

        // delete the saved one from its editor
        Ui.frame(screen);
        Ui.tapRow(screen, "Swim club");
        Ui.tap(screen, "Options");
        Ui.tap(screen, "Delete");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        // After OK in the delete question, no row with that description is left in the database.
        c = AlarmDatabase.getInstance(main).queryAlarms(null, "desc = 'Swim club'");
        assertEquals(0, c.getCount());
        c.close();
    }

    /** The motivation and advanced rows are saved with the alarm. */
    @Test
    public void motivationAndAdvancedRowsAreSaved() {
        Activity main = Ui.launch(null);
        View screen = newAlarmInEditor(main, "Advanced run");

        Ui.tapRow(screen, "Motivation");
        Ui.tapRow(screen, "Text");
        Ui.any(Ui.root(Ui.dialog()), EditText.class).setText("Go go");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Ui.first((View) Ui.find(screen, "Motivation").getParent(), Spinner.class).setSelection(2, false); // "Bar"
        Ui.idle();

        Ui.tapRow(screen, "Advanced settings");
        Ui.tapRow(screen, "Smooth wake-up");
        // The checkbox state is read after the tap rather than assumed, because the tap toggles
        // whatever the default was; dim is compared with it.
        boolean smooth = ((CheckBox) Ui.find(screen, "Smooth wake-up")).isChecked();
        // The row shown as DISABLED opens a dialog with a seek bar and task rows; two steps and
        // Math checked are saved as r_wums 2 and r_lock 10000000.
        Ui.tapRow(screen, "DISABLED");
        View random = Ui.root(Ui.dialog());
        step(Ui.first(random, SeekBar.class));
        step(Ui.first(random, SeekBar.class));
        Ui.tapRow(random, "Math");
        Ui.tap(random, "OK");
        // The row titled by the full task list opens the order dialog; with Random order set, the
        // saved taskOrder ends in 1.
        Ui.tapRow(screen, "Math, Memory, Order, Repeat, Barcode, Shake, Rewrite, Pairs");
        Ui.tap(Ui.root(Ui.dialog()), "Random order");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Ui.tap(screen, "Create");

        Cursor c = saved(main, "Advanced run");
        // motiv joins the spinner position 2 and the typed text.
        assertEquals("2|Go go", c.getString(c.getColumnIndex("motiv")));
        assertEquals(smooth ? 1 : 0, c.getInt(c.getColumnIndex("dim")));
        assertEquals(2, c.getInt(c.getColumnIndex("r_wums")));
        assertEquals("10000000", c.getString(c.getColumnIndex("r_lock")));
        assertEquals("0|1|2|3|4|5|6|7|1", c.getString(c.getColumnIndex("taskOrder")));
        c.close();
    }

    /** Add, then Modify: the editor of a new alarm, with that description typed in. */
    private static View newAlarmInEditor(Activity main, String description) {
        // The editor opens inside this same content view, so the returned view serves for both the
        // main screen and the editor.
        View screen = main.findViewById(android.R.id.content);
        Ui.tap(screen, "Add");
        Ui.tap(Ui.root(Ui.dialog()), "Modify");
        Ui.tap(screen, "Alarm");
        Ui.any(Ui.root(Ui.dialog()), EditText.class).setText(description);
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        return screen;
    }

    /** The saved alarm of that description (the database outlives a test), its row read. */
    private static Cursor saved(Activity main, String description) {
        // The description is pasted into the where clause between single quotes, so it must not
        // contain one.
        Cursor c = AlarmDatabase.getInstance(main).queryAlarms(null, "desc = '" + description + "'");
        // More or fewer than one matching row fails here, before any column is read.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    private static void pickNoise(View screen, String noise) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.tapRow(screen, "Sound");
        Ui.tap(Ui.root(Ui.dialog()), "Noise 1");
        Ui.tapRow(Ui.root(Ui.dialog()), noise);
        // The two OK taps close the noise list dialog and then the sound dialog beneath it.
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
    }

    private static void setTime(View screen, int hour, int minute) {
        // Tapping the clock opens the time picker dialog; the hour is given in 24-hour form.
        Ui.first(screen, DigitalClockStatic.class).performClick();
        TimePicker picker = Ui.any(Ui.root(Ui.dialog()), TimePicker.class);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        Ui.tap(Ui.root(Ui.dialog()), "OK");
    }

    /** One step of a seek bar to the right, as the arrow key moves it. */
    private static void step(SeekBar bar) {
        // The key goes straight to the bar, which moves its progress by its key increment; idling
        // lets posted listener work finish.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Ui.idle();
    }
}
