package com.soldezo.alarmclock.events;

import android.content.Context;

import com.velvatro.logger.Logger;

/**
 * How an alarm ended: each event is recorded in the app's log.
 */
public class AlarmEvents {

	/**
	 * The alarm was dismissed; tasksPending is true when wake-up tasks were still left.
	 */
	public static void showAlarmFinished(Context context, long alarmId, boolean tasksPending) {
		Logger.log("AlarmEvents alarm " + alarmId + " finished, tasks pending: " + tasksPending);
	}

	/**
	 * The alarm was snoozed with a free snooze.
	 */
	public static void showAlarmFinishedSnoozeFree(Context context, long alarmId) {
		Logger.log("AlarmEvents alarm " + alarmId + " snoozed (free snooze)");
	}

	/**
	 * The alarm was snoozed with a regular snooze.
	 */
	public static void showAlarmFinishedSnoozeRegular(Context context, long alarmId) {
		Logger.log("AlarmEvents alarm " + alarmId + " snoozed (regular snooze)");
	}
}
