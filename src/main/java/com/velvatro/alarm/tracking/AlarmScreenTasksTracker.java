/*
 * Builds one statistics record for the alarm-screen tasks and sends it once with an outcome. The
 * constructor flags each selected task, stores its description and the task count, and adds timing
 * and volume details only if at least one task is selected. The finish, snooze and cancel methods
 * each send through the base class, which reports only the first of them.
 */
package com.velvatro.alarm.tracking;

import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class AlarmScreenTasksTracker extends BaseTimingTracker {
	private final int taskFirstKey = 1;
	/**
	 * Task i sets its flag and its description param at key 1 + i; for example, task 2 uses key 3.
	 */
	private final int taskBaseKey = 1;
	private final int taskCountKey = 9;
	private final int taskTimeKey = 10;
	private final int taskVolumeKey = 11;

	public AlarmScreenTasksTracker(String tasksSelected, String tasksSelections,
			String taskTiming, int volumeLevel, String tasksOptions) {
		super(TrackerType.ALARMSCREEN_TASKS_TRACKER);
		
		try {
			// markTasks returns false when no task is selected, so timing and volume are left out
			// of the record; the task count is still stored.
			if (markTasks(tasksSelected, tasksSelections)) {
				markTaskTime(taskTiming);
				markTaskOption(volumeLevel, tasksOptions);
			}
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "AlarmScreenTasksTracker");
		}
	}

	public void trackFinished() {
		trackOutcome("Finished");
	}

	public void trackSnoozed() {
		trackOutcome("Snoozed");
	}

	public void trackCancel() {
		trackOutcome("Cancel");
	}

	private void trackOutcome(String outcome) {
		trackAction(outcome);
	}

	private boolean markTasks(String tasksSelected, String tasksSelections) {
		int countTasks = 0;
		// one '0'/'1' character per task, and one '|'-separated selection value per task
		String[] arr = tasksSelections.split("\\|");
		for (int i = 0; i < WUMConstants.taskTitles.length; i++) {
			// A '1' marks the task as selected; any other character, such as '0', leaves it
			// unselected.
			boolean taskSelected = (tasksSelected.charAt(i) - '0') == 1;
			int selection = Integer.valueOf(arr[i]);
			if (taskSelected) {
				countTasks++;
				statsBuilder.setFlag(taskBaseKey + i, 1);
				String taskDescr = TrackingLabels.describeCount(i, selection);
				statsBuilder.setParam(taskBaseKey + i, taskDescr);
			}
		}
		// For example, "101" with three titles gives "2 task(s)" under key 9.
		String countDescr = countTasks == 0 ? "Zero task(s)" : (countTasks + " task(s)");
		statsBuilder.setParam(taskCountKey, countDescr);
		return countTasks > 0;
	}

	private void markTaskTime(String taskTime) {
		String timing = TrackingLabels.describeOrder(taskTime);
		// A timing equal to the default label is not stored, so the key stays absent rather than
		// holding the default.
		if (!timing.equals(TrackingLabels.defaultLabel())) {
			statsBuilder.setParam(taskTimeKey, timing);
		}
	}

	private void markTaskOption(int volumeOption, String volumeChoice) {
		String volumeDescr = TrackingLabels.describeCode(volumeOption, volumeChoice);
		// As with timing, the volume description is stored only when it differs from the default
		// setting.
		if (!volumeDescr.equals(TrackingLabels.defaultSetting())) {
			statsBuilder.setParam(taskVolumeKey, volumeDescr);
		}
	}

}
