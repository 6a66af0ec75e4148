/*
 * Records which alarm settings a user changed in the alarm preferences screen and reports them
 * when that screen ends. loadDefaults (for a new alarm) or loadFromFragment (for an existing one)
 * first copies a baseline into the fields. Each save or cancel method then compares the fragment's
 * current values against that baseline. It sets a metric of 1 for each changed field and a
 * dimension describing selected new values, then sends everything with trackAction. Deletion sends
 * only the end action. If loading failed, none of these methods sends anything.
 */
package com.velvatro.alarm.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldezo.alarmclock.lib.R;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmPreferencesFragment;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.tracking.TrackerType;
import com.velvatro.logger.Logger;

public class AlarmPrefsTracker extends BaseTimingTracker {

	private Context context;
	private SharedPreferences sharedPrefs;
	private AlarmPreferencesFragment prefsFragment;

	// our prefs
	private String description;
	private String days;
	private String time;
	private long holidayBreak;
	private String music;
	private boolean globalVolume;
	private String wumValues;
	private String wumFlags;
	private String motivational;
	private boolean vibrations;
	private boolean snoozeOnOff;
	private String snoozeMusic;
	private int snoozeLength;
	private int snoozeRangeStart;
	private int snoozeRangeEnd;
	private int freeSnooze;
	private boolean awakeTestOn;
	private int awakeTestDelay;
	private int awakeTestLength;
	private boolean smoothWakeUp;
	private String tasksOrder;
	private int randomTasksCount;
	private String randomTasksConfig;
	private String afterAlarmApp;

	/**
	 * Set by either load method when it throws; every on* method then returns early, so an
	 * incomplete baseline is never compared or reported.
	 */
	private boolean loadFailed = false;
	/**
	 * Neither flag has a baseline to compare against; both are set only through markAdvancedPrefs
	 * and markCopyFrom.
	 */
	boolean advancedPrefs = false;
	/**
	 * copyFromDefault starts true, so COPY_FROM_NOT_DEFAULT is reported only after
	 * markCopyFrom(false).
	 */
	boolean copyFromUsed = false, copyFromDefault = true;

	private final int sendRetries = 3;

