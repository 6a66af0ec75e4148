/*
 * Loads the alarm editor's widgets, which are fields of AlarmPreferencesFragment, from one of
 * several sources, and writes them back to a Bundle. loadAlarm picks the source: saved instance
 * state, a new alarm built from extras, or an existing database row. A new alarm gets defaults, a
 * copy of another stored alarm, or the last-used alarm kept in preferences. The copy paths take a
 * SettingsSelection whose per-SettingKey flags decide, group by group, whether the source value is
 * taken or the group is reset by a clear helper. saveState writes the keys restoreState reads, so
 * the two must change together.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.soldezo.alarmclock.lib.AlarmData;
import com.soldezo.alarmclock.lib.AlarmPrefs;
import com.soldezo.alarmclock.lib.SettingKey;
import com.soldezo.alarmclock.lib.SettingsSelection;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.util.DeviceUtils;

public class AlarmPreferencesBinder {

	/**
	 * Target of every setter here; its public fields and preference widgets are written directly
	 * rather than through a single update call.
	 */
	private AlarmPreferencesFragment fragment;
	private Context context;
	private AlarmDatabase alarmDb;

	public AlarmPreferencesBinder(Context context, AlarmPreferencesFragment fragment) {
		this.context = context;
		this.fragment = fragment;
		this.alarmDb = AlarmDatabase.getInstance(context);
	}

	/**
	 * Saved state wins over id, so edits made before a configuration change survive. An id of -1
	 * is a new alarm and needs non-null extras. Missing extras fall back to an empty description,
	 * "09:00" and "0000000", which selects no day. Only this new-alarm path calls markChanged.
	 */
	@SuppressWarnings("boxing")
	void loadAlarm(long id, Bundle state, Bundle extras) {
		if (state != null) {
			restoreState(state);
		} else if (id == -1) {
			long idCopy = extras.getLong("idCopy", -1);
			String desc = extras.getString("desc");
			if (desc == null) desc = "";
			String time = extras.getString("time");
			if (time == null) time = "09:00";
			String days = extras.getString("days");
			if (days == null) days = "0000000";

			// idCopy picks the source: -1 means plain defaults, -2 means the last alarm saved in
			// preferences, and any other value is the row id of the alarm to copy.
			if (idCopy != -1) {
				String selString = extras.getString("selCopy");
				SettingsSelection sel = new SettingsSelection(context, selString);

				if (idCopy == -2) {
					loadFromPrefs(id, desc, time, days, sel);
				} else {
					loadFromCopy(id, idCopy, desc, time, days, sel);
				}
			} else {
				setDefaults(desc, time, days);
			}

			fragment.markChanged();
		} else {
			loadFromDb(id);
		}
	}

	/**
	 * methods and methDiff are read from the source first, because the barcode step below may
	 * rewrite them before applyCursor applies them. The cursor is closed by applyCursor, not here.
	 */
	@SuppressWarnings("boxing")
	void loadFromCopy(long targetId, long sourceId, String defDesc, String defTime, String defDays, SettingsSelection sel) {
		Cursor c = alarmDb.getAlarm(sourceId);
		String methods = c.getString(c.getColumnIndex("methods"));
		String methDiff = c.getString(c.getColumnIndex("methDiff"));

		// handle barcode links copy
		if (sel.selected[SettingKey.BARCODES.ordinal()]) {
			BarcodeDatabase bcdb = BarcodeDatabase.getInstance(context);
			Cursor links = bcdb.queryLinksForAlarm(sourceId, new String[] { "codes", "lock", "random" });

			if (links.moveToFirst()) {
				String codes = links.getString(0);
				String locks = links.getString(1);
				// Only a stored 1 counts as true; any other value leaves random off.
				boolean random = links.getInt(2) == 1 ? true : false;

				String[] codeslock = AlarmPrefs.pruneMissingAlarms(bcdb, codes, locks);
				codes = codeslock[0];
				locks = codeslock[1];
				// Codes are '|'-separated, so "a|b|c" gives 3, and a null or empty string gives 0.
				int num = (codes == null || codes.length() == 0) ? 0 : codes.split("\\|").length;
				// A random pick needs at least two codes, so one or none forces it off.
				if (num <= 1) random = false;

				// The task strings are adjusted for the number of codes that survived pruning;
				// element 0 replaces methods and element 1 replaces methDiff.
				String[] res = AlarmPrefs.updateRepeatDays(methods, methDiff, num);
				methods = res[0];
				methDiff = res[1];

				// A link row is written for targetId only when at least one code remains after
				// pruning.
				if (num > 0) {
					BarcodeDatabase.getInstance(context).insertLinkWithLock(targetId, codes, locks, random);
					fragment.alarmAdded = true;
					fragment.refreshBarcodeCount();
				}
			}
			// Closed whether or not a row was found.
			links.close();
		}

		// handle rest
		applyCursor(c, defDesc, defTime, defDays, methods, methDiff, sel);
	}

	/**
	 * Uses the row's own description, days, time and task strings as the defaults and passes a
	 * null selection, so applyCursor takes every group from this row.
	 */
	@SuppressWarnings("boxing")
	void loadFromDb(long id) {
		Cursor c = alarmDb.getAlarm(id);
		String desc = c.getString(c.getColumnIndex("desc"));
		String days = c.getString(c.getColumnIndex("days"));
		String time = c.getString(c.getColumnIndex("time"));
		String methods = c.getString(c.getColumnIndex("methods"));
		String diff = c.getString(c.getColumnIndex("methDiff"));

		applyCursor(c, desc, time, days, methods, diff, null);
	}

	/**
	 * For description, time and days, a set selection flag replaces the given default with the
	 * cursor's column, and a null value leaves that widget unchanged. For every later group, a
	 * null selection or a set flag loads the column, otherwise the group's clear helper resets it.
	 * The cursor is closed at the end, so callers must not use it afterwards.
	 */
	void applyCursor(Cursor c, String defDesc, String defTime, String defDays, String tasks, String tasksDiff, SettingsSelection sel) {
		if (sel != null && sel.selected[SettingKey.DESC.ordinal()]) {
			defDesc = c.getString(c.getColumnIndex("desc"));
		}
		if (defDesc != null) fragment.setDescription(defDesc);

		if (sel != null && sel.selected[SettingKey.TIME.ordinal()]) {
			defTime = c.getString(c.getColumnIndex("time"));
		}
		if (defTime != null) setTime(defTime);

		if (sel != null && sel.selected[SettingKey.DAYS.ordinal()]) {
			defDays = c.getString(c.getColumnIndex("days"));
		}
		if (defDays != null) setDays(defDays);

		// defTime and defDays are already resolved above, so a recalculated skip uses the time and
		// days the editor actually shows.
		if (sel == null || sel.selected[SettingKey.SKIP_INFO.ordinal()]) {
			long skip = c.getLong(c.getColumnIndex("skips"));
			// a skip with an end time still in the future is recalculated from the alarm's time and days
			setSkip(SkipUtils.hasSkipBit(skip) && SkipUtils.clearSkipBit(skip) > System.currentTimeMillis()
					? SkipUtils.parseSkipUntil(defTime, defDays) : skip);
		} else {
			clearSkip();
		}

		if (sel == null || sel.selected[SettingKey.MUSIC.ordinal()]) {
			setMusic(c.getString(c.getColumnIndex("sound")));
		} else {
			setDefaultMusic();
		}

		if (sel == null || sel.selected[SettingKey.TASKS.ordinal()]) {
			setTasks(tasks, tasksDiff);
		} else {
			clearTasks();
		}

		if (sel == null || sel.selected[SettingKey.REMINDER.ordinal()]) {
			fragment.motivPref.setValues(c.getString(c.getColumnIndex("motiv")));
		} else {
			clearMotivation();
		}

		if (sel == null || sel.selected[SettingKey.VIBR.ordinal()]) {
			// Integer flag columns use 1 for on; any other value reads as off.
			boolean vibrate = c.getInt(c.getColumnIndex("vibrate")) == 1 ? true : false;
			fragment.vibratePref.setChecked(vibrate);
		} else {
			clearVibrate();
		}

		if (sel == null || sel.selected[SettingKey.SNOOZE.ordinal()]) {
			boolean snoozeOn = c.getInt(c.getColumnIndex("snoozeEnabled")) == 1 ? true : false;
			fragment.snoozePref.setChecked(snoozeOn);
			// Arguments follow the order setSnoozeValues expects, the same positions restoreState
			// fills from the snoozeMusic, snooze, snoozeMin, snoozeMax and snoozeFree keys.
			fragment.snoozePref.setSnoozeValues(
					c.getString(c.getColumnIndex("snooze")),
					c.getInt(c.getColumnIndex("sleeper")), 
					c.getInt(c.getColumnIndex("volume")),
					c.getInt(c.getColumnIndex("sleeper2")), 
					c.getInt(c.getColumnIndex("fsnooze_s")));
		} else {
			clearSnooze();
		}

		if (sel == null || sel.selected[SettingKey.AWAKE.ordinal()]) {
			boolean test = c.getInt(c.getColumnIndex("awake")) == 1 ? true : false;
			fragment.awakePref.setChecked(test);
			fragment.awakePref.setValues(
					c.getInt(c.getColumnIndex("awDelay")),
					c.getInt(c.getColumnIndex("awLeng")));
		} else {
			clearAwake();
		}

		// Maps the dim column to smooth wake-up, r_wums to the number of random tasks and r_lock
		// to their lock string, matching the order saveState reads back from advancedPref.
		if (sel == null || sel.selected[SettingKey.ADVANCED.ordinal()]) {
			boolean smooth = c.getInt(c.getColumnIndex("dim")) == 1 ? true : false;
			String order = c.getString(c.getColumnIndex("taskOrder"));
			int numTasks = c.getInt(c.getColumnIndex("r_wums"));
			String selTasks = c.getString(c.getColumnIndex("r_lock"));
			String app = c.getString(c.getColumnIndex("app"));
			fragment.advancedPref.update(smooth, order, numTasks, selTasks, app);
		} else {
			clearAdvanced();
		}

		c.close();
	}

	/**
	 * Mirrors applyCursor with an AlarmData read from fragment.prefs instead of a cursor. Unlike
	 * applyCursor, description, time and days are always set, even when null. Any exception, such
	 * as an unparsable stored number, is logged, and the whole editor is reset through
	 * setDefaults. defDesc, defTime and defDays may already hold the preference values at that
	 * point.
	 */
	@SuppressWarnings("boxing")
	private void loadFromPrefs(long targetId, String defDesc, String defTime, String defDays, SettingsSelection sel) {
		try {
			AlarmData prefdata = AlarmPrefs.loadLastAlarm(fragment.prefs);
			if (sel.selected[SettingKey.DESC.ordinal()]) {
				defDesc = prefdata.description;
			}
			fragment.setDescription(defDesc);

			if (sel.selected[SettingKey.TIME.ordinal()]) {
				defTime = prefdata.time;
			}
			setTime(defTime);

			if (sel.selected[SettingKey.DAYS.ordinal()]) {
				defDays = prefdata.days;
			}
			setDays(defDays);

			if (sel.selected[SettingKey.SKIP_INFO.ordinal()]) {
				setSkip(Long.valueOf(prefdata.skip));
			} else {
				clearSkip();
			}

			if (sel.selected[SettingKey.MUSIC.ordinal()]) {
				setMusic(prefdata.music);
			} else {
				setDefaultMusic();
			}

			if (sel.selected[SettingKey.REMINDER.ordinal()]) {
				fragment.motivPref.setValues(prefdata.reminder);
			} else {
				clearMotivation();
			}

			if (sel.selected[SettingKey.VIBR.ordinal()]) {
				fragment.vibratePref.setChecked(Boolean.valueOf(prefdata.vibration));
			} else {
				clearVibrate();
			}

			if (sel.selected[SettingKey.SNOOZE.ordinal()]) {
				fragment.snoozePref.setChecked(Boolean.valueOf(prefdata.snooze));
				fragment.snoozePref.setSnoozeValues(prefdata.snoozeMusic, Integer.valueOf(prefdata.snoozesMax), 
						Integer.valueOf(prefdata.snoozesInterval), Integer.valueOf(prefdata.snoozesReset), Integer.valueOf(prefdata.progressScale));
			} else {
				clearSnooze();
			}

			if (sel.selected[SettingKey.AWAKE.ordinal()]) {
				fragment.awakePref.setChecked(Boolean.valueOf(prefdata.awake));
				fragment.awakePref.setValues(Integer.valueOf(prefdata.volumeVal), Integer.valueOf(prefdata.volumeDur));
			} else {
				clearAwake();
			}

			if (sel.selected[SettingKey.ADVANCED.ordinal()]) {
				fragment.advancedPref.update(
						Boolean.valueOf(prefdata.volumeOn), prefdata.progressEnd,
						Integer.valueOf(prefdata.progressDuration), prefdata.progressBegin, prefdata.extra);
			} else {
				clearAdvanced();
			}

			// Tasks are applied last because the barcode step can rewrite both strings first.
			String tasks = prefdata.task1;
			String taskDiff = prefdata.task2;

			if (sel.selected[SettingKey.BARCODES.ordinal()] && prefdata.barcodes != null) {
				BarcodeDatabase bcdb = BarcodeDatabase.getInstance(context);
				String[] codeslock = AlarmPrefs.pruneMissingAlarms(bcdb, prefdata.barcodes, prefdata.barcodeNames);
				prefdata.barcodes = codeslock[0];
				prefdata.barcodeNames = codeslock[1];

				// Same code count as the copy path: "a|b" gives 2, and null or empty gives 0.
				int num = (prefdata.barcodes == null || prefdata.barcodes.length() == 0) ? 0 : prefdata.barcodes.split("\\|").length;
				String[] res = AlarmPrefs.updateRepeatDays(tasks, taskDiff, num);
				tasks = res[0];
				taskDiff = res[1];

				if (num > 0) {
					BarcodeDatabase.getInstance(context).insertLinkWithLock(
							targetId, prefdata.barcodes, prefdata.barcodeNames, prefdata.random);
					fragment.alarmAdded = true;
					fragment.refreshBarcodeCount();
				}
			}

			if (sel.selected[SettingKey.TASKS.ordinal()]) {
				setTasks(tasks, taskDiff);
			} else {
				clearTasks();
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "loadValuesLast"); //$NON-NLS-1$
			setDefaults(defDesc, defTime, defDays);
		}
	}

	/**
	 * Recreate view from saved state
	 * @param state the state to restore from
	 */
	@SuppressWarnings("boxing")
	private void restoreState(Bundle state) {
		// Every key read here is written by saveState, so a bundle from any other source must
		// carry all of them or the setters receive null and 0 defaults.
		fragment.setDescription(state.getString("desc"));
		setDays(state.getString("days"));
		setSkip(state.getLong("skip"));
		setTime(state.getString("time"));
		setMusic(state.getString("musicInfo"));

		setTasks(state.getString("tasks"), state.getString("tasksDiff"));

		fragment.motivPref.setValues(state.getString("motivational"));
		fragment.vibratePref.setChecked(state.getBoolean("vibr"));
		fragment.snoozePref.setChecked(state.getBoolean("snoozeOn"));
		fragment.snoozePref.setSnoozeValues(state.getString("snoozeMusic"), 
				state.getInt("snooze"), state.getInt("snoozeMin"), state.getInt("snoozeMax"), state.getInt("snoozeFree"));
		fragment.awakePref.setChecked(state.getBoolean("awakeTest"));
		fragment.awakePref.setValues(state.getInt("awakeDelay"), state.getInt("awakeLength"));

		fragment.advancedPref.update(state.getBoolean("smooth"),
				state.getString("tasksOrder"), state.getInt("tasksRandom"), 
				state.getString("tasksRandLock"), state.getString("app"));
		// Restored after all the setters so the unsaved-changes flag reflects the state saved
		// earlier rather than any side effects of reloading.
		fragment.changesMade = state.getBoolean("unsaved");

		// saveState stores this key only when a music dialog text was pending, so its presence
		// means the dialog was open.
		String dialog = state.getString("dialog");
		if (dialog != null) {
			fragment.showMusicDialog(dialog);
		}

		// The snooze preference restores its own additional keys, written by its saveState call.
		fragment.snoozePref.restoreState(state);
	}

	/**
	 * Initialize values to default settings 
	 */
	private void setDefaults(String description, String time, String days) {
		// Only description, days and time come from the caller; every other group is reset by its
		// clear helper.
		fragment.setDescription(description);
		setDays(days);
		setTime(time);
		clearSkip();
		setDefaultMusic();

		clearTasks();
		clearMotivation();
		clearVibrate();
		clearSnooze();
		clearAwake();
		clearAdvanced();
	} 

	/**
	 * Needs at least one character per day view; the character '1' selects a day and anything else
	 * clears it. For example, "1000001" turns on the first and last of seven days.
	 */
	private void setDays(String input) {
		for (int i = 0; i < fragment.dayViews.length; i++) {
			fragment.dayStates[i] = input.charAt(i) == '1';
			fragment.setDayColor(i, fragment.dayStates[i]);
		}
	}

	private void setTime(String input) {
		fragment.timeView.setTime(DeviceUtils.getHour(input), DeviceUtils.getMinute(input));
	}

	/**
	 * clearSkip stores 0 here; updateSnoozeText then redraws the text from the new value.
	 */
	private void setSkip(long input) {
		fragment.snoozeUntilMillis = input;
		fragment.updateSnoozeText();
	}

	private void setMusic(String input) {
		fragment.soundUri = input;
		fragment.updateMusicSummary();
	}

	/**
	 * selectedTasks holds one digit per method preference, and any digit but '0' checks it. diffs
	 * holds '|'-separated integers, one per preference. For example, "101" with "2|1|3" checks the
	 * first and third, with difficulties 2, 1 and 3. Shorter strings or non-numeric parts throw.
	 */
	private void setTasks(String selectedTasks, String diffs) {
		String[] difficultyStr = diffs.split("\\|");
		for (int i = 0; i < fragment.methodPrefs.length; i++) {
			int sel = (selectedTasks.charAt(i) - (int) '0');
			int diff = Integer.valueOf(difficultyStr[i]);
			fragment.methodPrefs[i].setChecked(sel != 0);
			fragment.methodPrefs[i].setValue(diff);
		}
	}

	private void clearSkip() {
		setSkip(0);
	}

	private void setDefaultMusic() {
		setMusic(AudioUtils.getAlarmSoundTitle(context));
	}

	/**
	 * Unchecks every method and resets its difficulty to 1.
	 */
	private void clearTasks() {
		for (int i = 0; i < fragment.methodPrefs.length; i++) {
			fragment.methodPrefs[i].setChecked(false);
			fragment.methodPrefs[i].setValue(1);
		}
	}

	private void clearMotivation() {
		fragment.motivPref.setValues("1|");
	}

	private void clearVibrate() {
		fragment.vibratePref.setChecked(false);
	}

	private void clearSnooze() {
		fragment.snoozePref.setChecked(true);
		fragment.snoozePref.setSnoozeValues("0||0|5|0", 5, 5, 5, 1);
	}

	/**
	 * These defaults are 5 minutes and 60 seconds; on the seek bars they map to progress 4 and
	 * (60-10)/5 = 10.
	 */
	private void clearAwake() {
		fragment.awakePref.setChecked(false);
		fragment.awakePref.setValues(5, 60);
	}

	private void clearAdvanced() {
		fragment.advancedPref.update(true, "0|1|2|3|4|5|6|7|0", 0, "00000000", "0");
	}


	/**
	 * Save preference values to bundle
	 * 
	 * @param b bundle to write the state to
	 */
	@SuppressWarnings("boxing")
	public void saveState(Bundle b) {
		// One '1' or '0' per day, in the format setDays reads back.
		String days = ""; 
		for (int i = 0; i < fragment.dayStates.length; i++) {
			days += fragment.dayStates[i] ? "1": "0";
		}

		// Hour and minute are not zero-padded, so 9:05 is stored as "9:5"; restoreState hands this
		// string to setTime.
		String time = "" + (fragment.timeView.getHour()) + ":" + (fragment.timeView.getMinute());

		String tasks = "", tasksDiff = "";
		// Builds the same two strings setTasks parses: two methods, checked and unchecked with
		// difficulties 2 and 1, give "10" and "2|1", with no trailing separator.
		for (int i = 0; i < fragment.methodPrefs.length; i++) {
			tasks += fragment.methodPrefs[i].isChecked() ?"1":"0";
			tasksDiff += fragment.methodPrefs[i].getValue() + 
					(i == fragment.methodPrefs.length - 1 ? "" : "|");
		}
		String motiv = fragment.motivPref.getMotivString();
		boolean vibr = fragment.vibratePref.isChecked();

		boolean snoozeOn = fragment.snoozePref.isChecked();
		String snoMusic = fragment.snoozePref.getMusicInfo();
		int sleep1 = fragment.snoozePref.getSnooze();
		int sleep2 = fragment.snoozePref.getSnoozeMin();
		int sleep3 = fragment.snoozePref.getSnoozeMax();
		int sleepFree = fragment.snoozePref.getSnoozeFree();

		boolean awTest = fragment.awakePref.isChecked();
		int delay = fragment.awakePref.getAwakeDelay();
		int length = fragment.awakePref.getAwakeLength();

		boolean smooth = fragment.advancedPref.getSmoothWakeUp();
		String tasksOrder = fragment.advancedPref.getTasksOrder();
		int tasksRandom =  fragment.advancedPref.getTasksRandomNo();
		String randLock = fragment.advancedPref.getTasksRandomLock();
		String app = fragment.advancedPref.getApplication();

		// Key names must match those read in restoreState exactly.
		b.putString("desc", fragment.description);
		b.putString("motivational", motiv);
		b.putString("musicInfo", fragment.soundUri);
		b.putString("days", days);
		b.putString("time", time);
		b.putString("tasks", tasks);
		b.putString("tasksDiff", tasksDiff);
		b.putString("snoozeMusic", snoMusic);
		b.putString("tasksOrder", tasksOrder);
		b.putString("tasksRandLock", randLock);
		b.putString("app", app);
		b.putBoolean("vibr", vibr);
		b.putBoolean("snoozeOn", snoozeOn);
		b.putBoolean("awakeTest", awTest);
		b.putBoolean("smooth", smooth);
		b.putBoolean("unsaved", fragment.changesMade);
		b.putInt("snooze", sleep1);
		b.putInt("snoozeMin", sleep2);
		b.putInt("snoozeMax", sleep3);
		b.putInt("snoozeFree", sleepFree);
		b.putInt("awakeDelay", delay);
		b.putInt("awakeLength", length);
		b.putInt("tasksRandom", tasksRandom);
		b.putLong("skip", fragment.snoozeUntilMillis);

		// Written only when a dialog text is pending, so restoreState can treat a missing key as
		// no dialog.
		if (fragment.pendingText != null) {
			b.putString("dialog", fragment.pendingText);
		}

		// Adds the snooze preference's own keys after the shared ones; restoreState reads them
		// back last.
		fragment.snoozePref.saveState(b);
	}

}
