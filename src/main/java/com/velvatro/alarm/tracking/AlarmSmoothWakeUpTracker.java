/*
 * Records which smooth wake-up settings differ from their defaults as flags in one record, sent
 * when the screen closes. The constructor flags the disabled case. The init methods add flags for
 * dimming, the initial phase and the tasks phase. Each method catches and logs its own exceptions,
 * so a failed flag does not stop the caller.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class AlarmSmoothWakeUpTracker extends BaseTimingTracker {

	public AlarmSmoothWakeUpTracker(boolean smoothWakeUp) {
		super(TrackerType.ALARMSCREEN_SMOOTH_WAKE_UP_TRACKER);
		
		// Only the disabled state is flagged; an enabled smooth wake-up leaves no flag.
		if (!smoothWakeUp) {
			try {
				markEvent(AlarmSmoothWakeUpEvent.SMOOTH_WAKE_UP_DISABLED);
			} catch (Exception exc) {
				Logger.logExceptionWithDetails(exc, "AlarmScreenSWUTracker");
			}
		}
	}
	
	public void initDimmingInfo(boolean enabled, boolean notDefault, boolean increasing) {
		try {
			if (notDefault) {
				markEvent(AlarmSmoothWakeUpEvent.DIMMING_NOT_DEFAULT);
			}
			// The increasing-dimming flag needs both enabled and increasing; notDefault alone does
			// not set it.
			if (enabled && increasing) {
				markEvent(AlarmSmoothWakeUpEvent.DIMMING_INCREASING_NOT_DEFAULT);
			}
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "initDimmingInfo");
		}
	}

	public void initSmoothInitial(boolean enabled, boolean notDefault, boolean volDefault, boolean timeDefault, boolean vibDefault) {
		try {
			if (notDefault) {
				markEvent(AlarmSmoothWakeUpEvent.INITIAL_NOT_DEFAULT);
			}
			// The per-setting flags are recorded only when this phase is enabled; notDefault is
			// flagged either way.
			if (enabled) {
				if (volDefault) {
					markEvent(AlarmSmoothWakeUpEvent.INITIAL_VOLUME_NOT_DEFAULT);
				}
				if (timeDefault) {
					markEvent(AlarmSmoothWakeUpEvent.INITIAL_TIME_NOT_DEFAULT);
				}
				if (vibDefault) {
					markEvent(AlarmSmoothWakeUpEvent.INITIAL_VIBRATION_NOT_DEFAULT);
				}
			}
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "initSmoothInitial");
		}
	}
	public void initSmoothTasks(boolean enabled, boolean notDefault, boolean volDefault, boolean timeDefault,
									boolean vibDefault, boolean riseDefault) {
		try {
			if (notDefault) {
				markEvent(AlarmSmoothWakeUpEvent.TASKS_NOT_DEFAULT);
			}
			// Same pattern as the initial phase, with one more flag for gradual rise.
			if (enabled) {
				if (volDefault) {
					markEvent(AlarmSmoothWakeUpEvent.TASKS_VOLUME_NOT_DEFAULT);
				}
				if (timeDefault) {
					markEvent(AlarmSmoothWakeUpEvent.TASKS_TIME_NOT_DEFAULT);
				}
				if (vibDefault) {
					markEvent(AlarmSmoothWakeUpEvent.TASKS_NO_VIBRATIONS_NOT_DEFAULT);
				}
				if (riseDefault) {
					markEvent(AlarmSmoothWakeUpEvent.TASKS_RISE_GRADUALLY_NOT_DEFAULT);
				}
			}
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "initSmoothTasks");
		}
	}

	public void onScreenClosed() {
		trackScreenClosed();
	}

	/**
	 * The flag key is the enum ordinal, so reordering AlarmSmoothWakeUpEvent changes which key
	 * each event reports.
	 */
	private void markEvent(AlarmSmoothWakeUpEvent attr) {
		statsBuilder.setFlag(attr.ordinal(), 1);
	}
}
