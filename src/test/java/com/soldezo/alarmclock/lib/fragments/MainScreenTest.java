/*
 * Exercises the free build's main screen under Robolectric: the Add dialog, the row switch, the
 * row menu, the main menu, batch edit and the next-alarm line. Before each test the singletons are
 * fresh and the database is reopened. The stored helper seeds alarms and reschedules them before
 * start, so the screen reads them at launch. Checks read the database, the screen's texts, and
 * through nextPosted the trigger time of the alarm posted for AlarmShouldStartReceiver, which is
 * compared with the alarm's timeM.
 */
package com.soldezo.alarmclock.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.soldezo.alarmclock.R;
import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.free.activities.ActivityMainFree;
import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.receivers.AlarmShouldStartReceiver;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;
import com.velvatro.dialog.BatteryOptimizationDialog;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.AlarmListView;
import com.velvatro.views.NextAlarmView;
import com.velvatro.views.TextButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The main screen from the app's start: its alarm list, the Add dialog, the row actions and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AlarmDatabase db;
    private Activity activity;
    private View screen;

    @Before
    public void freshSingletons() {
        Ui.newProcess();
        db = AlarmDatabase.getInstance(app);
    }

    private void start() {
        activity = Ui.launch(null);
        screen = activity.findViewById(android.R.id.content);
    }

    /** An alarm as the editor leaves it: stored, enabled or not, its time computed and the next alarm posted. */
    private long stored(String time, String desc, String days, boolean enabled) {
        long id = AlarmDefaults.createAlarmWithDays(app, db, time, desc, days);
        db.setAlarmEnabled(id, enabled);
        // Rescheduling all alarms computes each timeM and posts the next alarm, as a save from the
        // editor does.
        AlarmScheduler.rescheduleAll(app, db);
        return id;
    }

    /** "HH:mm" of now plus the minutes. */
    private static String inMinutes(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // Zero-padded 24-hour time; at 23:50, 20 minutes gives 00:10, as the calendar rolls into
        // the next day.
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** A timer of that many minutes: now plus them, one more when past the half minute. */
    private static void assertTimer(int minutes, String time) {
        // Either of two minutes is accepted; with 30 minutes at 10:00:40, the timer may read 10:30
        // or 10:31.
        assertTrue(time, Arrays.asList(inMinutes(minutes), inMinutes(minutes + 1)).contains(time));
    }

    private static void setPicker(View root, String time) {
        TimePicker picker = Ui.first(root, TimePicker.class);
        // time must be HH:mm; substring(3) skips the colon, so 07:05 gives 7 and 5.
        picker.setCurrentHour(Integer.parseInt(time.substring(0, 2)));
        picker.setCurrentMinute(Integer.parseInt(time.substring(3)));
    }

    private void menu(String item) {
        Ui.tap(screen, "Menu");
        Ui.tap(screen, item);
    }

    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        Cursor c = db.queryAllAlarms(new String[]{"_id"});
        // Ids come in the order queryAllAlarms returns them, which the batch test compares with
        // creation order.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        return ids;
    }

    /** The row of that list that holds the text, scrolled into view. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built from the adapter, so the text is found even off screen; the list
            // then scrolls to it and a frame lays it out, so the child at i less the first visible
            // position is the shown row.
            if (Ui.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.setSelection(i);
                Ui.frame(list.getRootView());
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // A missing row fails with the list's texts in the message.
        throw new AssertionError("no row '" + text + "' in " + Ui.texts(list));
    }

    private View row(String text) {
        return row(Ui.first(screen, ListView.class), text);
    }

    /** Long-presses the row and picks the item of its menu; returns the items the menu offered. */
    private List<String> rowMenu(String rowText, String item) {
        assertTrue(row(rowText).performLongClick());
        Ui.idle();
        AlertDialog menu = (AlertDialog) Ui.dialog();
        List<String> items = new ArrayList<>();
        // The items are read as strings from the dialog's list adapter, so the returned list is
        // the menu as offered.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        }
        int position = items.indexOf(item);
        assertTrue(item + " not in " + items, position >= 0);
        // The position alone selects the item, so no view is passed.
        menu.getListView().performItemClick(null, position, position);
        Ui.idle();
        return items;
    }

    private String nextAlarmLine() {
        return String.valueOf(Ui.any(screen, NextAlarmView.class).getText());
    }

    /** When the alarm the app last posted for its alarm receiver goes off. */
    private long nextPosted() {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm whose saved intent targets AlarmShouldStartReceiver wins;
        // other posted alarms are skipped, and -1 means none was found.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlarmShouldStartReceiver.class.getName())) {
                return alarm.triggerAtTime;
            }
        }
        return -1;
    }

    @Test
    public void addDialogCreatesTheAlarmAndListsAndPostsIt() {
        start();
        // 90 minutes ahead keeps the chosen time in the future at any clock time of the run.
        String time = inMinutes(90);
        Ui.tap(screen, "Add");
        View dialog = Ui.root(Ui.dialog());
        setPicker(dialog, time);
        Ui.first(dialog, EditText.class).setText("Work");
        Ui.tap(dialog, "Mon");
        Ui.tap(dialog, "Create");

        assertEquals(1, ids().size());
        long id = ids().get(0);
        assertEquals(time, db.getAlarmTime(id));
        assertEquals("Work", db.getAlarmDescription(id));
        // Mon alone gives 1000000.
        assertEquals("1000000", db.getAlarmField(id, "days"));
        assertEquals("1", db.getAlarmField(id, "enabled"));
        assertEquals(db.getAlarmLongField(id, "timeM"), nextPosted());
        assertNotNull(row("Work"));
        // after the first alarm the app asks once for the phone
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).toString(), Ui.texts(Ui.root(Ui.dialog())).contains("Phone"));
    }

    @Test
    public void addDialogAfterADelayCreatesATimer() {
        start();
        Ui.tap(screen, "Add");
        View dialog = Ui.root(Ui.dialog());
        Ui.tap(dialog, "After a delay");
        // After a delay, the picker holds hours and minutes of delay; 00:30 is stored as TimerH 0
        // and TimerM 30.
        setPicker(dialog, "00:30");
        Ui.tap(dialog, "Create");

        long id = ids().get(0);
        // A timer gets the [T] prefix and no days.
        assertEquals("[T] ", db.getAlarmDescription(id));
        assertEquals("0000000", db.getAlarmField(id, "days"));
        assertTimer(30, db.getAlarmTime(id));
        assertEquals(0, PreferencesHelper.getPreferences(app).getInt("TimerH", -1));
        assertEquals(30, PreferencesHelper.getPreferences(app).getInt("TimerM", -1));
    }

    /** Add, then copy from the source whose name ends so, then Create; returns the new alarm. */
    private long addCopiedFrom(String source) {
        List<Long> before = ids();
        Ui.tap(screen, "Add");
        View dialog = Ui.root(Ui.dialog());
        Ui.tap(dialog, "Advanced settings");
        Spinner sources = Ui.first(dialog, Spinner.class);
        for (int i = 0; i < sources.getCount(); i++) {
            // Spinner entries end with the source's label, so a suffix match picks the wanted
            // alarm.
            if (String.valueOf(sources.getItemAtPosition(i)).endsWith(source)) {
                sources.setSelection(i);
            }
        }
        Ui.tap(dialog, "Create");
        List<Long> ids = ids();
        // The new alarm is the one id that was not there before.
        ids.removeAll(before);
        return ids.get(0);
    }

    @Test
    public void addDialogCopiesTheSettingsOfTheLastSavedOrAChosenAlarm() {
        start();
        Ui.tap(screen, "Add");
        View dialog = Ui.root(Ui.dialog());
        Ui.first(dialog, EditText.class).setText("First");
        Ui.tap(dialog, "Modify");
        View vibrate = Ui.find(screen, "Vibrate");
        // Climbs from the Vibrate label to the first ancestor that holds a checkbox, the row's
        // switch.
        while (Ui.first(vibrate, CheckBox.class) == null) {
            vibrate = (View) vibrate.getParent();
        }
        Ui.first(vibrate, CheckBox.class).performClick();
        Ui.tap(screen, "Create");
        long first = ids().get(0);
        assertEquals("1", db.getAlarmField(first, "vibrate"));
        // The tasks change in the database only after saving: the copy of the last alarm must keep
        // 00000000, while the copy of First takes 10100000.
        db.updateAlarmField(first, "methods", "10100000");

        long last = addCopiedFrom("Copy from the last alarm");
        long chosen = addCopiedFrom(" First");
        for (String column : new String[]{"vibrate", "snoozeEnabled", "awake", "dim", "sound", "snooze"}) {
            assertEquals(column, db.getAlarmField(first, column), db.getAlarmField(last, column));
            assertEquals(column, db.getAlarmField(first, column), db.getAlarmField(chosen, column));
        }
        assertEquals("00000000", db.getAlarmField(last, "methods"));
        assertEquals("10100000", db.getAlarmField(chosen, "methods"));
        // The copy of a chosen alarm does not take its description.
        assertEquals("", db.getAlarmDescription(chosen));
    }

    @Test
    public void rowSwitchDisablesAfterConfirmAndEnables() {
        long id = stored(inMinutes(120), "Gym", "0000000", true);
        start();
        assertTrue(nextAlarmLine(), nextAlarmLine().startsWith("Next alarm in"));

        // Turning a row off asks first: Cancel keeps it enabled and checked, OK disables it.
        Ui.first(row("Gym"), CheckBox.class).performClick();
        Ui.idle();
        Ui.tap(Ui.root(Ui.dialog()), "Cancel");
        assertEquals("1", db.getAlarmField(id, "enabled"));
        assertTrue(Ui.first(row("Gym"), CheckBox.class).isChecked());

        Ui.first(row("Gym"), CheckBox.class).performClick();
        Ui.idle();
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        assertEquals("0", db.getAlarmField(id, "enabled"));
        assertEquals("No alarm is set", nextAlarmLine());

        // Turning it on again asks nothing and posts it anew; inMinutes(120) drops the seconds, so
        // under two hours remain and the line reads 1 h and some minutes.
        Ui.first(row("Gym"), CheckBox.class).performClick();
        Ui.idle();
        assertEquals("1", db.getAlarmField(id, "enabled"));
        assertEquals(db.getAlarmLongField(id, "timeM"), nextPosted());
        assertTrue(nextAlarmLine(), nextAlarmLine().startsWith("Next alarm in 1 h "));
    }

    @Test
    public void rowMenuSkipsTheNextTimeTapKeepsTheSkipThenTimerAndDelete() {
        long id = stored(inMinutes(60), "Daily", "1111111", true);
        long before = db.getAlarmLongField(id, "timeM");
        start();

        List<String> items = rowMenu("Daily", "Skip to tomorrow");
        // Once the skip is pending, the menu no longer offers it, as the second call shows.
        assertEquals(Arrays.asList("Set as timer", "Skip to tomorrow", "Delete"), items);
        assertTrue(SkipUtils.hasSkipBit(db.getSkips(id)));
        // The skip pushes timeM by about a day, at least 23 hours.
        assertTrue(db.getAlarmLongField(id, "timeM") - before >= 23 * 3600 * 1000L);
        assertTrue(Ui.texts(row("Daily")).toString(), Ui.texts(row("Daily")).toString().contains("Next alarm skipped"));

        // a new time moves the pending skip with it
        String time = inMinutes(90);
        row("Daily").findViewById(ViewIds.time).performClick();
        View picker = Ui.root(Ui.dialog());
        setPicker(picker, time);
        Ui.tap(picker, "OK");
        assertEquals(time, db.getAlarmTime(id));
        // A new time 30 minutes later keeps the skip, so the next ring is still over 23 hours
        // away.
        assertTrue(db.getAlarmLongField(id, "timeM") - System.currentTimeMillis() > 23 * 3600 * 1000L);
        assertEquals(db.getAlarmLongField(id, "timeM"), nextPosted());

        items = rowMenu("Daily", "Set as timer");
        assertEquals(Arrays.asList("Set as timer", "Delete"), items);
        picker = Ui.root(Ui.dialog());
        setPicker(picker, "00:45");
        Ui.tap(picker, "OK");
        assertEquals("[T] Daily", db.getAlarmDescription(id));
        assertEquals("0000000", db.getAlarmField(id, "days"));
        // Turning the alarm into a timer clears its days and its skips.
        assertEquals(0, db.getSkips(id));
        assertTimer(45, db.getAlarmTime(id));

        rowMenu("[T] Daily", "Delete");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        assertTrue(ids().isEmpty());
        assertTrue(Ui.texts(screen).contains("No alarms yet. Tap Add to create one."));
    }

    @Test
    public void menuQuickTimerRefusesZeroAndSetsATimer() {
        start();
        menu("Quick timer");
        View picker = Ui.root(Ui.dialog());
        setPicker(picker, "00:00");
        Ui.tap(picker, "OK");
        // A zero delay is refused with a message, and no alarm is created.
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains("The timer could not be set."));
        assertTrue(ids().isEmpty());
        Ui.dialog().dismiss();

        menu("Quick timer");
        picker = Ui.root(Ui.dialog());
        setPicker(picker, "00:20");
        Ui.tap(picker, "OK");
        long id = ids().get(0);
        assertEquals("[T] ", db.getAlarmDescription(id));
        assertTimer(20, db.getAlarmTime(id));
        assertEquals(db.getAlarmLongField(id, "timeM"), nextPosted());
    }

    private void batch(String option) {
        menu("Batch edit");
        View dialog = Ui.root(Ui.dialog());
        Spinner options = Ui.first(dialog, Spinner.class);
        for (int i = 0; i < options.getCount(); i++) {
            if (option.equals(String.valueOf(options.getItemAtPosition(i)))) {
                options.setSelection(i);
            }
        }
        // Selecting the option changes the batch dialog's content; idling lets that change run.
        Ui.idle();
    }

    private void checkAndApply(View dialog, String... alarms) {
        AlarmListView list = Ui.first(dialog, AlarmListView.class);
        for (String alarm : alarms) {
            // Each named alarm is checked in the dialog's own alarm list, then OK and the Apply
            // confirmation run the batch.
            Ui.first(row(list, alarm), CheckBox.class).performClick();
        }
        Ui.tap(dialog, "OK");
        Ui.tap(Ui.root(Ui.dialog()), "Apply");
        assertFalse(dialog.isShown());
    }

    @Test
    public void batchDialogShiftsSkipsCopiesAndDeletesTheCheckedAlarms() {
        long a = stored("07:00", "A", "0000000", true);
        long b = stored("23:30", "B", "0000000", true);
        long c = stored("08:15", "C", "0000000", true);
        db.updateAlarmField(a, "methods", "01000000");
        start();

        batch("Shift time");
        View dialog = Ui.root(Ui.dialog());
        setPicker(dialog, "01:00");
        // The button with the option's own text is found among the dialog's text buttons and
        // clicked.
        for (TextButton button : Ui.all(dialog, TextButton.class)) {
            if (button.getText().toString().equals("Shift time")) {
                button.performClick();
            }
        }
        checkAndApply(dialog, "A", "B");
        assertEquals("08:00", db.getAlarmTime(a));
        // Shifting by 01:00 wraps past midnight: B goes from 23:30 to 00:30 and A from 07:00 to
        // 08:00, while unchecked C stays 08:15.
        assertEquals("00:30", db.getAlarmTime(b));
        assertEquals("08:15", db.getAlarmTime(c));
        assertTrue(Ui.texts(screen).toString(), Ui.texts(screen).contains("08:00"));

        batch("Skip");
        dialog = Ui.root(Ui.dialog());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        Ui.tap(dialog, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        checkAndApply(dialog, "C");
        // The skip ends at the end of the day picked, three days ahead.
        assertEquals(SkipUtils.getEndOfDayMillis(3), db.getSkips(c));

        batch("Copy settings");
        dialog = Ui.root(Ui.dialog());
        // The second spinner is the source; the first is the option chooser that batch set.
        Spinner sources = Ui.all(dialog, Spinner.class).get(1);
        for (int i = 0; i < sources.getCount(); i++) {
            if (String.valueOf(sources.getItemAtPosition(i)).endsWith(" A")) {
                sources.setSelection(i);
            }
        }
        checkAndApply(dialog, "B");
        // B takes A's tasks but keeps its own description.
        assertEquals("01000000", db.getAlarmField(b, "methods"));
        assertEquals("B", db.getAlarmDescription(b));

        batch("Delete");
        dialog = Ui.root(Ui.dialog());
        checkAndApply(dialog, "C");
        // Deleting C leaves A and B in creation order.
        assertEquals(Arrays.asList(a, b), ids());
        assertNull(Ui.find(screen, "C"));
    }

    @Test
    public void menuAppInfoShowsTheInfoDialog() {
        start();
        menu("App info");
        View info = Ui.root(Ui.dialog());
        assertTrue(Ui.texts(info).toString(), Ui.texts(info).containsAll(Arrays.asList("Welcome", "Tasks", "Settings")));
        Ui.tap(info, "OK");
        assertNull(Ui.dialog());
    }

    @Test
    public void menuAdFreeOpensThePaidLinkOnlyOnOk() {
        start();
        menu("Ad-free version");
        Ui.tap(Ui.root(Ui.dialog()), "Cancel");
        // Cancel starts nothing; only OK opens the paid link with ACTION_VIEW.
        assertNull(shadowOf(activity).getNextStartedActivity());

        menu("Ad-free version");
        View paid = Ui.root(Ui.dialog());
        assertTrue(Ui.texts(paid).contains("Get the ad-free version of the app."));
        Ui.tap(paid, "OK");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.paid_link)), view.getData());
    }

    @Test
    public void nextAlarmLineNamesTheNextEnabledAlarm() {
        stored(inMinutes(60), "Off", "0000000", false);
        stored(inMinutes(150), "Soon", "0000000", true);
        stored(inMinutes(300), "Later", "0000000", true);
        start();
        // The disabled alarm is earlier but ignored; Soon, 150 minutes ahead less the dropped
        // seconds, reads as 2 h.
        assertTrue(nextAlarmLine(), nextAlarmLine().startsWith("Next alarm in 2 h "));
    }

    @Test
    public void secondStartShowsNoStartUpDialogAndTheStoredAlarm() {
        start();
        activity.finish();
        stored("06:10", "Stored", "0000000", true);
        // A second main activity, built directly, reads the alarm stored after the first start.
        activity = Robolectric.buildActivity(ActivityMainFree.class).setup().visible().get();
        screen = activity.findViewById(android.R.id.content);
        Ui.frame(activity.getWindow().getDecorView());
        // the battery question comes back while the battery optimisation stays on; nothing else is asked again
        assertTrue(Ui.dialog() == null || Ui.dialog() instanceof BatteryOptimizationDialog);
        assertNotNull(row("Stored"));
    }
}
