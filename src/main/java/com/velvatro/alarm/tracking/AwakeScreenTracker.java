/*
 * Tracks one awake-test screen session. The constructor stores the source name and ringtone
 * description as params and sets a flag for each true source boolean. The OK, timeout, cancel and
 * undefined methods send the record through the base class, which sends only the first call. A
 * restart is flagged at most once.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class AwakeScreenTracker extends BaseTimingTracker {

	public AwakeScreenTracker(int source, String ringtoneName,
									boolean fromAlarmScreen, boolean fromEditAlarm,
									boolean fromSettings, boolean fromResume,
									boolean otherSource, boolean extra) {
		super(TrackerType.AWAKE_AND_SUMUP_SCREEN_TRACKER);
		
		try {
			String sourceStr = sourceName(source);
			// The source name goes in param key 1 and the ringtone description in param key 2.
			statsBuilder.setParam(alarmSourceKey, sourceStr);
			
			String ringtone = TrackingLabels.describeRingtone(ringtoneName);
			statsBuilder.setParam(editAlarmTextKey, ringtone);

			if (fromAlarmScreen) {
				statsBuilder.setFlag(alarmSourceKey, 1);
			}
			if (fromEditAlarm) {
				statsBuilder.setFlag(editAlarmSourceKey, 1);
			}
			if (fromSettings) {
				statsBuilder.setFlag(settingsSourceKey, 1);
			}
			if (fromResume) {
				statsBuilder.setFlag(resumeSourceKey, 1);
			}
			if (otherSource) {
				statsBuilder.setFlag(otherSourceKey, 1);
			}
			if (extra) {
				statsBuilder.setFlag(extraSourceKey, 1);
			}
			// With this prefix the reported name becomes, for example, "AT Timeout", labelled
			// "Awake Test".
			setScreenPrefix("AT ");
			setScreenName("Awake Test");
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "AwakeScreenTracker");
		}
	}
	
	public void trackOk() {
		trackAction("OK");
	}
	public void trackTimeout() {
		trackAction("Timeout");
	}
	public void trackCancel() {
		trackAction("Cancel");
	}
	public void trackUndefined() {
		trackAction("Undefined");
	}
	public void onRestarted() {
		try {
			// The boolean guard sets the restart flag only on the first restart; later restarts do
			// nothing.
			if (!awakeTestRestarted) {
				awakeTestRestarted = true;
				statsBuilder.setFlag(restartedSourceKey, 1);
			}
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onAwakeTestRestarted");
		}
	}

	private String sourceName(int source) {
		// Codes 1 to 4 map to named sources; any other value, including 0 or a negative, becomes
		// "Undefined".
		String srcStr;
		switch (source) {
		case 1:
			srcStr = "Alarm";
			break;
		case 2:
			srcStr = "Edit Alarm";
			break;
		case 3:
			srcStr = "Settings";
			break;
		case 4:
			srcStr = "Main onResume";
			break;
		default:
			srcStr = "Undefined";
			break;
		}
		return srcStr;
	}
	
	private final int alarmSourceKey = 1;
	private final int editAlarmSourceKey = 2;
	
	private final int alarmTextKey = 1;
	private final int editAlarmTextKey = 2;
	
	private final int settingsSourceKey = 3;
	private final int resumeSourceKey = 4;
	/**
	 * Flag keys 1 to 7 are used here; SumUpScreenTracker shares this tracker type and starts its
	 * event flags at key 8.
	 */
	private final int restartedSourceKey = 5;
	private final int otherSourceKey = 6;
	private final int extraSourceKey = 7;
	
	/**
	 * Set by onRestarted so the restart flag is written only once.
	 */
	boolean awakeTestRestarted = false;
}
