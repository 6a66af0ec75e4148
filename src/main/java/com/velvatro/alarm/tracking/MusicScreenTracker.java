/*
 * Tracks the music screen under the awake-and-sumup tracker type. The constructor writes the
 * source label, the ringtone description and the weak flag into statsBuilder and sets the screen
 * prefix and name. OK and timeout are then tracked as actions.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class MusicScreenTracker extends BaseTimingActionTracker {

	private final int sourceIndex = 3;
	private final int modeIndex = 4;
	private final int flagIndex = 9;

	public MusicScreenTracker(int source, String mode, boolean isWeak) {
		super(TrackerType.AWAKE_AND_SUMUP_SCREEN_TRACKER, MusicScreenEvent.values().length);
		try {
			// Overrides the inherited eventKeyBase before anything is recorded.
			eventKeyBase = 10;
			String sourceInfo = screenLabel(source);
			statsBuilder.setParam(sourceIndex, sourceInfo);

			String modeInfo = TrackingLabels.describeRingtone(mode);
			statsBuilder.setParam(modeIndex, modeInfo);

			if (isWeak) {
				statsBuilder.setFlag(flagIndex, 1);
			}
			setScreenPrefix("MS ");
			setScreenName("Music Screen");
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "MusicScreenTracker");
		}
	}

	public void onAction(MusicScreenEvent action) {
		try {
			recordEventOnce(action.ordinal());
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onActionHappened");
		}
	}

	public void onOkClicked() {
		super.trackAction("OK");
	}

	public void onTimeout() {
		super.trackAction("Timeout");
	}

	/**
	 * Maps 1 to "Alarm", 2 to "Music Dialog", 3 to "Playlist Edit" and 4 to "Main onResume"; any
	 * other value gives "Undefined".
	 */
	private String screenLabel(int source) {
		String label = null;
		switch (source) {
		case 1:
			label = "Alarm";
			break;
		case 2:
			label = "Music Dialog";
			break;
		case 3:
			label = "Playlist Edit";
			break;
		case 4:
			label = "Main onResume";
			break;
		default:
			label = "Undefined";
			break;
		}

		return label;
	}
}