	/**
	 * Only stores the references and loads nothing. loadDefaults or loadFromFragment must run
	 * before any on* method, or the comparisons run against null fields.
	 */
	public AlarmPrefsTracker(final Context context, AlarmPreferencesFragment aActivity, SharedPreferences prefs) {
		super(TrackerType.ALARM_PREFERENCES_CHANGE_TRACKER);
		try {
			this.context = context;
			prefsFragment = aActivity;
			sharedPrefs = prefs;
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "AlarmPreferencesChangeTracker");
		}
	}

	public void markAdvancedPrefs() {
		advancedPrefs = true;
	}

	/**
	 * Later calls overwrite the earlier choice, so only the last copy source counts.
	 */
	public void markCopyFrom(boolean defaultsUsed) {
		copyFromUsed = true;
		copyFromDefault = defaultsUsed;
	}

	// main actions

	public void onCreateSaved() {
		// send tracking if new alarm saved
		if (loadFailed)
			return;
		sendAlarmChanges("Create", "Saved");
	}

	public void onEditSaved() {
		// edit existing alarm
		if (loadFailed)
			return;
		sendAlarmChanges("Edit Alarm", "Saved");
	}

	public void onCreateCancelled() {
		// send tracking if new alarm not saved (quit or back button)
		if (loadFailed)
			return;
		sendAlarmChanges("Create", "Cancel");
	}

	public void onEditCancelled() {
		// edit existing alarm
		if (loadFailed)
			return;
		sendAlarmChanges("Edit Alarm", "Cancel");
	}

	public void onCreateDeleted() {
		// send tracking if new alarm deleted
		if (loadFailed)
			return;
		sendDeletion("Create", "Deleted");
	}

	public void onEditDeleted() {
		// edit existing alarm
		if (loadFailed)
			return;
		sendDeletion("Edit Alarm", "Deleted");
	}

	// full method to send settings changes
	private void sendAlarmChanges(String aAction, String aEndAction) {
		// An exception in any step skips the remaining steps and the final sendEndAction, so
		// nothing is tracked for that session; the exception is only logged.
		try {
			if (isDescriptionChanged())
				statsBuilder.setMetric(PrefField.DESCRIPTION.ordinal(), 1);
			if (isTimeChanged())
				statsBuilder.setMetric(PrefField.TIME.ordinal(), 1);
			if (isHolidayBreakChanged())
				statsBuilder.setMetric(PrefField.HOLIDAY_BREAK.ordinal(), 1);
			if (isDaysChanged())
				statsBuilder.setMetric(PrefField.DAYS.ordinal(), 1);
			if (isGlobalVolumeChanged())
				statsBuilder.setMetric(PrefField.GLOBAL_VOLUME.ordinal(), 1);
			if (isVibrationsChanged())
				statsBuilder.setMetric(PrefField.VIBRATIONS.ordinal(), 1);
			if (isSnoozeOnOffChanged())
				statsBuilder.setMetric(PrefField.SNOOZE_ON_OFF.ordinal(), 1);
			if (isSnoozeLengthChanged())
				statsBuilder.setMetric(PrefField.SNOOZE_LENGTH.ordinal(), 1);
			if (isSnoozeRangeChanged())
				statsBuilder.setMetric(PrefField.SNOOZE_RANGE.ordinal(), 1);
			if (isFreeSnoozeChanged())
				statsBuilder.setMetric(PrefField.FREE_SNOOZE.ordinal(), 1);
			if (isAwakeTestOnChanged())
				statsBuilder.setMetric(PrefField.AWAKE_TEST_ON_OFF.ordinal(), 1);
			if (isAwakeTestDelayChanged())
				statsBuilder.setMetric(PrefField.AWAKE_TEST_DELAY.ordinal(), 1);
			if (isAwakeTestLengthChanged())
				statsBuilder.setMetric(PrefField.AWAKE_TEST_LENGTH.ordinal(), 1);
			if (isAdvancedPrefsChanged())
				statsBuilder.setMetric(PrefField.ADVANCED_PREFS.ordinal(), 1);
			if (isSmoothWakeUpChanged())
				statsBuilder.setMetric(PrefField.SMOOTH_WAKE_UP.ordinal(), 1);
			if (isAfterAlarmAppChanged())
				statsBuilder.setMetric(PrefField.AFTER_ALARM_APP.ordinal(), 1);
			// COPY_FROM_NOT_DEFAULT is nested, so it can only be set together with COPY_FROM_USED.
			if (isCopyFromUsed()) {
				statsBuilder.setMetric(PrefField.COPY_FROM_USED.ordinal(), 1);
				if (isCopyFromNotDefault()) {
					statsBuilder.setMetric(PrefField.COPY_FROM_NOT_DEFAULT.ordinal(), 1);

				}
			}

			sendMusicAlarm();
			sendMotivational();
			sendWumSettings();
			sendMusicSnooze();
			sendTasksOrder();
			sendRandomTasks();
			// Must come last, because trackAction sends whatever metrics and dimensions the steps
			// above have set.
			sendEndAction(aAction, aEndAction);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "AlarmPrefTracker send error");
		}
	}

	/**
	 * A deleted alarm has no changes worth comparing, so only the end action goes out.
	 */
	private void sendDeletion(String aAction, String aEndAction) {
		sendEndAction(aAction, aEndAction);
	}

	/**
	 * END_ACTION carries the outcome (Saved, Cancel, Deleted), and the action name becomes the
	 * tracked action.
	 */
	private void sendEndAction(final String aAction, final String aEndAction) {
		statsBuilder.setDimension(TrackedSetting.END_ACTION.ordinal(), aEndAction);
		trackAction(aAction);
	}

	/**
	 * Baseline for a new alarm; the change checks compare the fragment's values against these
	 * constants. The strings use the same formats the fragment returns, e.g. eight flag digits and
	 * eight '|'-separated values for the tasks.
	 */
	public void loadDefaults() {
		try {
			// default alarmPrefs
			description = "";
			days = "0000000";
			time = "09:00";
			holidayBreak = 0;
			music = AlarmDefaults.getDefaultAlarmSound(context);
			// The getBoolean fallback is the resource string parsed as an integer, so "0" gives
			// false and "1" gives true. A non-numeric resource throws NumberFormatException, which
			// sets loadFailed.
			globalVolume = sharedPrefs.getBoolean(context.getString(R.string.override_volume_key), Integer.valueOf(context.getString(R.string.override_volume_def)) != 0); // throws
			wumFlags = "00000000";
			wumValues = "1|1|1|1|0|1|1|1";
			motivational = "1|";
			vibrations = false;
			snoozeOnOff = true;
			snoozeMusic = "0||0|" + "5|0";
			snoozeLength = 5;
			snoozeRangeStart = 5;
			snoozeRangeEnd = 5;
			freeSnooze = 1;
			awakeTestOn = false;
			awakeTestDelay = 5;
			awakeTestLength = 60;
			smoothWakeUp = true;
			tasksOrder = "0|1|2|3|4|5|6|7|0";
			randomTasksCount = 0;
			randomTasksConfig = "00000000";
			afterAlarmApp = "0";
		} catch (Exception e) {
			loadFailed = true;
			Logger.logExceptionWithDetails(e, "AlarmPrefTracker loadDef error");
		}
	}

	/**
	 * Baseline for an existing alarm, read with the same getters the change checks use later, so
	 * an untouched field compares equal. Any getter throwing sets loadFailed.
	 */
	public void loadFromFragment() {
		try {
			// The description baseline is read from daysChecked, the same getter
			// isDescriptionChanged compares against.
			description = prefsFragment.daysChecked();
			days = prefsFragment.getDaysString();
			time = prefsFragment.getTimeString();
			holidayBreak = prefsFragment.getSnoozeUntil();
			music = prefsFragment.getSound();
			globalVolume = sharedPrefs.getBoolean(context.getString(R.string.override_volume_key), Integer.valueOf(context.getString(R.string.override_volume_def)) != 0);
			wumFlags = prefsFragment.getMethodsString();
			wumValues = prefsFragment.getMethodsValues();
			motivational = prefsFragment.getMotiv();
			vibrations = prefsFragment.isVibrate();
			snoozeOnOff = prefsFragment.isSnoozeEnabled();
			snoozeMusic = prefsFragment.getMusicInfo();
			snoozeLength = prefsFragment.getSnooze();
			snoozeRangeStart = prefsFragment.getSnoozeMin();
			snoozeRangeEnd = prefsFragment.getSnoozeMax();
			freeSnooze = prefsFragment.getSnoozeFree();
			awakeTestOn = prefsFragment.isAwake();
			awakeTestDelay = prefsFragment.getAwakeDelay();
			awakeTestLength = prefsFragment.getAwakeLength();
			smoothWakeUp = prefsFragment.isSmoothWakeUp();
			tasksOrder = prefsFragment.getTasksOrder();
			randomTasksCount = prefsFragment.getTasksRandomNo();
			randomTasksConfig = prefsFragment.getTasksRandomLock();
			afterAlarmApp = prefsFragment.getApplication();
		} catch (Exception e) {
			loadFailed = true;
			Logger.logExceptionWithDetails(e, "AlarmPrefTracker load error");
		}
	}

	private boolean isDescriptionChanged() {
		// If description is null, equals returns false and the field counts as changed.
		return !prefsFragment.daysChecked().equals(description);
	}

	private boolean isTimeChanged() {
		return !prefsFragment.getTimeString().equals(time);
	}

	private boolean isHolidayBreakChanged() {
		return prefsFragment.getSnoozeUntil() != holidayBreak;
	}

	private boolean isDaysChanged() {
		return !prefsFragment.getDaysString().equals(days);
	}

	private boolean isGlobalVolumeChanged() {
		// XOR is true only when the stored and current flags differ, e.g. true ^ false.
		return (sharedPrefs.getBoolean(context.getString(R.string.override_volume_key), Integer.valueOf(context.getString(R.string.override_volume_def)) != 0) ^ globalVolume);
	}

	private boolean isVibrationsChanged() {
		return (prefsFragment.isVibrate() ^ vibrations);
	}

	private boolean isSnoozeOnOffChanged() {
		return (prefsFragment.isSnoozeEnabled() ^ snoozeOnOff);
	}

	private boolean isSnoozeLengthChanged() {
		return prefsFragment.getSnooze() != snoozeLength;
	}

	private boolean isSnoozeRangeChanged() {
		// A change to either bound counts, e.g. 5..5 becoming 5..10.
		return prefsFragment.getSnoozeMin() != snoozeRangeStart || prefsFragment.getSnoozeMax() != snoozeRangeEnd;
	}

	private boolean isFreeSnoozeChanged() {
		return prefsFragment.getSnoozeFree() != freeSnooze;
	}

	private boolean isAwakeTestOnChanged() {
		return (prefsFragment.isAwake() ^ awakeTestOn);
	}

	private boolean isAwakeTestDelayChanged() {
		return prefsFragment.getAwakeDelay() != awakeTestDelay;
	}

	private boolean isAwakeTestLengthChanged() {
		return prefsFragment.getAwakeLength() != awakeTestLength;
	}

	private boolean isAdvancedPrefsChanged() {
		// This is the mark flag itself, not a comparison with the baseline.
		return advancedPrefs;
	}

	private boolean isCopyFromUsed() {
		return copyFromUsed;
	}

	private boolean isCopyFromNotDefault() {
		return !copyFromDefault;
	}

	private boolean isSmoothWakeUpChanged() {
		return prefsFragment.isSmoothWakeUp() ^ smoothWakeUp;
	}

	private boolean isAfterAlarmAppChanged() {
		return !prefsFragment.getApplication().equals(afterAlarmApp);
	}

	/**
	 * Reports the described alarm sound only when it differs from the baseline; an unchanged sound
	 * leaves the dimension unset.
	 */
	private void sendMusicAlarm() {
		String found = prefsFragment.getSound();
		if (!found.equals(music)) {
			// music source
			sendSetting(found, TrackedSetting.MUSIC_ALARM.ordinal());
		}
	}

	private void sendMusicSnooze() {
		String values = prefsFragment.getMusicInfo();
		if (!values.equals(snoozeMusic)) {
			// check if still default
			sendSetting(values, TrackedSetting.MUSIC_SNOOZE.ordinal());
		}
	}

	/**
	 * Shared by both music checks; TrackingLabels.describeRingtone turns the raw value into the
	 * label stored under the given dimension index.
	 */
	private void sendSetting(String values, int id) {
		String value = TrackingLabels.describeRingtone(values);
		statsBuilder.setDimension(id, value);
	}

	/**
	 * A two-character value such as the default "1|" is treated as flag-only. Moving to that form
	 * from a longer one reports "Disabled", while a change between two such values reports
	 * nothing. A longer value is classified by its first '|' field: 0 to 3 map to labels, and
	 * other numbers set nothing.
	 */
	private void sendMotivational() {
		String values = prefsFragment.getMotiv();
		if (!values.equals(motivational)) {
			// check if still default
			int id = TrackedSetting.MOTIVATIONAL.ordinal();

			if (values.length() == 2) {
				// just flag
				if (motivational.length() != 2) {
					statsBuilder.setDimension(id, "Disabled");
				}
			} else {
				// bars
				String pieces[] = values.split("\\|");
				// A non-numeric first field throws here; sendAlarmChanges catches it and skips
				// tracking for the whole session.
				switch (Integer.valueOf(pieces[0])) {
				case (0):
					statsBuilder.setDimension(id, "Disabled");
					break;
				case (1):
					statsBuilder.setDimension(id, "Dialog");
					break;
				case (2):
					statsBuilder.setDimension(id, "Moving");
					break;
				case (3):
					statsBuilder.setDimension(id, "Both");
					break;
				}
			}
		}
	}

	/**
	 * Compares each task's on flag and value between baseline and current strings. Turning a task
	 * off reports "Disabled". Turning it on, or changing its value while it stays on, reports
	 * describeCount for the new value. Tasks that stay off report nothing.
	 */
	private void sendWumSettings() {
		boolean onOld, onNew, changed;
		int valueNew, valueOld;

		String flags = prefsFragment.getMethodsString();
		String valuesNew[] = prefsFragment.getMethodsValues().split("\\|");
		String valuesOld[] = wumValues.split("\\|");
		// Index i maps to dimension i + 3, so i = 0 lands on MATH_TASK (3) and i = 7 on MATCH_TASK
		// (10). The flag strings and both value arrays need at least taskTitles.length entries, or
		// charAt or the array access throws.
		for (int i = 0; i < WUMConstants.taskTitles.length; i++) {
			changed = false;
			String value = null;
			// Only the character '1' means on; any other digit reads as off.
			onOld = wumFlags.charAt(i) - '0' == 1;
			onNew = flags.charAt(i) - '0' == 1;

			valueOld = Integer.valueOf(valuesOld[i]);
			valueNew = Integer.valueOf(valuesNew[i]);

			// Example: old flag '1', new '0' gives "Disabled". Old '0', new '1' with value 3 gives
			// describeCount(i, 3).
			if (onOld != onNew) {
				if (!onNew) {
					value = "Disabled";
				} else {
					changed = true;
				}
			} else {
				if (onNew && valueOld != valueNew) {
					changed = true;
				}
			}
			if (changed)
				value = TrackingLabels.describeCount(i, valueNew);
			// task ids start at TrackedSetting.MATH_TASK
			if (value != null)
				statsBuilder.setDimension(i + 3, value);
		}

	}
	/**
	 * Only a changed task order is reported, as the label from TrackingLabels.describeOrder.
	 */
	private void sendTasksOrder() {
		String values = prefsFragment.getTasksOrder();
		if (!values.equals(tasksOrder)) {
			// check if still default
			String value = TrackingLabels.describeOrder(values);
			statsBuilder.setDimension(TrackedSetting.TASKS_ORDER.ordinal(), value);
		}
	}

	private void sendRandomTasks() {
		int valueNew = prefsFragment.getTasksRandomNo();
		String valuesNew = prefsFragment.getTasksRandomLock();

		// A change in count is always reported. A change in the lock config is reported only while
		// the count is nonzero, e.g. count 0 with a new config sends nothing.
		if (valueNew != randomTasksCount || (!valuesNew.equals(randomTasksConfig) && valueNew != 0)) {
			String value = TrackingLabels.describeCode(valueNew, valuesNew);
			statsBuilder.setDimension(TrackedSetting.RANDOM_TASKS.ordinal(), value);
		}
	}
}
