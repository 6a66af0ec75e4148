/*
 * Records how the alarm dialog was used: which config elements were touched, whether it ended in
 * cancel, create or modify, and, for create or modify, which dialog fields differ from their
 * defaults. For create and modify, recordAlarmInfo writes a mode param and change flags into the
 * inherited statsBuilder, and only then is trackAction called. Cancel instead replaces
 * statsBuilder with a new empty EventRecord before tracking the action.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.dialog.AlarmDialog;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.tracking.event.EventRecord;
import com.velvatro.tracking.event.EventSink;
import com.velvatro.tracking.event.IntEvent;

public class AddAlarmDialogTracker extends BaseTimingActionTracker {

	/**
	 * Added to a ChangeFlag ordinal to get the flag index; for example, ordinal 0 becomes flag 5
	 * and ordinal 2 becomes flag 7.
	 */
	private final int paramOffset = 5;
	private final String alarmLabel = "Alarm";
	private final String timerLabel = "Timer";
	/**
	 * Param index that holds the "Timer" or "Alarm" mode label.
	 */
	private final int kind = 1;

	public AddAlarmDialogTracker() {
		super(TrackerType.ADD_ALARM_DIALOG_TRACKER, ConfigElement.values().length);
	}

	/**
	 * Static, so it needs no tracker instance. It sends a single IntEvent with value 1 only when
	 * tracking is enabled and a sink exists for this tracker type. Any exception is logged and not
	 * rethrown.
	 */
	public static void reportOmittedAlarm() {
		try {
			if (TrackingHub.isEnabled()) {
				EventSink sink = TrackingHub.getSink(TrackerType.ADD_ALARM_DIALOG_TRACKER);
				if (sink != null) {
					IntEvent omittedAlarm = new IntEvent("Omitted", "Time", 1);
					sink.report(omittedAlarm.toMap());
				}
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onAddWithoutAlarmDialog");
		}
	}

	public void onActionHappened(ConfigElement element) {
		try {
			// The ConfigElement ordinal is the event slot; the tracker was sized with
			// ConfigElement.values().length slots.
			super.recordEventOnce(element.ordinal());
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onActionHappened");
		}
	}

	public void onAlarmCancelled() {
		// Replaces the builder so that the Cancel action is tracked with a new empty EventRecord.
		statsBuilder = new EventRecord();
		super.trackAction("Cancel");
	}

	public void onAlarmCreated(AlarmDialog alarm) {
		recordAlarmInfo(alarm);
		super.trackAction("Create");
	}

	public void onAlarmModified(AlarmDialog alarm) {
		recordAlarmInfo(alarm);
		super.trackAction("Modified");
	}

	/**
	 * An exception part way through, such as a null alarm, is logged. Flags already set stay in
	 * place, and the caller still tracks its action.
	 */
	private void recordAlarmInfo(AlarmDialog alarm) {
		try {
			boolean isDuration = alarm.isDurationMode();
			if (isDuration) {
				statsBuilder.setParam(kind, timerLabel);
			} else {
				statsBuilder.setParam(kind, alarmLabel);
			}

			if (alarm.hasDescription()) {
				statsBuilder.setFlag(paramOffset + ChangeFlag.DESCRIPTION_NOT_DEFAULT.ordinal(), 1);
			}

			if (alarm.isTimeChanged()) {
				statsBuilder.setFlag(paramOffset + ChangeFlag.TIME_NOT_DEFAULT.ordinal(), 1);
			}

			// Day selection only counts in alarm mode; in duration mode it is ignored even if days
			// are set.
			if (!isDuration && alarm.hasDays()) {
				statsBuilder.setFlag(paramOffset + ChangeFlag.DAYS_NOT_DEFAULT.ordinal(), 1);
			}

			// Copy-from-last and copy-selection flags are only checked when a copy source exists.
			if (alarm.hasCopySource()) {
				statsBuilder.setFlag(paramOffset + ChangeFlag.COPY_FROM_USED.ordinal(), 1);

				if (alarm.isCopyFromLast()) {
					statsBuilder.setFlag(paramOffset + ChangeFlag.COPY_FROM_LAST_USED.ordinal(), 1);
				}

				if (alarm.hasCopySelection()) {
					statsBuilder.setFlag(paramOffset + ChangeFlag.WHAT_IS_COPIED_NOT_DEFAULT.ordinal(), 1);
				}
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onAddAlarmDialogClosed");
		}
	}
}
